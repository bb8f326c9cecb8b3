/*
 * Shows the class codes for one course. The course arrives as a serialized CourseInfo extra.
 * onCreate builds the views and sends a GET request for that course id and the current uid, and
 * the answer comes back through the IConsumer callbacks. sendRequest, onResponse and onError
 * switch the screen between three states: a loading view, a no-network panel, and the code list
 * fed into ClassCodeAdapter. The title bar's right-hand button opens SubmitEvaluatesActivity with
 * the same CourseInfo.
 */
package com.evravo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evravo.BaseActivity;
import com.evravo.R;
import com.evravo.adapter.ClassCodeAdapter;
import com.evravo.net.DataRequest;
import com.evravo.net.IConsumer;
import com.evravo.util.Constants;
import com.evravo.utility.ClassCode;
import com.evravo.utility.CourseInfo;

import java.util.List;

public class MyClassCodeActivity extends BaseActivity implements View.OnClickListener,IConsumer<List<ClassCode>>{

	
	private View v_title;
	/**
	 * Loading view and no-network panel; each state change shows at most one of these two or
	 * lv_code.
	 */
	private View v_loading;
	private View v_no_wifi;
	
	/** 列表显示课程券 **/
	private ListView lv_code;
	/** 课程券列表adapter **/
	private ClassCodeAdapter classCodeAdapter;
	
	/** 课程id **/
	private int courseId = 0;
	/** 课程信息 **/
	private CourseInfo courseInfo = null;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_myclass_code);
		// Requires the courseInfo extra: without it courseInfo is null and the next line throws.
		courseInfo = (CourseInfo) getIntent().getSerializableExtra("courseInfo");
		courseId = courseInfo.getCourseId();
		 
		initView();
		sendRequest(null);
	}
    
    /**
     * Takes a View so its signature matches a layout onClick handler; onCreate passes null. It
     * resets the screen to the loading state before submitting, and the result arrives later in
     * onResponse or onError.
     */
    public void sendRequest(View v){
    	v_loading.setVisibility(View.VISIBLE);
    	v_no_wifi.setVisibility(View.GONE);
    	lv_code.setVisibility(View.GONE);
    	// Example: courseId 12 and uid 7 give HOST + course/getclasscode?courseid=12&uid=7.
    	String url = Constants.HOST + "course/getclasscode?" +
				"courseid=" + courseId +
				"&uid=" + Constants.uid;
    	DataRequest.create(DataRequest.REQUEST_TYPE_GET_COURSE_CLASS_CODE).setReuqestUrl(url)
		.setConsumer(this).submit();
    }
    
	private void initView() {
		v_title = findViewById(R.id.v_title);
		v_title.findViewById(R.id.iv_title_back).setOnClickListener(this);
		((TextView)v_title.findViewById(R.id.tv_title_right)).setText("评价");
		((TextView)v_title.findViewById(R.id.tv_title_right)).setVisibility(View.VISIBLE);
		((TextView)v_title.findViewById(R.id.tv_title_right)).setOnClickListener(this);
		v_loading = findViewById(R.id.v_loading);
		v_no_wifi = findViewById(R.id.v_no_wifi);
		
		((TextView)v_title.findViewById(R.id.tv_title_center)).setText("我的课程券");
		lv_code = (ListView) findViewById(R.id.lv_code);
		classCodeAdapter = new ClassCodeAdapter(this);
		lv_code.setAdapter(classCodeAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
			onBackPressed();
			break;
		case R.id.tv_title_right: {
			Intent intent = new Intent(this,SubmitEvaluatesActivity.class);
			// SubmitEvaluatesActivity reads the title, goal, icon and id from this same
			// CourseInfo.
			intent.putExtra("courseInfo",courseInfo);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onError(String errorMessage, Throwable throwable) {
		v_loading.setVisibility(View.GONE);
		v_no_wifi.setVisibility(View.VISIBLE);
		lv_code.setVisibility(View.GONE);
	}

	@Override
	public void onResponse(List<ClassCode> result) {
		v_loading.setVisibility(View.GONE);
		// A null list is shown like a failed request; an empty list still shows the list view,
		// with no rows.
		if (result == null) {
			v_no_wifi.setVisibility(View.VISIBLE);
			lv_code.setVisibility(View.GONE);
		} else {
			v_no_wifi.setVisibility(View.GONE);
			lv_code.setVisibility(View.VISIBLE);
			classCodeAdapter.setList(result);
			classCodeAdapter.notifyDataSetChanged();
		}
	}

   
    
}
