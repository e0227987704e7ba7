/*
 * Shows the rooms the server lists for Constants.USER_NAME, with each room's name and member
 * count. The list is fetched again on every resume. A tapped room opens ChatActivity as a group
 * chat (chatType 1, chatName set to the room name). The create button opens ChoseActivity. Because
 * of the reload on resume, a room created there shows up on return.
 */
package com.dravolor.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravolor.R;
import com.dravolor.bean.Room;
import com.dravolor.constant.Constants;
import com.dravolor.message.adapter.MsgAdapter;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * 我的群组: 服务器上我所在的房间; 可创建新群组
 */
public class MyRoomFragment extends Fragment {

	private MsgAdapter<Room> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.msg_rooms, container, false);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		listView.setEmptyView(view.findViewById(R.id.emptyView));
		adapter = new MsgAdapter<Room>(getActivity()) {
			@Override
			protected void bind(Room room, TextView fromView, TextView bodyView, View row) {
				fromView.setText(room.name);
				// The body line is the member count, for example three members give "3人".
				bodyView.setText(room.friendList.size() + "人");
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Room room = adapter.getItem(position);
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("chatName", room.name);
				// Sends the member list as its toString text; only chatName and chatType are read
				// by ChatActivity.
				intent.putExtra("friends", room.friendList.toString());
				intent.putExtra("chatType", 1);
				startActivity(intent);
			}
		});
		view.findViewById(R.id.createBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ChoseActivity.class));
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetches on each resume, not once, so the list picks up changes made on other screens.
		getRooms();
	}

	/**
	 * 回复 {status:1, data:[{roomid, name, members:[用户名]}]}
	 */
	private void getRooms() {
		HttpResClient.getGroups(Constants.USER_NAME, 0, 100, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Responses with a status other than 1, or arriving after the fragment has left
				// its activity, are ignored and the current list stays as it is.
				if (response.optInt("status") != 1 || getActivity() == null)
					return;
				// The list is cleared only here, after a good response, so a failed request leaves
				// the previous rooms in place.
				adapter.clear();
				JSONArray data = response.optJSONArray("data");
				// A missing "data" array skips the loop and leaves an empty list, so the empty
				// view shows.
				for (int i = 0; data != null && i < data.length(); i++) {
					JSONObject item = data.optJSONObject(i);
					Room room = new Room(item.optString("name"));
					room.roomid = item.optString("roomid");
					JSONArray members = item.optJSONArray("members");
					for (int j = 0; members != null && j < members.length(); j++)
						room.friendList.add(members.optString(j));
					adapter.add(room);
				}
			}
		});
	}
}
