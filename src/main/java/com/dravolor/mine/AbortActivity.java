/*
 * Shows the my_abort_activity layout with a red status bar; the five injected views are bound with
 * onClick as their click handler name.
 */
package com.dravolor.mine;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravolor.R;
import com.dravolor.message.ActionBarActivity;
import com.dravolor.message.base.InjectView;
import com.dravolor.pic.ui.StatusBarCompat;

//关于我们
public class AbortActivity extends ActionBarActivity{
	@InjectView(click = "onClick")
	TextView cleancache;
	@InjectView(click = "onClick")
	TextView cacheView;
	@InjectView(click = "onClick")
	TextView exitBtn;
	@InjectView(click = "onClick")
	TextView abortbtn;
	@InjectView(click = "onClick") ImageView com_title_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_abort_activity);	
		  // 0xFFEE2D2D is an opaque ARGB colour, applied after the layout is set.
		  StatusBarCompat.compat(this, 0xFFEE2D2D);
			
	}

}
