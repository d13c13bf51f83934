/*
 * A search bar inflated from R.layout.search_bar2 that exposes only its background layout, keyword
 * field and search button as public fields. Both constructors run initView, so these fields are
 * set however the view is created.
 */
package solrano.ring.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import solrano.ring.R;

public class SearchBar2 extends LinearLayout{
	public EditText keyWord = null;
	public Button searchBut = null;
	public LinearLayout searchBarBG = null;

	public SearchBar2(Context context) {
		super(context);
		initView();
	}

	public SearchBar2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		Log.v("myLog", "SearchBar2 init ===> " + System.currentTimeMillis());
		inflate(getContext(), R.layout.search_bar2, this);
		searchBarBG = (LinearLayout) findViewById(R.id.serchBar);
		keyWord = (EditText) findViewById(R.id.seachBarEditText);
		searchBut = (Button) findViewById(R.id.seachBarButton);
	}

	// 输入框关键字是否为空
	public boolean isEmptyKeyword() {
		// Trims before measuring, so whitespace-only input such as "  " counts as empty.
		return (keyWord.getText().toString().trim().length() > 0) ? false : true;
	}

	public String getKeyword() {
		// Returns the text untrimmed, so leading and trailing spaces reach the caller.
		return keyWord.getText().toString();
	}

}
