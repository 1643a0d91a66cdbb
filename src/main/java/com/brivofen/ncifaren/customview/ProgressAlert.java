/*
 * Progress dialog in the Dialog style that shows as soon as it is built; outside touches do not
 * close it, and setMessage changes its text while shown.
 */
package com.brivofen.ncifaren.customview;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.brivofen.ncifaren.R;

/**
 * 进度提示框，创建后即显示；dismiss可在后台线程调用
 */
public class ProgressAlert extends Dialog {
	private TextView message;

	public ProgressAlert(Context context) {
		super(context, R.style.Dialog);
		setContentView(R.layout.fr_progress);
		setCanceledOnTouchOutside(false);
		message = (TextView) findViewById(R.id.message);
		show();
	}

	public void setMessage(String msg) {
		message.setText(msg);
	}
}
