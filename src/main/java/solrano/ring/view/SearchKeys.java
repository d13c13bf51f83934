/*
 * Shows search keywords as eleven clickable labels in five centered rows of two, three, one, two
 * and three. setKeys and notifyByChanged both call initView, which recreates the labels and
 * empties the slot arrays, and then call show. show mixes the hot words with eleven built-in
 * defaults, shuffles them and places each word in a row slot by its length, so longer words go to
 * rows with fewer labels. It then copies the slots onto the labels and builds the rows. show needs
 * initView to have run first, because until then the label array holds only nulls.
 */
package solrano.ring.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.common.utils.ViewHelper;

/**
 * 显示搜索热词的自定义类
 *
 */
public class SearchKeys extends LinearLayout {
	/**
	 * Labels in display order: 0-1 are row one, 2-4 row two, 5 row three, 6-7 row four and 8-10
	 * row five.
	 */
	private TextView searchKeys[] = new TextView[11];
	/**
	 * Holds the array given to setKeys by reference and is null until then; the shuffle works on a
	 * copy, so this array is left unchanged.
	 */
	private String searchTexts[] = null;
	/**
	 * These defaults are always added to the candidates, so they compete with the hot words for
	 * the eleven slots.
	 */
	private String searchTexts2[] = {"最炫民族风","爱情买卖","我叫MT","经典游戏音乐","凤凰传奇","明星","方言","最受欢迎的铃声","萌","短信提示音","恐怖铃声"};
	
	/**
	 * There is one slot array per row, sized 2, 3, 1, 2 and 3 to match show. A null entry is a
	 * free slot, and initView replaces these arrays before each fill.
	 */
	private String text1[] = new String[2];
	private String text2[] = new String[3];
	private String text3[] = new String[1];
	private String text4[] = new String[2];
	private String text5[] = new String[3];
	
	/**
	 * Read only when initView creates the labels.
	 */
	private OnClickListener clickListener = null;
	
	/**
	 * Neither constructor creates labels, so nothing is shown until setKeys.
	 */
	public SearchKeys(Context context) {
		super(context);
	}
	
	public SearchKeys(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	private void initView(){
		text1 = new String[2];
		text2 = new String[3];
		text3 = new String[1];
		text4 = new String[2];
		text5 = new String[3];
		this.setOrientation(LinearLayout.VERTICAL);
		this.setPadding(10, 20, 10, 20);
		
		// Eleven is the total size of the slot arrays. Each label gets the listener that is set at
		// this moment.
		for(int i=0;i<11;i++){
			searchKeys[i] = new TextView(getContext());
			searchKeys[i].setBackgroundColor(Color.parseColor("#7ecef4"));
			searchKeys[i].setClickable(true);
			searchKeys[i].setTextSize(14);
			searchKeys[i].setTextColor(Color.WHITE);
			searchKeys[i].setGravity(Gravity.CENTER);
			searchKeys[i].setPadding(5, 5, 5, 5);
			searchKeys[i].setOnClickListener(clickListener);
		}
	}
	
	public void show(){
		pickupSearchTexts();
		Log.v("myLog","text1 = "+this.text1[0]+" , " + this.text1[1]);
		Log.v("myLog","text2 = "+this.text2[0]+" , " + this.text2[1] +" , "+this.text2[2]);
		Log.v("myLog","text3 = "+this.text3[0]);
		Log.v("myLog","text4 = "+this.text4[0]+" , " + this.text4[1]);
		Log.v("myLog","text5 = "+this.text5[0]+" , " + this.text5[1] +" , "+this.text5[2]);
		
		this.removeAllViews();
		setSearchText();
		LinearLayout line = getLinear(searchKeys[0],searchKeys[1]);
		this.addView(line);
		line = getLinear(searchKeys[2],searchKeys[3],searchKeys[4]);
		this.addView(line);
		line = getLinear(searchKeys[5]);
		this.addView(line);
		line = getLinear(searchKeys[6],searchKeys[7]);
		this.addView(line);
		line = getLinear(searchKeys[8],searchKeys[9],searchKeys[10]);
		this.addView(line);

	}
	
	/**
	 * Only labels created afterwards get this listener, so call it before setKeys or
	 * notifyByChanged.
	 */
	public void setClickListener(OnClickListener listener){
		this.clickListener = listener;
	}
	
	public void setKeys(String[] hotKeys){
		this.searchTexts = hotKeys;
		this.initView();
		this.show();
	}
	
	/**
	 * The index refers to the array given to setKeys, not the shuffled display order. It fails if
	 * setKeys has not run yet.
	 */
	public String getKey(int index){
		return this.searchTexts[index];
	}
	
	// 设置了搜索热词之后，热词内容改变，更新显示。
	public void notifyByChanged(){
		Log.v("myLog", "notifyByChanged() ..");
		// Runs the shuffle again, so placement changes on every call even when the words have not
		// changed.
		this.initView();
		this.show();
	}
	
	private void setSearchText(){
		int count = 0;
		// count carries on across the five loops and runs from 0 to 10, in the same label order
		// that show uses. Labels in two-label rows get a minimum width of 145 and those in
		// three-label rows 118; the single label keeps its natural width.
		for(int i=0;i<this.text1.length;i++,count++){
			this.searchKeys[count].setText(this.text1[i]);
			this.searchKeys[count].setMinimumWidth(145);
		}
		for(int i=0;i<this.text2.length;i++,count++){
			this.searchKeys[count].setText(this.text2[i]);
			this.searchKeys[count].setMinimumWidth(118);
		}
		for(int i=0;i<this.text3.length;i++,count++){
			this.searchKeys[count].setText(this.text3[i]);
		}
		for(int i=0;i<this.text4.length;i++,count++){
			this.searchKeys[count].setText(this.text4[i]);
			this.searchKeys[count].setMinimumWidth(145);
		}
		for(int i=0;i<this.text5.length;i++,count++){
			this.searchKeys[count].setText(this.text5[i]);
			this.searchKeys[count].setMinimumWidth(118);
		}


	}
	
	/**
	 * In a single-label row the label gets horizontal padding of 30 instead of the 5 set in
	 * initView.
	 */
	private LinearLayout getLinear(TextView tv1){
		LinearLayout line = new LinearLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 10, 10, 10);
		line.setLayoutParams(params);
		line.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.setMargins(0, 8, 0, 8);
		tv1.setLayoutParams(params1);
		tv1.setPadding(30, 5, 30, 5);
		line.addView(tv1);
		return line;
		
	}
	
	private LinearLayout getLinear(TextView tv1,TextView tv2){
		LinearLayout line = new LinearLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 10, 10, 10);
		line.setLayoutParams(params);
		line.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Both labels share this one params object.
		params1.setMargins(25, 8, 25, 8);
		tv1.setLayoutParams(params1);
		tv2.setLayoutParams(params1);
		line.addView(tv1);
		line.addView(tv2);
		return line;
	}
	
	private LinearLayout getLinear(TextView tv1,TextView tv2,TextView tv3){
		LinearLayout line = new LinearLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 10, 10, 10);
		line.setLayoutParams(params);
		line.setGravity(Gravity.CENTER);
		// Each label sits in its own wrapper layout. Only tv1 and tv3 get params1, which gives
		// them a top margin of 20.
		LinearLayout l1 = new LinearLayout(getContext());
		l1.setLayoutParams(ViewHelper.getLLParam(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.setMargins(15, 20, 15, 0);
		tv1.setLayoutParams(params1);
		l1.addView(tv1);
		
		LinearLayout l2 = new LinearLayout(getContext());
		l2.setLayoutParams(ViewHelper.getLLParam(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
		l2.addView(tv2);
		
		LinearLayout l3 = new LinearLayout(getContext());
		l3.setLayoutParams(ViewHelper.getLLParam(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
		params1.setMargins(15, 20, 15, 0);
		tv3.setLayoutParams(params1);
		l3.addView(tv3);
		
		line.addView(l1);
		line.addView(l2);
		line.addView(l3);
		return line;
	}
	
	/**
	 * Words are placed in shuffled order, and a word whose allowed slots are all taken is dropped.
	 * A word over five characters can only use the single slot. A five-character word tries the
	 * two-label rows first. A four-character word tries the middle of a three-label row first.
	 * Shorter words try three-label rows, then two-label rows, then the single slot. With only the
	 * defaults, whichever of 经典游戏音乐 (6) and 最受欢迎的铃声 (7) comes first takes text3[0], and the other
	 * one is dropped.
	 */
	private void pickupSearchTexts(){
		String tmp[] = combinSearchTexts();
		tmp = randomStrings(tmp);
		for(int i=0;i<tmp.length;i++){
			String s = tmp[i];
			if(s.length() > 5){
				putString(s, 1, -1);
			}else if(s.length() == 5){
				if(!putString(s, 2, -1)){
					if(putString(s, 1, -1)){
						continue;
					}
				}
			}else if(s.length() == 4){
				if(!putString(s, 3, 1)){
					if(!putString(s, 3, -1)){
						if(!putString(s, 2, -1)){
							if(putString(s, 1, -1)){
								continue;
							}
						}
					}
				}
			}else{
				if(!putString(s, 3, -1)){
					if(!putString(s, 2, -1)){
						if(putString(s, 1, -1)){
							continue;
						}
					}
				}
			}
		}
	}
	
	/**
	 * textId 1 means the single slot, 2 means rows one then four, and 3 means rows two then five.
	 * A position of -1 takes the first free entry in that order; any other value tries only that
	 * index, first in the upper row and then in the lower one. The method returns false if every
	 * slot it tried is taken or if textId is not 1, 2 or 3.
	 */
	private boolean putString(String text , int textId , int position){
		switch(textId){
		case 1:
			if(text3[0] == null){
				text3[0] = text;
				return true;
			}
			break;
		case 2:
			if(position == -1){
				if(text1[0] == null){
					text1[0] = text;
					return true;
				}else if(text1[1] == null){
					text1[1] = text;
					return true;
				}else if(text4[0] == null){
					text4[0] = text;
					return true;
				}else if(text4[1] == null){
					text4[1] = text;
					return true;
				}
			}else{
				if(text1[position] == null){
					text1[position] = text;
					return true;
				}else if(text4[position] == null){
					text4[position] = text;
					return true;
				}
			}
			break;
		case 3:
			if(position == -1){
				if(text2[0] == null){
					text2[0] = text;
					return true;
				}else if(text2[1] == null){
					text2[1] = text;
					return true;
				}else if(text2[2] == null){
					text2[2] = text;
					return true;
				}else if(text5[0] == null){
					text5[0] = text;
					return true;
				}else if(text5[1] == null){
					text5[1] = text;
					return true;
				}else if(text5[2] == null){
					text5[2] = text;
					return true;
				}
			}else{
				if(text2[position] == null){
					text2[position] = text;
					return true;
				}else if(text5[position] == null){
					text5[position] = text;
					return true;
				}
			}
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Joins the hot words and the eleven defaults into one array, which pickupSearchTexts then
	 * shuffles.
	 */
	private String[] combinSearchTexts(){
		String tmp [] = null;
		// Null or empty hot words fall through to the defaults alone.
		if(this.searchTexts != null && this.searchTexts.length != 0){
			tmp = new String[this.searchTexts.length + this.searchTexts2.length];
			// Hot words come first; for example, three hot words give a fourteen-entry array.
			// Copying them keeps randomStrings from clearing the caller's array.
			System.arraycopy(searchTexts, 0, tmp, 0, searchTexts.length);
			System.arraycopy(searchTexts2, 0, tmp, searchTexts.length, searchTexts2.length);
		}else{
			// randomStrings() clears its input, so the defaults must not be passed directly
			tmp = this.searchTexts2.clone();
		}
		return tmp;
	}
	
	/**
	 * Fills the result from the last index down. For each position it draws random indexes until
	 * it finds one that still holds a string, moves that string over and nulls it in s. Every
	 * element must be non-null, because a draw only ends on a non-null entry. With three entries,
	 * for example, the first pick fills tmp[2] and the next draw retries until it hits one of the
	 * two strings still left.
	 */
	private String[] randomStrings(String[] s){
		String[] tmp = new String[s.length];
		for(int i=s.length;i>=1;i--){
			int r;
			while(true){
				r = (int) (Math.random()*s.length);
				if(s[r] != null){
					break;
				}
			}
			tmp[i-1] = s[r];
			s[r] = null;
		}
		return tmp;
	}
	
}
