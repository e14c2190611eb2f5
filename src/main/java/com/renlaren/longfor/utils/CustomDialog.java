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

		public CustomDialog create() {
			Log.d("CustomDialog", "create:" + title);
			final CustomDialog dialog = new CustomDialog(context, R.style.notitleDialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.customdialog, null);
			dialog.setContentView(layout);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			TextView txSecond = (TextView) layout.findViewById(R.id.second_line);
			if (secondLine == null) {
				txSecond.setVisibility(View.GONE);
			} else {
				txSecond.setText(secondLine);
			}
			// 确定按钮
			Button btnConfirm = (Button) layout.findViewById(R.id.confirm_btn);
			if (positiveButtonText == null) {
				btnConfirm.setVisibility(View.GONE);
			} else {
				btnConfirm.setText(positiveButtonText);
				btnConfirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (positiveButtonClickListener != null) {
							positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					}
				});
			}
			// 取消按钮
			Button btnCancel = (Button) layout.findViewById(R.id.cancel_btn);
			if (negativeButtonText == null) {
				btnCancel.setVisibility(View.GONE);
			} else {
				btnCancel.setText(negativeButtonText);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (negativeButtonClickListener != null) {
							negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					}
				});
			}
			return dialog;
		}
	}
}
