/*
 * Shows four recommendation tiles in two rows of two. Each tile is a clickable panel whose
 * background is a picture scaled to half of StaticData.width. setRecommendVoList stores the list
 * and builds the tiles. Each tile first gets a default picture, then posts a message to the view's
 * handler, which asks AsyncImageLoader for the entry's picture URL and applies the result at once
 * or through a CallBackImpl. Tapping a tile opens the topic or the type download screen, depending
 * on the entry's type.
 */
package solrano.ring.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.common.utils.ViewHelper;

import java.util.List;

import solrano.ring.PhoneRingDownloadByTopicAct;
import solrano.ring.PhoneRingDownloadByTypeAct;
import solrano.ring.R;
import solrano.ring.util.AsyncImageLoader;
import solrano.ring.util.StaticData;
import solrano.ring.vo.RecommendVO;

public class RecommendView extends LinearLayout {
	private Context mContext = null;

	public RecommendView(Context context) {
		super(context);
		mContext = context;
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(ViewHelper.getLLParam(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	private List<RecommendVO> recommendVoList = null;
	public RecommendView setRecommendVoList(List<RecommendVO> recommendVoList) {
		// The handler reads this field when its messages run, so the list must still hold every
		// tile index at that time.
		this.recommendVoList = recommendVoList;
		init();
		return this;
	}

	private AsyncImageLoader imageLoader = AsyncImageLoader.getInstance();
	
	/**
	 * The handler is created along with the view, so its messages run on that thread's looper
	 * after getPanel returns. msg.what is the tile index and msg.obj is the tile's panel.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int i = msg.what;
			LinearLayout ll = (LinearLayout) msg.obj;
			if (ll != null) {
				// A non-null return is applied right away; otherwise the CallBackImpl sets the
				// background when its imageLoaded is called.
				Bitmap bitmap = imageLoader.loadDrawable(recommendVoList.get(i).getPicurl(),
						new CallBackImpl(ll));
				if(bitmap != null){
					bitmap = CreatMatrixBitmap(bitmap, StaticData.width/2);
					ll.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
			}
		}			
	};


	private void init() {
		// With fewer than four entries nothing is built, and entries after the fourth are ignored.
		// Each row gives its two panels weight 1, so they split the row evenly.
		if (recommendVoList != null && recommendVoList.size() >= 4) {
			// 添加前两个控件.
			LinearLayout ll1 = new LinearLayout(mContext);
			ll1.addView(getPanel(0), ViewHelper.getLLParam(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1));
			ll1.addView(getPanel(1), ViewHelper.getLLParam(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1));
			this.addView(ll1);

			// 添加后两个控件.
			LinearLayout ll2 = new LinearLayout(mContext);
			ll2.addView(getPanel(2), ViewHelper.getLLParam(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1));
			ll2.addView(getPanel(3), ViewHelper.getLLParam(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1));
			this.addView(ll2);
		}
	}

	private LinearLayout getPanel(int i) {
		final RecommendVO reVo = recommendVoList.get(i);
		LinearLayout ll = new LinearLayout(mContext);
		ll.setGravity(Gravity.TOP|Gravity.RIGHT);
		// Each tile is half of StaticData.width wide, the same target width every picture is
		// scaled to.
		ll.setMinimumWidth(StaticData.width/2);
		Bitmap bitmap = imageLoader.decodeBitmap(mContext, R.drawable.default_pic);
		if(bitmap != null){
			bitmap = CreatMatrixBitmap(bitmap, StaticData.width/2);
			// The tile's height comes from the scaled default picture. For example, a 240x160
			// picture with StaticData.width 720 is scaled by 1.5 to 360x240, so the tile is at
			// least 240 high.
			ll.setMinimumHeight(bitmap.getHeight());
			ll.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
		// The picture lookup is deferred to the handler, so this panel is returned and attached
		// before the lookup runs.
		Message msg = handler.obtainMessage(i, ll);
		handler.sendMessage(msg);
		ll.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Type 0 opens the topic screen with topic and unitId extras. Any other type opens
				// the type screen with typeName and typeId, filled from the same title and unit
				// id.
				if (reVo.getType() == 0) {
					Intent intent = new Intent(mContext,
							PhoneRingDownloadByTopicAct.class);
					Bundle bl = new Bundle();
					bl.putString("topic", reVo.getTitle());
					bl.putInt("unitId", reVo.getUnitid());
					intent.putExtras(bl);
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext,
							PhoneRingDownloadByTypeAct.class);
					Bundle bl = new Bundle();
					bl.putString("typeName", reVo.getTitle());
					bl.putInt("typeId", reVo.getUnitid());
					intent.putExtras(bl);
					mContext.startActivity(intent);
				}
			}
		});

		TextView tv = new TextView(mContext);
		tv.setGravity(Gravity.TOP|Gravity.RIGHT);
		// The badge is the new picture for 1 and the hot picture for 2; any other value leaves the
		// corner text view without a background.
		switch (reVo.getNeworhot()) {
		case 1:
			tv.setBackgroundResource(R.drawable.new_pic);
			break;
		case 2:
			tv.setBackgroundResource(R.drawable.hot_pic);
			break;
		}
		ll.addView(tv);
		return ll;
	}
	
	/**
	 * 按目标宽度等比缩放图片
	 * 
	 * @param bitMap
	 * @param scr_width
	 * @return
	 */
	private static Bitmap CreatMatrixBitmap(Bitmap bitMap, float scr_width) {
		// 获取这个图片的宽和高
		int bitWidth = bitMap.getWidth();
		int bitHeight = bitMap.getHeight();
		// Both axes use the same factor, so the aspect ratio is kept. For example, a picture 480
		// wide with a target of 360 gets a scale of 0.75.
		float scale = scr_width / bitWidth;// 计算缩放比例
		Matrix matrix = new Matrix();
		// 缩放图片动作
		matrix.postScale(scale, scale);

		// 创建一个bitmap
		return Bitmap.createBitmap(bitMap, 0, 0, bitWidth, bitHeight, matrix, true);
	}
	
	/**
	 * Keeps its own panel, so a picture delivered later is scaled and set on the right tile. A
	 * null bitmap leaves the default picture in place.
	 */
	class CallBackImpl implements AsyncImageLoader.ImageCallback{
		private LinearLayout ll = null;
		public CallBackImpl(LinearLayout ll) {
			this.ll = ll;
		}
		@Override
		public void imageLoaded(Bitmap bitmap) {
			if(bitmap != null){
				Bitmap bitmap1 = CreatMatrixBitmap(bitmap, StaticData.width/2);
				ll.setBackgroundDrawable(new BitmapDrawable(bitmap1));
			}
		}
	}
}
