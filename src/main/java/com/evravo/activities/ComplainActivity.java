/*
 * Collects a written appeal for one class batch, posts it to the server and returns the outcome to
 * the caller. onCreate reads the batch, record and course ids and the course name from the
 * launching intent. The submit button runs sendRequest, which checks the reason and posts it on a
 * background thread. That thread sends a message code to handler, and the handler calls
 * setResultPages to swap the form for a result panel and record the result code. Tapping tv_ask
 * then returns that code, the reason and the batch id, and finishes.
 */
package com.evravo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evravo.BaseActivity;
import com.evravo.R;
import com.evravo.net.ServiceManager;
import com.evravo.util.Constants;
import com.evravo.util.LogUtil;
import com.evravo.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplainActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	private EditText et_reson;
	private RelativeLayout rl_loading;
	private ImageView iv_status;
	private TextView tv_status,tv_ask;
	private LinearLayout ll_body;
	/**
	 * Returned as the activity result code; CourseManagerActivity treats 1 as a filed appeal, and
	 * 2 matches none of its cases.
	 */
	private static final int RESULT_CODE_SUCCESS=1;
	private static final int RESULT_CODE_FAIL=2;
	private int courseid,id,batchId;
	private String courseName=null;
	/**
	 * The `what` values the worker thread in sendRequest posts to handler.
	 */
	private final int SUCCESS=0;
	private final int FAIL =1;
	private final int NETWORK_ERROR =2;
	/**
	 * Given to setResult when tv_ask is tapped; it stays -1 until setResultPages runs.
	 */
	private int result=-1;
	private RelativeLayout rl_back, rl_result;
	private TextView tv_commit;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complain);
		batchId=getIntent().getIntExtra("batchId", -1);
		id=getIntent().getIntExtra("id", -1);
		courseid=getIntent().getIntExtra("courseId", -1);
		courseName=getIntent().getStringExtra("courseName");
		LogUtil.d("batchId:"+batchId+" "+courseid);
		initView();
	}
	/**
	 * Called from handler on the main thread: records the result code, relabels tv_ask, hides the
	 * form and the loading overlay, and shows the result panel with the matching icon and text.
	 */
	void setResultPages(Boolean success){
		if(success){
			result = RESULT_CODE_SUCCESS;
		}else{
			result = RESULT_CODE_FAIL;
			
		}
		tv_ask.setText("关闭");
		ll_body.setVisibility(View.GONE);
		showLoading(false);
		rl_result.setVisibility(View.VISIBLE);
		if(success){
			iv_status.setImageResource(R.drawable.zf_15);
			tv_status.setText("提交成功");
		}else{
			iv_status.setImageResource(R.drawable.zf_16);
			tv_status.setText("提交失败,请稍后重试");
		}
	}
	private void initView() {
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		rl_back.setOnTouchListener(this);
		findViewById(R.id.tv_ask).setOnClickListener(this);
		et_reson=(EditText) findViewById(R.id.et_reson);
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		rl_loading.setOnClickListener(this);
		rl_result= (RelativeLayout) findViewById(R.id.rl_result);
		iv_status=(ImageView) findViewById(R.id.iv_status);
		tv_status=(TextView) findViewById(R.id.tv_status);
		ll_body=(LinearLayout) findViewById(R.id.ll_body);
		tv_ask=(TextView) findViewById(R.id.tv_ask);
		findViewById(R.id.bn_shenqing).setOnClickListener(this);
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		// The batch number is placed inside the class label, e.g. batchId 3 shows 3; a missing
		// extra shows -1.
		tv_name.setText(courseName+"(第"+batchId+"次课)");
	}

	/**
	 * Highlights rl_back while it is pressed and restores it on any other action; returning false
	 * lets the click still reach onClick.
	 */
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
	private void showLoading (Boolean show) {
		if (show) {
			rl_loading.setVisibility(View.VISIBLE);
		} else {
			rl_loading.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		// CourseManagerActivity reads both extras together with the result code to update its
		// batch lists.
		case R.id.tv_ask:
			Intent intent=new Intent();
			intent.putExtra("reson", et_reson.getText().toString());
			intent.putExtra("batchId", batchId);
			setResult(result, intent);
			finish();
			break;
		case R.id.bn_shenqing:
			sendRequest(courseid, id);
			break;
		}
	}

	// Shows the outcome of the appeal request on the UI thread
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what){
			case SUCCESS:
				showLoading(false);
				setResultPages(true);
				break;
			case FAIL :
				Utils.Short_Toast(ComplainActivity.this,"发生错误，提交失败,请稍后重试");
				setResultPages(false);
				showLoading(false);
				break;
			case NETWORK_ERROR:
				setResultPages(false);
				Utils.Short_Toast(ComplainActivity.this,"网络连接不可用,请稍后重试");
				showLoading(false);
				break;
			}
		};
	};
	/**
	 * The id parameter is sent as the record id, but batchId comes from the field; an empty reason
	 * shows a toast and sends nothing.
	 */
	private void sendRequest(final int courseId,final int id) {
		final String reson=et_reson.getText().toString();
		if(reson==null||reson.length()==0){
			Utils.Short_Toast(ComplainActivity.this, "请务必输入退款理由");
			return;
		}
		showLoading(true);
		Thread thread=new Thread(new Runnable() {
			public void run() {
				String url=Constants.HOST+"course/createAppeal";
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("courseid", String.valueOf(courseId)));
				params.add(new BasicNameValuePair("batchid", String.valueOf(batchId)));
				params.add(new BasicNameValuePair("uid", String.valueOf(Constants.uid)));
				params.add(new BasicNameValuePair("id", String.valueOf(id)));
				params.add(new BasicNameValuePair("content", reson));
				// This local result shadows the int field. A null or empty reply counts as a
				// network failure.
				String result = ServiceManager.getNetworkService().postSync(url, params);
				LogUtil.d("url:"+url+",result:"+result);
				if (result == null || result.length() == 0) {
					handler.sendEmptyMessage(NETWORK_ERROR);
					return;
				} else {
					try {
						JSONObject jo=new JSONObject(result);
						// Only state 0 counts as success; optInt returns 0 when state is absent,
						// so a reply without it also counts as success.
						if(jo.optInt("state")==0){
							handler.sendEmptyMessage(SUCCESS);
						}else{
							handler.sendEmptyMessage(FAIL);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that cannot be parsed is reported the same way as no reply.
						handler.sendEmptyMessage(NETWORK_ERROR);
					}
				}
			}
		});
		thread.start();
	}
}
