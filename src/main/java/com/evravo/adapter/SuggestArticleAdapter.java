/*
 * Renders article cards for a list view, showing the author icon, cover picture, author name,
 * date, city, title and summary of each ArticleInfo. Data comes in through setList, which swaps
 * the backing list, or addAll, which appends to whichever list is current. getView reuses row
 * views through a holder stored as the view tag. It falls back to bundled drawables when an image
 * URL is absent or too short.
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
import com.evravo.utility.ArticleInfo;

import java.util.ArrayList;
import java.util.List;

public class SuggestArticleAdapter extends BaseAdapter {

	private List<ArticleInfo> list = new ArrayList<ArticleInfo>();
	private Context context;

	public SuggestArticleAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Returns the live list, not a copy, so any change the caller makes shows up in the adapter.
	 */
	public List<ArticleInfo> getList() {
		return list;
	}

	/**
	 * Keeps the caller's list by reference, so later addAll calls append into that same list. The
	 * list must be non-null, since getCount calls size on it.
	 */
	public void setList(List<ArticleInfo> list) {
		this.list = list;
	}

	public void addAll(List<ArticleInfo> list) {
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
		
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a null convertView triggers inflation; any non-null view is assumed to carry the
		// holder set below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.suggest_article_item, null);
			holder = new ViewHolder();
			holder.iv_coach_icon = (ImageView) convertView
					.findViewById(R.id.iv_coach_icon);
			holder.iv_article_pic = (ImageView) convertView
					.findViewById(R.id.iv_article_pic);
			holder.tv_coach_name = (TextView) convertView
					.findViewById(R.id.tv_coach_name);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_location = (TextView) convertView
					.findViewById(R.id.tv_location);
			holder.tv_dings = (TextView) convertView.findViewById(R.id.tv_dings);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ArticleInfo info = list.get(index);
		// An icon URL of 5 characters or fewer, including an empty one, counts as missing: no load
		// is started and the default icon is shown.
		if (info.getIcon() != null && info.getIcon().length() > 5) {
			ImageUtil.loadVideoImg(info.getIcon(), holder.iv_coach_icon);
		} else {
			holder.iv_coach_icon.setImageResource(R.drawable.icon_default);
		}

		// The cover picture follows the same more-than-5-characters rule and falls back to
		// article_bg.
		if (info.getArtmainphoto() != null
				&& info.getArtmainphoto().length() > 5) {
			ImageUtil.loadVideoImg(info.getArtmainphoto(),
					holder.iv_article_pic);
		} else {
			holder.iv_article_pic.setImageResource(R.drawable.article_bg);
		}
		
		// Every text field is set on each call, including reuse, so a recycled row never keeps the
		// previous article's text.
		holder.tv_coach_name.setText(info.getReal_name());
		holder.tv_date.setText(info.getCreatetime());
		holder.tv_location.setText(info.getCityName());
		holder.tv_title.setText(info.getTitle());
		holder.tv_content.setText(info.getSummary());
		
		return convertView;
	}

	class ViewHolder {
		ImageView iv_coach_icon;
		ImageView iv_article_pic;
		TextView tv_coach_name;
		TextView tv_date;
		TextView tv_location;
		TextView tv_dings;
		TextView tv_title;
		TextView tv_content;

	}
}
