/*
 * Backs a sport-type picker. The constructor fills a fixed list of rows, and getView draws each
 * row's icon and name and shows a check mark when the row's sport type equals the selected id. The
 * selection is held as a sport type id rather than a position, so every row whose type matches is
 * marked. Callers change it with setSelected_sport_id and then refresh the view for the marks to
 * update.
 */
package com.evravo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evravo.R;
import com.evravo.util.Constants;
import com.evravo.utility.ProjectInfo;

import java.util.ArrayList;
import java.util.List;

public class ProjectsAdapter extends BaseAdapter {
	/**
	 * -1 means nothing is selected, and no row is marked unless a ProjectInfo carries that id.
	 */
	private int selected_sport_id = -1;
	private List<ProjectInfo> list = new ArrayList<ProjectInfo>();
	private Context context;
	public ProjectsAdapter(Context context) {
		this.context = context;
		// Row 0, with SPORT_TYPE_ALL, stands for all types.
		ProjectInfo proInfo1 = new ProjectInfo();
		proInfo1.setName("所有类型");
		proInfo1.setSport_type_id(Constants.SPORT_TYPE_ALL);
		proInfo1.setImageId(R.drawable.sports_all);
		list.add(proInfo1);
		ProjectInfo proInfo = new ProjectInfo();
		proInfo.setName("游泳");
		proInfo.setSport_type_id(Constants.SPORT_TYPE_SWIM);
		proInfo.setImageId(R.drawable.sports_all);
		// All 50 rows share this single ProjectInfo instance, so they show the same name and are
		// all checked together when SPORT_TYPE_SWIM is selected.
		for(int i=0;i<50;i++){
			list.add(proInfo);
		}

	}

	public int getSelected_sport_id() {
		return selected_sport_id;
	}

	/**
	 * Only stores the id; getView reads it on the next redraw, so callers refresh the adapter
	 * after setting it.
	 */
	public void setSelected_sport_id(int selected_sport_id) {
		this.selected_sport_id = selected_sport_id;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int index) {

		return list.get(index);
	}

	@Override
	public long getItemId(int index) {

		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// A recycled view that carries a holder tag is reused; otherwise the row is inflated and
		// its holder is attached as the tag, so later calls skip the lookups.
		if (convertView != null && convertView.getTag() != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sports_item, null);
			viewHolder = new ViewHolder();
			viewHolder.sportImageView = (ImageView) convertView
					.findViewById(R.id.somesport);
			viewHolder.sportNameTextView = (TextView) convertView
					.findViewById(R.id.sport_name);
			viewHolder.ifSelected = (ImageView)convertView
					.findViewById(R.id.ifSelected);
			convertView.setTag(viewHolder);
		}

		viewHolder = (ViewHolder) convertView.getTag();
		ProjectInfo proInfo = list.get(index);
		viewHolder.sportImageView.setImageResource(proInfo.getImageId());
		viewHolder.sportNameTextView.setText(proInfo.getName());
		// Both branches set the visibility because a recycled view keeps the previous row's state.
		// GONE rather than INVISIBLE also frees the mark's space on unmarked rows.
		if(selected_sport_id == (proInfo.getSport_type_id())){
			viewHolder.ifSelected.setVisibility(View.VISIBLE);
		}else{
			viewHolder.ifSelected.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView sportImageView;
		public TextView sportNameTextView;
		public ImageView ifSelected;
	}

}
