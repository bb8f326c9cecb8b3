/*
 * Lets the user rate a course from one to five stars, write a comment, and post both to the
 * server. The CourseInfo extra supplies the header text, the icon and the course id. Clicking a
 * star sets score and repaints the five star images. Clicking tv_title checks the input and starts
 * a background thread that posts courseid, uid, stars and commentinfo. That thread reports back
 * through handler messages SUCCESS or FAIL, which show a toast and, on success, close the screen.
 */
package com.evravo.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evravo.BaseActivity;
import com.evravo.R;
import com.evravo.net.ServiceManager;
import com.evravo.util.Constants;
import com.evravo.util.ImageUtil;
import com.evravo.util.Utils;
import com.evravo.utility.CourseInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitEvaluatesActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private RelativeLayout rl_back;
    private TextView tv_title;
    private TextView tv_desc;
    private TextView tv_name;
    private TextView tv_score;
    private EditText et_evaluate;
    private ImageView iv_course_icon;

    /**
     * View ids of the five star images, in order; position i is worth i + 1 points, as starClicked
     * returns, and the repaint loops in onClick index into this array.
     */
    private int[] stars = {
            R.id.iv_1, R.id.iv_2, R.id.iv_3, R.id.iv_4, R.id.iv_5
    };
    /** 评分 **/
    private int score = 0;

    /**
     * Read from the launching Intent; initView and sendRequest both dereference it, so the extra
     * must be present.
     */
    private CourseInfo courseInfo = null;
    /** 发送评价handler **/
    private static final int SUCCESS = 0;
    private static final int FAIL = 1;
    /**
     * Created during field initialization on the main thread, so messages sent from the request
     * thread are handled there, where toasts and finish run.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    Utils.Short_Toast(getApplicationContext(), "提交评价成功");
                    finish();
                    break;
                case FAIL:
                    Utils.Short_Toast(getApplicationContext(), "提交评价失败");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseInfo = (CourseInfo) getIntent().getSerializableExtra("courseInfo");
        setContentView(R.layout.submit_evaluates);
        initView();
    }

    private void initView() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        rl_back.setOnTouchListener(this);
        // The title view works as the submit button; its click runs sendRequest.
        findViewById(R.id.tv_title).setOnClickListener(this);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(courseInfo.getTitle());
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        tv_desc.setText(courseInfo.getSimpleGoal());
        tv_score = (TextView) findViewById(R.id.tv_score);
        iv_course_icon = (ImageView) findViewById(R.id.iv_course_icon);
        ImageUtil.loadVideoImg(courseInfo.getIcon(), iv_course_icon);
        et_evaluate = (EditText) findViewById(R.id.et_evaluate);

        // All five stars share this activity as their click listener, and onClick tells them apart
        // by id.
        for (int i : stars) {
            findViewById(i).setOnClickListener(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.rl_back:
                    rl_back.setBackgroundColor(getResources().getColor(R.color.search_selected));
                    break;
                default:
                    break;
            }
        } else {
            switch (v.getId()) {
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
    public void onClick(View v) {
        // For a star, the switch sets score and the block below sets it again from starClicked,
        // with the same value. Other views leave score unchanged.
        switch (v.getId()) {
            case R.id.rl_back:
                onBackPressed();
                break;
            case R.id.tv_title: {
                sendRequest();
                break;
            }
            case R.id.iv_1:
                score = 1;
                break;
            case R.id.iv_2:
                score = 2;
                break;
            case R.id.iv_3:
                score = 3;
                break;
            case R.id.iv_4:
                score = 4;
                break;
            case R.id.iv_5:
                score = 5;
                break;
        }
        // Example: clicking iv_3 gives star 3, so stars[0..2] get dc_05 and stars[3..4] get dc_07.
        // starClicked returns -1 for the back and title views, which skips the repaint.
        int star = starClicked(v.getId());
        if (star != -1) {
            Utils.Short_Toast(this, "score is " + score);
            int i = 0;
            score = star;
            for (i = 0; i < star && i < 5; i++) {
                ((ImageView) findViewById(stars[i])).setImageResource(R.drawable.dc_05);
            }
            for (i = star; i < 5; i++) {
                ((ImageView) findViewById(stars[i])).setImageResource(R.drawable.dc_07);
            }
        }
    }

    /**
     * Maps a view id to its 1-based star position by scanning stars, and returns -1 when the id is
     * not a star.
     */
    private int starClicked(int id) {
        for (int i = 0; i < stars.length; i++) {
            if (id == stars[i]) {
                return i + 1;
            }
        }
        return -1;
    }
    /**
     * 发送提交评价请求
     */
    private void sendRequest() {
        final String evaluateString = et_evaluate.getText().toString();
        // Only an empty field is rejected; text made only of spaces passes.
        if (evaluateString == null || evaluateString.equals("")) {
            Utils.Short_Toast(this, "请输入评价");
            return;
        }

        // score stays 0 until a star is clicked, so 0 means the course is not yet rated.
        if (score == 0) {
            Utils.Short_Toast(this, "请给课程打分");
            return;
        }

        // Copied into a final local so the anonymous Runnable can read it; score, by contrast, is
        // read from the field when the thread runs.
        final int courseid = courseInfo.getCourseId();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String url = Constants.HOST + "comment/create";
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("courseid", String.valueOf(courseid)));
                list.add(new BasicNameValuePair("uid", String.valueOf(Constants.uid)));
                list.add(new BasicNameValuePair("stars", String.valueOf(score)));
                list.add(new BasicNameValuePair("commentinfo", evaluateString));

                // Runs off the main thread; a null or empty reply counts as failure.
                String result = ServiceManager.getNetworkService().postSync(url, list);
                if (result == null || result.length() == 0 ) {
                    handler.sendEmptyMessage(FAIL);
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    // optInt yields 0 when state is missing or not a number, so a JSON reply with
                    // no state field is reported as success.
                    if (object.optInt("state") == 0) {
                        handler.sendEmptyMessage(SUCCESS);
                    } else {
                        handler.sendEmptyMessage(FAIL);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that isn't valid JSON also maps to FAIL.
                    handler.sendEmptyMessage(FAIL);
                }
            }
        });
        thread.start();
    }
}
