/*
 * Collects a suggestion of 1 to 100 characters and posts it through ProposeTask, URL-encoded and
 * with the app id appended. The text is kept in the static mProposeText, so an unsent suggestion
 * reappears when the screen opens again; a successful submit clears it. After the request the task
 * shows a result message, empties the field and finishes the activity, whether or not the submit
 * succeeded.
 */
package solrano.ring;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.common.bll.BllObject;
import com.app.common.bll.BllXmlPull;
import com.app.common.bll.CResult;
import com.app.common.config.BaseGlobal;
import com.app.common.task.BaseTask;
import com.app.common.utils.UMessage;

import java.net.URLEncoder;

public class ProposeAct extends Activity
{
	private EditText	mEditText;
	private TextView	mTextView;
	/**
	 * Static, so it outlives this activity instance; it is set when a submit starts and cleared
	 * only on success.
	 */
	private static String	mProposeText	= null;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.act_proposal);
		InitView();
	}
	
	// 初始化控件
	private void InitView()
	{
		mEditText = (EditText) this.findViewById(R.id.proposal_edittext);
		mEditText.setBackgroundColor(Color.WHITE);
		mEditText.setGravity(Gravity.TOP);
		mEditText.setPadding(3, 3, 3, 3);
		mEditText.setHint("欢迎给我们提出宝贵意见!");
		if (mProposeText != null && mProposeText.length() > 0)
			mEditText.setText(mProposeText);

		mTextView = (TextView) this.findViewById(R.id.proposal_text);
		mTextView.setBackgroundResource(R.drawable.o_btn);
		mTextView.setGravity(Gravity.CENTER);
		mTextView.setTextColor(Color.WHITE);
		mTextView.setTextSize(17);
		mTextView.setText("确 定 发 送");
		mTextView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Appending an empty string turns the Editable into a String.
				String text = mEditText.getText() + "";
				// The length limits are inclusive of 100: a 100-character text is sent, and a
				// 101-character text is rejected.
				if (text.length() == 0)
				{
					UMessage.show(ProposeAct.this, "内容不能为空!");
				}
				else if (text.length() > 100)
				{
					UMessage.show(ProposeAct.this, "字数必须小于100字!");
				}
				else
				{
					mProposeText = text;
					// The one-argument URLEncoder.encode uses the platform default charset.
					String params = "&content=" + URLEncoder.encode(text);
					params += "&appid=" + BaseGlobal.getSoftId();
					ProposeTask task = new ProposeTask(ProposeAct.this, params);
					task.execute();
				}
			}
		});
	}

	/** 提交建议的异步任务 */
	public class ProposeTask extends BaseTask
	{
		private static final String	URL	= "http://client.ring.example/cpic/useradvise.aspx";
		private Activity			mAct;
		private String				mParams;
		private CResult				mResult;

		public ProposeTask(Activity act, String params)
		{
			super(act);
			this.mAct = act;
			this.mParams = params;
		}

		@Override
		protected String doInBackground(String... params)
		{
			// The anonymous parser overrides isEmpty to return false.
			BllXmlPull bll = new BllXmlPull()
			{
				@Override
				public boolean isEmpty()
				{
					return false;
				}
			};
			// Fills bll with the parsed response, which is then read back from bll.mResult.
			BllObject.Get(bll, this.mAct, URL, mParams, null);
			if (bll != null)
			{
				this.mResult = bll.mResult;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// A missing result, or any code other than 1, counts as failure.
			if (this.mResult == null || this.mResult.mResultCode != 1)
			{
				UMessage.show(mAct, "提交失败!");
			}
			else
			{
				UMessage.show(mAct, "您的建议已提交，非常感觉您的支持！");
				mProposeText = null;
			}
			// These lines run for both outcomes, so a failed submit still closes the screen; the
			// text kept in mProposeText is what restores it next time.
			mEditText.setText("");
			mAct.finish();
		}

	}

}
