package com.dravolor.bean;

import android.widget.ImageView;

import com.dravolor.R;

import java.io.Serializable;

/** A user of the app: the logged-in one, or one of the directory kept in the local database. */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	public int uid, unit_id, admin, bid;
	public int yesterday_walk_rank, yesterday_walk_point, today_walk_rank, my_unit_rank, point_rank;
	public int is_signin, is_eapin, is_questionin, is_walkin, is_ca_post, ask_id;
	public String jid, username, nickname, realname, email, head, birthday, intro, mobile, sex;
	public String unit_name, position, fax_number, height, weight, leader, is_ca, bname, answer;
	public String walk1, walk2, walk3, walk4, walk5, walk6, walk7;
	public String my_unit_walk_all_avg, point, point_signin_day, is_ca_post_info;

	public User() {
	}

	/** A row of the local user table, its columns in their stored order. */
	public User(int uid, String jid, String username, String nickname, String realname, String email,
			String head, String birthday, String intro, String mobile, String adr, String lat,
			double lon, double bid, int bname, String sex) {
		this.uid = uid;
		this.jid = jid;
		this.username = username;
		this.nickname = nickname;
		this.realname = realname;
		this.email = email;
		this.head = head;
		this.birthday = birthday;
		this.intro = intro;
		this.mobile = mobile;
		this.sex = sex;
	}

	/** Shows the default picture when the user has no head image of their own. */
	public void showHead(ImageView view) {
		view.setImageResource(R.drawable.empty_photo);
	}
}
