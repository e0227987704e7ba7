/*
 * Shows the user's step counts for today and the six days before, as a pager of seven progress
 * rings and a line chart. onResume first resets the stored walk record when its date is not today,
 * then uploads today's count. A successful upload chains a user-info request; its reply is
 * reconciled with the local count and passed to show(1), while a failed user-info request calls
 * show(0) with all zeros. show fills the data array from walk1 to walk7 in reverse, rebuilds the
 * pages (whose rings mHandler animates) and redraws the chart. The public static handlerUI lets
 * other code send what == 1 to reload today's count from storage and refresh only the first ring
 * and the chart through show(3).
 */
package com.dravolor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dravolor.bean.BaseBean;
import com.dravolor.bean.UserInfoBean;
import com.dravolor.bean.WalkBean;
import com.dravolor.constant.Constants;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.service.WalkService3;
import com.dravolor.ui.CircleImageView;
import com.dravolor.ui.RoundProgressBarWidthNumber;
import com.dravolor.util.GsonUtil;
import com.dravolor.util.Security;
import com.dravolor.util.Util;
import com.dravolor.util.ViewFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class WalkActivity extends Activity implements View.OnClickListener {
    /**
     * Message code for the ring animation tick; handleMessage removes pending copies of it before
     * each tick.
     */
    private static final int MSG_PROGRESS_UPDATE = 0x110;
    /**
     * Static so code outside this activity can post to it; it is set in onCreate and cleared in
     * onDestroy, and only a message with what == 1 is handled.
     */
    public static Handler handlerUI = null;
    private Context mContext;
    private RequestQueue mSingleQueue;
    /**
     * Static user info from the last successful user-info reply; show reads its walk1 to walk7,
     * weight, height, rank and point fields, and the handlerUI refresh needs it non-null.
     */
    public static UserInfoBean userinfor;
    private AnimationDrawable anim;
    private GraphicalView mChartView;
    private ImageView loadingImageView;
    private LinearLayout loadingLinearLayout;
    private RelativeLayout top_layout;
    private LinearLayout chart_layout;
    private LinearLayout bottom_layout;
    private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
    /**
     * Built with two scales; only scale 0 has its Y label color set in show.
     */
    private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer(2);
    private XYSeries stepSeries = new XYSeries("运动轨迹");
    private Random rand = new Random();
    /**
     * Shared across show calls; each call moves it back seven days and forward seven, so its net
     * position is unchanged and the date labels end at the day it holds.
     */
    private Calendar c = Calendar.getInstance();
    private SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
    CircleImageView head;
    TextView shn;
    TextView bmi;
    TextView sort;
    TextView walk;
    TextView randingTextView;
    /**
     * viewList holds the seven ring views in page order; attachedViews holds those the pager has
     * instantiated, which are the only ones the ticker animates.
     */
    private List<View> viewList;
    private List<View> attachedViews;
    private RoundProgressBarWidthNumber roundProgressTmp1;
    private RoundProgressBarWidthNumber roundProgressTmp2;
    private ViewPager walkViewpager; 
    private ImageView yestoday;
    private ImageView tomorrow;
    private int ViewPagerPosition = 0;
    private int total = 0;
    LinearLayout gLinearLayout;
    ImageView imageLeft;
    ImageView imageRight;
    /**
     * Seven step counts, newest first: index 0 is today (walk7) and index 6 is six days back
     * (walk1).
     */
    double[]data = new double[7];
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each ring still below its target posts another tick further down, so clearing
            // pending ticks first keeps one tick queued rather than one per lagging ring.
            mHandler.removeMessages(MSG_PROGRESS_UPDATE);
            int length = attachedViews.size();
            // Each tick moves every instantiated page's ring one step toward its target, so a full
            // ring takes 100 ticks of 50 ms, about 5 s. Each page reads data at its own position in
            // viewList, whatever order the pager instantiated the pages in.
            for (int i = 0; i < length; i++){
                roundProgressTmp2 = (RoundProgressBarWidthNumber) attachedViews.get(i);
                int roundProgress = roundProgressTmp2.getProgress();
                int targetProgress = 0;
                double steps = data[viewList.indexOf(roundProgressTmp2)];
                // Example: 7500 steps gives 7500 / 20000 * 100 = 37.5, cast to 37; anything above
                // 20000 caps at 100.
                if (steps > 20000)
                	targetProgress = 100;
                else
                	targetProgress = (int) (steps/20000*100);
                // Once every ring has reached its target no tick is posted, and the animation
                // rests until instantiateItem posts a new one.
                if (roundProgress < targetProgress){
                    roundProgressTmp2.setProgress(++roundProgress);
                    mHandler.sendEmptyMessageDelayed(MSG_PROGRESS_UPDATE, 50);
                }
            }
        }
    };
    int selectDay = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walk_activity);
        StatusBarCompat.compat(this, 0xffee2d2d);
        // The base context is used for storage reads, writes and toasts throughout, including
        // inside the Volley callbacks.
        mContext = getBaseContext();    
        mSingleQueue = Volley.newRequestQueue(getApplicationContext());
        ImageView ImageBack = (ImageView) findViewById(R.id.com_title_back);
        ImageBack.setOnClickListener(this);
        ((TextView) findViewById(R.id.com_title_title)).setText("航天健步");
        yestoday = (ImageView) findViewById(R.id.yesterday);
        yestoday.setImageResource(R.drawable.walk_left_off);
        yestoday.setOnClickListener(this);
        tomorrow = (ImageView) findViewById(R.id.tomorrow);
        tomorrow.setImageResource(R.drawable.walk_right_on);
        tomorrow.setOnClickListener(this);
        // The three content panels stay hidden and the loading animation runs until the user-info
        // reply arrives in ResponseListener.
        top_layout = (RelativeLayout) findViewById(R.id.top_layout);
        top_layout.setVisibility(View.GONE);
        chart_layout = (LinearLayout) findViewById(R.id.chart_layout);
        chart_layout.setVisibility(View.GONE);
        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
        bottom_layout.setVisibility(View.GONE);
        loadingLinearLayout = (LinearLayout) findViewById(R.id.loading_layout);
        loadingImageView = (ImageView) findViewById(R.id.loading_imageView_info);
        anim = (AnimationDrawable) loadingImageView.getBackground();
        anim.start();
        // 收到步数更新后刷新今日数据
        handlerUI = new Handler() {
        	public void handleMessage(android.os.Message msg) {
        		super.handleMessage(msg);
        		// Refreshes only after show has built the pages and user info exists; show(3) then
        		// updates ring 0 and the chart, with walk7 set to the stored total.
        		if (msg.what == 1){
        			if (viewList != null && userinfor != null){
                        WalkBean wb = Util.loadWalkDate(mContext);
                        userinfor.walk7 = ""+wb.total;
                		show(3);
        			}
        		}
        	}
        };
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Clearing the static field means later posts made through it no longer reach this
    	// destroyed activity's views.
    	handlerUI = null;
    }


    @Override
    protected void onPause() {
    	super.onPause();
    	// Starts WalkService3 every time the activity leaves the foreground.
    	Intent intent = new Intent(this, WalkService3.class);
        startService(intent);
    }


    @Override
    public void onResume() {
        super.onResume();
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String dateNowStr = sdf.format(d);
        WalkBean wb = Util.loadWalkDate(mContext);
        // A stored record from another day, or one with no date, is reset to zero steps for today
        // before the upload, so the request below sends zero rather than an earlier day's total.
        if (wb.date.isEmpty() || (!wb.date.contains(dateNowStr))){
        	wb.date = dateNowStr;
        	wb.total = 0;
        	wb.tamp = System.currentTimeMillis()/1000;
        	Util.saveWalkDate(mContext, wb);
        }     
        //-----------------------------------计步数上传服务器-------------------------------------------------// 
        long tamp = System.currentTimeMillis();
        // The first ten digits of the 13-digit millisecond time are the whole seconds; for
        // example, 1234567890123 becomes 1234567890.
        String tampString = (""+tamp).substring(0, 10);
        // A negative stored total is sent as zero.
        if (wb.total < 0)
        	wb.total = 0;
		int app_version = Util.getAPPVersionCodeFromAPP(mContext);
	    String deviceQuery = "&os=android" + "&version=" + Build.VERSION.SDK+"_"+Build.VERSION.RELEASE
	    		+ "&model=" + Uri.encode(Build.MANUFACTURER+"_"+Build.HARDWARE+"_"+Build.MODEL) + "&app_version=" + app_version;
		// The step count is passed through Security.encryptWithURLEncoder, while device and app
		// version details are appended as plain query parameters. Each listener ends the loading
		// state in its own way.
		StringRequest getStringRequest = new StringRequest(Constants.WALK_ADD_URL + "&date_stamp=" + tampString +"&uid="+Util.getUid(mContext)
				+ "&walk=" + Security.encryptWithURLEncoder(""+wb.total) + deviceQuery,
				new ResponseListener(), new ResponseErrorListener());
        mSingleQueue.add(getStringRequest);
    }

    /**
     * Runs once the upload returns, whatever its body, and only then asks for user info, so user
     * info is fetched after today's count has been sent.
     */
    private class ResponseListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Constants.Get_use_info + Util.getUid(mContext), null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject arg0) {
                        	userinfor = GsonUtil.json2Bean(arg0.toString(),
                                    UserInfoBean.class);
                            anim.stop();
                            loadingLinearLayout.setVisibility(View.GONE);
                            top_layout.setVisibility(View.VISIBLE);
                            chart_layout.setVisibility(View.VISIBLE);
                            bottom_layout.setVisibility(View.VISIBLE);
                            // Today's count is reconciled so the larger value wins. A larger
                            // server count overwrites the stored record for today, otherwise the
                            // local count replaces walk7, as it does when walk7 is missing.
                            if (userinfor.getStatus() == 1) {
                                WalkBean wb = Util.loadWalkDate(mContext);
                                double local = wb.total;
                                // Example: a local count of 3000 and a server count of 4500 stores
                                // 4500 as today's total; a local count of 5000 and a server count
                                // of 4500 sets walk7 to 5000. The long cast truncates a fractional
                                // server value.
                                if (userinfor.walk7 != null && local < Double.parseDouble(userinfor.walk7)){
                                 	Date d = new Date();
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                                    String dateNowStr = sdf.format(d);
                                	WalkBean wbb = new WalkBean();
                                	wbb.date = dateNowStr;
                                	wbb.total = (long) Double.parseDouble(userinfor.walk7);
                                	wbb.tamp = System.currentTimeMillis()/1000;
                                	Util.saveWalkDate(mContext, wbb);
                                }else{
                                	userinfor.walk7 = "" + wb.total;
                                }
                                
                                // Shows a warning on devices whose model string contains either
                                // listed value, then displays the data anyway.
                                if (Build.MODEL.contains("G621-TL00") ||
                                	Build.MODEL.contains("YQ601") ){
                                	Toast.makeText(mContext, "您的手机型号可能不支持计步", Toast.LENGTH_SHORT).show();
                                }
                                show(1);
                            } else {
                                Toast.makeText(mContext, "数据解析错误",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                        	// show(0) still builds the seven pages and the chart from zeros, but
                        	// the three panels stay hidden because only the success branch makes
                        	// them visible.
                        	show(0);
                            anim.stop();
                            loadingLinearLayout.setVisibility(View.GONE);
                            Toast.makeText(mContext, "网络错误",
                                    Toast.LENGTH_SHORT).show();
                        }
                   	 });
                    mSingleQueue.add(jsonObjectRequest);
        }
    }
    
    
    /**
     * Handles a failed upload: the user-info request is never made, so show is not called and the
     * panels stay hidden behind the stopped loader.
     */
    private class ResponseErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            anim.stop();
            loadingLinearLayout.setVisibility(View.GONE);
            Toast.makeText(mContext, "数据解析错误", Toast.LENGTH_SHORT).show();
        }

    }
    
    
    // ---------------------------------------展示数据-------------------------------------//
    void show(int status){
        // Status 0 shows zeros after a failed request, 1 shows a full reply, and 3 refreshes only
        // today's ring and the chart. Views are looked up once and cached in the fields.
        if (head == null)
            head = (CircleImageView) findViewById(R.id.head);
        if (shn == null)
            shn = (TextView) findViewById(R.id.shn);
        if (bmi == null)
            bmi = (TextView) findViewById(R.id.bmi);
        if (sort == null)
            sort = (TextView) findViewById(R.id.rank);
        if (walk == null)
            walk = (TextView) findViewById(R.id.walk);
        if (status == 0){//服务器数据无法访问或者其他异常
			data[0]=0.0f;
			data[1]=0.0f;
			data[2]=0.0f;
			data[3]=0.0f;
			data[4]=0.0f;
			data[5]=0.0f;
			data[6]=0.0f;
            ViewFactory.getImageView(head, "");
            shn.setText("");
            bmi.setText("");
            sort.setText("昨日排名"+"   "+"0"+"th");
            walk.setText("0");
        }else {
            // Missing day counts become "0" so the parsing below does not fail on null.
            if (userinfor.walk1 == null){
            	userinfor.walk1="0";
            }
            if (userinfor.walk2 == null){
            	userinfor.walk2="0";
            }
            if (userinfor.walk3 == null){
            	userinfor.walk3="0";
            }
            if (userinfor.walk4 == null){
            	userinfor.walk4="0";
            }
            if (userinfor.walk5 == null){
            	userinfor.walk5="0";
            }
            if (userinfor.walk6 == null){
            	userinfor.walk6="0";
            }
            if (userinfor.walk7 == null){
            	userinfor.walk7="0";
            }         
			// 按倒序存入七天步数，data[0] 为今天
			data[6]=Double.parseDouble(userinfor.walk1);
			data[5]=Double.parseDouble(userinfor.walk2);
			data[4]=Double.parseDouble(userinfor.walk3);
			data[3]=Double.parseDouble(userinfor.walk4);
			data[2]=Double.parseDouble(userinfor.walk5);
			data[1]=Double.parseDouble(userinfor.walk6);
			data[0]=Double.parseDouble(userinfor.walk7);
			// Header, name, BMI, rank and points are filled only on a full refresh, not on status
			// 3.
			if (status != 3){
				randingTextView = (TextView) findViewById(R.id.ranking);           
				randingTextView.setOnClickListener(this);
	            ViewFactory.getImageView(head, userinfor.head);
	            if (userinfor.realname != null && userinfor.realname.length() > 0)
	                shn.setText(userinfor.realname);
	            else if (userinfor.username != null && userinfor.username.length() > 0)
	            	shn.setText(userinfor.username);
	            else
	            	shn.setText("");
	            	// Only the setText("") above belongs to the else; the BMI and rank lines run
	            	// for every name case. Weight and height must be integer strings, or
	            	// Integer.parseInt throws NumberFormatException.
	            	int weight = Integer.parseInt(userinfor.weight);
					int heightSquared = Integer.parseInt(userinfor.height)
							* Integer.parseInt(userinfor.height);
					// Treating height as centimetres, its square times 0.0001 is square metres;
					// for example, weight 60 and height 170 give 60 / 2.89 = 20.76, shown as
					// BMI20.
					double bmiValue = weight / (heightSquared * 0.0001);              
	                 bmi.setText("BMI" + (int)bmiValue);
	                 sort.setText("昨日排名" + "   " + userinfor.yesterday_walk_rank + "th");
	                 // walk6 is the count stored at data[1], the day before today's walk7, which
	                 // matches the yesterday rank beside it.
	                 walk.setText(userinfor.walk6);
	                 int point = Integer.parseInt(userinfor.yesterday_walk_point);
	                 int is_walk_in = Integer.parseInt(userinfor.is_walkin);
	                 // Claims yesterday's points only when there are some and is_walkin is 0; the
	                 // toast reports the amount from the user info, not from the claim reply.
	                 if ( point  > 0 && is_walk_in == 0){
	                	  JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Constants.WALK_GET_POINT_URL + Util.getUid(mContext), null,
	                			  new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject arg0) {
										BaseBean bb = GsonUtil.json2Bean(arg0.toString(),
					                            BaseBean.class);
										if (bb.getStatus() == 1){
											Toast.makeText(mContext, "昨日健步领取积分:"+userinfor.yesterday_walk_point, Toast.LENGTH_SHORT).show();
										}
									}
			                      },new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError arg0) {
			                              Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
									}
			                      });
			                      mSingleQueue.add(jsonObjectRequest);
	                 }
		 		}
		}
         // Pages are rebuilt on every non-3 call. attachedViews restarts empty, so the ticker
         // animates from the fresh pages.
         if (status != 3){
             if (walkViewpager == null)
                 walkViewpager = (ViewPager) findViewById(R.id.walk_viewpager);        
             viewList = new ArrayList<View>();
             attachedViews = new ArrayList<View>();
             for (int i=0; i<7; i++) {
            	 // Each page is a freshly inflated item, and the ring found in it is what the
            	 // pager adds and removes.
            	 View view = LayoutInflater.from(this).inflate(R.layout.walk_viewpager_item, null);
            	 RoundProgressBarWidthNumber roundProgress = (RoundProgressBarWidthNumber) view.findViewById(R.id.RoundProgress);
            	 // Worked example: weight 60 and 10000 steps gives 60 * 6.5 * 1.036 = 404.04,
            	 // passed as 404.
            	 // Status 0 may come before any user info has loaded; its zero steps give 0.
            	 double kcal = status == 0 ? 0 : Integer.parseInt(userinfor.weight)*(0.65*data[i]/1000)*1.036;
            	 roundProgress.SetData((int)data[i], 20000, (int)kcal);
            	 viewList.add(roundProgress);
            }   
            PagerAdapter pagerAdapter = new PagerAdapter() {         
                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {          
                    return arg0 == arg1;
                }              
                @Override
                public int getCount() {                  
                    return viewList.size();
                }               
                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView(viewList.get(position));                
                }               
                @Override
                public Object instantiateItem(ViewGroup container, int position) {               
                    // Returning the ring itself makes isViewFromObject an identity check. The cap
                    // keeps attachedViews at no more than seven entries, and each instantiation
                    // posts a tick so the new ring starts filling.
                    roundProgressTmp1 = (RoundProgressBarWidthNumber) viewList.get(position);
                    container.addView(roundProgressTmp1);
                    if (attachedViews.size() < 7)
                        attachedViews.add(roundProgressTmp1);
                    mHandler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
                    return viewList.get(position);
                }
            };
            walkViewpager.setAdapter(pagerAdapter);
            walkViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {    
                // 页卡切换后
                 public void onPageSelected(int position){
                	 // The arrow images switch off at the ends, position 0 on the left and 6 on
                	 // the right, matching the bounds that onClick checks.
                	 ViewPagerPosition = position;
                	 if (position == 0){
                		 yestoday.setImageResource(R.drawable.walk_left_off);
                		 tomorrow.setImageResource(R.drawable.walk_right_on);
                	 }else if (position == 6){
                    	 yestoday.setImageResource(R.drawable.walk_left_on);
                		 tomorrow.setImageResource(R.drawable.walk_right_off);
                	 }else{
                    	 yestoday.setImageResource(R.drawable.walk_left_on);
                		 tomorrow.setImageResource(R.drawable.walk_right_on);
                	 }
                 }       
                 //当前页面被滑动时调用
                public void onPageScrolled(int arg0, float arg1, int arg2){         
                 }    
                 //页面滑动状态发生改变时调用
                public void onPageScrollStateChanged(int arg0)
                {          
                }
            });
            // Restores the page the user was on before the pages were rebuilt.
            walkViewpager.setCurrentItem(ViewPagerPosition);
         }else {
        	     // Index 0 of viewList is today's ring; its progress is set straight to the target
        	     // instead of being animated.
        	     RoundProgressBarWidthNumber rp = (RoundProgressBarWidthNumber) viewList.get(0);                   
				int targetProgress = 0;
				if (data[0] > 20000)
					targetProgress = 100;
				else
					targetProgress = (int) (data[0] / 20000 * 100);
				rp.setProgress(targetProgress);
	       	    double kcal = Integer.parseInt(userinfor.weight)
						* (0.65 * data[0] / 1000) * 1.036;
				rp.SetData((int) data[0], 20000, (int) kcal);
         		rp.invalidate();
        }
	     	// 创建折线数据集合并添加  
			mRenderer.setChartTitle("七天运动曲线");//设置图表的标题 
			mRenderer.setApplyBackgroundColor(true);//设置是否显示背景色
			mRenderer.setBackgroundColor(Color.WHITE);//设置背景颜色
			mRenderer.setMarginsColor(Color.parseColor("#ffffff"));//设置绘图区外部颜色
			mRenderer.setAxesColor(Color.parseColor("#000000"));//设置坐标轴颜色
			mRenderer.setXLabelsColor(0xff777777);//设置X轴刻度文字颜色
			mRenderer.setYLabelsColor(0, 0xff777777);//设置y轴刻度文字颜色
			mRenderer.setYTitle("步数");//设置y轴标题
			mRenderer.setXTitle("日期");
			mRenderer.setYLabelsAlign(Paint.Align.LEFT);//设置y轴标签的对齐方式
			mRenderer.setLabelsColor(0xff777777);//设置X,Y轴标签的颜色
			mRenderer.setChartTitleTextSize(40);// 设置图表标题的字体尺寸
			mRenderer.setAxisTitleTextSize(25);// 设置坐标轴标题的字体尺寸
			mRenderer.setLabelsTextSize(25);// 设置标签文本的字体尺寸
			mRenderer.setLegendTextSize(25);// 设置图例说明的字体尺寸
			int[] xv = { 50, 50, 50, 50 };
			mRenderer.setMargins(xv);// 设置四边的留白
			mRenderer.setPointSize(8);//设置折线点的大小
			mRenderer.setShowCustomTextGrid(true);//显示自定义的文本刻度
			mRenderer.setShowGrid(true);//显示网格
			mRenderer.setZoomEnabled(false, false);//设置图形是否可以缩放
			mRenderer.setPanEnabled(false, false);//设置图形是否可以平移
			mRenderer.setAntialiasing(true);//设置是否抗锯齿
			mRenderer.setFitLegend(true);//设置调整视图，已便适合图例
			mRenderer.setSelectableBuffer(20);//允许选择的近旁像素大小
			// No numeric X labels are drawn, so only the seven date text labels added below
			// appear.
			mRenderer.setXLabels(0);//设置在屏幕上绘制的X轴的标签数量
			mRenderer.setYLabels(5);//设置在屏幕上绘制的Y轴的标签数量
			// The Y range is fixed at 0 to 25000, so counts above it fall beyond the top of the
			// plot.
			mRenderer.setYAxisMax(25000);
			mRenderer.setYAxisMin(0);
			// The renderer is configured before the view is created, and the new view replaces the
			// one an earlier call added. The dataset and renderers are filled below, and the repaint
			// at the end picks them up.
			chart_layout.removeView(mChartView);
			mChartView = ChartFactory.getLineChartView(this, mDataset,mRenderer);
			chart_layout.addView(mChartView);
	        // Clearing the dataset, renderers and series first leaves exactly one series and one
	        // renderer, however often show runs.
	        mDataset.clear();//清除所有序列
	        mRenderer.removeAllRenderers();//清除所有渲染
	        stepSeries.clear();//删除所有点。
	        String[] xdata = new String[7];
	        // After this loop xdata[0] is six days before the calendar's date and xdata[6] is that
	        // date.
	        c.add(Calendar.DAY_OF_YEAR, -7);
	        for(int i=0;i<7;i++){
	        	c.add(Calendar.DAY_OF_YEAR, 1);
	            xdata[i] = sdf.format(c.getTime());
	        }
			int j = 0;
			for (int i = 0; i < 7; i++) {
				// Points run from oldest to newest: x 0 gets data[6] (walk1) and x 6 gets data[0]
				// (walk7), lining up with the date labels.
				stepSeries.add(j,data[6-i]);
				mRenderer.addXTextLabel(j, xdata[i]);//增加X轴标签
				j++;
			}
			mDataset.addSeries(stepSeries);//增加序列到数据集
			XYSeriesRenderer lowRenderer = new XYSeriesRenderer();//渲染xy序列的对象。
			// The renderer is added before it is styled; the styling takes effect because the
			// chart is repainted only at the end.
			mRenderer.addSeriesRenderer(lowRenderer);//增加渲染到序列渲染
			lowRenderer.setPointStyle(PointStyle.CIRCLE);//设置点形状。
			lowRenderer.setFillPoints(true);//是否渲染成点填充。
			lowRenderer.setColor(0xfffa9801);//设置颜色
			lowRenderer.setLineWidth(6);//设置线宽
			mChartView.repaint();//重画图表
    }


    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.com_title_back:
            finish();
            break;
        case R.id.ranking :
    		Intent intent0 = new Intent(mContext, WalkRandingAvtivity.class);
    		// The intent is built from the base context and carries FLAG_ACTIVITY_NEW_TASK.
    		intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		startActivity(intent0);
    		break;
        case R.id.yesterday :        	
        	// Moves one page toward position 0; the check keeps the index from going below 0.
        	if(ViewPagerPosition != 0)
        		walkViewpager.setCurrentItem(ViewPagerPosition-1);
        	break;
        case R.id.tomorrow :
        	// Moves one page toward position 6; the check keeps the index within the seven pages.
        	if(ViewPagerPosition != 6)
        		walkViewpager.setCurrentItem(ViewPagerPosition+1);
            break;
        }
    }


}
