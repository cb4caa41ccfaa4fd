/*
 * Changes stored login settings and the dealer password in response to requests that carry a
 * PocService. Each outcome is spoken back through service.voice. The dealer password is checked
 * and stored as a digest, either in a local file or through the AppAction server call, and the
 * route depends on a device signature and the fromIPTK flag. The account, password, IP address and
 * area are saved to shared preferences. After the settings change, these methods refresh the
 * MainView, if one exists, and call postCheckLoginCallback. setV2 writes the account and password
 * only after the dealer password passes.
 */
package com.jaltatix.manager;

import android.text.TextUtils;

import com.jaltatix.PocService;
import com.jaltatix.R;
import com.jaltatix.api.ActionCallbackListener;
import com.jaltatix.api.AppAction;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.CommonUtil;
import com.jaltatix.util.Log;

public class WriteAccountManager {
	
	private static final String TAG = WriteAccountManager.class.getSimpleName();

	private PocService service;
	/**
	 * Created lazily by getInstance and kept after that. The service given on the first call is
	 * stored, and the argument on later calls is ignored.
	 */
	private static WriteAccountManager instance;
	 
	private WriteAccountManager(PocService service){
		this.service = service;
	}
	
	public static WriteAccountManager getInstance(PocService service) {
		if(instance == null) {
			instance = new WriteAccountManager(service);
		}
		return instance;
	}
	
	/**
	 * fromIPTK chooses the route: 1 uses the local file, and any other value uses the server when
	 * a signature exists. The config override forces the value to 2. Non-empty passwords are
	 * turned into digests before either route, so the stored and compared values are never plain
	 * text.
	 */
	public void saveDealerPassword(String oldDealerPassword, String newDealerPassword, int fromIPTK) { 
		if(Config.forceUseServerDealerPassword()){
			fromIPTK = 2;
		}
		// An empty string is left as "". Only null is turned into "", so later equals calls and
		// writes get a non-null value.
		if(!TextUtils.isEmpty(oldDealerPassword)) {
			oldDealerPassword = AndroidUtil.getSha1(oldDealerPassword);
		}
		else if(oldDealerPassword == null) {
			oldDealerPassword = "";
		}
		
		if(!TextUtils.isEmpty(newDealerPassword)) {
			newDealerPassword = AndroidUtil.getSha1(newDealerPassword);
		}
		else if(newDealerPassword == null) {
			newDealerPassword = "";
		}
		String sign = AndroidUtil.getOnlySign(service);
		// Local route. An empty or unread stored value means no password is set, so any old
		// password is accepted and the new digest is written. If a non-empty stored value differs
		// from the old digest, the write is refused. A new password of "" writes an empty file and
		// so removes the check.
		if(sign == null || fromIPTK ==  1) {
			String localDealearPassword = CommonUtil.readFileContent(Config.getLocalDealearPasswordFilePath(service));
			if(!TextUtils.isEmpty(localDealearPassword) && !localDealearPassword.equals(oldDealerPassword)) {
				service.voice(service.getString(R.string.DealearPasswordError), true);
			}
			else {
				if(CommonUtil.writeFileContent(Config.getLocalDealearPasswordFilePath(service), newDealerPassword)) {
					service.voice(service.getString(R.string.setDealearPasswordSuccessfully),  false);
				}
				else {
					service.voice(service.getString(R.string.setDealearPasswordFailed), false);
				}
			}
		}
		else {
			// Server route, with operation code 2. The string that comes back selects the message:
			// "0" means try again, "1" means the password is wrong, "2" and "4" mean success, and
			// "3" means failure. Any other value produces no voice at all.
			AppAction.getInstance(service).setDealearPassword(sign, oldDealerPassword, newDealerPassword, 2, new ActionCallbackListener<String>(){
				@Override
				public void onSuccess(String data) {
					if(data.equals("0")) {
						service.voice(service.getString(R.string.tryAgain), true);
					}
					else if(data.equals("1")) {
						service.voice(service.getString(R.string.DealearPasswordError), true);
					}
					else if(data.equals("2")) {
						service.voice(service.getString(R.string.setDealearPasswordSuccessfully), false);
					}
					else if(data.equals("3")) {
						service.voice(service.getString(R.string.setDealearPasswordFailed), false);
					}
					else if(data.equals("4")) {
						service.voice(service.getString(R.string.setDealearPasswordSuccessfully), false);
					}
				}
				@Override
				public void onFailure(String ex) {
					service.voice(ex, true);
				}
			});
		}
	}
	
	/**
	 * Writes an empty file. After that, the local routes in saveDealerPassword and setV2 treat the
	 * password as not set and accept any value.
	 */
	public void clearDealearPassword() { 
		if(CommonUtil.writeFileContent(Config.getLocalDealearPasswordFilePath(service), "")) {
			service.voice(service.getString(R.string.SuccessfulSetup), true);
		}
		else {
			service.voice(service.getString(R.string.operationFailed),true);
		}
	}
	
	public void setV2(String account, String password, String dealearPassword, int fromIPTK) {
		if(account == null && password == null) {
			return;
		}
		if(Config.forceUseServerDealerPassword()){
			fromIPTK = 2;
		}
		Log.e("setV2", "passwordType:" + fromIPTK);
		// With fromIPTK 0, the dealer password is skipped entirely, unless the config override has
		// already changed it to 2.
		if(fromIPTK == 0) {
			setAccountAndPassword(account, password);
			return;
		}
		if(!TextUtils.isEmpty(dealearPassword)) {
			dealearPassword = AndroidUtil.getSha1(dealearPassword);
		}
		else if(dealearPassword == null) {
			dealearPassword = "";
		}
		String sign = AndroidUtil.getOnlySign(service);
		if(sign == null || fromIPTK ==  1) {
			String localDealearPassword = CommonUtil.readFileContent(Config.getLocalDealearPasswordFilePath(service));
			if(!TextUtils.isEmpty(localDealearPassword) && !localDealearPassword.equals(dealearPassword)) {
				service.voice(service.getString(R.string.DealearPasswordError), true);
			}
			else {
				setAccountAndPassword(account, password);
				// When no password is stored yet, a successful first call also saves the supplied
				// dealer password digest. Because of this, setV2 also acts as the first-time setup
				// for the password.
				if(TextUtils.isEmpty(localDealearPassword)) {
					if(!TextUtils.isEmpty(dealearPassword)) {
						if(CommonUtil.writeFileContent(Config.getLocalDealearPasswordFilePath(service), dealearPassword)) {
							service.voice(service.getString(R.string.setDealearPasswordSuccessfully),  false);
						}
						else {
							service.voice(service.getString(R.string.setDealearPasswordFailed), false);
						}
					}
				}
			}
		}
		else {
			AppAction.getInstance(service).setDealearPassword(sign, dealearPassword, "", 1, new ActionCallbackListener<String>(){
				@Override
				public void onSuccess(String data) {
					if(data.equals("0")) {
						service.voice(service.getString(R.string.tryAgain), true);
					}
					else if(data.equals("1")) {
						service.voice(service.getString(R.string.DealearPasswordError), true);
					}
					else {
						setAccountAndPassword(account, password);
						if(data.equals("2")) {
							service.voice(service.getString(R.string.setDealearPasswordSuccessfully), false);
						}
						else if(data.equals("3")) {
							service.voice(service.getString(R.string.setDealearPasswordFailed), false);
						}
					}
				}
				@Override
				public void onFailure(String ex) {
					service.voice(ex, true);
				}
			});
		}
	}
	
	public void setIP(String ip) {
		Log.e("set ip", ip);
		if(ip != null) {
			if(AndroidUtil.IsIpAddress(ip)) {
				AndroidUtil.saveSharedPreferences(service, "Ip", ip);
				AndroidUtil.saveSharedPreferences(service, Constant.LoginMode, Constant.LoginMode_Custom);
				service.voice(service.getString(R.string.SetIPSuccess), false);
				if(service.getMainView() != null) {
					service.getMainView().setIP(ip);
				}
				service.postCheckLoginCallback();
			} 
			else {
				service.voice(service.getString(R.string.IPError), false);
			}
		}
	}
	
	public void setAccountAndPassword(String account, String password) {
		Log.e("set account", account);
		Log.e("set password", TextUtils.isEmpty(password) ? "empty" : "***");
		if(!TextUtils.isEmpty(account)) {
			AndroidUtil.saveSharedPreferences(service, "Account", account);
			service.voice(service.getString(R.string.WriteAccountSuccess), false);
		}
		if(!TextUtils.isEmpty(password)) {
			// A 40-character password is stored unchanged, as if it were already a digest. Any
			// other length is digested when encryption is enabled, and the raw text is kept under
			// UnencryptedPassword too. For example, "1234" has length 4, so its digest and "1234"
			// are both saved. postCheckLoginCallback below runs even when both values were empty
			// and nothing was saved.
			if(Config.EnableEncryptionPassword() && password.length() != 40) {
				AndroidUtil.saveSharedPreferences(service, "Password", AndroidUtil.getSha1(password));
				AndroidUtil.saveSharedPreferences(service, Constant.UnencryptedPassword, password);
			}
			else {
				AndroidUtil.saveSharedPreferences(service, "Password", password);
			}
			service.voice(service.getString(R.string.WritePasswordSuccess), false);
		}
		if(service.getMainView() != null) {
			service.getMainView().updateAccountPwdTextView();
		}
		service.postCheckLoginCallback();
	}
	
	public void setArea(int index, String areaName) {
		Log.e("set area", index + "");
		if(areaName!= null) {
			// A non-null areaName overrides index with the position of the first country name
			// equal to it. For example, an index of -1 with a name matching the third entry
			// becomes 2. If no name matches, the given index is kept.
			for (int i = 0; i < PocService.getCountryNames(service).length; i++) {
				if(PocService.getCountryNames(service)[i].equals(areaName)) {
					index =  i;
					break;
				}
			}
		}
		// The index is checked against the length of the URL array, not the name array. An index
		// out of range returns without saving anything and without any voice message.
		if(index >= 0 && index < PocService.getCountryUrls(service).length) {
			AndroidUtil.saveSharedPreferences(service, "CountryIndex", index);
			AndroidUtil.saveSharedPreferences(service, "HasManualSetCountry", true);

			AndroidUtil.saveSharedPreferences(service, Constant.LoginMode, Constant.LoginMode_Country);
			service.voice(service.getString(R.string.SetAreaSuccess), false);
			
			CCTManager.LocationToLauncherBrocast(service, index + "");
			if(service.getMainView() != null) {
				service.getMainView().setArea(index);
			}
			service.postCheckLoginCallback();
		}
	}
}
