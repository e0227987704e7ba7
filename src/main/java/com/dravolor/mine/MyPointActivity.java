/*
 * Shows the logged-in user's point total and a list of point log entries, which getUerPointLog
 * fetches from the server into an ArrayAdapter of PointBean. Tapping a red-packet entry opens a
 * dialog with its sender or receiver, note and amount. The calendar icon opens a calendar dialog,
 * and picking a day reloads the log for that date. The rule link shows a web page in a dialog, and
 * the ranking link starts another activity. onResume stores false under "pushuser"/"user", the
 * flag behind MyNewsActivity's points badge. A single dialog field holds whichever dialog was
 * created last.
 */
package com.dravolor.mine;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravolor.R;
import com.dravolor.bean.PointBean;
import com.dravolor.constant.Constants;
import com.dravolor.message.ActionBarActivity;
import com.dravolor.message.HttpResClient;
import com.dravolor.message.base.InjectView;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.CalendarView;
import com.dravolor.util.ShareManager;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPointActivity extends ActionBarActivity implements View.OnClickListener {
    private Context mContext;
    private ImageView homeSearch;
    private ProgressDialog mPrgDlg;
    private Dialog dialog;
    MyPointActivity myThis;
    MyListAdapter myAdapter = null;
    /**
     * Beans parsed from the latest reply; emptied at the start of every getUerPointLog call and
     * copied into the adapter once parsing ends.
     */
    ArrayList<PointBean> pb = new ArrayList<PointBean>();
    private boolean HasNet = false;
    private TextView zhangH;
    /**
     * The click handlers of these two views are named in the annotation, not set with
     * setOnClickListener here; their cases are at the end of onClick.
     */
    @InjectView(id = R.id.point_rule,click="onClick")
    public TextView point_rule;
    @InjectView(id = R.id.point_ranking,click="onClick")
    public TextView point_ranking;
    private ImageView medal_1;
    
    public ShareManager shareManager;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a loading dialog if one is held, and ignores any exception from dismiss so
        // that destruction carries on.
        if (mPrgDlg != null) {
            try {
                mPrgDlg.dismiss();
            } catch (Exception e) {
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the points badge stays cleared even when this screen is
        // reopened.
        shareManager.storageObject(false, "pushuser", "user");//更新为旧数据
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_point_activity);
        //沉浸式状态栏
        StatusBarCompat.compat(MyPointActivity.this, 0xFFEE2D2D);
        ((TextView) findViewById(R.id.com_title_title)).setText("我的积分");
        // The base context, not the activity, is used for ShareManager, for inflating list rows
        // and for the ranking intent.
        mContext = getBaseContext();
        //共享内存
        shareManager = new ShareManager(mContext);
        myThis = this;
        ImageView calendarIcon = (ImageView) myThis.findViewById(R.id.com_title_calendar);
        calendarIcon.setBackgroundResource(R.drawable.calendar);
        calendarIcon.setOnClickListener(this);
        findViewById(R.id.com_title_back).setOnClickListener(this);
        findViewById(R.id.medal_1).setOnClickListener(this);
        TextView name = (TextView) myThis.findViewById(R.id.name);
        // The total comes from the cached login user and is set once here; loading the log never
        // changes it.
        name.setText("总积分：" + Constants.loginUser.point);

        ListView mListView = (ListView) findViewById(R.id.my_point_listView);
        myAdapter = new MyListAdapter(mContext);
        // 给ListView绑定数据源adapter
        mListView.setAdapter(myAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // If to_name is non-empty the entry counts as sent and the dialog names the
                // receiver. Otherwise, if from_name is non-empty, it counts as received. If both
                // are empty no dialog is shown.
                PointBean pointBean = myAdapter.getItem(position);
                dialog = createAppDialog1(R.layout.dialog_redpacket,R.style.AvatarDialog,Gravity.CENTER);
                dialog.setCanceledOnTouchOutside(true);
                TextView myPacket  = (TextView) dialog.findViewById(R.id.myPacket);
                TextView toPacket  = (TextView) dialog.findViewById(R.id.toPacket);
                TextView beizhu  = (TextView) dialog.findViewById(R.id.beizhu);
                TextView point  = (TextView) dialog.findViewById(R.id.point);
                if(!pointBean.to_name.equals("")){
                	 if(!pointBean.remark.equals("")){
                         // A non-empty remark takes the place of the receiver's name, e.g. to_name
                         // "X" with remark "Y" shows "给Y".
                         toPacket.setText("给"+pointBean.remark);
                     }else{
                         toPacket.setText("给"+pointBean.to_name);
                     }
                     beizhu.setText(pointBean.beizhu);
                     // The amount is shown without its sign, e.g. "-50" → "50"; a value with
                     // neither sign leaves the text as the layout set it.
                     if(pointBean.point.contains("-")){
                         point.setText(pointBean.point.replace("-",""));
                     }else if(pointBean.point.contains("+")){
                         point.setText(pointBean.point.replace("+",""));
                     }
                     dialog.show();
                }else if(!pointBean.from_name.equals("")){
                	 myPacket.setText(pointBean.from_name+"的积分红包");
                	 // A received packet has no receiver line, so that view is hidden and only the
                	 // sender's title is shown.
                	 toPacket.setVisibility(View.GONE);
                     beizhu.setText(pointBean.beizhu);
                     if(pointBean.point.contains("-")){
                         point.setText(pointBean.point.replace("-",""));
                     }else if(pointBean.point.contains("+")){
                         point.setText(pointBean.point.replace("+",""));
                     }
                     dialog.show();
                }
               
            }
        });
        
        // 添加某个拥有状态改变的View，标题栏的奖牌
		ImageView medal = (ImageView) findViewById(R.id.medal_1);
		ObjectAnimator medalSpin = ObjectAnimator.ofFloat(medal,
				"rotationX", 0.0F, 360.0F);
		medalSpin.setDuration(2000);
		medalSpin.setRepeatMode(ObjectAnimator.RESTART);
		medalSpin.setRepeatCount(3000);
		medalSpin.start();
        // First load with an empty date string, before any day has been picked.
        getUerPointLog("");
    }


    /**
     * Shows an indeterminate, cancelable dialog with the data_loading text and returns it, so the
     * caller has to keep the reference in order to dismiss it.
     */
    ProgressDialog showProgressDialog() {
        return ProgressDialog.show(this, null, getResources().getString(R.string.data_loading), true, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.com_title_back:
                finish();
                break;
            case R.id.com_title_right:
                break;
            case R.id.com_title_calendar:
                 // Overwrites the shared dialog field; the listeners below call dialog.dismiss()
                 // at click time, so they close whichever dialog the field holds then.
                 dialog = createAppDialog1(R.layout.dialog_calendar,R.style.AvatarDialog,Gravity.CENTER);
                 // Declared final so the anonymous listeners can capture it; the same pattern
                 // formats the picked day for the request.
                 final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                 final CalendarView calendar = (CalendarView) dialog.findViewById(R.id.calendar);
                 calendar.setSelectMore(false);
                 final ImageButton calendarLeft = (ImageButton) dialog.findViewById(R.id.calendarLeft);
                 final TextView calendarCenter = (TextView) dialog.findViewById(R.id.calendarCenter);
                 final ImageButton calendarRight = (ImageButton) dialog.findViewById(R.id.calendarRight);
                 Date date = null;
                 try {
                     // The calendar always starts from this fixed date, not from today.
                     date = format.parse("2015-01-01");
                     calendar.setCalendarData(date);
                 } catch (ParseException e) {
                     e.printStackTrace();
                 }

                 // The year-month string is split on "-": the first part becomes the year and the
                 // second the month in the header, and the arrow handlers below redo this for each
                 // new month.
                 String[] ya = calendar.getYearAndmonth().split("-");
                 calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
                 calendarLeft.setOnClickListener(new View.OnClickListener() {

                     @Override
                     public void onClick(View v) {
                         String leftYearAndmonth = calendar.clickLeftMonth();
                         String[] ya = leftYearAndmonth.split("-");
                         calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
                     }
                 });

                 calendarRight.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         String rightYearAndmonth = calendar.clickRightMonth();
                         String[] ya = rightYearAndmonth.split("-");
                         calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
                     }
                 });

                 calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
                     @Override
                     public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate) {
                         // Multi-select was switched off above, so only the else branch runs: one
                         // tapped day reloads the log and closes the dialog.
                         if (calendar.isSelectMore()) {

                         } else {
                    		 // downDate is formatted with the pattern above, e.g. 3 March 2015 →
                    		 // "2015-03-03".
                    		 getUerPointLog(format.format(downDate));
                    		 dialog.dismiss();
                         }
                     }
                 });
                 dialog.show();
              
                break;
            case R.id.point_rule:
               
                // Reuses the shared dialog field for a full web page showing the point rules.
                dialog = createAppDialog2(R.layout.web_activity,R.style.AvatarDialog,Gravity.CENTER);
                WebView webView = (WebView) dialog.findViewById(R.id.web);
                ImageView back = (ImageView) dialog.findViewById(R.id.com_title_back);
                TextView titleView = (TextView) dialog.findViewById(R.id.com_title_title);
                titleView.setText("积分规则");
                WebSettings settings = webView.getSettings();
                // JavaScript is turned on before loading, so scripts on the rule page can run; the
                // page comes from Constants.SERVER_NAME over plain http.
                settings.setJavaScriptEnabled(true);
                webView.loadUrl("http://" + Constants.SERVER_NAME + "/api/moudle/slice/article.php?id=3");
            
                dialog.show();
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the dialog the field holds when the back icon is tapped, which is
                        // the rule dialog unless another was created since.
                        dialog.dismiss();
                    }
                });

                break;
            case R.id.point_ranking:
            	// Opens the ranking screen with no extras.
            	Intent intent = new Intent(mContext,PointRandingActivity.class);
            	startActivity(intent);
            	break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and consumes the event; every other key takes the default
        // path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Turns the given view once around its horizontal axis over 500 ms, with no repeats.
     */
    public void rotateyAnimRun(View view) {
        ObjectAnimator.ofFloat(view, "rotationX", 0.0F, 360.0F)
                .setDuration(500)
                .start();
    }


    // 定义适配器
    class MyListAdapter extends ArrayAdapter<PointBean> {

        private Context mContext;
        private int[] colors = new int[]{0xff626569, 0xff4f5257};

        public MyListAdapter(Context context) {
            // Resource id 0 is passed because getView is overridden and inflates its own row
            // layout, so the base class never uses it.
            super(context, 0);
            mContext = context;
        }



        /**
         * 实现装进listview里的内容的方法
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            PointBean pointBean = this.getItem(position);
            // 页面显示关键数据
            View view = LayoutInflater.from(mContext).inflate(R.layout.my_point_list_item, null);
            TextView time = (TextView) view.findViewById(R.id.point_time);
            time.setText(pointBean.builttime);
            TextView title = (TextView) view.findViewById(R.id.point_name);
            title.setText(pointBean.action);
            TextView numb = (TextView) view.findViewById(R.id.point_num);
            TextView action_name = (TextView) view.findViewById(R.id.action_name);
                // Only red-packet entries show the extra name line: a negative amount names the
                // receiver, a positive one the sender, each followed by the remark in brackets
                // when present, e.g. "-20", to_name "X", remark "Y" → "X(Y)". An amount with
                // neither sign leaves the text unset but still makes the line visible.
                if(pointBean.action.contains("积分红包")){
                	if(pointBean.point.contains("-")){
                		   if(pointBean.remark != null && !pointBean.remark.equals("")){
                			   action_name.setText(pointBean.to_name+"("+pointBean.remark+")");
               		    }else{
               		    	action_name.setText(pointBean.to_name);
               		    }
                	}else if(pointBean.point.contains("+")){
                		 if(pointBean.remark != null && !pointBean.remark.equals("")){
                			 action_name.setText(pointBean.from_name + "(" + pointBean.remark + ")");
                		 }else{
                			 action_name.setText(pointBean.from_name);
                		 }
                	}
                	action_name.setVisibility(View.VISIBLE);
                }
            // The amount keeps its sign here, unlike in the click dialog.
            numb.setText(pointBean.point);
            return view;
        }

    }

    /**
     * Counts log requests; each reply checks it so that only the latest request's reply fills the
     * list.
     */
    private int pointLogRequest = 0;

    private void getUerPointLog(String builttime) {
        myAdapter.clear();
        pb.clear();
        // Captures this call's number, e.g. request 1 is sent, a date pick sends request 2, and
        // request 1's late reply sees 1 != 2 and returns.
        final int request = ++pointLogRequest;
        // The adapter and pb are emptied before the request, so a new date's results replace the
        // old ones instead of being appended; a reply to an earlier request is dropped. After a
        // failure or a non-1 status the list stays empty.
        HttpResClient.getUerPointLog(Constants.loginUser.uid, 0, 200,builttime, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(MyPointActivity.this, "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Sends an object-shaped error to the array-shaped overload, so both kinds of
                // failure show the same toast.
                onFailure(statusCode, headers, throwable, (JSONArray) null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (request != pointLogRequest) {
                    return;
                }
                // optInt gives 0 when "status" is missing, so such a reply falls to default and
                // adds nothing.
                int status = response.optInt("status");
                switch (status) {
                    case 1:
                        JSONArray jsonArray = response.optJSONArray("data");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                PointBean pointBean = new PointBean();
                                // optString gives "" for a missing key, so the equals("") checks
                                // in the click handler treat absent names and remarks as empty.
                                pointBean.point = jsonArray.optJSONObject(i).optString("point");
                                pointBean.action = jsonArray.optJSONObject(i).optString("action");
                                pointBean.builttime = jsonArray.optJSONObject(i).optString("builttime");
                                pointBean.from_name = jsonArray.optJSONObject(i).optString("from_name");
                                pointBean.to_name = jsonArray.optJSONObject(i).optString("to_name");
                                pointBean.remark = jsonArray.optJSONObject(i).optString("remark");
                                pointBean.beizhu = jsonArray.optJSONObject(i).optString("beizhu");
                                pb.add(pointBean);
                            }
                            // Only the latest request's reply gets this far, and pb was emptied
                            // when that request was sent, so the adapter receives this reply's
                            // entries once.
                            myAdapter.addAll(pb);
                            myAdapter.notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
