/*
 * Composes a notice (title, date, type, number, issuing unit, body, recipients and up to
 * PublicWay.num pictures) and sends it to the server, either as a draft (is_up 0) or as a
 * published notice (is_up 1). When started with a serialized ReleaseBean.Bean under the "bb"
 * extra, it edits that saved notice: onResume refills the fields from it, its stored image appears
 * in the imageView grid, and save or publish go through editNotcie instead of postNotcie. Pictures
 * taken with the camera or picked from the album live in the static Bimp.tempSelectBitmap list,
 * which GridAdapter draws with a trailing add tile. That list and Bimp.max are reset in Init and
 * on the back and success paths. Notice types and contacts come from HttpResClient requests whose
 * callbacks fill nameList and the static friends list, and the chosen type is kept in w_n_t_id as
 * its one-based position in nameList.
 */
package com.dravolor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Selection;
import android.text.method.ScrollingMovementMethod;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dravolor.bean.Friend;
import com.dravolor.bean.PreViewBean;
import com.dravolor.bean.ReleaseBean;
import com.dravolor.bean.User;
import com.dravolor.demo.image.ImagePagerActivity;
import com.dravolor.demo.image.MyGridAdapter;
import com.dravolor.demo.image.NoScrollGridView;
import com.dravolor.message.ActionBarActivity;
import com.dravolor.message.HttpResClient;
import com.dravolor.message.adapter.ChoseAdapter;
import com.dravolor.message.base.InjectView;
import com.dravolor.photo.activity.AlbumActivity;
import com.dravolor.photo.activity.GalleryActivity;
import com.dravolor.photo.util.Bimp;
import com.dravolor.photo.util.FileUtils;
import com.dravolor.photo.util.ImageItem;
import com.dravolor.photo.util.PublicWay;
import com.dravolor.photo.util.Res;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.PinyinComparator;
import com.dravolor.util.Util;
import com.dravolor.util.spiner.AbstractSpinerAdapter;
import com.dravolor.util.spiner.CustemObject;
import com.dravolor.util.spiner.CustemSpinerAdapter;
import com.dravolor.util.spiner.SpinerPopWindow;
import com.dravolor.widget.AlertDialogCustom;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that the single onClick switch on view ids serves the title bar,
 * the three bottom buttons, both date fields, the type field, both recipient fields and the
 * delete-photo link.
 */
public class NotifyReleaseActivity extends ActionBarActivity implements OnClickListener {
    /**
     * release_edit_title, release_edit_type, release_edit_font_size, release_edit_company and
     * release_edit_content are read in onResume and onClick without being looked up anywhere in
     * this class, so they must already be bound to their views before onResume first runs.
     */
    @InjectView(click = "onClick")
    public TextView release_select_time;
    @InjectView(click = "onClick")
    public EditText release_edit_title;
    @InjectView(click = "onClick")
    public TextView release_edit_time;
    @InjectView(click = "onClick")
    public TextView release_who;
    @InjectView(click = "onClick")
    public TextView release_who_text;
    @InjectView(click = "onClick")
    public TextView release_edit_type;
    @InjectView(click = "onClick")
    public EditText release_edit_font_size;
    @InjectView(click = "onClick")
    public EditText release_edit_company;
    @InjectView(click = "onClick")
    public EditText release_edit_content;
    @InjectView(click = "onClick")
    public ImageView com_title_back;
    /**
     * Request code passed with the camera intent in photo() and matched again in onActivityResult
     * to pick out the camera's result.
     */
    private static final int TAKE_PICTURE = 1;
    NoScrollGridView imageView;
    /**
     * Base context used for toasts, for Util.getUid and for starting several activities; intents
     * started through it carry FLAG_ACTIVITY_NEW_TASK.
     */
    private Context mContext;
    /**
     * Decoded from the add-picture icon in onCreate; because it is static, each new instance of
     * this screen replaces the bitmap held by the previous one.
     */
    public static Bitmap bimap;
    TextView deleteView;
    LinearLayout mylinear1;
    LinearLayout mylinear2;
    LinearLayout mylinear3;
    LinearLayout mylinear4;
    Button b1;
    Button b2;
    Button b3;
    TextView t1;
    TextView t2;
    TextView t3;
    /**
     * The saved notice passed under "bb", or null for a new notice. Its presence makes onResume
     * prefill the form and makes save and publish call editNotcie with bb.id instead of
     * postNotcie.
     */
    ReleaseBean.Bean bb;
    /**
     * Bottom popup offering camera, album and cancel; Init builds it and the grid's add tile shows
     * it. Both permission paths and all three buttons dismiss it and clear ll_popup's animation.
     */
    private PopupWindow pop = null;
    private LinearLayout ll_popup;
    private View parentView;
    private GridView noScrollgridview;
    private GridAdapter adapter;
    private Activity myThis;
    public Dialog dialog1;// 选择接收人
    public ListView listView;// 显示控件
    /**
     * Recreated every time the recipient dialog opens; it is filled either from the cached friends
     * list or later by the getContacts callback.
     */
    private ChoseAdapter contactsadapter;
    MyGridAdapter myGridAdapter;
    /**
     * Reset to the current time each time a date field is tapped, so the picker always opens on
     * today rather than on the date already shown.
     */
    private Calendar calendar=null;
    private ImageView mImageView;
    /**
     * Dropdown shown under release_edit_type that lists the notice type names from nameList; its
     * adapter is installed by the getNoticeType callback.
     */
    private SpinerPopWindow mSpinerPopWindow;
    private AbstractSpinerAdapter mAdapter;
    private RequestQueue mSingleQueue;
    /**
     * time is the release_select_time view and timeContent is the release_edit_time view; the date
     * picker writes its result through timeContent.
     */
    private TextView time,timeContent;
    /**
     * Comma-joined display names of the confirmed recipients; rebuilt from scratch on every
     * confirm and shown in release_who_text.
     */
    private String who_text = "";

    Map<String, String> map = new HashMap<String, String>();
    List<Friend> friendTemps = new ArrayList<Friend>();
    /**
     * Friends toggled on in the recipient dialog, in tap order. The list is not reset when the
     * dialog is reopened, so a confirm reads every pick made since the screen opened, filtered by
     * each friend's isChose flag.
     */
    List<Friend> friendlist = new ArrayList<Friend>();
    List<User> userTemps = new ArrayList<User>();
    /**
     * User ids of the confirmed recipients, passed unchanged to postNotcie or editNotcie. Each
     * confirm clears it and rebuilds it, so it always matches the names shown in release_who_text.
     */
    public List<Integer> leader_uids =new ArrayList<>();
    /**
     * Contact cache shared by every instance. onCreate clears it, so the first recipient dialog of
     * each screen triggers getContacts and later openings reuse the loaded list.
     */
    private static List<Friend> friends = new ArrayList<Friend>();
    /**
     * Notice type names in server order, so index i corresponds to w_n_t_id i + 1. Both fetch
     * methods only append to it, which is why every caller clears it first.
     */
    private List<CustemObject> nameList = new ArrayList<CustemObject>();
    List<Friend> readfriendTemps = new ArrayList<Friend>();
    private boolean isChoseAll = false;// 全选
    /**
     * Paths of the saved notice's stored image shown by myGridAdapter. onResume adds bb.img to it
     * only while it is empty, so it holds at most that one entry.
     */
    final ArrayList<String> imagePaths = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentView = getLayoutInflater().inflate(R.layout.notify_release_activity, null);
        setContentView(parentView);
        mSingleQueue = Volley.newRequestQueue(getApplicationContext());
        // bb.img is blanked unless it ends, ignoring case, with .bmp, .jpg, .jpeg, .png or .gif.
        // For example "scan.PNG" is kept while "doc.pdf" becomes "", so onResume and the preview
        // treat a non-image attachment as no picture.
        if (getIntent().hasExtra("bb")) {
            bb = (ReleaseBean.Bean) getIntent().getSerializableExtra("bb");
            if (bb.img!=null&&(!bb.img.toLowerCase().endsWith(".bmp")&&!bb.img.toLowerCase().endsWith(".jpg")&&!bb.img.toLowerCase().endsWith(".jpeg")&&!bb.img.toLowerCase().endsWith(".png")&&!bb.img.toLowerCase().endsWith(".gif"))) {
                bb.img = "";
            }
        }

        StatusBarCompat.compat(this, 0xFFEE2D2D);
        mContext = getBaseContext();
        myThis=this;
        mSpinerPopWindow = new SpinerPopWindow(this);
        // 初始化标题
        ((TextView)findViewById(R.id.com_title_title)).setText("通知发布");
        ImageView title2=(ImageView)findViewById(R.id.com_title_right);
        title2.setBackgroundResource(R.drawable.message_save_entry);
        title2.setOnClickListener(this);

        // timeContent and release_edit_time hold the same view; onDateSet writes through
        // timeContent, while save, publish and preview read release_edit_time.
        time = (TextView) findViewById(R.id.release_select_time);
        time.setOnClickListener(this);//点击事件
        timeContent = (TextView) findViewById(R.id.release_edit_time);
        release_who_text = (TextView) findViewById(R.id.release_who_text);
        release_edit_time = (TextView) findViewById(R.id.release_edit_time);
        Date d = new Date();
        // The default date is today formatted as yyyy-MM-dd with a zero-padded month and day. A
        // date picked later is written unpadded, so the field can hold either form.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateNowStr = sdf.format(d); //当前日期
        release_edit_time.setText(dateNowStr);

        // This is the same content field that is bound to release_edit_content. The scrolling
        // movement method lets long text scroll inside the field, and the cursor is placed at the
        // end of any text already in it.
        EditText et = (EditText)findViewById(R.id.release_edit_content);
        et.setMovementMethod(ScrollingMovementMethod.getInstance());
        Selection.setSelection(et.getText(), et.getText().length());

        imageView = (NoScrollGridView) findViewById(R.id.gridView_net);

        // Caps the number of picked images at six. GridAdapter.getCount and the camera result both
        // read this cap, so it has to be set before Init creates the adapter.
        PublicWay.num = 6;
        Res.init(this);
        bimap = BitmapFactory .decodeResource(getResources(), R.drawable.icon_addpic_unfocused);
        Init();
        deleteView = (TextView) findViewById(R.id.delete_photo_image);
        deleteView.setOnClickListener(this);
        mylinear1 = (LinearLayout) findViewById(R.id.com_bottom_1);
        mylinear2 = (LinearLayout) findViewById(R.id.com_bottom_2);
        mylinear3 = (LinearLayout) findViewById(R.id.com_bottom_3);
        mylinear4 = (LinearLayout) findViewById(R.id.com_bottom_4);
        // The fourth bottom slot is hidden. The remaining three are labelled below and handled in
        // onClick as com_bottom_1 (preview), com_bottom_2 (save) and com_bottom_3 (publish).
        mylinear4.setVisibility(View.GONE);
        mylinear1.setOnClickListener(this);
        mylinear2.setOnClickListener(this);
        mylinear3.setOnClickListener(this);
        b1 = (Button) findViewById(R.id.com_bottom_image1);
        b2 = (Button) findViewById(R.id.com_bottom_image2);
        b3 = (Button) findViewById(R.id.com_bottom_image3);
        t1 = (TextView) findViewById(R.id.com_bottom_name_1);
        t2 = (TextView) findViewById(R.id.com_bottom_name_2);
        t3 = (TextView) findViewById(R.id.com_bottom_name_3);
        t1.setText("预览");
        t2.setText("保存");
        t3.setText("发布");
        b1.setBackgroundResource(R.drawable.detail_preview_off);
        t1.setTextColor(0xFF313131);
        b2.setBackgroundResource(R.drawable.detail_save_off);
        t2.setTextColor(0xFF313131);
        b3.setBackgroundResource(R.drawable.detail_release_off);
        t3.setTextColor(0xFF313131);

        // Back pressed while the dialog shows dismisses it, but the request keeps running. The
        // callback's own dismiss then does nothing, because Dialog.dismiss ignores a dialog that
        // is not showing.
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
        // Empties the static contact cache so this screen loads a fresh list the first time the
        // recipient dialog opens.
        friends.clear();

    }

    @Override
    protected void onResume() {
        super.onResume();
        myGridAdapter=new MyGridAdapter(imagePaths,getBaseContext());
        imageView.setAdapter(myGridAdapter);
        if (bb != null) {
            release_edit_title.setText(bb.title);
            release_edit_time.setText(bb.builttime);
            // nameList is cleared before getNoticeTypeFromSave appends to it, so repeated resumes
            // neither stack duplicate names nor shift the w_n_t_id - 1 index used to show the
            // saved type.
            nameList.clear();
            // Taking w_n_t_id from bb means save and publish resend the saved type unless the user
            // picks another one from the dropdown.
            w_n_t_id=bb.w_n_t_id;
            getNoticeTypeFromSave(w_n_t_id);
            release_edit_content.setText(bb.content);
            release_edit_font_size.setText(bb.number);
            release_edit_company.setText(bb.unit_name);
            if (bb.img != null&&!bb.img.isEmpty()) {
                // The empty check keeps a resume from adding bb.img a second time.
                if (imagePaths.isEmpty()) {
                    imagePaths.add(bb.img);
                }
                // Snapshot of imagePaths handed to ImagePagerActivity; the tapped cell's position
                // is passed as image_index, so tapping cell 0 opens the first URL.
                final String[] urls= new String[imagePaths.size()];
                for (int i=0;i<urls.length;i++){
                    urls[i]=imagePaths.get(i);
                }
                imageView.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                        Intent intent = new Intent(mContext, ImagePagerActivity.class);
                        intent.putExtra("image_urls", urls);
                        intent.putExtra("image_index", position);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                });
                myGridAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
                // While a stored image is shown, the picker grid stays hidden, so new pictures can
                // only be added after delete_photo_image clears the stored one.
                noScrollgridview.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
            } else {
                myGridAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
                if (Bimp.tempSelectBitmap.size()>=0) {
                    noScrollgridview.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                }else{
                    noScrollgridview.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // New notice: only the picker grid with its add tile is shown.
            adapter.notifyDataSetChanged();
            myGridAdapter.notifyDataSetChanged();
            noScrollgridview.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the dropdown to the type field's current width and anchors it directly beneath that
     * field.
     */
    private void showSpinWindow() {
        mSpinerPopWindow.setWidth(release_edit_type.getWidth());
        mSpinerPopWindow.showAsDropDown(release_edit_type);
    }
    public String imgPath="";
    /**
     * One-based notice type id sent to the server. It stays 1 (the first type) unless it is set
     * from bb or from the dropdown as position + 1.
     */
    public int w_n_t_id=1;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.com_title_back:// 返回
                // Bimp.tempSelectBitmap and Bimp.max are static and outlive this activity, so they
                // are reset before finishing.
                Bimp.tempSelectBitmap.clear();
                Bimp.max=0;
                finish();
                break;
            case R.id.com_title_right://保存列表
                // The static releaseType is set before startActivity, so it is already in place
                // when the saved-list screen is created.
                ReleaseSaveListFragment.releaseType = 2;
                Intent intent1 = new Intent(mContext, ReleaseSaveListActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
                break;
            case R.id.com_bottom_1://底部预览
                // The preview bean takes the current field values unchanged; comeFrom is filled
                // from the number field, and the link fields are fixed to "" and "0".
                PreViewBean pb=new PreViewBean();
                pb.link_url="";
                pb.is_link="0";
                pb.comeFrom=release_edit_font_size.getText().toString();
                pb.title_name=release_edit_title.getText().toString();
                pb.time=release_edit_time.getText().toString();
                pb.content=release_edit_content.getText().toString();
                // Preview passes the paths of the locally picked images, with imageFrom "0"; with none
                // picked, a saved notice's stored image goes with imageFrom "1".
                int size=Bimp.tempSelectBitmap.size();
                if (size>0) {
                    pb.imgPath=new String[size];
                    for (int i=0;i<size;i++){
                        pb.imgPath[i]=Bimp.tempSelectBitmap.get(i).getImagePath();
                    }
                    pb.imageFrom="0";
                }else{
                // Example: with no local picks and bb.img "a.jpg", imageFrom becomes "1" and
                // imgPath becomes {"a.jpg"}. A new notice with no picks, or bb.img blanked by
                // onCreate or by delete, gives a null imgPath and imageFrom "-1".
                if (bb!=null&&bb.img!=null&&(bb.img.toLowerCase().endsWith(".bmp")||bb.img.toLowerCase().endsWith(".jpg")||bb.img.toLowerCase().endsWith(".jpeg")||bb.img.toLowerCase().endsWith(".png")||bb.img.toLowerCase().endsWith(".gif"))) {
                    pb.imageFrom="1";
                    pb.imgPath=new String[]{bb.img};
                }else{
                    pb.imgPath=null;
                    pb.imageFrom="-1";
                }
                }
                Intent intent = new Intent(mContext, GlobalPreViewActivity.class);
                intent.putExtra("pb", pb);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                break;
            case R.id.com_bottom_2://底部保存
                // A draft needs only a title; when it is blank a toast is shown and nothing is
                // written or sent.
                if (release_edit_title.getText().toString().isEmpty()) {
                    Toast.makeText(mContext,"请输入标题",Toast.LENGTH_SHORT).show();
                    break;
                }

                // Each picked bitmap is written to a file named by the current millisecond and
                // then recycled; the picked item then decodes it again from its own file when it
                // is drawn or saved once more. files holds this tap's files only.
                files.clear();
                if (Bimp.tempSelectBitmap.size()>0) {
                    for (int i=0;i<Bimp.tempSelectBitmap.size();i++){
                        Bitmap bitmap = Bimp.tempSelectBitmap.get(i).getBitmap();
                        String fileName = String.valueOf(System.currentTimeMillis());
                        File file= FileUtils.saveBitmap(bitmap, fileName);
                        if (bitmap!=null&&!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        Bimp.tempSelectBitmap.get(i).setBitmap(null);
                        files.add(file);
                    }
                    // Redraws the picker grid after each item's bitmap was set to null above.
                    adapter.notifyDataSetChanged();
                }
                if (release_who_text.getText().toString().isEmpty() &&
                        release_edit_time.getText().toString().isEmpty() &&
                        release_edit_title.getText().toString().isEmpty() &&
                        release_edit_type.getText().toString().isEmpty() &&
                        release_edit_font_size.getText().toString().isEmpty() &&
                        release_edit_company.getText().toString().isEmpty() &&
                        release_edit_content.getText().toString().isEmpty()) {
                    Toast.makeText(this,"请填写信息",Toast.LENGTH_LONG).show();
                    break;
                }else {
                    // The progress dialog is shown before the request is sent and is dismissed in
                    // that request's callbacks. is_up 0 marks this request as a draft.
                    if (bb==null) {
                        if (mPrgDlg != null) {
                            mPrgDlg.setMessage("正在保存.....");
                            mPrgDlg.show();
                        }
                        // Argument order is type id, unit name, number, title, is_up, recipients,
                        // content, picture files, date; editNotcie takes the same list after the
                        // notice id.
                        postNotcie(w_n_t_id, release_edit_company.getText().toString(), release_edit_font_size.getText().toString(), release_edit_title.getText().toString(), 0, leader_uids, release_edit_content.getText().toString(), files, release_edit_time.getText().toString());
                    }else{
                        if (mPrgDlg != null) {
                            mPrgDlg.setMessage("正在保存.....");
                            mPrgDlg.show();
                        }
                        editNotcie(bb.id, w_n_t_id, release_edit_company.getText().toString(), release_edit_font_size.getText().toString(), release_edit_title.getText().toString(), 0, leader_uids, release_edit_content.getText().toString(), files, release_edit_time.getText().toString());
                    }
                }
                break;
            case R.id.com_bottom_3://底部发布
                // Publishing converts the picks to files exactly as saving does, but the files are
                // written before the field check below, so they exist even when that check stops
                // the send.
                files.clear();
                if (Bimp.tempSelectBitmap.size()>0) {
                    for (int i=0;i<Bimp.tempSelectBitmap.size();i++){
                        Bitmap bitmap = Bimp.tempSelectBitmap.get(i).getBitmap();
                        String fileName = String.valueOf(System.currentTimeMillis());
                        File file= FileUtils.saveBitmap(bitmap, fileName);
                        if (bitmap!=null&&!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        Bimp.tempSelectBitmap.get(i).setBitmap(null);
                        files.add(file);
                    }
                    adapter.notifyDataSetChanged();
                }
                // Unlike saving, publishing requires every field to be non-empty, including
                // recipients and type. Any blank field shows a toast and sends nothing.
                if (release_who_text.getText().toString().isEmpty() ||
                        release_edit_time.getText().toString().isEmpty() ||
                        release_edit_title.getText().toString().isEmpty() ||
                        release_edit_type.getText().toString().isEmpty() ||
                        release_edit_font_size.getText().toString().isEmpty() ||
                        release_edit_company.getText().toString().isEmpty() ||
                        release_edit_content.getText().toString().isEmpty()) {
                    Toast.makeText(this,"信息填写不全",Toast.LENGTH_LONG).show();
                    break;
                }else {
                    if (bb==null) {
                        if (mPrgDlg != null) {
                            mPrgDlg.setMessage("正在发布.....");
                            mPrgDlg.show();
                        }
                        // is_up 1 marks this request as a publish rather than a draft.
                        postNotcie(w_n_t_id, release_edit_company.getText().toString(), release_edit_font_size.getText().toString(), release_edit_title.getText().toString(), 1, leader_uids, release_edit_content.getText().toString(), files, release_edit_time.getText().toString());
                    }else{
                        if (mPrgDlg != null) {
                            mPrgDlg.setMessage("正在发布.....");
                            mPrgDlg.show();
                        }
                        editNotcie(bb.id, w_n_t_id, release_edit_company.getText().toString(), release_edit_font_size.getText().toString(), release_edit_title.getText().toString(), 1, leader_uids, release_edit_content.getText().toString(), files, release_edit_time.getText().toString());
                    }
                }
                break;

            case R.id.title_right:
                //帮助
                Intent intent0 = new Intent(mContext, RegActivity.class);
                intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent0);
                break;
            case R.id.release_edit_time://起止时间的拾取
            case R.id.release_select_time:
                // Both date fields open the same picker, seeded from the calendar with today's
                // year, month and day.
                calendar=Calendar.getInstance();
                new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // monthOfYear is zero-based, so 1 is added. Year, monthOfYear 2 and
                        // dayOfMonth 5 give "year-3-5", unpadded, unlike the yyyy-MM-dd default
                        // set in onCreate.
                        timeContent.setText(new StringBuilder()
                                .append(year).append("-")
                                .append(1+monthOfYear).append("-")
                                .append(dayOfMonth).toString());
                    }
                }, calendar.get(Calendar.YEAR), calendar
                        .get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.delete_photo_image:
                // Clears every local pick. For a saved notice it also blanks bb.img and
                // imagePaths, so a later preview sends imageFrom "-1" and onResume no longer shows
                // the stored image.
                Bimp.max=0;
                Bimp.tempSelectBitmap.clear();
                // update() restarts the loading thread, which settles Bimp.max at the new list
                // size of 0 and refreshes the now add-tile-only grid.
                adapter.update();
                myGridAdapter.notifyDataSetChanged();
                if (bb != null){
                    bb.img="";
                    imagePaths.clear();
                    myGridAdapter.notifyDataSetChanged();
                }
                imageView.setVisibility(View.GONE);
                noScrollgridview.setVisibility(View.VISIBLE);
                break;
            case R.id.release_edit_type:
                // Each tap clears nameList and fetches the types again. The dropdown opens at once
                // with whatever adapter it already has, and the getNoticeType callback installs a
                // fresh adapter when the data arrives.
                nameList.clear();
                getNoticeType();
                mSpinerPopWindow.setWidth(release_edit_type.getWidth());
                mSpinerPopWindow.showAsDropDown(release_edit_type);
                showSpinWindow();
                mSpinerPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
                    @Override
                    public void onItemClick(int pos) {
                        showChosenType(pos, 1);   //通知类型调用
                        w_n_t_id=pos+1;
                    }
                });
                break;
            //接收人
            case R.id.release_who:
            case R.id.release_who_text:

                // A new recipient dialog is created on every tap; the search bar is hidden for
                // this use.
                dialog1 = createAppDialog1(R.layout.msg_chose, R.anim.dialog_anim_enter, Gravity.CENTER);

                TextView titleView = (TextView) dialog1.findViewById(R.id.com_title_title);
                LinearLayout searchLayout = (LinearLayout) dialog1.findViewById(R.id.searchLayout);
                searchLayout.setVisibility(View.GONE);
                EditText search_edit = (EditText) dialog1.findViewById(R.id.searchText);
                search_edit.setVisibility(View.GONE);
                listView = (ListView) dialog1.findViewById(R.id.listView);
                // Which recipients are chosen is tracked by each Friend's isChose flag, toggled in
                // the item listener below, rather than by the list's checked state.
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // 条目ITEM被点击事件
                listView.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // The first tap marks a friend and appends it to friendlist; a second tap
                        // unmarks it and removes it. The adapter redraw then shows the new state.
                        Friend item = contactsadapter.getItem(position);
                        item.isChose = !item.isChose;  // 取反
                        if (item.isChose) {
                            friendlist.add(item);
                        } else {
                            friendlist.remove(item);
                        }
                        contactsadapter.notifyDataSetChanged();
                    }
                });
                // 确定按钮被点击事件 监听
                TextView subbtn = (TextView) dialog1.findViewById(R.id.com_title_right);
                subbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirm clears leader_uids and the label, then walks friendlist and
                        // keeps only the entries still marked. Each kept name is followed by a
                        // comma, so picking A then B shows "A,B,". The nickname is used when the
                        // username equals "truename" ignoring case; otherwise the username is
                        // used.
                        who_text="";
                        release_who_text.setText(who_text);
                        leader_uids.clear();

                        for (Friend friend:friendlist){
                            if (friend.isChose) {
                                leader_uids.add(friend.id);
                                if(friend.username.equalsIgnoreCase("truename")){
                                    who_text+=friend.nickname+",";
                                }else{
                                    who_text+=friend.username+",";
                                }
                            }
                            release_who_text.setText(who_text);
                        }
                        if (dialog1.isShowing()){
                            dialog1.dismiss();

                        }
                    }
                });
                ImageView leftBtn1 = (ImageView) dialog1.findViewById(R.id.com_title_back);
                leftBtn1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Closing with the back icon only hides the dialog and leaves leader_uids
                        // and the label as they were last confirmed.
                        dialog1.hide();
                    }
                });
                // When contacts are cached, the new adapter is filled at once. The Friend objects
                // are shared with friends, so their isChose flags, and with them the shown ticks,
                // persist between openings. Without a cache, getContacts fills the adapter and
                // sets it on listView when the response arrives.
                contactsadapter=new ChoseAdapter(this);
                if (friends.size() > 0) {
                    contactsadapter.clear();
                    contactsadapter.isRead = false;
                    contactsadapter.addAll(friends);
                    contactsadapter.notifyDataSetChanged();
                    listView.setAdapter(contactsadapter);
                } else {
                    getContacts();
                }
                titleView.setText("选择发送人");
                dialog1.show();
                break;
            default:
                break;
        }
    }
    //////////////////////获取图片选择权限////////////////////

    @TargetApi(Build.VERSION_CODES.M)
    public boolean requestPhotoPermissions(int requestCode) {
        if (requestCode == 200) {
            if (checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.CAMERA,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);

                return false;
            }
            return true;
        }else{
            if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
                return false;
            }
            return true;
        }

    }
    //请求权限返回
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For 200 both results must be granted, because the camera request asked for two
        // permissions. Either grant then performs the deferred action and closes the popup; a
        // refusal only shows a toast and leaves the popup open.
        switch (requestCode) {
            case 200:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1]==PackageManager.PERMISSION_GRANTED) {
                    photo();
                    pop.dismiss();
                    ll_popup.clearAnimation();
                } else {
                    Toast.makeText(this, "您有权限没被允许", Toast.LENGTH_SHORT).show();
                }
                break;
            case 201:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED  ) {
                    Intent intent=new Intent(this, AlbumActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                    pop.dismiss();
                    ll_popup.clearAnimation();
                } else {
                    Toast.makeText(this, "您有权限没被允许", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Builds the photo popup and wires its buttons, resets the static picks, and sets up the
     * picker grid. onCreate calls it, and it must run before onResume, which uses adapter and
     * noScrollgridview.
     */
    public void Init() {

        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);

        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that, together with setOutsideTouchable, a touch outside
        // the popup dismisses it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        RelativeLayout parent_photo = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        // Tapping the area around the buttons closes the popup just like the cancel button.
        parent_photo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // From Android 6 on, runtime permissions are checked first; when they are missing
                // the camera opens later from onRequestPermissionsResult instead of here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (requestPhotoPermissions(200)) {
                        photo();
                        pop.dismiss();
                        ll_popup.clearAnimation();
                    }
                } else {
                    photo();
                    pop.dismiss();
                    ll_popup.clearAnimation();
                }
            }
        });
        bt2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (requestPhotoPermissions(201)) {
                    Intent intent = new Intent(NotifyReleaseActivity.this,
                            AlbumActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_translate_in,
                            R.anim.activity_translate_out);
                    pop.dismiss();
                    ll_popup.clearAnimation();
                    }
                } else {
                    Intent intent = new Intent(NotifyReleaseActivity.this,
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
        // Resetting Bimp here, before adapter.update(), lets the loading thread count Bimp.max up
        // from 0 against an empty list.
        Bimp.tempSelectBitmap.clear();
        Bimp.max = 0;

        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        adapter.update();
        noScrollgridview.setAdapter(adapter);
        noScrollgridview
                .setOnItemClickListener(new OnItemClickListener() {
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        // The cell whose index equals the pick count is the add tile, and tapping
                        // it slides up the popup. Any other cell opens GalleryActivity with
                        // "position" "1" and the cell index as "ID". With two picks, cells 0 and 1
                        // are pictures and cell 2 is the add tile.
                        if (arg2 == Bimp.tempSelectBitmap.size()) {
                            ll_popup.startAnimation(AnimationUtils.loadAnimation(NotifyReleaseActivity.this, R.anim.activity_translate_in));
                            pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                        } else {

                            Intent intent = new Intent(NotifyReleaseActivity.this, GalleryActivity.class);
                            intent.putExtra("position", "1");
                            intent.putExtra("ID", arg2);
                            startActivity(intent);
                        }
                    }
                });
    }

    public  String getString(String text) {
        if (text==null){
            return "";
        }
        for (int i=text.length()-1;i>0;i--){
            char e=text.charAt(i);
        }
        return null;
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
            // Fewer picks than the cap get one extra cell for the add tile; at the cap the add
            // tile is dropped. With the cap at 6, three picks give 4 cells and six picks give 6.
            return (Bimp.tempSelectBitmap.size() == PublicWay.num) ? PublicWay.num : Bimp.tempSelectBitmap.size() + 1;
        }

        /**
         * getItem and getItemId return placeholders; every caller works from the position alone.
         */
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


        /**
         * Item设置
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The position just past the last pick is the add tile and shows the add icon; every
            // other position shows the bitmap of the pick at that index.
            if (position == Bimp.tempSelectBitmap.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
                if (position == PublicWay.num) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
            }
            return convertView;
        }
        public class ViewHolder {
            public ImageView image;
        }
        /**
         * Created on the thread that builds the adapter, the main thread here, so messages posted
         * from loading's background thread run notifyDataSetChanged on the UI thread.
         */
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * A background thread steps Bimp.max toward the pick count one at a time, posting a
         * refresh for each step and a final one once they match. With max 0 and two picks it posts
         * three refreshes and then stops.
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

    @Override
    protected void onRestart() {
        adapter.update();
        super.onRestart();
    }

    public void photo() {
        // No output URI is given, so the photo returns in the result intent; onActivityResult
        // handles it under TAKE_PICTURE.
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//动作是android.media.action.IMAGE_CAPTURE.

        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE://拍照返回
                // With no output URI, the camera returns only a
                // thumbnail in the "data" extra. A photo is added only while fewer than
                // PublicWay.num images are picked.
                if (Bimp.tempSelectBitmap.size() < PublicWay.num && resultCode == RESULT_OK) {
                    // The thumbnail is saved to a file named by the current millisecond, and the
                    // new item keeps both the bitmap and that path; preview and the gallery work
                    // from the path. The item is added before onResume runs, so the refresh that
                    // follows shows it.
                    String fileName = String.valueOf(System.currentTimeMillis());
                    Bitmap bm = (Bitmap) data.getExtras().get("data");
                    File file = FileUtils.saveBitmap(bm, fileName);
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setBitmap(bm);
                    takePhoto.setImagePath(file.getAbsolutePath());
                    Bimp.tempSelectBitmap.add(takePhoto);
                }
                break;
        }
    }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
       if (keyCode == KeyEvent.KEYCODE_BACK) {
           for (int i = 0; i < PublicWay.activityList.size(); i++) {
               if (null != PublicWay.activityList.get(i)) {
                   PublicWay.activityList.get(i).finish();
               }
           }
           PublicWay.activityList.clear();
           Bimp.tempSelectBitmap.clear();
           Bimp.max=0;
           finish();
           return true;
       }
       return true;
   }

    //给dialog添加线性布局中的内容。
    public void getContacts() {
        HttpResClient.getContacts(0, 700, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(NotifyReleaseActivity.this, "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                int status = response.optInt("status");
                JSONArray jsonArray;
                switch (status) {
                    case 1:
                        jsonArray = response.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // userTemps is cleared only when data has entries; an empty or missing
                            // array leaves the previous entries in place, and they are rebuilt
                            // into the list below.
                            userTemps.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                User user = new User();
                                user.uid = jsonArray.optJSONObject(i).optInt("id");
                                user.jid = jsonArray.optJSONObject(i).optString("jid");
                                user.username = jsonArray.optJSONObject(i).optString("username");
                                user.realname = jsonArray.optJSONObject(i).optString("realname");
                                user.nickname = jsonArray.optJSONObject(i).optString("nickname");
                                user.unit_id = jsonArray.optJSONObject(i).optInt("unit_id");
                                user.unit_name = jsonArray.optJSONObject(i).optString("unit_name");
                                user.position = jsonArray.optJSONObject(i).optString("position");
                                user.fax_number = jsonArray.optJSONObject(i).optString("fax_number");
                                user.weight = jsonArray.optJSONObject(i).optString("weight");
                                user.height = jsonArray.optJSONObject(i).optString("height");
                                user.mobile = jsonArray.optJSONObject(i).optString("mobile");
                                user.email = jsonArray.optJSONObject(i).optString("email");
                                // Backslashes are removed from the head image string, so
                                // "a\/b.png" becomes "a/b.png".
                                user.head = jsonArray.optJSONObject(i).optString("head").replace("\\", "");
                                user.sex = jsonArray.optJSONObject(i).optString("sex");
                                user.birthday = jsonArray.optJSONObject(i).optString("birthday");
                                // Util.getUid is parsed as an int and compared with each entry, so
                                // the signed-in user never appears among the selectable
                                // recipients.
                                if(user.uid!=Integer.parseInt(Util.getUid(mContext))){
                                    userTemps.add(user);
                                }
                            }
                        }
                        Friend[] usersArray = new Friend[userTemps.size()];
                        for (int i = 0; i < userTemps.size(); i++) {
                            // The display name is realname when present, otherwise username. With
                            // a realname the username goes into nickname; without one it goes into
                            // username.
                            if (userTemps.get(i).realname!=null&&!userTemps.get(i).realname.equals("")) {
                                usersArray[i] = new Friend(userTemps.get(i).realname);
                            } else {
                                usersArray[i] = new Friend(userTemps.get(i).username);
                            }
                            if(userTemps.get(i).realname!=null&&!userTemps.get(i).realname.equals("")) {
                                usersArray[i].nickname = userTemps.get(i).username;
                            }else{
                                usersArray[i].username = userTemps.get(i).username;
                            }
                            usersArray[i].isRead = -1;
                            usersArray[i].setUserHead(userTemps.get(i).head);
                            usersArray[i].setId(userTemps.get(i).uid);
                        }
                        //对List进行排序
                        Arrays.sort(usersArray, new PinyinComparator());
                        friends.clear();
                        // The static cache is replaced, so later openings of the dialog skip the
                        // request.
                        friends = new ArrayList<Friend>(Arrays.asList(usersArray));
                        contactsadapter.clear();
                        contactsadapter.isRead = false;
                        contactsadapter.addAll(friends);
                        contactsadapter.notifyDataSetChanged();
                        listView.setAdapter(contactsadapter);
                        break;
                    default:
                        break;
                }
            }
        });
    }
    //上传通知
    private ProgressDialog mPrgDlg = null;//加载样式
    /**
     * Sends a new notice. is_up 0 saves it as a draft and 1 publishes it, and only the text of the
     * success dialog depends on that flag. Every failure dismisses mPrgDlg and shows a network
     * toast, leaving the form and files as they are.
     */
    public void postNotcie(int w_n_t_id,String unit_name,String number,String title,int is_up,List<Integer> leader_uids,String content,List<File> imgFile,String builttime){
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid",Util.getUid(mContext));
        params.put("w_n_t_id",w_n_t_id+"");
        params.put("unit_name",unit_name);
        params.put("number",number);
        params.put("title",title);
        params.put("content",content);
        params.put("is_up",is_up+"");
        params.put("builttime",builttime);
        params.put("leader_uids",leader_uids.toString());
        HttpResClient.postNotcie(Integer.parseInt(Util.getUid(mContext)), w_n_t_id,unit_name,number,title,is_up, leader_uids,content, imgFile,builttime,new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The JSONObject and String failure overloads both forward to the JSONArray
                // overload, so all three failure shapes share one dismiss-and-toast path.
                onFailure(statusCode, headers, throwable, (JSONArray) null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (mPrgDlg != null) {
                    mPrgDlg.dismiss();
                }
                Toast.makeText(NotifyReleaseActivity.this, "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            	onFailure(statusCode, headers, throwable, (JSONArray) null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The progress dialog is dismissed before the status is checked. Only status 1
                // shows a confirmation; any other status closes the dialog and leaves the form as
                // it is.
                super.onSuccess(statusCode, headers, response);
                if (mPrgDlg != null) {
                    mPrgDlg.dismiss();
                }
                int status = response.optInt("status");
                switch (status) {
                    case 1:
                        //保存成功、发布成功
                        if (is_up==0){
                            AlertDialogCustom dialog = new AlertDialogCustom(
                                    NotifyReleaseActivity.this)
                                    .builder()
                                    .setTitle("温馨提示")
                                    .setMsg("保存成功")
                                    .setPositiveButton("我知道了", new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // Confirming closes every non-null activity registered
                                            // in PublicWay.activityList, resets the static picks
                                            // and files, and finishes this screen, so nothing
                                            // carries over to the next notice.
                                            for (int i = 0; i < PublicWay.activityList.size(); i++) {
                                                if (null != PublicWay.activityList.get(i)) {
                                                    PublicWay.activityList.get(i).finish();
                                                }
                                            }
                                            PublicWay.activityList.clear();
                                            Bimp.max=0;
                                            Bimp.tempSelectBitmap.clear();
                                            files.clear();
                                            finish();
                                        }
                                    });
                            dialog.show();
                            break;
                        }else {
                            AlertDialogCustom dialog = new AlertDialogCustom(
                                    NotifyReleaseActivity.this)
                                    .builder()
                                    .setTitle("温馨提示")
                                    .setMsg("发布成功")
                                    .setPositiveButton("我知道了", new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            for (int i = 0; i < PublicWay.activityList.size(); i++) {
                                                if (null != PublicWay.activityList.get(i)) {
                                                    PublicWay.activityList.get(i).finish();
                                                }
                                            }
                                            PublicWay.activityList.clear();
                                            Bimp.max=0;
                                            Bimp.tempSelectBitmap.clear();
                                            files.clear();
                                            finish();
                                        }
                                    });
                            dialog.show();
                            break;
                        }
                    default:
                        break;
                }
            }
        });

    }
    //编辑通知
    public List<File> files=new ArrayList<>();
    /**
     * Updates the saved notice identified by id, sending the same fields as postNotcie. Failures
     * behave exactly as in postNotcie, and status 1 always shows the save message whether is_up is
     * 0 or 1.
     */
    public void editNotcie(String id,int w_n_t_id,String unit_name,String number,String title,int is_up,List<Integer> leader_uids,String content,List<File> imgFile,String builttime){
        HttpResClient.editNotcie(id,Integer.parseInt(Util.getUid(mContext)),w_n_t_id,unit_name,number,title,is_up,leader_uids,content,imgFile,builttime,new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, throwable, (JSONArray) null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (mPrgDlg != null) {
                    mPrgDlg.dismiss();
                }
                Toast.makeText(NotifyReleaseActivity.this, "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            	onFailure(statusCode, headers, throwable, (JSONArray) null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                int status = response.optInt("status");
                if (mPrgDlg != null) {
                    mPrgDlg.dismiss();
                }
                switch (status) {
                    case 1:
                        //保存成功
                        AlertDialogCustom dialog = new AlertDialogCustom(
                                NotifyReleaseActivity.this)
                                .builder()
                                .setTitle("温馨提示")
                                .setMsg("保存成功")
                                .setPositiveButton("我知道了", new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        for (int i = 0; i < PublicWay.activityList.size(); i++) {
                                            if (null != PublicWay.activityList.get(i)) {
                                                PublicWay.activityList.get(i).finish();
                                            }
                                        }
                                        PublicWay.activityList.clear();
                                        Bimp.max=0;
                                        Bimp.tempSelectBitmap.clear();
                                        files.clear();
                                        finish();
                                    }
                                });
                        dialog.show();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 获取通知类型
     */
    public void getNoticeType(){
        HttpResClient.getNoticeType(new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(NotifyReleaseActivity.this, "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                int status = response.optInt("status");
                JSONArray jsonArray;
                switch (status) {
                    case 1:
                        jsonArray = response.optJSONArray("data");
                        for(int i=0;i<jsonArray.length();i++){
                            CustemObject object=new CustemObject();
                            object.data=jsonArray.optJSONObject(i).optString("name");
                            nameList.add(object);
                        }
                        mAdapter = new CustemSpinerAdapter(NotifyReleaseActivity.this);
                        mAdapter.refreshData(nameList, 0);
                        mSpinerPopWindow.setAdatper(mAdapter);
                        break;
                    default:
                        break;
                }
            }
        });
    }
    /**
     * 获取通知类型，并显示已保存通知的类型
     */
    public void getNoticeTypeFromSave(final int w_n_t_id){
        HttpResClient.getNoticeType(new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(NotifyReleaseActivity.this, "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                int status = response.optInt("status");
                JSONArray jsonArray;
                switch (status) {
                    case 1:
                        jsonArray = response.optJSONArray("data");
                        for(int i=0;i<jsonArray.length();i++){
                            CustemObject object=new CustemObject();
                            object.data=jsonArray.optJSONObject(i).optString("name");
                            nameList.add(object);
                        }
                        if (!nameList.isEmpty()) {
                            CustemObject value = nameList.get(w_n_t_id-1);
                            release_edit_type.setText(value.data);
                        }else{
                            release_edit_type.setText("");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }
    /**
     * 显示选择了的通知类型
     *
     * @param pos   选择的位置
     * @param flag  1 或 2 都刷新通知类型
     */
    private void showChosenType(int pos, int flag) {
        // Shows value.toString() of the chosen entry, while getNoticeTypeFromSave shows
        // value.data; flags 1 and 2 take the same path.
        if (pos >= 0 && pos <= nameList.size()) {
            CustemObject value = nameList.get(pos);
            if (flag == 1) {

                release_edit_type.setText(value.toString());

            } else if (flag == 2) {

                release_edit_type.setText(value.toString());
            }
        }
    }
}
