/*
 * Shows the user's profile (avatar, nickname, gender, hobby) from the shared Constants fields and
 * lets the user edit each part, either in a dialog or by picking and cropping a picture, then
 * uploads the changes. An edit only changes the on-screen label or the saved avatar file, and it
 * clears Constants.basicMsgUpdated or Constants.basicIconUpdated. saveData runs from the save
 * button or on back, and it sends each part whose flag is still false. Both uploads run on
 * background threads and report back through handler, which sets a flag to true only on success.
 * The avatar goes through a chain of activity results: gallery or camera, then the crop screen,
 * then the cropped bitmap is written to IMAGE_FILE_NAME, which the upload reads.
 */
package com.evravo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evravo.net.ServiceManager;
import com.evravo.util.Constants;
import com.evravo.util.FileUtil;
import com.evravo.util.ImageUtil;
import com.evravo.util.LogUtil;
import com.evravo.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人主页
 */
public class PersonalMainPageActivity extends BaseActivity implements
		View.OnClickListener {

	private int userType = 0;
	private Boolean fromMainActivity = false;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult;
	 * RESULT_REQUEST_CODE marks the reply from the crop screen.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	private static final int COMMIT_BASICMSG_SUCCESS = 0;// 更新基本信息成功
	private static final int COMMIT_BASICMSG_FAIL = 1;// 更新基本信息失败
	private static final int COMMIT_IMAGE_SUCCESS = 2;// 更新头像信息成功
	/**
	 * Sent when a reply is empty, and for basic info also when it cannot be parsed; the handler
	 * only logs it, so the unsent flag stays false and the next save sends the data again.
	 */
	private static final int NETWORK_ERROR = 3;
	private static final int COMMIT_IMAGE_FAIL = 4;//更新头像失败
	/**
	 * The leading slash lets this be appended straight to a directory: the camera writes here
	 * under external storage, while the cropped result goes to IMAGE_FILE_NAME.
	 */
	private static final String picName = "/faceImage.png";
	/**
	 * The order matters: index 0 and 1 are the which values handled in showDialog.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	private RelativeLayout rl_back;
	private TextView tv_save;
	private ImageView iv_icon;
	/**
	 * The cropped avatar file is written by getImageToView and read back by UpdateAppearance as
	 * the upload body, so the upload sends whatever was saved here last.
	 */
	private static final String IMAGE_FILE_NAME = FileUtil.APP_HOME
			+ picName;
	private TextView tv_name, tv_hobby, tv_gender;

	private int basicMsgStatus = -1;
	private int imageStatus = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_main_page);
		initView();
	}

	/**
	 * Binds the views, fills them from Constants and routes each row to onClick; an empty nickname
	 * or hobby keeps the layout's default text.
	 */
	private void initView() {

		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_save.setOnClickListener(this);
		
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		//头像
		if (Constants.icon != null && Constants.icon.length() > 0) {
			ImageUtil.loadVideoImg(Constants.icon,
					iv_icon);
		}
		findViewById(R.id.rl_icon).setOnClickListener(this);

		//昵称
		tv_name = (TextView) findViewById(R.id.tv_name);
		if (Constants.nickName != null && Constants.nickName.length() > 0) {
			tv_name.setText(Constants.nickName);
		}
		findViewById(R.id.rl_nickname).setOnClickListener(this);
		
		//性别
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		// Gender codes: 1 shows 男, 2 shows 女, and any other value shows 未知. While editing, the
		// label text is the only stored form; saveBasicMsg and onBackPressed map it back to a
		// number.
		if (Constants.gender == 1) {
			tv_gender.setText("男");
		} else if(Constants.gender == 2){
			tv_gender.setText("女");
		}else{
			tv_gender.setText("未知");
		}
		findViewById(R.id.rl_gender).setOnClickListener(this);

		//爱好
		tv_hobby = (TextView) findViewById(R.id.tv_hobby);
		if (Constants.hobby != null && Constants.hobby.length() > 0) {
			tv_hobby.setText(Constants.hobby);
		}
		findViewById(R.id.rl_hobby).setOnClickListener(this);
		
	}

	private void startMainActivity() {
		// Returns early while either status is still -1, so MainActivity opens only once both hold
		// another value.
		if (basicMsgStatus == -1 || imageStatus == -1) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; the icon, nickname, gender and hobby rows open editors, and only
		// save and back lead to uploads.
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.tv_save:
			saveData();
			break;

		case R.id.rl_icon:
			showDialog();
			break;
		case R.id.rl_nickname:
			editNickname();
			break;
		case R.id.rl_gender:
			selectGender();
			break;
		case R.id.rl_hobby:
			editHobby();
			break;
		}
	}

	// 编辑昵称
	private void editNickname() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog alertDialog = builder.create();
		final View view = LayoutInflater.from(this).inflate(
				R.layout.edit_nickname, null);
		// The dialog is prefilled from the on-screen label, not from Constants. Committing changes
		// the label and marks the basic info unsent; nothing is sent until saveData or onBackPressed.
		String name = ((TextView) findViewById(R.id.tv_name)).getText()
				.toString();
		if (name != null && name.length() > 0) {
			((EditText) view.findViewById(R.id.et_et)).setText(name);
		}
		view.findViewById(R.id.bn_commit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.bn_commit:
							String text = ((EditText) view
									.findViewById(R.id.et_et)).getText()
									.toString();
							((TextView) findViewById(R.id.tv_name))
									.setText(text);
							// Clearing the flag makes saveData send the basic info again; it is
							// cleared even when the text did not change.
							Constants.basicMsgUpdated = false;
							alertDialog.dismiss();
							break;
						}
					}
				});
		// The view is set before show with no spacing, so the inflated layout fills the dialog.
		alertDialog.setView(view, 0, 0, 0, 0);
		alertDialog.show();
	}
	
	/**
	 * 编辑爱好
	 */
	private void editHobby() {
		// Same flow as editNickname, for the hobby label: prefill, copy into the label on commit,
		// mark basic info unsent.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog alertDialog = builder.create();
		final View view = LayoutInflater.from(this).inflate(
				R.layout.edit_hobby, null);
		String hobby = ((TextView) findViewById(R.id.tv_hobby)).getText()
				.toString();
		if (hobby != null && hobby.length() > 0) {
			((EditText) view.findViewById(R.id.et_et)).setText(hobby);
		}
		view.findViewById(R.id.bn_commit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.bn_commit:
							String text = ((EditText) view
									.findViewById(R.id.et_et)).getText()
									.toString();
							((TextView) findViewById(R.id.tv_hobby))
									.setText(text);
							Constants.basicMsgUpdated = false;
							alertDialog.dismiss();
							break;
						}
					}
				});
		alertDialog.setView(view, 0, 0, 0, 0);
		alertDialog.show();
	}
	
	/**
	 * 选择性别
	 */
	private void selectGender() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog alertDialog = builder.create();
		final View view = LayoutInflater.from(this).inflate(
				R.layout.select_gender, null);
		// The check marks follow the current label; with 未知 neither mark is shown.
		if (tv_gender.getText().toString().equals("男")) {
			view.findViewById(R.id.iv_boy).setVisibility(View.VISIBLE);
			view.findViewById(R.id.iv_gril).setVisibility(View.GONE);
		}else if(tv_gender.getText().toString().equals("女")){
			view.findViewById(R.id.iv_boy).setVisibility(View.GONE);
			view.findViewById(R.id.iv_gril).setVisibility(View.VISIBLE);
		}else{
			view.findViewById(R.id.iv_boy).setVisibility(View.GONE);
			view.findViewById(R.id.iv_gril).setVisibility(View.GONE);
		}
		
		// One listener class serves both rows; each row gets its own instance, and both share view
		// and alertDialog.
		class Listener implements View.OnClickListener {

			@Override
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.rl_boy:
					view.findViewById(R.id.iv_boy)
							.setVisibility(View.VISIBLE);
					view.findViewById(R.id.iv_gril).setVisibility(View.GONE);
					((TextView) findViewById(R.id.tv_gender)).setText("男");
					tv_gender.setText("男");
					break;
				case R.id.rl_gril:
					view.findViewById(R.id.iv_boy).setVisibility(View.GONE);
					view.findViewById(R.id.iv_gril)
							.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.tv_gender)).setText("女");
					tv_gender.setText("女");
					break;
				}
				// Reached for either row, so tapping the gender that is already selected still
				// marks basic info unsent.
				Constants.basicMsgUpdated = false;
				alertDialog.dismiss();
			}
		};
		
		view.findViewById(R.id.rl_boy).setOnClickListener(new Listener());
		view.findViewById(R.id.rl_gril).setOnClickListener(new Listener());
		
		alertDialog.setView(view, 0, 0, 0, 0);
		alertDialog.show();
	}

	/**
	 * 显示选择对话框
	 */
	private void showDialog() {
		new AlertDialog.Builder(this)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index into items: 0 opens a picker for any image type, 1
						// opens the camera.
						switch (which) {
						case 0:
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery
									.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery,
									IMAGE_REQUEST_CODE);
							break;
						case 1:
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可用，存储照片文件
							if (Utils.hasSdcard()) {
								// Asks the camera to write the full photo to picName under
								// external storage; onActivityResult rebuilds this same path to
								// read it back.
								intentFromCapture.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment
												.getExternalStorageDirectory(),
												picName)));
								LogUtil.d("showDialog,IMAGE_FILE_NAME" + picName);
								startActivityForResult(intentFromCapture,
										CAMERA_REQUEST_CODE);
							} else {
								// Without storage the camera is not started, so no result comes
								// back.
								Utils.Short_Toast(
										getApplicationContext(),
										"您没有sd卡，不能拍照");
							}
							break;
						}

					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result other than a cancel is handled; request codes not listed pass through the
		// switch unchanged.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {

			case IMAGE_REQUEST_CODE:
				// Gallery result: the picked content Uri goes straight to the crop step.
				startPhotoZoom(data.getData());
				break;

			case CAMERA_REQUEST_CODE:
				if (Utils.hasSdcard()) {
					// The photo is read from the file requested through EXTRA_OUTPUT, not from
					// data.
					File tempFile = new File(Environment
							.getExternalStorageDirectory() + picName);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG)
							.show();
				}

				break;

			case RESULT_REQUEST_CODE:
				// 图片解析成Bitmap对象
				if (data != null) {
					// The crop reply holds the bitmap inline; a null data is skipped.
					getImageToView(data);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 保存裁剪的图片
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		// The bitmap comes in the "data" extra because startPhotoZoom asks for return-data.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			File file = new File(IMAGE_FILE_NAME);
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(file);
				// PNG ignores the quality value of 100; this file is what UpdateAppearance
				// uploads.
				photo.compress(Bitmap.CompressFormat.PNG, 100,
						fileOutputStream);
				fileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The preview is set and the icon flag cleared after the catch, so both happen even if
			// writing the file threw.
			Drawable drawable = new BitmapDrawable(photo);
			iv_icon.setImageDrawable(drawable);
			Constants.basicIconUpdated = false;
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {

		// Asks the system crop activity for a square 1:1 crop scaled to 320 by 320 pixels, with
		// the result returned inline; it comes back to onActivityResult as RESULT_REQUEST_CODE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 点击保存按钮时保存信息
	 */
	private void saveData() {
		// The two uploads are independent: each starts only while its flag is false and runs on
		// its own thread, so both can be in flight and finish in any order.
		if (!Constants.basicMsgUpdated) {//没更改完成
			saveBasicMsg();
		}
		
		if (!Constants.basicIconUpdated) {//没更改完成
			saveImage();
		}
	}

	/**
	 * 上传头像
	 */
	private void saveImage() {
		// The multipart POST blocks, so it runs on a new thread and reports back through handler.
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				UpdateAppearance();
			}
		});
		thread.start();
	}
	
	private void UpdateAppearance() {
		
		  // Builds a multipart form with uid as text and the avatar file as "photo", posts it to
		  // user/SetUserIcon, and parses only the first line of the reply as JSON.
		  MultipartEntity mpEntity = new MultipartEntity();
		  StringBody idStringBody = null;
		try {
			idStringBody = new StringBody(Constants.uid + "");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		mpEntity.addPart("uid", idStringBody);
		FileBody file = new FileBody(new File(IMAGE_FILE_NAME));
	    mpEntity.addPart("photo", file);  
		
		//Post方式
	      HttpPost post = new HttpPost(Constants.HOST + "user/SetUserIcon");
	      post.setEntity(mpEntity);
	    DefaultHttpClient dhc=new DefaultHttpClient();
	      try {
	    	  HttpResponse response = dhc.execute(post);
	    	  HttpEntity entity = response.getEntity();
	    	  LogUtil.d("responce:"+entity+",code="+response.getStatusLine().getStatusCode());
	    	  
	    	  if (entity != null) {
	    		  System.out.println(entity.getContentEncoding());  
	              System.out.println(entity.getContentType());  
	              
	    	    	InputStream instream = entity.getContent();     
	    	    	BufferedReader reader = new BufferedReader(new InputStreamReader(instream));    
	    	    	String content = reader.readLine(); 
	    	    	LogUtil.d("content:"+content);
	    	    	// An empty first line counts as a network error; a non-zero state or
	    	    	// unparsable JSON sends no message, which leaves basicIconUpdated false.
	    	    	if (content != null && content.length() != 0) {
						try {
							JSONObject jsonObject = new JSONObject(content);

							// optInt returns 0 for a missing state, so a reply without state also
							// counts as success.
							if (jsonObject.optInt("state") == 0) {
								// The server's icon value goes into Constants.icon, which initView
								// loads the avatar from.
								Constants.icon = jsonObject
										.optString("icon");
								handler.sendEmptyMessage(COMMIT_IMAGE_SUCCESS);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else {
						handler.sendEmptyMessage(NETWORK_ERROR);
					}
	              
	    	  }
	          
	      } catch (ClientProtocolException e) {
	          e.printStackTrace();
	      } catch (IOException e) {
	          e.printStackTrace();
	      } finally {
	          // Shutting down the connection manager in finally releases the client whether the
	          // request succeeded or threw.
	          dhc.getConnectionManager().shutdown();
	      }
	}
	
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there. Flags are set only on success; COMMIT_BASICMSG_FAIL and COMMIT_IMAGE_FAIL have no
	 * case and change nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMMIT_BASICMSG_SUCCESS:
				Constants.basicMsgUpdated = true;
				break;
			case COMMIT_IMAGE_SUCCESS:
				Constants.basicIconUpdated = true;
				break;
			case NETWORK_ERROR:
				LogUtil.d("NETWORK_ERROR PersonalMainPage");
				break;
			}
		};
	};

	/**
	 * 提交基本信息
	 */
	private void saveBasicMsg() {
		// The values go into the query string URL-encoded. Example: uid 12, nickname Tom, 男, hobby
		// run gives "ChangeInfo?uid=12&nickname=Tom&gender=1&hobby=run". An empty nickname or
		// hobby is left out; gender is always sent.
		StringBuilder basicMsgUrl = new StringBuilder();
		basicMsgUrl.append(Constants.HOST_USER).append("ChangeInfo?")
				.append("uid=").append(Constants.uid);

		String name = tv_name.getText().toString();
		if (name != null && name.length() > 0) {
			basicMsgUrl.append("&nickname=").append(Uri.encode(name));
		}

		// Maps the gender label back to a number, 男 to 1, 女 to 2 and anything else to 0, the same
		// as onBackPressed.
		String genderString = tv_gender.getText().toString();
		if (genderString != null) {
			if (genderString.equals("男")) {
				basicMsgUrl.append("&gender=1");
			}else if (genderString.equals("女")) {
				basicMsgUrl.append("&gender=2");
			}else{
				basicMsgUrl.append("&gender=0");
			}
		}

		String hobbyString = ((TextView) findViewById(R.id.tv_hobby)).getText()
				.toString();
		if (hobbyString != null && hobbyString.length() > 0) {
			basicMsgUrl.append("&hobby=").append(Uri.encode(hobbyString));
		}
		// The URL is built on the calling thread from the labels and captured as a final for the
		// worker.
		final String url = basicMsgUrl.toString();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 提交
				String result = ServiceManager.getNetworkService()
						.getSync(url, null);
				LogUtil.d("url:" + url + ",result:" + result);
				// A null or empty reply is a network error; a reply that is not JSON also reaches
				// the catch as NETWORK_ERROR.
				if (result == null || result.length() == 0) {
					handler.sendEmptyMessage(NETWORK_ERROR);
					return;
				}

				try {
					JSONObject jsonObject = new JSONObject(result);

					// A missing state reads as 0 through optInt and so counts as success.
					int state = jsonObject.optInt("state");
					if (state == 0) {// 更新成功
						handler.sendEmptyMessage(COMMIT_BASICMSG_SUCCESS);
					} else {
						handler.sendEmptyMessage(COMMIT_BASICMSG_FAIL);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(NETWORK_ERROR);
				}

			}
		});
		thread.start();
	}

	@Override
	public void onBackPressed() {
		
	    // Copies each label into Constants, and clears the basic-info flag only where the value
	    // differs. Example: label 女 with Constants.gender 2 leaves the flag alone; label 未知 with
	    // gender 1 sets gender to 0 and clears the flag.
	    String name = tv_name.getText().toString();
	    // When Constants.nickName is null, equals is false, so the label is always copied.
	    if (!name.equals(Constants.nickName)) {
			Constants.nickName = name;
			Constants.basicMsgUpdated = false;
		}
	   
	    String hobby = tv_hobby.getText().toString();
	    if (!hobby.equals(Constants.hobby)) {
	    	Constants.hobby = hobby;
	    	Constants.basicMsgUpdated = false;
	    }
	    String genderString = tv_gender.getText().toString();
	    int gender = 0;
	    if (genderString.equals("男")) {
	    	gender = 1;
	    }else if (genderString.equals("女")) {
	    	gender = 2;
	    } 
	    if (gender != Constants.gender) {
	    	Constants.gender = gender;
	    	Constants.basicMsgUpdated = false;
	    }
		
		// saveData only starts threads and returns at once; the activity leaves without waiting,
		// and handler still receives their results.
		saveData();

		// Called right after saveData returns, before either upload can have reported back.
		Constants.save(getApplicationContext());

		super.onBackPressed();
	}
}
