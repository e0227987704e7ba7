/*
 * Drives the association screens end to end under Robolectric, preparing data through form posts
 * made with TestApp.post and then clicking through the activities. Static helpers pick the current
 * user by saving a uid, create associations whose admin is the seeded user, answer the photo
 * chooser with a generated bitmap, and read views, dialogs and list rows. Each test sets up server
 * state first, then builds an activity, waits for asynchronous replies with Wait.until, and checks
 * both the UI and the server's answers. Tests that go offline call TestApp.online in a finally
 * block, so a failed assertion does not leave later steps without a connection.
 */
package com.dravolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravolor.bean.GroupsMemberBean;
import com.dravolor.util.BitmapUtil;
import com.dravolor.util.GsonUtil;
import com.dravolor.util.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
	/**
	 * Uid of the seeded account that newGroup makes admin; the create test relies on this account
	 * passing the real-name check, which a freshly registered user does not.
	 */
	static final int ZHANGSAN = 2;

	/**
	 * Saves the uid where Util keeps it, so screens built afterwards act as this user; no login
	 * request is made.
	 */
	static void as(int uid) {
		Util.saveUid(RuntimeEnvironment.getApplication(), String.valueOf(uid));
	}

	/** A fresh association whose admin is zhangsan (the seed's verified user). */
	static int newGroup(String name) throws Exception {
		// Posts the add action with the admin uid, fixed percent-encoded intro, charter and terms
		// fields, and the URL-encoded name, then returns data.id from the reply; later tests
		// assert that these fixed fields come back unchanged.
		return call("add", "uid=" + ZHANGSAN + "&infor=%E7%AE%80%E4%BB%8B&zhangcheng=%E7%AB%A0%E7%A8%8B"
				+ "&tiaokuan=%E6%9D%A1%E6%AC%BE&name=" + URLEncoder.encode(name, "UTF-8")).getJSONObject("data").getInt("id");
	}

	/** Stands in for the gallery: a picked picture's _data column is the file named in the uri's path. */
	public static class Gallery extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			c.addRow(new Object[] { uri.getPath() });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** Picks a new picture from the gallery (or takes one) through the screen's chooser dialog. */
	static void pick(Activity a, boolean camera) throws Exception {
		// The chooser must already be the newest dialog, so callers click the logo view or the
		// grid's first item before calling this.
		Dialog chooser = ShadowDialog.getLatestDialog();
		chooser.findViewById(camera ? R.id.paizhao : R.id.tuku).performClick();
		// Takes the request intent so its action can be checked and the same intent passed to
		// receiveResult, which pairs the result with that request.
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		// A 60x40 bitmap: the camera path returns it directly in the "data" extra, and the gallery
		// path writes it as a JPEG at quality 90.
		Bitmap bm = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		Intent result = new Intent();
		if (camera) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
			result.putExtra("data", bm);
		} else {
			assertEquals(Intent.ACTION_PICK, asked.getAction());
			// The nanoTime prefix keeps each pick's file distinct inside the one cache directory.
			File f = new File(a.getCacheDir(), System.nanoTime() + ".jpg");
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// Registers the provider under the authority "gallery"; the uri below is that
			// authority followed by the absolute file path, which the provider's query hands back
			// as _data.
			Robolectric.setupContentProvider(Gallery.class, "gallery");
			result.setData(Uri.parse("content://gallery" + f.getPath()));
		}
		// Sends RESULT_OK with the prepared intent, so the activity's result handler runs as if
		// the picker had returned.
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, result);
	}

	static void confirm() {
		// Clicks the positive button of the newest dialog; this throws if there is no dialog or it
		// has no such button.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/**
	 * Every association write uses one endpoint, with the action in the query string and form as
	 * an already-encoded body.
	 */
	static JSONObject call(String action, String form) throws Exception {
		return TestApp.post("/api/moudle/group/post_group.php?action=" + action, form);
	}

	static <T extends Activity> T open(Class<T> screen, String key, int id) {
		// Runs the screen through setup with a single int extra; callers pass "id" to the
		// all-associations detail and the log list, and "gid" to the admin or member detail.
		return Robolectric.buildActivity(screen, new Intent().putExtra(key, id)).setup().get();
	}

	/** The screen that a started, built from the intent it sent. */
	static <T extends Activity> T next(Activity a, Class<T> screen) {
		// getNextStartedActivity removes the intent it returns, so a second call sees the
		// following start or null.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void toast(String text) {
		// Waits instead of checking once, because the toast may come only after a network reply.
		Wait.until(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static String dialogMsg() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Yields "" when there is no dialog or it has no alert_msg view, so Wait.until predicates
		// can compare strings without null checks.
		TextView msg = d == null ? null : d.findViewById(R.id.alert_msg);
		return msg == null ? "" : msg.getText().toString();
	}

	static String row(ListView list, int position, int id) {
		// Asks the adapter for a fresh row with no view to reuse, so the data at that position can
		// be read even though the list has never been laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void listsMyAssociationsAndAll() throws Exception {
		String name = TestApp.newName("协会");
		newGroup(name);
		TestApp.login("zhangsan", "123456");
		Activity a = Robolectric.buildActivity(GroupsAvtivity.class).setup().get();
		ViewPager pager = a.findViewById(R.id.group_viewPager);
		ListView list = a.findViewById(R.id.group_listView);
		// Both the pager of the user's own associations and the list of all associations load
		// asynchronously; the test waits until both have items.
		Wait.until("my associations", () -> pager.getAdapter().getCount() > 0 && list.getCount() > 0);
		// Expects the association created just above at position 0 of the full list.
		assertEquals(name, row(list, 0, R.id.group_title));
		shadowOf(list).performItemClick(0);
		Activity detail = next(a, GroupsDetailAllAvtivity.class);
		Wait.until("its detail", () -> text(detail, R.id.textview_name).equals(name));
	}

	@Test
	public void createsAnAssociationWithALogo() throws Exception {
		// Saving the uid is enough here; the screen reads it without a login.
		as(ZHANGSAN);
		ActivityController<GroupsAvtivity> hub = Robolectric.buildActivity(GroupsAvtivity.class).setup();
		Activity groups = hub.get();
		ViewPager pager = groups.findViewById(R.id.group_viewPager);
		Wait.until("my associations", () -> pager.getChildCount() > 0);
		groups.findViewById(R.id.com_title_2).performClick();
		// The create button checks real-name status over the network before starting the create
		// screen, so that start is awaited.
		Wait.until("the real-name check", () -> shadowOf(groups).peekNextStartedActivity() != null);
		Intent intent = shadowOf(groups).getNextStartedActivity();
		assertEquals(GroupsCreateAvtivity.class.getName(), intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(GroupsCreateAvtivity.class, intent).setup().get();
		String name = TestApp.newName("新协会");
		type(a, R.id.editview_name, name);
		type(a, R.id.editview_kouhao, "口号");
		a.findViewById(R.id.editview_createtime).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so the 2 passed here shows as 03 in the text
		// asserted below.
		date.updateDate(2015, 2, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending work so the date listener has filled the field before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2015-03-01", text(a, R.id.editview_createtime));
		// Submitting stays disabled until the agreement box is checked.
		assertTrue(!a.findViewById(R.id.btn_function).isEnabled());
		((CheckBox) a.findViewById(R.id.checkbox_agreement)).setChecked(true);
		a.findViewById(R.id.btn_function).performClick();
		// Confirming without a logo is refused straight away, so the toast is checked without
		// waiting.
		confirm();
		assertEquals("请选择协会logo后创建！", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.imageview_groups_logo).performClick();
		pick(a, false);
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_delete_img).getVisibility());
		// With the network off, submitting must end in the network-error toast; online is restored
		// in finally even if that wait fails.
		TestApp.offline();
		try {
			a.findViewById(R.id.btn_function).performClick();
			confirm();
			toast("网络错误");
		} finally {
			TestApp.online();
		}
		a.findViewById(R.id.btn_function).performClick();
		confirm();
		// The success dialog comes only after the reply; confirming it closes the create screen.
		Wait.until("the created dialog", () -> "已成功创建协会。".equals(dialogMsg()));
		confirm();
		assertTrue(a.isFinishing());
		// Pausing and resuming the hub makes it reload its pages; every pager child is scanned
		// because the new association's position is not fixed.
		hub.pause().resume();
		Wait.until("the new association in my pages", () -> {
			for (int i = 0; i < pager.getChildCount(); i++)
				if (((TextView) pager.getChildAt(i).findViewById(R.id.group_title)).getText().toString().equals(name))
					return true;
			return false;
		});
		// Checks the server copy: the name search's first match keeps the chosen built date and
		// has an uploaded logo.
		JSONObject found = TestApp.post("/api/moudle/group/get_groups.php?action=all&stype=name", "sinfo=" + URLEncoder.encode(name, "UTF-8"));
		JSONObject group = found.getJSONArray("data").getJSONObject(0);
		assertEquals("2015-03-01", group.getString("builttime"));
		assertTrue(group.getString("logo").startsWith("http://server.example/uploads/"));
	}

	@Test
	public void aNonMemberLikesComplainsAndApplies() throws Exception {
		String name = TestApp.newName("协会");
		int g = newGroup(name);
		int me = TestApp.register(TestApp.newName("grp"));
		as(me);
		Activity a = open(GroupsDetailAllAvtivity.class, "id", g);
		Wait.until("the detail", () -> text(a, R.id.textview_name).equals(name));
		assertEquals("简介", text(a, R.id.textview_infor));
		// A non-member sees neither the log section nor the member section.
		assertEquals(View.GONE, a.findViewById(R.id.ll_log).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.rl_member).getVisibility());
		a.findViewById(R.id.support_image).performClick();
		toast("赞成功了~");
		// One like raises the total to 1; the second like is refused with a different toast.
		assertEquals("1", text(a, R.id.support_total));
		a.findViewById(R.id.support_image).performClick();
		toast("您已经赞过啦~");
		a.findViewById(R.id.rl_rules).performClick();
		// The rules row opens WebActivity with the charter text as content and its own title.
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("章程", web.getStringExtra("content"));
		assertEquals("协会章程", text(Robolectric.buildActivity(WebActivity.class, web).setup().get(), R.id.com_title_title));
		a.findViewById(R.id.rl_complains).performClick();
		Activity complain = next(a, GroupComplainActivity.class);
		type(complain, R.id.et_group_compain_content, "活动太少");
		complain.findViewById(R.id.btn_group_compain).performClick();
		toast("提交成功");
		// As on the create screen, applying is disabled until the agreement is checked.
		assertTrue(!a.findViewById(R.id.btn_function).isEnabled());
		((CheckBox) a.findViewById(R.id.checkbox_agreement)).setChecked(true);
		a.findViewById(R.id.btn_function).performClick();
		toast("申请已提交，请等待管理员审核");
		assertTrue(a.isFinishing());
		// Reopening shows the like kept on the server; a second application gets a different toast
		// and the screen stays open.
		Activity again = open(GroupsDetailAllAvtivity.class, "id", g);
		Wait.until("the like kept", () -> text(again, R.id.support_total).equals("1"));
		((CheckBox) again.findViewById(R.id.checkbox_agreement)).setChecked(true);
		again.findViewById(R.id.btn_function).performClick();
		toast("您已申请加入，请等待管理员审核");
		assertTrue(!again.isFinishing());
	}

	@Test
	public void aMemberQuitsAndTheAdminDissolves() throws Exception {
		String name = TestApp.newName("协会");
		int g = newGroup(name);
		int me = TestApp.register(TestApp.newName("grp"));
		// add_user files the application and agree_user, with the admin uid as approver, accepts
		// it, so this user is already a member when the UI opens.
		call("add_user", "id=" + g + "&uid=" + me);
		call("agree_user", "id=" + g + "&uid=" + ZHANGSAN + "&auid=" + me);
		as(me);
		ActivityController<GroupsAvtivity> hub = Robolectric.buildActivity(GroupsAvtivity.class).setup();
		Activity groups = hub.get();
		ViewPager pager = groups.findViewById(R.id.group_viewPager);
		Wait.until("my association", () -> pager.getChildCount() > 0);
		assertEquals(name, ((TextView) pager.getChildAt(0).findViewById(R.id.group_title)).getText().toString());
		pager.getChildAt(0).performClick();
		Activity a = next(groups, GroupsDetailMineAvtivity.class);
		Wait.until("the detail", () -> text(a, R.id.btn_function).equals("我要退出"));
		// The edit button is hidden from a member who is not admin.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.com_title_2).getVisibility());
		a.findViewById(R.id.rl_satisfaction).performClick();
		Activity test = next(a, GroupSatisficationTestActivity.class);
		test.findViewById(R.id.btn_group_compain).performClick();
		// With nothing to answer, the satisfaction screen's submit button gives its toast at once.
		assertEquals("暂无", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.btn_function).performClick();
		assertEquals("确定退出协会？", dialogMsg());
		confirm();
		toast("已退出协会");
		assertTrue(a.isFinishing());
		hub.pause().resume();
		// After quitting, resuming the hub reloads the pager, which is expected to be empty.
		Wait.until("no association left", () -> pager.getAdapter().getCount() == 0);

		as(ZHANGSAN);
		// The same detail screen opened by the admin shows the dissolve action and the edit
		// button.
		Activity admin = open(GroupsDetailMineAvtivity.class, "gid", g);
		Wait.until("the admin's detail", () -> text(admin, R.id.btn_function).equals("解散并删除协会"));
		assertEquals(View.VISIBLE, admin.findViewById(R.id.com_title_2).getVisibility());
		admin.findViewById(R.id.btn_function).performClick();
		assertEquals("确定解散并删除协会？", dialogMsg());
		confirm();
		toast("协会已解散");
		assertTrue(admin.isFinishing());
		// Status 0 from the search shows the dissolved association no longer exists.
		assertEquals(0, TestApp.post("/api/moudle/group/get_group.php?action=search", "id=" + g).getInt("status"));
	}

	@Test
	public void theAdminEditsTheAssociation() throws Exception {
		String name = TestApp.newName("协会");
		int g = newGroup(name);
		as(ZHANGSAN);
		ActivityController<GroupsDetailMineAvtivity> mine = Robolectric.buildActivity(GroupsDetailMineAvtivity.class,
				new Intent().putExtra("gid", g)).setup();
		Activity a = mine.get();
		Wait.until("the detail", () -> a.findViewById(R.id.com_title_2).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.com_title_2).performClick();
		// The edit screen is started for a result, so its intent is read from the for-result
		// queue.
		Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
		Activity edit = Robolectric.buildActivity(GroupsEditAvtivity.class, intent).setup().get();
		assertEquals(name, text(edit, R.id.group_name));
		assertEquals("章程", text(edit, R.id.editview_rules));
		assertEquals("条款", text(edit, R.id.editview_license));
		type(edit, R.id.editview_kouhao, "新口号");
		edit.findViewById(R.id.imageview_groups_logo).performClick();
		// Uses the camera path, so the logo comes back as a bitmap extra and not as a file.
		pick(edit, true);
		TestApp.offline();
		try {
			// Unlike create, saving shows no confirmation dialog first, so the network-error toast
			// follows the click directly.
			edit.findViewById(R.id.btn_function).performClick();
			toast("网络错误");
		} finally {
			TestApp.online();
		}
		edit.findViewById(R.id.btn_function).performClick();
		Wait.until("the saved dialog", () -> "已成功编辑协会。".equals(dialogMsg()));
		confirm();
		assertTrue(edit.isFinishing());
		// Resuming reloads the detail, which should show the slogan typed on the edit screen.
		mine.pause().resume();
		Wait.until("the new slogan", () -> text(a, R.id.textview_kouhao).equals("新口号"));
		// The server keeps the charter and terms untouched while the logo becomes an uploaded one.
		JSONObject d = TestApp.post("/api/moudle/group/get_group.php?action=search", "id=" + g).getJSONObject("data");
		assertEquals("章程", d.getString("zhangcheng"));
		assertEquals("条款", d.getString("tiaokuan"));
		assertTrue(d.getString("logo").startsWith("http://server.example/uploads/"));
	}

	@Test
	public void searchesByName() throws Exception {
		String name = TestApp.newName("搜索协会");
		int g = newGroup(name);
		as(ZHANGSAN);
		Activity groups = Robolectric.buildActivity(GroupsAvtivity.class).setup().get();
		groups.findViewById(R.id.com_title_3).performClick();
		Activity a = next(groups, GroupsSearchActivity.class);
		ListView list = a.findViewById(R.id.choice_list);
		// More than one row means the full list has loaded, not just the new association.
		Wait.until("all associations", () -> list.getCount() > 1);
		// Drops the first two characters so the search has to match part of the name.
		type(a, R.id.et_search_key, name.substring(2));
		a.findViewById(R.id.ib_search_matter).performClick();
		Wait.until("the match", () -> list.getCount() == 1);
		assertEquals(name, row(list, 0, R.id.textView1));
		shadowOf(list).performItemClick(0);
		// Clicking a result starts the detail with the association id under "id".
		assertEquals(g, shadowOf(a).getNextStartedActivity().getIntExtra("id", 0));
		// A name with an extra suffix matches nothing; the toast appears and the earlier single
		// result stays in the list.
		type(a, R.id.et_search_key, name + "无");
		a.findViewById(R.id.ib_search_matter).performClick();
		toast("没有找到协会");
		assertEquals(1, list.getCount());
	}

	@Test
	public void onlyAVerifiedUserMayCreate() throws Exception {
		int me = TestApp.register(TestApp.newName("grp"));
		as(me);
		Activity groups = Robolectric.buildActivity(GroupsAvtivity.class).setup().get();
		groups.findViewById(R.id.com_title_2).performClick();
		Wait.until("the notice", () -> "您还未经过实名认证，如欲创建协会，请先进行实名认证。".equals(dialogMsg()));
		confirm();
		assertEquals(RealNameAuthActivity.class.getName(), shadowOf(groups).getNextStartedActivity().getComponent().getClassName());
		// Posting the ca action files real-name data, which puts the user into review; the next
		// click shows the waiting notice and starts no screen.
		TestApp.post("/api/moudle/user/post_reg.php?action=ca", "uid=" + me + "&realname=a&card=1&mobile=1&company=c");
		groups.findViewById(R.id.com_title_2).performClick();
		Wait.until("the waiting notice", () -> "正在审核您的实名认证信息，请耐心等待.".equals(dialogMsg()));
		confirm();
		assertEquals(null, shadowOf(groups).getNextStartedActivity());
	}

	@Test
	public void theAdminPublishesAndDeletesALog() throws Exception {
		int g = newGroup(TestApp.newName("协会"));
		as(ZHANGSAN);
		ActivityController<GroupsDetailMineAvtivity> mine = Robolectric.buildActivity(GroupsDetailMineAvtivity.class,
				new Intent().putExtra("gid", g)).setup();
		Activity detail = mine.get();
		// The more row opens the log list with the association's id.
		detail.findViewById(R.id.rl_more).performClick();
		ActivityController<GroupsLogListAvtivity> logs = Robolectric.buildActivity(GroupsLogListAvtivity.class,
				shadowOf(detail).getNextStartedActivity()).setup();
		Activity a = logs.get();
		ListView list = a.findViewById(R.id.listview_log);
		// The add button appears only once the list has learned that the user is admin.
		Wait.until("the add button", () -> a.findViewById(R.id.com_title_2).getVisibility() == View.VISIBLE);
		assertEquals(0, list.getCount());
		a.findViewById(R.id.com_title_2).performClick();
		Activity create = next(a, GroupsLogCreateAvtivity.class);
		// Validation runs in order—image, then title, then content—each refusal shown as an
		// immediate toast.
		create.findViewById(R.id.btn_function).performClick();
		assertEquals("请选择日志图片！", ShadowToast.getTextOfLatestToast());
		GridView grid = create.findViewById(R.id.noScrollgridview);
		// Clicking the grid's first item opens the picture chooser that pick answers.
		grid.performItemClick(null, 0, 0);
		pick(create, false);
		create.findViewById(R.id.btn_function).performClick();
		assertEquals("日志标题不能为空！", ShadowToast.getTextOfLatestToast());
		type(create, R.id.editview_title, "秋游");
		create.findViewById(R.id.btn_function).performClick();
		assertEquals("日志内容不能为！", ShadowToast.getTextOfLatestToast());
		type(create, R.id.editview_content, "去了香山");
		create.findViewById(R.id.btn_function).performClick();
		assertEquals("确认发布日志？", dialogMsg());
		confirm();
		Wait.until("the published dialog", () -> "已成功发布日志。".equals(dialogMsg()));
		confirm();
		assertTrue(create.isFinishing());
		// Resuming the log list reloads it; the detail screen, once resumed, shows the newest log
		// and its one image.
		logs.pause().resume();
		Wait.until("the log", () -> list.getCount() == 1);
		assertEquals("秋游", row(list, 0, R.id.textview_title));
		mine.pause().resume();
		Wait.until("the latest log", () -> text(detail, R.id.textview_title).equals("秋游"));
		GridView images = detail.findViewById(R.id.noScrollgridview);
		assertEquals(1, images.getCount());
		// Clicking the image opens GalleryShowActivity with a list of image URLs pointing at the
		// upload folder.
		images.getAdapter().getView(0, null, images).findViewById(R.id.item_grida_image).performClick();
		Intent gallery = shadowOf(detail).getNextStartedActivity();
		assertEquals(GalleryShowActivity.class.getName(), gallery.getComponent().getClassName());
		assertTrue(((List<?>) gallery.getSerializableExtra("img")).get(0).toString().startsWith("http://server.example/uploads/"));
		Robolectric.buildActivity(GalleryShowActivity.class, gallery).setup();
		// The long-click listener is called directly with a null view at position 0, which the
		// delete prompt must tolerate.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		confirm();
		toast("删除成功");
		Wait.until("the empty list", () -> list.getCount() == 0);
	}

	@Test
	public void othersSeeTheLogsButMayNotDeleteThem() throws Exception {
		as(TestApp.register(TestApp.newName("grp")));
		// Association 1 is expected to have logs already, seen here by a newly registered
		// non-admin.
		Activity a = open(GroupsLogListAvtivity.class, "id", 1);
		ListView list = a.findViewById(R.id.listview_log);
		Wait.until("the seed log", () -> list.getCount() > 0);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.com_title_2).getVisibility());
		int n = list.getCount();
		// A non-admin's delete is refused after the confirmation, and the count stays the same.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		confirm();
		toast("只有管理员可以删除日志");
		assertEquals(n, list.getCount());
	}

	@Test
	public void theAdminApprovesRefusesAndRemovesMembers() throws Exception {
		int g = newGroup(TestApp.newName("协会"));
		// Three users apply and the third is approved up front, so the counts start at two
		// requests and two members, the admin included.
		String[] names = new String[3];
		int[] ids = new int[3];
		for (int i = 0; i < 3; i++) {
			ids[i] = TestApp.register(names[i] = TestApp.newName("mem"));
			call("add_user", "id=" + g + "&uid=" + ids[i]);
		}
		call("agree_user", "id=" + g + "&uid=" + ZHANGSAN + "&auid=" + ids[2]);
		as(ZHANGSAN);
		Activity detail = open(GroupsDetailMineAvtivity.class, "gid", g);
		Wait.until("the detail", () -> detail.findViewById(R.id.com_title_2).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.rl_member).performClick();
		GroupsMemberListActivity a = next(detail, GroupsMemberListActivity.class);
		Wait.until("the counts", () -> text(a, R.id.tab_rb_a).equals("新成员申请（2）") && text(a, R.id.tab_rb_b).equals("全体成员（2）"));
		// The requests and members tabs are fragments tagged Tag0 and Tag1.
		ListView requests = a.getSupportFragmentManager().findFragmentByTag("Tag0").getView().findViewById(R.id.choice_list);
		assertEquals(names[0], row(requests, 0, R.id.txtview_name));
		requests.getAdapter().getView(0, null, requests).findViewById(R.id.btn_agree).performClick();
		assertEquals("同意" + names[0] + "加入协会？", dialogMsg());
		confirm();
		// Approving moves one user across: requests 2→1, members 2→3.
		Wait.until("the approval", () -> text(a, R.id.tab_rb_a).equals("新成员申请（1）") && text(a, R.id.tab_rb_b).equals("全体成员（3）"));
		// After the approval, row 0 holds the second applicant.
		requests.getAdapter().getView(0, null, requests).findViewById(R.id.btn_refuse).performClick();
		assertEquals("拒绝" + names[1] + "加入协会？", dialogMsg());
		confirm();
		Wait.until("the refusal", () -> text(a, R.id.tab_rb_a).equals("新成员申请（0）"));
		a.findViewById(R.id.tab_rb_b).performClick();
		// The tab switch commits a fragment transaction, which runs only when the main looper is
		// idled.
		shadowOf(Looper.getMainLooper()).idle();
		ListView members = a.getSupportFragmentManager().findFragmentByTag("Tag1").getView().findViewById(R.id.choice_list);
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("Tag1").isVisible());
		// The admin is row 0; long-clicking it is refused with a notice.
		assertEquals("zhangsan", row(members, 0, R.id.txtview_name));
		members.getOnItemLongClickListener().onItemLongClick(members, null, 0, 0);
		assertEquals("您不能删除自己!", dialogMsg());
		confirm();
		// The two other members can appear in either order, so the third user's row is 1 if row 1
		// has that name and 2 otherwise.
		int last = row(members, 1, R.id.txtview_name).equals(names[2]) ? 1 : 2;
		members.getOnItemLongClickListener().onItemLongClick(members, null, last, 0);
		assertEquals("确定要删除协会成员" + names[2] + "吗？", dialogMsg());
		confirm();
		Wait.until("the removal", () -> text(a, R.id.tab_rb_b).equals("全体成员（2）"));
		// The get_groups user action gives status 0 for the removed user and 1 for the approved
		// one.
		assertEquals(0, TestApp.post("/api/moudle/group/get_groups.php?action=user", "uid=" + ids[2]).getInt("status"));
		assertEquals(1, TestApp.post("/api/moudle/group/get_groups.php?action=user", "uid=" + ids[0]).getInt("status"));

		as(ids[0]);
		// With is_admin 0 the tabs are hidden and the list offers no long-click, so members cannot
		// be removed.
		GroupsMemberListActivity plain = Robolectric.buildActivity(GroupsMemberListActivity.class,
				new Intent().putExtra("gid", g).putExtra("is_admin", 0)).setup().get();
		assertEquals(View.GONE, plain.findViewById(R.id.ll_radiogroup).getVisibility());
		ListView all = plain.findViewById(R.id.choice_list);
		Wait.until("the members", () -> all.getCount() == 2);
		assertEquals(null, all.getOnItemLongClickListener());
	}

	@Test
	public void theMemberListKeepsItsTabWhenTurned() throws Exception {
		int g = newGroup(TestApp.newName("协会"));
		as(ZHANGSAN);
		ActivityController<GroupsMemberListActivity> c = Robolectric.buildActivity(GroupsMemberListActivity.class,
				new Intent().putExtra("gid", g).putExtra("is_admin", 1)).setup();
		c.get().findViewById(R.id.tab_rb_b).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Recreating the activity must keep tab b checked, with Tag1 shown and Tag0 hidden.
		c.recreate();
		GroupsMemberListActivity a = c.get();
		Wait.until("the members", () -> text(a, R.id.tab_rb_b).equals("全体成员（1）"));
		assertTrue(((RadioButton) a.findViewById(R.id.tab_rb_b)).isChecked());
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("Tag1").isVisible());
		assertTrue(!a.getSupportFragmentManager().findFragmentByTag("Tag0").isVisible());
	}

	/** The admin answers an application and removes a member, each time leaving the list before the reply. */
	@Test
	public void theAdminLeavesTheMemberListBeforeTheReply() throws Exception {
		int g = newGroup(TestApp.newName("协会"));
		int[] ids = new int[2];
		for (int i = 0; i < 2; i++) {
			ids[i] = TestApp.register(TestApp.newName("mem"));
			call("add_user", "id=" + g + "&uid=" + ids[i]);
		}
		call("agree_user", "id=" + g + "&uid=" + ZHANGSAN + "&auid=" + ids[1]);
		as(ZHANGSAN);
		Intent intent = new Intent().putExtra("gid", g).putExtra("is_admin", 1);
		ActivityController<GroupsMemberListActivity> c = Robolectric.buildActivity(GroupsMemberListActivity.class, intent).setup();
		// One application is pending, and the admin plus the approved second user make up the
		// members.
		Wait.until("the application", () -> text(c.get(), R.id.tab_rb_a).equals("新成员申请（1）"));
		ListView requests = c.get().getSupportFragmentManager().findFragmentByTag("Tag0").getView().findViewById(R.id.choice_list);
		requests.getAdapter().getView(0, null, requests).findViewById(R.id.btn_agree).performClick();
		confirm();
		// The screen is destroyed before the approval reply comes back.
		c.pause().stop().destroy();
		// Waits on the server for the approval, then runs the looper so the late reply reaches the
		// destroyed screen.
		Wait.until("the approval", () -> member(ids[0]));
		replyArrives();
		ActivityController<GroupsMemberListActivity> d = Robolectric.buildActivity(GroupsMemberListActivity.class, intent).setup();
		Wait.until("the members", () -> text(d.get(), R.id.tab_rb_b).equals("全体成员（3）"));
		ListView members = d.get().getSupportFragmentManager().findFragmentByTag("Tag1").getView().findViewById(R.id.choice_list);
		// Removes the member at row 2; since the row order is not fixed, the wait below accepts
		// the removal of either user.
		members.getOnItemLongClickListener().onItemLongClick(members, null, 2, 0);
		confirm();
		d.pause().stop().destroy();
		Wait.until("the removal", () -> !member(ids[0]) || !member(ids[1]));
		replyArrives();
	}

	static boolean member(int uid) throws Exception {
		// Status 1 means the user belongs to at least one association.
		return TestApp.post("/api/moudle/group/get_groups.php?action=user", "uid=" + uid).getInt("status") == 1;
	}

	/** Runs the main looper a while longer, for a reply that the stand-in has already answered. */
	static void replyArrives() {
		// Keeps the main looper turning for about one second, so any reply still queued is
		// handled.
		long end = System.currentTimeMillis() + 1000;
		Wait.until("the reply", () -> System.currentTimeMillis() > end);
	}

	@Test
	public void aMemberListSerializes() throws Exception {
		// Round-trips the parsed bean through Java serialization; this needs the bean and every
		// nested type it holds to be Serializable.
		GroupsMemberBean bean = GsonUtil.json2Bean("{\"status\":1,\"data\":{\"user\":[{\"uid\":2,\"username\":\"zhangsan\"}]}}",
				GroupsMemberBean.class);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(bean);
		Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("zhangsan", ((GroupsMemberBean) copy).data.user.get(0).username);
	}

	@Test
	public void aLogoDecodesFromAFileStream() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.jpg");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// A 60x40 JPEG decoded for a 30x20 request is expected to come back 30 wide.
		assertEquals(30, BitmapUtil.decodeStreamBitmapInHeightReqSize(new FileInputStream(f), 30, 20).getWidth());
	}
	@Test
	public void myAssociationWithoutItsDetailTakesNoAction() throws Exception {
		int g = newGroup(TestApp.newName("协会"));
		as(ZHANGSAN);
		// Offline, the detail never loads; likes, rules and the action button then do nothing,
		// while the more row still opens the log list.
		TestApp.offline();
		try {
			Activity all = open(GroupsDetailAllAvtivity.class, "id", g);
			all.findViewById(R.id.support_image).performClick();
			all.findViewById(R.id.rl_rules).performClick();
			assertEquals(null, shadowOf(all).getNextStartedActivity());
			Activity a = open(GroupsDetailMineAvtivity.class, "gid", g);
			a.findViewById(R.id.btn_function).performClick();
			a.findViewById(R.id.support_image).performClick();
			a.findViewById(R.id.rl_rules).performClick();
			assertEquals(null, ShadowDialog.getLatestDialog());
			assertEquals(null, shadowOf(a).getNextStartedActivity());
			a.findViewById(R.id.rl_more).performClick();
			assertEquals(GroupsLogListAvtivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		} finally {
			TestApp.online();
		}
	}
}
