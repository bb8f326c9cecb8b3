/*
 * Feeds the user's courses into a list view, one row per CourseInfo, showing its title, progress
 * and icon. Rows are appended through addAll and read by position in getView, which also sets each
 * row's click handler. Where a click leads depends on the hosting context: inside
 * MyCoursesNewActivity a row opens the class code screen with the whole CourseInfo, and anywhere
 * else it opens course details by id.
 */
package com.evravo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evravo.CourseDetailActivity;
import com.evravo.MyCoursesNewActivity;
import com.evravo.R;
import com.evravo.activities.MyClassCodeActivity;
import com.evravo.util.ImageUtil;
import com.evravo.utility.CourseInfo;

import java.util.ArrayList;
import java.util.List;

public class MyCourseAdapter extends BaseAdapter {

	/**
	 * Starts empty and only grows through addAll; nothing in this class removes or replaces
	 * entries.
	 */
	private List<CourseInfo> list=new ArrayList<CourseInfo>();
	private Context context;


	public MyCourseAdapter(Context context ) {
		this.context=context ;

	}

	/**
	 * Appends after the existing rows without notifying the list view, so callers call
	 * notifyDataSetChanged themselves to see the new rows.
	 */
	public void addAll(List<CourseInfo> list){
		this.list.addAll(list);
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

		// The row position doubles as the id, so an item's id changes if rows are inserted before
		// it.
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_mycourse, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_course_name = (TextView) convertView
					.findViewById(R.id.tv_course_name);
			viewHolder.iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_course_icon);

			viewHolder.tv_jindu = (TextView) convertView
					.findViewById(R.id.tv_jindu);
			viewHolder.rl_course=(RelativeLayout) convertView
					.findViewById(R.id.rl_course);


		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The listener captures this call's position and looks up the course only when clicked, so
		// it acts on whatever entry sits at that position at click time.
		viewHolder.rl_course.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 我的课程页跳转到课程码，其余跳转到课程详情
				int courseId = list.get(position).getCourseId();
				if(context instanceof MyCoursesNewActivity){
					Intent intent=new Intent(context,MyClassCodeActivity.class);
					CourseInfo courseInfo = list.get(position);
					// Passing the whole object as an extra requires CourseInfo to be Serializable
					// or Parcelable; the receiving screen reads it under the key courseInfo.
					intent.putExtra("courseInfo", courseInfo);
					context.startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.putExtra("courseId", courseId);
					intent.setClass(context, CourseDetailActivity.class);
					context.startActivity(intent);
				}
			}
		});

		CourseInfo courseInfo = list.get(position);
		viewHolder.tv_course_name.setText(courseInfo.getTitle());

		// Shows completed hours over total hours, e.g. 3 and 10 give "3/10课时".
		viewHolder.tv_jindu.setText(courseInfo.getCurrent_hours() + "/"+ courseInfo.getCourse_hours() + "课时");

		ImageUtil.loadVideoImg(courseInfo.getIcon(), viewHolder.iv_icon);
		return convertView;
	}

	class ViewHolder {
		public TextView tv_course_name;
		public ImageView iv_icon;
		public RelativeLayout rl_course;
		public TextView tv_jindu;//课程进度

	}
}
