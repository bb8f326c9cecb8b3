/*
 * Screen that lists coaches for the current uid, taken from the getMyAttentionCoaches endpoint.
 * onCreate wires up the back button, the retry panel and the list, then sendRequest fetches the
 * data through DataRequest, with this activity as the consumer. Each state shows one of three
 * views: the progress bar while loading, the list after a response, or the no-network panel when
 * offline or after an error. Tapping the panel retries the request. Tapping a row opens
 * CoachDetailActivity with that coach's id.
 */
package com.evravo;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evravo.adapter.SuggestCoachAdapter;
import com.evravo.net.DataRequest;
import com.evravo.net.IConsumer;
import com.evravo.util.Constants;
import com.evravo.util.LogUtil;
import com.evravo.util.Utils;
import com.evravo.utility.CoachInfo;

import java.util.List;

public class MyFavCoachAvtivity extends BaseActivity 
    implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, IConsumer<List<CoachInfo>> {

    private RelativeLayout rl_back;
    
    private RelativeLayout rl_no_wifi;
    
    private ListView coach_list;
    
    private SuggestCoachAdapter suggestCoachAdapter;
    
    private ProgressBar pb_loading;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_fav_coach);

        coach_list = (ListView) findViewById(R.id.coach_list);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        rl_back.setOnTouchListener(this);
        
        rl_no_wifi = (RelativeLayout) findViewById(R.id.rl_no_wifi);
        rl_no_wifi.setOnClickListener(this);

        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        
        suggestCoachAdapter = new SuggestCoachAdapter(this);
        coach_list.setAdapter(suggestCoachAdapter);
        // The item listener reads from the adapter set on the line above, which is empty until
        // onResponse fills it.
        coach_list.setOnItemClickListener(this);
        sendRequest();
    }

    /**
     * When isConnected is false, shows the retry panel and sends nothing. Otherwise the progress
     * bar stays up until onResponse or onError.
     */
    private void sendRequest(){
        if (!isConnected()) {
            coach_list.setVisibility(View.GONE);
            pb_loading.setVisibility(View.GONE);
            rl_no_wifi.setVisibility(View.VISIBLE);
            return;
        }

        coach_list.setVisibility(View.GONE);
        pb_loading.setVisibility(View.VISIBLE);
        rl_no_wifi.setVisibility(View.GONE);

        LogUtil.d("request called once");

        StringBuilder url = new StringBuilder();
        // For example, uid 7 gives HOST_COACH + "getMyAttentionCoaches?uid=7".
        url.append(Constants.HOST_COACH)
                .append("getMyAttentionCoaches?")
                .append("uid=").append(Constants.uid);

        LogUtil.d(url.toString());
        // Uses the same request type as the my-coaches screen, since both return a list of
        // CoachInfo.
        DataRequest
                .create(DataRequest.REQUEST_TYPE_GET_COACH)
                .setReuqestUrl(url.toString())
                .setConsumer(this)
                .submit();
    }
    
    @Override
    public void onError(String errorCode, Throwable e) {
        pb_loading.setVisibility(View.GONE);
        coach_list.setVisibility(View.GONE);
        rl_no_wifi.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(List<CoachInfo> result) {
        pb_loading.setVisibility(View.GONE);
        coach_list.setVisibility(View.VISIBLE);
        rl_no_wifi.setVisibility(View.GONE);
        LogUtil.d(result == null ? "result is null" : "size=" + result.size());
        if (result == null || result.size() == 0) {
            Utils.Short_Toast(this, "没有数据");
        } else {
            suggestCoachAdapter.addAll(result);
            suggestCoachAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(this, CoachDetailActivity.class);
        intent.putExtra("cid", suggestCoachAdapter.getList().get(position).getCoachId());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_back:
                onBackPressed();
                break;
            case R.id.rl_no_wifi:
                sendRequest();
                break;
        }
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
}
