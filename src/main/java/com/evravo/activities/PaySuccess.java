/*
 * Shows the result of a payment using values from the launching Intent: a success flag, the course
 * name and id, and an IM group id and name. initView picks the success or failure layout once, at
 * creation. On success, two buttons open either the course's group chat through RongIM or
 * CourseManagerActivity with the course id. On failure, the rl_fail area opens a customer-service
 * chat. The back button gets a pressed background from onTouch and closes the screen in onClick.
 */
package com.evravo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evravo.BaseActivity;
import com.evravo.R;
import com.evravo.util.Constants;
import com.evravo.util.LogUtil;

import io.rong.imkit.RongIM;

public class PaySuccess extends BaseActivity implements View.OnClickListener,View.OnTouchListener{

	/** 返回 **/
	private RelativeLayout rl_back;
	/** 聊天 **/
	private RelativeLayout rl_bt1;
	/** 课程管理 **/
	private RelativeLayout rl_bt2;
	/** 显示支付结果success/fail **/
	private TextView tv_status;
	/** 显示课程名称 **/
	private TextView tv_course_name;
	/** 状态信息显示**/
	private TextView tv_info;
	/** 支付状态 **/
	private Boolean payStatus = false;
	/** 状态图片 **/
	private ImageView iv_status;
	/** 状态对应表情 **/
	private ImageView iv_face;
	/** 课程名称 **/
	private String courseName = "";
	/** 支付失败信息 **/
	private String failInfoString = "请点击与客服联系,帮您解决问题";
	/** 支付成功信息 **/
	private String succrssInfoString = "您已经成功加入";
	
	/**
	 * Group chat identifiers taken from the Intent; rl_bt1 opens the chat only when both are
	 * non-empty.
	 */
	private String groupId;
	private String groupName;
	/**
	 * Starts at -1, but onCreate replaces it with the extra, which defaults to 0 when missing.
	 */
	private int courseId = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		payStatus = getIntent().getBooleanExtra("payStatus", false);
		courseName = getIntent().getStringExtra("courseName");
		// Builds the success text once. A course name of Java gives 您已经成功加入Java班, and a missing
		// extra makes courseName null, which concatenates as the text null.
		succrssInfoString = succrssInfoString + courseName + "班";
		courseId = getIntent().getIntExtra("courseId", 0);
		groupId = getIntent().getStringExtra("groupId");
		groupName = getIntent().getStringExtra("groupName");
		setContentView(R.layout.pay_result);
		initView();
	}
	
	private void initView() {
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		rl_back.setOnTouchListener(this);
		rl_bt1 = (RelativeLayout) findViewById(R.id.rl_bt1);
		rl_bt1.setOnClickListener(this);
		rl_bt2 = (RelativeLayout) findViewById(R.id.rl_bt2);
		rl_bt2.setOnClickListener(this);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_course_name = (TextView)findViewById(R.id.tv_course_name);
		tv_course_name.setText(courseName);
		tv_info = (TextView) findViewById(R.id.tv_info);
		iv_status = (ImageView) findViewById(R.id.iv_status);
		iv_face = (ImageView) findViewById(R.id.iv_face);
		// Only the success branch makes rl_bt1 and rl_bt2 visible, and only the failure branch
		// registers a click listener on rl_fail.
		if (payStatus) {
			tv_status.setText("购买成功");
			tv_info.setText(failInfoString);
			rl_bt1.setVisibility(View.VISIBLE);
			rl_bt2.setVisibility(View.VISIBLE);
			tv_info.setText(succrssInfoString);
			iv_status.setImageResource(R.drawable.zf_15);
			iv_face.setImageResource(R.drawable.zf_success);
		} else {
			tv_status.setText("对不起,支付失败");
			tv_info.setText(failInfoString);
			iv_status.setImageResource(R.drawable.zf_16);
			iv_face.setImageResource(R.drawable.zf_fail);
			findViewById(R.id.rl_fail).setOnClickListener(this);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any action other than ACTION_DOWN, including MOVE, UP and CANCEL, restores the
		// unselected colour.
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
		// Returning false leaves the touch event unconsumed, so the click listener on rl_back
		// still gets its click.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.rl_fail:
			RongIM.getInstance().startCustomerServiceChat(PaySuccess.this, Constants.kefuId, "客服");
			break;
		case R.id.rl_bt1:
			LogUtil.d("pay result, groupId:" + groupId + ",groupName" + groupName);
			// Both group values must be non-null and non-empty; otherwise a toast reports the IM
			// parameter error and no chat starts.
			if (groupId == null || groupId.length() == 0 ||
					groupName == null || groupName.length() == 0) {  
				Toast.makeText(this, "课程IM参数错误", Toast.LENGTH_SHORT).show();
			} else {
				RongIM.getInstance().startGroupChat(PaySuccess.this, groupId, groupName);
			}
			break;
		case R.id.rl_bt2:
			Intent intent = new Intent(PaySuccess.this,CourseManagerActivity.class);
			// Forwards the course id read from the Intent, which is 0 if the extra was missing.
			intent.putExtra("courseId", courseId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
