package com.dravolor.pic.ui.util;

import android.content.Context;
import android.widget.Toast;

public class Tool {
	public static void initToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
