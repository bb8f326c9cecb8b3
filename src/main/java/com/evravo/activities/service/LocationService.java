/*
 * A started service whose only link to the rest of the app is the static fields of Constants.
 * onCreate reads the stored floats back into Constants.latitude and Constants.longitude. The timer
 * task built in onStart reads Constants.latitude_newest and longitude_newest, which other code
 * must fill. Each onStart replaces the running timer, and onDestroy cancels it.
 */
package com.evravo.activities.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.IBinder;

import com.evravo.MyApplication;
import com.evravo.net.ServiceManager;
import com.evravo.util.Constants;
import com.evravo.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Every five minutes, stores the latest known coordinates in the "evravo" preferences and
 * reports them to the server. onCreate copies the stored values back in.
 */
public class LocationService extends Service{

	private Timer timer;
	
	private Thread thread = null;
	private TimerTask timerTask = null;
	private Boolean stopThread = true;
	@Override
	public void onStart(Intent intent, int startid) {
		timerTask = new TimerTask() {

			@Override
			public void run() {
				// Either value below 1, such as a zero coordinate, skips the whole round: nothing
				// is saved or sent until both are at least 1.
				if(Constants.longitude_newest<1 || Constants.latitude_newest<1) return;
				
				SharedPreferences shared = MyApplication.singleton.getSharedPreferences("evravo",Activity.MODE_PRIVATE);
				Editor editor = shared.edit();
				editor.putFloat("latitude", (float) Constants.latitude_newest);
				editor.putFloat("longitude", (float) Constants.longitude_newest);
				editor.commit();
				
				String url = Constants.HOST_UPDATE_LOCATION+"?uid="+Constants.uid+"&lat="+Constants.latitude_newest+"&lng="+Constants.longitude_newest;
				// getSync blocks this timer thread, and the response is only logged.
				String result = ServiceManager.getNetworkService().getSync(url, null);
				LogUtil.d("timerTask url:"+url+",result:"+result+",lat:"+Constants.latitude_newest+",lng:"+Constants.longitude_newest);
			}
		};
		
		// Cancelling first keeps repeated onStart calls from leaving several timers reporting in
		// parallel.
		if (timer != null) timer.cancel();
		timer = new Timer();
		// Delay 0 runs the first report at once; the period is 1000*60*5 = 300000 ms.
		timer.schedule(timerTask, 0, 1000*60*5);
	}
	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences shared = getSharedPreferences("evravo", Activity.MODE_PRIVATE);
		float latitude_db = shared.getFloat("latitude", 0);
		float longitude_db = shared.getFloat("longitude", 0);
		// Both stored values must exceed 1, so the default 0 for a missing key leaves Constants
		// untouched.
		if(latitude_db>1 && longitude_db>1){
			Constants.latitude = latitude_db;
			Constants.longitude = longitude_db;
		}
		LogUtil.d("LocationService onCreatelatitude"+latitude_db+",longitude"+longitude_db);
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

}
