/*
 * Hosts three tabs (conversations, contacts and groups) in a FragmentTabHost, each backed by a
 * fragment class that the host creates when its tab is shown. onCreate sets the layout, tints the
 * status bar, builds the tab bar and only then selects the first tab, because a tab must exist
 * before it can be selected. The back arrow finishes the activity through onClick. onNewIntent
 * replaces the stored intent so that later getIntent calls see the newest one.
 */
package com.dravolor.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dravolor.R;
import com.dravolor.message.base.InjectView;
import com.dravolor.pic.ui.StatusBarCompat;

public class MsgActivity extends ActionBarActivity {
	private LayoutInflater mLayoutInflater;
	public FragmentTabHost tabHost;
	@InjectView(click = "onClick") public ImageView com_title_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
        StatusBarCompat.compat(this, 0xFFEE2D2D);
	    initTabBar();	    
	    tabHost.setCurrentTab(0);
	}
	private void initTabBar() {
        mLayoutInflater = LayoutInflater.from(this);
        // FragmentTabHost looks up android.R.id.tabhost and android.R.id.tabs, so the layout must
        // use these ids. setup must run before any addTab, and the fragments are placed in
        // realtabcontent.
        tabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        TabWidget widget = (TabWidget)findViewById(android.R.id.tabs);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        
        // The order of these calls fixes the tab indices, so tab 0 selected in onCreate is the
        // conversation tab.
        tabHost.addTab(tabHost.newTabSpec("conversation").setIndicator(getIndicator(null,R.drawable.conversation_select, "会话")),
                ConversationFragment.class,null);
        tabHost.addTab(tabHost.newTabSpec("contacts").setIndicator(getIndicator(null,R.drawable.contacts_selete,"通讯录")),
                ContactFragment.class,null);
        tabHost.addTab(tabHost.newTabSpec("group").setIndicator(getIndicator(null,R.drawable.group_select,"群组")),
                MyRoomFragment.class,null);
    }
    private View getIndicator(TabWidget tabWidget, int iconResId, String title) {
        // Each caller passes null as tabWidget, so the view is inflated with no parent and without
        // root layout params.
        View tabIndicator = mLayoutInflater.inflate(R.layout.tab_layout, tabWidget, false);
        assert tabIndicator != null;
        TextView tv = (TextView)tabIndicator.findViewById(R.id.tabBarTitle);
        // The icon is drawn at its own size to the left of the title text.
        tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(iconResId), null, null, null);
        tv.setText(title);
        return tabIndicator;
    }
    /**
     * Returns the host built in initTabBar; it is null before onCreate has run.
     */
    public FragmentTabHost getTabHost() {
        return tabHost;
    }

	public void onClick(View v) {
		switch(v.getId()){
			case R.id.com_title_back:
				finish();
				break;
			default:
				break;
    	}
	}
	
    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Without this call, getIntent would keep returning the intent that first started the
        // activity.
        setIntent(intent);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }

    private class NewMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equals("ChatNewMsg")) {
                intent.getAction().equals("conflict");
            }
        }
    }
}
