/*
 * Fetches a paged XML list of topics, each with a unit id and title, and collects them as TopicVO
 * objects in ztVoList. getInfo runs on the shared instance returned by getInstance, writes the
 * requested page number into that instance's mPage, and passes a new instance to BllObject.Get to
 * hold the parsed list. The tag callbacks create a topic on its opening tag, fill its fields, and
 * add it on its closing tag.
 */
package solrano.ring.bll;

import android.content.Context;

import com.app.common.bll.BllObject;
import com.app.common.bll.BllXmlPull;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import solrano.ring.vo.TopicVO;

public class TopicListBll extends BllXmlPull implements Serializable{
	/**
	 * Shared instance created lazily without locking; only its mPage is used by getInfo.
	 */
	private static TopicListBll tlb =null;
	public List<TopicVO> ztVoList = new ArrayList<TopicVO>();
	/**
	 * The topic currently being parsed.
	 */
	private TopicVO topVo = null;
	
	private static final long serialVersionUID = 8517275609447419933L;
	
	public TopicListBll(){};
	public TopicListBll(InputStream inputStream) throws Exception {
		super(inputStream);
	}
	
	public static TopicListBll getInstance(){
		if(tlb == null){
			tlb = new TopicListBll();
		}
		return tlb;
	}
	

	public TopicListBll getInfo(Context context,String url,int PageCount){
		TopicListBll tlb = new TopicListBll();
		StringBuilder sb = new StringBuilder();
		sb.append("downclassid=1").append("&downinfoid=").append("&channelkey=").append("&softvs=").append("&network=");
		// With a null mPage the page number is dropped, and Get receives null paging.
		if(mPage != null){
			mPage.setP(PageCount);
		}
		BllXmlPull obj = BllObject.Get(tlb, context, url, sb.toString(), mPage);
		return (TopicListBll) obj;
	}
	

	@Override
	public boolean isEmpty() {
		return false;
	}	
	

	@Override
	protected void startTag(String tag) throws Exception {
		super.startTag(tag);
		if("topic".equals(tag)){
			topVo = new TopicVO();
		}else if("unitid".equals(tag)){
			topVo.setUnitId(getTextInt());
		}else if("title".equals(tag)){
			topVo.setTitle(getText());
		}
	}

	@Override
	protected void endTag(String tag) throws Exception {
		super.endTag(tag);	
		// Topics are added in document order, one for each closing topic tag.
		if("topic".equals(tag)){
			ztVoList.add(topVo);
		}
	}

}
