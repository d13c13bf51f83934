/*
 * A popup menu bar: a full-width, wrap-height PopupWindow holding one horizontal row of centered
 * entries. addMenu appends an entry built from an optional icon and an optional label, and wraps
 * the entry's listener so the popup closes before the listener runs. The menu and back keys close
 * the popup only after setKeyListener has been called, and then only while
 * StaticData.menuShowDelay is true.
 */
package solrano.ring.view;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.common.utils.ViewHelper;

import solrano.ring.R;
import solrano.ring.util.StaticData;

public class MyMenu extends PopupWindow{
	private Context mContext = null;
	private LinearLayout menu = null;
	/**
	 * These values are read when views are built: padding once in initView, text colour and size
	 * on each addMenu call.
	 */
	private int padding = 10;
	private float textSize = 14;
	private int textColor = Color.WHITE;
	public MyMenu(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	
	private void initView(){
		menu = new LinearLayout(mContext);
		menu.setLayoutParams(ViewHelper.getLLParam(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		menu.setOrientation(LinearLayout.HORIZONTAL);
		menu.setGravity(Gravity.CENTER);
		menu.setPadding(padding, padding, padding, padding);
		// Focusable in touch mode, together with setFocusable on the popup, so the row can receive
		// the key events handled in setKeyListener.
		menu.setFocusableInTouchMode(true);
		setContentView(menu);
		setAnimationStyle(R.anim.popup_animation);
		setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		Log.v("myLog", "initView() .. " );
	}
	
	public MyMenu addMenu(CharSequence name, int icon, final View.OnClickListener listener){
		LinearLayout ll = new LinearLayout(mContext);
		LinearLayout.LayoutParams params = ViewHelper.getLLParam(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Each entry has fixed 40-pixel side margins.
		params.setMargins(40, 0, 40, 0);
		ll.setLayoutParams(params);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);
		// An icon of 0 means no image and a null name means no label. With neither, the entry is
		// empty but still takes its margins.
		if(icon != 0){
			ImageView iv = new ImageView(mContext);
			iv.setBackgroundResource(icon);
			ll.addView(iv);
		}
		if(name != null){
			TextView tv = new TextView(mContext);
			tv.setText(name);
			tv.setTextColor(textColor);
			tv.setTextSize(textSize);
			ll.addView(tv);
		}
		// Without a listener the entry gets no click handler at all.
		if(listener != null){
			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					listener.onClick(v);
				}
			});
		}
		menu.addView(ll);
  		Log.v("myLog", "addMenu() .. " );
		return this;
	}
	
	public MyMenu setBackgroundResource(int resource){
		menu.setBackgroundResource(resource);
		return this;
	}
	
	public MyMenu setBackgroundColor(int color){
		menu.setBackgroundColor(color);
		return this;
	}
	
	public MyMenu setKeyListener(){
		menu.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returns true only when the key closed the popup. Other keys, and every key while
				// menuShowDelay is false, are passed on.
				boolean isConsumed = false;
				// 仅在 menuShowDelay 为 true 时用菜单键或返回键关闭菜单
				if(StaticData.menuShowDelay==true){
					Log.v("myLog",  "onKey() .. keyCode = " +keyCode);
					if(keyCode == KeyEvent.KEYCODE_MENU &&isShowing()){
						dismiss();
						isConsumed = true;
					}else
					if(keyCode == KeyEvent.KEYCODE_BACK&&isShowing()){
						dismiss();
						isConsumed = true;
					}
				}
				return isConsumed;
			}
		});
		
		return this;
	}
	
}
