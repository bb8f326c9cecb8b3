/*
 * Shows one course's header and its class batches, split into a waiting-for-confirmation list and
 * a paid list that share a single ListView. onCreate reads courseId and calls sendRequest, which
 * submits a DataRequest with this activity as consumer; onResponse or onError then chooses between
 * the body, loading and offline panels. After onResponse stores courseManagerInfo, later changes
 * edit its two lists in place. The handler moves a batch confirmed through ClassStatusAdapter, and
 * onActivityResult applies results from child screens. The rl_left and rl_right tabs swap which
 * adapter the list shows, and select recolours the tab headers to match.
 */
package com.evravo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evravo.BaseActivity;
import com.evravo.CourseDetailActivity;
import com.evravo.R;
import com.evravo.adapter.ClassPayedAdapter;
import com.evravo.adapter.ClassStatusAdapter;
import com.evravo.net.DataRequest;
import com.evravo.net.IConsumer;
import com.evravo.util.Constants;
import com.evravo.util.ImageUtil;
import com.evravo.util.LogUtil;
import com.evravo.utility.CourseManagerInfo;

import io.rong.imkit.RongIM;

import java.util.List;

public class CourseManagerActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
		IConsumer<CourseManagerInfo> {
	private ListView lv_course_status;
	private RelativeLayout rl_back, rl_loading;
	private ClassStatusAdapter classStatusAdapter;
	private ClassPayedAdapter classPayedAdapter;
	private TextView tv_course_name;
	private TextView tv_progress;
	private ImageView iv_course_pic;
	private TextView tv_payed_num, tv_waited_num, tv_daifukuan, tv_yifukuan;
	private ImageView iv_line_2, iv_line_1;
	private CourseManagerInfo courseManagerInfo = null;
	private int courseId = 0;
	/**
	 * COMMIT_SUCCESS and COMMIT_FAIL are message codes for handler, which ClassStatusAdapter
	 * receives in initView; PAYED and WAITED are tab ids for select.
	 */
	public static final int COMMIT_SUCCESS = 0;
	public static final int COMMIT_FAIL = 1;
	public static final int PAYED = 2;
	public static final int WAITED = 3;

	/**
	 * For COMMIT_SUCCESS, msg.obj must be the boxed batch id, and courseManagerInfo must already
	 * be set by onResponse. If no waiting batch matches, only the loading overlay is hidden.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case COMMIT_SUCCESS:
				showLoading(false);
				int batchId = (Integer) msg.obj;
				List<CourseManagerInfo.EachClassInfo> waited = courseManagerInfo.getBatchesForConfirm();
				List<CourseManagerInfo.EachClassInfo> payed = courseManagerInfo.getBatchesConfirmed();
				// Move the confirmed batch from the waiting list to the paid list
				for (CourseManagerInfo.EachClassInfo s : waited) {
					if (s.batchId == batchId) {
						s.payStatus = 1;
						payed.add(s);
						waited.remove(s);
						classStatusAdapter.setList(waited);
						classPayedAdapter.setList(payed);
						lv_course_status.setAdapter(classPayedAdapter);
						classPayedAdapter.notifyDataSetChanged();
						LogUtil.d("classPayedAdapter" +classPayedAdapter.getCount() );
						tv_waited_num.setText(classStatusAdapter.getCount() + "");
						tv_payed_num.setText(classPayedAdapter.getCount() + "");
						select(PAYED);
						break;
					}

				}
				break;
			case COMMIT_FAIL:
				showLoading(false);
				break;
			}
		};
	};

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_manager);
		// Falls back to -1 when the extra is missing, and that value goes into the request URL
		// unchanged.
		courseId = getIntent().getIntExtra("courseId", -1);
		initView();
		sendRequest();
	}

	private RelativeLayout rl_no_wifi;
	private LinearLayout ll_body;

	/**
	 * Shows either the offline panel alone or the loading overlay alone; the body stays hidden
	 * until onResponse shows it. Tapping the offline panel calls this again to retry.
	 */
	private void sendRequest() {
		if (!isConnected()) {
			ll_body.setVisibility(View.GONE);
			rl_loading.setVisibility(View.GONE);
			rl_no_wifi.setVisibility(View.VISIBLE);
		} else {
			ll_body.setVisibility(View.GONE);
			rl_loading.setVisibility(View.VISIBLE);
			rl_no_wifi.setVisibility(View.GONE);
			String url = Constants.HOST + "course/getmycourseinfo?" + "courseid=" + courseId + "&uid=" + Constants.uid;
			LogUtil.d("url:" + url);
			DataRequest.create(DataRequest.REQUEST_TYPE_GET_COURSE_MANAGER_INFO).setReuqestUrl(url).setConsumer(this).submit();
		}
	}

	private void initView() {
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		iv_course_pic = (ImageView) findViewById(R.id.iv_course_pic);
		tv_course_name = (TextView) findViewById(R.id.tv_course_name);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		lv_course_status = (ListView) findViewById(R.id.lv_course_status);
		tv_waited_num = (TextView) findViewById(R.id.tv_waited_num);
		tv_payed_num = (TextView) findViewById(R.id.tv_payed_num);
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		findViewById(R.id.rl_head).setOnClickListener(this);
		findViewById(R.id.rl_left).setOnClickListener(this);
		findViewById(R.id.rl_right).setOnClickListener(this);
		findViewById(R.id.iv_im).setOnClickListener(this);
		// ClassStatusAdapter gets handler so it can post commit results back. The waiting adapter
		// is attached first; the paid one is attached only by a tab switch or a move.
		classStatusAdapter = new ClassStatusAdapter(this, handler);
		lv_course_status.setAdapter(classStatusAdapter);
		classPayedAdapter = new ClassPayedAdapter(this);
		tv_daifukuan = (TextView) findViewById(R.id.tv_daifukuan);
		tv_yifukuan = (TextView) findViewById(R.id.tv_yifukuan);
		iv_line_2 = (ImageView) findViewById(R.id.iv_line_2);
		iv_line_1 = (ImageView) findViewById(R.id.iv_line_1);
		ll_body = (LinearLayout) findViewById(R.id.ll_body);
		rl_no_wifi = (RelativeLayout) findViewById(R.id.rl_no_wifi);
		rl_no_wifi.setOnClickListener(this);
	}

	/**
	 * Colours one tab and its count in the theme colour, shows its underline and resets the other
	 * tab to black; values other than PAYED and WAITED change nothing.
	 */
	private void select(int num) {
		switch (num) {
		case PAYED:
			tv_yifukuan.setTextColor(getResources().getColor(R.color.theme));
			tv_payed_num.setTextColor(getResources().getColor(R.color.theme));
			iv_line_2.setVisibility(View.VISIBLE);
			tv_waited_num.setTextColor(getResources().getColor(R.color.black));
			iv_line_1.setVisibility(View.GONE);
			tv_daifukuan.setTextColor(getResources().getColor(R.color.black));
			break;
		case WAITED:
			tv_daifukuan.setTextColor(getResources().getColor(R.color.theme));
			tv_waited_num.setTextColor(getResources().getColor(R.color.theme));
			iv_line_1.setVisibility(View.VISIBLE);
			tv_payed_num.setTextColor(getResources().getColor(R.color.black));
			iv_line_2.setVisibility(View.GONE);
			tv_yifukuan.setTextColor(getResources().getColor(R.color.black));
			break;
		default:
			break;
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.rl_back:
				rl_back.setBackgroundColor(getResources().getColor(R.color.search_selected));
				break;
			}
		} else {
			switch (v.getId()) {
			case R.id.rl_back:
				rl_back.setBackgroundColor(getResources().getColor(R.color.search_unselected));
				break;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.rl_head:
			Intent intent = new Intent(this, CourseDetailActivity.class);
			intent.putExtra("courseId", courseId);
			startActivity(intent);
			break;
		case R.id.iv_im:
			// Opens the course's group chat; courseManagerInfo is non-null only after onResponse
			// has received a result.
			RongIM.getInstance().startGroupChat(this, courseManagerInfo.getGroupId(),
					courseManagerInfo.getGroupName());
			LogUtil.d("courseManagerInfo.getGroupId():" + courseManagerInfo.getGroupId() + ",courseManagerInfo.getGroupName()"
					+ courseManagerInfo.getGroupName());
			break;
		case R.id.rl_left:
			// Both tabs reuse the one ListView by swapping adapters instead of keeping two lists.
			lv_course_status.setAdapter(classStatusAdapter);
			classStatusAdapter.notifyDataSetChanged();
			select(WAITED);
			break;
		case R.id.rl_right:
			lv_course_status.setAdapter(classPayedAdapter);
			classPayedAdapter.notifyDataSetChanged();
			select(PAYED);
			break;
		case R.id.rl_no_wifi:
			sendRequest();
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(String errorCode, Throwable e) {
		ll_body.setVisibility(View.GONE);
		rl_loading.setVisibility(View.GONE);
		rl_no_wifi.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result that comes without an intent changes nothing.
		if (data == null)
			return;
		switch (resultCode) {
		// Code 0 carries an evaluation for a waiting batch, which is stored as its commentInfo;
		// the batch stays in the waiting list.
		case 0:
			String evaluate = data.getStringExtra("evaluate");
			int batchId = data.getIntExtra("batchId", -1);
			List<CourseManagerInfo.EachClassInfo> waited = courseManagerInfo.getBatchesForConfirm();
			for (CourseManagerInfo.EachClassInfo s : waited) {
				if (s.batchId == batchId) {
					s.commentInfo = evaluate;
					classStatusAdapter.setList(waited);
					classStatusAdapter.notifyDataSetChanged();
					break;
				}
			}
			break;
		// Code 1 is ComplainActivity's success code, and it carries the reason and batch id that
		// activity returned.
		case 1:
			String reson = data.getStringExtra("reson");
			int batchId1 = data.getIntExtra("batchId", -1);
			List<CourseManagerInfo.EachClassInfo> waited1 = courseManagerInfo.getBatchesForConfirm();
			List<CourseManagerInfo.EachClassInfo> payed = courseManagerInfo.getBatchesConfirmed();
			// An appeal was filed: move the batch to the paid list as pending
			for (CourseManagerInfo.EachClassInfo s : waited1) {
				if (s.batchId == batchId1) {
					s.appealcontent = reson;
					s.payStatus = 2;
					s.statusInfo = "申请已提交,待受理";
					waited1.remove(s);
					payed.add(s);
					classStatusAdapter.setList(waited1);
					classPayedAdapter.setList(payed);
					lv_course_status.setAdapter(classPayedAdapter);
					classPayedAdapter.notifyDataSetChanged();
					select(PAYED);
					break;
				}
			}
			break;
		// Code 100 reloads the whole screen from the server.
		case 100:
			sendRequest();
			break;
		}
	}

	public void showLoading(Boolean show) {
		if (show) {
			rl_loading.setVisibility(View.VISIBLE);
		} else {
			rl_loading.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResponse(CourseManagerInfo result) {
		// A null result shows the offline panel. Otherwise the result becomes the shared
		// courseManagerInfo, and its lists are handed to the adapters.
		if (result == null) {
			LogUtil.d("result is null");
			ll_body.setVisibility(View.GONE);
			rl_loading.setVisibility(View.GONE);
			rl_no_wifi.setVisibility(View.VISIBLE);
		} else {
			LogUtil.d("result:"+result);
			courseManagerInfo = result;
			ll_body.setVisibility(View.VISIBLE);
			rl_loading.setVisibility(View.GONE);
			rl_no_wifi.setVisibility(View.GONE);
			ImageUtil.loadVideoImg(result.getCourseIcon(), iv_course_pic);
			tv_course_name.setText(result.getCourseName());
			// Shows current hours over total hours followed by a suffix, e.g. 3 of 10 gives 3/10.
			tv_progress.setText(result.getCurrentCourseHours() + "/" + result.getTotalCourseHours() + "课时");
			if(result.getBatchesForConfirm()!=null){
				classStatusAdapter.setList(result.getBatchesForConfirm());
				classStatusAdapter.notifyDataSetChanged();
			}
			// When the confirmed list is empty, the paid adapter keeps the list it already had, so
			// after a reload its count can come from an earlier load.
			if (result.getBatchesConfirmed().size() > 0) {
				classPayedAdapter.setList(result.getBatchesConfirmed());
			}
			LogUtil.d("result.getBatchesForConfirm:"+result.getBatchesForConfirm().size()+",result.getBatchesConfirmed():"+result.getBatchesConfirmed().size());
			// Both counts are read from the adapters after setList, and then the waiting tab is
			// highlighted.
			tv_waited_num.setText(classStatusAdapter.getCount() + "");
			tv_payed_num.setText(classPayedAdapter.getCount() + "");
			select(WAITED);

		}
	}

	public CourseManagerInfo getCourseManagerInfo() {
		return courseManagerInfo;
	}

	public void setCourseManagerInfo(CourseManagerInfo courseManagerInfo) {
		this.courseManagerInfo = courseManagerInfo;
	}

}
