/*
 * A home screen with three swipeable pages (coach, chat conversation list and mine) in a
 * ViewPager, plus a tab bar, an unread badge and a search bar. Tapping a tab moves the pager, but
 * the chat and mine tabs move only when Utils.testLogedin allows. onPageSelected updates the tab
 * highlight only when MyApplication.isLogin() is true. The unread count is read from RongIM on
 * create and again on resume, and Back sends the user to the home screen instead of finishing.
 */
package com.evravo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evravo.fragments.HomeCoachFragment;
import com.evravo.fragments.HomeNewMineFragment;
import com.evravo.util.LogUtil;
import com.evravo.util.UpdateUtil;
import com.evravo.util.Utils;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseFragmentActivity 
	implements View.OnClickListener,ViewPager.OnPageChangeListener ,View.OnTouchListener{
	
	/**
	 * rl_tabs, imageViews and textViews share one index with tabIds and the page order: 0 coach, 1
	 * chat, 2 mine.
	 */
	private RelativeLayout[] rl_tabs = new RelativeLayout[3];
	private RelativeLayout rl_title_search;
	/*业务部分*/
	private static final int GET_USERINFO_SUCCESS = 1;
	private static final int GET_FRIENDSINFO_SUCCESS = 2;
	/*end*/
	private int tabIds [] = new int[]{R.id.rl_tab_coach, R.id.rl_tab_chat, R.id.rl_tab_mine};
	
	private ViewPager vp_home;
	/**
	 * The adapter reads baseFragments only when its methods are called, which happens after
	 * initView has filled the list and setAdapter runs.
	 */
	private FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
		
		@Override
		public int getCount() {
			return baseFragments.size();
		}
		
		@Override
		public Fragment getItem(int arg0) {
			// getCount equals the list size, so the pager asks only for 0 to 2 and the modulo
			// leaves the index unchanged.
			return baseFragments.get(arg0%baseFragments.size());
		}
	};

	private List<Fragment> baseFragments = new ArrayList<Fragment>();
	private ImageView imageViews[] = new ImageView[3];
	private TextView textViews[] = new TextView[3];
	private TextView tv_show_num;
	private int numbermessage=0;
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case GET_USERINFO_SUCCESS:
				Utils.Short_Toast(getApplicationContext(), "GET_USERINFO_SUCCESS");
				break;
			case GET_FRIENDSINFO_SUCCESS:
				Utils.Short_Toast(getApplicationContext(), "GET_FRIENDSINFO_SUCCESS");
				break;
			}
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_avtivity);
		initView();
		UpdateUtil.checkBackgroundDate(this);
	}
	
	/**
	 * init the views' display and set listener.
	 */
	private void initView () {
		
		for(int i = 0; i < tabIds.length; i++){
			rl_tabs[i] = (RelativeLayout)findViewById(tabIds[i]);
			rl_tabs[i].setOnClickListener(this);
		}
		tv_show_num = (TextView)findViewById(R.id.tv_show_num);
		// getInstance can be null before IM is set up. The count then stays 0 and the badge is
		// hidden.
		if(RongIM.getInstance()!=null)
		numbermessage=RongIM.getInstance().getTotalUnreadCount();
		LogUtil.d("numbermessage"+numbermessage);
		// The badge shows 1 to 99 as the number (42 shows "42"), 100 or more as "..." (150 shows
		// "..."), and is hidden at 0.
		if(numbermessage>0){
			tv_show_num.setVisibility(View.VISIBLE);
			if(numbermessage<100)
			tv_show_num.setText(numbermessage+"");
			else tv_show_num.setText("...");
		}else {
			tv_show_num.setVisibility(View.GONE);
		}
		// The order of the adds fixes the page indexes that the tabs and setSelected use.
		baseFragments.add(new HomeCoachFragment());
		
		String conversationList = ConversationListFragment.class.getCanonicalName();          
		 // The conversation list fragment is created from its class name through
		 // Fragment.instantiate rather than a constructor.
		 Fragment fragment_conversationList = Fragment.instantiate(this, conversationList);
		baseFragments.add(fragment_conversationList);
		
		baseFragments.add(new HomeNewMineFragment());
		
		
		vp_home = (ViewPager)findViewById(R.id.vp_home);
		vp_home.setAdapter(fragmentPagerAdapter);
		vp_home.setOnPageChangeListener(this);
		// A limit of 4 covers more than the two neighbours three pages need, so every page stays
		// alive once created.
		vp_home.setOffscreenPageLimit(4);
		vp_home.setCurrentItem(0);
		
		imageViews[0] = (ImageView)findViewById(R.id.iv_coach);
		imageViews[1] = (ImageView)findViewById(R.id.iv_chat);
		imageViews[2] = (ImageView)findViewById(R.id.iv_mine);
		
		textViews[0] = (TextView)findViewById(R.id.tv_coach);
		textViews[1] = (TextView)findViewById(R.id.tv_chat);
		textViews[2] = (TextView)findViewById(R.id.tv_mine);
		
		// This sets the first tab's look directly, without the login check that onPageSelected
		// applies.
		setSelected(0);
		
		rl_title_search = (RelativeLayout)findViewById(R.id.rl_title_search);
		rl_title_search.setOnTouchListener(this);
		rl_title_search.setOnClickListener(this);
	}
	/**
	 * Only the chosen position gets its "_1" icon and the selected colour; a position outside 0 to
	 * 2 changes nothing.
	 */
	private  void  setSelected (int position) {
		switch(position){
		case 0:
			imageViews[0].setImageResource(R.drawable.coach_1);
			imageViews[1].setImageResource(R.drawable.chat_0);
			imageViews[2].setImageResource(R.drawable.mine_0);
			
			textViews[0].setTextColor(getResources().getColor(R.color.text_selected));
			textViews[1].setTextColor(getResources().getColor(R.color.text_unselected));
			textViews[2].setTextColor(getResources().getColor(R.color.text_unselected));
			break;
		case 1:
			imageViews[0].setImageResource(R.drawable.coach_0);
			imageViews[1].setImageResource(R.drawable.chat_1);
			imageViews[2].setImageResource(R.drawable.mine_0);
			
			textViews[0].setTextColor(getResources().getColor(R.color.text_unselected));
			textViews[1].setTextColor(getResources().getColor(R.color.text_selected));
			textViews[2].setTextColor(getResources().getColor(R.color.text_unselected));
			break;
		case 2:
			imageViews[0].setImageResource(R.drawable.coach_0);
			imageViews[1].setImageResource(R.drawable.chat_0);
			imageViews[2].setImageResource(R.drawable.mine_1);
			
			textViews[0].setTextColor(getResources().getColor(R.color.text_unselected));
			textViews[1].setTextColor(getResources().getColor(R.color.text_unselected));
			textViews[2].setTextColor(getResources().getColor(R.color.text_selected));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_title_search:
			Intent intent = new Intent();  
	        intent.setClass(MainActivity.this, SearchActivity.class);  
	        startActivity(intent);
	        break;
		case R.id.rl_tab_coach:
			vp_home.setCurrentItem(0);
			break;
			
		case R.id.rl_tab_chat:
			// When testLogedin returns false the page is left unchanged.
			if(Utils.testLogedin(this))
				vp_home.setCurrentItem(1);
			break;
			
		
		case R.id.rl_tab_mine:
			if(Utils.testLogedin(this))
				vp_home.setCurrentItem(2);
			break;
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// When not logged in, a swipe changes the page but the tab highlight stays as it was.
		if(MyApplication.isLogin())setSelected(arg0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_UP restores the colour here; a cancelled press keeps the highlight.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			switch(v.getId()){
		
			case R.id.rl_title_search:
				rl_title_search.setBackgroundColor(getResources().getColor(R.color.search_selected));
				break;
			}
		}else if(event.getAction()==MotionEvent.ACTION_UP){
			switch(v.getId()){
			
			case R.id.rl_title_search:
				rl_title_search.setBackgroundColor(getResources().getColor(R.color.search_unselected));
				break;
			}
		}
		return false;
	}
	
	public void onBackPressed() {

		//back instead of exit;
		Intent i= new Intent(Intent.ACTION_MAIN);              
		// Starting the home screen in a new task puts this app in the background instead of
		// finishing this activity and returning to the one below.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);                      
		i.addCategory(Intent.CATEGORY_HOME);                   
		startActivity(i);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// The count is refreshed on resume so the badge reflects messages read on other screens.
		if(RongIM.getInstance()!=null)
		numbermessage=RongIM.getInstance().getTotalUnreadCount();
		// The listener is set only when logged in; because it returns false, the pager keeps
		// handling swipes.
		if(MyApplication.isLogin())
		vp_home.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				
				//return true to forbidden slider ;			
				return false;
			}
		});
		
		LogUtil.d("numbermessage"+numbermessage);
		// Same badge rule as in initView, applied to the refreshed count.
		if(numbermessage>0){
			tv_show_num.setVisibility(View.VISIBLE);
			if(numbermessage<100)
			tv_show_num.setText(numbermessage+"");
			else tv_show_num.setText("...");
		}else {
			tv_show_num.setVisibility(View.GONE);
		}
	}
}
