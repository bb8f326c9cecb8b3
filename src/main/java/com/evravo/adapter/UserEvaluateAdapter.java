/*
 * Fills one row per course comment from a list of EvaluatesEntity.Evaluate. getView reuses rows
 * through a ViewHolder and loads the avatar with ImageUtil. It writes the name, text and date
 * (from seconds), then sets all five star icons from the stars count.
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
import com.evravo.util.ImageUtil;
import com.evravo.utility.EvaluatesEntity;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * One row per user comment on a course: avatar, nick name, stars, text and date.
 */
public class UserEvaluateAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty so getCount works before setList; setList replaces the reference without
	 * notifying.
	 */
	private List<EvaluatesEntity.Evaluate> list = new ArrayList<EvaluatesEntity.Evaluate>();
	/** stars[i] is the view for star i+1. */
	private int[] stars = {R.id.iv_1, R.id.iv_2, R.id.iv_3, R.id.iv_4, R.id.iv_5};

	public UserEvaluateAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<EvaluatesEntity.Evaluate> list) {
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.user_evaluate, null);
			holder = new ViewHolder();
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.tv_user_comment = (TextView) convertView.findViewById(R.id.tv_user_comment);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		EvaluatesEntity.Evaluate evaluate = list.get(position);
		ImageUtil.loadIcon(evaluate.icon, holder.iv_icon);
		holder.tv_user_name.setText(evaluate.nickName);
		holder.tv_user_comment.setText(evaluate.commentinfo);
		// createtime is in seconds, hence the * 1000 for the millisecond Date, shown in the
		// device's time zone.
		holder.tv_date.setText(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(evaluate.createtime * 1000l)));
		// The first min(stars, 5) icons filled (dc_05), the rest empty (dc_07), as ClassPayedAdapter draws them.
		int i = 0;
		// stars = 3 fills icons 1 to 3 and empties 4 and 5; a count above 5 fills all five; 0 or
		// less leaves all five empty.
		for (; i < evaluate.stars && i < 5; i++) {
			((ImageView) convertView.findViewById(stars[i])).setImageResource(R.drawable.dc_05);
		}
		// Every icon is set on each call, so a reused row never keeps stars from an earlier
		// comment.
		for (; i < 5; i++) {
			((ImageView) convertView.findViewById(stars[i])).setImageResource(R.drawable.dc_07);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv_icon;
		TextView tv_user_name;
		TextView tv_user_comment;
		TextView tv_date;
	}
}
