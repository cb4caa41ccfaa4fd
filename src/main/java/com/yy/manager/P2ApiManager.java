/*
 * Keeps one shared DeviceManager, built with a LovUtility on the first getInstance call; release
 * shuts it down and clears the singleton, so a later getInstance builds a new one.
 */
package com.yy.manager;

import android.content.Context;

import com.bramelio.devicemanager.DeviceManager;
import com.bramelio.devicemanager.LovUtility;

public class P2ApiManager {
	
	private static final String TAG = "P2ApiManager";
	
	private DeviceManager mDeviceManager;
	
	/**
	 * Volatile lets the unlocked null check in getInstance see only a fully built instance.
	 */
	private static volatile P2ApiManager instance;
	/**
	 * The context is used only on the call that creates the instance.
	 */
	public static P2ApiManager getInstance(Context context){
		if(instance == null){
			synchronized (P2ApiManager.class) {
				if(instance == null){
					instance = new P2ApiManager(context);
				}
			}
		}
		return instance;
	}
	
	private P2ApiManager(Context context){
		LovUtility utility = new LovUtility(context);	
		mDeviceManager = new DeviceManager(context, utility);
	}
	
	public void release(){
		if(mDeviceManager != null){
			mDeviceManager.release();
			mDeviceManager = null;
		}
		
		if(instance != null){
			instance = null;
		}
	}
	
	public DeviceManager getDeviceManager(){
		return mDeviceManager;
	}
	
	
}
