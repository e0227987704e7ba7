/*
 * Wraps a styled Dialog that offers two publish types. Tapping the left button or left panel
 * reports type 0 to the registered callback, and either right-side view reports type 1, after
 * which the dialog is dismissed. setDialogCallback must be called before the dialog is shown,
 * because every click handler invokes the callback directly.
 */
package com.dravolor;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 选择发布类型
 */
public class MessageRealeseTypeDialog {
	Context context;
	Dialog dialog;
	LinearLayout left,right;
	Button bLeft,bRight;
	MessageRealeseTypeDialog.Dialogcallback dialogcallback;

	public MessageRealeseTypeDialog(Context con) {
		this.context = con;
		dialog = new Dialog(con, R.style.dialog);
		dialog.setContentView(R.layout.message_release_type_dialog);
		left =(LinearLayout) dialog.findViewById(R.id.left);
		right =(LinearLayout) dialog.findViewById(R.id.right);
		bLeft = (Button) dialog.findViewById(R.id.message_release_left);
		bRight = (Button) dialog.findViewById(R.id.message_release_right);
		bLeft.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, so it is invoked while the dialog is still
				// showing.
				dialogcallback.dialogdo(0);
				dismiss();
			}
		});
		bRight.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialogcallback.dialogdo(1);
				dismiss();
			}
		});
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogcallback.dialogdo(0);
				dismiss();
			}
		});
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogcallback.dialogdo(1);
				dismiss();
			}
		});
	}

	/**
	 * 设定一个reaction,在onClick()进行回调.
	 */
	public void setDialogCallback(MessageRealeseTypeDialog.Dialogcallback dialogcallback) {
		this.dialogcallback = dialogcallback;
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

	// 要被用户重写的方法,在onClick时回调
	public static interface Dialogcallback {
		public void dialogdo(int type);
	}
}
