/*
 * Builds a configurable alert dialog entirely in code: a vertical stack of a title bar (icon and
 * single-line title), a content area (message, list, checkbox) and a button bar (OK and Cancel).
 * Every part starts hidden in initView. Each fluent setter reveals the part it fills and returns
 * the dialog, so calls can be chained before show(). The constructor sizes the window to 80% of
 * the display's shorter side. Button and list-item listeners are wrapped so that the dialog is
 * dismissed before the caller's listener runs.
 */
package solrano.ring.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.common.config.Resources;
import com.app.common.utils.ViewHelper;

public class MyDialog extends Dialog{
	private LinearLayout mConvertView;

	private LinearLayout mTitleLayout;
	private ImageView mIcon;
	private TextView mTitle;

	private LinearLayout mContentLayout;
	private TextView mMsg;
	private ListView mListView;
	private CheckBox mCheckBox;

	private LinearLayout mBottomLayout;
	private Button mOK;
	private Button mCancel;
	private Context mContext = null;
	public MyDialog(Context context) {
		super(context);
		// mContext must be set before initView, because initView builds every child view with it.
		mContext = context;
		initView();
		// The width depends on the shorter side, so the dialog gets the same width in portrait and
		// landscape. For example, a 720x1280 display gives min 720 and a dialog width of 576.
		int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		int hight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		int min = Math.min(width, hight); 
		WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值  
		p.width = (int) (min *0.80);    //宽度为屏幕较短边的0.8  
		getWindow().setAttributes(p);     //设置生效.. 
	}
	
	/**
	 * Builds the whole view tree once. The three sections are added to mConvertView in title,
	 * content, bottom order, which fixes their order on screen.
	 */
	private void initView(){
		//去除标题  
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置主界面布局  
		mConvertView = new LinearLayout(mContext);
		mConvertView.setOrientation(LinearLayout.VERTICAL);
		// setContentView comes after the requestWindowFeature call above, since Android rejects
		// feature requests once content has been set.
		setContentView(mConvertView);
		
		///设置标题的显示与隐藏.. 
		mTitleLayout = new LinearLayout(mContext);
		mTitleLayout.setLayoutParams(ViewHelper.getLLParam(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mTitleLayout.setGravity(Gravity.CENTER_VERTICAL);
		int paddings = (int)ViewHelper.getDimension(mContext, 20);
		mTitleLayout.setPadding(paddings, 0, 0, 0);
		mTitleLayout.setBackgroundResource(ViewHelper.getResourceId(mContext, Resources.custom_dialog_top_bg));
		mConvertView.addView(mTitleLayout);

		mIcon = new ImageView(mContext);
		LayoutParams lp = ViewHelper.getLLParam(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp.rightMargin = (int)ViewHelper.getDimension(mContext, 4);
		mIcon.setLayoutParams(lp);
		mIcon.setImageResource(ViewHelper.getResourceId(mContext, Resources.custom_dialog_icon));
		mTitleLayout.addView(mIcon);

		mTitle = new TextView(mContext);
		mTitle.setLayoutParams(ViewHelper.getLLParam(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		mTitle.setTextColor(Color.WHITE);
		mTitle.setTextSize(19);
		mTitleLayout.addView(mTitle);

		mContentLayout = new LinearLayout(mContext);
		mContentLayout.setLayoutParams(ViewHelper.getLLParam(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mContentLayout.setOrientation(LinearLayout.VERTICAL);
		// The minimum height of 70 and the message padding below are raw values, not passed
		// through ViewHelper.getDimension like the other sizes.
		mContentLayout.setMinimumHeight(70);
		mConvertView.addView(mContentLayout);

		mMsg = new TextView(mContext);
		mMsg.setLayoutParams(ViewHelper.getLLParam(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mMsg.setTextColor(Color.BLACK);
		mMsg.setTextSize(18);
		mMsg.setPadding(10, 2, 10, 2);
		mMsg.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		mContentLayout.addView(mMsg);

		mListView = new ListView(mContext);
		mListView.setLayoutParams(ViewHelper.getLLParam(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		mContentLayout.addView(mListView);

		mCheckBox = new CheckBox(mContext);
		mCheckBox.setTextSize(16);
		// setCheckBox sets the label with setHint, so the hint colour set here, not the text
		// colour, decides how the label looks.
		mCheckBox.setHintTextColor(Color.BLACK);
		mCheckBox.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		mCheckBox.setLayoutParams(ViewHelper.getLLParam(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		mContentLayout.addView(mCheckBox);
		
		mBottomLayout = new LinearLayout(mContext);
		mBottomLayout.setLayoutParams(ViewHelper.getLLParam(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mBottomLayout.setBackgroundResource(ViewHelper.getResourceId(mContext, Resources.custom_dialog_bottom_bg));
		mBottomLayout.setGravity(Gravity.CENTER);
		mBottomLayout.setMinimumHeight((int)ViewHelper.getDimension(mContext, 55));
		mConvertView.addView(mBottomLayout);
		mOK = new Button(mContext);
		// The same llp object is used by both buttons, so they share its margins, and any later
		// change to llp affects both.
		LayoutParams llp = ViewHelper.getLLParam(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		int margins = (int)ViewHelper.getDimension(mContext, 10);
		llp.setMargins(margins, 0, margins, 0);
		mOK.setLayoutParams(llp);
		mOK.setBackgroundResource(ViewHelper.getResourceId(mContext, Resources.custom_dialog_button));
		mOK.setTextColor(Color.WHITE);
		mOK.setMinWidth((int)ViewHelper.getDimension(mContext, 111));
		mOK.setTextSize(18);
		mOK.setText("确定");
		mBottomLayout.addView(mOK);
		mCancel = new Button(mContext);
		mCancel.setLayoutParams(llp);
		mCancel.setBackgroundResource(ViewHelper.getResourceId(mContext, Resources.custom_dialog_button));
		mCancel.setTextColor(Color.WHITE);
		mCancel.setMinWidth((int)ViewHelper.getDimension(mContext, 111));
		mCancel.setTextSize(18);
		mCancel.setText("取消");
		mBottomLayout.addView(mCancel);
		// Everything starts hidden and only the setters below reveal parts. mContentLayout is not
		// hidden, so an unconfigured dialog still shows an empty content area at least 70 high.
		mTitleLayout.setVisibility(View.GONE);
		mBottomLayout.setVisibility(View.GONE);
		mIcon.setVisibility(View.GONE);
		mTitle.setVisibility(View.GONE);
		mTitle.setSingleLine();
		mMsg.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		mCheckBox.setVisibility(View.GONE);
		mOK.setVisibility(View.GONE);
		mCancel.setVisibility(View.GONE);
	}
	
	public void show(){
		// Any exception from showing the window is caught and only logged, so callers never
		// receive it.
		try {
			super.show();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("myLog", "MyDialog.show().." );
		}
		
	}
	
	public MyDialog setPadding(int left, int top, int right, int bottom){
		// Only the content area is padded; the title and button bars keep their own padding.
		mContentLayout.setPadding(left, top, right, bottom);
		return this;
	}
	//设置图标
	public MyDialog setCustomIcon(int resourceID) {
		mIcon.setImageResource(resourceID);
		mIcon.setVisibility(View.VISIBLE);
		return this;
	}
	//设置图标及其最小尺寸..
	public MyDialog setCustomIcon(int resourceID,int width,int height) {
		// The minimum sizes let the icon reserve space even when the drawable is smaller.
		mIcon.setMinimumWidth(width);
		mIcon.setMinimumHeight(height);
		mIcon.setImageResource(resourceID);
		mIcon.setVisibility(View.VISIBLE);
		return this;
	}
	//设置标题
	public MyDialog setCustomTitle(String title) {
		// The icon is revealed together with the title. A title therefore always shows the default
		// icon from initView unless setCustomIcon replaced it.
		mIcon.setVisibility(View.VISIBLE);
		mTitle.setText(title);
		mTitle.setVisibility(View.VISIBLE);
		mTitleLayout.setVisibility(View.VISIBLE);
		return this;
	}
	//设置标题
	public MyDialog setCustomTitle(int titleResId) {
		mIcon.setVisibility(View.VISIBLE);
		// Same as the String overload, but the text comes from a string resource id.
		mTitle.setText(titleResId);
		mTitle.setVisibility(View.VISIBLE);
		mTitleLayout.setVisibility(View.VISIBLE);
		return this;
	}
	//设置提示内容
	public MyDialog setCustomMsg(String msg) {
		mMsg.setText(msg);
		mMsg.setVisibility(View.VISIBLE);
		return this;

	}
	public MyDialog setCustomMsg(int msgResId) {
		// Resolves the message from a string resource id and reveals it, like the String overload.
		mMsg.setText(msgResId);
		mMsg.setVisibility(View.VISIBLE);
		return this;
	}
	
	public MyDialog setAdapter(ListAdapter adapter,
			final DialogInterface.OnClickListener listener) {
		// Item taps dismiss the dialog and then report the tapped position to listener.
		return setAdapter(adapter, listener, null);
	}
	public MyDialog setAdapter(ListAdapter adapter,OnItemLongClickListener longListener) {
		// Long-press-only variant, which installs no item-click listener.
		return setAdapter(adapter, null, longListener);
	}
	public MyDialog setAdapter(ListAdapter adapter,
			final DialogInterface.OnClickListener listener,OnItemLongClickListener longListener) {
		// Reveals and styles the list: 1-pixel dividers, cache colour hint 0, no fading edge and
		// the shared selector. It also zeroes the outer container's padding.
		mListView.setVisibility(View.VISIBLE);
		mListView.setDividerHeight(1);
		mListView.setCacheColorHint(0);
		mListView.setFadingEdgeLength(0);
		mListView.setSelector(ViewHelper.getResourceId(getContext(), Resources.list_item_selecte));
		mConvertView.setPadding(0, 0, 0, 0);
		mListView.setAdapter(adapter);
		if(listener != null){
			mListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					// The dialog is dismissed first, then listener receives this dialog and the
					// tapped position as its which argument.
					dismiss();
					listener.onClick(MyDialog.this, pos);
				}
			});
		}
		if(longListener != null){
			mListView.setOnItemLongClickListener(longListener);
		}
		return this;
	}
	//设置确定按钮的文本,颜色
	public MyDialog setOKButtonText(CharSequence text, int textColor,
			float textSize) {
		mBottomLayout.setVisibility(View.VISIBLE);
		mOK.setVisibility(View.VISIBLE);
		// A null text, a colour of 0 or a size of 0 each keep the current value; for example,
		// setOKButtonText(null, 0, 16) only changes the size. A colour value of 0 therefore cannot
		// be applied here.
		if (text != null) {
			mOK.setText(text);
		}
		if (textColor != 0) {
			mOK.setTextColor(textColor);
		}
		if (textSize != 0) {
			mOK.setTextSize(textSize);
		}
		return this;
	}
	//设置按钮的事件
	public MyDialog setOnOKClickListener(final View.OnClickListener listener) {
		// Reveals the OK button even without setOKButtonText, which keeps its default caption.
		mBottomLayout.setVisibility(View.VISIBLE);
		mOK.setVisibility(View.VISIBLE);
		mOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before listener runs. listener must be non-null, or the tap
				// throws after the dismissal.
				MyDialog.this.dismiss();
				listener.onClick(v);
			}
		});
		return this;
	}
	
	public MyDialog setCancelButtonText(CharSequence text, int textColor, float textSize){
		// Follows the same keep-current rules as setOKButtonText for null text, colour 0 and size
		// 0.
		mBottomLayout.setVisibility(View.VISIBLE);
		mCancel.setVisibility(View.VISIBLE);
		if (text != null) {
			mCancel.setText(text);
		}
		if (textColor != 0) {
			mCancel.setTextColor(textColor);
		}
		if (textSize != 0) {
			mCancel.setTextSize(textSize);
		}
		return this;
	}
	
	public MyDialog setOnCancelClickListener(final View.OnClickListener listener){
		// Works like setOnOKClickListener: it reveals the Cancel button, dismisses on tap and then
		// calls a non-null listener.
		mBottomLayout.setVisibility(View.VISIBLE);
		mCancel.setVisibility(View.VISIBLE);
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyDialog.this.dismiss();
				listener.onClick(v);
			}
		});
		return this;
	}
	
	public MyDialog setCheckBox(String text, boolean def, OnCheckedChangeListener listener){
		// text becomes the hint. The state is set from def before listener is installed, so this
		// listener is not fired for the initial value.
		mCheckBox.setVisibility(View.VISIBLE);
		mCheckBox.setHint(text);
		mCheckBox.setChecked(def);
		mCheckBox.setOnCheckedChangeListener(listener);
		return this;
	}
	
	public boolean getCheckBoxState(){
		// Returns false unless setCheckBox started it checked or the user checked it, since a new
		// CheckBox starts unchecked.
		return mCheckBox.isChecked();
	}
	
	/**
	 * 设置Dialog的背景
	 * @param rid
	 */
	public MyDialog setBackResource(int rid){
			// Changes the window background, not mConvertView, so the section backgrounds still
			// draw on top of it.
			getWindow().setBackgroundDrawableResource(rid);
		
		return this;
	}
	
	public ListView getListView(){
		// Getting the list also reveals it, so callers can fill the list directly instead of
		// through setAdapter.
		mListView.setVisibility(View.VISIBLE);
		return mListView;
	}
	
	public TextView getMsgTextView(){
		// The message view stays hidden until a setCustomMsg call reveals it, even if text is set
		// through this reference.
		return mMsg;
	}
	
	public LinearLayout getContentLayout(){
		return mContentLayout;
	}
}
