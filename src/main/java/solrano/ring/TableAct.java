/*
 * Shows a grid of ringtone categories as image tiles and opens a category's ringtone list when its
 * tile is tapped. onResume starts PhoneRingClassifiTask with this activity while typeNames is
 * still null; once names are set, it rebuilds the grid through initView. initView reads the
 * parallel arrays typeNames and typeIds, which must both be set before it runs. The back key opens
 * an exit confirmation dialog, and every other key is forwarded to the parent activity.
 */
package solrano.ring;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.app.common.Activity;
import com.app.common.utils.ViewHelper;
import com.app.common.view.TitleBar;

import solrano.ring.listener.MusicPlayerListener;
import solrano.ring.task.PhoneRingClassifiTask;
import solrano.ring.util.StaticData;
import solrano.ring.view.MyDialog;

public class TableAct extends Activity {
	public TableLayout tableLayout = null;
	private TitleBar titleBar = null;
	public String[] typeNames = null;
	public int[] typeIds = null;
	/**
	 * Maps each grid slot to a category index; since ids[k] equals k, the tile at row r and column
	 * c reads category r*3+c.
	 */
	private int[] ids = {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.table);
		
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.mButtonLeft.setText("铃声分类");
		titleBar.mButtonLeft.setShadowLayer(1, 1, 1, Color.parseColor("#a32a11"));
		titleBar.mButtonLeft.setTextColor(Color.WHITE);
		titleBar.mButtonLeft.setTextSize(16);
		
		tableLayout = (TableLayout) findViewById(R.id.myTableLayout);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A null typeNames means the categories have not been loaded yet; otherwise the grid is
		// rebuilt from the already loaded arrays on every resume.
		if (typeNames == null) {
			new PhoneRingClassifiTask(this, this).execute();
		} else {
			initView();
		}
	}
	
	/**
	 * 创建表格
	 */
	public void initView() {
		// Clearing first stops rows from piling up each time onResume rebuilds the grid.
		tableLayout.removeAllViews();
		// Five rows of three tiles give 15 slots, one for each entry of ids.
		for (int i = 0; i < 5; i++) {
        	tableLayout.addView(getTableRow(i),new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));
        }
	}
	private TableRow getTableRow(int row) {
		TableRow tableRow = new TableRow(mSelf);
		tableRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		for (int i = 0; i < 3; i++) {
			final int id = ids[row * 3 + i];
			LinearLayout ll = new LinearLayout(mSelf);
			ll.setGravity(Gravity.RIGHT|Gravity.BOTTOM);
			ll.setMinimumWidth(StaticData.width/3);
			ll.setMinimumHeight(StaticData.height/5);
			int resourceId = 0;
			// A slot past the loaded categories, or one whose class_<typeId> drawable lookup
			// returns 0, falls back to class_0.
			if(id < typeIds.length){
				resourceId = ViewHelper.getResourceId(this,"class_"+typeIds[id]);
			}
			if(resourceId == 0){
				resourceId = R.drawable.class_0;
			}
			Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),resourceId); 
			// Each tile image is scaled to a third of StaticData.width and a fifth of
			// StaticData.height, the same as the cell's minimum size, so three columns and five
			// rows fill those dimensions.
			bitmap = CreatMatrixBitmap(bitmap, StaticData.width/3, StaticData.height/5);
			ll.setBackgroundDrawable(new BitmapDrawable(bitmap));
			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TableAct.this, PhoneRingDownloadByTypeAct.class);
					Bundle bl = new Bundle();
					if(id < typeIds.length){
						bl.putString("typeName", typeNames[id]);
						bl.putInt("typeId", typeIds[id]);
						intent.putExtras(bl);
						TableAct.this.startActivity(intent);
					}
				}
			});
			TextView tv = new TextView(mSelf);
			// Like the image and click, a slot past the loaded categories has no name.
			if(id < typeIds.length){
				tv.setText(typeNames[id]);
			}
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(12);
			tv.setShadowLayer(1, 1, 1, Color.BLACK);
			tv.setGravity(Gravity.RIGHT|Gravity.BOTTOM);
			tv.setBackgroundResource(R.drawable.o_box);
			ll.addView(tv);
			tableRow.addView(ll);
		}
		return tableRow;
	}
	 /**
	  * Scales each axis on its own, so the aspect ratio is not kept: a 240x160 bitmap fitted to
	  * 160x96 gets scaleWidth 0.667 and scaleHeight 0.6.
	  */
	 private static Bitmap CreatMatrixBitmap(Bitmap bitMap, float scr_width,
				float res_height) {
			int bitWidth = bitMap.getWidth();
			int bitHeight = bitMap.getHeight();
			Log.v("myLog","scr_width = "+scr_width+", res_height = "+res_height);
			Log.v("myLog","bitWidth = "+bitWidth+", bitHeight = "+bitHeight);
			float scaleWidth = scr_width/bitWidth;
			float scaleHeight = res_height/bitHeight;
			Log.v("myLog","scaleWidth = "+scaleWidth+", scaleHeight = "+scaleHeight);
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			return Bitmap.createBitmap(bitMap, 0, 0, bitWidth, bitHeight, matrix,
					true);
		}
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		 	Log.v("myLog","keyCode = "+keyCode);
			boolean handled = false;   
			// Only the back key is handled here; any other key goes to the parent activity, and
			// its result is returned.
			if(keyCode == KeyEvent.KEYCODE_BACK){
				tryExit();
				handled = true;
			}else{
				handled = getParent().onKeyDown(keyCode, event);
			}
			return handled;
		}
	protected void tryExit() {
		//弹出是否取消提示
		MyDialog dialog = new MyDialog(getParent());
		dialog.setCustomTitle("提示")
		.setCustomMsg("确定现在要退出程序吗?")
		.setCustomIcon(R.drawable.dialog_icon)
		.setBackResource(R.color.bg);
		dialog.setOKButtonText(null,0,0).setOnOKClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicPlayerListener.getInstance().destory();
				exitSystem();
			}
		});
		dialog.setCancelButtonText(null,0,0).setOnCancelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		dialog.show();
	}
}
