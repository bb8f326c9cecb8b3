/*
 * Runs the phone-number registration screen: the user asks for a verification code, types a
 * password and code, and submits. Each network call runs on its own background thread. Each call
 * reports back by posting a message id to handler, and handler does all the UI work on the main
 * thread. A successful code request starts a one-second countdown. The countdown is shared through
 * full_seconds between a Timer thread and handler. A successful registration stores the login flag
 * and user info, then opens MainActivity.
 */
package com.evravo;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.evravo.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener,
        View.OnTouchListener {
    // 登录逻辑处理 Message Id 定义
    public static final int LOGIN_SUCCESS = 1; // 注册成功
    /**
     * Posted with the server's info text in obj. handler falls back to a fixed toast when that
     * text is missing or empty.
     */
    public static final int LOGIN_FAIL = 2; // 注册失败
    /**
     * Posted about once per second by the countdown task while a code request is cooling down.
     */
    public static final int TIME_EXPIRE = 3; // 验证码倒计时刷新
    /**
     * Carries the server's info text as msg.obj. handler shows it only when it really is a String.
     */
    public static final int GET_AUTHCODE_FAIL = 4; // 验证码发送失败

    public static final int ALREADY_EXIST = 5; // 该手机号已经注册，请使用找回密码功能

    public static final int NETWORK_ERROR = 6; // 网络错误

    public static final int GET_AUTHCODE_SUCCESS = 7; // 验证码已经成功发送

    // 注册所需的元素
    private EditText edtUserName;

    private Button btnRegister;

    private EditText edtPassword;

    private EditText authcode;

    /**
     * Written on the registration worker thread from the response's uid. It is read later in
     * handler as the userId extra for MainActivity.
     */
    private int user_id = -1;

    private RelativeLayout rl_back;

    private TextView tv_get_authcode;

    /**
     * Remaining countdown seconds. The timer task decrements it and handler reads it, and each
     * successful code request resets it to 60.
     */
    private int full_seconds = 60;

    private ImageView iv_ok;
    /**
     * Starts true, so the agreement counts as accepted until the user taps iv_ok. sendRequest
     * refuses to register while it is false.
     */
    private Boolean isAgree = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        btnRegister = (Button) findViewById(R.id.bn_register);
        btnRegister.setOnClickListener(this);
        edtUserName = (EditText) findViewById(R.id.regUserName);
        edtPassword = (EditText) findViewById(R.id.regPassword);
        authcode = (EditText) findViewById(R.id.auth_code);

        tv_get_authcode = (TextView) findViewById(R.id.tv_get_authcode);
        tv_get_authcode.setOnClickListener(this);

        iv_ok = (ImageView) findViewById(R.id.iv_ok);
        iv_ok.setOnClickListener(this);

        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        rl_back.setOnTouchListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_back:
            onBackPressed();
            break;
        case R.id.tv_get_authcode:
            String userMobile = edtUserName.getText().toString().trim();
            getAuthCode(userMobile);
            break;
        case R.id.bn_register:
            String userPassword = edtPassword.getText().toString().trim();
            String authcode_local = authcode.getText().toString().trim();
            userMobile = edtUserName.getText().toString().trim();
            sendRequest(userMobile, userPassword, authcode_local);
            break;
        case R.id.iv_ok:
            // Each tap flips isAgree and swaps the checkbox image to match.
            if (isAgree) {
                iv_ok.setImageResource(R.drawable.bd_05);
                isAgree = false;
            } else {
                iv_ok.setImageResource(R.drawable.bd_04);
                isAgree = true;
            }
            break;
        }
    }

    /**
     * Checks run in a fixed order: spaces first, then the mobile format, then the agreement. Only
     * the first failing check shows a toast, and no request is made unless all pass.
     */
    private void sendRequest(final String name, final String password,
            final String authcode) {

        // The inputs were already trimmed, so this only catches inner spaces, for example "138
        // 0000 0000".
        if ((name.contains(" ")) || (password.contains(" "))
                || (authcode.contains(" "))) {
            Utils.Short_Toast(RegisterActivity.this, "请去掉不必要的空格");
            return;
        } else {
            if (!Utils.isMobile(name)) {
                Utils.Short_Toast(RegisterActivity.this, "请输入正确的手机号码");
            } else if (!isAgree) {
                Utils.Short_Toast(RegisterActivity.this, "请先阅读并同意用户协议");
            } else {

                // getSync blocks until the server answers, so the request runs off the main
                // thread. Every outcome goes back through handler.
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {

                        StringBuilder url = new StringBuilder();
                        // Only the password is hashed with Utils.Md5 before it enters the query
                        // string. The mobile and code are appended exactly as typed.
                        url.append(Constants.HOST_USER).append("register?")
                                .append("mobile=").append(name)
                                .append("&vcode=").append(authcode)
                                .append("&password=")
                                .append(Utils.Md5(password));

                        String result = ServiceManager.getNetworkService()
                                .getSync(url.toString(), null);
                        // An empty or null body is reported the same way as a parse failure, as
                        // NETWORK_ERROR.
                        if (result == null || result.length() == 0) {
                            handler.sendEmptyMessage(NETWORK_ERROR);
                            return;
                        }
                        LogUtil.d("ressult:" + result);

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // optInt returns 0 when "state" is absent, so only an explicit
                            // non-zero state is treated as a failure.
                            int state = jsonObject.optInt("state");
                            if (state != 0) {
                                String info = jsonObject.optString("info");
                                handler.sendMessage(handler.obtainMessage(LOGIN_FAIL, info));
                                return;
                            }

                            JSONObject userObj = jsonObject
                                    .optJSONObject("user");

                            // user_id and the stored user info are set before LOGIN_SUCCESS is
                            // posted, so handler sees them when it builds the intent.
                            user_id = userObj.optInt("uid");

                            Constants.setUserInfo(getApplicationContext(),
                                    userObj);
                            handler.sendEmptyMessage(LOGIN_SUCCESS);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(NETWORK_ERROR);
                        }
                    }
                });
                thread.start();
            }

        }

    }

    /**
     * Only checks that the number has at least 8 characters, so "1234567" is rejected. It does not
     * use the stricter Utils.isMobile check that registration uses. The request always sends
     * typeId=1.
     */
    private void getAuthCode(final String tel) {

        if (tel == null || tel.length() < 8) {
            Utils.Short_Toast(RegisterActivity.this, "请输入正确的手机号");
        } else {
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    StringBuilder url = new StringBuilder();
                    url.append(Constants.HOST_SM).append("sendverifycode?")
                            .append("mobile=").append(tel)
                            .append("&typeId=1");
                    String result = ServiceManager.getNetworkService().getSync(
                            url.toString(), null);

                    LogUtil.d("getAuthCodeurl:" + url + "result:" + result);
                    if (result == null || result.length() == 0) {
                        handler.sendEmptyMessage(NETWORK_ERROR);
                        return;
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int state = jsonObject.optInt("state");
                        if (state != 0) {
                            Message msg = new Message();
                            String info = jsonObject.optString("info");
                            msg.obj = info;
                            msg.what = GET_AUTHCODE_FAIL;
                            handler.sendMessage(msg);
                            return;
                        } else {
                            handler.sendEmptyMessage(GET_AUTHCODE_SUCCESS);
                        }
                    } catch (JSONException e) {
                        LogUtil.e(e);
                        handler.sendEmptyMessage(NETWORK_ERROR);
                    }
                }
            });

            thread.start();
        }
    }

    /**
     * Created with the no-argument Handler constructor in a field initializer on the main thread.
     * handleMessage therefore runs on the main looper, and that is why worker threads touch views
     * only through it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case LOGIN_SUCCESS:
                // commit writes the is_login flag synchronously, so it is stored before
                // MainActivity starts.
                SharedPreferences mySharedPreferences = getSharedPreferences(
                        "evravo", MODE_PRIVATE);
                SharedPreferences.Editor editor = mySharedPreferences.edit();
                editor.putBoolean("is_login", true);
                editor.commit();
                Context.initIM();
                Intent intent = new Intent(getApplicationContext(),
                        MainActivity.class);
                intent.putExtra("userId", user_id);
                startActivity(intent);
                break;
            case LOGIN_FAIL:
                // the server says why, e.g. that the number is already registered
                Utils.Short_Toast(getApplicationContext(), msg.obj instanceof String && ((String) msg.obj).length() > 0
                        ? (String) msg.obj : "验证码错误，请重新输入验证码");
                break;
            case TIME_EXPIRE:
                // Reads full_seconds when the message is handled, not when it was posted. The
                // label shows 59, 58 … 1 and, once the count reaches 0, reverts and becomes
                // clickable again.
                if (full_seconds > 0) {
                    tv_get_authcode.setText(full_seconds + "秒");
                } else {
                    tv_get_authcode.setText("获取验证码");
                    tv_get_authcode.setClickable(true);
                }
                break;
            case GET_AUTHCODE_FAIL:
                if (msg.obj instanceof String) {
                    Utils.Short_Toast(getApplicationContext(), (String) msg.obj);
                }
                break;
            case ALREADY_EXIST:
                Utils.Short_Toast(getApplicationContext(), "该手机号已经注册，请返回使用找回密码功能");
                break;
            case NETWORK_ERROR:
                Utils.Short_Toast(getApplicationContext(), "网络错误,请检查你的网络");
                break;
            case GET_AUTHCODE_SUCCESS:
                // Keeps the label unclickable for the whole countdown, so no second code request
                // or second timer starts while one is running.
                tv_get_authcode.setClickable(false);
                // 重新开始倒计时
                full_seconds = 60;
                // Trace: the task decrements first, sleeps one second, then posts. The label
                // therefore stays unchanged for the first second, then shows 59, and the 60th post
                // finds 0 and restores it.
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    public void run() {
                        while (full_seconds > 0) {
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
                // A zero delay runs the task at once on the Timer's own thread. The loop's sleeps
                // keep that thread busy, and cancel ends the thread after the loop.
                timer.schedule(task, 0);
                break;
            }
        }
    };

    /**
     * Highlights the back area while a finger is down and restores its colour on any other action,
     * such as up, move or cancel.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            switch (v.getId()) {
            case R.id.rl_back:
                rl_back.setBackgroundColor(getResources().getColor(
                        R.color.search_selected));
                break;
            }
            break;

        default:
            switch (v.getId()) {
            case R.id.rl_back:
                rl_back.setBackgroundColor(getResources().getColor(
                        R.color.search_unselected));
                break;
            }
            break;
        }
        // Returning false leaves the touch unconsumed, so the click listener still fires and calls
        // onBackPressed.
        return false;
    }

}
