/*
 * Lets the logged-in user view and edit their profile: avatar, sex, birthday, height and weight,
 * with a BMI value derived from the last two. intView fills the screen from the shared
 * Constants.loginUser. onClick opens a bottom wheel dialog for each editable item, or the image
 * picker for the avatar. Every confirmed edit writes the new text into its TextView and then calls
 * update, which re-reads height, weight, birthday, sex and imgPath from the screen and fields and
 * sends them together. A successful update triggers getUser, which rebuilds the User from the
 * server reply, replaces Constants.loginUser and stores it in ShareManager and the user database.
 */
package com.dravolor.mine;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravolor.R;
import com.dravolor.bean.User;
import com.dravolor.constant.Constants;
import com.dravolor.message.ActionBarActivity;
import com.dravolor.message.HttpResClient;
import com.dravolor.message.base.InjectView;
import com.dravolor.message.dao.UserDbHelper;
import com.dravolor.pic.ui.CropImageActivity;
import com.dravolor.pic.ui.PicSrcPickerActivity;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.ui.CircleImageView;
import com.dravolor.util.ShareManager;
import com.dravolor.util.Util;
import com.dravolor.util.wheel.OnWheelChangedListener;
import com.dravolor.util.wheel.OnWheelScrollListener;
import com.dravolor.util.wheel.WheelView;
import com.dravolor.util.wheel.adapters.AbstractWheelTextAdapter;
import com.dravolor.util.wheel.adapters.ArrayAdapter;
import com.dravolor.util.wheel.adapters.NumericAdapter;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields marked click = "onClick" name onClick as their click handler, and the switch in
 * onClick branches on view ids with the same names as those fields. The other TextViews are
 * display-only and are written by intView, the dialog OK handlers and the network callbacks.
 */
public class MyInforActivity extends ActionBarActivity {
    @InjectView(click = "onClick")
    public ImageView com_title_back;
    @InjectView(click = "onClick", id = R.id.headLayout)
    public LinearLayout headLayout;
    @InjectView(click = "onClick")
    public LinearLayout weightLayout;
    @InjectView(click = "onClick")
    public LinearLayout heightLayout;
    @InjectView(click = "onClick")
    public LinearLayout birthdayLayout;
    @InjectView(click = "onClick")
    public LinearLayout sexLayout;
    @InjectView(click = "onClick")
    public CircleImageView head;
    @InjectView(click = "onClick")
    public TextView name;
    @InjectView
    public TextView sexView;
    @InjectView
    public TextView birthdayView;
    @InjectView
    public TextView danweiView;
    @InjectView
    public TextView heightView;
    @InjectView
    public TextView weightView;
    @InjectView
    public TextView BMIView;
    /**
     * One dialog reference is shared by all four pickers; each branch reassigns it, and its OK and
     * cancel listeners dismiss whichever dialog is current.
     */
    private Dialog dialog;//弹框
    private NumericAdapter mAdapter;//数字滚轮适配器
    private ArrayAdapter munitAdpter;//文字滚轮适配器
    private ArrayAdapter cmunitAdpter;//文字滚轮适配器
    private NumericAdapter dmAdapter;//数字滚轮适配器
    private NumericAdapter cmAdapter;//数字滚轮适配器
    private NumericAdapter yearAdapter;//数字滚轮适配器
    private NumericAdapter monthAdapter;//数字滚轮适配器
    private NumericAdapter dayAdapter;//数字滚轮适配器
    private NumericAdapter hundredAdapter;//数字滚轮适配器
    private NumericAdapter tenAdapter;//数字滚轮适配器
    private NumericAdapter unitAdapter;//数字滚轮适配器
    private ArrayAdapter kgunitAdpter;//文字滚轮适配器
    /**
     * Toggled by the scroll listener on the gender wheel, true while it scrolls and false once it
     * stops.
     */
    private Boolean scrolling = false;//是否正在滚动
    private int mCurYear = 80;
    private int mCurMonth = 5;
    private int mCurDay = 14;
    /**
     * Written by calDays with the number of days in the given month.
     */
    private int day;//当月天数
    /**
     * Sex code sent by update: 0 for 女 and 1 for 男, the same order as the GenderAdapter items, so
     * a wheel index can be stored here directly.
     */
    int sex;//性别
    private int month;//月份
    private ShareManager shareManager;
    Context myContext;
    /**
     * Avatar location sent with every update: the user's head URL from intView, or the local file
     * path returned by the picker in onActivityResult.
     */
    private String imgPath = "";//头像路径
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before intView runs because intView writes into the injected view
        // fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_information_activity);
        StatusBarCompat.compat(this,0xFFEE2D2D);
        // The application context is kept for Util.getUid in the success callback of update.
        myContext=getApplicationContext();
        shareManager = new ShareManager(this);
        intView();

    }
    /**
     * 初始化赋予数据
     */
    public void intView(){
        if(Constants.loginUser!=null) {
            if (Constants.loginUser.head != null) {
                imgPath=Constants.loginUser.head;
                ImageLoader.getInstance().displayImage(Constants.loginUser.head, head);//头像显示赋值
            }
            if (Constants.loginUser.realname != null) {
                    // An empty or null realname falls back to the username.
                    if(Constants.loginUser.realname.equals("")){
                        name.setText(Constants.loginUser.username);
                    }else{
                        name.setText(Constants.loginUser.realname);
                    }
            }else{
                name.setText(Constants.loginUser.username);
            }
            if (Constants.loginUser.sex != null){
                // Only "0" and "1" are recognised; any other value leaves sexView as it is and sex
                // at its default of 0.
                if(Constants.loginUser.sex.equals("0")){
                    sexView.setText("女");//性别显示赋值
                    sex=0;
                }else if(Constants.loginUser.sex.equals("1")){
                    sexView.setText("男");//性别显示赋值
                    sex=1;
                }
            }
            if (Constants.loginUser.birthday != null) {
                birthdayView.setText(Constants.loginUser.birthday);//出生日期显示赋值
            }
            if (Constants.loginUser.unit_name != null) {
                danweiView.setText(Constants.loginUser.unit_name);//单位显示赋值
            }
            if (Constants.loginUser.height != null) {
                // The unit suffixes "cm" and "Kg" are stripped again by the onClick and
                // onActivityResult handlers before parsing, so they must stay exactly as written
                // here.
                heightView.setText(Constants.loginUser.height+"cm");//身高显示赋值
            }
            if (Constants.loginUser.weight != null) {
                weightView.setText(Constants.loginUser.weight+"Kg");//体重显示赋值
            }
            // BMI is weight in kg divided by the square of height in metres. For example, weight
            // "70" and height "175" give 70 / 1.75² = 22.857, which is shown as "22.86". A zero or
            // negative value shows "0.00" instead, and both strings must parse as numbers.
            if (Constants.loginUser.weight != null&&Constants.loginUser.height != null) {
                if((Double.valueOf(Constants.loginUser.weight)<=0)||(Double.valueOf((Constants.loginUser.height))<=0)){
                    BMIView.setText("0.00");
                }else {
                    double BMI = (Double.valueOf(Constants.loginUser.weight)) / (Math.pow((Double.valueOf((Constants.loginUser.height))) / 100, 2));
                    BMIView.setText(String.format("%.2f", BMI));//BMI显示赋值
                }
            }
        }
    }
    /**
     * Dispatches by view id: back closes the screen, head opens the image picker, and the sex,
     * birthday, height and weight rows each build and show a wheel dialog.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.com_title_back:
                finish();
                break;
            case R.id.head://更改头像
                // On Android 6.0 and later the picker opens only when camera and storage
                // permissions are already granted. Otherwise they are requested and this click
                // returns, and onRequestPermissionsResult opens the picker once the user allows
                // them.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    //校验是否已具有相机和存储权限
                    if (requestPhotoPermissions(200)) {

                    }else{
                        return;
                    }
                }
                Intent intent = new Intent();
                // The static flag is cleared before every launch of the picker, and
                // onRequestPermissionsResult does the same.
                CropImageActivity.isAutoSend = false;
                intent.setClass(MyInforActivity.this, PicSrcPickerActivity.class);
                // Request code 3 is the one onActivityResult handles to receive the chosen image
                // path.
                startActivityForResult(intent, 3);
                break;
                 case R.id.sexLayout: //更改性别
                //性别
                dialog = createAppDialog1(R.layout.genderwheel, R.style.AvatarDialog, Gravity.BOTTOM);
                final WheelView wheelView = (WheelView) dialog.findViewById(R.id.gender);
                TextView gendercancel = (TextView) dialog.findViewById(R.id.cancel);
                TextView genderok = (TextView) dialog.findViewById(R.id.ok);
                TextView genderText = (TextView) dialog.findViewById(R.id.title);
                genderText.setText("性别");
                // Shows one row at a time, so the centred item is the current selection.
                wheelView.setVisibleItems(1); // Number of items
                wheelView.setViewAdapter(new GenderAdapter(this));
                wheelView.addScrollingListener(new OnWheelScrollListener(){
                        public void onScrollingStarted(WheelView wheel) {
                            scrolling = true;
                        }
                        public void onScrollingFinished(WheelView wheel){
                            scrolling = false;
                        }
                });
                dialog.show();
                genderok.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A fresh GenderAdapter is used only to turn the wheel index into its
                            // label; index 0 gives "女" and index 1 gives "男", which match the sex
                            // codes.
                            sexView.setText(new GenderAdapter(MyInforActivity.this).getItemText(wheelView.getCurrentItem()));
                            sex = wheelView.getCurrentItem();
                            // 刷新体重,身高,性别,BMI
                            update(Integer.parseInt(heightView.getText().toString().replace("cm","")),Integer.parseInt(weightView.getText().toString().replace("Kg","")),birthdayView.getText().toString(),sex,imgPath);
                            dialog.dismiss();
                        }
                    }
                );
                gendercancel.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }
                );

            break;
           case R.id.birthdayLayout://更改出生日期
                //日期
                dialog = createAppDialog1(R.layout.datewheel, R.style.AvatarDialog, Gravity.BOTTOM);
                final WheelView yearWheel = (WheelView) dialog.findViewById(R.id.year);
                final WheelView monthWheel = (WheelView) dialog.findViewById(R.id.month);
                final WheelView dayWheel = (WheelView) dialog.findViewById(R.id.day);
                TextView datecancel = (TextView) dialog.findViewById(R.id.cancel);
                TextView dateok = (TextView) dialog.findViewById(R.id.ok);
                TextView dateText = (TextView) dialog.findViewById(R.id.title);
                // Months with 31 days and months with 30 days; any month in neither list is
                // February and gets the leap-year rule in the month listener.
                final List<String> list_big = Arrays.asList("1", "3", "5", "7", "8", "10", "12");
                final List<String> list_little = Arrays.asList("4", "6", "9", "11");
                final Calendar c = Calendar.getInstance();
                dateText.setText("出生日期");
                yearWheel.setVisibleItems(5); // Number of items
                monthWheel.setVisibleItems(5);
                dayWheel.setVisibleItems(5);
                //年
                yearAdapter = new NumericAdapter(this, c.get(c.YEAR)-100, c.get(c.YEAR), c.get(c.YEAR));
                yearWheel.setViewAdapter(yearAdapter);
                yearWheel.setCurrentItem(c.get(c.YEAR));
                //月
                monthAdapter = new NumericAdapter(this, 1, 12, 1); //系统月份是从0开始的，这里与android 系统一致
                monthWheel.setViewAdapter(monthAdapter);
                // Calendar.MONTH is zero-based and is used directly as the wheel index, so the
                // code treats index i as month i + 1, as the month listener does with newValue +
                // 1.
                monthWheel.setCurrentItem(c.get(c.MONTH));
                //日
                dayAdapter = new NumericAdapter(this, 1, 31, 1);
                dayWheel.setViewAdapter(dayAdapter);
                // Days start at 1, so day d sits at index d - 1.
                dayWheel.setCurrentItem(c.get(c.DAY_OF_MONTH) - 1);
                dialog.show();
                dateok.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The birthday string is built from the three wheel texts joined by
                            // "-", and update sends that same string as the birthday.
                            birthdayView.setText(
                                    yearAdapter.getItemText(yearWheel.getCurrentItem()) + "-" +
                                            monthAdapter.getItemText(monthWheel.getCurrentItem()) + "-" +
                                            dayAdapter.getItemText(dayWheel.getCurrentItem())
                            );
                            dialog.dismiss();
                            // The dialog is dismissed before the asynchronous update is sent; the
                            // network reply arrives later in the handler callbacks.
                            update(Integer.parseInt(heightView.getText().toString().replace("cm","")),Integer.parseInt(weightView.getText().toString().replace("Kg","")),birthdayView.getText().toString(),sex,imgPath);//刷新出生日期
                        }
                    }
                );
                datecancel.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }
                );
                // Changing the year rebuilds the month adapter and moves the month wheel back to
                // the current month.
                yearWheel.addChangingListener(new OnWheelChangedListener() {
                        public void onChanged(WheelView wheel, int oldValue, int newValue) {
                            monthAdapter = new NumericAdapter(MyInforActivity.this, 1, 12, 1);//月
                            monthWheel.setViewAdapter(monthAdapter);
                            monthWheel.setCurrentItem(c.get(c.MONTH));
                            String yearText = (String) yearAdapter.getItemText(wheel.getCurrentItem());
                        }
                    }
                );
                // Resizes the day wheel to the length of the newly selected month. For February
                // the leap rule uses the selected year: 2000 is divisible by 400 and gets 29 days,
                // 1900 is divisible by 100 but not by 400 and gets 28, and 2024 gets 29.
                monthWheel.addChangingListener(new OnWheelChangedListener() {
                        public void onChanged(WheelView wheel, int oldValue, int newValue) {
                            int month_num = newValue + 1;
                            //判断大小月及是否闰年,用来确定"日"的数据
                            if (list_big.contains(String.valueOf(month_num))) {
                                dayWheel.setViewAdapter(new NumericAdapter(MyInforActivity.this, 1, 31, 1));
                            } else if (list_little.contains(String.valueOf(month_num))) {
                                dayWheel.setViewAdapter(new NumericAdapter(MyInforActivity.this, 1, 30, 1));
                            } else {
                                int year = Integer.parseInt((String) yearAdapter.getItemText(yearWheel.getCurrentItem()));
                                if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0){
                                    dayWheel.setViewAdapter(new NumericAdapter(MyInforActivity.this, 1, 29, 1));
                                }else {
                                    dayWheel.setViewAdapter(new NumericAdapter(MyInforActivity.this, 1, 28, 1));
                                }
                            }
                        }
                    }
                );
             break;
            case R.id.heightLayout://更改身高
                //身高
                dialog = createAppDialog1(R.layout.datewheel, R.style.AvatarDialog, Gravity.BOTTOM);
                final WheelView mWheel = (WheelView) dialog.findViewById(R.id.year);
                final WheelView dmWheel = (WheelView) dialog.findViewById(R.id.month);
                final WheelView cmWheel = (WheelView) dialog.findViewById(R.id.day);
                TextView heightcancel = (TextView) dialog.findViewById(R.id.cancel);
                TextView heightok = (TextView) dialog.findViewById(R.id.ok);
                TextView heightText = (TextView) dialog.findViewById(R.id.title);

                WheelView munitWheel = (WheelView) dialog.findViewById(R.id.mUnit);//米
                WheelView cmunitWheel = (WheelView) dialog.findViewById(R.id.cmUnit);//厘米
                // The centimetre unit wheel is made visible here; the weight dialog reuses the
                // same wheel for "Kg".
                cmunitWheel.setVisibility(View.VISIBLE);//控制厘米单位显示
                heightText.setText("身高");
                mWheel.setVisibleItems(5); // Number of items
                dmWheel.setVisibleItems(5);
                cmWheel.setVisibleItems(5);
                //米
                mAdapter = new NumericAdapter(this, 1, 2, 1);
                mWheel.setViewAdapter(mAdapter);
                mWheel.setCurrentItem(((Integer.valueOf(Constants.loginUser.height)/100)-1));
                //分米
                dmAdapter = new NumericAdapter(this, 0, 9, 5);
                dmWheel.setViewAdapter(dmAdapter);
                dmWheel.setCurrentItem((Integer.valueOf(Constants.loginUser.height)%100)/10);
                //厘米
                cmAdapter = new NumericAdapter(this, 0, 9, 5);
                cmWheel.setViewAdapter(cmAdapter);
                cmWheel.setCurrentItem(((Integer.valueOf(Constants.loginUser.height)%100)%10));
                //设置单位
                String[] munit = new String[]{"米"};
                munitAdpter = new ArrayAdapter(this, munit,0);
                String[] cmunit = new String[]{"厘米"};
                cmunitAdpter = new ArrayAdapter(this, cmunit,0);
                munitWheel.setViewAdapter(munitAdpter);
                cmunitWheel.setViewAdapter(cmunitAdpter);

                dialog.show();
                heightok.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The three digit texts are concatenated into one number with "cm"
                            // appended, so 1, 7 and 5 become "175cm".
                            heightView.setText(mAdapter.getItemText(mWheel.getCurrentItem())+ "" +
                                            dmAdapter.getItemText(dmWheel.getCurrentItem())+ ""+
                                            cmAdapter.getItemText(cmWheel.getCurrentItem())
                                             +"cm"
                            );
                            // update reads the heightView text set just above, so the new height
                            // is what gets sent.
                            update(Integer.parseInt(heightView.getText().toString().replace("cm","")),Integer.parseInt(weightView.getText().toString().replace("Kg","")),birthdayView.getText().toString(),sex,imgPath);
                            dialog.dismiss();
                        }
                    }
                );
                heightcancel.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }
                );
            break;
            case R.id.weightLayout://更改体重
                //体重
                dialog = createAppDialog1(R.layout.datewheel, R.style.AvatarDialog, Gravity.BOTTOM);
                final WheelView hundredWheel = (WheelView) dialog.findViewById(R.id.year);
                final WheelView tenWheel = (WheelView) dialog.findViewById(R.id.month);
                final WheelView unitWheel = (WheelView) dialog.findViewById(R.id.day);
                TextView weightcancel = (TextView) dialog.findViewById(R.id.cancel);
                TextView weightok = (TextView) dialog.findViewById(R.id.ok);
                TextView weightText = (TextView) dialog.findViewById(R.id.title);

                // The metre unit wheel is hidden, and the second unit wheel is shown with the text
                // "Kg".
                WheelView myunitWheel = (WheelView) dialog.findViewById(R.id.mUnit);//隐藏米
                myunitWheel.setVisibility(View.GONE);//控制米单位显示
                WheelView cmyunitWheel = (WheelView) dialog.findViewById(R.id.cmUnit);//千克
                cmyunitWheel.setVisibility(View.VISIBLE);//控制千克单位显示
                weightText.setText("体重");
                hundredWheel.setVisibleItems(5); // Number of items
                tenWheel.setVisibleItems(5);
                unitWheel.setVisibleItems(5);
                //百
                hundredAdapter = new NumericAdapter(this, 0, 3, 1);
                hundredWheel.setViewAdapter(hundredAdapter);
                // The current weight sets the digit wheels and must be a whole-number string. For
                // 68, the hundreds index is 0, the tens index 6 and the units index 8. The
                // hundreds wheel covers 0 to 3.
                hundredWheel.setCurrentItem(Integer.valueOf(Constants.loginUser.weight)/100);
                //十
                tenAdapter = new NumericAdapter(this, 0, 9, 5);
                tenWheel.setViewAdapter(tenAdapter);
                tenWheel.setCurrentItem((Integer.valueOf(Constants.loginUser.weight)%100)/10);
                //个
                unitAdapter = new NumericAdapter(this, 0, 9, 5);
                unitWheel.setViewAdapter(unitAdapter);
                unitWheel.setCurrentItem(((Integer.valueOf(Constants.loginUser.weight)%100)%10));
                //设置单位
                String[] cmyunit = new String[]{"Kg"};
                kgunitAdpter = new ArrayAdapter(this, cmyunit,0);
                cmyunitWheel.setViewAdapter(kgunitAdpter);

                dialog.show();
                weightok.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A leading hundreds digit of "0" is left out, so 0, 6 and 8 show
                            // "68Kg" rather than "068Kg". A tens zero is kept, so 5 kg shows
                            // "05Kg", which still parses to 5.
                            if(hundredAdapter.getItemText(hundredWheel.getCurrentItem()).equals("0")) {//第一位是0则不显示
                                weightView.setText("" + tenAdapter.getItemText(tenWheel.getCurrentItem()) +
                                                unitAdapter.getItemText(unitWheel.getCurrentItem()) + "Kg"
                                );
                            }else{//其余正常显示
                                weightView.setText("" + hundredAdapter.getItemText(hundredWheel.getCurrentItem()) + tenAdapter.getItemText(tenWheel.getCurrentItem()) +
                                                unitAdapter.getItemText(unitWheel.getCurrentItem()) + "Kg"
                                );
                            }
                            update(Integer.parseInt(heightView.getText().toString().replace("cm","")),Integer.parseInt(weightView.getText().toString().replace("Kg","")),birthdayView.getText().toString(),sex,imgPath);
                            dialog.dismiss();
                        }
                    }
                );
                weightcancel.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }
                );
            break;
            default:
                break;
        }

    }

    /**
     * 校验相机和读取存储的权限，缺少时发起请求
     *
     * @return 布尔值 true为已具有 false为没有获取到相应权限
     */
    @TargetApi(23)
    public boolean requestPhotoPermissions(int requestCode) {
        //摄像头的权限
        if (requestCode == 200) {
            // Request code 200 needs both camera and storage read permissions; any other code
            // checks only storage and requests it under code 201. A false result means a request
            // is in flight, and its answer arrives in onRequestPermissionsResult.
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
                return false;
            }
        } else { //读取本地储存的权限
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
                return false;
            }
        }
        return true;
    }

    /**
     * 请求权限回调，允许打开摄像头和选取本地图片
     *
     * @param requestCode  请求码
     * @param permissions  请求的权限
     * @param grantResults 请求的结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 200 is acted on; code 201 and any others fall through without effect.
        switch (requestCode) {
            case 200:
                // The two results are read in the order they were requested, camera first and
                // storage second. Both must be granted before the picker is opened the same way
                // onClick does.
                if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        && (grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    Intent intent = new Intent();
                    CropImageActivity.isAutoSend = false;
                    intent.setClass(this, PicSrcPickerActivity.class);
                    startActivityForResult(intent, 3);

                } else {
                    Toast.makeText(this, "您有权限没被允许", Toast.LENGTH_SHORT).show();
                }
            break;
            default:
                break;
        }
    }


    /**
     * 性别列表
     */
    private class GenderAdapter extends AbstractWheelTextAdapter {

        /**
         * The array order fixes the sex codes: index 0 is 女 and index 1 is 男.
         */
        private String[] gender = new String[]{
                "女",
                "男"
        };

        /**
         * Constructor
         */
        protected GenderAdapter(Context context) {
            // Each row is inflated from the country_layout layout, and its label goes into the
            // country_name TextView at a text size of 21.
            super(context, R.layout.country_layout, NO_RESOURCE);
            setItemTextResource(R.id.country_name);
            setTextSize(21);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Returns the superclass row unchanged.
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            // The wheel has exactly as many items as there are labels in the gender array.
            return gender.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return gender[index];
        }
    }




    /**
     * Stores the length of the given month (1–12) in the day field. For the current year and month
     * it stores today's day of the month instead, for example 14 rather than 31 when today is the
     * 14th of a 31-day month.
     */
    public void calDays(int year, int month) {
        // The leap test here checks divisibility by 4 and not by 100.
        Boolean leayyear = (year % 4 == 0 && year % 100 != 0) ? true : false;
        for (int i = 1; i <= 12; i++) {
            switch (month) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    day = 31;
                    break;
                case 2:
                    if (leayyear)
                        day = 29;
                    else
                        day = 28;
                    break;
                case 4:
                case 6:
                case 9:
                case 11:
                    day = 30;
                    break;
            }
        }
        // Compares against 1-based months from getMonth, so month must also be passed 1-based.
        if (year == this.getYear() && month == this.getMonth()) {
            day = this.getDayofMonth();
        }
    }


    public int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 获取月份
     */
    public int getMonth() {
        // Adds one to convert Calendar's zero-based month to 1–12.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /**
     * 获取天数
     */
    public int getDayofMonth() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }
    /**
     *用户更新账户信息
     */
    public void update(final int height,final int weight,final String birthday, final int sex,final String imgPath) {
        // Sends the edited values together with the uid, unit id, username, realname and mobile of
        // Constants.loginUser, which must be non-null. Every edit path passes the full set of
        // editable values, not only the one that changed.
        HttpResClient.update(Constants.loginUser.uid, Constants.loginUser.unit_id, Constants.loginUser.username,Constants.loginUser.realname, birthday, height, weight, Constants.loginUser.mobile, sex, imgPath, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                // The superclass handler runs first, then a network-error toast is shown.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(MyInforActivity.this, "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A JSON-object failure is routed to the JSON-array overload above so that both
                // show the same network-error toast.
                onFailure(statusCode, headers, throwable, (JSONArray) null);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Only status 1 is handled: it refetches the user and recomputes BMI. Any other
                // status leaves the screen unchanged and shows nothing.
                int status = response.optInt("status");
                switch (status) {
                    case 1:
                        //更新用户信息
                        getUser(Util.getUid(myContext));//更新user信息
                        // Dividing by 100d forces floating-point division; with integers, 175 /
                        // 100 would be 1. For example, 70 kg and 175 cm give 70 / 3.0625 = 22.857,
                        // shown as "22.86".
                        double BMI = weight/(Math.pow(height/100d,2));
                        BMIView.setText( String.format("%.2f", BMI));//BMI显示赋值
                        Toast.makeText(MyInforActivity.this, response.optString("info"), Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        });
    }
    /**
     * 回调处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; request code 3 comes from the picker started in
        // onClick or onRequestPermissionsResult.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 3:
                    String path = "";
                    path = data.getStringExtra("imgPath");
                    imgPath=path;//头像路径
                    ImageLoader.getInstance().displayImage("file:///" + path, head);//头像展示
                    //更新用户信息
                    update(Integer.parseInt(heightView.getText().toString().replace("cm","")),Integer.parseInt(weightView.getText().toString().replace("Kg","")),birthdayView.getText().toString(),sex,imgPath);
                break;
                default:
                break;
            }
        }
    }


    /**
     *获取用户信息
     */
    public void getUser(String uid) {
        // Refreshes the logged-in user after a successful update. Status 1 rebuilds the user from
        // the reply; status 0 and any other status only show the server's info text.
        HttpResClient.getUser(uid, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                int status = response.optInt("status");
                switch (status) {
                    case 0:
                        Toast.makeText(MyInforActivity.this, response.optString("info"), Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        User user=new User();
                        // optInt and optString fill absent keys with 0 and "", so a reply missing
                        // a field overwrites the old value with these defaults rather than
                        // failing.
                        user.uid = response.optInt("id");
                        user.jid = response.optString("jid");
                        user.unit_id = response.optInt("unit_id");
                        user.unit_name = response.optString("unit_name");
                        user.username = response.optString("username");
                        user.nickname = response.optString("nickname");
                        user.realname = response.optString("realname");
                        user.height = response.optString("height");
                        user.weight = response.optString("weight");
                        user.mobile = response.optString("mobile");
                        user.email = response.optString("email");
                        // Backslashes are stripped from the head URL, so an escaped "\/" becomes
                        // "/" before the URL is loaded.
                        user.head = response.optString("head").replace("\\","");
                        user.sex = response.optString("sex");
                        user.birthday = response.optString("birthday");
                        user.leader = response.optString("leader");
                        user.is_ca = response.optString("is_ca");
                        //行走数据
                        user.walk1 = response.optString("walk1");
                        user.walk2 = response.optString("walk2");
                        user.walk3 = response.optString("walk3");
                        user.walk4 = response.optString("walk4");
                        user.walk5 = response.optString("walk5");
                        user.walk6 = response.optString("walk6");
                        user.walk7 = response.optString("walk7");
                        //最近一天
                        user.yesterday_walk_rank = response.optInt("yesterday_walk_rank");
                        user.yesterday_walk_point = response.optInt("yesterday_walk_point");
                        user.today_walk_rank = response.optInt("today_walk_rank");
                        //所在单位排名
                        user.my_unit_rank = response.optInt("my_unit_rank");
                        //所在单位总平均分
                        user.my_unit_walk_all_avg = response.optString("my_unit_walk_all_avg");
                        //积分
                        user.point = response.optString("point");
                        //签到
                        user.point_signin_day = response.optString("point_signin_day");
                        //积分排名
                        user.point_rank = response.optInt("point_rank");
                        //是否已经签到
                        user.is_signin = response.optInt("is_signin");
                        user.is_eapin = response.optInt("is_eapin");
                        //是否答题
                        user.is_questionin = response.optInt("is_questionin");
                        //今日是否已走
                        user.is_walkin = response.optInt("is_walkin");
                        user.is_ca_post = response.optInt("is_ca_post");
                        user.is_ca_post_info = response.optString("is_ca_post_info");
                        // The old record with the same jid is deleted before the new one is saved
                        // below.
                        UserDbHelper.getInstance(MyInforActivity.this).delUser(user.jid);//删除数据库中的user数据 防止重复储存
                        //更新用户信息
                        Constants.loginUser = user;
                        shareManager.storageObject(user, "user", "userinfo");
                        UserDbHelper.getInstance(MyInforActivity.this).saveUser(user);
                        // Reloads the avatar from the server URL, replacing the local file preview
                        // shown after picking.
                        ImageLoader.getInstance().displayImage(user.head,head);//显示头像
                    break;
                    default:
                        Toast.makeText(MyInforActivity.this, response.optString("info"), Toast.LENGTH_SHORT).show();
                    break;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The superclass handler runs first, then a network-error toast is shown; only the
                // JSON-object failure is overridden in this handler.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(MyInforActivity.this, "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
