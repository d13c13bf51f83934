/*
 * Downloads an XML list of ring categories and turns each type element into a PhoneRingClassifiVO
 * collected in phoneRingClassifiList. The static getInfo creates a new instance, sends a fixed
 * query with no paging, and returns the object produced by BllObject.Get, cast back to this class.
 * The startTag and endTag overrides build one value object per type element as the document is
 * read.
 */
package solrano.ring.bll;

import android.content.Context;

import com.app.common.bll.BllObject;
import com.app.common.bll.BllXmlPull;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import solrano.ring.vo.PhoneRingClassifiVO;

public class PhoneRingClassifiBll extends BllXmlPull implements Serializable {

	private static final long serialVersionUID = -4037087469627250174L;
	
	public List<PhoneRingClassifiVO> phoneRingClassifiList = new ArrayList<PhoneRingClassifiVO>();
	/**
	 * Holds the category being built between its opening and closing type tags.
	 */
	private PhoneRingClassifiVO prcVo = null;
	
	public PhoneRingClassifiBll(){};
	
	public PhoneRingClassifiBll(InputStream inputStream) throws Exception {
		super(inputStream);
	}

	public static PhoneRingClassifiBll getInfo(Context context,String url){
		PhoneRingClassifiBll prc = new PhoneRingClassifiBll();
		StringBuilder sb = new StringBuilder();
		sb.append("downclassid=1").append("&downinfoid=").append("&channelkey=").append("&softvs=").append("&network=");
		BllXmlPull obj = BllObject.Get(prc, context, url, sb.toString(),null);
		return (PhoneRingClassifiBll) obj;
	}
	
	@Override
	public boolean isEmpty() {
		return false;
	}
	
	@Override
	protected void startTag(String tag) throws Exception {
		super.startTag(tag);
		if("type".equals(tag)){
			// typeid and typename are expected only inside a type element, because this is the
			// only place the current object is created.
			prcVo = new PhoneRingClassifiVO();
		}else if("typeid".equals(tag)){
			prcVo.setTypeId(getTextInt());
		}else if("typename".equals(tag)){
			prcVo.setTypeName(getText());
		}
	}

	@Override
	protected void endTag(String tag) throws Exception {
		super.endTag(tag);
		if("type".equals(tag)){
			// The object is added only when its type element closes, so a type element with no
			// child fields still adds an entry that holds default values.
			phoneRingClassifiList.add(prcVo);
		}
	}
	
}
