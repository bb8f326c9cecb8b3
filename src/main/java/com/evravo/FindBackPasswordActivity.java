/*
 * Resets a password using an SMS code. Tapping the code link requests a code for the typed number,
 * and the register button sends the number, the code and the new password. Both requests run on
 * their own worker threads and report back only by posting message codes to handler. handler shows
 * toasts, saves the login flag and opens MainActivity, or runs a 60-second countdown on the code
 * link. The countdown shares full_seconds between a timer thread and handler. A non-empty "title"
 * extra sets the heading and prefills the number from Constants.phone.
 */
package com.evravo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evravo.net.ServiceManager;
import com.evravo.util.Constants;
import com.evravo.util.LogUtil;
import com.evravo.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FindBackPasswordActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	private EditText edtUserName;
	private EditText edtPassword;
	/**
	 * These are the what codes the worker threads post to handler, and only this class's handler
	 * reads them.
	 */
	public static final int LOGIN_SUCCESS = 1;
	public static final int LOGIN_FAIL = 2;
	public static final int TIME_EXPIRE = 3;
	public static final int GET_AUTHCODE_FAIL = 4;
	public static final int NETWORK_ERROR = 5;
	public static final int GET_AUTHCODE_SUCCESS = 6;
	
	/**
	 * Stays -1 until a successful reset reply stores its user_id.
	 */
	private int user_id = -1;
	private TextView tv_get_authcode;
	private Button btnRegister;
	private EditText authcode;
	private RelativeLayout rl_back;
	/**
	 * Seconds left before the code link works again. The timer thread counts it down, handler
	 * reads it to set the label, and every successful code request resets it to 60.
	 */
	private int full_seconds=60;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password);
		// A missing or empty extra leaves the layout's default heading and an empty number field;
		// the same test at the prefill below keeps both changes together.
		title = getIntent().getStringExtra("title");
		if(title != null && title.length()>0){
			((TextView)findViewById(R.id.tv_title)).setText(title);
		}
		btnRegister = (Button) findViewById(R.id.bn_register);
		btnRegister.setOnClickListener(this);
		edtUserName = (EditText) findViewById(R.id.regUserName);
		if(title != null && title.length()>0){
			edtUserName.setText(Constants.phone);
		}
		edtPassword = (EditText) findViewById(R.id.regPassword);
		authcode = (EditText) findViewById(R.id.auth_code);
		tv_get_authcode = (TextView) findViewById(R.id.tv_get_authcode);
		tv_get_authcode.setOnClickListener(this);
		rl_back = (RelativeLayout)findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		// rl_back gets both listeners. onTouch only changes its colour and returns false, so the
		// click still arrives and goes back.
		rl_back.setOnTouchListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.tv_get_authcode:
			String userMobile = edtUserName.getText().toString().trim();
			// getAuthCode checks the trimmed number itself and shows a toast instead of sending
			// when it is too short.
			getAuthCode(userMobile);
			break;
		case R.id.bn_register:
			String userPassword = edtPassword.getText().toString().trim();
			String authcode_local = authcode.getText().toString().trim();
			String userTel = edtUserName.getText().toString().trim();
			// sendRequest checks only the number, so an empty password or code is still sent.
			sendRequest(userTel, userPassword, authcode_local);
			break;
		}
		
	}

	private void sendRequest(final String mobile, final String password,
			final String authcode) {
		// An invalid number shows a toast and starts no thread.
		if(!Utils.isMobile(mobile)){
			Utils.Short_Toast(this, "请输入正确的手机号码");
		}else{
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					final StringBuilder url = new StringBuilder();
					// The number is appended as typed and the code is URI-encoded. The password
					// appears only as the output of Utils.Md5.
					url.append(Constants.HOST_USER).append("ChangePassword?")
							.append("mobile=").append(mobile)
							.append("&vcode=").append(Uri.encode(authcode))
							.append("&password=").append(Utils.Md5(password));
					// getSync blocks until a reply arrives, which is why it runs off the main
					// thread. A null or empty reply is treated as a network error.
					String result = ServiceManager.getNetworkService().getSync(
							url.toString(), null);
					LogUtil.d("result:"+result);
					if (result == null || result.length() == 0) {
						handler.sendEmptyMessage(NETWORK_ERROR);
					} else {
						try {
							JSONObject jObject = new JSONObject(result);
							// optInt returns 0 when "state" is absent, so a reply without it
							// counts as success.
							int state = jObject.optInt("state");
							if (state != 0) {
								handler.sendEmptyMessage(LOGIN_FAIL);
							} else {
								user_id = jObject.optInt("user_id");
								JSONObject userObj = jObject.optJSONObject("user");
								// The user object is saved before LOGIN_SUCCESS is posted, so it
								// is stored by the time handler opens MainActivity.
								Constants.setUserInfo(getApplicationContext(), userObj);
								handler.sendEmptyMessage(LOGIN_SUCCESS);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply that is not valid JSON gets the same toast as no reply.
							handler.sendEmptyMessage(NETWORK_ERROR);
						}
					}
				}
			});
			thread.start();
		}
	}

	
	/**
	 * 获取验证码
	 * @param tel
	 */
	private void getAuthCode(final String tel) {
		// This check is only a length of at least 8, looser than the Utils.isMobile test used for
		// the reset. For example, "12345678" passes.
		if(tel == null || tel.length()  < 8 ){
			Utils.Short_Toast(this, "请输入正确的手机号");
		}else {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					final StringBuilder url = new StringBuilder();
					url.append(Constants.HOST_SM).append("sendverifycode?")
							.append("mobile=").append(Uri.encode(tel))
							.append("&typeId=").append("2");
					String result = ServiceManager.getNetworkService().getSync(
							url.toString(), null);
					LogUtil.d("getAuthCodeurl:"+url+"result:"+result);
					if (result == null || result.length() == 0) {
						handler.sendEmptyMessage(NETWORK_ERROR);
					} else {
						try {
							JSONObject jObject = new JSONObject(result);
							int state = jObject.optInt("state");
							if (state != 0) {
								Message msg = new Message();
								// The server's "info" text travels in msg.obj. If "info" is
								// missing, optString gives "", which is still a String, so an
								// empty toast is shown.
								msg.obj = jObject.optString("info");
								msg.what = GET_AUTHCODE_FAIL;
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(GET_AUTHCODE_SUCCESS);
							}
						} catch (JSONException e) {
							LogUtil.e(e);
							handler.sendEmptyMessage(NETWORK_ERROR);
						}
					}
				}
			});
			thread.start();
		}
		
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there.
	 * That is why the worker threads post here instead of touching views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_FAIL:
				Utils.Short_Toast(getApplicationContext(), "验证码错误，请重新输入验证码");
				break;
			case LOGIN_SUCCESS:
				// Success writes is_login=true with a synchronous commit, starts IM, then opens
				// MainActivity. This activity is not finished, so it stays beneath.
				SharedPreferences sharedPreferences = getSharedPreferences("evravo", MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("is_login", true);
				editor.commit();
				com.evravo.Context.initIM();
				Intent intent = new Intent(getApplicationContext(),MainActivity.class);
				startActivity(intent);
				break;
			case TIME_EXPIRE:
				// Shows the seconds left each tick; at 0 it restores the label and makes the link
				// clickable again.
				if(full_seconds>0){
					tv_get_authcode.setText(full_seconds+"秒");
				}else{
					tv_get_authcode.setText("获取验证码");
					tv_get_authcode.setClickable(true);
				}
				break;
			case NETWORK_ERROR:
				Utils.Short_Toast(getApplicationContext(), "网络错误,请检查您的网络");
				break;
			case GET_AUTHCODE_FAIL:
				if (msg.obj instanceof String) {
					Utils.Short_Toast(getApplicationContext(),
							(String) msg.obj);
				}
				break;
			case GET_AUTHCODE_SUCCESS:
				// Blocks further code requests until the countdown reaches 0.
				tv_get_authcode.setClickable(false);
				// restart the countdown for each new code
				full_seconds = 60;
				// The timer runs one task once, with no delay, and the task loops itself:
				// decrement, sleep one second, post TIME_EXPIRE. The first post shows "59秒" after
				// about 1 s, and the 60th post, at 0, restores the link after about 60 s.
				// timer.cancel then ends the timer's thread.
				final Timer timer = new Timer();
				TimerTask task = new TimerTask(){  
		            public void run() {  
		            	while(full_seconds>0){
			            	full_seconds--;
			            	try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
			            	handler.sendEmptyMessage(TIME_EXPIRE);
			            	
		            	}
		            	timer.cancel();
		            }  
		        };  
		        timer.schedule(task, 0);
				break;
			default:
				break;
			}
		}

	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_DOWN highlights the back area; any other action (move, up or cancel) restores it.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			switch(v.getId()){
			case R.id.rl_back:
				rl_back.setBackgroundColor(getResources().getColor(R.color.search_selected));
				break;
			}
		}else{
			switch(v.getId()){
			case R.id.rl_back:
				rl_back.setBackgroundColor(getResources().getColor(R.color.search_unselected));
				break;
			}
		}
		// Returning false leaves the event unconsumed so the click listener still fires.
		return false;
	}
}
