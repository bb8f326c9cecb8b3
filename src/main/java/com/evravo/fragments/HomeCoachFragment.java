/*
 * Lists coaches page by page, filtered by sport type and city. sendRequest builds the search URL
 * from current_page, sporttype and cityid. onResponse sets the first page, or appends later ones,
 * and moves current_page on. Choosing a filter resets to page 1 and reloads. Loading more (onMore)
 * asks for current_page again, and every reply or error ends through finishLoading. Taps on a
 * coach row open CoachDetailActivity for that coach.
 */
package com.evravo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evravo.CoachDetailActivity;
import com.evravo.R;
import com.evravo.adapter.LocationAdapter;
import com.evravo.adapter.ProjectsAdapter;
import com.evravo.adapter.SuggestCoachAdapter;
import com.evravo.net.DataRequest;
import com.evravo.net.IConsumer;
import com.evravo.util.Constants;
import com.evravo.util.LogUtil;
import com.evravo.util.Utils;
import com.evravo.utility.CoachInfo;
import com.evravo.utility.LocationInfo;
import com.evravo.utility.ProjectInfo;
import com.evravo.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页教练列表：按运动类型和地区筛选，分页加载
 */
public class HomeCoachFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, IConsumer<List<CoachInfo>>, ScrollOverListView.OnPullDownListener {

	private SuggestCoachAdapter suggestCoachAdapter;
	private ProjectsAdapter projectsAdapter;
	private LocationAdapter locationAdapter;
	private ScrollOverListView coach_list;
	private ListView list_select;
	private ListView list_select_location;
	private TextView tv_selected_project;
	private TextView tv_selected_location;
	private ProgressBar mLoadingPb;

	/**
	 * The next page to ask for: it goes up only after a non-empty reply, so an empty or failed
	 * page is asked for again on the next load-more.
	 */
	private int current_page = 1;
	private int sporttype = Constants.SPORT_TYPE_ALL;
	private int cityid = Constants.LOCATION_ANY;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.page_coach, container, false);
		initView(view);
		// Reset because a recreated view would otherwise continue from the old page count.
		current_page = 1;
		sendRequest();
		return view;
	}

	private void initView(View view) {
		suggestCoachAdapter = new SuggestCoachAdapter(getActivity());
		coach_list = (ScrollOverListView) view.findViewById(R.id.coach_list);
		coach_list.setAdapter(suggestCoachAdapter);
		coach_list.setOnItemClickListener(this);
		coach_list.setOnPullDownListener(this);
		// Both the pull header and the load-more footer start hidden; finishLoading hides the
		// footer again after each load.
		coach_list.setHideFooter();
		coach_list.setHideHeader();
		mLoadingPb = (ProgressBar) view.findViewById(R.id.pb_loading);

		projectsAdapter = new ProjectsAdapter(getActivity());
		projectsAdapter.setSelected_sport_id(sporttype);
		list_select = (ListView) view.findViewById(R.id.list_select);
		list_select.setAdapter(projectsAdapter);
		list_select.setOnItemClickListener(this);

		locationAdapter = new LocationAdapter(getActivity());
		locationAdapter.setSelected_location_id(cityid);
		list_select_location = (ListView) view.findViewById(R.id.list_select_location);
		list_select_location.setAdapter(locationAdapter);
		list_select_location.setOnItemClickListener(this);

		tv_selected_project = (TextView) view.findViewById(R.id.tv_selected_project);
		tv_selected_location = (TextView) view.findViewById(R.id.tv_selected_location);
		view.findViewById(R.id.ll_filter_projects).setOnClickListener(this);
		view.findViewById(R.id.ll_filter_location).setOnClickListener(this);
	}

	private void sendRequest() {
		// Page 1 is a fresh search: the spinner shows and the old rows are cleared before the
		// reply arrives.
		if (current_page == 1) {
			mLoadingPb.setVisibility(View.VISIBLE);
			suggestCoachAdapter.setList(new ArrayList<CoachInfo>());
			suggestCoachAdapter.notifyDataSetChanged();
		}
		StringBuilder url = new StringBuilder();
		// keywords is sent empty; e.g. page 2 adds "p=2&keywords=&sporttype=" and "&cityid=" with
		// the current filter values.
		url.append(Constants.HOST_COACH).append("search?").append("p=").append(current_page)
				.append("&keywords=").append("&sporttype=").append(sporttype).append("&cityid=").append(cityid);
		LogUtil.d("HomeCoachFragment:" + url.toString());
		DataRequest.create(DataRequest.REQUEST_TYPE_GET_COACH)
				.setReuqestUrl(url.toString()).setConsumer(this).submit();
	}

	/** 显示一个筛选列表，再点一次收起 */
	private void toggle(ListView show, ListView hide) {
		// The other list is closed first, so at most one filter list is open; tapping the same
		// filter again closes it.
		hide.setVisibility(View.GONE);
		show.setVisibility(show.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_filter_projects:
			toggle(list_select, list_select_location);
			break;
		case R.id.ll_filter_location:
			toggle(list_select_location, list_select);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The lists are told apart by id; anything else here is a tap on the coach list.
		switch (parent.getId()) {
		case R.id.list_select:
			ProjectInfo project = (ProjectInfo) projectsAdapter.getItem(position);
			sporttype = project.getSport_type_id();
			projectsAdapter.setSelected_sport_id(sporttype);
			projectsAdapter.notifyDataSetChanged();
			tv_selected_project.setText(project.getName());
			list_select.setVisibility(View.GONE);
			// A new filter starts again from page 1, which clears the list in sendRequest.
			current_page = 1;
			sendRequest();
			break;
		case R.id.list_select_location:
			LocationInfo location = (LocationInfo) locationAdapter.getItem(position);
			cityid = location.getCityId();
			locationAdapter.setSelected_location_id(cityid);
			locationAdapter.notifyDataSetChanged();
			tv_selected_location.setText(location.getCityName());
			list_select_location.setVisibility(View.GONE);
			current_page = 1;
			sendRequest();
			break;
		default:
			Intent intent = new Intent(getActivity(), CoachDetailActivity.class);
			// Positions in coach_list are shifted by one, so position 1 is the first coach in the
			// adapter.
			intent.putExtra("cid", suggestCoachAdapter.getList().get(position - 1).getCoachId());
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onResponse(List<CoachInfo> result) {
		finishLoading();
		// An empty page 1 means no results; an empty later page means the end, and current_page
		// stays unchanged.
		if (result == null || result.size() == 0) {
			Utils.Short_Toast(getActivity(), current_page == 1 ? "没有搜到相关结果" : "没有更多数据了");
		} else {
			if (current_page == 1) {
				// Page 1 replaces the list; later pages are appended, e.g. after page 1
				// current_page is 2 and the next load-more appends page 2.
				suggestCoachAdapter.setList(result);
			} else {
				suggestCoachAdapter.addAll(result);
			}
			current_page++;
			suggestCoachAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onError(String errorCode, Throwable e) {
		LogUtil.d("HomeCoachFragment onError");
		finishLoading();
		Utils.Short_Toast(getActivity(), Constants.NETWORK_ERROR);
	}

	@Override
	public void onMore() {
		sendRequest();
	}

	@Override
	public void onRefresh() {
	}

	/**
	 * Called on every reply and error so the load-more footer and spinner never stay visible.
	 */
	private void finishLoading() {
		coach_list.loadMoreComplete();
		coach_list.setHideFooter();
		mLoadingPb.setVisibility(View.GONE);
	}
}
