/*
 * Fetches an XML document from a URL with a fixed query string and keeps the text of its youmiad
 * element in a public field. The startTag override picks out that element while the base class
 * reads the document.
 */
package solrano.ring.bll;

import android.content.Context;

import com.app.common.bll.BllObject;
import com.app.common.bll.BllXmlPull;

import java.io.Serializable;

public class GuangGaoBll extends BllXmlPull implements Serializable{
	/**
	 * Shared instance created lazily by getInstance, with no locking.
	 */
	private static GuangGaoBll tlb =null;
	
	
	public String youmiad;
	
	
	@Override
	public boolean isEmpty() {
		return false;
	}	
	
	
	public static GuangGaoBll getInstance(){
		if(tlb == null){
			tlb = new GuangGaoBll();
		}
		return tlb;
	}
	

	public GuangGaoBll getInfo(Context context,String url){
		// A fresh object receives the parsed data, so the shared instance only supplies its mPage
		// to the request.
		GuangGaoBll tlb = new GuangGaoBll();
		StringBuilder sb = new StringBuilder();
		sb.append("softid=1242&flatid=1"); 
		
		BllXmlPull obj = BllObject.Get(tlb, context, url, sb.toString(), mPage);
		return (GuangGaoBll) obj;
	}
	

	@Override
	protected void startTag(String tag) throws Exception {
		super.startTag(tag);
		if("youmiad".equals(tag)){
			// If youmiad appears more than once, the last value read is kept.
			youmiad = getText();
		}
	}

	@Override
	protected void endTag(String tag) throws Exception {
		super.endTag(tag);			
	}
	
}
