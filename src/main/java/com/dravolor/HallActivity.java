/*
 * Shows the office-hall menu screen and sends each tap to the screen behind it. onCreate binds
 * seven menu rows and the title back button, and every one of them uses this activity as its click
 * listener. onClick picks the action from the view id: back finishes, and each row starts its own
 * activity. Row 6 is hidden unless HomeActivity's static user data allows it. When tapped, row 6
 * opens a detail page whose link is built from a constant URL and the uid saved at login.
 */
package com.dravolor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravolor.bean.GlobalDetailBean;
import com.dravolor.constant.Constants;
import com.dravolor.message.MsgActivity;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.Util;

public class HallActivity extends Activity implements View.OnClickListener {

    private Context mContext;
    LinearLayout menu1;
    LinearLayout menu2;
    LinearLayout menu3;
    LinearLayout menu4;
    LinearLayout menu5;
    LinearLayout menu6;
    LinearLayout menu7;
    private Activity myActivity;
    private String[] menuNames = {"信息窗", "荣誉墙", "政策库", "公示台", "通知栏","数据箱","即时通"};

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hall_activity);
        StatusBarCompat.compat(this,0xFFEE2D2D);
        // The base context is the package context for every Intent built in onClick and is what
        // Util.getUid reads the saved uid from.
        mContext = getBaseContext();

        ImageView ImageBack = (ImageView) findViewById(R.id.com_title_back);
        ImageBack.setOnClickListener(this);
        TextView titletxt = (TextView) findViewById(R.id.com_title_title);
        titletxt.setText("办公大厅");

        myActivity = this;
        menu1 = (LinearLayout) findViewById(R.id.hall_menu_1);
        menu2 = (LinearLayout) findViewById(R.id.hall_menu_2);
        menu3 = (LinearLayout) findViewById(R.id.hall_menu_3);
        menu4 = (LinearLayout) findViewById(R.id.hall_menu_4);
        menu5 = (LinearLayout) findViewById(R.id.hall_menu_5);
        menu6 = (LinearLayout) findViewById(R.id.hall_menu_6);
        menu7 = (LinearLayout) findViewById(R.id.hall_menu_7);
        // The null checks come first so that the short-circuit stops before userinfor.shujuxiang
        // is read. The row is shown only when that value is exactly "1", and any other value,
        // including null, hides it.
        if(HomeActivity.qb!=null && HomeActivity.userinfor!=null && "1".equals(HomeActivity.userinfor.shujuxiang)){   //判断是否有数据箱
            menu6.setVisibility(LinearLayout.VISIBLE);
        }else{
            // GONE removes the row from the layout, so it takes no space and cannot receive the
            // click listener's events.
            menu6.setVisibility(LinearLayout.GONE);
        }

        menu1.setOnClickListener(this);
        menu2.setOnClickListener(this);
        menu3.setOnClickListener(this);
        menu4.setOnClickListener(this);
        menu5.setOnClickListener(this);
        menu6.setOnClickListener(this);
        menu7.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent in;
        // Ids not listed here fall through and nothing happens.
        switch (v.getId()) {
            case R.id.com_title_back:
                finish();
                break;
            case R.id.hall_menu_1:
                in = new Intent(mContext, MessageActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
                break;
            case R.id.hall_menu_2:
                in = new Intent(mContext, MedalListActivity1.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
                break;
            case R.id.hall_menu_3:
                in = new Intent(mContext, PolicyActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
                break;
            case R.id.hall_menu_4:
                in = new Intent(mContext, PublicityActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
                break;
            case R.id.hall_menu_5:
                in = new Intent(mContext, NotifyActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
                break;
            case R.id.hall_menu_6:
                // from and title are left empty and only link_url carries data. For example, if
                // the saved uid is 42, the link is DataBoxAsk_URL followed directly by "42".
                // LoginActivity stores that uid after a successful login.
                GlobalDetailBean gdb = new GlobalDetailBean();
                gdb.from = "";
                gdb.title = "";
                gdb.link_url = Constants.DataBoxAsk_URL + Util.getUid(mContext);
                Intent intent = new Intent(mContext, GlobalDetailActivity.class);
                // The detail screen receives the whole bean under the key "gdb" rather than
                // separate extras.
                intent.putExtra("gdb", gdb);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.hall_menu_7:
                in = new Intent(mContext, MsgActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
                break;
        }

    }

}
