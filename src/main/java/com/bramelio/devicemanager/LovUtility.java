/*
 * Binds to one fixed remote service component when constructed and turns the returned binder into
 * an ILovService with Stub.asInterface. It then hands that proxy to a single registered listener.
 * release() unbinds the connection.
 */
package com.bramelio.devicemanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/*
 * 只需要创建一次，并在应用结束时情况资源
 * */
public class LovUtility {

	private static final String TAG = "LovUtility";
	
	/**
	 * Written only by the connection callbacks and release().
	 */
	private ILovService lovServiceManager;
	private OnServiceConnectListener listener;
	private Context mContext;
	
	public LovUtility(Context context) {
		mContext = context;
		startApiService();
	}

	/**
	 * start apiservice to bind lovservice 
	 */
	private void startApiService() {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.yy.apiservice", "com.yy.apiservice.LovManagerService"));
		// BIND_AUTO_CREATE starts the service if needed; onServiceConnected arrives later,
		// asynchronously, not during this call.
		mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * release resource befor quit
	 */
	public void release() {
		// Unbinding the same connection twice throws IllegalArgumentException, so call this only
		// once.
		mContext.unbindService(connection);
		if (lovServiceManager != null) {
			lovServiceManager = null;
		}
	}

	/**
	 * set ILovService listener 
	 * @param listener
	 */
	public void setOnServiceConnectListener(OnServiceConnectListener listener) {
		this.listener = listener;
	}

	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i(TAG, "onServiceConnected listener = " + listener);
			lovServiceManager = ILovService.Stub.asInterface(service);
			if (listener != null) {
				listener.serviceConnectSuccessful(lovServiceManager);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// The listener is not told of the disconnect.
			lovServiceManager = null;
		}
	};

	/**
	 *listener for getting lovService
	 */
	public interface OnServiceConnectListener {
		/**
		 * run this method after connecting to LovService successfully ;
		 */
		void serviceConnectSuccessful(ILovService service);
	}

}
