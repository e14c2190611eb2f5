/*
 * Dialog built through the nested Builder. The setters only record a title, one or two message
 * lines, button labels and listeners. create inflates the layout into a new dialog with the
 * notitleDialog style and applies them. A null second line or a null button label hides that view.
 * A click passes the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE to the listener; nothing here
 * dismisses the dialog, so closing it is left to the listener.
 */
package com.renlaren.longfor.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renlaren.longfor.R;

/**
 * @ClassName: CustomDialog
 * @Description: 自定义提示框：标题、一到两行内容、确定和取消按钮
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;//第一行内容
		private String secondLine;//第二行内容，为null时不显示
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message, String secondLine) {
			this.message = message;
			this.secondLine = secondLine;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Each call makes a new dialog from the current settings and does not show it; the caller
		 * must call show.
		 */
		public CustomDialog create() {
			Log.d("CustomDialog", "create:" + title);
			final CustomDialog dialog = new CustomDialog(context, R.style.notitleDialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.customdialog, null);
			dialog.setContentView(layout);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			TextView txSecond = (TextView) layout.findViewById(R.id.second_line);
			// Only null hides the second line; any non-null text keeps the line visible.
			if (secondLine == null) {
				txSecond.setVisibility(View.GONE);
			} else {
				txSecond.setText(secondLine);
			}
			setButton(dialog, (Button) layout.findViewById(R.id.confirm_btn), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.cancel_btn), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		/**
		 * 确定/取消按钮：文字为null时隐藏，否则点击时回调listener
		 */
		private void setButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A hidden button gets no click handler, so a listener passed with a null label is
			// never used.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A button with a label but no listener does nothing when clicked.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
