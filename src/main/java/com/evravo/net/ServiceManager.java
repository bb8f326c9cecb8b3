/*
 * Holds the app-wide DataService, NetworkService and UpdateService in static fields. init must run
 * before any getter, since each getter returns null until then, and setUpdateService can later
 * replace the update service.
 */
package com.evravo.net;

import android.content.Context;

public class ServiceManager{	
	private static DataService dataService;
	private static NetworkService networkService;	
	private static UpdateService updateService;
	private static Context context;
	
	public static UpdateService getUpdateService() {
		return updateService;
	}

	public static void setUpdateService(UpdateService updateService) {
		ServiceManager.updateService = updateService;
	}

	public static DataService getDataService(){
		return dataService;
	}
	
	public static NetworkService getNetworkService(){
		return networkService;
	}
	
	public static void init(Context applicationContext){
		context = applicationContext;
		dataService = DataService.getInstance();
		networkService = NetworkService.getInstance();
		updateService = new UpdateService();
	}
}
