/*
 * Lists coaches with their icon, name, specialty, a description line and, when a location is
 * known, their distance from the user. The description is the coach's latest course inside
 * MyCoachAvtivity and the signature everywhere else. The distance is computed from the shared
 * Constants position and the coach's coordinates, and getHumanDistance turns it into a short
 * label.
 */
package com.evravo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evravo.MyCoachAvtivity;
import com.evravo.R;
import com.evravo.util.Constants;
import com.evravo.util.ImageUtil;
import com.evravo.util.LogUtil;
import com.evravo.util.Utils;
import com.evravo.utility.CoachInfo;

import java.util.ArrayList;
import java.util.List;

public class SuggestCoachAdapter extends BaseAdapter {

	private List<CoachInfo> list = new ArrayList<CoachInfo>();
	private Context context;

	public SuggestCoachAdapter(Context context) {
		this.context = context;
	}

	public List<CoachInfo> getList() {
		return list;
	}

	public void setList(List<CoachInfo> list) {
		this.list = list;
	}

	public void addAll(List<CoachInfo> list) {
		this.list.addAll(list);
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_suggest_coach, null);
			holder = new ViewHolder();
			holder.iv_coach_icon = (ImageView) convertView
					.findViewById(R.id.iv_coach_icon);
			holder.tv_distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.tv_goodat = (TextView) convertView
					.findViewById(R.id.tv_goodat);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CoachInfo info = list.get(position);
		holder.tv_goodat.setText(info.getMain_project());
		// A failure while loading the icon is printed and ignored, so the rest of the row is still
		// filled.
		try {
			ImageUtil.loadIcon(info.getIcon(), holder.iv_coach_icon);
		} catch (Exception e) {

			e.printStackTrace();
		}
		if (context instanceof MyCoachAvtivity){
			holder.tv_desc.setText(info.getLatestCourse());
		}else{
			holder.tv_desc.setText(info.getSignature());
		}
		
		// A longitude of zero or below is treated as no known location, and the distance label is
		// hidden.
		if (Constants.longitude > 0) {
			// Both points are passed longitude first, then latitude.
			double dis = Utils.Distance(Constants.longitude, Constants.latitude,
					info.getLng(), info.getLat());
			holder.tv_distance.setVisibility(View.VISIBLE);
			holder.tv_distance.setText(getHumanDistance(dis));
			LogUtil.d( dis + ",text:" + getHumanDistance(dis));
		} else {
			holder.tv_distance.setVisibility(View.GONE);
		}
		holder.tv_name.setText(info.getReal_name());
		return convertView;
	}

	/**
	 * Reads the value as metres, which matches its labels. Below 1000 it truncates to whole
	 * metres, e.g. 850.7 gives "850m以内". Below 10000 it keeps one decimal in km, e.g. 2360 gives
	 * "2.4km". From 10000 up, integer division truncates, e.g. 12999.9 gives "12km".
	 */
	private String getHumanDistance(double distance) {

		String result;
		if (distance < 1000) {
			result = (int) (distance) + "m以内";
		} else if (distance < 10000) {
			// String.format uses the default locale, so on some devices the decimal separator is a
			// comma.
			result = String.format("%.1f", distance / 1000) + "km";
		} else
			result = (int) (distance) / 1000 + "km";
		return result;
	}

	class ViewHolder {

		ImageView iv_coach_icon;
		TextView tv_distance;
		TextView tv_name;
		TextView tv_desc;
		TextView tv_goodat;// 擅长项目

	}
}
