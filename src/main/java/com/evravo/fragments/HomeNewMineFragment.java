/*
 * Shows the signed-in user's nickname and avatar and sends taps on the page's entries to other
 * screens or to a customer-service chat. onCreateView inflates the page and makes this fragment
 * the click listener of every id in entryIds, and onClick dispatches on the tapped view's id. The
 * name and icon are read from the static fields in Constants on every onResume and again after
 * logging out, so the page reflects profile changes made on other screens.
 */
package com.evravo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evravo.FeedbackActivity;
import com.evravo.FillPersonalDetailActivity;
import com.evravo.FindBackPasswordActivity;
import com.evravo.MyApplication;
import com.evravo.MyCoachAvtivity;
import com.evravo.MyCoursesNewActivity;
import com.evravo.MyFavCoachAvtivity;
import com.evravo.PersonalMainPageActivity;
import com.evravo.R;
import com.evravo.util.Constants;
import com.evravo.util.ImageUtil;

import io.rong.imkit.RongIM;

/**
 * "我的"页：头像昵称，个人资料、教练、课程、反馈、改密码、客服和退出登录的入口
 */
public class HomeNewMineFragment extends Fragment implements View.OnClickListener {

	/**
	 * Every id listed here must exist in page_new_mine, because onCreateView calls
	 * setOnClickListener on each lookup result. An id added here also needs a case in onClick, or
	 * tapping it does nothing.
	 */
	private static final int[] entryIds = new int[] { R.id.rl_touxiang, R.id.ll_config, R.id.ll_mycoaches,
			R.id.ll_fav_caoch, R.id.ll_mycourses, R.id.ll_feedback, R.id.ll_change_password, R.id.ll_kefu,
			R.id.rl_exit_login };

	private ImageView iv_icon;
	private TextView tv_user_name;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.page_new_mine, container, false);
		iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
		tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
		for (int id : entryIds) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 个人资料可能在其他页面改过
		showUser();
	}

	private void showUser() {
		tv_user_name.setText(Constants.nickName);
		ImageUtil.loadIcon(Constants.icon, iv_icon);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_touxiang:
			startActivity(new Intent(getActivity(), PersonalMainPageActivity.class));
			break;
		case R.id.ll_config:
			// The class_name extra is read by the details screen; with MainActivity it opens the
			// main screen after saving, as AccountTest checks.
			startActivity(new Intent(getActivity(), FillPersonalDetailActivity.class).putExtra("class_name",
					"MainActivity"));
			break;
		case R.id.ll_mycoaches:
			startActivity(new Intent(getActivity(), MyCoachAvtivity.class));
			break;
		case R.id.ll_fav_caoch:
			startActivity(new Intent(getActivity(), MyFavCoachAvtivity.class));
			break;
		case R.id.ll_mycourses:
			startActivity(new Intent(getActivity(), MyCoursesNewActivity.class));
			break;
		case R.id.ll_feedback:
			startActivity(new Intent(getActivity(), FeedbackActivity.class));
			break;
		case R.id.ll_change_password:
			// The same screen serves both finding back and changing a password; the title extra
			// gives it the change-password heading.
			startActivity(new Intent(getActivity(), FindBackPasswordActivity.class).putExtra("title", "修改密码"));
			break;
		case R.id.ll_kefu:
			// Opens the chat SDK's customer-service conversation for the account id kept in
			// Constants, titled 客服.
			RongIM.getInstance().startCustomerServiceChat(getActivity(), Constants.kefuId, "客服");
			break;
		case R.id.rl_exit_login:
			// 先切回教练页（仍是登录状态，MainActivity才会更新底部标签），再清除用户信息
			getActivity().findViewById(R.id.rl_tab_coach).performClick();
			Constants.clearConstants(getActivity());
			MyApplication.setLoginStatus(false);
			// Refreshes the header from the just-cleared Constants, because no onResume follows
			// while the fragment stays on screen.
			showUser();
			break;
		}
	}
}
