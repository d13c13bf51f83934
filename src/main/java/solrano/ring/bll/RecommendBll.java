/*
 * Loads an XML list of recommended topics and turns each topic element into a RecommendVO
 * collected in recommendVOList. getInfo builds a new instance with a fixed query and no paging,
 * hands it to BllObject.Get, and casts the result. Tag callbacks create the object when a topic
 * opens, copy child fields into it, and add it to the list when the topic closes.
 */
package solrano.ring.bll;

import android.content.Context;

import com.app.common.bll.BllObject;
import com.app.common.bll.BllXmlPull;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import solrano.ring.vo.RecommendVO;

public class RecommendBll extends BllXmlPull {

	private static final long serialVersionUID = 5737223169254964307L;
	
	public List<RecommendVO> recommendVOList = new ArrayList<RecommendVO>();
	/**
	 * The current topic, reassigned at each opening topic tag.
	 */
	private RecommendVO reVo = null;
	
	public RecommendBll(){}
	
	public RecommendBll(InputStream inputStream) throws Exception {
		super(inputStream);
	}

	public static RecommendBll getInfo(Context context,String url){
		RecommendBll re = new RecommendBll();
		StringBuilder sb = new StringBuilder();
		sb.append("downclassid=1").append("&downinfoid=").append("&channelkey=").append("&softvs=").append("&network=");
		BllXmlPull obj = BllObject.Get(re, context, url, sb.toString(),null);
		return (RecommendBll) obj;
	}
	
	@Override
	public boolean isEmpty() {
		return false;
	}
	
	@Override
	protected void startTag(String tag) throws Exception {
		super.startTag(tag);
		if("topic".equals(tag)){
			// unitid, neworhot and type are read with getTextInt, while title and picurl are kept
			// as text; all of them must follow an opening topic tag.
			reVo = new RecommendVO();
		}else if("unitid".equals(tag)){
			reVo.setUnitid(getTextInt());
		}else if("title".equals(tag)){
			reVo.setTitle(getText());
		}else if("picurl".equals(tag)){
			reVo.setPicurl(getText());
		}else if("neworhot".equals(tag)){
			reVo.setNeworhot(getTextInt());
		}else if("type".equals(tag)){
			reVo.setType(getTextInt());
		}
	}
	
	@Override
	protected void endTag(String tag) throws Exception {
		super.endTag(tag);
		if("topic".equals(tag)){
			// Adding the object only at the closing tag means the list order follows the order of
			// topics in the document.
			recommendVOList.add(reVo);
		}
	}
	
}
