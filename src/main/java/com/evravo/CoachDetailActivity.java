/*
 * Shows one coach in two chained requests: sendRequest asks for the coach, and onResponse fills
 * the header and course list and only then asks for the articles, which articleConsumer receives.
 * While loading, pb_loading is shown. Any failure, or a null coach, hides the ScrollView and shows
 * rl_no_wifi, and tapping that panel runs sendRequest again. Both lists sit inside the ScrollView,
 * so after each fill setListHeight makes each list tall enough to show every row. The stored
 * coachDetail is the state SuggestCourseAdapter reads.
 */
package com.evravo;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evravo.adapter.SuggestArticleAdapter;
import com.evravo.adapter.SuggestCourseAdapter;
import com.evravo.net.DataRequest;
import com.evravo.net.IConsumer;
import com.evravo.util.Constants;
import com.evravo.util.ImageUtil;
import com.evravo.util.LogUtil;
import com.evravo.utility.ArticleInfo;
import com.evravo.utility.CoachDetail;

import java.util.List;

/**
 * A coach's page, opened with the int extra "cid": the coach, the coach's courses and, below them,
 * the coach's articles.
 */
public class CoachDetailActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener, IConsumer<CoachDetail> {

	/** Read by SuggestCourseAdapter when a course row is tapped. */
	public CoachDetail coachDetail;

	private RelativeLayout rl_back;
	private RelativeLayout rl_no_wifi;
	private ProgressBar pb_loading;
	private ScrollView sv;
	private ImageView iv_coach_icon;
	private TextView tv_coach_name, tv_coach_gender, tv_coach_city, tv_company,
			tv_address, tv_telephone, tv_goodat, tv_signature, tv_coach_desc,
			tv_article_num;
	private ListView lv_courses, lv_articles;
	private SuggestCourseAdapter suggestCourseAdapter;
	private SuggestArticleAdapter suggestArticleAdapter;

	/**
	 * -1 when the Intent has no "cid" extra; it is still sent to the server as is.
	 */
	private int cid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coach_detail);
		cid = getIntent().getIntExtra("cid", -1);
		initView();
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
		iv_coach_icon = (ImageView) findViewById(R.id.iv_coach_icon);
		tv_coach_name = (TextView) findViewById(R.id.tv_coach_name);
		tv_coach_gender = (TextView) findViewById(R.id.tv_coach_gender);
		tv_coach_city = (TextView) findViewById(R.id.tv_coach_city);
		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_telephone = (TextView) findViewById(R.id.tv_telephone);
		tv_goodat = (TextView) findViewById(R.id.tv_goodat);
		tv_signature = (TextView) findViewById(R.id.tv_signature);
		tv_coach_desc = (TextView) findViewById(R.id.tv_coach_desc);
		tv_article_num = (TextView) findViewById(R.id.tv_article_num);

		lv_courses = (ListView) findViewById(R.id.coach_zone_course_list);
		suggestCourseAdapter = new SuggestCourseAdapter(this);
		lv_courses.setAdapter(suggestCourseAdapter);
		lv_articles = (ListView) findViewById(R.id.article_list);
		suggestArticleAdapter = new SuggestArticleAdapter(this);
		lv_articles.setAdapter(suggestArticleAdapter);
	}

	/**
	 * The coach first; the articles are asked for once the coach has arrived. When offline, the
	 * no-network panel is shown and can be tapped to retry.
	 */
	private void sendRequest() {
		// Hidden on every attempt, including retries, so a half-filled page is never left visible
		// while loading or offline.
		sv.setVisibility(View.GONE);
		if (!isConnected()) {
			pb_loading.setVisibility(View.GONE);
			rl_no_wifi.setVisibility(View.VISIBLE);
			return;
		}
		pb_loading.setVisibility(View.VISIBLE);
		rl_no_wifi.setVisibility(View.GONE);
		// Also carries the current Constants.uid, so the reply is for the logged-in user; for
		// example cid 7 gives "getcoachdetail?cid=7&uid=" followed by the uid.
		String url = Constants.HOST_COACH + "getcoachdetail?cid=" + cid
				+ "&uid=" + Constants.uid;
		LogUtil.d("url:" + url);
		DataRequest.create(DataRequest.REQUEST_TYPE_GET_COACH_DETAIL)
				.setReuqestUrl(url).setConsumer(this).submit();
	}

	@Override
	public void onResponse(CoachDetail result) {
		pb_loading.setVisibility(View.GONE);
		// A null coach is handled like a failed request: the retry panel is shown and no articles
		// are requested.
		if (result == null) {
			rl_no_wifi.setVisibility(View.VISIBLE);
			return;
		}
		// Stored before the rows are filled, so it is set by the time a course row can be tapped.
		coachDetail = result;
		sv.setVisibility(View.VISIBLE);
		ImageUtil.loadIcon(result.getIconUrl(), iv_coach_icon);
		tv_coach_name.setText(result.getReal_name());
		tv_coach_gender.setText(result.getGender());
		tv_coach_city.setText(result.getCityName());
		tv_company.setText(result.getVenueName());
		tv_address.setText(result.getAddress());
		tv_telephone.setText(result.getTelnum());
		tv_goodat.setText(result.getMain_project());
		tv_signature.setText(result.getSignature());
		tv_coach_desc.setText(result.getCoach_desc());

		// addAll appends to the adapter, and the height is measured only after
		// notifyDataSetChanged so the new rows are counted.
		suggestCourseAdapter.addAll(result.getList());
		suggestCourseAdapter.notifyDataSetChanged();
		setListHeight(lv_courses);

		// Requested only here, after a coach has arrived, so a failed coach request never loads
		// articles; this URL carries no uid.
		String url = Constants.HOST_COACH + "getcoacharticles?cid=" + cid;
		LogUtil.d("url:" + url);
		DataRequest.create(DataRequest.REQUEST_TYPE_GET_ARTICLE)
				.setReuqestUrl(url).setConsumer(articleConsumer).submit();
	}

	@Override
	public void onError(String errorCode, Throwable e) {
		pb_loading.setVisibility(View.GONE);
		sv.setVisibility(View.GONE);
		rl_no_wifi.setVisibility(View.VISIBLE);
	}

	private IConsumer<List<ArticleInfo>> articleConsumer = new IConsumer<List<ArticleInfo>>() {

		@Override
		public void onResponse(List<ArticleInfo> result) {
			// A null list keeps whatever the adapter already holds; the header count always shows
			// the adapter's size, e.g. 3 articles give "教练文章(3)".
			if (result != null) {
				suggestArticleAdapter.setList(result);
			}
			tv_article_num.setText("教练文章(" + suggestArticleAdapter.getCount() + ")");
			suggestArticleAdapter.notifyDataSetChanged();
			setListHeight(lv_articles);
		}

		@Override
		public void onError(String errorCode, Throwable e) {
			// A failed article request is only logged: the coach stays on screen and the header
			// keeps its layout text.
			LogUtil.e(e, "articles of coach " + cid);
		}
	};

	/** The lists sit in a ScrollView, so each is made as tall as all its rows. */
	private void setListHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int totalHeight = 0;
		// Each row is built fresh (convertView null) just to measure it; measure(0, 0) passes
		// UNSPECIFIED for both sides, so every row reports its natural height.
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit between rows only: 3 rows of 100px with a 2px divider give 300 + 2 * 2 =
		// 304; with no rows max(0, -1) keeps the height at 0.
		params.height = totalHeight + listView.getDividerHeight()
				* Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// rl_no_wifi is clickable only while shown, after an offline start or a failed load.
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
		// ACTION_DOWN paints the pressed colour and any other action (move, up, cancel) restores
		// the normal one; returning false lets the click still reach onClick.
		if (v.getId() == R.id.rl_back) {
			rl_back.setBackgroundColor(getResources().getColor(
					event.getAction() == MotionEvent.ACTION_DOWN ? R.color.search_selected
							: R.color.search_unselected));
		}
		return false;
	}
}
