/*
 * Fetches a list of search keywords as XML and collects one SearchKeyVO per keyword element in
 * searchKeyVOList. The static getInfo sends a fixed query with no paging through BllObject.Get on
 * a new instance and casts the result. startTag creates and fills the current keyword, and endTag
 * adds it to the list.
 */
package solrano.ring.bll;

import android.content.Context;

import com.app.common.bll.BllObject;
import com.app.common.bll.BllXmlPull;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import solrano.ring.vo.SearchKeyVO;

public class SearchKeyBll extends BllXmlPull implements Serializable {
	
	private static final long serialVersionUID = -8680670658210510707L;
	
	public List<SearchKeyVO> searchKeyVOList = new ArrayList<SearchKeyVO>();
	/**
	 * The keyword being built between its opening and closing keyword tags.
	 */
	private SearchKeyVO skVo = null;
	
	public SearchKeyBll(){};
	public SearchKeyBll(InputStream inputStream) throws Exception {
		super(inputStream);
	}

	public static SearchKeyBll getInfo(Context context,String url){
		SearchKeyBll sk = new SearchKeyBll();
		StringBuilder sb = new StringBuilder();
		sb.append("downclassid=1").append("&downinfoid=").append("&channelkey=").append("&softvs=").append("&network=");
		BllXmlPull obj = BllObject.Get(sk, context, url, sb.toString(),null);
		return (SearchKeyBll) obj;
	}
	
	@Override
	public boolean isEmpty() {
		return false;
	}
	
	@Override
	protected void startTag(String tag) throws Exception {
		super.startTag(tag);
		if("keyword".equals(tag)){
			// keyid is read as an int and word as text; both expect a keyword element to be open.
			skVo = new SearchKeyVO();
		}else if("keyid".equals(tag)){
			skVo.setKeyId(getTextInt());
		}else if("word".equals(tag)){
			skVo.setKeyword(getText());
		}
	}

	@Override
	protected void endTag(String tag) throws Exception {
		super.endTag(tag);
		if("keyword".equals(tag)){
			// One entry is added per closing keyword tag, so duplicate keywords in the response
			// are kept as separate items.
			searchKeyVOList.add(skVo);
		}
	}
	
}
