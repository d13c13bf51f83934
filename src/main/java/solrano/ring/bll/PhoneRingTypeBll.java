/*
 * Requests a fixed-query XML list of ringtone types and maps each dat element to a PhoneRingTypeVO
 * in phoneRingTypeList. The static getInfo makes a new instance, passes it to BllObject.Get
 * without paging, and casts the result back. startTag creates and fills the current object, and
 * endTag adds it when its element closes.
 */
package solrano.ring.bll;

import android.content.Context;

import com.app.common.bll.BllObject;
import com.app.common.bll.BllXmlPull;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import solrano.ring.vo.PhoneRingTypeVO;

public class PhoneRingTypeBll extends BllXmlPull implements Serializable {
	
	private static final long serialVersionUID = 5885490678634791271L;
	
	public List<PhoneRingTypeVO> phoneRingTypeList = new ArrayList<PhoneRingTypeVO>();
	/**
	 * The type being built; it is valid only between its opening and closing dat tags.
	 */
	private PhoneRingTypeVO prtVo = null;
	
	public PhoneRingTypeBll(){};
	
	public PhoneRingTypeBll(InputStream inputStream) throws Exception {
		super(inputStream);
	}

	public static PhoneRingTypeBll getInfo(Context context,String url){
		PhoneRingTypeBll prt = new PhoneRingTypeBll();
		StringBuilder sb = new StringBuilder();
		sb.append("downclassid=1").append("&downinfoid=").append("&channelkey=").append("&softvs=").append("&network=");
		BllXmlPull obj = BllObject.Get(prt, context, url, sb.toString(),null);
		return (PhoneRingTypeBll) obj;
	}
	
	@Override
	public boolean isEmpty() {
		return false;
	}
	
	@Override
	protected void startTag(String tag) throws Exception {
		super.startTag(tag);
		if("dat".equals(tag)){
			// datid and datname are read only after a dat element has started, since this is the
			// only place the object is created.
			prtVo = new PhoneRingTypeVO();
		}else if("datid".equals(tag)){
			prtVo.setDatId(getTextInt());
		}else if("datname".equals(tag)){
			prtVo.setDatName(getText());
		}
	}

	@Override
	protected void endTag(String tag) throws Exception {
		super.endTag(tag);
		if("dat".equals(tag)){
			// Added on the closing tag, so every dat element adds exactly one entry, even if it
			// has no child fields.
			phoneRingTypeList.add(prtVo);
		}
	}
	
}
