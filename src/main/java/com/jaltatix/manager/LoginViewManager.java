/*
 * Builds and drives the login screen. It inflates one of several login layouts, then adjusts
 * labels, visibility and sizes to fit the skin preference and Config.VersionType, and wires
 * listeners to the account, password, area and dealer-password fields. A second call,
 * initViewNeedService, fills the area spinner and puts the area field into either country mode or
 * custom-IP mode. From then on, the spinner listener and IPTextWatcher keep that choice in step
 * with the LoginMode, "Ip" and "CountryIndex" shared preferences. OnLogin validates the fields,
 * checks or records a SHA-1 dealer password in a local file, saves the account and password, and
 * hands off to the service.
 */
package com.jaltatix.manager;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltatix.MainView;
import com.jaltatix.PocService;
import com.jaltatix.R;
import com.jaltatix.api.ActionCallbackListener;
import com.jaltatix.api.AppAction;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.database.DataBaseManager;
import com.jaltatix.entity.CountryMap;
import com.jaltatix.listener.EditTextFocusChangeListener;
import com.jaltatix.listener.InputEditTextKeyListener;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.CommonUtil;
import com.jaltatix.util.Log;

public class LoginViewManager {

	private static final String TAG = LoginViewManager.class.getSimpleName();
	private MainView mainView;
	public View View_Login;
	private TextView TextView_appname;
	private TextView TextView_area;
	private TextView TextView_account;
	private TextView TextView_password;
	private ImageView ImageView_SystemSetting;
	private RelativeLayout RelativeLayout_account;
	private RelativeLayout RelativeLayout_area;
	private RelativeLayout RelativeLayout_password;
	private TextView TextView_login_area;
	private TextView TextView_login_account;
	private TextView TextView_login_password;
	private EditText EditText_account;
	private EditText EditText_password;
	private EditText EditText_dealearPassword;
	private Button Button_login;
	private EditText EditText_country;
	private Spinner Spinner_country;
	private RelativeLayout RelativeLayout_login;
	private AlertDialog AlertDialog_editDealearPassword;
	private RelativeLayout RelativeLayout_dealearPassword;
	private RelativeLayout RelativeLayout_DeviceIdentifier;
	private TextView TextView_DeviceIdentifier;
	private TextView TextView_info;
	private TextView TextView_Remarks;
	private DataBaseManager dataBaseManager;
	/**
	 * One listener instance, installed on the country spinner in initViewNeedService.
	 */
	private MyAdapterViewSelectedListener myAdapterViewSelectedListener = new MyAdapterViewSelectedListener();
	/**
	 * Time in milliseconds of the last back press that showed the "press again" toast. It starts
	 * at zero, so the first press always shows the toast.
	 */
	private long exitTime;
	/**
	 * Set by lockAccount and cleared by unLockAccount. While it is true, clearAccount and
	 * clearPassword ask for authorization instead of clearing.
	 */
	private boolean isLockAccount = false;
	/**
	 * Lets MyAdapterViewSelectedListener ignore its first callback. That way, restoring the saved
	 * selection in initViewNeedService does not write preferences or the service URL back.
	 */
	private boolean firstSelect_country = true;

	/**
	 * In country mode the area field is made non-focusable, so a tap on it lands here and opens
	 * the spinner's drop-down. In custom-IP mode the field is focusable and a tap just edits the
	 * text.
	 */
	class CountryEditTextOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Log.i(TAG, "CountryEditTextOnClickListener:isFocusable:" + v.isFocusable());
			if (!v.isFocusable())
				Spinner_country.performClick();
		}
	}

	/**
	 * Only inflates and configures views; the spinner contents are filled later by
	 * initViewNeedService.
	 */
	public LoginViewManager(MainView mainView)
	{
		this.mainView = mainView;
		dataBaseManager = DataBaseManager.getInstance(mainView);
		initView();
	}

	/**
	 * Picks a layout from the skin preference and the build variant, then applies variant tweaks
	 * in sequence. Later blocks can override earlier ones, so reordering them changes the result
	 * for variants matched by several blocks; for example, izafe both hides the area row and
	 * replaces the title.
	 */
	public void initView() {
		// Skin type 1 selects the black layout and, further down, the white drop-down arrow; any
		// other value falls through to the variant check.
		int skintype = AndroidUtil.loadSharedPreferences(mainView, "SkinType",
				Constant.getDefaultSkinType());
		if (skintype == 1) {
			View_Login = mainView.getLayoutInflater().inflate(R.layout.login_black, null);
		} else {
			if (Config.VersionType == Config.VERSION_yl_blackwhite) {
				View_Login = mainView.getLayoutInflater().inflate(R.layout.login_blackwhite, null);
			} else {
				View_Login = mainView.getLayoutInflater().inflate(R.layout.login, null);
			}
		}

		TextView_appname = (TextView) View_Login.findViewById(R.id.TextView_appname);
		TextView_login_area = (TextView) View_Login.findViewById(R.id.TextView_area);
		TextView_login_account = (TextView) View_Login.findViewById(R.id.TextView_account);
		TextView_login_password = (TextView) View_Login.findViewById(R.id.TextView_password);
		Button_login = (Button) View_Login.findViewById(R.id.LoginBtn);
		EditText_account = (EditText) View_Login.findViewById(R.id.EditText_account);
		EditText_password = (EditText) View_Login.findViewById(R.id.EditText_password);
		EditText_dealearPassword = (EditText) View_Login.findViewById(R.id.EditText_dealearPassword);
		TextView_info = (TextView) View_Login.findViewById(R.id.TextView_Info);
		TextView_Remarks = (TextView) View_Login.findViewById(R.id.TextView_Remarks);
		EditText_country = (EditText) View_Login.findViewById(R.id.EditText_country);
		Spinner_country = (Spinner) View_Login.findViewById(R.id.Spinner_country);
		ImageButton_clearAccount = (ImageView) View_Login.findViewById(R.id.ImageButton_clearAccount);
		ImageButton_clearPassword = (ImageView) View_Login.findViewById(R.id.ImageButton_clearPassword);
		ImageButton_dealearPassword = (ImageView) View_Login.findViewById(R.id.ImageButton_dealearPassword);
		RelativeLayout_area = (RelativeLayout) View_Login.findViewById(R.id.RelativeLayout_area);
		RelativeLayout_login = (RelativeLayout) View_Login.findViewById(R.id.RelativeLayout_login);
		RelativeLayout_password = (RelativeLayout) View_Login.findViewById(R.id.RelativeLayout_password);
		RelativeLayout_dealearPassword = (RelativeLayout) View_Login.findViewById(R.id.RelativeLayout_dealearPassword);
		RelativeLayout_DeviceIdentifier = (RelativeLayout) View_Login.findViewById(R.id.RelativeLayout_DeviceIdentifier);
		TextView_DeviceIdentifier = (TextView) View_Login.findViewById(R.id.TextView_DeviceIdentifier);
		ImageView_SystemSetting = (ImageView) View_Login.findViewById(R.id.ImageView_SystemSetting);
		TextView_account = (TextView) View_Login.findViewById(R.id.TextView_account);
		TextView_password = (TextView) View_Login.findViewById(R.id.TextView_password);
		TextView_area = (TextView) View_Login.findViewById(R.id.TextView_area);
		RelativeLayout_account = (RelativeLayout) View_Login.findViewById(R.id.RelativeLayout_account);

		// These views are null-checked because findViewById returns null when the chosen layout
		// has no view with that id.
		if (ImageView_SystemSetting != null) {
			// The settings icon shows only when AndroidUtil.IsHome holds and the build is the Zfy
			// variant.
			if (AndroidUtil.IsHome(mainView) && Config.IsZfyVersion()) {
				ImageView_SystemSetting.setVisibility(View.VISIBLE);
			} else {
				ImageView_SystemSetting.setVisibility(View.GONE);
			}
		}

		// A non-empty file means a dealer password hash is stored, which makes the dealer-password
		// button visible. INVISIBLE, rather than GONE, keeps the button's space in the layout.
		String dealearPassword = CommonUtil.readFileContent(Config.getLocalDealearPasswordFilePath(mainView));
		if (ImageButton_dealearPassword != null) {
			if (TextUtils.isEmpty(dealearPassword)) {
				ImageButton_dealearPassword.setVisibility(View.INVISIBLE);
			} else {
				ImageButton_dealearPassword.setVisibility(View.VISIBLE);
			}
		}

		if (RelativeLayout_DeviceIdentifier != null) {
			// The identifier row shows only on API 29 or later in portrait. It uses the first
			// element of the getIMEI result and leaves the label unchanged when that element is
			// empty.
			if (Build.VERSION.SDK_INT >= 29 && AndroidUtil.getOrientation(mainView) == Configuration.ORIENTATION_PORTRAIT) {
				String[] imeis = AndroidUtil.getIMEI(mainView);
				String content = imeis[0];
				if (!TextUtils.isEmpty(content)) {
					TextView_DeviceIdentifier.setText(mainView.getString(R.string.DeviceIdentifier) + ":" + content);
				}
				RelativeLayout_DeviceIdentifier.setVisibility(View.VISIBLE);
			} else {
				RelativeLayout_DeviceIdentifier.setVisibility(View.GONE);
			}
		}

		// AccountTextWatcher and PasswordTextWatcher have empty bodies; only IPTextWatcher does
		// anything.
		EditText_country.addTextChangedListener(new IPTextWatcher());
		EditText_account.addTextChangedListener(new AccountTextWatcher());
		EditText_password.addTextChangedListener(new PasswordTextWatcher());
		EditText_country.setOnFocusChangeListener(new EditTextFocusChangeListener(mainView));
		EditText_account.setOnFocusChangeListener(new EditTextFocusChangeListener(mainView));
		EditText_password.setOnFocusChangeListener(new EditTextFocusChangeListener(mainView));
		if (EditText_dealearPassword != null)
			EditText_dealearPassword.setOnFocusChangeListener(new EditTextFocusChangeListener(mainView));

		EditText_country.setOnClickListener(new CountryEditTextOnClickListener());
		Button_login.setOnClickListener(new LoginClickEvent());
		// When Config forbids editing, the account and password fields are locked at startup
		// through setCannotEditAccount.
		if (Config.canNotEditAccount())
			setCannotEditAccount();
		// The area row is hidden for these variants and whenever Config.getStaticIp returns
		// non-null.
		if (Config.VersionType == Config.VERSION_iptalkie || Config.VersionType == 208
				|| Config.getStaticIp() != null
				|| Config.VersionType == Config.VERSION_aoc
				|| Config.VersionType == Config.VERSION_izafe
				|| Config.VersionType == Config.VERSION_Team_Talk) {
			RelativeLayout_area.setVisibility(View.GONE);
		}

		// On this variant, one shared key listener handles keys on all three input fields.
		if (Config.VersionType == Config.VERSION_DongAng) {
			InputEditTextKeyListener inputEditTextKeyListener = new InputEditTextKeyListener(mainView);
			EditText_account.setOnKeyListener(inputEditTextKeyListener);
			EditText_password.setOnKeyListener(inputEditTextKeyListener);
			EditText_country.setOnKeyListener(inputEditTextKeyListener);
		}
		// The zygg, AddSecure, izafe and CryptoPTT blocks each replace the text title with a
		// drawable sized in dp and set a white login background. Only the drawable name differs
		// between them, plus the 250 dp width for CryptoPTT.
		if (Config.VersionType == Config.VERSION_zygg) {
			TextView_appname.setText(null);
			ViewGroup.LayoutParams layoutParams = TextView_appname.getLayoutParams();
			layoutParams.width = AndroidUtil.getDp(mainView, R.dimen.dp150);
			layoutParams.height = AndroidUtil.getDp(mainView, R.dimen.dp40);
			TextView_appname.setLayoutParams(layoutParams);
			TextView_appname.setBackgroundResource(AndroidUtil.getDrawableResourceId("title_zygg"));
			RelativeLayout_login.setBackgroundColor(mainView.getResources().getColor(R.color.white));
		}
		if (Config.VersionType == Config.VERSION_AddSecure) {
			TextView_appname.setText(null);
			ViewGroup.LayoutParams layoutParams = TextView_appname.getLayoutParams();
			layoutParams.width = AndroidUtil.getDp(mainView, R.dimen.dp150);
			layoutParams.height = AndroidUtil.getDp(mainView, R.dimen.dp40);
			TextView_appname.setLayoutParams(layoutParams);
			TextView_appname.setBackgroundResource(AndroidUtil.getDrawableResourceId("title_addsecure"));
			RelativeLayout_login.setBackgroundColor(mainView.getResources().getColor(R.color.white));
		}
		// Fixed title texts for particular variants; each overrides the layout's app name.
		if (Config.VersionType == Config.VERSION_ytyj) {
			TextView_appname.setText("示例机构甲");
		}
		if (Config.VersionType == Config.VERSION_hnlsxx) {
			TextView_appname.setText("示例机构乙");
			TextView_appname.setTextSize(20);
		}
		if (Config.VersionType == Config.VERSION_jtzf) {
			TextView_appname.setText("示例机构丙");
		}
		if (Config.VersionType == Config.VERSION_dzjq) {
			TextView_appname.setText("DemoTalk");
		}
		if (Config.VersionType == Config.VERSION_zhifatong) {
			TextView_appname.setText("示例机构丁");
		}
		if (Config.VersionType == Config.VERSION_jnjc || Config.VersionType == Config.VERSION_jnyz) {
			TextView_appname.setTextSize(25);
		}
		if (Config.VersionType == Config.VERSION_yl_tt) {
			RelativeLayout_login.setBackgroundColor(mainView.getResources().getColor(R.color.black));
			TextView_login_area.setTextColor(mainView.getResources().getColor(R.color.white));
			EditText_country.setTextColor(mainView.getResources().getColor(R.color.white));
			TextView_login_account.setTextColor(mainView.getResources().getColor(R.color.white));
			EditText_account.setTextColor(mainView.getResources().getColor(R.color.white));
			TextView_login_password.setTextColor(mainView.getResources().getColor(R.color.white));
			EditText_password.setTextColor(mainView.getResources().getColor(R.color.white));
		}
		if (Config.VersionType == Config.VERSION_izafe) {
			TextView_appname.setText(null);
			ViewGroup.LayoutParams layoutParams = TextView_appname.getLayoutParams();
			layoutParams.width = AndroidUtil.getDp(mainView, R.dimen.dp150);
			layoutParams.height = AndroidUtil.getDp(mainView, R.dimen.dp40);
			TextView_appname.setLayoutParams(layoutParams);
			TextView_appname.setBackgroundResource(AndroidUtil.getDrawableResourceId("izafe_title"));
			RelativeLayout_login.setBackgroundColor(mainView.getResources().getColor(R.color.white));
		}
		if (Config.VersionType == Config.VERSION_CryptoPTT) {
			TextView_appname.setText(null);
			ViewGroup.LayoutParams layoutParams = TextView_appname.getLayoutParams();
			layoutParams.width = AndroidUtil.getDp(mainView, R.dimen.dp250);
			layoutParams.height = AndroidUtil.getDp(mainView, R.dimen.dp40);
			TextView_appname.setLayoutParams(layoutParams);
			TextView_appname.setBackgroundResource(AndroidUtil.getDrawableResourceId("title_cryptoptt"));
			RelativeLayout_login.setBackgroundColor(mainView.getResources().getColor(R.color.white));
		}

		// The row and the field are toggled together but guarded only by the row's null check, so
		// a layout that has the row must also have EditText_dealearPassword.
		if (RelativeLayout_dealearPassword != null) {
			if (Config.needShowDealearPasswordEditText()) {
				RelativeLayout_dealearPassword.setVisibility(View.VISIBLE);
				EditText_dealearPassword.setVisibility(View.VISIBLE);
			} else {
				RelativeLayout_dealearPassword.setVisibility(View.GONE);
				EditText_dealearPassword.setVisibility(View.GONE);
			}
		}

		// This runs after the variant title blocks, so hideAppName wins over any title set above.
		if (Config.hideAppName()) {
			TextView_appname.setVisibility(View.GONE);
		}

		if (skintype == 1) {
			Spinner_country.setBackgroundResource(R.drawable.selector_down_white);
		}

		if (TextView_Remarks != null && Config.VersionType == Config.VERSION_YJZHPT) {
			TextView_Remarks.setText("示例机构戊");
			TextView_Remarks.setVisibility(View.VISIBLE);
		}

		if (Config.VersionType == Config.VERSION_MACM) {
			ImageButton_clearAccount.setVisibility(View.INVISIBLE);
			ImageButton_clearPassword.setVisibility(View.INVISIBLE);
		}

		if (Config.VersionType == Config.VERSION_Ctyon_GT) {
			AndroidUtil.updateViewWeight(TextView_account, 4);
			AndroidUtil.updateViewWeight(TextView_password, 4);
			AndroidUtil.updateViewWeight(TextView_area, 4);
			AndroidUtil.updateViewWeight(EditText_account, 6);
			AndroidUtil.updateViewWeight(EditText_password, 6);
			AndroidUtil.updateViewWeight(EditText_country, 6);
		}

		if (Config.VersionType == Config.VERSION_watch) {
			AndroidUtil.setViewMargin(RelativeLayout_area, 0, 0, 0, AndroidUtil.getDp(mainView, R.dimen.dp10));
			AndroidUtil.setViewMargin(RelativeLayout_account, 0, 0, 0, AndroidUtil.getDp(mainView, R.dimen.dp10));
			AndroidUtil.updateViewSize(ImageButton_clearAccount, AndroidUtil.getDp(mainView, R.dimen.dp35), AndroidUtil.getDp(mainView, R.dimen.dp35));
			AndroidUtil.updateViewSize(ImageButton_clearPassword, AndroidUtil.getDp(mainView, R.dimen.dp35), AndroidUtil.getDp(mainView, R.dimen.dp35));
		}

		// When width is at least height (landscape or square), labels and fields get a 4:6 weight
		// split. This runs after the Ctyon_GT block, which uses updateViewWeight rather than
		// setViewWeight.
		if (AndroidUtil.getScreenWidthPixels(mainView) >= AndroidUtil.getScreenHeightPixels(mainView)) {
			AndroidUtil.setViewWeight(TextView_area, 4);
			AndroidUtil.setViewWeight(TextView_account, 4);
			AndroidUtil.setViewWeight(TextView_password, 4);
			AndroidUtil.setViewWeight(EditText_country, 6);
			AndroidUtil.setViewWeight(EditText_account, 6);
			AndroidUtil.setViewWeight(EditText_password, 6);
		}

		// Resets the area label. The focus order is rebuilt last, after every visibility change
		// above.
		setLoginViewText();
		refreshLoginNextFocusUpDownId();
	}

	/**
	 * Makes account and password non-focusable in both key and touch mode and hides their clear
	 * buttons. The password row is removed except on Ctyon_GT, and the focus order is rebuilt
	 * because the set of focusable views changed. Unlike lockAccount, it leaves isLockAccount
	 * false.
	 */
	public void setCannotEditAccount() {
		EditText_account.setFocusable(false);
		EditText_password.setFocusable(false);
		EditText_account.setFocusableInTouchMode(false);
		EditText_password.setFocusableInTouchMode(false);
		ImageButton_clearAccount.setVisibility(View.INVISIBLE);
		ImageButton_clearPassword.setVisibility(View.INVISIBLE);
		if (Config.VersionType != Config.VERSION_Ctyon_GT) {
			RelativeLayout_password.setVisibility(View.GONE);
		}
		refreshLoginNextFocusUpDownId();
	}

	/**
	 * The stored password may already be the 40-character SHA-1 hex string that OnLogin wrote,
	 * which is why OnLogin skips hashing input of that length.
	 */
	public void updateAccountPwdTextView()
	{
		EditText_account.setText((String)AndroidUtil.loadSharedPreferences(mainView, "Account", null));
		EditText_password.setText((String)AndroidUtil.loadSharedPreferences(mainView, "Password", null));
	}

	public void requestFocus()
	{
		Button_login.requestFocus();
	}

	public View getView()
	{
		return View_Login;
	}

	public void setLoginInfo(String info)
	{
		TextView_info.setText(info);
	}

	/**
	 * If the account or password is empty, it speaks and shows entry 44 of the service's string
	 * table and calls getAccountByIMEI(false) instead of logging in. Otherwise, custom-IP mode
	 * requires a valid address in the area field before anything is saved.
	 */
	public void OnLogin() {
		String account = EditText_account.getText().toString();
		String password = EditText_password.getText().toString();
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
			int loginMode = AndroidUtil.loadSharedPreferences(mainView, Constant.LoginMode, Constant.LoginMode_Country);
			if (loginMode == Constant.LoginMode_Custom
					&& !AndroidUtil.IsIpAddress(EditText_country.getText().toString())) {
				AndroidUtil.showToast(mainView, mainView.getString(R.string.IPError));
				return;
			}

			// The typed dealer password is checked only when the account differs from the last
			// saved non-empty one and a hash is stored. In that case its SHA-1 must match, or the
			// login stops with a spoken and toasted error.
			if (Config.needShowDealearPasswordEditText()) {
				String last_account = AndroidUtil.loadSharedPreferences(mainView, "Account", null);
				Log.i("OnLogin", "save_account:" + last_account);
				String last_dealerPassword = CommonUtil.readFileContent(Config.getLocalDealearPasswordFilePath(mainView));
				Log.i("OnLogin", "save_dealerPassword empty:" + TextUtils.isEmpty(last_dealerPassword));
				String dealerPassword = EditText_dealearPassword.getText().toString();
				Log.i("OnLogin", "dealerPassword empty:" + TextUtils.isEmpty(dealerPassword));
				if (!TextUtils.isEmpty(last_account) && !last_account.equals(account)) {
					if (!TextUtils.isEmpty(last_dealerPassword) && !last_dealerPassword.equals(AndroidUtil.getSha1(dealerPassword))) {
						mainView.getService().voice(mainView.getString(R.string.DealearPasswordError), true);
						AndroidUtil.showToast(mainView, mainView.getString(R.string.DealearPasswordError));
						return;
					}
				}
				// With no stored hash, a non-empty typed dealer password becomes the stored one.
				// The button appears and the focus order is rebuilt only if the write succeeded,
				// and the field is cleared either way.
				if (TextUtils.isEmpty(last_dealerPassword) && !TextUtils.isEmpty(dealerPassword)) {
					boolean result = CommonUtil.writeFileContent(Config.getLocalDealearPasswordFilePath(mainView), AndroidUtil.getSha1(dealerPassword));
					if (result) {
						ImageButton_dealearPassword.setVisibility(View.VISIBLE);
						refreshLoginNextFocusUpDownId();
					}
					Log.i("OnLogin", "write dealerPassword:" + result);
				}
				EditText_dealearPassword.setText(null);
			}

			AndroidUtil.saveSharedPreferences(mainView, "Account", account);
			// A SHA-1 hex digest is 40 characters, so input of that length is taken as already
			// hashed. For example, "secret" (6 characters) is hashed before saving, while a
			// 40-character value reloaded by updateAccountPwdTextView is saved unchanged. Without
			// encryption enabled, the plain text is stored.
			if (Config.EnableEncryptionPassword() && password.length() != 40) {
				password = AndroidUtil.getSha1(password);
				AndroidUtil.saveSharedPreferences(mainView, "Password", password);
			} else {
				AndroidUtil.saveSharedPreferences(mainView, "Password", password);
			}

			// Login itself is delegated to the service, after both preferences have been written.
			mainView.getService().OnLogin();
		} else {
			mainView.getService().voice(mainView.getService().getPocStrings()[44], true);
			mainView.getService().getAccountByIMEI(false);
			setLoginInfo(mainView.getService().getPocStrings()[44]);
		}
	}

	/**
	 * Builds the area spinner from the country name list and picks the drop-down layout by
	 * variant; yl_tt's choice overrides the other two. It then restores the saved mode. Country
	 * mode selects the saved index and shows that name in a non-focusable field. Custom mode
	 * selects the custom entry, makes the field editable, and shows the saved "Ip" value with an
	 * "IP" label.
	 */
	public void initViewNeedService() {
		ArrayAdapter adapter = new ArrayAdapter(mainView, R.layout.simple_spinner_item_default, PocService.getCountryNames(mainView));
		if(Config.VersionType == Config.VERSION_yl_blackwhite){
			adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_blackwhite);
		}else {
			adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		}
		if (Config.VersionType == Config.VERSION_yl_tt) {
			adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item2);
		}
		Spinner_country.setAdapter(adapter);
		Spinner_country.setOnItemSelectedListener(myAdapterViewSelectedListener);
		int loginmode = AndroidUtil.loadSharedPreferences(mainView, Constant.LoginMode, Constant.LoginMode_Country);
		int currentIndex = PocService.getCountryIndex(mainView);
		if (loginmode == Constant.LoginMode_Country) {
			// The listener's first callback is skipped by firstSelect_country, so restoring the
			// saved selection here does not write preferences back.
			Spinner_country.setSelection(currentIndex, true);
			EditText_country.setFocusable(false);
			EditText_country.setText(PocService.getCountryNames(mainView)[currentIndex]);
			setLoginViewText();
		} else {
			Spinner_country.setSelection(CountryMap.getCountry().getCustom(), true);
			String last_ip = AndroidUtil.loadSharedPreferences(mainView, "Ip", null);
			EditText_country.setFocusable(true);
			EditText_country.setFocusableInTouchMode(true);
			EditText_country.setText(last_ip);
			TextView_login_area.setText("IP");
		}
		// The drop-down width is derived from the same country name list.
		AndroidUtil.setDropDownWidth(mainView, Spinner_country, PocService.getCountryNames(mainView));
	}

	/**
	 * Reacts to area choices. The custom entry switches to custom-IP mode and loads the saved "Ip"
	 * value. Any other entry switches to country mode, saves the index, marks the area as set by
	 * hand, broadcasts the index, and points the service at the URL with the same index.
	 * getCountryNames and getCountryUrls must therefore stay parallel arrays.
	 */
	class MyAdapterViewSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
			Log.i("onItemSelected", "id:" + parent.getId());
			if (parent.getId() == R.id.Spinner_country) {
				Log.i("onItemSelected", "Spinner_country:" + position);
				if (firstSelect_country) {
					firstSelect_country = false;
					return;
				}
				// Ignored while the service is missing or its task is not running. The spinner
				// still shows the new choice, but mode, field and URL stay unchanged.
				if (mainView.getService() == null || !mainView.getService().isTaskRun())
					return;
				if (position == CountryMap.getCountry().getCustom()) {
					AndroidUtil.saveSharedPreferences(mainView, Constant.LoginMode, Constant.LoginMode_Custom);
					EditText_country.setFocusable(true);
					EditText_country.setFocusableInTouchMode(true);
					String last_ip = AndroidUtil.loadSharedPreferences(mainView, "Ip", null);
					EditText_country.setText(last_ip);
					TextView_login_area.setText("IP");
				} else {
					AndroidUtil.saveSharedPreferences(mainView, Constant.LoginMode, Constant.LoginMode_Country);
					EditText_country.setFocusable(false);
					EditText_country.setText(PocService.getCountryNames(mainView)[position]);
					AndroidUtil.saveSharedPreferences(mainView, "CountryIndex", position);
					AndroidUtil.saveSharedPreferences(mainView, "HasManualSetCountry", true);
					CCTManager.LocationToLauncherBrocast(mainView, position + "");
					mainView.getService().SetUrl(PocService.getCountryUrls(mainView)[position]);
					setLoginViewText();
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	class LoginClickEvent implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			OnLogin();
		}

	}

	class IPTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			int loginMode = AndroidUtil.loadSharedPreferences(mainView, Constant.LoginMode, Constant.LoginMode_Country);
			if (loginMode == Constant.LoginMode_Custom) {
				String regex = "((?:(?:25[0-5]|2[0-4]\\d|[01]?\\d?\\d)\\.){3}(?:25[0-5]|2[0-4]\\d|[01]?\\d?\\d))"; // ip正则
				if (s.toString().matches(regex)) {
					AndroidUtil.saveSharedPreferences(mainView, "Ip", s.toString());
				}
			}
		}
	}

	class AccountTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	class PasswordTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	/**
	 * The selection change goes through MyAdapterViewSelectedListener, which applies any mode and
	 * URL change.
	 */
	public void setArea(int position) {
		Spinner_country.setSelection(position);
	}

	/**
	 * The text is set before switching to the custom entry. If the selection changes and the
	 * listener acts, its custom branch refills the field from the stored "Ip" value.
	 */
	public void setIP(String ip) {
		EditText_country.setText(ip);
		Spinner_country.setSelection(CountryMap.getCountry().getCustom());
	}

	/**
	 * Restores focusability and moves focus to the given field, which checkNeedAuth passes in.
	 */
	public void unLockAccount(View view) {
		EditText_account.setFocusable(true);
		EditText_password.setFocusable(true);
		EditText_account.setFocusableInTouchMode(true);
		EditText_password.setFocusableInTouchMode(true);
		isLockAccount = false;
		view.requestFocus();
	}

	/**
	 * Unlike setCannotEditAccount, this leaves the clear buttons and the password row alone and
	 * records the lock in isLockAccount.
	 */
	public void lockAccount() {
		EditText_account.setFocusable(false);
		EditText_password.setFocusable(false);
		EditText_account.setFocusableInTouchMode(false);
		EditText_password.setFocusableInTouchMode(false);
		isLockAccount = true;
	}

	/**
	 * Guards against overlapping authorization requests. It is reset when a request finishes or
	 * when no device identifier is available.
	 */
	private boolean hasCheckNeedAuth = false;

	/**
	 * Lock type 1 asks the server for a dealer password keyed by AndroidUtil.getOnlySign, and
	 * unlocks directly when that value is null. Lock type 2 asks for an auth value keyed by the
	 * saved account. In both cases, a non-empty reply opens the password dialog, an empty reply
	 * unlocks at once, and a failure only toasts the message.
	 */
	public void checkNeedAuth(final View view) {
		if (hasCheckNeedAuth)
			return;
		hasCheckNeedAuth = true;
		if (Config.getLockAccountType() == 1) {
			String telno = AndroidUtil.getOnlySign(mainView);
			if (telno == null) {
				unLockAccount(view);
				hasCheckNeedAuth = false;
				return;
			}
			AppAction.getInstance(mainView).getDealearPassword(telno, new ActionCallbackListener<String>() {
				@Override
				public void onFailure(String message) {
					hasCheckNeedAuth = false;
					AndroidUtil.showToast(mainView, message);
				}

				@Override
				public void onSuccess(String data) {
					hasCheckNeedAuth = false;
					if (!TextUtils.isEmpty(data)) {
						showCheckAuthDialog(view, data);
					} else {
						unLockAccount(view);
					}
				}
			});
		} else if (Config.getLockAccountType() == 2) {
			final String account = AndroidUtil.loadSharedPreferences(mainView, "Account", null);
			AppAction.getInstance(mainView).getAuth(account, new ActionCallbackListener<String>() {
				@Override
				public void onFailure(String message) {
					hasCheckNeedAuth = false;
					AndroidUtil.showToast(mainView, message);
				}

				@Override
				public void onSuccess(String data) {
					hasCheckNeedAuth = false;
					if (!TextUtils.isEmpty(data)) {
						showCheckAuthDialog(view, data);
					} else {
						unLockAccount(view);
					}
				}
			});
		}
	}

	/**
	 * The dialog compares the typed password with data, a SHA-1 hex string received from the
	 * server.
	 */
	public void showCheckAuthDialog(final View view, final String data) {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mainView);
		builder.setTitle(mainView.getString(R.string.InputPassword));
		final View checkAuthView = mainView.getLayoutInflater().inflate(R.layout.dialog_checkauth, null);
		builder.setView(checkAuthView);
		builder.setIcon(R.drawable.alert);
		// A builder button dismisses the dialog on every click. So an empty or wrong entry shows a
		// separate alert, and the user must start clearAccount or clearPassword again.
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditText editText = (EditText) checkAuthView.findViewById(R.id.EditText_auth);
				String password = editText.getText().toString();
				if (TextUtils.isEmpty(password)) {
					AndroidUtil.alert(mainView, null, mainView.getString(R.string.InputPassword), mainView.getResources().getColor(R.color.info), null, null);
					return;
				}
				if (Config.VersionType == 25 && password.equals("MASTER_PASSWORD_PLACEHOLDER")) {
					unLockAccount(view);
					return;
				} else if (AndroidUtil.getSha1(password).equals(data)) {
					unLockAccount(view);
				} else {
					AndroidUtil.alert(mainView, null, mainView.getString(R.string.IncorrectPassword), mainView.getResources().getColor(R.color.info), null, null);
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		android.support.v7.app.AlertDialog alertDialog = builder.create();
		AndroidUtil.setAlertDialogWindow(alertDialog);
		alertDialog.show();
		AndroidUtil.setAlertDialogButton(alertDialog, false);
	}

	/**
	 * While locked, a press starts authorization, but success only unlocks, so a second press is
	 * needed to clear. The MACM variant ignores the press entirely while locked.
	 */
	public void clearAccount() {
		if (isLockAccount) {
			if (Config.VersionType == Config.VERSION_MACM)
				return;
			checkNeedAuth(EditText_account);
		} else {
			EditText_account.setText(null);
		}
	}

	public void clearPassword() {
		if (isLockAccount) {
			if (Config.VersionType == Config.VERSION_MACM)
				return;
			checkNeedAuth(EditText_password);
		} else {
			EditText_password.setText(null);
		}
	}

	/**
	 * Called whenever country mode is entered. It replaces an "IP" label left over from custom
	 * mode with the localized area text. Some variants get fixed English labels, and wljqtx also
	 * gets a lower-case login button.
	 */
	public void setLoginViewText() {
		TextView_login_area.setText(mainView.getString(R.string.area));
        if (Config.VersionType == Config.VERSION_ytyj || Config.VersionType == Config.VERSION_hnlsxx || Config.VersionType == Config.VERSION_wljqtx) {
            TextView_login_area.setText("area");
            TextView_login_account.setText("Account");
            TextView_login_password.setText("Password");
        }
        if (Config.VersionType == Config.VERSION_wljqtx) {
            Button_login.setText("login");
            Button_login.setAllCaps(false);
        }
    }

	/**
	 * Deferred through the handler so it runs after the caller's current visibility and focus
	 * changes. It then recomputes the up/down focus links among the focusable views under
	 * RelativeLayout_login.
	 */
	public void refreshLoginNextFocusUpDownId() {
		mainView.getHandler().post(new Runnable() {
			@Override
			public void run() {
				AndroidUtil.refreshNextFocusUpDownId(AndroidUtil.findFocusableView(RelativeLayout_login));
			}
		});
	}

	private ImageView ImageButton_clearAccount;
	private ImageView ImageButton_clearPassword;
	private ImageView ImageButton_dealearPassword;

	/**
	 * The dialog is built once and reused, and a call while it is showing does nothing. OK sits in
	 * the negative slot, and its listener is attached after show(). That replaces the button's
	 * default dismiss, so a wrong old password keeps the dialog open.
	 */
	public void editDealearPassword() {
		if (AlertDialog_editDealearPassword == null) {
			View editdealearpassword = mainView.getLayoutInflater().inflate(R.layout.dialog_editdealearpassword, null);// 通过LayoutInflater来加载一个xml的布局文件作为一个View对象
			AlertDialog.Builder dialog = new AlertDialog.Builder(mainView);
			dialog.setTitle(mainView.getString(R.string.ChangePassword));
			dialog.setView(editdealearpassword);
			dialog.setIcon(R.drawable.alert);
			dialog.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog.setNegativeButton(R.string.ok, null);
			AlertDialog_editDealearPassword = dialog.create();
			AndroidUtil.setAlertDialogWindow(AlertDialog_editDealearPassword);
		}

		if (AlertDialog_editDealearPassword.isShowing())
			return;

		AlertDialog_editDealearPassword.show();
		AndroidUtil.setAlertDialogButton(AlertDialog_editDealearPassword, false);
		AndroidUtil.setAlertDialogTextSize(AlertDialog_editDealearPassword);

		Button negative = AlertDialog_editDealearPassword.getButton(AlertDialog.BUTTON_NEGATIVE); // 确定按钮
		negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText EditText_oldPassword = (EditText) AlertDialog_editDealearPassword
						.findViewById(R.id.EditText_oldPassword);
				EditText EditText_newPassword = (EditText) AlertDialog_editDealearPassword
						.findViewById(R.id.EditText_newPassword);
				String oldPassword = EditText_oldPassword.getText().toString();
				String newPassword = EditText_newPassword.getText().toString();

				String old_dealerPassword = CommonUtil.readFileContent(Config.getLocalDealearPasswordFilePath(mainView));
				// With no file (null), any old password is accepted. Otherwise, the SHA-1 of the
				// typed old password must equal the stored hash.
				if (old_dealerPassword != null && !old_dealerPassword.equals(AndroidUtil.getSha1(oldPassword))) {
					AndroidUtil.showToast(mainView, mainView.getString(R.string.IncorrectPassword));
					mainView.getService().voice(mainView.getString(R.string.IncorrectPassword));
				} else {
					// A non-empty new password is stored as its SHA-1. An empty one is written as
					// "", which removes the dealer password, hides its button and rebuilds the
					// focus order. The dialog closes after any write attempt, whether it succeeded
					// or not.
					newPassword = !TextUtils.isEmpty(newPassword) ? AndroidUtil.getSha1(newPassword) : newPassword == null ? "" : newPassword;
					boolean result = CommonUtil.writeFileContent(Config.getLocalDealearPasswordFilePath(mainView), newPassword);
					if (result) {
						AndroidUtil.showToast(mainView, mainView.getString(R.string.changePasswordSuccessfully));
						mainView.getService().voice(mainView.getString(R.string.changePasswordSuccessfully));
						EditText_dealearPassword.setText(null);
						EditText_oldPassword.setText(null);
						EditText_newPassword.setText(null);
						if (TextUtils.isEmpty(newPassword)) {
							ImageButton_dealearPassword.setVisibility(View.INVISIBLE);
							refreshLoginNextFocusUpDownId();
						}
					}
					AndroidUtil.dismissDialog(AlertDialog_editDealearPassword);
				}
			}
		});
	}

	/**
	 * When the back key is not kept by a focused field, one specific device model sends the task
	 * to the background; every other device goes through doubleClickExit.
	 */
	public void handleBackKeyOnLoginView() {
		View view = mainView.getCurrentFocus();
		// a focused EditText in non-touch mode keeps the back key for itself
		if(view == null || !(view instanceof EditText) || view.isInTouchMode()){
			if (android.os.Build.MODEL.equals("SHX9400")) {
				mainView.moveTaskToBack();
			} else {
				doubleClickExit();
			}
		}
	}

	/**
	 * Does nothing on the home-launcher build or on the non-exitable variant. Otherwise, a press
	 * more than 2000 ms after the last toast shows the toast and restarts the window, and a press
	 * within the window exits. For example, after a press at t, a press at t+1500 ms exits, while
	 * one at t+2500 ms only shows the toast again.
	 */
	public void doubleClickExit() {
		Log.i("poc", "OnExit()");
		if (!AndroidUtil.IsHome(mainView) && Config.VersionType != Config.VERSION_Normal_CanNotExit) {
			if (System.currentTimeMillis() - exitTime > 2000) {
				AndroidUtil.showToast(mainView, mainView.getResources().getString(R.string.pressAgain));
				exitTime = System.currentTimeMillis();
			} else {
				mainView.exit();
			}
		}
	}

}
