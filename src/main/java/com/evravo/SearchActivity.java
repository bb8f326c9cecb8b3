/*
 * Searches coaches by keyword and shows the results page by page. A search click resets paging to
 * page 1. The pull listener's onMore requests the next page with the same keywords. DataRequest
 * delivers results to onResponse or failures to onError. current_page decides whether a response
 * replaces the list or is appended to it. A network error shows a full-screen retry view if
 * nothing is listed yet, or a toast if results are already shown.
 */
package com.evravo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evravo.adapter.SuggestCoachAdapter;
import com.evravo.net.DataRequest;
import com.evravo.net.IConsumer;
import com.evravo.util.Constants;
import com.evravo.util.LogUtil;
import com.evravo.util.Utils;
import com.evravo.utility.CoachInfo;
import com.evravo.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面
 */
@SuppressLint("HandlerLeak")
public class SearchActivity extends BaseActivity implements View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener,
        IConsumer<List<CoachInfo>>, ScrollOverListView.OnPullDownListener {

    private SuggestCoachAdapter suggestCoachAdapter;

    private ProgressBar mLoadingPb;

    private ScrollOverListView coach_list;

    private EditText ev_search;

    private ImageView iv_search;

    /**
     * The next page to request, where 1 means a fresh search. It advances only after a non-empty
     * response, so an empty or failed page is requested again on the next onMore.
     */
    private int current_page = 1;

    private RelativeLayout rl_back;

    /**
     * The last submitted search text. onMore reuses it rather than re-reading the field, so later
     * pages match the first query even if the field was edited.
     */
    private String keywords = "";

    /**
     * Shown only when a network error occurs with an empty list. Tapping it retries with the text
     * currently in the field.
     */
    private RelativeLayout rl_no_wifi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_search);
        initView();
    }

    private void initView() {

        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        rl_back.setOnTouchListener(this);
        suggestCoachAdapter = new SuggestCoachAdapter(this);
        coach_list = (ScrollOverListView) findViewById(R.id.coach_list);
        coach_list.setAdapter(suggestCoachAdapter);
        coach_list.setOnItemClickListener(this);
        mLoadingPb = (ProgressBar) findViewById(R.id.pb_loading);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);

        // Header and footer start hidden. finishLoading hides the footer again after every load or
        // error.
        coach_list.setOnPullDownListener(this);
        coach_list.setHideFooter();
        coach_list.setHideHeader();

        ev_search = (EditText) findViewById(R.id.ev_search);

        rl_no_wifi = (RelativeLayout) findViewById(R.id.rl_no_wifi);

        rl_no_wifi.setOnClickListener(this);

        LogUtil.d("call on init");
    }

    private void sendRequest() {

        // When there is no connection, no request is sent and the same path as a failed request is
        // taken.
        if (!isConnected()) {
            handler.sendEmptyMessage(NETWORK_ERROR);
        } else {
            rl_no_wifi.setVisibility(View.GONE);
            // A fresh search clears the adapter and shows the spinner, so results from the
            // previous keywords disappear at once.
            if (current_page == 1) {
                mLoadingPb.setVisibility(View.VISIBLE);
                suggestCoachAdapter.setList(new ArrayList<CoachInfo>());
                suggestCoachAdapter.notifyDataSetChanged();

            }
            LogUtil.d("request called once");
            StringBuilder url = new StringBuilder();
            url.append(Constants.HOST_COACH).append("search?").append("p=")
                    .append(current_page).append("&keywords=").append(Uri.encode(keywords));
            LogUtil.d("searchActivity:" + url.toString());

            // This activity is the consumer, so the outcome arrives through onResponse or onError.
            DataRequest.create(DataRequest.REQUEST_TYPE_GET_COACH)
                    .setReuqestUrl(url.toString()).setConsumer(this).submit();
        }
    }

    public static final int REFRESH = 1;
    public static final int NETWORK_ERROR = 2;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REFRESH:
                LogUtil.d(SearchActivity.class.toString() + "ReceiverRequest");
                break;
            case NETWORK_ERROR:
                finishLoading();
                coach_list.refreshComplete();
                // The choice depends on whether anything is already listed. An empty list swaps in
                // the retry view, while existing results stay visible and a toast is shown.
                if (suggestCoachAdapter.getCount() == 0) {
                    coach_list.setVisibility(View.GONE);
                    mLoadingPb.setVisibility(View.GONE);
                    rl_no_wifi.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(SearchActivity.this, "网络连接不可用,请稍后重试",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    };

    // 按钮点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_back:
            onBackPressed();
            break;
        case R.id.rl_no_wifi:
            keywords = ev_search.getText().toString();
            LogUtil.d("search log" + keywords);
            if (keywords == null || keywords.length() == 0) {
                Utils.Short_Toast(this, "请输入搜索词");
            } else {
                current_page = 1;
                sendRequest();
                rl_no_wifi.setVisibility(View.GONE);
            }
            break;

        case R.id.iv_search:
            keywords = ev_search.getText().toString();
            LogUtil.d("search log" + keywords);
            if (keywords == null || keywords.length() == 0) {
                Utils.Short_Toast(this, "请输入搜索词");
            } else {
                current_page = 1;
                sendRequest();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Intent intent = new Intent();
        intent.setClass(this, CoachDetailActivity.class);
        // The clicked position is shifted down by one before indexing the adapter's list, so
        // position 1 opens the first coach.
        intent.putExtra("cid",
                suggestCoachAdapter.getList().get(position - 1).getCoachId());
        startActivity(intent);

    }

    @Override
    public void onError(String message, Throwable throwable) {
        LogUtil.d("onError");
        // Failures reuse the handler's NETWORK_ERROR branch, which ends the loading indicators and
        // picks between the retry view and a toast.
        handler.sendEmptyMessage(NETWORK_ERROR);
    }

    @Override
    public void onResponse(List<CoachInfo> result) {
        LogUtil.d(result == null ? "result is null" : "size="
                + result.size());
        finishLoading();
        // On an empty or null result, page 1 means the search found nothing, and a later page
        // means there is no more data. The list is left as it was.
        if ((result == null) || (result.size() == 0)) {

            if (1 == current_page) {
                Utils.Short_Toast(this, "没有搜到相关结果");
            } else {
                Utils.Short_Toast(this, "没有更多数据了");
            }

        } else {
            // Trace: page 1 replaces the list and current_page becomes 2. The next onMore requests
            // p=2 and appends it, and current_page becomes 3.
            if (current_page == 1) {
                suggestCoachAdapter.setList(result);
            } else {
                suggestCoachAdapter.addAll(result);
            }
            current_page++;
            suggestCoachAdapter.notifyDataSetChanged();
            coach_list.setVisibility(View.VISIBLE);

        }
    }

    private void hideLoading() {
        mLoadingPb.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onMore() {
        // Loads the next page using the stored keywords and current_page.
        sendRequest();
    }

    /**
     * Ends both the footer "load more" state and the initial spinner. It is called on success and
     * on error alike.
     */
    private void finishLoading() {
        coach_list.loadMoreComplete();
        coach_list.setHideFooter();
        mLoadingPb.setVisibility(View.GONE);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            switch (v.getId()) {
            case R.id.rl_back:
                rl_back.setBackgroundColor(getResources().getColor(
                        R.color.search_selected));
                break;
            }
            break;

        default:
            switch (v.getId()) {
            case R.id.rl_back:
                rl_back.setBackgroundColor(getResources().getColor(
                        R.color.search_unselected));
                break;
            }
            break;
        }
        // Returning false lets the click listener still handle the tap.
        return false;
    }

}
