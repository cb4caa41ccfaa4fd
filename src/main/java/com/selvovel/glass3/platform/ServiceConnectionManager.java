/*
 * Reads the "service.properities" asset, where each value has the form action_MODE, and binds
 * every enabled entry with an intent limited to this app's package. Connected binders are tracked
 * by their config key. When the number of connected services equals neededCount, an
 * "isServiceConnected" property change is fired, and it fires again on the way back to false. init
 * must run before bindServices, because both the config and the bind calls use the stored context.
 * getService maps an integer type to a key by suffix for RemoteClientCache, and destroy unbinds
 * everything.
 */
package com.selvovel.glass3.platform;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.selvovel.glass3.library.GodApplicationHolder;
import com.selvovel.glxss.common.utils.LogUtil;
import com.selvovel.glxss.common.utils.ReflectUtil;
import com.selvovel.glxss.common.utils.StringUtil;

import java.beans.PropertyChangeSupport;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceConnectionManager {

	private static final String tag = ServiceConnectionManager.class.getSimpleName();

	private static final ServiceConnectionManager instance = new ServiceConnectionManager();

	private Context context;

	/**
	 * Config key to parsed entry; rebuilt on each loadServiceConfig.
	 */
	private final ConcurrentHashMap<String, ServiceEntry> serviceEntries = new ConcurrentHashMap<>();

	/**
	 * Holds only services whose onServiceConnected has fired and that have not disconnected since.
	 */
	private final ConcurrentHashMap<String, ServiceBinding> boundServices = new ConcurrentHashMap<>();

	/**
	 * Holds every connection passed to bindService, including ones not yet connected, so that
	 * destroy can unbind all of them.
	 */
	private final ConcurrentHashMap<String, ServiceConnection> connections = new ConcurrentHashMap<>();

	private IServiceConnectListener listener;
	private PropertyChangeSupport changeSupport;
	private boolean connected;

	/**
	 * Counts NEED entries plus OPTIONAL entries whose action is present; compared with
	 * boundServices.size() to decide "connected".
	 */
	private int neededCount;

	private ServiceConnectionManager() {
		changeSupport = new PropertyChangeSupport(this);
	}

	public static ServiceConnectionManager getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		loadServiceConfig();
	}

	/**
	 * 读取 service.properities 中配置的服务
	 */
	private void loadServiceConfig() {
		try {

			// Reset before parsing so that calling init again does not double-count neededCount.
			serviceEntries.clear();
			neededCount = 0;

			Properties properties = new Properties();
			InputStream in = context.getAssets().open("service.properities");
			try {
				properties.load(in);
			} finally {
				in.close();
			}

			Enumeration<?> propertyNames = properties.propertyNames();
			while (propertyNames.hasMoreElements()) {
				String key = (String) propertyNames.nextElement();
				String value = properties.getProperty(key);
				// For example, "com.example.CAMERA_NEED" gives action "com.example.CAMERA" and
				// mode "NEED". A value without "_" throws, and the catch below stops loading the
				// remaining keys.
				String serviceAction = value.split("_")[0];
				String required = value.split("_")[1];
				// Any mode other than NEED or OPTIONAL leaves enabled false and is not counted.
				boolean needService = "NEED".equalsIgnoreCase(required);
				boolean includeService = "OPTIONAL".equalsIgnoreCase(required);

				ServiceEntry entry = new ServiceEntry(needService, serviceAction);
				if (needService) {
					neededCount++;
					entry.enabled = true;
				}

				if (includeService) {
					// An OPTIONAL entry is bound and counted only when ReflectUtil.isPresent
					// accepts its action string.
					boolean isPresent = ReflectUtil.isPresent(serviceAction);
					if (isPresent) {
						neededCount++;
						entry.enabled = true;
					} else {
						entry.enabled = false;
					}
				}

				serviceEntries.put(key, entry);

			}
		} catch (Exception e) {
			LogUtil.e(tag, "", e);
		}
	}

	public Set<String> getServiceKey() {
		return boundServices.keySet();
	}

	/**
	 * The event fires only on a real change, with the old and new values, before the field is
	 * updated.
	 */
	private synchronized void setConnected(boolean connected) {
		if (this.connected != connected) {
			changeSupport.firePropertyChange("isServiceConnected", this.connected, connected);
			this.connected = connected;
		}
	}

	synchronized void bindServices(IServiceConnectListener listener) {
		try {
			LogUtil.d(tag, "need bind service count = " + neededCount);
			this.listener = listener;
			if (listener != null) {
				changeSupport.addPropertyChangeListener(listener);
			}

			for (Map.Entry<String, ServiceEntry> entry : serviceEntries.entrySet()) {
				final String serviceKey = entry.getKey();
				ServiceEntry serviceEntry = entry.getValue();
				if (serviceEntry.enabled) {
					Intent intent = new Intent(serviceEntry.action);
					intent.setPackage(context.getPackageName());

					ServiceConnection connection = new ServiceConnection() {
						@Override
						public void onServiceConnected(ComponentName name, IBinder service) {
							LogUtil.d(tag, "onServiceConnected: " + name);
							boundServices.put(serviceKey, new ServiceBinding(service, this));
							// For example, with neededCount 2, the first connection gives 1 != 2
							// (no event, already false) and the second gives true, which fires the
							// event.
							setConnected(neededCount == boundServices.size());
						}

						@Override
						public void onServiceDisconnected(ComponentName name) {
							LogUtil.d(tag, "onServiceDisconnected: " + name);
							boundServices.remove(serviceKey);
							setConnected(neededCount == boundServices.size());
						}
					};

					context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
					// Recorded whether or not bindService succeeded, so destroy unbinds it
					// regardless.
					connections.put(serviceKey, connection);
				}
			}

		} catch (Exception e) {
			LogUtil.e(tag, e);
			// Any failure while binding undoes all bindings made so far.
			destroy();
		}

	}

	/**
	 * Returns the binder of the first config key, in iteration order, that ends with the number's
	 * digits; returns null when no key matches or that service is not connected.
	 */
	public IBinder getService(int serviceKey) {
		String key = null;
		for (String service : serviceEntries.keySet()) {

			if (service.endsWith(String.valueOf(serviceKey))) {
				key = service;
				break;
			}
		}
		if (StringUtil.isNotEmpty(key) && boundServices.containsKey(key)) {
			return boundServices.get(key).binder;
		}
		return null;
	}

	public boolean isServiceConnected() {
		return connected;
	}

	/**
	 * 资源回收
	 */
	public void destroy() {
		// Listeners hear false before the unbinding starts. Unbinding goes through
		// GodApplicationHolder.sContext, not the context from init, and is skipped when that is
		// null.
		setConnected(false);
		for (String key : connections.keySet()) {
			ServiceConnection connection = connections.get(key);
			if (connection != null) {
				LogUtil.d(tag, "unBinderService key:" + key + " context = " + GodApplicationHolder.sContext);
				if (GodApplicationHolder.sContext != null) {
					GodApplicationHolder.sContext.unbindService(connection);
				}
			}
		}
		boundServices.clear();
		connections.clear();
		changeSupport.removePropertyChangeListener(listener);
	}

	private static class ServiceEntry {
		boolean required;
		String action;
		boolean enabled;

		ServiceEntry(boolean required, String action) {
			this.required = required;
			this.action = action;
		}
	}

	private static class ServiceBinding {
		IBinder binder;
		ServiceConnection connection;

		ServiceBinding(IBinder binder, ServiceConnection connection) {
			this.binder = binder;
			this.connection = connection;
		}
	}
}
