/*
 * A small working replacement of the maker's library class com.app.common.view.CustomDialog (the
 * original cannot be had), written from what the app's callers use.
 */
package com.app.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.common.config.Resources;
import com.app.common.utils.ViewHelper;

/**
 * Dialog with a title, a message and OK / Cancel buttons that call back and close it.
 */
public class CustomDialog extends Dialog {

	/** Called when a button is pressed, with the texts typed into the dialog (none here). */
	public interface CustomDialogCallback {
		void call(String[] textInputed);
	}

	private TextView mTitle = null;
	private TextView mMsg = null;
	private CustomDialogCallback mOKCallback = null;
	private CustomDialogCallback mCancelCallback = null;

	public CustomDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int match = ViewGroup.LayoutParams.MATCH_PARENT;
		int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
		int pad = (int) ViewHelper.getDimension(context, 10);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout top = new LinearLayout(context);
		top.setGravity(Gravity.CENTER_VERTICAL);
		top.setPadding(pad, pad, pad, pad);
		top.setBackgroundResource(ViewHelper.getResourceId(context, Resources.custom_dialog_top_bg));
		ImageView icon = new ImageView(context);
		icon.setImageResource(ViewHelper.getResourceId(context, Resources.custom_dialog_icon));
		LinearLayout.LayoutParams iconParam = ViewHelper.getLLParam(wrap, wrap);
		iconParam.rightMargin = pad / 2;
		top.addView(icon, iconParam);
		mTitle = new TextView(context);
		mTitle.setTextColor(Color.WHITE);
		mTitle.setTextSize(19);
		top.addView(mTitle, ViewHelper.getLLParam(wrap, wrap));
		root.addView(top, ViewHelper.getLLParam(match, wrap));

		mMsg = new TextView(context);
		mMsg.setTextColor(Color.BLACK);
		mMsg.setTextSize(16);
		mMsg.setPadding(pad, pad * 2, pad, pad * 2);
		root.addView(mMsg, ViewHelper.getLLParam(match, wrap));

		LinearLayout bottom = new LinearLayout(context);
		bottom.setGravity(Gravity.CENTER);
		bottom.setPadding(pad, pad / 2, pad, pad / 2);
		bottom.setBackgroundResource(ViewHelper.getResourceId(context, Resources.custom_dialog_bottom_bg));
		bottom.addView(newButton(context, "确定", true), ViewHelper.getLLParam(0, wrap, 1.0F));
		bottom.addView(newButton(context, "取消", false), ViewHelper.getLLParam(0, wrap, 1.0F));
		root.addView(bottom, ViewHelper.getLLParam(match, wrap));

		setContentView(root);
	}

	private Button newButton(Context context, String text, final boolean ok) {
		Button b = new Button(context);
		b.setText(text);
		b.setTextColor(Color.WHITE);
		b.setBackgroundResource(ViewHelper.getResourceId(context, Resources.custom_dialog_button));
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				CustomDialogCallback callback = ok ? mOKCallback : mCancelCallback;
				if (callback != null) {
					callback.call(new String[0]);
				}
			}
		});
		return b;
	}

	public void setCustomTitle(String title) {
		mTitle.setText(title);
	}

	public void setCustomMsg(String msg) {
		mMsg.setText(msg);
	}

	public void setOnOKClickListener(CustomDialogCallback callback) {
		mOKCallback = callback;
	}

	public void setOnCancelClickListener(CustomDialogCallback callback) {
		mCancelCallback = callback;
	}
}
