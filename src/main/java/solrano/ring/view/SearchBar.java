/*
 * A search bar inflated from R.layout.search_bar into this LinearLayout. It exposes the background
 * layout, keyword field, search button and a second button as public fields for callers to wire
 * up. Both constructors run initView, so the fields are set however the view is created.
 */
package solrano.ring.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import solrano.ring.R;

public class SearchBar extends LinearLayout{
	public EditText keyWord = null;
	public Button searchBut = null;
	public Button mButtonRight = null;
	public LinearLayout searchBarBG = null;

	public SearchBar(Context context) {
		super(context);
		initView();
	}

	public SearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		Log.v("myLog", "SearchBar init ===> " + System.currentTimeMillis());
		inflate(getContext(), R.layout.search_bar, this);
		searchBarBG = (LinearLayout) findViewById(R.id.serchBar);
		keyWord = (EditText) findViewById(R.id.seachBarEditText);
		searchBut = (Button) findViewById(R.id.seachBarButton);
		mButtonRight = (Button) findViewById(R.id.searchBarButton2);
	}

	// 输入框关键字是否为空
	public boolean isEmptyKeyword() {
		// Whitespace-only input counts as empty; for example, "  " gives true.
		return (keyWord.getText().toString().trim().length() > 0) ? false : true;
	}

	public String getKeyword() {
		// Returns the raw, untrimmed text, unlike the emptiness check above.
		return keyWord.getText().toString();
	}

}
