/*
 * Shows the splash screen and chooses where to go next. On first launch it opens the guide and
 * closes. Otherwise it restores saved login data when logged in and opens MainActivity one second
 * later through a delayed handler message.
 */
package com.evravo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evravo.activities.GuideActivitty;
import com.evravo.util.Constants;
import com.evravo.util.Utils;

import java.util.Date;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends BaseActivity {

    /**
     * Time of the last back press in epoch milliseconds. It starts at 0, so the first press always
     * shows the toast.
     */
    private Long lastBacktime = (long) 0;
    private final int LOG_IN = 1;
    private final int MAIN_ACTIVITY = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.welcome);

        if (MyApplication.isFirstLogin()) {

            Intent intent = new Intent(this, GuideActivitty.class);
            startActivity(intent);
            finish();
        } else {

            if (MyApplication.isLogin()) {
                Constants.initConstantsFromSharedPreference(getApplicationContext());
                Context.initIM();
            }
            // The one-second delay keeps the splash visible before MainActivity opens.
            handler.sendEmptyMessageDelayed(MAIN_ACTIVITY, 1000);
        }
    }

    // 处理Handler消息
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case LOG_IN:

                // 进入登录界面
                Intent intent = new Intent(WelcomeActivity.this,
                        LoginActivity.class);
                startActivity(intent);
                break;

            case MAIN_ACTIVITY:
                // 进入主要界面
                Intent mainintent = new Intent(WelcomeActivity.this,
                        MainActivity.class);
                startActivity(mainintent);
                finish();
                break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Dropping the pending message stops MainActivity from opening after the splash has
        // already been destroyed.
        handler.removeMessages(MAIN_ACTIVITY);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Long backtime = new Date().getTime();

        // Example: presses at 10000 ms and then 11500 ms are 1500 apart, so the app exits. A press
        // at 13000 ms only shows the toast again.
        if ((backtime - lastBacktime) < 2000) {
            MyApplication.exit();
        } else {
            Utils.Short_Toast(WelcomeActivity.this, "请再按一次退出");
            lastBacktime = backtime;
        }
    }
}
