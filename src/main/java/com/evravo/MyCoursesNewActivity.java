/*
 * Screen that lists the user's courses. onCreate builds the views in initView and then calls
 * sendRequest, which asks DataRequest for the course list of Constants.uid. The result comes back
 * through this activity's onResponse or onError. Each state shows one of three views: the progress
 * bar while loading, the list after a response, or the no-network panel when offline or after an
 * error. Tapping the panel retries the request.
 */
package com.evravo;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evravo.adapter.MyCourseAdapter;
import com.evravo.net.DataRequest;
import com.evravo.net.IConsumer;
import com.evravo.util.Constants;
import com.evravo.util.LogUtil;
import com.evravo.util.Utils;
import com.evravo.utility.CourseInfo;

import java.util.List;

public class MyCoursesNewActivity extends BaseActivity
        implements View.OnClickListener, View.OnTouchListener, IConsumer<List<CourseInfo>> {

    private RelativeLayout rl_back;

    private RelativeLayout rl_no_wifi;

    private ListView lv_courses;

    private MyCourseAdapter myCourseAdapter;

    private ProgressBar pb_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_course);
        // initView must come first, because sendRequest sets the visibility of the views it looks
        // up.
        initView();
        sendRequest();
    }

    private void sendRequest(){
        // When offline, returns before building the URL and shows only the retry panel.
        if (!isConnected()) {
            lv_courses.setVisibility(View.GONE);
            pb_loading.setVisibility(View.GONE);
            rl_no_wifi.setVisibility(View.VISIBLE);
            return;
        }

        lv_courses.setVisibility(View.GONE);
        pb_loading.setVisibility(View.VISIBLE);
        rl_no_wifi.setVisibility(View.GONE);

        // For example, uid 42 requests HOST_COURSES + "getMyCourse?uid=42".
        String url = Constants.HOST_COURSES + "getMyCourse" + "?uid=" + Constants.uid;
        DataRequest
                .create(DataRequest.REQUEST_TYPE_GET_COURSE_INFO)
                .setReuqestUrl(url)
                .setConsumer(this)
                .submit();
        LogUtil.d("url:" + url);
    }

    /**
     * Looks up every view and attaches the listeners and the initially empty course adapter.
     */
    private void initView(){
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        rl_back.setOnTouchListener(this);

        lv_courses = (ListView) findViewById(R.id.lv_courses);
        myCourseAdapter = new MyCourseAdapter(this);
        lv_courses.setAdapter(myCourseAdapter);

        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        rl_no_wifi = (RelativeLayout) findViewById(R.id.rl_no_wifi);

        rl_no_wifi.setOnClickListener(this);
    }

    @Override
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
        switch (v.getId()){
            case R.id.rl_back:
                // Back closes this screen with finish.
                finish();
                break;
            case R.id.rl_no_wifi:
                sendRequest();
                break;
        }
    }

    @Override
    public void onError(String errorCode, Throwable e) {
        lv_courses.setVisibility(View.GONE);
        pb_loading.setVisibility(View.GONE);
        rl_no_wifi.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(List<CourseInfo> result) {
        pb_loading.setVisibility(View.GONE);
        lv_courses.setVisibility(View.VISIBLE);
        rl_no_wifi.setVisibility(View.GONE); 
        if (result == null || result.size() == 0) {
            Utils.Short_Toast(this, "没有数据");
        } else {
            myCourseAdapter.addAll(result);
            myCourseAdapter.notifyDataSetChanged();
        }
    }
}
