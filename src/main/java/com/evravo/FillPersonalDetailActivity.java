/*
 * Collects a nickname, hobbies, gender and an optional square icon, pre-filling them from
 * Constants when opened from MainActivity. The icon comes from the gallery or the camera and goes
 * through a crop intent that returns a 320x320 bitmap, which is saved as a PNG at IMAGE_FILE_NAME.
 * On save, the basic info goes as a GET and the icon as a multipart POST, each on its own thread.
 * Their results reach the main-thread handler as message codes. The handler records each success
 * in basicMsgStatus or imageStatus, and startMainActivity opens the main screen once both are set.
 */
package com.evravo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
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
 * 设置个人信息页面
 * 
 * <p>
 * 该页面用于用户完善自己的个人信息
 * <p>
 */
public class FillPersonalDetailActivity extends BaseActivity implements
		View.OnClickListener
{
	// 控件
	private RelativeLayout rl_back;
	private TextView tv_save;
	private RadioButton rb_male;
	private RadioButton rb_female;
	private ImageView iv_geticon;
	private TextView tv_goodat;
	private EditText et_nick_name;
	private EditText et_hobby;
	
	private int userType = 0;
	private int userId = -1;
	
	/**
	 * 是否从主页面跳转过来
	 */
	private Boolean fromMainActivity=false;
	
	/**
	 * 从图库选择图片的请求id
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	/**
	 * 照相的请求id
	 */
	private static final int CAMERA_REQUEST_CODE = 1;
	/**
	 * 请求剪裁的请求id
	 */
	private static final int RESULT_REQUEST_CODE = 2;
	
	/**
	 * The same name is used for two files: the camera's output under the external storage root,
	 * and the saved crop under FileUtil.APP_HOME.
	 */
	private static final String picName="/faceImage.png";
	/**
	 * 头像保存的路径
	 */
	private static final String IMAGE_FILE_NAME=FileUtil.APP_HOME+picName;
	
	/**
	 * 拍照，或者从图库选头像
	 */
	private String[] items = { "选择本地图片", "拍照" };
	
	/**
	 * 提交基本信息成功
	 */
	private static final int COMMIT_BASICMSG_SUCCESS=0;
	/**
	 * 提交基本信息失败
	 */
	private static final int COMMIT_BASICMSG_FAIL=1;
	/**
	 * 提交头像成功
	 */
	private static final int COMMIT_IMAGE_SUCCESS=2;
	/**
	 * 网络问题
	 */
	private static final int NETWORK_ERROR=3;
	/**
	 * 提交头像失败
	 */
	private static final int COMMIT_IMAGE_FAIL=4;
	
	/**
	 * 基本信息的提交状态
	 * -1表示提交中，0表示提交完成
	 */
	private int basicMsgStatus=-1;
	/**
	 * 图片的提交状态
	 * -1表示提交中，0表示提交完成
	 */
	private int imageStatus=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fill_personal_detail);
		
		initView();
		
		userId = getIntent().getIntExtra("userId", -2);
	}
	
	/**
	 * 初始化控件
	 */
	private void initView()
	{
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		
		tv_save=(TextView)findViewById(R.id.tv_save);
		tv_save.setOnClickListener(this);
		
		et_nick_name=(EditText)findViewById(R.id.et_nick_name);
		et_hobby=(EditText)findViewById(R.id.et_hobby);
		
		rb_male=(RadioButton)findViewById(R.id.rb_male);
		rb_male.setOnClickListener(this);
		rb_female=(RadioButton)findViewById(R.id.rb_female);
		rb_female.setOnClickListener(this);
		
		iv_geticon = (ImageView) findViewById(R.id.iv_geticon);
		iv_geticon.setOnClickListener(this);
		
		tv_goodat=(TextView)findViewById(R.id.tv_goodat);
		
		// Callers must pass a "class_name" extra; without it getStringExtra returns null and
		// equals throws.
		if(getIntent().getStringExtra("class_name").equals("MainActivity")){
			fromMainActivity=true;
		}else{
			fromMainActivity=false;
		}
		
		if(fromMainActivity){
			//从主页面过来的，加载已有的用户数据
			//加载头像
			ImageUtil.loadVideoImg(Constants.icon,iv_geticon);
			//加载nickname
			et_nick_name.setText(Constants.nickName);
			//加载hobby
			et_hobby.setText(Constants.hobby);
			//加载性别
			if(Constants.gender==1){
				rb_male.setChecked(true);
			}else{
				rb_female.setChecked(true);
			}
		}
	}
	
	/**
	 * 基本信息和头像都提交后启动主页面
	 */
	private void startMainActivity(){
		// Both statuses start at -1 and change only on success (or, for the icon, when none was
		// cropped), so the main screen opens only after the basic info and the icon have both
		// been accepted, in whichever order they arrive.
		if(basicMsgStatus!=-1&&imageStatus!=-1){
			Intent intent=new Intent();
			intent.setClass(FillPersonalDetailActivity.this, MainActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.tv_save:
			//保存数据到服务器
			saveData();
			break;
		case R.id.iv_geticon:
			showDialog();
			break;
		case R.id.rb_male://性别男
			// These clicks only show a toast; the gender actually sent is read from rb_male's
			// checked state in saveBasicMsg.
			Utils.Short_Toast(this, "male");
			break;
		case R.id.rb_female://性别女
			Utils.Short_Toast(this, "female");
			break;
		}
	}
	
	/**
	 * 显示拍照，还是选择本地图片
	 */
	private void showDialog(){
		new AlertDialog.Builder(this)
		.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The index follows the items array: 0 opens the gallery picker, 1 the camera.
				switch (which) {
				case 0:
					Intent intentFromGallery = new Intent();
					intentFromGallery.setType("image/*"); 
					intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
					break;
				case 1:
					Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// 判断存储卡是否可用，存储照片文件 
					if (Utils.hasSdcard()) {
						// The camera writes its full-size photo to this path, and onActivityResult
						// rebuilds the same path to pass it to the crop step.
						intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(Environment
										.getExternalStorageDirectory(), picName)));
						LogUtil.d("showDialog,IMAGE_FILE_NAME"+picName);
						startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
					}else{
						Utils.Short_Toast(getApplicationContext(), "您没有sd卡，不能拍照");
					}
					break;
				default:
					break;
				}
			}
		}).show();
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled results are ignored for all three requests; a crop result with no data is also
		// skipped.
		if (resultCode != RESULT_CANCELED)
		{
			switch (requestCode)
			{
				case IMAGE_REQUEST_CODE:
					// Assumes the gallery returns a non-null Intent whenever the result is not
					// cancelled.
					startPhotoZoom(data.getData());
					break;
				case CAMERA_REQUEST_CODE:
					if (Utils
							.hasSdcard())
					{
						File tempFile = new File(
								Environment.getExternalStorageDirectory() + picName);
						startPhotoZoom(Uri.fromFile(tempFile));
					}
					else
					{
						Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG)
								.show();
					}
					
					break;
				
				case RESULT_REQUEST_CODE:
					if (data != null)
					{
						getImageToView(data);
					}
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 获得裁切后的图片
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data)
	{
		Bundle extras = data.getExtras();
		if (extras != null)
		{
			// The bitmap is in the "data" extra because startPhotoZoom sets return-data to true.
			// Writing it here overwrites any earlier faceImage.png, and that file's existence
			// later decides whether saveImage uploads anything.
			Bitmap photo = extras.getParcelable("data");
			File file = new File(IMAGE_FILE_NAME);
			try
			{
				// If writing fails, the exception is only logged and the bitmap is still shown, so
				// the view and the uploaded file can differ.
				FileOutputStream fout = new FileOutputStream(file);
				// 根据第二个参数设置图片压缩的质量
				photo.compress(Bitmap.CompressFormat.PNG, 100, fout);
				fout.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			
			Drawable drawable = new BitmapDrawable(photo);
			
			iv_geticon.setImageDrawable(drawable);
		}
	}
	
	/**
	 * 照片裁切
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri)
	{
		// Asks for a 1:1 crop scaled to 320x320 and returned inline rather than written to a file.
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
	 * 提交完善个人信息的数据到服务器，包括头像图片
	 */
	private void saveData() {
		//保存基本信息的数据
		saveBasicMsg();
		//保存头像数据
		saveImage();
	}
	/**
	 * This runs even when saveBasicMsg returned early on empty input, so the icon can upload
	 * without the basic info. Without a cropped icon there is nothing to upload, and the basic
	 * info alone opens the main screen.
	 */
	private void saveImage() {
		if (!new File(IMAGE_FILE_NAME).exists()) {
			imageStatus = 0;
			return;
		}

		// The upload runs off the main thread because DefaultHttpClient.execute blocks.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				UpdateAppearance();
			}
		});
		thread.start();
	}
	@SuppressWarnings("deprecation")
	private void UpdateAppearance() {

		// Builds a two-part body: "uid" as text and "photo" as the saved PNG, posted to
		// user/SetUserIcon.
		MultipartEntity mpEntity = new MultipartEntity();

		StringBody sbUid = null;
		try {
			sbUid = new StringBody(Constants.uid + "");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		mpEntity.addPart("uid", sbUid);

		FileBody fb = new FileBody(new File(IMAGE_FILE_NAME));
		mpEntity.addPart("photo", fb);

		HttpPost post = new HttpPost(Constants.HOST + "user/SetUserIcon");
		post.setEntity(mpEntity);
		// Each upload creates its own client; the finally block shuts down its connection manager
		// on every path, including exceptions.
		DefaultHttpClient dhc = new DefaultHttpClient();
		
		try {
			
			HttpResponse response = dhc.execute(post);
			HttpEntity entity = response.getEntity();
			LogUtil.d("responce:" + entity+",code="+response.getStatusLine().getStatusCode());
			
			if (entity != null) {

				System.out.println(entity.getContentEncoding());
				System.out.println(entity.getContentType());
				InputStream instream = entity.getContent();

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(instream));
				// Only the first line of the body is read, so the reply is expected as single-line
				// JSON.
				String content = reader.readLine();
				LogUtil.d("content:" + content);
				if (content == null || content.length() == 0)
				{
					handler.sendEmptyMessage(NETWORK_ERROR);
					return;
				}
				JSONObject jsObjResult;
				try
				{
					jsObjResult = new JSONObject(content);
					int state = jsObjResult.optInt("state");
					
					// A nonzero state sends COMMIT_IMAGE_FAIL; imageStatus stays -1 and the main
					// screen is not opened.
					if(state==0){
						//成功
						Constants.icon=jsObjResult.optString("icon");
						handler.sendEmptyMessage(COMMIT_IMAGE_SUCCESS);
					}else{
						handler.sendEmptyMessage(COMMIT_IMAGE_FAIL);
					}
				}
				catch (JSONException e)
				{
					// A parse error, like an IOException below, is only logged: no message is sent
					// and imageStatus stays -1.
					e.printStackTrace();
				}
				
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			dhc.getConnectionManager().shutdown();
		}

	}
	
	/**
	 * 提交基本信息到服务器
	 */
	private void saveBasicMsg(){
		String nickName=et_nick_name.getText().toString();
		if(nickName==null||nickName.length()==0){
			Utils.Short_Toast(this,"请输入昵称");
			return;
		}
		//将空格替换成,
		String hobby=et_hobby.getText().toString();
		// Spaces become commas, so "run swim" is sent as "run,swim". The empty check runs after
		// the replacement, so an input of two spaces becomes ",," and passes.
		hobby=hobby.replaceAll(" ", ",");
		
		hobby=hobby.replaceAll(" ", ",");
		if(hobby==null||hobby.length()==0){
			Utils.Short_Toast(this,"请输入您感兴趣的运动项目");
			return;
		}
		
		int gender;
		// Gender is 1 when male is checked and 2 otherwise, including when neither button is
		// checked.
		if(rb_male.isChecked()){
			gender=1;
		}else{
			gender=2;
		}
		
		StringBuilder sb = new StringBuilder();
		// Only the free-text fields go through Uri.encode; uid and gender are numbers appended
		// directly.
		sb.append(Constants.HOST_USER + "ChangeInfo?");
		sb.append("uid=" + Constants.uid);
		sb.append("&usertype=");
		sb.append("&nickname=" + Uri.encode(nickName));
		sb.append("&gender=" + gender);
		sb.append("&hobby=" + Uri.encode(hobby));

		final String url = sb.toString();
		
		Thread thread = new Thread(new Runnable(){
			
			@Override
			public void run(){
				String result = ServiceManager.getNetworkService().getSync(url,
							null);
				LogUtil.d("url:" + url + ",result:" + result);
				// A null or empty reply, or any exception while parsing, is reported as
				// NETWORK_ERROR rather than as a commit failure.
				if(result==null||result.length()==0){
					handler.sendEmptyMessage(NETWORK_ERROR);
					return;
				}
				try{
					JSONObject jsObjResult = new JSONObject(result);
					int state = jsObjResult.optInt("state");
					if (state != 0)
					{
						// 信息提交失败
						handler.sendEmptyMessage(COMMIT_BASICMSG_FAIL);
						
					}
					else
					{
						// The returned user object is stored through Constants.setUserInfo before
						// the success message is posted.
						JSONObject jsObjUser = jsObjResult
								.optJSONObject("user");
						
						Constants.setUserInfo(
								getApplicationContext(), jsObjUser);
						
						// 信息提交成功
						handler.sendEmptyMessage(COMMIT_BASICMSG_SUCCESS);
					}
				}catch(Exception e){
					handler.sendEmptyMessage(NETWORK_ERROR);
				}
			}
		});
		thread.start();
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
				case COMMIT_BASICMSG_SUCCESS:
					//信息提交成功
					basicMsgStatus=COMMIT_BASICMSG_SUCCESS;
					// is_login is only set after the server accepts the basic info.
					SharedPreferences sharePre = getSharedPreferences("evravo",
							MODE_PRIVATE);
					SharedPreferences.Editor edit = sharePre.edit();
					// commit writes synchronously on the main thread before the main screen is
					// started.
					edit.putBoolean("is_login", true);
					edit.commit();
					
					//初始化IM
					Context.initIM();
					
					//启动主页面
					startMainActivity();
					break;
				case COMMIT_IMAGE_SUCCESS:
					imageStatus=0;
					
					
					//启动主页面
					startMainActivity();
					break;
				case NETWORK_ERROR:
					Utils.Short_Toast(getApplicationContext(), "网络连接不可用,请稍后重试");
					break;
				case COMMIT_BASICMSG_FAIL:
				// Both failures show the same toast and leave the status fields unchanged;
				// pressing save again resends the basic info and the icon.
				case COMMIT_IMAGE_FAIL:
					Utils.Short_Toast(getApplicationContext(), "提交失败,请稍后重试");
					break;
				default:
					break;
			}
		};		
	};
	
}
