/*
 * Wraps a Dialog built from alert_dialog_custom. builder() must run first, since every setter and
 * show use the dialog and views it looks up. Setters return this, so calls chain from builder()
 * through to show().
 */
package com.dravolor.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dravolor.R;

/** The app's confirm dialog: a title, a message and up to two buttons that close it. */
public class AlertDialogCustom {
	private final Context context;
	private Dialog dialog;
	private TextView title, msg, negative, positive;

	public AlertDialogCustom(Context context) {
		this.context = context;
	}

	/**
	 * Each call builds a new dialog, dropping views set up by an earlier call.
	 */
	public AlertDialogCustom builder() {
		dialog = new Dialog(context, R.style.AvatarDialog);
		dialog.setContentView(R.layout.alert_dialog_custom);
		title = (TextView) dialog.findViewById(R.id.alert_title);
		msg = (TextView) dialog.findViewById(R.id.alert_msg);
		negative = (TextView) dialog.findViewById(R.id.alert_negative);
		positive = (TextView) dialog.findViewById(R.id.alert_positive);
		return this;
	}

	public AlertDialogCustom setTitle(String text) {
		title.setText(text);
		return this;
	}

	public AlertDialogCustom setMsg(String text) {
		msg.setText(text);
		return this;
	}

	public AlertDialogCustom setNegativeButton(String text, View.OnClickListener listener) {
		return setButton(negative, text, listener);
	}

	public AlertDialogCustom setPositiveButton(String text, View.OnClickListener listener) {
		return setButton(positive, text, listener);
	}

	/**
	 * Shows the button and wires a click that runs the listener, if any, and then dismisses the
	 * dialog, so a null listener gives a button that only closes it.
	 */
	private AlertDialogCustom setButton(TextView button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		return this;
	}

	public void show() {
		dialog.show();
	}
}
