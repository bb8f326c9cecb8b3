/*
 * Full-screen viewer for a list of picture URLs passed in the starting intent, opened at a given
 * index with a one-based "n/total" counter and a course title. A horizontal fling of more than 100
 * pixels steps to the previous or next picture within the list bounds. A tap, or a fling that
 * barely moves, closes the viewer. The download button writes the image as currently displayed to
 * the external Download folder as a PNG.
 */
package com.evravo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evravo.util.ImageUtil;
import com.evravo.util.LogUtil;
import com.evravo.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class PicturesShowActivity extends BaseActivity implements
		View.OnClickListener, GestureDetector.OnGestureListener {

	private ImageView iv_pic, iv_download;
	private TextView tv_tag, tv_course_name;
	private List<String> picurls = null;

	/**
	 * Zero-based index into picurls; onCreate sets -2 when the intent has no "position" extra.
	 */
	private int position = -1;
	private String course_name;
	/**
	 * Ends with a separator so saveBitmap can append the file name directly.
	 */
	private String baseDir = Environment.getExternalStorageDirectory()
			+ File.separator + "Download" + File.separator;
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_venue_picture);

		Intent intent = getIntent();
		position = intent.getIntExtra("position", -2);
		picurls = intent.getStringArrayListExtra("picurls");
		course_name = intent.getStringExtra("course_name");
		LogUtil.d("position:" + position + ",picurls" + picurls);
		initView();

		gestureDetector = new GestureDetector(this, this);
	}

	private void initView() {
		tv_tag = (TextView) findViewById(R.id.tv_tag);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);

		iv_pic.setOnClickListener(this);

		// Touches on the picture go to gestureDetector, which calls the OnGestureListener methods
		// below.
		iv_pic.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}

		});

		tv_course_name = (TextView) findViewById(R.id.tv_course_name);
		iv_download = (ImageView) findViewById(R.id.iv_download);
		iv_download.setOnClickListener(this);

		// The counter is one-based: position 0 of 5 pictures shows 1/5.
		tv_tag.setText((position + 1) + "/" + picurls.size());
		ImageUtil.loadVideoImg(picurls.get(position), iv_pic);
		tv_course_name.setText(course_name);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_download:
			// 获取当前显示的图片
			iv_pic.setDrawingCacheEnabled(true);
			Bitmap bitmap = iv_pic.getDrawingCache();
			if (bitmap == null) {
				Utils.Short_Toast(this, "无法获取图片");
				break;
			}
			saveBitmap(bitmap);
			iv_pic.setDrawingCacheEnabled(false);
			break;
		}

	}

	private void saveBitmap(Bitmap bitmap) {
		// Example: course Yoga at position 2 gives Download/Yoga2.png; saving the same picture
		// again overwrites that file.
		String filePath = baseDir + course_name + position + ".png";
		File file = new File(filePath);
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
			fileOutputStream.close();
			Utils.Short_Toast(this, "图片已经保存到" + filePath);
		} catch (IOException e) {
			e.printStackTrace();
			Utils.Short_Toast(this, "图片保存失败");
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A single tap closes the viewer.
		onBackPressed();
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		LogUtil.d("onFling" + position);
		// More than 100 pixels of horizontal travel picks a direction. Example: a fling from x=300
		// to x=150 moves 150 pixels left and shows the next picture, unless the last one is
		// already shown.
		if (e2.getX() - e1.getX() > 100) {
			// 向右滑动，显示上一张
			if (position == 0) {
				return true;
			}
			position--;
			ImageUtil.loadVideoImg(picurls.get(position), iv_pic);
			tv_tag.setText((position + 1) + "/" + picurls.size());
		} else if (e1.getX() - e2.getX() > 100) {
			// 向左滑动，显示下一张
			if (position == picurls.size() - 1) {
				return true;
			}
			position++;
			ImageUtil.loadVideoImg(picurls.get(position), iv_pic);
			tv_tag.setText((position + 1) + "/" + picurls.size());
		}
		// Travel under 10 pixels on both axes is treated as a tap and closes the viewer.
		if (e2.getX() - e1.getX() < 10 && e1.getX() - e2.getX() < 10
				&& e2.getY() - e1.getY() < 10 && e1.getY() - e2.getY() < 10) {
			// 单击
			onBackPressed();
		}
		return true;
	}
}
