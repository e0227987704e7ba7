package com.dravolor;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravolor.bean.GlobalDetailBean;
import com.dravolor.constant.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpecialAvtivityTest {

	@Test
	public void listShowsThePicturesAndARowOpensItsPage() throws Exception {
		SpecialAvtivity a = EAPActivityTest.fromHome(R.id.home_special, SpecialAvtivity.class);
		ListView list = a.findViewById(R.id.group_listView);
		Wait.until("the list", () -> list.getAdapter() != null);
		JSONArray stored = new JSONObject(EAPActivityTest.read(Constants.Special_URl + EAPActivityTest.uid())).getJSONArray("data");
		assertEquals(stored.length(), list.getAdapter().getCount());
		ImageView picture = (ImageView) list.getAdapter().getView(0, null, list);
		Wait.until("the picture", () -> picture.getDrawable() != null);
		list.performItemClick(picture, 0, 0);
		Intent open = EAPActivityTest.next(a);
		GlobalDetailBean gdb = (GlobalDetailBean) open.getSerializableExtra("gdb");
		assertEquals(stored.getJSONObject(0).getString("name"), gdb.title);
		GlobalDetailActivity detail = Robolectric.buildActivity(GlobalDetailActivity.class, open).setup().get();
		assertEquals("专项活动", ((TextView) detail.findViewById(R.id.com_title_title)).getText().toString());
		assertEquals(stored.getJSONObject(0).getString("url") + "&uid=" + EAPActivityTest.uid(), EAPActivityTest.url(detail, R.id.detail_web_webview));
	}
}
