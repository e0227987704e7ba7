/*
 * Shows a wheel picker in a styled Dialog and, when OK is pressed, reports the chosen index and
 * text to the registered Dialogcallback, then dismisses itself. The wheel's items come from the
 * static list, which is read only in the constructor, so setDialogData must run before a dialog is
 * built.
 */
package com.dravolor;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dravolor.ui.WheelView;

import java.util.List;

public class NotifySelectorDialog {
	Context context;
	Dialog dialog;
	int selectMenu;
	String selectString;
	TextView sure;
	public static List<String> list;
	/**
	 * 定义回调
	 *
	 */
	public interface Dialogcallback {
		public void dialogdo(int selectMenu, String selectString);
	}
	
	Dialogcallback dialogcallback;

	public void setDialogCallback(Dialogcallback dialogcallback) {
		this.dialogcallback = dialogcallback;
	}

	public NotifySelectorDialog(Context con) {

		this.context = con;
		// WheelView keeps its context in a static field; it is set here before the layout
		// containing the wheel is inflated.
		WheelView.context=con;
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.notify_selector_dialog);
		sure = (TextView) dialog.findViewById(R.id.wheel_OK);
		WheelView wva = (WheelView) dialog.findViewById(R.id.wheel_view_wv);
		wva.setOffset(1);
		wva.setItems(list);
		wva.setOnWheelViewListener(new WheelView.OnWheelViewListener()
		{
			@Override
			public void onSelected(int selectedIndex, String item) {
				// Values are stored only when the wheel reports a selection; if OK is pressed
				// first, the callback gets the field defaults, 0 and null.
				selectMenu = selectedIndex;
				selectString=item;
			}
		});
		
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogcallback.dialogdo(selectMenu, selectString);
				dismiss();
			}

		});

	}

	public static void setDialogData(List<String> list){
		NotifySelectorDialog.list=list;
	}

	
	public void setContent(String content) {
		
	}

	public void show() {

		dialog.show();

	}

	public void hide() {

		dialog.hide();
	}

	public void dismiss() {

		dialog.dismiss();

	}




}
