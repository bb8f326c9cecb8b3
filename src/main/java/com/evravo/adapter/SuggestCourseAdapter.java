/*
 * Shows recommended courses with their title, price, short description and icon, and gives each
 * row two click targets. The purchase button opens the payment screen with the course id, but only
 * after Utils.testLogedin accepts the current user. Tapping the row opens course details. When the
 * host is CoachDetailActivity, that tap also passes the screen's coach id and name. Rows are read
 * by position from a list that only grows through addAll.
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

import com.evravo.CoachDetailActivity;
import com.evravo.CourseDetailActivity;
import com.evravo.PayActivity;
import com.evravo.R;
import com.evravo.util.ImageUtil;
import com.evravo.util.Utils;
import com.evravo.utility.CourseInfo;

import java.util.ArrayList;
import java.util.List;

public class SuggestCourseAdapter extends BaseAdapter {

	private List<CourseInfo> list = new ArrayList<CourseInfo>();
	private Context context;

	@Override
	public int getCount() {

		return list.size();
	}

	public SuggestCourseAdapter(Context context) {
		this.context = context;
	}

	public void addAll(List<CourseInfo> list) {
		this.list.addAll(list);
	}

	@Override
	public Object getItem(int index) {

		return list.get(index);
	}

	@Override
	public long getItemId(int index) {

		return index;
	}

	/**
	 * Listeners are set again on every call, replacing those of a recycled view. Each captures the
	 * final position, so a click acts on the row it was bound for.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_suggest_course, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_course_name = (TextView) convertView
					.findViewById(R.id.tv_course_name);
			viewHolder.tv_course_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			viewHolder.tv_course_desc = (TextView) convertView
					.findViewById(R.id.tv_course_desc);
			viewHolder.iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_course_icon);
			viewHolder.tv_purchase = (TextView) convertView
					.findViewById(R.id.tv_purchase);
			viewHolder.rl_course = (RelativeLayout) convertView
					.findViewById(R.id.rl_course);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tv_purchase.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When this check returns false, the click does nothing more here.
				if (Utils.testLogedin(context)) {
					// 跳转到支付页面
					Intent intent = new Intent();
					int courseId = list.get(position).getCourseId();
					intent.putExtra("courseId", courseId);
					intent.setClass(context, PayActivity.class);
					context.startActivity(intent);

				}

			}
		});

		viewHolder.rl_course.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到课程详情
				Intent intent = new Intent();
				int courseId = list.get(position).getCourseId();
				intent.putExtra("courseId", courseId);
				intent.setClass(context, CourseDetailActivity.class);
				// Reads coachDetail from the host activity at click time, so that field must be
				// filled by then.
				if (context instanceof CoachDetailActivity) {
					intent.putExtra("coachId",
							((CoachDetailActivity) context).coachDetail
									.getUid());
					intent.putExtra("coach_name",
							((CoachDetailActivity) context).coachDetail
									.getReal_name());
				}
				context.startActivity(intent);

			}
		});

		CourseInfo courseInfo = list.get(position);
		viewHolder.tv_course_name.setText(courseInfo.getTitle());

		// Concatenating with an empty string turns the price into a String. The only numeric
		// setText overload is setText(int), which takes a resource id.
		viewHolder.tv_course_price.setText(courseInfo.getPrice() + "");

		viewHolder.tv_course_desc.setText(courseInfo.getSimpleInfo());

		ImageUtil.loadVideoImg(courseInfo.getIcon(), viewHolder.iv_icon);
		return convertView;
	}

	class ViewHolder {
		public TextView tv_course_name;
		public TextView tv_course_price;
		public TextView tv_course_desc;
		public ImageView iv_icon;
		public RelativeLayout rl_course;// 课程item点击进入课程详情

		public TextView tv_purchase;
	}
}
