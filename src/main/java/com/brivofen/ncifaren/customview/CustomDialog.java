/*
 * Builds a dialog from a fixed layout. Builder collects an icon, title, message and two buttons,
 * and create fills the layout and hides each part left unset. Button clicks are forwarded to
 * DialogInterface listeners as BUTTON_POSITIVE or BUTTON_NEGATIVE, and the click itself does not
 * dismiss the dialog, so a listener has to do it.
 */
package com.brivofen.ncifaren.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivofen.ncifaren.R;

/**
 * 自定义对话框，由Builder创建；未设置的部分不显示
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		// Every instance uses the Dialog style from resources.
		super(context, R.style.Dialog);
	}

	public static class Builder {
		private Context context;
		/**
		 * 0 means no icon, and create then hides the icon view.
		 */
		private int icon;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setIcon(int icon) {
			this.icon = icon;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		/**
		 * create does not show the dialog; the caller calls show on the result.
		 */
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			dialog.setContentView(R.layout.fr_custom_dialog_layout);
			ImageView iconView = (ImageView) dialog.findViewById(R.id.d_icon);
			if (icon != 0) {
				iconView.setImageResource(icon);
			} else {
				iconView.setVisibility(View.GONE);
			}
			setText((TextView) dialog.findViewById(R.id.title), title);
			setText((TextView) dialog.findViewById(R.id.message), message);
			setButton(dialog, R.id.positiveButton, positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, R.id.negativeButton, negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		/**
		 * null hides the view with GONE, so an unset title, message or button takes no space.
		 */
		private static void setText(TextView view, String text) {
			if (text != null) {
				view.setText(text);
			} else {
				view.setVisibility(View.GONE);
			}
		}

		private static void setButton(final CustomDialog dialog, int id, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = (Button) dialog.findViewById(id);
			setText(button, text);
			// The listener is attached even when the button is hidden; a null listener makes the
			// click a no-op.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// which lets one listener tell the two buttons apart.
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
