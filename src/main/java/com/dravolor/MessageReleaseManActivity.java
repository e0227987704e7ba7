/*
 * A form screen for writing a news item, either new or, when started with a serialized "bb" bean,
 * an edit of a saved one, with fields for source, title, date, link and body plus one picture. The
 * picture comes from the camera or an album through a bottom popup and lives in the static
 * Bimp.tempSelectBitmap list and Bimp.max counter, which other screens share. A saved item's
 * remote picture shows in a second grid instead. The bottom bar previews the form in another
 * screen, or sends it as a multipart Volley request that either saves it as a draft or publishes
 * it. On success, a dialog closes the screens listed in PublicWay.activityList and resets the
 * shared selection.
 */
package com.dravolor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dravolor.bean.BaseBean;
import com.dravolor.bean.PreViewBean;
import com.dravolor.bean.ReleaseBean;
import com.dravolor.constant.Constants;
import com.dravolor.demo.image.ImagePagerActivity;
import com.dravolor.demo.image.MyGridAdapter;
import com.dravolor.demo.image.NoScrollGridView;
import com.dravolor.photo.activity.AlbumActivity;
import com.dravolor.photo.activity.GalleryActivity;
import com.dravolor.photo.util.Bimp;
import com.dravolor.photo.util.BitmapCache;
import com.dravolor.photo.util.FileUtils;
import com.dravolor.photo.util.ImageItem;
import com.dravolor.photo.util.PublicWay;
import com.dravolor.photo.util.Res;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.GsonUtil;
import com.dravolor.util.ImageUtils;
import com.dravolor.util.MultipartRequest;
import com.dravolor.util.ToastUtil;
import com.dravolor.util.Util;
import com.dravolor.widget.AlertDialogCustom;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * All clicks on the title bar, bottom bar, date field and delete label come to onClick and are
 * told apart by view id.
 */
public class MessageReleaseManActivity extends Activity implements OnClickListener {
	/**
	 * Request code for the camera intent from photo(); onActivityResult only handles this code.
	 */
	private static final int TAKE_PICTURE = 0x000001;
	private Calendar calendar = null;
	private TextView time;
	private PopupWindow pop = null;
	private Context mContext;
	Button b1;
	Button b2;
	Button b3;
	/**
	 * File URI the camera is told to write to; photo() sets it and onActivityResult reads the
	 * picture back from it.
	 */
	Uri mUri;
	private RequestQueue mSingleQueue;

	private TextView timeContent;
	LinearLayout mylinear1;
	LinearLayout mylinear2;
	LinearLayout mylinear3;
	LinearLayout mylinear4;
	TextView t1;
	TextView t2;
	TextView t3;
	private Activity myThis;
	private ImageView mImageView;
	// 相机
	Bitmap cameraBitmap;
	/**
	 * Grid for the saved item's remote image URL, shown in place of the local picker grid when the
	 * bean carries an image.
	 */
	NoScrollGridView netGridView;
	TextView deleteView;
	EditText EditTextFrom;
	EditText EditTextTitle;
	TextView release_edit_time;
	EditText EditTextURl;
	EditText EditTextContent;
	// 保存的bean
	ReleaseBean.Bean bb;
	private View parentView;
	private GridView noScrollgridview;
	private GridAdapter adapter;
	private LinearLayout ll_popup;
	
	/**
	 * One progress dialog is shared by save and publish; a response, a failure or the back key
	 * closes it.
	 */
	private ProgressDialog mPrgDlg = null;
	
	public static Bitmap bimap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(
				R.layout.message_release_man_activity, null);
		setContentView(parentView);
		// Edit mode: the body arrives URL-encoded and is decoded here. An image path is kept only
		// if it ends, in any case, with one of five picture extensions; "a.PNG" stays, "a.pdf"
		// becomes "", and onResume then shows the local picker instead of the remote grid.
		if (getIntent().hasExtra("bb")) {
			bb = (ReleaseBean.Bean) this.getIntent().getSerializableExtra("bb");
			bb.content = URLDecoder.decode(bb.content);
			if (bb.img != null
					&& !bb.img.toLowerCase().endsWith(".bmp")
					&& !bb.img.toLowerCase().endsWith(".jpg")
					&& !bb.img.toLowerCase().endsWith(".jpeg")
					&& !bb.img.toLowerCase().endsWith(".png")
					&& !bb.img.toLowerCase().endsWith(".gif")) {
				bb.img = "";
			}

		}
		StatusBarCompat.compat(this, 0xffee2d2d);

		mContext = this.getBaseContext();
		myThis = this;
		// One request queue on the application context carries both the save and the publish
		// request.
		mSingleQueue = Volley.newRequestQueue(getApplicationContext());
		ImageView ImageBack = (ImageView) this
				.findViewById(R.id.com_title_back);

		ImageBack.setOnClickListener(this);

		TextView title1 = (TextView) this.findViewById(R.id.com_title_title);
		title1.setText("发布新闻");
		ImageView title3 = (ImageView) this.findViewById(R.id.com_title_right);
		title3.setBackgroundResource(R.drawable.message_save_entry);
		title3.setOnClickListener(this);

		EditTextFrom = (EditText) this
				.findViewById(R.id.release_edit_title_from);
		EditTextTitle = (EditText) this.findViewById(R.id.release_edit_title);
		release_edit_time = (TextView) this
				.findViewById(R.id.release_edit_time);
		release_edit_time.setOnClickListener(this);
		// New items default to today as yyyy-MM-dd; in edit mode onResume replaces this with the
		// bean's builttime.
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateNowStr = sdf.format(d);
		release_edit_time.setText(dateNowStr);
		EditTextURl = (EditText) this.findViewById(R.id.release_edit_url);
		EditTextContent = (EditText) this
				.findViewById(R.id.release_edit_content);
		EditTextContent.setMovementMethod(ScrollingMovementMethod
				.getInstance());
		// Puts the cursor after any existing body text.
		EditTextContent.setSelection(EditTextContent.getText().length(),
				EditTextContent.getText().length());

		netGridView = (NoScrollGridView) this.findViewById(R.id.gridView_net);
		// Res.init runs before Init, and BitmapCache gets the add-picture placeholder before the
		// picker grid is built.
		Res.init(MessageReleaseManActivity.this);
		BitmapCache.bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused);
		Init();
		deleteView = (TextView) this.findViewById(R.id.delete_photo_image);
		deleteView.setOnClickListener(this);
		mylinear1 = (LinearLayout) this.findViewById(R.id.com_bottom_1);
		mylinear2 = (LinearLayout) this.findViewById(R.id.com_bottom_2);
		mylinear3 = (LinearLayout) this.findViewById(R.id.com_bottom_3);
		mylinear4 = (LinearLayout) this.findViewById(R.id.com_bottom_4);
		// Only three bottom slots are used, relabelled here as preview, save and publish.
		mylinear4.setVisibility(View.GONE);

		mylinear1.setOnClickListener(this);

		mylinear2.setOnClickListener(this);

		mylinear3.setOnClickListener(this);

		b1 = (Button) this.findViewById(R.id.com_bottom_image1);
		b2 = (Button) this.findViewById(R.id.com_bottom_image2);
		b3 = (Button) this.findViewById(R.id.com_bottom_image3);
		t1 = (TextView) this.findViewById(R.id.com_bottom_name_1);
		t2 = (TextView) this.findViewById(R.id.com_bottom_name_2);
		t3 = (TextView) this.findViewById(R.id.com_bottom_name_3);
		t1.setText("预览");
		t2.setText("保存");
		t3.setText("发布");

		b1.setBackgroundResource(R.drawable.detail_preview_off);
		t1.setTextColor(0xff313131);
		b2.setBackgroundResource(R.drawable.detail_save_off);
		t2.setTextColor(0xff313131);
		b3.setBackgroundResource(R.drawable.detail_release_off);
		t3.setTextColor(0xff313131);

		// Back closes the progress dialog but does not cancel the request, so a late response
		// still shows its dialog or toast. A touch outside the dialog does not close it.
		mPrgDlg = new ProgressDialog(this) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					mPrgDlg.dismiss();
				}
				return super.onKeyDown(keyCode, event);
			}
		};
		mPrgDlg.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onRestart() {
		// Returning from the album, gallery or camera reruns loading() so the picker grid shows
		// the new selection.
		adapter.update();
		super.onRestart();
	}

	/**
	 * Holds at most the saved item's one image URL. It stays the same list across resumes while
	 * the adapter over it is rebuilt.
	 */
	final ArrayList<String> imageUrls = new ArrayList<String>();
	MyGridAdapter myGridAdapter;
	boolean filled;

	@Override
	protected void onResume() {
		super.onResume();
		
	
		// A fresh adapter is made on every resume, over the same imageUrls list.
		myGridAdapter = new MyGridAdapter(imageUrls, getBaseContext());
		netGridView.setAdapter(myGridAdapter);
		if (bb != null) {
			// The saved values fill the form once; later resumes (back from preview, album or
			// camera) keep the user's edits.
			if (!filled) {
			filled = true;
			EditTextFrom.setText(bb.from);
			EditTextTitle.setText(bb.title);
			release_edit_time.setText(bb.builttime);

			if (bb.is_link.equalsIgnoreCase("0")) {
				EditTextURl.setText("");
			} else {
				EditTextURl.setText(bb.link_url);
			}
			EditTextContent.setText(bb.content);
			}
			// The isEmpty check keeps repeated resumes from adding bb.img twice. The array is a
			// snapshot passed to the full-screen pager, and the tapped position becomes its start
			// index.
			if (bb.img != null && !bb.img.isEmpty()) {
				if (imageUrls.isEmpty()) {
					imageUrls.add(bb.img);
				}
				final String[] urls = new String[imageUrls.size()];
				for (int i = 0; i < urls.length; i++) {
					urls[i] = imageUrls.get(i);
				}
				netGridView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// mContext is the base context, not an Activity, so starting an
								// activity from it needs FLAG_ACTIVITY_NEW_TASK.
								Intent intent = new Intent(mContext,
										ImagePagerActivity.class);
								intent.putExtra("image_urls", urls);
								intent.putExtra("image_index", position);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(intent);
							}
						});
				myGridAdapter.notifyDataSetChanged();
				adapter.notifyDataSetChanged();
				noScrollgridview.setVisibility(View.GONE);
				netGridView.setVisibility(View.VISIBLE);
			} else {
				myGridAdapter.notifyDataSetChanged();
				adapter.notifyDataSetChanged();
				if (Bimp.tempSelectBitmap.size() >= 0) {
					noScrollgridview.setVisibility(View.VISIBLE);
					netGridView.setVisibility(View.GONE);
				} else {
					noScrollgridview.setVisibility(View.GONE);
					netGridView.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// New item: only the local picker grid is visible.
			adapter.notifyDataSetChanged();
			myGridAdapter.notifyDataSetChanged();
			noScrollgridview.setVisibility(View.VISIBLE);
			netGridView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			// Resets the shared selection and counter so the next picker session starts empty.
			Bimp.tempSelectBitmap.clear();
			Bimp.max = 0;
			MessageReleaseManActivity.this.finish();
			break;
		case R.id.com_title_right:
			// 保存列表页面
			ReleaseSaveListFragment.releaseType = 0;
			// CLEAR_TOP reuses an existing list screen instead of stacking a new one; releaseType
			// is set on the static field first so the list can read it.
			Intent intent0 = new Intent(mContext, ReleaseSaveListActivity.class);
			intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent0);
			break;
		case R.id.com_bottom_1:
			// 预览
			String url = EditTextURl.getText().toString();
			PreViewBean pb = new PreViewBean();

			if (url.startsWith("http://") || url.startsWith("https://")) {
				pb.link_url = url;
				pb.is_link = "1";
			} else {
				pb.is_link = "0";
			}
			pb.comeFrom = EditTextFrom.getText().toString();
			pb.title_name = EditTextTitle.getText().toString();
			pb.time = release_edit_time.getText().toString();
			pb.content = EditTextContent.getText().toString();
			// imageFrom is "0" for exactly one local pick, "1" for a saved remote picture with an
			// image extension, and "-1" for none. With two local picks the first test fails, so a
			// saved picture or "-1" is used instead.
			if (Bimp.tempSelectBitmap.size() == 1) {
				pb.imgPath = new String[1];
				pb.imgPath[0] = Bimp.tempSelectBitmap.get(0).getImagePath();
				pb.imageFrom = "0";
			} else if (bb != null&&bb.img != null
					&& (bb.img.toLowerCase().endsWith(".bmp")
                    || bb.img.toLowerCase().endsWith(".jpg")
                    || bb.img.toLowerCase().endsWith(".jpeg")
                    || bb.img.toLowerCase().endsWith(".png")
                    || bb.img.toLowerCase().endsWith(".gif"))) {
				pb.imageFrom = "1";
				pb.imgPath = new String[] { bb.img };
			} else {
				pb.imgPath = null;
				pb.imageFrom = "-1";
			}
			Intent intent = new Intent(mContext, GlobalPreViewActivity.class);
			intent.putExtra("pb", pb);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.com_bottom_2:
			// Saving a draft needs only a title; publishing checks more fields.
			if (EditTextTitle.getText().toString().isEmpty()) {
				Toast.makeText(mContext, "请输入标题", Toast.LENGTH_SHORT).show();
				return;
			}
			File file = null;
			// Only the first selected image is uploaded. It is written to a file named by the
			// current millis, and its bitmap is recycled afterwards; the selection then drops it and
			// decodes the image again when it is next drawn or sent. file stays null when nothing is
			// selected.
			if (Bimp.tempSelectBitmap.size() > 0) {
				Bitmap bitmap = Bimp.tempSelectBitmap.get(0).getBitmap();
				String fileName = String.valueOf(System.currentTimeMillis());
				file = FileUtils.saveBitmap(bitmap, fileName);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					Bimp.tempSelectBitmap.get(0).setBitmap(null);
				}
			}
			// The edit/add choice and the id come from bb, so a draft opened from the list updates
			// that record.
			Map<String, String> params = new HashMap<String, String>();
			if (bb != null) {
				params.put("id", bb.id);
				params.put("action", "edit");
			} else {
				params.put("action", "add");
			}
			params.put("w_i_t_id", "1");
			params.put("uid", Util.getUid(mContext));
			params.put("ifrom", EditTextFrom.getText().toString());
			params.put("title", EditTextTitle.getText().toString());
			params.put("content", EditTextContent.getText().toString());
			params.put("link_url", EditTextURl.getText().toString());
			if (EditTextURl.getText().toString().startsWith("http://")||EditTextURl.getText().toString().startsWith("https://")) {
				params.put("is_link", "1");
			} else {
				params.put("is_link", "0");
			}
			// is_up "0" marks a draft; publish sends "1" with otherwise the same fields.
			// createtime and updatetime go out empty.
			params.put("is_up", "0");
			params.put("builttime", release_edit_time.getText().toString());
			params.put("createtime", "");
			params.put("updatetime", "");
			// 发送保存请求
			if (mPrgDlg != null) {
				mPrgDlg.setMessage("正在保存.....");
				mPrgDlg.show();
			}
			// The arguments are URL, success listener, error listener, file part name "photo", the
			// saved image file (null when nothing is picked) and the text fields. This request
			// keeps Volley's default retry policy.
			MultipartRequest multipartRequest = new MultipartRequest(
					Constants.MESSAGE_Save_URL,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String s) {
							// The reply is parsed into BaseBean; status 1 means success, and any
							// other status shows the server's info text.
							BaseBean b = GsonUtil.json2Bean(s, BaseBean.class);
							if (b.getStatus() == 1) {
								// The dialog's button finishes every screen in
								// PublicWay.activityList, clears the shared selection and counter,
								// then closes this screen.
								AlertDialogCustom da = new AlertDialogCustom(
										MessageReleaseManActivity.this)
										.builder()
										.setTitle("温馨提示")
										.setMsg("保存成功")
										.setPositiveButton(
												"我知道了",
												new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														for (int i = 0; i < PublicWay.activityList
																.size(); i++) {
															if (null != PublicWay.activityList
																	.get(i)) {
																PublicWay.activityList
																		.get(i)
																		.finish();
															}
														}
														PublicWay.activityList
																.clear();
														Bimp.max = 0;
														Bimp.tempSelectBitmap
																.clear();
														MessageReleaseManActivity.this
																.finish();
													}
												});
								if (mPrgDlg != null) {
									mPrgDlg.dismiss();
								}
								da.show();
							} else {
								showFailure(b.getInfo());
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							// Every Volley failure, timeouts included, shows the same fixed
							// network-error text.
							showFailure("网络错误");
						}
					}, "photo", file, params);
			// 将请求添加到队列中
			mSingleQueue.add(multipartRequest);
			break;
		case R.id.com_bottom_3:
			// 网络请求，发布
			// 校验信息是否填完整
			if (EditTextFrom.getText().toString().isEmpty()
					|| EditTextTitle.getText().toString().isEmpty()
					|| release_edit_time.getText().toString().isEmpty()
					|| (EditTextContent.getText().toString().isEmpty() && EditTextURl
							.getText().toString().isEmpty())) {
				Toast.makeText(mContext, "请把信息输入完整", Toast.LENGTH_SHORT).show();
				return;
			}
			// Same image step as save: the first pick is written to a millis-named file and its
			// bitmap released.
			File file1 = null;
			if (Bimp.tempSelectBitmap.size() > 0) {
				Bitmap bitmap = Bimp.tempSelectBitmap.get(0).getBitmap();
				String fileName = String.valueOf(System.currentTimeMillis());
				file1 = FileUtils.saveBitmap(bitmap, fileName);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					Bimp.tempSelectBitmap.get(0).setBitmap(null);
				}
			}
			Map<String, String> params1 = new HashMap<String, String>();
			if (bb != null) {
				params1.put("id", bb.id);
				params1.put("action", "edit");
			} else {
				params1.put("action", "add");
			}
			params1.put("w_i_t_id", "1");
			params1.put("uid", Util.getUid(mContext));
			params1.put("ifrom", EditTextFrom.getText().toString());
			params1.put("title", EditTextTitle.getText().toString());
			params1.put("content", EditTextContent.getText().toString());
			params1.put("link_url", EditTextURl.getText().toString());
			if (EditTextURl.getText().toString().startsWith("http://")||EditTextURl.getText().toString().startsWith("https://")) {
				params1.put("is_link", "1");
			} else {
				params1.put("is_link", "0");
			}
			// is_up "1" is the one field value that differs from the draft request.
			params1.put("is_up", "1");
			params1.put("builttime", release_edit_time.getText().toString());
			params1.put("createtime", "");
			params1.put("updatetime", "");
			// 发送发布请求
			if (mPrgDlg != null) {
				mPrgDlg.setMessage("正在发布.....");
				mPrgDlg.show();
			}
			MultipartRequest multipartRequest1 = new MultipartRequest(
					Constants.MESSAGE_Release_URL,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String s) {
							BaseBean b = GsonUtil.json2Bean(s, BaseBean.class);
							if (b.getStatus() == 1) {
								AlertDialogCustom da = new AlertDialogCustom(
										MessageReleaseManActivity.this)
										.builder()
										.setTitle("温馨提示")
										.setMsg("发布成功")
										.setPositiveButton(
												"我知道了",
												new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														for (int i = 0; i < PublicWay.activityList
																.size(); i++) {
															if (null != PublicWay.activityList
																	.get(i)) {
																PublicWay.activityList
																		.get(i)
																		.finish();
															}
														}
														PublicWay.activityList
																.clear();
														Bimp.max = 0;
														Bimp.tempSelectBitmap
																.clear();
														MessageReleaseManActivity.this
																.finish();

													}
												});
								if (mPrgDlg != null) {
									mPrgDlg.dismiss();
								}
								da.show();
							} else {
								showFailure(b.getInfo());
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							showFailure("网络错误");
						}
					}, "photo", file1, params1);

			// Publishing allows a 60000 ms initial timeout, with Volley's default retry count and
			// backoff multiplier; the save request keeps Volley's shorter default.
			multipartRequest1.setRetryPolicy(new DefaultRetryPolicy(60000,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			// 将请求添加到队列中

			mSingleQueue.add(multipartRequest1);
			break;
		case R.id.release_edit_time:
			// The picker opens on today, not on the date already in the field. DatePicker months
			// are zero-based, hence the +1, and nothing is zero-padded: month index 2, day 5
			// writes "-3-5", where onCreate writes "-03-05".
			calendar = Calendar.getInstance();
			DatePickerDialog datePickerDialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							release_edit_time.setText(new StringBuilder()
									.append(year).append("-")
									.append((monthOfYear + 1)).append("-")
									.append(dayOfMonth));
						}
					}, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.show();
			break;
		case R.id.delete_photo_image:
			// Clears the local picks. In edit mode it also blanks bb.img and imageUrls, so later
			// resumes and preview see no saved picture and the picker grid stays in front.
			Bimp.max = 0;
			Bimp.tempSelectBitmap.clear();
			adapter.update();
			myGridAdapter.notifyDataSetChanged();
			if (bb != null) {
				bb.img = "";
				imageUrls.clear();
			}
			netGridView.setVisibility(View.GONE);
			noScrollgridview.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	// A refused or failed save or publish closes the progress dialog and says why.
	private void showFailure(String text) {
		if (mPrgDlg != null) {
			mPrgDlg.dismiss();
		}
		ToastUtil.showToast(mContext, text);
	}

	@TargetApi(Build.VERSION_CODES.M)
	public boolean requestPhotoPermissions(int code) {
		boolean isOk = false;
		if(code == 200){
			if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
					checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
			} else {
				isOk = true;
			}
		} else {
			if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
			} else {
				isOk = true;
			}
		}
		return isOk;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 200:
				// Request codes match requestPhotoPermissions. On a grant, this repeats what
				// the popup button would have done.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
						grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					photo();
					pop.dismiss();
					ll_popup.clearAnimation();
				} else {
					Toast.makeText(this, "您有权限没被允许", Toast.LENGTH_SHORT).show();
				}

				break;
			case 201:
				// On a storage grant this opens the album, as the album button would have.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent(MessageReleaseManActivity.this,
							AlbumActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_translate_in,
							R.anim.activity_translate_out);
					pop.dismiss();
					ll_popup.clearAnimation();
				} else {
					Toast.makeText(this, "您有权限没被允许", Toast.LENGTH_SHORT).show();
				}

				break;
		}
	}

	/**
	 * 初始化图片相关弹窗、按钮
	 */
	public void Init() {

		// The popup is built once per activity and reused. A background drawable plus
		// outside-touchable lets taps outside it close it.
		pop = new PopupWindow(this);

		View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
				null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		// A tap on the popup's backdrop closes it like the cancel button.
		parent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Below Android M there is no runtime check. On M and above the camera opens here
				// only if both permissions are already held.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || requestPhotoPermissions(200)) {
					photo();
					pop.dismiss();
					ll_popup.clearAnimation();
				}
			}
		});
		bt2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || requestPhotoPermissions(201)) {
					Intent intent = new Intent(MessageReleaseManActivity.this,
							AlbumActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_translate_in,
							R.anim.activity_translate_out);
					pop.dismiss();
					ll_popup.clearAnimation();
				}
			}
		});
		bt3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// Every new instance starts with no picks, even if another screen left some in the shared
		// list.
		Bimp.tempSelectBitmap.clear();
		Bimp.max = 0;
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				initActivity(MessageReleaseManActivity.class);
				// getCount is 1, so position is always 0. With 0 or 1 picks, 0 < size-1 fails and
				// the popup opens; with 2 or more picks, GalleryActivity opens on the first.
				if (Bimp.tempSelectBitmap.size() - 1 > position) {
					Intent intent = new Intent(MessageReleaseManActivity.this,
							GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivity(intent);
				} else {
					ll_popup.startAnimation(AnimationUtils.loadAnimation(
							MessageReleaseManActivity.this,
							R.anim.activity_translate_in));
					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				}
			}
		});

	}

	void initActivity(Class<?> activity) {

	}

	public String getString(String s) {
		String path = null;
		if (s == null) {
			path = "";
		} else {
			for (int i = s.length() - 1; i > 0; i--) {
				s.charAt(i);
			}
		}
		return path;
	}

	public void photo() {
		Intent cameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The Images folder is created, but the camera output goes to a millis-named .jpg under
		// DCIM/Camera.
		File fileCam = new File(Environment.getExternalStorageDirectory()
				+ "/" + "Images");
		if (!fileCam.exists()) {
			fileCam.mkdirs();
		}
		mUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()
				+ "/" + Environment.DIRECTORY_DCIM + "/Camera/" + String.valueOf(System.currentTimeMillis())
				+ ".jpg"));
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
		cameraIntent.putExtra("return-data", true);
		startActivityForResult(cameraIntent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		switch (requestCode) {
			case TAKE_PICTURE:
				// A photo is taken only with fewer than 9 picks and RESULT_OK. It is read back
				// from mUri, shrunk by Bimp.revitionImageSize, turned by its EXIF angle, and saved
				// to a new millis-named file whose path the new item stores. Any exception drops
				// the photo after logging.
				if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {
					try {
						String fileName = String.valueOf(System.currentTimeMillis());
						ImageItem takePhoto = new ImageItem();
						takePhoto.imagePath = mUri.getPath();
						int degree = ImageUtils.readPictureDegree(takePhoto.imagePath);
						Bitmap bitmap = ImageUtils.rotateBitmap(degree, Bimp.revitionImageSize(mUri.getPath()));

						takePhoto.imagePath = FileUtils.saveBitmap(bitmap, fileName).getAbsolutePath();
						Bimp.tempSelectBitmap.add(takePhoto);
					} catch (Exception e) {
						Log.e("error", "从相机中获取图片失败=====");
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
		}
	}


	/**
	 * Back finishes every listed screen, resets the shared selection and closes this one. True is
	 * returned for every key, so no key reaches the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			for (int i = 0; i < PublicWay.activityList.size(); i++) {
				if (null != PublicWay.activityList.get(i)) {
					PublicWay.activityList.get(i).finish();
				}
			}
			PublicWay.activityList.clear();
			Bimp.tempSelectBitmap.clear();
			Bimp.max = 0;
			this.finish();
		}
		return true;
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		public int getCount() {
			return 1;
		}

		public Object getItem(int arg0) {

			return null;
		}

		public long getItemId(int arg0) {

			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The placeholder is decoded from resources again on each bind.
			if (Bimp.tempSelectBitmap.isEmpty()) {
				holder.image
						.setImageBitmap(BitmapFactory.decodeResource(
								getResources(),
								R.drawable.icon_addpic_unfocused));
			} else {
				holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position)
						.getBitmap());
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * The no-argument Handler binds to the thread that builds the adapter, the UI thread in
		 * Init, so the activity's adapter refreshes there and not on the loading thread.
		 */
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
					case 1:
						adapter.notifyDataSetChanged();
						break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * A background thread steps Bimp.max up by one until it equals the number of picks,
		 * posting a refresh after each step and once more at the end. From max 0 with 2 picks, it
		 * posts at 1, at 2, then once more when they match: three refreshes.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (Bimp.max == Bimp.tempSelectBitmap.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							Bimp.max += 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		}
	}
}
