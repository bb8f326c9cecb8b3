/*
 * Shows all evaluations of one course. The course id comes from the courseid Intent extra,
 * sendRequest fetches an EvaluatesEntity through DataRequest, and onResponse fills in the course
 * name, the average score, the star row and the comment list. The screen moves between loading,
 * no-network and content states, and tapping the no-network panel retries. After filling the list,
 * onResponse measures every row and sets the ListView's height to the rows' total plus the
 * dividers.
 */
package com.evravo.activities;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evravo.BaseActivity;
import com.evravo.R;
import com.evravo.adapter.UserEvaluateAdapter;
import com.evravo.net.DataRequest;
import com.evravo.net.IConsumer;
import com.evravo.util.Constants;
import com.evravo.util.LogUtil;
import com.evravo.utility.EvaluatesEntity;

public class UserEvaluatesActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,IConsumer<EvaluatesEntity>{

	/** 返回 **/
	private RelativeLayout rl_back;
	
	/** 显示评价总分 **/
	private TextView tv_evaluate_score;
	/** 显示课程名称 **/
	private TextView tv_course_name;
	/** 评论列表  **/
	private ListView lv_evaluates;
	private UserEvaluateAdapter userEvaluateAdapter;
	/** 评价数量 **/
	private TextView tv_evaluate_nums;
	/** 加载动画 **/
	private ProgressBar pb_loading;
	private ScrollView sv;
	/** 无网页面 **/
	private RelativeLayout rl_no_wifi;
	
	/** 课程id **/
	private int courseid = 0;
	/**
	 * View ids of the five star images, left to right, painted by onResponse.
	 */
	int[] stars = {R.id.iv_1,R.id.iv_2,R.id.iv_3,R.id.iv_4,R.id.iv_5};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_evaluates);
		// initView runs first because sendRequest uses the views; courseid is -1 if the extra is
		// missing.
		initView();
		courseid = getIntent().getIntExtra("courseid", -1);
		sendRequest();
	}

	private void sendRequest() {
		pb_loading.setVisibility(View.VISIBLE);
		rl_no_wifi.setVisibility(View.GONE);
		sv.setVisibility(View.GONE);
		// With no connection, the request is skipped and the no-network panel is shown; tapping
		// that panel calls sendRequest again.
		if (!isConnected()) {
			pb_loading.setVisibility(View.GONE);
			rl_no_wifi.setVisibility(View.VISIBLE);
		} else {
			// Example: courseid 8 gives HOST_EVALUATES + ?courseid=8.
			String url = Constants.HOST_EVALUATES + "?courseid=" + courseid;
			LogUtil.d("url:" + url);
			DataRequest.create(DataRequest.REQUEST_TYPE_GET_EVALUATES).setReuqestUrl(url)
					.setConsumer(this).submit();
			}
	}

	private void initView() {
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		rl_back.setOnTouchListener(this);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		sv = (ScrollView) findViewById(R.id.sv);
		tv_course_name = (TextView)findViewById(R.id.tv_course_name);
		tv_evaluate_score = (TextView) findViewById(R.id.tv_evaluate_score);
		lv_evaluates = (ListView) findViewById(R.id.lv_evaluates);
		userEvaluateAdapter = new UserEvaluateAdapter(this);
		lv_evaluates.setAdapter(userEvaluateAdapter);
		tv_evaluate_nums = (TextView) findViewById(R.id.tv_evaluate_nums);
		rl_no_wifi = (RelativeLayout) findViewById(R.id.rl_no_wifi);
		rl_no_wifi.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.rl_back:
				rl_back.setBackgroundColor(getResources().getColor(R.color.search_selected));
				break;
			default:
				break;
			}
		} else {
			switch (v.getId()) {
			case R.id.rl_back:
				rl_back.setBackgroundColor(getResources().getColor(R.color.search_unselected));
				break;
			default:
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
		case R.id.rl_no_wifi:
			sendRequest();
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(String errorMessage, Throwable throwable) {
		pb_loading.setVisibility(View.GONE);
		rl_no_wifi.setVisibility(View.VISIBLE);
		sv.setVisibility(View.GONE);
	}

	@Override
	public void onResponse(EvaluatesEntity result) {
		if (result != null) {
			pb_loading.setVisibility(View.GONE);
			sv.setVisibility(View.VISIBLE);
			rl_no_wifi.setVisibility(View.GONE);
			tv_course_name.setText(result.getCourseName());
			tv_evaluate_score.setText(result.getCoursestars() + "分");
			// Truncates the average. For 3.5, star is 3, so stars[0..2] show dc_05 and stars[3..4]
			// show dc_07; then, because 3.5 > 3, stars[3] becomes dc_06.
			int star = (int) result.getCoursestars();
			int i = 0;
			for (i = 0; i < star && i < 5; i++) {
				((ImageView) findViewById(stars[i])).setImageResource(R.drawable.dc_05);
			}
			for (i = star; i < 5; i++) {
				((ImageView) findViewById(stars[i])).setImageResource(R.drawable.dc_07);
			}
			if (result.getCoursestars() > star) {
				((ImageView) findViewById(stars[star])).setImageResource(R.drawable.dc_06);
			}
			// A null list leaves the adapter's earlier content in place and shows the no-comments
			// text.
			if (result.getList() != null) {
				tv_evaluate_nums.setText("总共" + result.getList().size() + "条评论");
				userEvaluateAdapter.setList(result.getList());
			} else {
				tv_evaluate_nums.setText("暂时没有评论");
			}
			// 重新定ListView的高度
			ViewGroup.LayoutParams params = lv_evaluates.getLayoutParams();
			// Measures each row with an unspecified size (0, 0) and adds the heights, then adds
			// one divider per gap between rows. For example, 3 rows of 100px with a 2px divider
			// give 300 + 2 × 2 = 304.
			int totalHeight = 0;
			for (int j = 0; j < userEvaluateAdapter.getCount(); j++) {
				View listItem = userEvaluateAdapter.getView(j, null, lv_evaluates);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			params.height = totalHeight + (lv_evaluates.getDividerHeight() * (userEvaluateAdapter.getCount() - 1));
			userEvaluateAdapter.notifyDataSetChanged();
		} else {
			pb_loading.setVisibility(View.GONE);
			sv.setVisibility(View.GONE);
			rl_no_wifi.setVisibility(View.VISIBLE);
		}

	}

}
