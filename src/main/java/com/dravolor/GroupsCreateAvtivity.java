/*
 * Screen for creating a group: the user fills in text fields, picks a logo from the gallery or the
 * camera, ticks the agreement box, confirms in a dialog, and the form is sent as a multipart
 * upload through a Volley queue. The logo's local file path lives in pathImage, which
 * onActivityResult sets, the delete button clears and post_group reads; an empty path blocks
 * sending. Before upload the logo is decoded with a requested size of 240 by 240, turned by the
 * angle read from the file and saved into a dravolor/images folder, and that saved copy is what
 * gets sent. A reply with status 1 shows a success dialog whose button closes the screen.
 */
package com.dravolor;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dravolor.bean.BaseBean;
import com.dravolor.constant.Constants;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.BitmapUtil;
import com.dravolor.util.FileUtils;
import com.dravolor.util.Getdate;
import com.dravolor.util.GsonUtil;
import com.dravolor.util.ImageUtils;
import com.dravolor.util.MultipartRequest2;
import com.dravolor.util.ToastUtil;
import com.dravolor.util.Util;
import com.dravolor.widget.AlertDialogCustom;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GroupsCreateAvtivity extends Activity implements View.OnClickListener {
	private Button btn_agreement;
	private Button btn_function;
	private CheckBox checkbox_agreement;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult matches on them to choose
	 * between the gallery branch and the camera branch.
	 */
	private final int IMAGE_OPEN = 10008;
	private final int TAKE_PICTURE = 10009;

	private ImageView imageview_groups_logo;
	private EditText editview_name;
	private EditText editview_createtime;
	private EditText editview_introduction;
	private EditText editview_kouhao;
	private EditText editview_rules;
	private EditText editview_license;
	private Button btn_delete_img;
	private Context mContext;

	private RequestQueue mSingleQueue;

	/**
	 * uid is parsed from Util.getUid in onCreate; id is set to 1 there, and both go into the form
	 * as text.
	 */
	private int uid;
	private int id;

	/**
	 * Local path of the chosen logo; empty means no logo, and post_group then only shows a toast.
	 */
	private String pathImage = "";

	private boolean isSelected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_groups_create);
		StatusBarCompat.compat(this, 0xFFEE2D2D);
		mContext = getBaseContext();
		id = 1;
		// Util.getUid gives a String that is parsed to int here; the value is sent as the uid
		// field.
		uid = Integer.parseInt(Util.getUid(mContext));
		initView();
		// post_group adds its upload request to this queue.
		mSingleQueue = Volley.newRequestQueue(getApplicationContext());
	}

	private void initView() {
		TextView com_title_title = (TextView) findViewById(R.id.com_title_title);
		com_title_title.setText("创建协会");

		LinearLayout com_title_right = (LinearLayout) findViewById(R.id.com_title_right);
		com_title_right.setVisibility(View.INVISIBLE);

		ImageView com_title_back = (ImageView) findViewById(R.id.com_title_back);
		com_title_back.setOnClickListener(this);
		btn_delete_img = (Button) findViewById(R.id.btn_delete_img);
		btn_delete_img.setOnClickListener(this);
		btn_delete_img.setVisibility(View.INVISIBLE);

		imageview_groups_logo = (ImageView) findViewById(R.id.imageview_groups_logo);
		imageview_groups_logo.setOnClickListener(this);

		editview_name = (EditText) findViewById(R.id.editview_name);
		editview_createtime = (EditText) findViewById(R.id.editview_createtime);
		editview_introduction = (EditText) findViewById(R.id.editview_introduction);
		editview_kouhao = (EditText) findViewById(R.id.editview_kouhao);
		editview_rules = (EditText) findViewById(R.id.editview_rules);
		editview_license = (EditText) findViewById(R.id.editview_license);

		// The field cannot take keyboard focus; the Getdate object built next is handed this
		// activity and the field.
		editview_createtime.setFocusable(false);
		new Getdate(this, editview_createtime);

		checkbox_agreement = (CheckBox) findViewById(R.id.checkbox_agreement);
		btn_agreement = (Button) findViewById(R.id.btn_agreement);
		btn_function = (Button) findViewById(R.id.btn_function);

		// The create button follows the agreement box: checked enables it, unchecked disables it.
		checkbox_agreement
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						btn_function.setEnabled(isChecked);
					}
				});
		// Setting an unchecked box to false does not change its state, so the listener may not
		// run; the button is therefore also disabled directly.
		checkbox_agreement.setChecked(false);
		btn_function.setEnabled(false);
		btn_agreement.setOnClickListener(this);
		btn_function.setOnClickListener(this);
	}

	/**
	 * Builds a dialog with gallery, camera and cancel buttons; each button dismisses it after
	 * acting.
	 */
	private void photoChooseDialog() {
		View view = getWindow().getLayoutInflater().inflate(
				R.layout.photo_choose_dialog, null);
		Button tuku = (Button) view.findViewById(R.id.tuku);
		Button paizhao = (Button) view.findViewById(R.id.paizhao);
		Button quxiao = (Button) view.findViewById(R.id.quxiao);

		final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
		tuku.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gallery pick over external images; the chosen item's content URI returns to
				// onActivityResult under IMAGE_OPEN.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				GroupsCreateAvtivity.this.startActivityForResult(intent,IMAGE_OPEN);
				dialog.dismiss();
			}
		});
		paizhao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photo();
				dialog.dismiss();
			}
		});
		quxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();

		// y is set to the display height to push the window toward the bottom, and the width spans
		// the screen.
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();

		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// Applies the edited attributes to the dialog's window before it is shown.
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Camera capture with no output URI, so the camera returns a small bitmap in the extras under
	 * data, which the TAKE_PICTURE branch reads.
	 */
	private void photo() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			finish();
			break;
		case R.id.imageview_groups_logo:
			photoChooseDialog();
			break;
		// Back to the placeholder with an empty path, so post_group will not send until a new logo
		// is chosen.
		case R.id.btn_delete_img:
			imageview_groups_logo.setImageResource(R.drawable.selector_addpic);
			pathImage = "";
			btn_delete_img.setVisibility(View.INVISIBLE);
			break;
		// Only reachable once the agreement box is checked; the request goes out only from the
		// confirm button, while the cancel handler does nothing itself.
		case R.id.btn_function:// 点击创建
			AlertDialogCustom dialog = new AlertDialogCustom(this)
					.builder()
					.setTitle("温馨提示")
					.setMsg("确认创建协会？")
					.setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					})
					.setPositiveButton("确认", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							post_group();// 发送网络请求
						}
					});
			dialog.show();
			break;
		}
	}

	/**
	 * Sends the group form; without a logo path it shows a toast and makes no request.
	 */
	private void post_group() {
		if (TextUtils.isEmpty(pathImage)) {
			ToastUtil.showToast(mContext, "请选择协会logo后创建！");
		} else {
			// The upload uses a reduced copy: decode with a requested size of 240 by 240, rotate
			// by the file's stored angle, then save it under the source file's name in
			// dravolor/images.
			Bitmap bitmap = BitmapUtil.decodeBitmapInReqSize(pathImage, 240, 240);
			File cacheFileDir = FileUtils.createFileDir(getApplicationContext(),"dravolor/images");

			String cacheFileName = FileUtils.getFileName(pathImage);// 新文件的名称

			int angle = ImageUtils.readPictureDegree(pathImage);
			bitmap = ImageUtils.rotateBitmap(angle, bitmap);
			FileUtils.savaBitmap(null, cacheFileDir, cacheFileName, bitmap);
			// The bitmap is recycled once saved, since only the file on disk is sent.
			if (null != bitmap && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			// Points at the saved copy, which is sent under the field name photo.
			File file = new File(cacheFileDir, cacheFileName);

			String name = editview_name.getText().toString();
			String kouhao = editview_kouhao.getText().toString();
			String infor = editview_introduction.getText().toString();
			String zhangcheng = editview_rules.getText().toString();
			String tiaokuan = editview_license.getText().toString();

			// All values are strings; builttime is the date field's text and caiwu goes as an
			// empty string.
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", uid + "");
			params.put("id", id + "");
			params.put("name", name);
			params.put("builttime", editview_createtime.getText().toString());
			params.put("kouhao", kouhao);
			params.put("infor", infor);
			params.put("zhangcheng", zhangcheng);
			params.put("tiaokuan", tiaokuan);
			params.put("caiwu", "");

			// The listener runs after the server replies; the raw body is parsed into BaseBean
			// before the status check.
			MultipartRequest2 multipartRequest = new MultipartRequest2("http://" + Constants.SERVER_NAME + "/api/moudle/group/post_group.php?action=add"
					, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							BaseBean baseBean = GsonUtil.json2Bean(response,BaseBean.class);
							// Only status 1 and network errors get a reply to the user; other
							// statuses show nothing. The chosen logo is kept until the group is made.
							if (baseBean.getStatus() == 1) {
								// Clearing the path after success means any further send would
								// need a new logo.
								pathImage = "";
								AlertDialogCustom dialog2 = new AlertDialogCustom(GroupsCreateAvtivity.this)
										.builder()
										.setTitle("温馨提示")
										.setMsg("已成功创建协会。")
										.setPositiveButton(
												"我知道了",
												new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														GroupsCreateAvtivity.this.finish();
													}
												});
								dialog2.show();
							} 
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtil.showToast(mContext, "网络错误");
						}
					}, "photo", file, params);
			mSingleQueue.add(multipartRequest);
		}

	}

	/**
	 * Handles both logo sources; a result that is not OK, or has another request code, leaves
	 * pathImage as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((resultCode == Activity.RESULT_OK) && (requestCode == IMAGE_OPEN)) {
			Uri uri = data.getData();
			// Only URIs with an authority are queried; the DATA column of the first row gives the
			// file path on disk.
			if (!TextUtils.isEmpty(uri.getAuthority())) {
				// 查询选择图片
				Cursor cursor = getContentResolver().query(uri,
						new String[] { MediaStore.Images.Media.DATA }, null,
						null, null);
				if (null == cursor) {
					return;
				}
				cursor.moveToFirst();
				pathImage = cursor.getString(cursor.getColumnIndex("_data"));
				cursor.close();

				// The preview is decoded to fit the ImageView and rotated; if that yields null the
				// placeholder stays and the delete button stays hidden, while pathImage keeps the
				// path.
				if (!TextUtils.isEmpty(pathImage)) {
					int angle = ImageUtils.readPictureDegree(pathImage);
					Bitmap bitmap = BitmapUtil.decodeBitmapInViewSize(imageview_groups_logo, pathImage);
					bitmap = ImageUtils.rotateBitmap(angle, bitmap);
					if (null == bitmap) {
						imageview_groups_logo.setImageResource(R.drawable.selector_addpic);
					} else {
						imageview_groups_logo.setImageBitmap(bitmap);
						btn_delete_img.setVisibility(View.VISIBLE);
					}
				}
			}

		} else if ((resultCode == Activity.RESULT_OK) && (requestCode == TAKE_PICTURE)) {
			// The camera bitmap is saved under a name made from the current time in milliseconds,
			// so a count of 12345 gives 12345.jpg inside dravolor/images, and pathImage points at
			// that file.
			String photoname = String.valueOf(System.currentTimeMillis());
			photoname += ".jpg";
			Bitmap bm = (Bitmap) data.getExtras().get("data");
			File cacheFileDir = FileUtils.createFileDir(getApplicationContext(),"dravolor/images");
			FileUtils.savaBitmap(null, cacheFileDir, photoname, bm);
			pathImage = cacheFileDir + File.separator + photoname;
			// The returned bitmap is recycled after saving; the preview below is decoded again
			// from the saved file, so one path feeds both the preview and the later upload.
			if (null != bm && !bm.isRecycled()) {
				bm.recycle();
			}
			int angle = ImageUtils.readPictureDegree(pathImage);
			Bitmap bitmap = BitmapUtil.decodeBitmapInViewSize(imageview_groups_logo, pathImage);
			bitmap = ImageUtils.rotateBitmap(angle, bitmap);
			if (null == bitmap) {
				imageview_groups_logo.setImageResource(R.drawable.selector_addpic);
			} else {
				imageview_groups_logo.setImageBitmap(bitmap);
				btn_delete_img.setVisibility(View.VISIBLE);
			}
		}
	}

}
