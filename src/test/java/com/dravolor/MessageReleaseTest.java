package com.dravolor;

import static com.dravolor.MessageActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.dravolor.bean.PreViewBean;
import com.dravolor.bean.ReleaseBean;
import com.dravolor.photo.activity.AlbumActivity;
import com.dravolor.photo.activity.GalleryActivity;
import com.dravolor.photo.util.Bimp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The news composer: the admin's entry, a picture from the camera, preview, save and publish. */
@RunWith(RobolectricTestRunner.class)
public class MessageReleaseTest {

	/** Logs the admin in and opens the composer from the info window's publish button. */
	static MessageReleaseManActivity composer() {
		TestApp.login("admin", "123456");
		MessageActivity home = Robolectric.buildActivity(MessageActivity.class).setup().get();
		View publish = home.findViewById(R.id.com_title_right);
		assertEquals(View.VISIBLE, publish.getVisibility());
		publish.performClick();
		Intent open = next();
		assertEquals(MessageReleaseManActivity.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(MessageReleaseManActivity.class, open).setup().get();
	}

	static void fill(Activity a, String from, String title, String url, String content) {
		((TextView) a.findViewById(R.id.release_edit_title_from)).setText(from);
		((TextView) a.findViewById(R.id.release_edit_title)).setText(title);
		((TextView) a.findViewById(R.id.release_edit_url)).setText(url);
		((TextView) a.findViewById(R.id.release_edit_content)).setText(content);
	}

	/** The message of the dialog that the reply opens. */
	static String dialog() {
		Wait.until("the dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.alert_msg) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return ((TextView) d.findViewById(R.id.alert_msg)).getText().toString();
	}

	/** The rows the stand-in lists for the admin: published (1) or drafts (0). */
	static JSONArray own(int isUp) throws Exception {
		JSONObject r = TestApp.post("/api/moudle/work/info/get_infos.php?action=search&start=0&end=100&is_link=3",
				"uid=1&is_up=" + isUp);
		return r.optJSONArray("data") == null ? new JSONArray() : r.getJSONArray("data");
	}

	static JSONObject find(JSONArray rows, String title) throws Exception {
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).getString("title").equals(title))
				return rows.getJSONObject(i);
		return null;
	}

	/** Taps the picture cell, then 拍照, and the camera writes a photo where it was asked to. */
	static void camera(Activity a) throws Exception {
		GridView grid = (GridView) a.findViewById(R.id.noScrollgridview);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_camera).performClick();
		ShadowActivity.IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		File file = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
		shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
	}

	@Test
	public void composerTakesAPhotoPreviewsAndSavesADraft() throws Exception {
		MessageReleaseManActivity a = composer();
		assertEquals("发布新闻", ((TextView) a.findViewById(R.id.com_title_title)).getText().toString());
		String title = TestApp.newName("草稿");
		fill(a, "集团工会", title, "", "第一段正文");

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		camera(a);
		camera(a);
		assertEquals(2, Bimp.tempSelectBitmap.size());
		GridView grid = (GridView) a.findViewById(R.id.noScrollgridview);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
		Activity g = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
		assertEquals("完成(1/2)", ((TextView) g.findViewById(R.id.send_button)).getText().toString());
		g.findViewById(R.id.gallery_del).performClick();
		assertEquals(1, Bimp.tempSelectBitmap.size());
		assertEquals("完成(1/1)", ((TextView) g.findViewById(R.id.send_button)).getText().toString());

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent album = shadowOf(a).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		Activity al = Robolectric.buildActivity(AlbumActivity.class, album).setup().get();
		assertEquals("完成(1/1)", ((TextView) al.findViewById(R.id.album_ok)).getText().toString());
		al.findViewById(R.id.album_ok).performClick();
		assertTrue(al.isFinishing());

		a.findViewById(R.id.com_bottom_1).performClick();
		Intent preview = next();
		PreViewBean pb = (PreViewBean) preview.getSerializableExtra("pb");
		assertEquals("0", pb.imageFrom);
		Activity p = Robolectric.buildActivity(GlobalPreViewActivity.class, preview).setup().get();
		WebView web = (WebView) p.findViewById(R.id.detail_web_webview);
		assertEquals("file:///android_asset/Message.html", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/Message.html");
		String js = shadowOf(web).getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript: setContext('第一段正文") && js.contains("img src"));

		a.findViewById(R.id.com_bottom_2).performClick();
		assertEquals("保存成功", dialog());
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
		assertTrue(a.isFinishing());
		JSONObject draft = find(own(0), title);
		assertEquals("集团工会", draft.getString("from"));
		assertTrue(draft.getString("img").endsWith(".jpg"));
		assertNull(find(own(1), title));
	}

	@Test
	public void failedSaveAndPublishSaySoAndKeepThePhotoForTheRetry() throws Exception {
		MessageReleaseManActivity a = composer();
		String title = TestApp.newName("重发");
		fill(a, "集团工会", title, "", "正文");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		camera(a);
		TestApp.offline();
		try {
			for (int button : new int[] { R.id.com_bottom_2, R.id.com_bottom_3 }) {
				ShadowToast.reset();
				a.findViewById(button).performClick();
				Wait.until("the failure", () -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
			}
		} finally {
			TestApp.online();
		}
		assertFalse(Bimp.tempSelectBitmap.get(0).getBitmap().isRecycled());
		a.findViewById(R.id.com_bottom_3).performClick();
		assertEquals("发布成功", dialog());
		assertTrue(find(own(1), title).getString("img").endsWith(".jpg"));
	}

	@Test
	public void publishNeedsTheFormFilledAndShowsInTheHomeTab() throws Exception {
		MessageReleaseManActivity a = composer();
		String title = TestApp.newName("新闻");
		fill(a, "集团工会", "", "", "正文");
		a.findViewById(R.id.com_bottom_2).performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.com_bottom_3).performClick();
		assertEquals("请把信息输入完整", ShadowToast.getTextOfLatestToast());
		fill(a, "", title, "", "正文");
		ShadowToast.reset();
		a.findViewById(R.id.com_bottom_3).performClick();
		assertEquals("请把信息输入完整", ShadowToast.getTextOfLatestToast());
		fill(a, "集团工会", title, "", "");
		ShadowToast.reset();
		a.findViewById(R.id.com_bottom_3).performClick();
		assertEquals("请把信息输入完整", ShadowToast.getTextOfLatestToast());
		assertNull(find(own(0), title));

		fill(a, "集团工会", title, "https://news.example/1", "");
		a.findViewById(R.id.com_bottom_3).performClick();
		assertEquals("发布成功", dialog());
		JSONObject item = find(own(1), title);
		assertEquals("1", item.getString("is_link"));
		assertEquals("https://news.example/1", item.getString("link_url"));

		MessageActivity home = Robolectric.buildActivity(MessageActivity.class).setup().get();
		android.widget.ListView news = (android.widget.ListView) home.findViewById(R.id.news_listView);
		Wait.until("the tab", () -> news.getAdapter().getCount() > 0);
		assertEquals(title, MessageActivityTest.titles(news).get(0));
	}

	static android.widget.ListView list(ReleaseSaveListActivity a, int page) {
		android.support.v4.app.Fragment f = a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
		return (android.widget.ListView) f.getView().findViewById(R.id.save_listView);
	}

	/** Stores an item of the admin's as the composer would, with a picture. */
	static void add(String title, int isUp) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				"http://server.example/api/moudle/work/info/post_info.php").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=xx");
		String[] f = { "action", "add", "uid", "1", "w_i_t_id", "1", "ifrom", "集团工会", "title", title, "content",
				"a+b c", "is_link", "0", "is_up", "" + isUp, "builttime", "2016-5-6" };
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < f.length; i += 2)
			b.append("--xx\r\nContent-Disposition: form-data; name=\"" + f[i] + "\"\r\n\r\n" + f[i + 1] + "\r\n");
		b.append("--xx\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"1.jpg\"\r\n\r\nJPG\r\n--xx--\r\n");
		c.getOutputStream().write(b.toString().getBytes("UTF-8"));
		assertEquals(1, new JSONObject(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getInt("status"));
	}

	@Test
	public void refusedSaveAndPublishOfADeletedDraftSayWhy() throws Exception {
		String draft = TestApp.newName("已删");
		add(draft, 0);
		ReleaseBean drafts = com.dravolor.util.GsonUtil.json2Bean(TestApp.post(
				"/api/moudle/work/info/get_infos.php?action=search&start=0&end=100&is_link=3", "uid=1&is_up=0").toString(),
				ReleaseBean.class);
		ReleaseBean.Bean bb = drafts.data.get(0);
		assertEquals(draft, bb.title);
		TestApp.post("/api/moudle/work/info/post_info.php", "action=del&uid=1&id=" + bb.id);
		TestApp.login("admin", "123456");
		Activity e = Robolectric.buildActivity(MessageReleaseManActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MessageReleaseManActivity.class).putExtra("bb", bb)).setup().get();
		for (int button : new int[] { R.id.com_bottom_2, R.id.com_bottom_3 }) {
			ShadowToast.reset();
			e.findViewById(button).performClick();
			Wait.until("the refusal", () -> "没有这条信息".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		assertNull(((MessageReleaseManActivity) e).getString("1.jpg"));
	}

	@Test
	public void savedListsOpenEditAndDeleteTheAdminsItems() throws Exception {
		String draft = TestApp.newName("草稿"), published = TestApp.newName("已发");
		add(draft, 0);
		add(published, 1);
		MessageReleaseManActivity a = composer();
		a.findViewById(R.id.com_title_right).performClick();
		Intent open = next();
		assertEquals(0, ReleaseSaveListFragment.releaseType);
		ReleaseSaveListActivity lists = Robolectric.buildActivity(ReleaseSaveListActivity.class, open).setup().get();
		assertEquals("发布列表", ((TextView) lists.findViewById(R.id.com_title_title)).getText().toString());
		android.widget.ListView up = list(lists, 0), drafts = list(lists, 1);
		Wait.until("both lists", () -> up.getAdapter().getCount() > 0 && drafts.getAdapter().getCount() > 0);
		java.util.List<String> upTitles = MessageActivityTest.titles(up), draftTitles = MessageActivityTest.titles(drafts);
		assertTrue(upTitles.contains(published));
		assertFalse(upTitles.contains(draft));
		assertTrue(draftTitles.contains(draft));
		assertFalse(draftTitles.contains(published));

		shadowOf(up).performItemClick(upTitles.indexOf(published));
		Intent page = next();
		assertEquals(GlobalDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(published, MessageActivityTest.gdb(page).from);

		lists.findViewById(R.id.btn2).performClick();
		assertEquals(1, ((android.support.v4.view.ViewPager) lists.findViewById(R.id.pager)).getCurrentItem());
		shadowOf(drafts).performItemClick(draftTitles.indexOf(draft));
		Intent edit = next();
		assertEquals(MessageReleaseManActivity.class.getName(), edit.getComponent().getClassName());
		org.robolectric.android.controller.ActivityController<MessageReleaseManActivity> c = Robolectric
				.buildActivity(MessageReleaseManActivity.class, edit).setup();
		MessageReleaseManActivity e = c.get();
		assertEquals(draft, ((TextView) e.findViewById(R.id.release_edit_title)).getText().toString());
		assertEquals("a+b c", ((TextView) e.findViewById(R.id.release_edit_content)).getText().toString());
		GridView pictures = (GridView) e.findViewById(R.id.gridView_net);
		assertEquals(View.VISIBLE, pictures.getVisibility());
		pictures.performItemClick(pictures.getChildAt(0), 0, 0);
		String img = next().getStringArrayExtra("image_urls")[0];
		assertTrue(img, img.startsWith("http://server.example/uploads/"));

		((TextView) e.findViewById(R.id.release_edit_title)).setText(draft + "改");
		e.findViewById(R.id.com_bottom_1).performClick();
		Intent preview = next();
		Activity p = Robolectric.buildActivity(GlobalPreViewActivity.class, preview).setup().get();
		WebView web = (WebView) p.findViewById(R.id.detail_web_webview);
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/Message.html");
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("img src\\u003d\\u0022http\\u003a"));
		c.pause().stop().restart().start().resume();
		assertEquals(draft + "改", ((TextView) e.findViewById(R.id.release_edit_title)).getText().toString());
		e.findViewById(R.id.com_bottom_3).performClick();
		assertEquals("发布成功", dialog());
		assertNull(find(own(0), draft));
		assertEquals(img, find(own(1), draft + "改").getString("img"));

		android.view.ViewGroup row = (android.view.ViewGroup) up.getChildAt(upTitles.indexOf(published));
		TextView delete = (TextView) ((android.view.ViewGroup) row.getChildAt(1)).getChildAt(1);
		assertEquals("删除", delete.getText().toString());
		delete.performClick();
		Wait.until("the delete", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(MessageActivityTest.titles(up).contains(published));
		assertNull(find(own(1), published));
	}
}
