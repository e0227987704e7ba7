/*
 * Lets the user edit an existing group passed in by the launching intent. onCreate binds the
 * views, reads the serialized GroupsDetailBean stored under the key "bean", and fills the
 * read-only name and the five editable text fields. Tapping the logo opens a bottom sheet offering
 * a gallery pick or a camera capture; onActivityResult stores the chosen image's file path in
 * pathImage and shows a preview. The submit button sends the text fields, uid, group id and an
 * optional resized logo as a multipart request on a Volley queue. pathImage is the state shared
 * between picking an image and submitting.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dravolor.bean.BaseBean;
import com.dravolor.bean.GroupsDetailBean;
import com.dravolor.constant.Constants;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.BitmapUtil;
import com.dravolor.util.FileUtils;
import com.dravolor.util.GsonUtil;
import com.dravolor.util.ImageUtils;
import com.dravolor.util.MultipartRequest;
import com.dravolor.util.Util;
import com.dravolor.util.ViewFactory;
import com.dravolor.widget.AlertDialogCustom;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GroupsEditAvtivity extends Activity implements View.OnClickListener {
	
	private Context mContext;
	private RequestQueue mSingleQueue;
	private ImageView imageview_groups_logo;
	private TextView group_name;
	private EditText editview_introduction;
	private EditText editview_kouhao;
	private EditText editview_rules;
	private EditText editview_license;
	private EditText editView_caiwu;
	private Button btn_function;
	/**
	 * Request codes that tell the two image sources apart in onActivityResult; the start and
	 * result sides must use the same values.
	 */
	private final int IMAGE_OPEN = 10008;
	private final int TAKE_PICTURE = 10009;
	/**
	 * An empty string means no new logo was chosen, so post_group attaches no file; it is reset to
	 * empty after a successful post.
	 */
	private String pathImage = "";
	private boolean isSelected = false;
	/**
	 * The group being edited, taken from the intent extras; loadData fills the fields from it, and
	 * post_group sends its data.id as the record id.
	 */
	private GroupsDetailBean bean = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_groups_edit);
		StatusBarCompat.compat(this, 0xffee2d2d);
		mContext = getBaseContext();
		// initView must run before loadData, because loadData writes into the views that initView
		// looks up.
		initView();
		// A single queue per activity instance, reused by every submit.
		mSingleQueue = Volley.newRequestQueue(getApplicationContext());
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			if(bundle.containsKey("bean")){
				bean = (GroupsDetailBean)bundle.getSerializable("bean");
			}
		}
		loadData();
	}

	private void initView(){
		TextView title = (TextView)findViewById(R.id.com_title_title);
		title.setText("编辑协会");
		LinearLayout right = (LinearLayout)findViewById(R.id.com_title_right);
		// INVISIBLE rather than GONE, so the right-hand slot still takes up its space in the title
		// bar.
		right.setVisibility(View.INVISIBLE);
		ImageView back = (ImageView)findViewById(R.id.com_title_back);
		back.setOnClickListener(this);
		
		imageview_groups_logo = (ImageView)findViewById(R.id.imageview_groups_logo);
		imageview_groups_logo.setOnClickListener(this);
		group_name = (TextView)findViewById(R.id.group_name);
		editview_introduction = (EditText)findViewById(R.id.editview_introduction);
		editview_kouhao = (EditText)findViewById(R.id.editview_kouhao);
		editview_rules = (EditText)findViewById(R.id.editview_rules);
		editview_license = (EditText)findViewById(R.id.editview_license);
		editView_caiwu = (EditText)findViewById(R.id.editview_caiwu);
		btn_function = (Button)findViewById(R.id.btn_function);
		btn_function.setOnClickListener(this);
	}
	
	private void loadData(){
		// Without a bean, all fields keep their layout defaults.
		if(bean != null){
			ViewFactory.getImageView(imageview_groups_logo, bean.data.logo);
			group_name.setText(bean.data.name);
			editview_introduction.setText(bean.data.infor);
			editview_kouhao.setText(bean.data.kouhao);
			editview_rules.setText(bean.data.zhangcheng);
			editview_license.setText(bean.data.tiaokuan);
			editView_caiwu.setText(bean.data.caiwu);
		}
		
	}
	/**
	 * 相机或图库
	 */
	private void photoChooseDialog(){
		// The view is inflated with a null parent, so the dialog's own layout params decide its
		// size.
		View photoView = getWindow().getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
		Button tuku = (Button)photoView.findViewById(R.id.tuku);
		Button paizhao = (Button)photoView.findViewById(R.id.paizhao);
		Button quxiao = (Button)photoView.findViewById(R.id.quxiao);
		final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(photoView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.WRAP_CONTENT));
		tuku.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns a content URI, which onActivityResult resolves to a file path under
				// IMAGE_OPEN.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, IMAGE_OPEN);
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
		// A y offset equal to the display height pushes the window down as far as it can go, and
		// MATCH_PARENT width makes it a full-width bottom sheet; the attributes are applied before
		// show.
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = 0;
		params.y = this.getWindowManager().getDefaultDisplay().getHeight();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(params);
		// Tapping outside the sheet closes it, the same as the cancel button.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		
	}
	
	private void photo(){
		// No EXTRA_OUTPUT is given, so the camera returns only a small thumbnail in the "data"
		// extra, which onActivityResult reads.
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		   case R.id.com_title_back:
			   finish();
			   break;
		   case R.id.imageview_groups_logo:
			   photoChooseDialog();
			   break;
		   case R.id.btn_function:
			   post_group();
			   break;
		}
	}

	private void post_group(){
		File file = null;
		// Re-encodes the chosen image before upload: it is decoded at a requested size of 240 by
		// 240, rotated by its EXIF angle, and saved under its original file name in the
		// dravolor/images directory, and that copy is what gets sent.
		if(pathImage.length() > 0){
			Bitmap bitmap = BitmapUtil.decodeBitmapInReqSize(pathImage, 240, 240);
			File cacheFileDir = FileUtils.createFileDir(getApplicationContext(), "dravolor/images");
			String cacheFileName = FileUtils.getFileName(pathImage);
			int angle = ImageUtils.readPictureDegree(pathImage);
			bitmap = ImageUtils.rotateBitmap(angle, bitmap);
			FileUtils.savaBitmap(null, cacheFileDir, cacheFileName, bitmap);
			if(bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
			file = new File(cacheFileDir, cacheFileName);
		}
		String kouhao = editview_kouhao.getText().toString();
		String infor = editview_introduction.getText().toString();
		String zhangcheng = editview_rules.getText().toString();
		String tiaokuan = editview_license.getText().toString();
		String caiwu = editView_caiwu.getText().toString();
		
		// The keys are the server's form field names; every text field is sent, even when
		// unchanged or empty.
		Map<String, String> params = new HashMap<String, String>();
    	params.put("uid", Util.getUid(mContext));
    	params.put("id", String.valueOf(bean.data.id));
    	params.put("kouhao", kouhao);
    	params.put("infor", infor);
    	params.put("zhangcheng", zhangcheng);
    	params.put("tiaokuan", tiaokuan);
    	params.put("caiwu", caiwu);
    	MultipartRequest multipartRequest = new MultipartRequest("http://"+Constants.SERVER_NAME+"/api/moudle/group/post_group.php?action=edit", new Response.Listener<String>(){
		    @Override
		    public void onResponse(String response) {
		    	BaseBean base = GsonUtil.json2Bean(response, BaseBean.class);
		    	// Only status 1 gets a reply; any other status leaves the screen as it is, with no
		    	// message.
		    	if(base.getStatus() == 1){
		    		// Cleared so that a later submit does not upload the same logo again.
		    		pathImage = "";
		    		// The positive button finishes the activity, which returns the user to the
		    		// caller.
		    		AlertDialogCustom dialog = new AlertDialogCustom(GroupsEditAvtivity.this).builder().setTitle("温馨提示").
							setMsg("已成功编辑协会。").setPositiveButton("我知道了", new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									finish();
								}
							});
					dialog.show();
		    	}
		    }
		}, new Response.ErrorListener(){
		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	// Any Volley failure shows a short toast; the edited fields stay in place, so the
		    	// user can submit again.
		    	Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
		    }
		}, "photo", file, params);
        mSingleQueue.add(multipartRequest);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches require RESULT_OK, so a cancelled picker or camera leaves pathImage and
		// the preview unchanged.
		if (resultCode == Activity.RESULT_OK && requestCode == IMAGE_OPEN) {
			Uri uri = data.getData();
			// Only URIs with an authority, such as content URIs, are resolved through the
			// MediaStore DATA column; a URI without one is ignored.
			if (!TextUtils.isEmpty(uri.getAuthority())) {
				Cursor cursor = getContentResolver().query(uri,new String[] { MediaStore.Images.Media.DATA },null, null, null);
				if (null == cursor) return;
				cursor.moveToFirst();
				// The DATA column holds the image's absolute file path, which post_group later
				// decodes again.
				pathImage = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				if (!TextUtils.isEmpty(pathImage)) {
					int angle = ImageUtils.readPictureDegree(pathImage);
					// The preview is decoded to fit the view and rotated by its EXIF angle; if the
					// result is null, the placeholder drawable is shown instead.
					Bitmap bitmap = BitmapUtil.decodeBitmapInViewSize(imageview_groups_logo, pathImage);
					bitmap = ImageUtils.rotateBitmap(angle, bitmap);
					if (bitmap == null) {
						imageview_groups_logo.setImageResource(R.drawable.selector_addpic);
					} else {
						imageview_groups_logo.setImageBitmap(bitmap);
					}
				}
			}
		}else if(resultCode == Activity.RESULT_OK && requestCode == TAKE_PICTURE){
			// A millisecond timestamp name gives each capture its own file in the cache directory.
			String filename = String.valueOf(System.currentTimeMillis());
			filename = filename + ".jpg";
			
			Bundle extras = data.getExtras();
			Bitmap bm = (Bitmap) extras.get("data"); 
			File cacheFileDir = FileUtils.createFileDir(getApplicationContext(), "dravolor/images");
			FileUtils.savaBitmap(null, cacheFileDir, filename, bm);
			// pathImage now points at the saved copy, so both the preview and post_group read the
			// image from disk.
			pathImage = cacheFileDir + File.separator + filename;
			// The thumbnail is recycled once it has been written, since the preview decodes it
			// again from the file.
			if(bm != null && !bm.isRecycled()) bm.recycle();
			int angle = ImageUtils.readPictureDegree(pathImage);
			// Same decode, rotate and placeholder fallback as the gallery branch.
			Bitmap bitmap = BitmapUtil.decodeBitmapInViewSize(imageview_groups_logo, pathImage);
				bitmap = ImageUtils.rotateBitmap(angle, bitmap);
				if (bitmap == null) {
					imageview_groups_logo.setImageResource(R.drawable.selector_addpic);
				} else {
					imageview_groups_logo.setImageBitmap(bitmap);
				}
			
		}
	}
	
}
