/*
 * Confirmation dialog with a message and two buttons. The constructor already shows it, so callers
 * set the message, texts and listeners after construction, while it is on screen. The buttons take
 * plain view listeners, so dismissing is left to them.
 */
package com.brivofen.ncifaren.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivofen.ncifaren.R;

/**
 * 确认对话框，创建后即显示
 */
public class ExitDialog extends Dialog {
	private TextView message;
	private Button btnOkay;
	private Button btnCancel;

	public ExitDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.fr_exitdialog);
		message = (TextView) findViewById(R.id.message);
		btnOkay = (Button) findViewById(R.id.btn_okay);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		show();
	}

	public void setMessage(String msg) {
		message.setText(msg);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		btnOkay.setText(text);
		btnOkay.setOnClickListener(listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		btnCancel.setText(text);
		btnCancel.setOnClickListener(listener);
	}
}
