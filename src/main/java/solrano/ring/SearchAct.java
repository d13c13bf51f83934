/*
 * Search screen that shows a hot-keyword panel and a keyword box, and passes a typed keyword on to
 * PhoneRingDownloadBySearchAct for the results. onCreate wires the views and starts SearchKeyTask
 * for searchKeys. The search button calls search(), and onResume clears the box whenever the
 * screen comes back. The activity runs inside a parent activity: keys other than back are
 * forwarded to getParent(), and the exit dialog is built on the parent's context.
 */
package solrano.ring;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.common.Activity;

import solrano.ring.listener.MusicPlayerListener;
import solrano.ring.task.SearchKeyTask;
import solrano.ring.util.MyUtil;
import solrano.ring.view.MyDialog;
import solrano.ring.view.SearchBar;
import solrano.ring.view.SearchKeys;

public class SearchAct extends Activity{
	public SearchBar searchBar = null;
	public TextView searchResultText = null;
	public SearchKeys searchKeys = null;
	public Button refreshSerchKeysButton = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
        setContentView(R.layout.search);
        searchBar = (SearchBar)findViewById(R.id.mySearchBar);
        searchResultText = (TextView)findViewById(R.id.serchResultCountText);
        searchKeys = (SearchKeys)findViewById(R.id.mySearchKeys);
        refreshSerchKeysButton = (Button)findViewById(R.id.refreshSearchTextButton);
        // The count label above the keyword panel starts out as a black hot-keywords heading.
        searchResultText.setText("热门关键字");
        searchResultText.setTextSize(14);
        searchResultText.setTextColor(Color.BLACK);
        searchResultText.setPadding(5, 5, 5, 5);
        // The bar's right-hand button is hidden; only searchBut triggers a search here.
        searchBar.mButtonRight.setVisibility(View.GONE);
        searchBar.searchBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
        refreshSerchKeysButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchKeys.notifyByChanged();
			}
		});
        // The keyword task runs once per creation; the refresh button afterwards only calls
        // notifyByChanged on searchKeys.
        new SearchKeyTask(this, this).addBackView(searchKeys).execute();
    }
    
    @Override  
	protected void onResume(){		
    	super.onResume();				
	   Log.v("myLog","onResume() .. ");
	   // Clearing the box means that returning from a results screen starts with an empty keyword.
	   if(searchBar!=null&&searchBar.keyWord!=null){
		   searchBar.keyWord.setText("");
	   }
    }
    public void search(){   
    	// An empty keyword shows a toast and returns, so no results screen opens.
    	if(searchBar.isEmptyKeyword()){
    		MyUtil.showToast(SearchAct.this, "请先输入搜索关键字");
    		return;
    	}
		String keyword = searchBar.getKeyword();
		Intent intent = new Intent(SearchAct.this,PhoneRingDownloadBySearchAct.class);
		Bundle bl=new Bundle();
		// The results activity reads the keyword from the "keyword" extra.
		bl.putString("keyword", keyword);
		intent.putExtras(bl);		
		startActivity(intent);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	Log.v("myLog", "keyCode = " + keyCode);
    	boolean ret = false;
    	// Back is consumed by returning true and opens the exit confirmation instead of closing
    	// this screen; any other key goes to the parent's onKeyDown, and that result is returned.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		tryExit();
    		ret = true;
    	}else{
    		ret = this.getParent().onKeyDown(keyCode, event);
    	}
    	return ret;
    }
    
    protected void tryExit() {
		MyDialog myDialog = new MyDialog(this.getParent());
		myDialog.setCustomTitle("提示")
				.setCustomMsg("确定现在要退出程序吗?")
				.setCustomIcon(R.drawable.dialog_icon)
				.setBackResource(R.color.bg);
		myDialog.setOKButtonText(null, 0, 0f).setOnOKClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {						
						// Music playback is torn down before exitSystem ends the program.
						MusicPlayerListener.getInstance().destory();
						exitSystem();
					}
				});
		myDialog.setCancelButtonText(null, 0, 0f).setOnCancelClickListener(
				new View.OnClickListener() {
					// Cancel has no action of its own.
					public void onClick(View v) {
					}
				});
		myDialog.show();
	}
}
