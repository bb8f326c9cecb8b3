/*
 * Renders each EachClassInfo of a replaceable list as an item_payed_manager row, reusing inflated
 * rows through a ViewHolder kept as the view tag. Rows with payStatus 1 show a five-image star
 * rating and the comment, and all other rows show the statusInfo and appeal text instead.
 */
package com.evravo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evravo.R;
import com.evravo.util.LogUtil;
import com.evravo.utility.CourseManagerInfo.EachClassInfo;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ClassPayedAdapter extends BaseAdapter{

	private Activity context = null;
	private List<EachClassInfo> list = new ArrayList<EachClassInfo>();
	private int[] stars = {R.id.iv_1,R.id.iv_2,R.id.iv_3,R.id.iv_4,R.id.iv_5};
	private View convertView = null;
	public ClassPayedAdapter(Activity context) {
		this.context = context;
		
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_payed_manager, null);
			holder = new ViewHolder();
			
			holder.tv_batch_id = (TextView) convertView.findViewById(R.id.tv_batch_id);
			holder.tv_course_date = (TextView) convertView.findViewById(R.id.tv_course_date);
			holder.tv_evaluate = (TextView) convertView.findViewById(R.id.tv_evaluate);            
			holder.ll_evaluate = (LinearLayout) convertView.findViewById(R.id.ll_evaluate);
			holder.rl_shensu_text = (RelativeLayout) convertView.findViewById(R.id.rl_shensu_text);
			holder.tv_shensu = (TextView) convertView.findViewById(R.id.tv_shensu);
			
			convertView.setTag(holder);
			this.convertView = convertView;
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final EachClassInfo eachClassInfo = list.get(item);
		
		holder.tv_batch_id.setText("第"+eachClassInfo.batchId +"次课");
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		// courseDate holds seconds; multiplying by 1000l gives the milliseconds Date expects, and
		// the l suffix keeps the product in long arithmetic.
		Date date = new Date(eachClassInfo.courseDate*1000l);
		holder.tv_course_date.setText(format.format(date));
		// Only payStatus 1 takes the rating branch; any other value, including 0, takes the appeal
		// branch.
		if(eachClassInfo.payStatus == 1){
			// Both branches set visibility explicitly because a recycled row may have last been
			// drawn by the other branch.
			holder.rl_shensu_text.setVisibility(View.GONE);
			holder.ll_evaluate.setVisibility(View.VISIBLE);
			holder.tv_evaluate.setVisibility(View.VISIBLE);
			int star = eachClassInfo.stars;
			int i = 0;
			// The two loops share i: the first paints min(stars, 5) images with dc_05, and the
			// second paints the rest with dc_07. For stars = 3, iv_1 to iv_3 get dc_05 and iv_4
			// and iv_5 get dc_07; stars of 0 or less paint all five with dc_07.
			for(;i<star && i<5;i++){
				ImageView imageView = (ImageView) convertView.findViewById(stars[i]);
				imageView.setImageResource(R.drawable.dc_05);
			}
			for(;i<5;i++){
				ImageView imageView = (ImageView) convertView.findViewById(stars[i]);
				imageView.setImageResource(R.drawable.dc_07);
			}
			if(eachClassInfo.commentInfo!=null && eachClassInfo.commentInfo.length()>0){
				holder.tv_evaluate.setText(eachClassInfo.commentInfo);
			}else{
				// Clearing is required because a recycled row would otherwise keep the previous
				// item's comment.
				holder.tv_evaluate.setText("");
			}
		}else{
			holder.rl_shensu_text.setVisibility(View.VISIBLE);
			holder.ll_evaluate.setVisibility(View.GONE);
			
			holder.tv_shensu.setText(eachClassInfo.statusInfo);
			holder.tv_evaluate.setText(eachClassInfo.appealcontent);
		}
		
		

		LogUtil.d("this is item:"+item+",list size:"+list.size()+"status:"+eachClassInfo.payStatus);
		return convertView;
	}

	class ViewHolder{
		TextView tv_batch_id;
		TextView tv_course_date;
		TextView tv_evaluate;
		LinearLayout ll_evaluate;
		RelativeLayout rl_shensu_text;
		TextView tv_shensu;
		
	}


	public List<EachClassInfo> getList() {
		return list;
	}


	/**
	 * Keeps the given list itself, not a copy, and the ListView shows changes only after
	 * notifyDataSetChanged.
	 */
	public void setList(List<EachClassInfo> list) {
		this.list = list;
	}
}
