/*
 * Binds each EachClassInfo to an item_course_manager row and gives the row one click listener,
 * built by getOnCLikLisenter around that row's view and item. Star clicks write the rating
 * straight into the item, so the rating survives recycling and is what confirm later posts. The
 * complain, edit-comment and evaluations areas start activities for result on the
 * CourseManagerActivity context. Confirm posts on a worker thread, and its outcome reaches that
 * activity through the handler.
 */
package com.evravo.adapter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evravo.R;
import com.evravo.activities.ComplainActivity;
import com.evravo.activities.CourseManagerActivity;
import com.evravo.activities.UserEvaluatesActivity;
import com.evravo.editactivities.EditEvaluateActivity;
import com.evravo.net.ServiceManager;
import com.evravo.util.Constants;
import com.evravo.util.LogUtil;
import com.evravo.util.Utils;
import com.evravo.utility.CourseManagerInfo.EachClassInfo;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows for classes the user can still act on: rate with stars, edit the comment, complain, or
 * confirm the class. Confirm results go to the handler: COMMIT_SUCCESS carries the batchId in
 * obj, and COMMIT_FAIL signals any failure.
 */
public class ClassStatusAdapter extends BaseAdapter{

	/**
	 * Typed as CourseManagerActivity because the listener calls its getCourseId,
	 * getCourseManagerInfo and showLoading.
	 */
	private CourseManagerActivity context = null;
	private List<EachClassInfo> list = new ArrayList<EachClassInfo>();
	private int[] stars = {R.id.iv_1,R.id.iv_2,R.id.iv_3,R.id.iv_4,R.id.iv_5};
	private View convertView = null;
	/**
	 * Messages are sent from the confirm worker thread; the handler's own looper decides where
	 * they are handled.
	 */
	private final Handler handler;
	public ClassStatusAdapter(CourseManagerActivity context, Handler handler) {
		this.context = context;
		this.handler = handler;
		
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

	/**
	 * A fresh listener is made on every bind, so a recycled row always acts on the item it
	 * currently shows; view is that row, used to repaint its stars.
	 */
	private OnClickListener getOnCLikLisenter(final View view,final EachClassInfo eachClassInfo){
		OnClickListener obtainListener = new OnClickListener() {

			@Override
			public void onClick(View v) {  
				// starClicked maps iv_1 to iv_5 to 1 to 5 and anything else to -1, so this block
				// runs only for star images; tapping iv_4 sets stars to 4 and repaints four dc_05
				// and one dc_07.
				int star = starClicked(v.getId());
				if(star!=-1){
					eachClassInfo.stars = star;
					int i = 0;
					for(; i<star && i<5;i++){
						ImageView imageView = (ImageView) view.findViewById(stars[i]);
						imageView.setImageResource(R.drawable.dc_05);
					}
					for(; i<5;i++){
						ImageView imageView = (ImageView) view.findViewById(stars[i]);
						imageView.setImageResource(R.drawable.dc_07);
					}
				}
				// Star ids match no case and end in default.
				switch (v.getId()) {
				case R.id.bn_complain://bn_complain
					Intent intent = new Intent(context,ComplainActivity.class);
					intent.putExtra("batchId",eachClassInfo.batchId);
					intent.putExtra("id",eachClassInfo.id);
					intent.putExtra("courseId",context.getCourseId());
					intent.putExtra("courseName",context.getCourseManagerInfo().getCourseName());
					context.startActivityForResult(intent, 0);
					break;
				case R.id.bn_sure://bn_sure
					// A zero rating or a null or empty comment stops here with a toast, and
					// neither the loading indicator nor the request starts.
					if(eachClassInfo.stars == 0 || eachClassInfo.commentInfo==null || eachClassInfo.commentInfo.length()==0){
						Utils.Short_Toast(context, "请评价后再确认上课");
						return;
					}
					context.showLoading(true);
					// postSync is synchronous, so the request runs off the UI thread and reports
					// back only through handler messages.
					Thread thread = new Thread(new Runnable() {
						
						@Override
						public void run() {
							String url = Constants.HOST + "course/courseConfirm";
							//参数：courseid, uid, stars, commentinfo, batchid, id
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							// courseid comes from getCourseManagerInfo, while the complain and
							// evaluations screens get context.getCourseId().
							nameValuePairs.add(new BasicNameValuePair("courseid",String.valueOf(context.getCourseManagerInfo().getCourseId())));
							nameValuePairs.add(new BasicNameValuePair("uid",String.valueOf(Constants.uid)));
							nameValuePairs.add(new BasicNameValuePair("stars",String.valueOf(eachClassInfo.stars)));
							nameValuePairs.add(new BasicNameValuePair("commentinfo",eachClassInfo.commentInfo));
							nameValuePairs.add(new BasicNameValuePair("batchid",String.valueOf(eachClassInfo.batchId)));
							nameValuePairs.add(new BasicNameValuePair("id",String.valueOf(eachClassInfo.id)));
							String result;
							result = ServiceManager.getNetworkService().postSync(url,nameValuePairs);
							LogUtil.d("url:"+url+",result:"+result);
							// A null or empty body, a body that is not JSON, and any non-zero
							// state all send COMMIT_FAIL. optInt returns 0 when state is missing,
							// so such a body counts as success.
							if(result!=null && result.length()!=0){
								try {
									JSONObject jsonObject = new JSONObject(result);
									int state = jsonObject.optInt("state");
									if(state==0){
										Message message = new Message();
										// The batchId travels in obj so the handler knows which
										// class was confirmed.
										message.obj = new Integer(eachClassInfo.batchId);
										message.what = CourseManagerActivity.COMMIT_SUCCESS;
										handler.sendMessage(message);
									}else{
										handler.sendEmptyMessage(CourseManagerActivity.COMMIT_FAIL);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(CourseManagerActivity.COMMIT_FAIL);
								}
								
							}else{
								handler.sendEmptyMessage(CourseManagerActivity.COMMIT_FAIL);
							}
						}
					});
					thread.start();
				
					break;
				// The edit screen gets only batchId, and the evaluations screen gets only the
				// course id.
				case R.id.rl_evaluate_text://rl_evaluate_text
					intent = new Intent(context,EditEvaluateActivity.class);
					intent.putExtra("batchId",eachClassInfo.batchId);
					context.startActivityForResult(intent, 0);
					break;
				case R.id.rl_evaluate://rl_evaluate
					intent = new Intent(context,UserEvaluatesActivity.class);
					intent.putExtra("courseid", context.getCourseId());
					context.startActivityForResult(intent, 0);
					break;
				default:
					break;
				}
			}
		};
		return obtainListener;
	}
	
	@Override
	public View getView(final int item, View convertView, ViewGroup viewgroup) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_course_manager, null);
			holder = new ViewHolder();
			
			holder.tv_batch_id = (TextView) convertView.findViewById(R.id.tv_batch_id);
			holder.tv_course_date = (TextView) convertView.findViewById(R.id.tv_course_date);
			holder.tv_deadtime = (TextView) convertView.findViewById(R.id.tv_deadtime);   
			holder.ll_evaluate = (LinearLayout) convertView.findViewById(R.id.ll_evaluate);
			holder.bn_complain = (Button) convertView.findViewById(R.id.bn_complain);
			holder.bn_sure = (Button) convertView.findViewById(R.id.bn_sure);
			
			holder.tv_evaluate = (TextView) convertView.findViewById(R.id.tv_evaluate);
			holder.rl_evaluate_text = (RelativeLayout) convertView.findViewById(R.id.rl_evaluate_text);
			
			
			convertView.setTag(holder);
			this.convertView = convertView;
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final EachClassInfo eachClassInfo = list.get(item);
		// Built per bind and shared by the buttons, both evaluation areas and every star image
		// below.
		final OnClickListener onClickListener = getOnCLikLisenter(convertView,eachClassInfo);
		
		holder.tv_batch_id.setText("第"+eachClassInfo.batchId +"次课");
		// HH gives 24-hour clock hours (0–23). The same format is used for the course date and the
		// auto-confirm deadline.
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm");
		// courseDate and autoConfirmTime are seconds; multiplying by 1000l gives the milliseconds
		// Date expects.
		Date date = new Date(eachClassInfo.courseDate*1000l);
		holder.tv_course_date.setText(format.format(date));
		holder.bn_complain.setOnClickListener(onClickListener);
		holder.bn_sure.setOnClickListener(onClickListener);
		
		holder.rl_evaluate_text.setOnClickListener(onClickListener);
		// rl_evaluate is not in the holder, so it is looked up on every bind.
		convertView.findViewById(R.id.rl_evaluate).setOnClickListener(onClickListener);
		
		date = new Date(eachClassInfo.autoConfirmTime*1000l);
		holder.tv_deadtime.setText(format.format(date));
		
		for(int star : stars){
			ImageView imageView = (ImageView) convertView.findViewById(star);
			imageView.setOnClickListener(onClickListener);
		}
		
		int star = eachClassInfo.stars;
		int i = 0;
		// Same two-loop fill as in the click handler: the first min(stars, 5) images get dc_05 and
		// the rest get dc_07, so a recycled row never keeps another item's stars.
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
			// When there is no comment yet, the row shows a prompt in place of the comment text.
			holder.tv_evaluate.setText("请评价本次课程");
		}
		

		LogUtil.d("this is item:"+item+",list size:"+list.size());
		return convertView;
	}

	/**
	 * Returns the position in stars plus one, so iv_1 gives 1 and iv_5 gives 5; any other id gives
	 * -1.
	 */
	private int starClicked(int viewId) {
		for(int i=0;i<stars.length;i++){
			if(viewId==stars[i]) return i+1;
		}
		return -1;
	}



	class ViewHolder{
		Button bn_complain;
		Button bn_sure;
		TextView tv_batch_id;
		TextView tv_course_date;
		TextView tv_deadtime;
		TextView tv_evaluate;
		LinearLayout ll_evaluate;
		RelativeLayout rl_evaluate_text;
		
	}


	public List<EachClassInfo> getList() {
		return list;
	}


	/**
	 * Replaces the list reference; star clicks then write into the caller's objects, and
	 * notifyDataSetChanged is needed to redraw.
	 */
	public void setList(List<EachClassInfo> list) {
		this.list = list;
	}
}
