/*
 * Lets the user compose a group log entry with a title, body text and one image, then upload it as
 * a multipart POST. The image list `selectedImages` is shared by reference with the inner grid
 * adapter. The adapter shows the chosen images plus an "add" cell while fewer than `SizeLimt`
 * images are chosen. Tapping the add cell opens a bottom chooser dialog for the gallery or the
 * camera. `onActivityResult` appends the returned image and refreshes the grid, and a long press
 * removes an image. `post_log` checks the image, title and content, builds the request and
 * enqueues it only after the user confirms.
 */
package com.dravolor;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dravolor.bean.BaseBean;
import com.dravolor.constant.Constants;
import com.dravolor.photo.util.ImageItem;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.FileUtils;
import com.dravolor.util.GsonUtil;
import com.dravolor.util.MenuGridView;
import com.dravolor.util.MultipartRequest;
import com.dravolor.util.ToastUtil;
import com.dravolor.util.Util;
import com.dravolor.util.ViewFactory;
import com.dravolor.widget.AlertDialogCustom;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupsLogCreateAvtivity extends Activity implements
		View.OnClickListener {
	private MenuGridView noScrollgridview;
	private ImageGridViewAdapter adapter;
	/**
	 * Holds the images shown in the grid and uploaded by `post_log`; the adapter keeps this same
	 * list object.
	 */
	public ArrayList<ImageItem> selectedImages = new ArrayList<ImageItem>();
	private Button btn_delete_img;
	private final int IMAGE_OPEN = 10008;// 打开图片
	private final int TAKE_PICTURE = 10009;// 相机
	private final int TAKE_PICTURE_ORIGINAL = 10011;
	private boolean isSelected = false;
	private Context mContext;
	private RequestQueue mSingleQueue;
	private int uid;
	private int id;
	private EditText editview_title;
	private EditText editview_content;
	private Button btn_function;
	/**
	 * Caps how many images may be chosen; `getCount`, `getView` and the grid click handler all
	 * compare against it.
	 */
	public static final int SizeLimt = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_groups_log_create);
		StatusBarCompat.compat(this, 0xFFEE2D2D);
		mContext = getBaseContext();
		// The stored uid is a string; if it is not numeric, `parseInt` throws and `onCreate`
		// fails.
		uid = Integer.parseInt(Util.getUid(mContext));
		// Defaults to 0 when the launching intent carries no "id" extra; it is sent as the "id"
		// form field.
		id = this.getIntent().getIntExtra("id", 0);
		initView();
		// The queue must exist before `post_log` can enqueue; it is created once per activity
		// instance.
		mSingleQueue=Volley.newRequestQueue(getApplicationContext());
	}

	private void initView() {
		TextView com_title_title = (TextView) findViewById(R.id.com_title_title);
		com_title_title.setText("发布日志");
		LinearLayout com_title_right = (LinearLayout) findViewById(R.id.com_title_right);
		com_title_right.setVisibility(View.INVISIBLE);
		ImageView com_title_back = (ImageView) findViewById(R.id.com_title_back);
		com_title_back.setOnClickListener(this);
		btn_delete_img = (Button) findViewById(R.id.btn_delete_img);
		btn_delete_img.setOnClickListener(this);
		btn_delete_img.setVisibility(View.INVISIBLE);
		// Starts every creation with no chosen images, so the grid first shows only the add cell.
		selectedImages.clear();
		noScrollgridview = (MenuGridView) findViewById(R.id.noScrollgridview);
		adapter = new ImageGridViewAdapter(GroupsLogCreateAvtivity.this,
				noScrollgridview, selectedImages);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long row) {
				// Position equal to the list size is the add cell. Example: with no images,
				// `getCount` is 1, so tapping position 0 gives 0 == 0 and 0 < 1, and the chooser
				// opens. With one image, position 0 opens the preview instead.
				if (position == selectedImages.size()
						&& selectedImages.size() < SizeLimt) {
					photoChooseDialog();
				} else {
					// Passes every chosen image as a file URI, with the tapped position, so the
					// gallery screen opens at that image.
					List<String> paths = new ArrayList<String>();
					for (int i = 0; i < selectedImages.size(); i++) {
						paths.add("file://"
								+ selectedImages.get(i).getImagePath());
					}
					final Bundle bundle = new Bundle();
					bundle.putSerializable("img", (Serializable) paths);
					final Intent intent = new Intent(mContext,
							GalleryShowActivity.class);
					intent.putExtra("position", position);
					intent.putExtras(bundle);
					startActivity(intent.setFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
			}
		});
		noScrollgridview
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						// Returning false leaves a long press on the add cell unconsumed, so no
						// removal dialog appears for it.
						if (position == selectedImages.size()) {
							return false;
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(
								GroupsLogCreateAvtivity.this);
						builder.setMessage("取消选择");
						builder.setTitle("提示");
						builder.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										cancelPhoto(position);
										dialog.dismiss();
									}
								});

						builder.setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
						return true;
					}
				});

		// Created inside `initView` on the UI thread, so its messages are handled on the main
		// looper.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only what == 1 rebinds the adapter to selectedImages. Other message codes are
				// ignored.
				switch (msg.what) {
				case 1:
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged(selectedImages);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		editview_title = (EditText) findViewById(R.id.editview_title);
		editview_content = (EditText) findViewById(R.id.editview_content);
		btn_function = (Button) findViewById(R.id.btn_function);
		btn_function.setOnClickListener(this);
	}

	/**
	 * Removes by grid index; the adapter shares this list, so a plain notify is enough to redraw.
	 */
	protected void cancelPhoto(int position) {
		selectedImages.remove(position);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Grid adapter that draws the chosen images from the shared list, followed by an add-picture
	 * cell while the list is below `SizeLimt`.
	 */
	private class ImageGridViewAdapter extends BaseAdapter implements
			AbsListView.OnScrollListener {
		private List<ImageItem> list = new ArrayList<ImageItem>();
		private ViewHolder holder;
		private View view;
		private boolean isFirstEnter = true;
		private Context context;
		private GridView gridView;
		private int firstVisibleItem;
		private int visibleItemCount;

		public ImageGridViewAdapter(Context mContext, GridView noScrollgridview,
				List<ImageItem> list) {
			this.context = mContext;
			this.gridView = noScrollgridview;
			// The list is kept by reference, so removals and additions on selectedImages are
			// visible to the adapter once notified.
			this.list = list;
			this.gridView.setOnScrollListener(this); // 这一句不写不会触发滚动事件
		}

		public void notifyDataSetChanged(List<ImageItem> list) {
			this.list = list;
			super.notifyDataSetChanged();
		}

		/**
		 * Worked cases: size 0 gives 1 (the add cell only). Size 1, which equals `SizeLimt`, gives
		 * 1 (the image only, no add cell). Any other size gives size + 1, where the extra cell is
		 * the add cell.
		 */
		public int getCount() {
			int count = 0;
			if (list.size() == SizeLimt) {
				count = list.size();
			} else if (list.size() == 0) {
				count = 1;
			} else {
				count = list.size() + 1;
			}
			return count;
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Each call inflates a fresh cell and does not reuse `convertView`, so the holder is
			// rebuilt every time.
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_published_grida, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) view
					.findViewById(R.id.item_grida_image);
			// The index just past the last image is the add cell; it is hidden when that index
			// reaches `SizeLimt`, that is, when the list is full.
			if (position == list.size()) {
				holder.imageView.setImageResource(R.drawable.selector_addpic);
				holder.imageView.setVisibility(View.VISIBLE);
				if (position == SizeLimt) {
					holder.imageView.setVisibility(View.GONE);
				}
			} else {
				ViewFactory.getImageView(holder.imageView, "file://"
						+ list.get(position).getImagePath());
			}

			return view;
		}

		public class ViewHolder {
			public ImageView imageView;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		/**
		 * Records the visible range on the adapter and clears `isFirstEnter` the first time any
		 * item is visible.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			this.firstVisibleItem = firstVisibleItem;
			this.visibleItemCount = visibleItemCount;
			if (isFirstEnter && visibleItemCount > 0) {
				isFirstEnter = false;
			}
		}

	}

	private Handler handler;

	/**
	 * Builds a full-width dialog pinned to the bottom of the screen. Gallery starts a pick with
	 * `IMAGE_OPEN`, camera calls `photo()`, and each button dismisses the dialog.
	 */
	private void photoChooseDialog() {
		View view = getWindow().getLayoutInflater().inflate(
				R.layout.photo_choose_dialog, null);
		Button tuku = (Button) view.findViewById(R.id.tuku);
		Button paizhao = (Button) view.findViewById(R.id.paizhao);
		Button quxiao = (Button) view.findViewById(R.id.quxiao);
		final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT));
		// 图库
		tuku.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, IMAGE_OPEN);
				dialog.dismiss();
			}
		});
		// 拍照
		paizhao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photo();
				dialog.dismiss();
			}
		});
		// 取消
		quxiao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting y to the display height pushes the dialog window to the bottom edge.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// 设置显示位置
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * No output file is supplied to the camera, so the result carries only a thumbnail bitmap in
	 * the "data" extra, which `onActivityResult` reads.
	 */
	private void photo() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	private String localTempImgFileName;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_groups_logo:
			photoChooseDialog();
			break;
		case R.id.com_title_back:
			GroupsLogCreateAvtivity.this.finish();
			break;
		// Only hides the button; the chosen images are left unchanged.
		case R.id.btn_delete_img:
			btn_delete_img.setVisibility(View.INVISIBLE);
			break;
		case R.id.btn_function:
			post_log();
			break;
		default:
			break;
		}
	}

	/**
	 * The checks run in order: at least one image, then a non-empty title, then non-empty content.
	 * Only the first failing check shows a toast, and nothing is sent.
	 */
	private void post_log() {
		List<File> files = new ArrayList<File>();
		for (int i = 0; i < selectedImages.size(); i++) {
			files.add(new File(selectedImages.get(i).getImagePath()));
		}
		if (files.size() == 0) {
			ToastUtil.showToast(mContext, "请选择日志图片！");
		} else {
			String title = editview_title.getText().toString();
			String content = editview_content.getText().toString();
			if (title.isEmpty()) {
				ToastUtil.showToast(mContext, "日志标题不能为空！");
			} else if (content.isEmpty()) {
				ToastUtil.showToast(mContext, "日志内容不能为！");
			} else {
				// Every form field is a string, so the integer id and uid are converted by
				// concatenation.
				Map<String, String> params=new HashMap<String,String>();
				params.put("id", id+"");
				params.put("uid", uid+"");
				params.put("title", title);
				params.put("content", content);
				// The request is built before confirmation, but it is only queued when the user
				// presses the confirm button. The images go under the multipart field name
				// "photo".
				final MultipartRequest multipartRequest=new MultipartRequest("http://"
						+ Constants.SERVER_NAME
						+ "/api/moudle/group/post_group.php?action=add_log",
						new Response.Listener<String>(){

							@Override
							public void onResponse(String response) {
								// A status of 1 counts as success and shows a dialog that closes
								// this screen when acknowledged. Any other status shows the
								// server's info text as a toast.
								BaseBean baseBean=GsonUtil.json2Bean(response, BaseBean.class);
								if (baseBean.getStatus()==1) {
									AlertDialogCustom dialog = new AlertDialogCustom(
											GroupsLogCreateAvtivity.this).builder()
											.setTitle("温馨提示").setMsg("已成功发布日志。")
											.setPositiveButton("我知道了", new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													GroupsLogCreateAvtivity.this.finish();
												}
											});

									dialog.show();
								}else {
									ToastUtil.showToast(mContext, baseBean.getInfo());
								}
							}
						},new Response.ErrorListener(){

							@Override
							public void onErrorResponse(VolleyError error) {
								
							}
							
						},"photo",files,params);
				
				
				// The confirmation dialog gates the upload; its cancel button does nothing beyond
				// closing the dialog.
				AlertDialogCustom dialog = new AlertDialogCustom(
						GroupsLogCreateAvtivity.this).builder()
						.setTitle("温馨提示").setMsg("确认发布日志？")
						.setNegativeButton("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
							}
						})
						.setPositiveButton("确认", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mSingleQueue.add(multipartRequest);
							}
						});

				dialog.show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String pathImage = "";
		// Gallery result: the returned content URI is resolved to a file path through the
		// `MediaStore` DATA column.
		if (resultCode == RESULT_OK && requestCode == IMAGE_OPEN) {
			Uri uri = data.getData();
			// 从系统表中查询指定Uri对应的照片
			if (!TextUtils.isEmpty(uri.getAuthority())) {
				Cursor cursor = getContentResolver().query(uri,
						new String[] { MediaStore.Images.Media.DATA }, null,
						null, null);
				if (cursor != null) {
					// Reads only the first row; a picked URI identifies a single image.
					cursor.moveToFirst();
					pathImage = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					String path=uri.getPath();
					// The emptiness check is on the URI's own path, while the stored path is the
					// one read from the cursor.
					if (!TextUtils.isEmpty(path)) {
						ImageItem item=new ImageItem();
						item.setImagePath(pathImage);
						selectedImages.add(item);
						adapter.notifyDataSetChanged(selectedImages);
					}
				}
			}
		} else if (resultCode == RESULT_OK && requestCode == TAKE_PICTURE) {
			// 拍照
			String name = (String.valueOf(System.currentTimeMillis())) + ".jpg";// 文件名：当前的毫秒数+".jpg"
			Bitmap bmp = (Bitmap) data.getExtras().get("data");
			
			// Saves the camera thumbnail under the app's `dravolor/images` directory and keeps the
			// full path built from that directory, the separator and the name.
			File cacheFileDir = FileUtils.createFileDir(
					getApplicationContext(), "dravolor/images");
				FileUtils.savaBitmap(null, cacheFileDir, name, bmp);
				pathImage =cacheFileDir + File.separator + name;
			
			// The bitmap is recycled once saved, because only the file path is kept in
			// `selectedImages`.
			if (null != bmp && !bmp.isRecycled()) {
				bmp.recycle();
				bmp = null;
			}
			ImageItem item=new ImageItem();
			item.setImagePath(pathImage);
			selectedImages.add(item);
			adapter.notifyDataSetChanged(selectedImages);
		}
	}

}
