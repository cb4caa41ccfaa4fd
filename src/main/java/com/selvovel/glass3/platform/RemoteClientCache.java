/*
 * Builds and caches one client object per integer service type, reading a class-name table from
 * the "bean.properities" asset and constructing the matching class reflectively around the IBinder
 * that ServiceConnectionManager holds for that type. All state lives in static maps shared by the
 * single instance. When a client is built, a death recipient is linked to its binder, so a dead
 * remote process drops the cached client and the next getClient call rebuilds it. clearAll
 * releases every client, forgets the class-name table and unlinks every death recipient.
 */
package com.selvovel.glass3.platform;

import android.os.IBinder;
import android.os.RemoteException;

import com.selvovel.glass3.library.GodApplicationHolder;
import com.selvovel.glass3.library.IBaseClient;
import com.selvovel.glass3.library.ParameterHolder;
import com.selvovel.glxss.common.utils.LogUtil;
import com.selvovel.glxss.common.utils.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

class  RemoteClientCache{

	private static final String tag = RemoteClientCache.class.getSimpleName();
	/**
	 * Keyed by holder.parameterHolderType; entries leave only through clearAll or
	 * ClientDeathRecipient.binderDied.
	 */
	private static ConcurrentHashMap<Integer, IBaseClient> clients = new ConcurrentHashMap<>();
	/**
	 * Properties key to fully qualified client class name; an empty map means "not loaded yet" and
	 * makes the next getClient read the asset again.
	 */
	private static ConcurrentHashMap<String, String> beanClassNames = new ConcurrentHashMap<>();
	/**
	 * Kept so clearAll can unlink each death recipient from its binder.
	 */
	private static ConcurrentHashMap<Integer, ClientBinding> bindings = new ConcurrentHashMap<>();
	private static final RemoteClientCache instance = new RemoteClientCache();

	public static RemoteClientCache getInstance() {
		return instance;
	}

	/**
	 * 根据输入参数类型给出对应的client对象
	 * 适配不同的服务对应不同客户端
	 */
	public synchronized <T extends IBaseClient> T getClient(ParameterHolder holder) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {

		// If the asset cannot be opened or parsed, every cache is cleared and null is returned.
		if (beanClassNames.isEmpty()) {
			Properties properties = new Properties();
			try (InputStream in = GodApplicationHolder.sContext.getAssets().open("bean.properities")) {
				properties.load(in);
				Enumeration<?> propertyNames = properties.propertyNames();
				while (propertyNames.hasMoreElements()) {
					String key = (String) propertyNames.nextElement();
					String value = properties.getProperty(key);
					beanClassNames.put(key, value);
				}
			} catch (IOException e) {
				clearAll();
				return null;
			}
		}

		IBaseClient iBaseClient = clients.get(holder.parameterHolderType);
		if (iBaseClient == null) {
			String cz = null;
			//找到对应的clientClass
			for (String clazz : beanClassNames.keySet()) {
				if (clazz.endsWith(String.valueOf(holder.parameterHolderType))) {
					cz = beanClassNames.get(clazz);
				}
			}
			if (StringUtil.isNotEmpty(cz)) {
				try {
					Class<?> aClass = Class.forName(cz);
					// The client class must declare a constructor taking exactly one IBinder;
					// otherwise the generic catch below logs it and null is returned.
					Constructor<?> constructor = aClass.getDeclaredConstructor(IBinder.class);
					IBinder binder = ServiceConnectionManager.getInstance().getService(holder.parameterHolderType);
					// The service is not connected yet, so nothing is cached and null is returned;
					// a later call retries.
					if (binder == null) {
						return (T) iBaseClient;
					}
					iBaseClient = (IBaseClient) constructor.newInstance(binder);
					clients.put(holder.parameterHolderType, iBaseClient);
					// The binding keeps the binder and the recipient together so that clearAll can
					// later unlink exactly this recipient.
					ClientBinding  clientBinding = new ClientBinding(holder.parameterHolderType, binder, new ClientDeathRecipient(holder.parameterHolderType));
					clientBinding.linkDeath();
					bindings.put(holder.parameterHolderType, clientBinding);
				} catch (RemoteException e) {

				} catch (Exception e) {
					LogUtil.e(tag, "");
				}
			}
		}
		// Unchecked cast: the caller's T must match the class named in the table, or the caller
		// gets a ClassCastException.
		return (T) iBaseClient;
	}

	/**
	 * Each client gets releaseAll before it is dropped. Clearing beanClassNames forces the table
	 * to be reloaded on the next getClient.
	 */
	public void clearAll() {
		for (Integer key : clients.keySet()) {
			IBaseClient iBaseClient = clients.remove(key);
			if (iBaseClient != null) {
				iBaseClient.releaseAll();
			}
		}
		clients.clear();
		beanClassNames.clear();

		//解绑
		for (Integer key : bindings.keySet()) {
			ClientBinding binding = bindings.remove(key);
			if (binding != null) {
				binding.unlinkDeath();
			}

		}
		bindings.clear();
	}
	@Override
	protected void finalize() throws Throwable {
		clients = null;
		bindings = null;
		beanClassNames = null;
		super.finalize();
	}

	static class ClientDeathRecipient implements IBinder.DeathRecipient {

		int clientType;

		ClientDeathRecipient(int clientType) {
			this.clientType = clientType;
		}

		@Override
		public void binderDied() {
			// Only the client is removed; its ClientBinding stays in bindings until clearAll runs
			// or a rebuilt client replaces it.
			IBaseClient client = clients.remove(clientType);
		}
	}

	static class ClientBinding {
		IBinder binder;
		int clientType;
		ClientDeathRecipient recipient;

		public ClientBinding(int clientType, IBinder binder, ClientDeathRecipient recipient) {
			this.clientType = clientType;

			this.binder = binder;
			this.recipient = recipient;
		}

		public void linkDeath() throws RemoteException {
			try {
				// A binder that is already dead gets no recipient, so its client is never removed
				// by binderDied.
				if (binder != null && binder.isBinderAlive()) {
					binder.linkToDeath(recipient, 0);
				}
			} catch (RemoteException e) {

			}
		}

		/**
		 * The fields are nulled even when the binder is dead, so a binding cannot be unlinked
		 * twice.
		 */
		public void unlinkDeath() {
			try {
				if (binder != null && binder.isBinderAlive()) {
					binder.unlinkToDeath(recipient, 0);
				}
				binder = null;
				recipient = null;
			} catch (Exception e) {

			}
		}
	}
}
