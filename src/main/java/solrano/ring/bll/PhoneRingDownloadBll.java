/*
 * Fetches a paged XML list of ringtones, parses each ring element into a PhoneRingVO in
 * phoneRingVOlist, and also records topic data, the unitid and title, found in the document.
 * getInfo runs on the shared instance from getInstance, copies the requested page number into that
 * instance's mPage, and then passes a new instance to BllObject.Get to be filled. A topic flag,
 * set and cleared by the tag handlers, decides whether a title belongs to the topic or to the
 * current ring.
 */
package solrano.ring.bll;

import android.content.Context;
import android.util.Log;

import com.app.common.bll.BllObject;
import com.app.common.bll.BllXmlPull;
import com.app.common.utils.UConvert;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import solrano.ring.vo.PhoneRingVO;

public class PhoneRingDownloadBll extends BllXmlPull implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Constructors are private, so callers outside the class can reach it only through
	 * getInstance; this shared instance only carries mPage into getInfo.
	 */
	private static PhoneRingDownloadBll prdb = null;
	
	private String topicTitle = null;
	private int unitId = 0;
	/**
	 * True between the opening and closing topic tags.
	 */
	private boolean isTopic = false;
	
	private PhoneRingVO prVo = null;
	public List<PhoneRingVO> phoneRingVOlist = new ArrayList<PhoneRingVO>();
	
	private PhoneRingDownloadBll() {};
	private PhoneRingDownloadBll(InputStream inputStream) throws Exception {
		super(inputStream);
	}
	
	public static PhoneRingDownloadBll getInstance(){
		if(prdb == null){
			prdb = new PhoneRingDownloadBll();
		}
		return prdb;
	}
	
	public PhoneRingDownloadBll getInfo(Context context,String url,String params,int PageCount){
		PhoneRingDownloadBll prdb = new PhoneRingDownloadBll();
		StringBuilder sb = new StringBuilder();
		sb.append("downclassid=1").append("&downinfoid=").append("&channelkey=").append("&softvs=").append("&network=");
		// params is appended as it is after the empty network field, so it needs its own leading
		// &; for example, "x=1" would produce network=x=1.
		if(params!=null){
			sb.append(params);
		}
		Log.v("myLog", "url = " + url);
		Log.v("myLog", "params = " + sb.toString());
		// When mPage is null, PageCount is ignored and null is passed to Get.
		if(mPage != null){
			mPage.setP(PageCount);
		}
		BllXmlPull obj = BllObject.Get(prdb, context, url, sb.toString(), mPage);
		return (PhoneRingDownloadBll) obj;
	}
	
	@Override
	public boolean isEmpty() {
		return false;
	}
	
	@Override
	protected void startTag(String tag) throws Exception {
		super.startTag(tag);
		if("topic".equals(tag)){
			isTopic = true;
		}else if("unitid".equals(tag)){
			unitId = getTextInt();
		}else if("ring".equals(tag)){
			prVo=new PhoneRingVO();
		}else if("infoid".equals(tag)){
			prVo.setInfoId(getTextInt());
		}else if("title".equals(tag)){
			// A title inside a topic element sets topicTitle; anywhere else it sets the title of
			// the current ring.
			if(isTopic){
				topicTitle = getText();
			}else{
				prVo.setTitle(getText());
			}
		}else if("filesize".equals(tag)){
			prVo.setFileSize(UConvert.ToLong(getText()));
		}else if("totaldown".equals(tag)){
			prVo.setTotalDowm(UConvert.ToLong(getText()));
		}else if("datname".equals(tag)){
			prVo.setDatName(getText());
		}else if("downurl".equals(tag)){
			prVo.setDownUrl(getText());
		}
	}

	@Override
	protected void endTag(String tag) throws Exception {
		super.endTag(tag);
		if("topic".equals(tag)){
			isTopic = false;
		}else if("ring".equals(tag)){
			// A ring is added only when its element closes, after all of its fields have been set.
			phoneRingVOlist.add(prVo);
		}
	}

}
