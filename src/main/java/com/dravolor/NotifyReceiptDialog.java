/*
 * Wraps a styled Dialog with name, work and telephone fields and a submit button. The caller
 * registers a Dialogcallback and calls show; on submit the callback gets the three texts, then the
 * dialog dismisses itself.
 */
package com.dravolor;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class NotifyReceiptDialog {
	Context context;
	Dialog dialog;
	TextView sure;
	EditText editTextName, editTextWork,editTextTel;
	/**
	 * 定义回调
	 *
	 */
	public interface Dialogcallback {
		public void dialogdo(String name, String work, String telephone);
	}
	
	Dialogcallback dialogcallback;

	/**
	 * Must be called before submit is pressed, because the click handler calls dialogcallback
	 * without a null check.
	 */
	public void setDialogCallback(Dialogcallback dialogcallback) {
		this.dialogcallback = dialogcallback;
	}

	public NotifyReceiptDialog(Context con) {

		this.context = con;

		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.notify_receip_dialog);
		sure = (TextView) dialog.findViewById(R.id.submit);
		editTextName = (EditText) dialog.findViewById(R.id.name);
		editTextWork = (EditText) dialog.findViewById(R.id.work);
		editTextTel=(EditText) dialog.findViewById(R.id.telephone);

		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text is read at click time, so empty fields arrive as empty strings; the dialog
				// closes only after the callback returns.
				dialogcallback.dialogdo(editTextName.getText()
						.toString(), editTextWork.getText().toString(), editTextTel.getText()
						.toString());
				dismiss();
			}

		});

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
