/*
 * Lets the user type feedback and send it to the server, then replaces the input panel with a
 * result panel. The submit click starts a background thread that posts the text with the user id
 * and reads the reply's state. It reports success or failure to the handler as a message code. The
 * handler runs on the main thread and updates the views from there. The back row also has a touch
 * listener that highlights it while pressed.
 */
package com.evravo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evravo.net.ServiceManager;
import com.evravo.util.Constants;
import com.evravo.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 帮助与反馈
 */
public class FeedbackActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener{
	
	/** 返回按钮 */
	private RelativeLayout rl_back;
	
	/** 提交反馈按钮 */
	private Button bn_submit;
	
	/** 反馈内容 */
	private EditText et_feedback;
	
	
	/** 反馈输入区域 **/
	private RelativeLayout rl_body;
	/** 反馈结果区域 **/
	private RelativeLayout rl_result;
	/** 反馈结果图标 **/
	private ImageView iv_result;
	/** 反馈结果文字 **/
	private TextView tv_result;
	
	/**
	 * 反馈成功
	 */
	public static final int SUCCESS=0;
	/**
	 * 反馈失败
	 */
	public static final int FAIL=1;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back);
		
		initView();
	}
	
	/**
	 * The back row gets both listeners: onTouch only recolors it and returns false, so the click
	 * still reaches onClick and closes the screen.
	 */
	private void initView(){
		bn_submit = (Button) findViewById(R.id.bn_submit);
		bn_submit.setOnClickListener(this);
		
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		rl_back.setOnTouchListener(this);
		
		et_feedback = (EditText) findViewById(R.id.et_feedback);
		
		rl_result = (RelativeLayout) findViewById(R.id.rl_result);
		
		rl_body = (RelativeLayout) findViewById(R.id.rl_body);
		
		rl_body = (RelativeLayout) findViewById(R.id.rl_body);
		rl_result = (RelativeLayout) findViewById(R.id.rl_result);
		iv_result = (ImageView) findViewById(R.id.iv_result);
		tv_result = (TextView) findViewById(R.id.tv_result);
	}
	
	@Override
	public void onClick(View v){
		switch (v.getId())
		{
			case R.id.rl_back:
				onBackPressed();
				break;
			case R.id.bn_submit:
				//提交反馈
				submitFeedback();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 提交反馈
	 */
	private void submitFeedback(){
		// The text is read on the main thread and captured as final before the worker starts; it
		// is sent as is, with no length check, so an empty box is still posted.
		final String content=et_feedback.getText().toString();
		Thread thread = new Thread(new Runnable(){
			
			@Override
			public void run(){
				
				// postSync blocks until the reply arrives, which is why the request runs on its
				// own thread rather than in onClick.
				String url = Constants.HOST + "QA/CreateFeedBack";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("uid",Constants.uid+""));
				params.add(new BasicNameValuePair("info",content));
				String result = ServiceManager.getNetworkService().postSync(url,
							params);
				LogUtil.d("url:" + url + ",result:" + result);
				try
				{
					// A reply that isn't a JSON object, or no reply, shows the failure panel.
					JSONObject jObjResult = new JSONObject(result);
					int state = jObjResult.optInt("state");
					// optInt returns 0 when "state" is absent, so a JSON object without that key
					// counts as success: {"msg":"ok"} gives state 0 and sends SUCCESS.
					if(state==0){
						//反馈成功
						handler.sendEmptyMessage(SUCCESS);
					}else{
						//反馈失败
						handler.sendEmptyMessage(FAIL);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					handler.sendEmptyMessage(FAIL);
				}
			}
		});
		thread.start();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event){
		
		// ACTION_DOWN sets the selected color; every other action, including MOVE, UP and CANCEL,
		// restores the unselected one, so the highlight lasts only while the finger is down.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			
			
			switch (v.getId())
			{
				case R.id.rl_back:
					rl_back.setBackgroundColor(getResources().getColor(R.color.search_selected));
					break;
				default:
					break;
			}
		}else{
			
			switch (v.getId())
			{
				case R.id.rl_back:
					rl_back.setBackgroundColor(getResources().getColor(R.color.search_unselected));
					break;
				default:
					break;
			}	
		}
		
		return false;
	}
	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}
	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage can touch views; both cases hide rl_body and show rl_result, differing only in
	 * icon and text.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg){
			switch (msg.what)
			{
				case SUCCESS:
					rl_body.setVisibility(View.GONE);
					rl_result.setVisibility(View.VISIBLE);
					iv_result.setImageResource(R.drawable.zf_15);
					tv_result.setText("谢谢反馈");
					break;
				case FAIL:
					rl_body.setVisibility(View.GONE);
					rl_result.setVisibility(View.VISIBLE);
					iv_result.setImageResource(R.drawable.zf_16);
					tv_result.setText("反馈失败,请检查您的网络");
					break;
				default:
					break;
			}
		}
	};
}
