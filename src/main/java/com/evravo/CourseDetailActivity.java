/*
 * Shows one course and routes to the screens built on it. sendRequest checks the network and calls
 * requestCourse, and onResponse fills the text fields and builds one thumbnail per photo in
 * ll_pics. A null course or any error hides the ScrollView behind rl_no_wifi, which retries when
 * tapped. The stored courseDetail feeds the photo viewer, and courseId is passed on to the
 * comments and payment screens. requestCourse is static so PayActivity can load the same course
 * without this screen.
 */
package com.evravo;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evravo.activities.UserEvaluatesActivity;
import com.evravo.net.DataRequest;
import com.evravo.net.IConsumer;
import com.evravo.util.Constants;
import com.evravo.util.ImageUtil;
import com.evravo.util.LogUtil;
import com.evravo.util.Utils;
import com.evravo.utility.CourseDetail;

import java.util.ArrayList;

/**
 * A course's page, opened with the int extra "courseId" (from a coach's page also "coachId" and
 * "coach_name"). Photos open PicturesShowActivity, the comments row UserEvaluatesActivity, and the
 * buy button PayActivity once the user is logged in.
 */
public class CourseDetailActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener, IConsumer<CourseDetail> {

	private RelativeLayout rl_back;
	private RelativeLayout rl_no_wifi;
	private ProgressBar pb_loading;
	private ScrollView sv;
	private TextView tv_course_name, tv_coach, tv_course_price, tv_course_hours,
			tv_teachway, tv_course_time, tv_address, tv_course_desc,
			tv_signup_num, tv_score, tv_evaluate_count;
	/** 课程图片 **/
	private LinearLayout ll_pics;

	/**
	 * -1 when the Intent has no "courseId" extra; it is passed on unchanged to the request and the
	 * next screens.
	 */
	private int courseId;
	/**
	 * Null until the first non-null reply; photoClick reads it, and photos exist only after such a
	 * reply.
	 */
	private CourseDetail courseDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_detail);
		courseId = getIntent().getIntExtra("courseId", -1);
		initView();
		// From a coach's page the coach's name is known before the course arrives.
		tv_coach.setText(getIntent().getStringExtra("coach_name"));
		sendRequest();
	}

	private void initView() {
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		rl_back.setOnTouchListener(this);
		rl_no_wifi = (RelativeLayout) findViewById(R.id.rl_no_wifi);
		rl_no_wifi.setOnClickListener(this);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		sv = (ScrollView) findViewById(R.id.sv);
		tv_course_name = (TextView) findViewById(R.id.tv_course_name);
		tv_coach = (TextView) findViewById(R.id.tv_coach);
		tv_course_price = (TextView) findViewById(R.id.tv_course_price);
		tv_course_hours = (TextView) findViewById(R.id.tv_course_hours);
		tv_teachway = (TextView) findViewById(R.id.tv_teachway);
		tv_course_time = (TextView) findViewById(R.id.tv_course_time);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_course_desc = (TextView) findViewById(R.id.tv_course_desc);
		tv_signup_num = (TextView) findViewById(R.id.tv_signup_num);
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_evaluate_count = (TextView) findViewById(R.id.tv_evaluate_count);
		ll_pics = (LinearLayout) findViewById(R.id.horizon_listview);
		findViewById(R.id.rl_evaluate).setOnClickListener(this);
		findViewById(R.id.tv_buy_button).setOnClickListener(this);
	}

	private void sendRequest() {
		// Hidden on every attempt, so a retry never shows an old page under the spinner.
		sv.setVisibility(View.GONE);
		if (!isConnected()) {
			pb_loading.setVisibility(View.GONE);
			rl_no_wifi.setVisibility(View.VISIBLE);
			return;
		}
		pb_loading.setVisibility(View.VISIBLE);
		rl_no_wifi.setVisibility(View.GONE);
		requestCourse(courseId, this);
	}

	/** Asks for the course as the logged-in user sees it; PayActivity loads it the same way. */
	static void requestCourse(int courseId, IConsumer<CourseDetail> consumer) {
		// Constants.uid is read at call time, so each request is for whoever is logged in at that
		// moment.
		String url = Constants.HOST_COURSES + "getcoursedetail?courseid="
				+ courseId + "&uid=" + Constants.uid;
		LogUtil.d("url:" + url);
		DataRequest.create(DataRequest.REQUEST_TYPE_GET_COURSE)
				.setReuqestUrl(url).setConsumer(consumer).submit();
	}

	@Override
	public void onResponse(CourseDetail result) {
		pb_loading.setVisibility(View.GONE);
		// A null course is shown as a failure: only the retry panel appears.
		if (result == null) {
			rl_no_wifi.setVisibility(View.VISIBLE);
			return;
		}
		courseDetail = result;
		sv.setVisibility(View.VISIBLE);
		tv_course_name.setText(result.getCourseName());
		// Replaces any coach name set from the Intent in onCreate.
		tv_coach.setText(result.getReal_name());
		tv_course_price.setText(result.getPrice() + "元");
		tv_course_hours.setText(result.getCourseHours() + "课时");
		tv_teachway.setText(result.getTeachway());
		tv_course_time.setText(result.getCourseTime());
		tv_address.setText(result.getAddress());
		tv_course_desc.setText(result.getDes());
		// Current sign-ups over capacity, e.g. 5 of 20 gives "5/20人".
		tv_signup_num.setText(result.getRealCount() + "/" + result.getMaxstuCount() + "人");
		tv_score.setText(result.getStarCount() + "分");
		tv_evaluate_count.setText(result.getCommentCount() + "条评论");

		// Cleared first so that reloading the course does not add a second set of thumbnails.
		ll_pics.removeAllViews();
		// 96dp turned into pixels: at density 2.0 each thumbnail is 192px square with a 192 / 12 =
		// 16px gap to its right.
		int size = (int) (96 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < result.getPics().size(); i++) {
			ImageView iv = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.rightMargin = size / 12;
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The tag is the photo's index, which photoClick passes as "position".
			iv.setTag(i);
			iv.setOnClickListener(photoClick);
			ll_pics.addView(iv, params);
			ImageUtil.loadVideoImg(result.getPics().get(i), iv);
		}
	}

	@Override
	public void onError(String errorCode, Throwable e) {
		pb_loading.setVisibility(View.GONE);
		sv.setVisibility(View.GONE);
		rl_no_wifi.setVisibility(View.VISIBLE);
	}

	/** A photo's tag is its position among the course's photos. */
	private View.OnClickListener photoClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CourseDetailActivity.this, PicturesShowActivity.class);
			// A new ArrayList is built because putStringArrayListExtra takes an ArrayList,
			// whatever List type getPics returns.
			intent.putStringArrayListExtra("picurls", new ArrayList<String>(courseDetail.getPics()));
			intent.putExtra("position", (Integer) v.getTag());
			intent.putExtra("course_name", courseDetail.getCourseName());
			startActivity(intent);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.rl_no_wifi:
			sendRequest();
			break;
		case R.id.rl_evaluate:
			Intent evaluates = new Intent(this, UserEvaluatesActivity.class);
			// The comments screen reads the lower-case key "courseid".
			evaluates.putExtra("courseid", courseId);
			startActivity(evaluates);
			break;
		case R.id.tv_buy_button:
			// Utils.testLogedin decides whether to go on; when it returns false nothing is started
			// here.
			if (Utils.testLogedin(this)) {
				Intent pay = new Intent(this, PayActivity.class);
				pay.putExtra("courseId", courseId);
				startActivity(pay);
			}
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Pressed colour on ACTION_DOWN, normal colour on every other action; returning false
		// keeps onClick working.
		if (v.getId() == R.id.rl_back) {
			rl_back.setBackgroundColor(getResources().getColor(
					event.getAction() == MotionEvent.ACTION_DOWN ? R.color.search_selected
							: R.color.search_unselected));
		}
		return false;
	}
}
