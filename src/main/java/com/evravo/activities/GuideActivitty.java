/*
 * Pages through the guide images in a ViewPager, one ImageView per page built on demand and
 * removed when it leaves. The start button and a tap on the last image both lead to onClick.
 * onClick stores "isFirstIn" = false in the app's SharedPreferences, opens MainActivity and
 * finishes this screen.
 */
package com.evravo.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evravo.BaseActivity;
import com.evravo.MainActivity;
import com.evravo.R;
import com.evravo.util.Constants;

/**
 * 首次启动的引导页：翻到最后一页点击进入主界面，之后不再显示
 */
public class GuideActivitty extends BaseActivity implements View.OnClickListener {

	/**
	 * Shown in this order; the last entry is the page that can be tapped to continue.
	 */
	private static final int[] PAGES = { R.drawable.splash_one, R.drawable.splash_two, R.drawable.splash_three };

	private ViewPager viewpager;
	private TextView tv_start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_start.setOnClickListener(this);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's view is also its key object, returned by instantiateItem.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView page = new ImageView(GuideActivitty.this);
				page.setScaleType(ImageView.ScaleType.FIT_XY);
				page.setImageResource(PAGES[position]);
				// Only the last image gets the click listener; taps on earlier pages do nothing.
				if (position == PAGES.length - 1) {
					page.setOnClickListener(GuideActivitty.this);
				}
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the view that instantiateItem added, so the pager holds only the pages
				// it keeps.
				container.removeView((View) object);
			}
		});
		viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// onPageSelected is not called for the first page shown, so tv_start keeps its
				// layout visibility until the user swipes.
				tv_start.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// 记下已看过引导页，下次启动直接进入主界面
		SharedPreferences.Editor editor = getSharedPreferences(Constants.SHAREDPREFERENCES_NAME, MODE_PRIVATE).edit();
		editor.putBoolean("isFirstIn", false);
		// commit writes synchronously, so the flag is saved before the main screen starts.
		editor.commit();
		startActivity(new Intent(this, MainActivity.class));
		// Finished so that back from the main screen does not return to the guide.
		finish();
	}
}
