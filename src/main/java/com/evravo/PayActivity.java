/*
 * Loads the course with CourseDetailActivity.requestCourse, shows its name, coach and price in
 * ll_body, and starts payment when rl_zhifubao is tapped. pay builds the order string and runs the
 * blocking PayService call on a new thread. If payment succeeds, that thread also calls the order
 * callback synchronously and parses its JSON reply. The outcome goes back as a Message to handler,
 * which opens PaySuccess with the status and any group fields. handler closes this screen only
 * after a successful payment.
 */
package com.evravo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.standin.PayService;
import com.evravo.activities.PaySuccess;
import com.evravo.net.IConsumer;
import com.evravo.net.ServiceManager;
import com.evravo.util.Constants;
import com.evravo.util.LogUtil;
import com.evravo.util.Utils;
import com.evravo.utility.CourseDetail;

import org.json.JSONObject;

/**
 * Buys the course given by the int extra "courseId" through the payment service (rl_zhifubao,
 * shown once the course has loaded).
 * Paid: the order callback joins the user to the course, then PaySuccess shows the course's
 * group; unpaid: PaySuccess shows the failure panel.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener, IConsumer<CourseDetail> {

	/**
	 * Message codes sent from the payment thread to handler.
	 */
	private static final int PAY_SUCCESS = 1;
	private static final int PAY_FAIL = 2;

	private RelativeLayout rl_back;
	private RelativeLayout rl_loading;
	private ProgressBar pb_loading;
	private LinearLayout ll_body;
	private TextView tv_course_name, tv_coach, tv_course_price;

	private int courseId;
	private CourseDetail courseDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		// -1 when the extra is missing; it goes unchanged into the course request, the order and
		// the callback.
		courseId = getIntent().getIntExtra("courseId", -1);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		rl_back.setOnTouchListener(this);
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		ll_body = (LinearLayout) findViewById(R.id.ll_body);
		tv_course_name = (TextView) findViewById(R.id.tv_course_name);
		tv_coach = (TextView) findViewById(R.id.tv_coach);
		tv_course_price = (TextView) findViewById(R.id.tv_course_price);
		findViewById(R.id.rl_zhifubao).setOnClickListener(this);
		CourseDetailActivity.requestCourse(courseId, this);
	}

	@Override
	public void onResponse(CourseDetail result) {
		pb_loading.setVisibility(View.GONE);
		// Only a toast is shown: ll_body stays hidden and there is no retry on this screen.
		if (result == null) {
			Utils.Short_Toast(this, Constants.NETWORK_ERROR);
			return;
		}
		courseDetail = result;
		ll_body.setVisibility(View.VISIBLE);
		tv_course_name.setText(result.getCourseName());
		tv_coach.setText(result.getReal_name());
		tv_course_price.setText(result.getPrice() + "元");
	}

	@Override
	public void onError(String errorCode, Throwable e) {
		pb_loading.setVisibility(View.GONE);
		Utils.Short_Toast(this, Constants.NETWORK_ERROR);
	}

	/** The payment call blocks, so it runs on its own thread; the result comes back to handler. */
	private void pay() {
		// Shown until handler runs, covering the page while the payment thread works.
		rl_loading.setVisibility(View.VISIBLE);
		// For course 12 priced 99 this reads "courseid=12&uid=<uid>&subject=<course
		// name>&total_fee=99"; the name is added as is, without URL encoding.
		final String orderInfo = "courseid=" + courseId + "&uid=" + Constants.uid
				+ "&subject=" + courseDetail.getCourseName() + "&total_fee="
				+ courseDetail.getPrice();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Starts as a failure with no obj, so a false result from PayService sends
				// PAY_FAIL with no group data.
				Message msg = handler.obtainMessage(PAY_FAIL);
				if (new PayService(PayActivity.this).pay(orderInfo)) {
					// 支付成功回调: the course joins the user; the reply names its group
					String result = ServiceManager.getNetworkService().getSync(
							Constants.HOST_ORDER_CALLBACK + "?courseid=" + courseId
									+ "&uid=" + Constants.uid, null);
					LogUtil.d("order callback:" + result);
					// Set before parsing, so a paid order counts as a success even if the callback
					// reply is not valid JSON.
					msg.what = PAY_SUCCESS;
					try {
						// If parsing fails, obj stays null and PaySuccess gets no group extras.
						msg.obj = new JSONObject(result);
					} catch (Exception e) {
						LogUtil.e(e);
					}
				}
				// The Handler was created on the main thread when this Activity was built, so
				// handleMessage runs there and may touch views.
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Receives exactly one message per pay() call and turns it into the PaySuccess screen.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			rl_loading.setVisibility(View.GONE);
			Intent intent = new Intent(PayActivity.this, PaySuccess.class);
			intent.putExtra("payStatus", msg.what == PAY_SUCCESS);
			intent.putExtra("courseName", courseDetail.getCourseName());
			intent.putExtra("courseId", courseId);
			// obj is set only after a successful payment whose reply parsed; optString gives ""
			// for a missing key.
			if (msg.obj != null) {
				JSONObject json = (JSONObject) msg.obj;
				intent.putExtra("groupId", json.optString("groupId"));
				intent.putExtra("groupName", json.optString("groupName"));
			}
			startActivity(intent);
			// A failed payment leaves this page under the result, to try again.
			if (msg.what == PAY_SUCCESS) {
				finish();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.rl_zhifubao:
			pay();
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Pressed colour on ACTION_DOWN, normal otherwise; returning false lets the click go
		// through.
		if (v.getId() == R.id.rl_back) {
			rl_back.setBackgroundColor(getResources().getColor(
					event.getAction() == MotionEvent.ACTION_DOWN ? R.color.search_selected
							: R.color.search_unselected));
		}
		return false;
	}
}
