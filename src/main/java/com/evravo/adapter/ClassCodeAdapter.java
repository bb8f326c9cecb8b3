/*
 * Fills class-code rows from a list of ClassCode. getView reuses rows through a ViewHolder kept in
 * the row's tag, writes the code and course name, and shows the use date only for used codes. All
 * dates come in as seconds and go through format.
 */
package com.evravo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evravo.R;
import com.evravo.utility.ClassCode;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Class-code rows: the code, the course name, whether it is used and its dates (seconds).
 */
public class ClassCodeAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty so getCount works before setList; setList replaces the reference, and the
	 * caller must call notifyDataSetChanged.
	 */
	private List<ClassCode> list = new ArrayList<ClassCode>();

	public ClassCodeAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<ClassCode> list) {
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
		// A row is inflated and its views looked up once; reused rows get the cached holder from
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_class_code, null);
			holder = new ViewHolder();
			// The code itself goes in the view with id tv_title.
			holder.tv_code = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_course_name = (TextView) convertView.findViewById(R.id.tv_course_name);
			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.tv_start = (TextView) convertView.findViewById(R.id.tv_start);
			holder.tv_deadtime = (TextView) convertView.findViewById(R.id.tv_deadtime);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ClassCode classCode = list.get(position);
		holder.tv_code.setText(classCode.getClass_code());
		holder.tv_course_name.setText(classCode.getCoursename());
		// status 1: the code has been used in a class; consumetime is when.
		if (classCode.getStatus() == 1) {
			holder.tv_status.setText("已使用");
			// Visibility is set in both branches because a reused row may have shown a date for an
			// earlier code.
			holder.tv_date.setVisibility(View.VISIBLE);
			holder.tv_date.setText("使用时间:" + format(classCode.getConsumetime()));
		} else {
			holder.tv_status.setText("未使用");
			holder.tv_date.setVisibility(View.GONE);
		}
		holder.tv_start.setText("获得时间:" + format(classCode.getCreatetime()));
		holder.tv_deadtime.setText("有效期至:" + format(classCode.getDeadtime()));
		return convertView;
	}

	/** Seconds to "yyyy年MM月dd日", as ClassPayedAdapter shows dates. */
	private String format(long seconds) {
		// Seconds are multiplied by 1000 for milliseconds and shown in the device's time zone;
		// 86400 gives one day after the epoch, "1970年01月02日" in UTC.
		return new SimpleDateFormat("yyyy年MM月dd日").format(new Date(seconds * 1000l));
	}

	class ViewHolder {
		TextView tv_code;
		TextView tv_course_name;
		TextView tv_status;
		TextView tv_start;
		TextView tv_deadtime;
		TextView tv_date;
	}
}
