/*
 * Builds and updates the compact login screen. initView inflates one of three layouts, chosen by
 * the stored skin and the configured view type. It then sizes every row's text, margins and icons
 * from the screen height. The Construct methods put that one view on screen only when nothing or
 * the welcome view is showing, and fill its labels from the service.
 */
package com.jaltatix.manager;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.jaltatix.MainView;
import com.jaltatix.R;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;
import com.jaltatix.view.MarqueeTextViewInterface;

//登录简约界面管理类
public class SimpleLoginViewManager {
	
	private static final String TAG = SimpleLoginViewManager.class.getSimpleName();
	private MainView mainView;
	/**
	 * Stays null when the skin is not black and the view type is neither 0 nor 1, and the
	 * findViewById calls that follow then throw.
	 */
	public View View_Login_Simple;
	private TextView TextView_setting;
	private TextView TextView_system_setting;
	private TextView TextView_groupName_simple;
	private TextView TextView_userName_simple;
	/**
	 * These views are also cast to TextView for text size, colour and icons, so the layout views
	 * must be of both types.
	 */
	private MarqueeTextViewInterface TextView_group_simple,TextView_name_simple,TextView_speech_simple;
	
	//构造方法
	public SimpleLoginViewManager(MainView mainView){
		this.mainView = mainView;
		initView();
	}

	//初始化界面
	public void initView(){
		AndroidUtil.getDp(mainView, R.dimen.dp25);
		AndroidUtil.getDp(mainView, R.dimen.dp30);
		AndroidUtil.getDp(mainView, R.dimen.dp100);
		// skin type 1: black skin
		int skinType = AndroidUtil.loadSharedPreferences(mainView, "SkinType", Constant.getDefaultSkinType());
		if(skinType == Constant.SkinType_Black){
			View_Login_Simple = mainView.getLayoutInflater().inflate(R.layout.login_simple_black, null);
		}else{
			if(Config.getSimpleLoginViewType() == 0){
				View_Login_Simple = mainView.getLayoutInflater().inflate(R.layout.login_simple, null);
			}else if(Config.getSimpleLoginViewType() == 1){
				View_Login_Simple = mainView.getLayoutInflater().inflate(R.layout.login_simple_new, null);
			}
		}
		TextView_name_simple = (MarqueeTextViewInterface)View_Login_Simple.findViewById(R.id.TextView_name_simple);
		TextView_group_simple = (MarqueeTextViewInterface)View_Login_Simple.findViewById(R.id.TextView_group_simple);
		TextView_speech_simple = (MarqueeTextViewInterface)View_Login_Simple.findViewById(R.id.TextView_speech_simple);
		TextView_setting = (TextView)View_Login_Simple.findViewById(R.id.TextView_setting);

		TextView_userName_simple = (TextView)View_Login_Simple.findViewById(R.id.TextView_userName);
		TextView_groupName_simple = (TextView)View_Login_Simple.findViewById(R.id.TextView_groupName);

		TextView_system_setting = (TextView)View_Login_Simple.findViewById(R.id.TextView_system_setting);

		TextView_group_simple.setText(mainView.getString(R.string.notInGroup));
		TextView_name_simple.setText(mainView.getString(R.string.nowIsNotLogged));
		TextView_speech_simple.setText(mainView.getString(R.string.FreeRightOfSpeech));
		// On board DJ027 the system-setting row is shown, which adds one to showCount below.
		if(Build.BOARD.equals("DJ027")){
			TextView_system_setting.setVisibility(View.VISIBLE);
		}
		// showCount is how many rows share the screen height: 6 for the default layout, or 4 with
		// top and bottom margins of 2 and 3 for the black skin or new layout.
		int showCount = 6;
		int marginTop = 0;
		int marginBottom = 0;
		if(skinType == Constant.SkinType_Black || Config.getSimpleLoginViewType() == 1){
			showCount = 4;
			marginTop = 2;
			marginBottom = 3;
		}
		if(AndroidUtil.isVisible(TextView_system_setting)){
			showCount++;
		}
		Log.i(TAG,"showCount:"+showCount);
		// Example: a screen height of 320 with a 24 status bar and 4 rows gives 296/4 = 74, minus
		// 5 of margins = 69, then capped to 25; 160 and 20 with 6 rows gives 140/6 = 23, which is
		// kept.
		int height = (AndroidUtil.getScreenHeightPixels(mainView)-AndroidUtil.getStatusBarHeight(mainView))/showCount;
		Log.i(TAG,"ScreenHeight:"+AndroidUtil.getScreenHeightPixels(mainView));
		Log.i(TAG,"StatusBarHeight:"+AndroidUtil.getStatusBarHeight(mainView));
		height = height-marginBottom-marginTop;
		Log.i(TAG,"line height:"+height);
		// The same number becomes the icon bounds in pixels and the text size via
		// setTextSize(float), which counts in sp.
		if(height>25){
			height = 25;
		}
		// Board DJ071 raises a height below 21 to 21, while board DJ059 with layout 0 always uses
		// 21, even above the cap result.
		if(Build.BOARD.equals("DJ071") && height<21){
			height = 21;
		}
		if(Build.BOARD.equals("DJ059") && Config.getSimpleLoginViewType() == 0){
			height = 21;
		}
		if(skinType == Constant.SkinType_Black || Config.getSimpleLoginViewType() == 1){
			// Icons are added only for the black skin or the new layout; setBounds is needed
			// because setCompoundDrawables draws at the bounds given.
			Drawable drawable_name = mainView.getResources().getDrawable(R.drawable.icon_user_thisgroup);
			drawable_name.setBounds(0, 0, height,height);
			((TextView)TextView_name_simple).setCompoundDrawables(drawable_name, null, null, null);
			Drawable drawable_group = mainView.getResources().getDrawable(R.drawable.icon_group);
			drawable_group.setBounds(0, 0, height,height);
			((TextView)TextView_group_simple).setCompoundDrawables(drawable_group, null, null, null);
			Drawable drawable_speech = mainView.getResources().getDrawable(R.drawable.icon_microphone);
			drawable_speech.setBounds(0, 0, height,height);
			((TextView)TextView_speech_simple).setCompoundDrawables(drawable_speech, null, null, null);

			Drawable drawable_setting = mainView.getResources().getDrawable(R.drawable.icon_app_setting);
			drawable_setting.setBounds(0, 0, height,height);
			TextView_setting.setCompoundDrawables(drawable_setting, null, null, null);

			Drawable drawable_system_setting = mainView.getResources().getDrawable(R.drawable.icon_set);
			drawable_system_setting.setBounds(0, 0, height,height);
			TextView_system_setting.setCompoundDrawables(drawable_system_setting, null, null, null);
		}
		((TextView)TextView_name_simple).setTextSize(height);
		// Every row gets the same text size and margins, so the row count used above matches the
		// layout.
		AndroidUtil.setViewMargin((TextView)TextView_name_simple, 0, marginTop, 0, marginBottom);
		((TextView)TextView_group_simple).setTextSize(height);
		AndroidUtil.setViewMargin((TextView)TextView_group_simple, 0, marginTop, 0, marginBottom);
		((TextView)TextView_speech_simple).setTextSize(height);
		AndroidUtil.setViewMargin((TextView)TextView_speech_simple, 0, marginTop, 0, marginBottom);
		TextView_setting.setTextSize(height);
		AndroidUtil.setViewMargin((TextView)TextView_setting, 0, marginTop, 0, marginBottom);

		TextView_system_setting.setTextSize(height);
		AndroidUtil.setViewMargin((TextView)TextView_system_setting, 0, marginTop, 0, marginBottom);

		TextView_userName_simple.setTextSize(height);
		AndroidUtil.setViewMargin((TextView)TextView_userName_simple, 0, marginTop, 0, marginBottom);

		TextView_groupName_simple.setTextSize(height);
		AndroidUtil.setViewMargin((TextView)TextView_groupName_simple, 0, marginTop, 0, marginBottom);

		TextView_group_simple.setIsFocused(true);
		TextView_name_simple.setIsFocused(true);
		TextView_speech_simple.setIsFocused(true);

		// The setting row is hidden after sizing and is not among the rows that change showCount,
		// so the row height stays the same.
		if(Build.BOARD.equals("DJ057") || Build.MODEL.equals("n96")){
			TextView_setting.setVisibility(View.GONE);
		}
	}


	/**
	 * When another screen is already shown, the view is not swapped in, but its labels are still
	 * reset.
	 */
	public void ConstructLoginView()
	{
		if(mainView.getContentView()==null || mainView.getContentView()==mainView.getWelcomeViewManager().getView())mainView.setContentView(View_Login_Simple);
		TextView_group_simple.setText(mainView.getString(R.string.notInGroup));
		TextView_name_simple.setText(mainView.getString(R.string.nowIsNotLogged));
	}

	/**
	 * Status text is shown in the speech row in the danger colour; ConstructMainView restores the
	 * normal colour.
	 */
	public void setLoginInfo(String string)
	{
		TextView_speech_simple.setText(string);
		((TextView)TextView_speech_simple).setTextColor(mainView.getResources().getColor(R.color.danger));
	}

	public View getView()
	{
		return View_Login_Simple;
	}

	public void ConstructMainView()
	{
		if(mainView.getContentView()==null || mainView.getContentView()==mainView.getWelcomeViewManager().getView())mainView.setContentView(View_Login_Simple);
		String name = mainView.getService().GetSelfName();
		TextView_name_simple.setText(name);
		setTalker(null);

		// White text on the black skin, black text on any other skin.
		int skinType = AndroidUtil.loadSharedPreferences(mainView, "SkinType", Integer.valueOf(Constant.getDefaultSkinType()));
		if(skinType == Constant.SkinType_Black){
			((TextView)TextView_speech_simple).setTextColor(Color.WHITE);
		}else{
			((TextView)TextView_speech_simple).setTextColor(Color.BLACK);
		}
	}


	/**
	 * With null, the row shows the last other speaker's name, or the free-to-speak text when there
	 * is none.
	 */
	public void setTalker(String name){
		if(name==null)
		{
			String otherSpeakUserName = mainView.getService().getLastOtherSpeakUserName();
			if(otherSpeakUserName!=null){
				TextView_speech_simple.setText(mainView.getService().getLastOtherSpeakUserName());
			}else{
				TextView_speech_simple.setText(mainView.getString(R.string.FreeRightOfSpeech));
			}
		}else{
			TextView_speech_simple.setText(name);
		}
	}

	/**
	 * The group label is the active group's name followed by its user count string, or the
	 * not-in-group text.
	 */
	public void updateTitle(){
		String gName = mainView.getService().GetActiveGroupName();
		if(mainView.getService().isNotInGroup())
			TextView_group_simple.setText(mainView.getString(R.string.notInGroup));
		else
			TextView_group_simple.setText(gName+mainView.getService().getUserCountString(mainView.getService().GetActiveGroupId()));
	}

	public void ConstructLoginingView()
	{
		if(mainView.getContentView()==null || mainView.getContentView()==mainView.getWelcomeViewManager().getView())mainView.setContentView(this.getView());
		setLoginInfo(mainView.getString(R.string.logining));
	}


}
