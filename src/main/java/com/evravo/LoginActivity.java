/*
 * Logs in with a mobile number and password. The fields are checked in order, a loading overlay is
 * shown, and a worker thread sends the request and posts the outcome to handler, which hides the
 * overlay. On success the login status is set, IM is started and MainActivity opens. The register
 * and forgot-password links start their own activities, and Back exits through MyApplication.exit.
 */
package com.evravo;

import android.content.Intent;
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

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener ,View.OnTouchListener{

	private EditText edtUserName;
	private EditText edtPassword;
	private TextView tv_register;
	private Button btnLogin;
	private TextView tv_forget_password;
	/**
	 * These codes are read only by this class's handler; here 3 means NETWORK_ERROR.
	 */
	public static final int LOGIN_SUCCESS = 1;
	public static final int LOGIN_FAIL = 2;
	public static final int NETWORK_ERROR =3;

	private RelativeLayout rl_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		edtUserName = (EditText) findViewById(R.id.et_username);
		edtPassword = (EditText) findViewById(R.id.et_password);
		tv_register = (TextView)findViewById(R.id.tv_register);
		tv_register.setOnClickListener(this);
		btnLogin = (Button) findViewById(R.id.bn_login);
		btnLogin.setOnClickListener(this);
		tv_forget_password =(TextView) findViewById(R.id.tv_forget_password);
		tv_forget_password.setOnClickListener(this);
		rl_loading = (RelativeLayout)findViewById(R.id.rl_loading);
		// The overlay consumes every touch while visible, so the fields and buttons beneath cannot
		// be used during a request.
		rl_loading.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.bn_login){
			String userMobile = edtUserName.getText().toString().trim();
			String userPassword = edtPassword.getText().toString().trim();
			login(userMobile, userPassword);
		}else if(v.getId() == R.id.tv_register){
			Intent intent = new Intent(getApplicationContext(),RegisterActivity.class);
			startActivity(intent);
		}else if(v.getId()== R.id.tv_forget_password){
			Intent intent = new Intent(getApplicationContext(),FindBackPasswordActivity.class);
			startActivity(intent);
		}
		
	}

	private void login(final String name, final String password) {
		// Checks run in order: empty name, empty password, Utils.isMobile, then spaces. Because
		// onClick trims both values, the space test only catches inner spaces such as "pass word".
		if(name == null || name.length() == 0){
			Utils.Short_Toast(this, "请输入用户名");
		}else if(password == null || password.length()==0){
			Utils.Short_Toast(this, "请输入密码");
		}else if(!Utils.isMobile(name)) { 
			LogUtil.d("wrong:"+name);
			Utils.Short_Toast(this, "请输入正确的手机号码");
		}else if(name.contains(" ")||password.contains(" ")){
			Utils.Short_Toast(this, "请去掉无用的空白字符");
		}else{
			// The overlay is shown before the thread starts, and every handler case hides it
			// again.
			rl_loading.setVisibility(View.VISIBLE);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					final StringBuilder url = new StringBuilder();
					// The name is appended as typed and the password as its Utils.Md5 hash.
					url.append(Constants.HOST_USER).append("login?")
							.append("name=").append(name)
							.append("&password=").append(Utils.Md5(password));
					String result = ServiceManager.getNetworkService().getSync(
							url.toString(), null);
					LogUtil.d("result:"+result);
					if (result == null || result.length() == 0) {
						handler.sendEmptyMessage(NETWORK_ERROR);
					} else {
						try {
							JSONObject jObject = new JSONObject(result);
							// A reply with no "state" reads as 0 and is taken as success.
							int state = jObject.optInt("state");
							LogUtil.d("state:"+state);
							if (state != 0) {
								handler.sendEmptyMessage(LOGIN_FAIL);
							} else {
								JSONObject userObj = jObject.optJSONObject("user");
								Constants.setUserInfo(getApplicationContext(), userObj);
								handler.sendEmptyMessage(LOGIN_SUCCESS);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(NETWORK_ERROR);
						}
					}
				}
			});
			thread.start();
		}
	}
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Codes other than the three constants are ignored.
			switch(msg.what){
			case LOGIN_FAIL:
				rl_loading.setVisibility(View.GONE);
				Utils.Short_Toast(getApplicationContext(), "用户名或者密码错误，请重新输入");
				break;
			case LOGIN_SUCCESS:
				// Login status goes through MyApplication here, not through the SharedPreferences
				// flag that FindBackPasswordActivity writes.
				MyApplication.setLoginStatus(true);
				com.evravo.Context.initIM();
				Intent intent = new Intent(getApplicationContext(),MainActivity.class);
				startActivity(intent);
				rl_loading.setVisibility(View.GONE);
				break;
			case NETWORK_ERROR:
				rl_loading.setVisibility(View.GONE);
				Utils.Short_Toast(getApplicationContext(), "网络连接不可用,请稍后重试");
				break;
			}
		}

	};
	/**
	 * Replaces the default back action: MyApplication.exit is called and super is not, so back
	 * never just returns from this screen.
	 */
	public void onBackPressed(){
		MyApplication.exit();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

}
