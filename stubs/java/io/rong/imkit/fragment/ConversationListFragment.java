// Stand-in for the RongIM chat SDK's conversation list. Not the vendor's code: lists, by name,
// the friends the app's registered GetFriendsProvider gives.
package io.rong.imkit.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment {

	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(getActivity());
		return listView;
	}

	@Override
	public void onResume() {
		super.onResume();
		List<String> names = new ArrayList<String>();
		RongIM.GetFriendsProvider provider = RongIM.getGetFriendsProvider();
		if (provider != null && provider.getFriends() != null) {
			for (RongIMClient.UserInfo friend : new ArrayList<RongIMClient.UserInfo>(provider.getFriends())) {
				names.add(friend.getName());
			}
		}
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
	}
}
