package com.dravolor;

import com.dravolor.constant.Constants;

/** The data box's questionnaire (DataBoxAsk_URL + uid), opened from GlobalDetailActivity's "数据箱". */
public class BoxAskActivity extends AskActivity {
	@Override
	String title() {
		return "数据箱";
	}

	@Override
	String url() {
		return Constants.DataBoxAsk_URL;
	}
}
