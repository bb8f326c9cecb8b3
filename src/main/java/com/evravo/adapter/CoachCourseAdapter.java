/*
 * List adapter that inflates item_coach_course rows and looks up their course text fields into a
 * ViewHolder. No field is filled, so the rows stay as the layout defines them. Its data is a fixed
 * list built in the constructor.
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
import com.evravo.utility.CourseInfo;

import java.util.ArrayList;
import java.util.List;

public class CoachCourseAdapter extends BaseAdapter{
	private Context context;
	private List<CourseInfo> list = new ArrayList<CourseInfo>();

	public CoachCourseAdapter(Context context) {
		this.context = context;  
		// One CourseInfo instance is added three times, so getCount returns 3 and getItem gives
		// the same object for positions 0, 1 and 2.
		CourseInfo courseInfo=new CourseInfo();
		list.add(courseInfo);
		list.add(courseInfo);
		list.add(courseInfo);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int item) {
		return list.get(item);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(final int item, View convertView, ViewGroup viewgroup) {
		ViewHolder holder = null;
    	// A row is reused only if it carries a tag; this method sets none, so each call inflates a
    	// new row and the holder is discarded.
    	if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_coach_course, null);
			holder = new ViewHolder();
			

            holder.tv_course_name = (TextView) convertView.findViewById(R.id.tv_course_name);
            holder.tv_course_price = (TextView) convertView.findViewById(R.id.tv_course_price);
            holder.tv_course_num=(TextView) convertView.findViewById(R.id.tv_course_num);          
            holder.tv_course_target=(TextView) convertView.findViewById(R.id.tv_course_target);       
            holder.tv_ding_num=(TextView) convertView.findViewById(R.id.tv_ding_num);
            holder.tv_buy_button=(TextView) convertView.findViewById(R.id.tv_buy_button);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		return convertView;
	}

	class ViewHolder{
		public ImageView iv_chat;
		public ImageView iv_share;
		public TextView tv_buy_button;
		public TextView tv_course_name;
		public TextView tv_course_price;
		public TextView tv_course_num;
		public TextView tv_course_target;
		public TextView tv_ding_num;
	}
	

}
