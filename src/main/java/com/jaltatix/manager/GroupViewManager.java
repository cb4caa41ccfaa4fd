/*
 * Drives one list screen that shows either groups or users, depending on PocService.ShowType: the
 * adapter reads PocService.FilterGroupList when it is 1 and PocService.FilterUserList otherwise,
 * and clicks, long clicks, filter edits and back presses are passed on to the service. initView is
 * run by the constructor and inflates the list layout and two popup menus, each chosen by skin and
 * build; showMenu resets and recomputes the popup buttons' visibility and tags every time it runs.
 * longClickPosition links popup and list: it is set when a menu opens for a row, painted by
 * getView, and cleared on dismiss. Selected positions are kept per ShowType, repeated item names
 * are not spoken twice, and refreshNextFocusId rebuilds the key-focus chain after any visibility
 * change.
 */
package com.jaltatix.manager;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatix.MainView;
import com.jaltatix.PocService;
import com.jaltatix.R;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.entity.Group;
import com.jaltatix.entity.MessageTag;
import com.jaltatix.entity.User;
import com.jaltatix.listener.EditTextFocusChangeListener;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.CommonUtil;
import com.jaltatix.util.Log;
import com.jaltatix.view.MarqueeTextViewInterface;

import java.util.ArrayList;

public class GroupViewManager {
	/**
	 * Root of the inflated screen. BackBtnClickListener and canShowMenu compare it by identity
	 * with mainView.getContentView() to tell whether this screen is the one being shown.
	 */
	public  View          View_Group;
	private ImageView ImageView_group_back;
	private MarqueeTextViewInterface TextView_title;
	private RelativeLayout RelativeLayout_title;
	private ListView ListView_userList;
	private MainView mainView;
	private UserListAdapter userListAdapter;
	/**
	 * Content root of the user popup. It is typed as View because two of the three inflate
	 * branches in initView do not cast the result.
	 */
	private View LinearLayout_userMenu;
	private View LinearLayout_groupMenu;
	private PopupWindow PopupWindow_userMenu;
	private PopupWindow PopupWindow_groupMenu;
	private PopupWindow PopupWindow_menu;
	
	private Button Button_callAlarm;
	private Button Button_monitorGroup;
	private Button Button_getTrack;
	private Button Button_usermenu_videoChat;
	private Button Button_usermenu_videoMonitor;
	private Button Button_usermenu_videoCall;
	private Button Button_usermenu_videoBackhaul;
	private Button Button_usermenu_AudioChat;
	private Button Button_usermenu_AutoChat;
	private Button Button_usermenu_inviteTmpGroup;
	private Button Button_usermenu_pullUserToGroup;
	private Button Button_usermenu_froceUserOutGroup;
	private Button Button_usermenu_forceExit;
	private Button Button_openUserMessagePopup;
	private Button Button_leaveGroup;
	private Button Button_openGroupMessagePopup;
	private Button Button_closeApplication;
	private Button Button_logout;
	private Button Button_openSettings;
	private Button Button_stickyOnTop;
	private Button Button_removeFromTop;
	private Button Button_openSystemSettings;
	private Button Button_BackToMainMenu;
	private ImageView ImageView_camera;
	private ImageView ImageView_VideoChat;
	private LinearLayout LinearLayout_menu;
	
	private MyPopupOnDismissListener myPopupOnDismissListener = new MyPopupOnDismissListener(); 
	private MyItemLongClickListener myItemLongClickListener = new MyItemLongClickListener();
	private TextView TextView_filter;
	private RelativeLayout RelativeLayout_filter;
	private EditText EditText_filter;
	/**
	 * Row index painted with the warning colour while a popup is open for it; -1 means no row.
	 * showMenu sets it only for a real row (position >= 0), and MyPopupOnDismissListener resets
	 * it.
	 */
	private int longClickPosition = -1;
	/**
	 * One remembered position per ShowType (1, 2, 3), so moving between group list, user list and
	 * buddy list can restore each list's cursor through setUserListViewSelection.
	 */
	private int groupSelectedPosition;
	private int userSelectedPosition;
	private int buddySelectedPosition;
	/**
	 * Starts false, so voiceSelectedItem skips the buddy-list entry until some other item name has
	 * been spoken or setNeedVoiceBuddyList turns it on.
	 */
	private boolean needVoiceBuddyList = false;
	/**
	 * Updated only when a selection arrives while the list has focus; read by callers through
	 * getLastSelectItemTime.
	 */
	private long lastSelectItemTime;
	/**
	 * Name most recently passed to voiceBroadcast. An item is spoken only if its name differs from
	 * this; resetLastVoiceItemName sets it to an empty string so the next real name counts as new.
	 */
	private String lastVoiceItemName;
	/**
	 * A single shared instance, so the removeCallbacks call at the top of voiceSelectedItem can
	 * cancel every pending delayed post of it.
	 */
	private VoiceSelectedItemCallBack voiceSelectedItemCallBack = new VoiceSelectedItemCallBack();
	private int skinType;
	/**
	 * ColorDrawable(0) is a fully transparent colour. Both popups share it as their background.
	 */
	private ColorDrawable popupBackground;
	/**
	 * Set to true on the first touch of the list and never cleared here. On small screens showMenu
	 * keeps the message buttons only once a touch has happened.
	 */
	private boolean isTouchMode = false;
	private static final String TAG = GroupViewManager.class.getSimpleName();

	/**
	 * initView runs inside the constructor, so every view field it looks up is assigned before any
	 * other method can be called.
	 */
	public GroupViewManager(MainView mainView){
		this.mainView = mainView;
		popupBackground = new ColorDrawable(0);
		initView();
	}
	/**
	 * The steps run in a fixed order. First the layout is picked, then the list is wired, then the
	 * header and filter views are found, then both popups are built, then build-specific tweaks
	 * are applied. refreshNextFocusId runs last because it reads the visibilities set by the
	 * earlier steps.
	 */
	public void initView(){
		// Skin type comes from the "SkinType" shared preference, falling back to
		// Constant.getDefaultSkinType(). It picks the layouts here and the row styling in getView.
		skinType = AndroidUtil.loadSharedPreferences(mainView, "SkinType", (Integer)Constant.getDefaultSkinType()).intValue();
		 // The same three-way choice is repeated below for both popups. The black skin wins first,
		 // with a QiXiang-device variant. Next comes the blackwhite build, and otherwise the
		 // default layout is used.
		 if(skinType == Constant.SkinType_Black){
			 if(Config.isQiXiangDevice()){
				 View_Group = mainView.getLayoutInflater().inflate(R.layout.group_qixiang, null);
			 }else{
				 View_Group = mainView.getLayoutInflater().inflate(R.layout.group_black, null);
			 }			
		 }else if(Config.VersionType == Config.VERSION_yl_blackwhite){
			 View_Group = mainView.getLayoutInflater().inflate(R.layout.group_blackwhite, null);
		 }else{
			 View_Group = mainView.getLayoutInflater().inflate(R.layout.group, null);
		 }	
		 
		 ListView_userList = (ListView) View_Group.findViewById(R.id.UserListView);		 
		 ListView_userList.setOnItemClickListener(new UserListItemClickListener());
		 ListView_userList.setOnItemLongClickListener(myItemLongClickListener);
		 ListView_userList.setOnItemSelectedListener(new UserListItemSelectedListener());
		 // Being focusable in touch mode lets D-pad selection and the selected-item callbacks work
		 // even after the user has touched the screen.
		 ListView_userList.setFocusable(true);
		 ListView_userList.setFocusableInTouchMode(true);
		 ListView_userList.requestFocusFromTouch(); 
		 
		 userListAdapter = new UserListAdapter();
		 ListView_userList.setAdapter(userListAdapter);		   	
		
		// The listener returns false so the list still handles the touch as a normal click or
		// scroll; its only effect is to record that touch input has been used.
		ListView_userList.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				isTouchMode = true;
				return false;
			}
		});
		ImageView_group_back = (ImageView) View_Group.findViewById(R.id.ImageView_backGroup);
		
		ImageView_camera = (ImageView) View_Group.findViewById(R.id.ImageView_camera);
		ImageView_VideoChat = (ImageView) View_Group.findViewById(R.id.ImageView_VideoChat);
		 TextView_title = (MarqueeTextViewInterface) View_Group.findViewById(R.id.TextView_title);
		 RelativeLayout_title = (RelativeLayout) View_Group.findViewById(R.id.RelativeLayout_title);
		 TextView_filter = (TextView) View_Group.findViewById(R.id.TextView_filter);
		 RelativeLayout_filter = (RelativeLayout) View_Group.findViewById(R.id.RelativeLayout_filter);
		 EditText_filter = (EditText) View_Group.findViewById(R.id.EditText_filter);
		 LinearLayout_menu = (LinearLayout) View_Group.findViewById(R.id.LinearLayout_menu);
		 
		 if(Config.isSimpleViewVersion()){
			 AndroidUtil.setTextSize((TextView) TextView_title, 22);
		 }
		 setFilterViewVisibility();
		 // Some layouts have no filter field, hence the null check. Each text change is pushed by
		 // FilterTextWatcher into the service's group filter or user filter, depending on
		 // ShowType.
		 if(EditText_filter != null){
			 EditText_filter.addTextChangedListener(new FilterTextWatcher());
			 EditText_filter.setOnFocusChangeListener(new EditTextFocusChangeListener(mainView));
			 EditText_filter.setRawInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			 // A tap shows the soft keyboard explicitly, instead of relying on the focus change
			 // alone to bring it up.
			 EditText_filter.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Log.i(TAG, "EditText_filter:setOnClickListener");
					InputMethodManager imm = (InputMethodManager) mainView.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(EditText_filter, 0); 
				}
			});
		 }
		
		 ImageView_group_back.setFocusable(true);
		 ImageView_group_back.setOnClickListener(new BackBtnClickListener());		
		 // This placeholder title stays until updateTitle replaces it.
		 TextView_title.setText(mainView.getString(R.string.notInGroup));
		 TextView_title.setIsFocused(true);		
		
		if(skinType == Constant.SkinType_Black){
			if(Config.isQiXiangDevice()){
				LinearLayout_groupMenu = (LinearLayout) mainView.getLayoutInflater().inflate(R.layout.popup_groupmenu_qixiang, null);
			}else{
				LinearLayout_groupMenu = (LinearLayout) mainView.getLayoutInflater().inflate(R.layout.popup_groupmenu_black, null);
			}			
			// Black-skin popups span the full width because showMenu drops them under the title
			// bar. The other skins wrap their content and are centred on screen.
			PopupWindow_groupMenu = new PopupWindow(LinearLayout_groupMenu, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);	
		}
		else if(Config.VersionType == Config.VERSION_yl_blackwhite){
			LinearLayout_groupMenu = (LinearLayout) mainView.getLayoutInflater().inflate(R.layout.popup_groupmenu_blackwhite, null);
			PopupWindow_groupMenu = new PopupWindow(LinearLayout_groupMenu, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);	
		}else{
			LinearLayout_groupMenu = (LinearLayout) mainView.getLayoutInflater().inflate(R.layout.popup_groupmenu, null);
			PopupWindow_groupMenu = new PopupWindow(LinearLayout_groupMenu, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);	
		}	
		
		Button_monitorGroup = (Button)LinearLayout_groupMenu.findViewById(R.id.Button_monitorGroup);
		Button_leaveGroup = (Button) LinearLayout_groupMenu.findViewById(R.id.Button_leaveGroup);
		Button_openGroupMessagePopup = (Button) LinearLayout_groupMenu.findViewById(R.id.Button_openGroupMessagePopup);
		Button_closeApplication = (Button) LinearLayout_groupMenu.findViewById(R.id.Button_closeApplication);
		Button_logout = (Button) LinearLayout_groupMenu.findViewById(R.id.Button_logout);
		Button_openSettings = (Button) LinearLayout_groupMenu.findViewById(R.id.Button_openSettings);
		Button_stickyOnTop = (Button) LinearLayout_groupMenu.findViewById(R.id.Button_stickyOnTop);
		Button_removeFromTop = (Button) LinearLayout_groupMenu.findViewById(R.id.Button_removeFromTop);
		Button_openSystemSettings = (Button)LinearLayout_groupMenu.findViewById(R.id.Button_openSystemSettings);
		Button_BackToMainMenu = (Button)LinearLayout_groupMenu.findViewById(R.id.Button_BackToMainMenu);
		// A focusable popup receives key events, so D-pad keys move between its buttons instead of
		// reaching the list behind it.
		PopupWindow_groupMenu.setFocusable(true);
		PopupWindow_groupMenu.setBackgroundDrawable(popupBackground);	
		if(Config.VersionType == Config.VERSION_yl_blackwhite)
			PopupWindow_groupMenu.setBackgroundDrawable(new ColorDrawable(255));
		// Both popups share this dismiss listener, so closing either one clears the row highlight.
		PopupWindow_groupMenu.setOnDismissListener(myPopupOnDismissListener);
		
		if(skinType == Constant.SkinType_Black){
			if(Config.isQiXiangDevice()){
				LinearLayout_userMenu = (LinearLayout) mainView.getLayoutInflater().inflate(R.layout.popup_usermenu_qixiang, null);
			}else{
				LinearLayout_userMenu = (LinearLayout) mainView.getLayoutInflater().inflate(R.layout.popup_usermenu_black, null);
			}			
			PopupWindow_userMenu = new PopupWindow(LinearLayout_userMenu, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);		  
		}
		else if(Config.VersionType == Config.VERSION_yl_blackwhite){
			LinearLayout_userMenu = mainView.getLayoutInflater().inflate(R.layout.popup_usermenu_blackwhite, null);
			PopupWindow_userMenu = new PopupWindow(LinearLayout_userMenu, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		else{
			LinearLayout_userMenu = mainView.getLayoutInflater().inflate(R.layout.popup_usermenu, null);
			PopupWindow_userMenu = new PopupWindow(LinearLayout_userMenu, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		}
		Button_getTrack = (Button) LinearLayout_userMenu.findViewById(R.id.Button_getTrack);
		Button_usermenu_inviteTmpGroup = (Button) LinearLayout_userMenu.findViewById(R.id.Button_usermenu_inviteTmpGroup);
		Button_usermenu_pullUserToGroup = (Button) LinearLayout_userMenu.findViewById(R.id.Button_usermenu_pullUserToGroup);
		Button_usermenu_froceUserOutGroup = (Button) LinearLayout_userMenu.findViewById(R.id.Button_usermenu_froceUserOutGroup);
		Button_usermenu_forceExit = (Button) LinearLayout_userMenu.findViewById(R.id.Button_usermenu_forceExit);
		Button_openUserMessagePopup = (Button) LinearLayout_userMenu.findViewById(R.id.Button_openUserMessagePopup);
		Button_callAlarm = (Button) LinearLayout_userMenu.findViewById(R.id.Button_usermenu_callAlarm);
		Button_usermenu_videoChat = (Button) LinearLayout_userMenu.findViewById(R.id.Button_usermenu_videoChat);
		Button_usermenu_AudioChat = (Button) LinearLayout_userMenu.findViewById(R.id.Button_usermenu_AudioChat);
		Button_usermenu_videoBackhaul = (Button) LinearLayout_userMenu.findViewById(R.id.Button_usermenu_videoBackhaul);
		Button_usermenu_AutoChat = (Button) LinearLayout_userMenu.findViewById(R.id.Button_usermenu_AutoChat);
		Button_usermenu_videoMonitor = (Button) LinearLayout_userMenu.findViewById(R.id.Button_usermenu_videoMonitor);
		Button_usermenu_videoCall = (Button) LinearLayout_userMenu.findViewById(R.id.Button_usermenu_videoCall);
		Button_usermenu_videoBackhaul.setText(CommonUtil.UpperFirstLatter(mainView.getString(R.string.VideoUpload)));
		PopupWindow_userMenu.setFocusable(true);
		PopupWindow_userMenu.setBackgroundDrawable(popupBackground);
		PopupWindow_userMenu.setOnDismissListener(myPopupOnDismissListener);
		// In the yl_tt build the list gets a black background and 1-pixel dividers. As an ARGB
		// int, -1 is opaque white.
		if(Config.VersionType == Config.VERSION_yl_tt){
			View_Group.setBackgroundColor(mainView.getResources().getColor(R.color.black));
			ListView_userList.setDivider(new ColorDrawable(-1));
			ListView_userList.setDividerHeight(1);
		}
		// The back arrow starts visible only in Zfy builds. Later changes go through
		// setBackImageViewVisibility, which guards the same builds.
		if(Config.IsZfyVersion()){
			ImageView_group_back.setVisibility(View.VISIBLE);
		}else{
			ImageView_group_back.setVisibility(View.GONE);
		}
		if(Config.VersionType == Config.VERSION_yl_CircularScreen){
			View_Group.setPadding(15, View_Group.getPaddingTop(), 15, 15);
		}
		
		// The video-chat icon is moved into the menu bar in Zfy builds. It is removed from its old
		// parent first because an Android view cannot be added to a second parent, and its margins
		// are zeroed to fit the new container.
		if(Config.IsZfyVersion()){
			AndroidUtil.removeView(ImageView_VideoChat);
			LinearLayout_menu.addView(ImageView_VideoChat);
			AndroidUtil.setViewMargin(ImageView_VideoChat, 0, 0, 0, 0);
		}
		
		// The title bar height is set to one fifth of the screen height minus the status bar. For
		// example, a 1280 px screen with a 40 px status bar gives (1280-40)/5 = 248 px. getView
		// uses the same formula for row height.
		if(Config.isUniproDevice() && Config.IsPuxingVersion()){
			int height = (AndroidUtil.getScreenHeightPixels(mainView)-AndroidUtil.getStatusBarHeight(mainView))/5;
			AndroidUtil.updateViewSize(RelativeLayout_title, 
					LayoutParams.MATCH_PARENT, 
					height);
		}
		refreshNextFocusId();
	}
	/**
	 * requestFocusFromTouch makes the highlight of row 0 show even when the device is in touch
	 * mode.
	 */
	public void selectFirstItem() {
		ListView_userList.requestFocusFromTouch();
		AndroidUtil.setSelection(ListView_userList, 0);
	}
	/**
	 * Does nothing while the list is missing or not shown. Otherwise it restores the position
	 * remembered for the current ShowType.
	 */
	public void listViewRequestFocus(){
		if(ListView_userList == null || !ListView_userList.isShown()){
			return;
		}
		ListView_userList.setFocusable(true);
		ListView_userList.requestFocus();
		setUserListViewSelection();
	}
	/**
	 * Each popup that was built with myPopupOnDismissListener fires it when dismissed, clearing
	 * the row highlight.
	 */
	public void dismissPopupWindow() {
		AndroidUtil.dismissPopupWindow(PopupWindow_menu);
		AndroidUtil.dismissPopupWindow(PopupWindow_groupMenu);
		AndroidUtil.dismissPopupWindow(PopupWindow_userMenu);
	}
	public ListView getListView(){
		return ListView_userList;
	}
	/**
	 * v is the row view whose tag, a Group or User built by getView, describes the item. position
	 * is the row index, or -1 when no row applies. type 1 opens the user menu under the title
	 * (black skin) or centred; any other type right-aligns it under the title. Nothing happens
	 * unless the group view is showing and the current status is 2. Each branch first hides its
	 * buttons and then re-enables them by rules applied in order, so later rules override earlier
	 * ones.
	 */
	public void showMenu(View v, int position, int type) {	
		if(!mainView.isShowingGroupView()) return;
		if(mainView.getCurrentStatus() != 2) return;
		ViewGroup layout;
		// The group menu is used for ShowType 1; every other ShowType uses the user menu.
		if(PocService.ShowType == 1){
			// Logout is the only button left visible here; the rules below decide the rest.
			Button_leaveGroup.setVisibility(View.GONE);
			Button_monitorGroup.setVisibility(View.GONE);
			Button_openGroupMessagePopup.setVisibility(View.GONE);
			Button_closeApplication.setVisibility(View.GONE);
			Button_logout.setVisibility(View.VISIBLE);
			Button_openSettings.setVisibility(View.GONE);
			Button_stickyOnTop.setVisibility(View.GONE);
			Button_removeFromTop.setVisibility(View.GONE);
			// These two buttons may be absent from some popup layouts.
			if(Button_openSystemSettings != null){
				Button_openSystemSettings.setVisibility(View.GONE);
			}
			if(Button_BackToMainMenu != null){
				Button_BackToMainMenu.setVisibility(View.GONE);
			}
			AndroidUtil.setE320OnKeyListener(Button_leaveGroup);
			AndroidUtil.setE320OnKeyListener(Button_monitorGroup);
			AndroidUtil.setE320OnKeyListener(Button_openGroupMessagePopup);
			AndroidUtil.setE320OnKeyListener(Button_closeApplication);
			AndroidUtil.setE320OnKeyListener(Button_logout);
			AndroidUtil.setE320OnKeyListener(Button_openSettings);
			AndroidUtil.setE320OnKeyListener(Button_stickyOnTop);
			AndroidUtil.setE320OnKeyListener(Button_removeFromTop);
			AndroidUtil.setE320OnKeyListener(Button_openSystemSettings);
			AndroidUtil.setE320OnKeyListener(Button_BackToMainMenu);
			if(Config.isSimpleViewVersion()){
				AndroidUtil.setTextSize(Button_leaveGroup, 22);
				AndroidUtil.setTextSize(Button_monitorGroup, 22);
				AndroidUtil.setTextSize(Button_openGroupMessagePopup, 22);
				AndroidUtil.setTextSize(Button_closeApplication, 22);
				AndroidUtil.setTextSize(Button_logout, 22);
				AndroidUtil.setTextSize(Button_openSettings, 22);
				AndroidUtil.setTextSize(Button_stickyOnTop, 22);
				AndroidUtil.setTextSize(Button_removeFromTop, 22);
				AndroidUtil.setTextSize(Button_openSystemSettings, 22);
				AndroidUtil.setTextSize(Button_BackToMainMenu, 22);
			}
			// In the DongAng build the logout label is replaced with fixed literals for
			// simplified-Chinese and for Hong Kong or Taiwan locales.
			if(Config.VersionType == Config.VERSION_DongAng){
				if(AndroidUtil.isCNLanguage()){
					Button_logout.setText("注销登出");
				}else if(AndroidUtil.isHKLanguage() || AndroidUtil.isTWLanguage()){
					Button_logout.setText("註銷登出");
				}
			}
			// Group-specific buttons need position > minPosition. With minPosition 0, row 0 and
			// the no-row case (-1) get none of them. When Config.needHideFriend() is true,
			// minPosition -1 lets row 0 qualify, while -1 still does not.
			int minPosition = 0;
			if(Config.needHideFriend()){
				minPosition = -1;
			}
			if(position > minPosition){
				// This Group is the fresh copy that getView put in the row tag, so it carries the
				// displayed name.
				Group group = (Group) v.getTag();
				long groupId = group.getGroupId();
				// Privilege 64 gates the monitor button. Its label toggles with the service's
				// current monitoring state for this group, and its tag holds the group id.
				if(mainView.getService().hasPrivilege(64)){
					if(mainView.getService().hasMonitorGroup(groupId)){
						Button_monitorGroup.setText(mainView.getString(R.string.cancelMonitorGroup));
					}else{
						Button_monitorGroup.setText(mainView.getString(R.string.monitorGroup));
					}
					Button_monitorGroup.setTag(groupId);
					Button_monitorGroup.setVisibility(View.VISIBLE);
				}
				// The second MessageTag argument is 1 for a group here and 0 for a user in the
				// user branch.
				MessageTag messageTag = new MessageTag(groupId, 1);
				messageTag.setName(group.getGroupName());
				Button_openGroupMessagePopup.setTag(messageTag);
				Button_openGroupMessagePopup.setVisibility(View.VISIBLE);
				// A "GroupTopIndex-<id>" preference above 0 marks the group as pinned. The menu
				// then offers removal instead of pinning, and getView paints pinned rows with the
				// gray selector.
				if(AndroidUtil.loadSharedPreferences(mainView, "GroupTopIndex-"+groupId, 0)>0){
					Button_removeFromTop.setTag(groupId);
					Button_removeFromTop.setVisibility(View.VISIBLE);
				}else{
					Button_stickyOnTop.setTag(groupId);
					Button_stickyOnTop.setVisibility(View.VISIBLE);
				}
			}
			if(mainView.getService().isInGroup()){
				Button_leaveGroup.setVisibility(View.VISIBLE);
			}
			AndroidUtil.IsHome(mainView);
			// On small screens the group message button is hidden unless the list was touched,
			// except in the L5 build, and settings is offered instead.
			if(mainView.isSmallScreen()){		
				if(Config.VersionType != Config.VERSION_L5){
					if(!isTouchMode) Button_openGroupMessagePopup.setVisibility(View.GONE);
				}
				Button_openSettings.setVisibility(View.VISIBLE);			
			}
			if(Config.isSimpleModeVersion()){
				Button_openSettings.setVisibility(View.VISIBLE);
			}
			// The build-specific overrides below are order-sensitive. For example, the Zfy rule
			// re-shows the message button that the small-screen rule hid, and a false
			// Config.enableMessageFunction() hides it again at the end regardless.
			if(Config.isSimpleViewVersion()){
				Button_openGroupMessagePopup.setVisibility(View.GONE);
				Button_logout.setVisibility(View.GONE);
				Button_openSettings.setVisibility(View.GONE);
			}	
			if(Config.VersionType == Config.VERSION_huafei || Config.VersionType == Config.VERSION_huafei2){
				Button_leaveGroup.setVisibility(View.GONE);
				Button_logout.setVisibility(View.GONE);
			}
			if(Config.IsZfyVersion()){
				Button_closeApplication.setVisibility(View.GONE);
				Button_logout.setVisibility(View.GONE);
			}
			if(Config.VersionType == Config.VERSION_lg){
				Button_closeApplication.setVisibility(View.GONE);
				Button_logout.setVisibility(View.GONE);				
			}
			// Zfy shows the group message button again for a real group row, undoing the
			// small-screen hiding above.
			if(Config.IsZfyVersion()){
				Button_openSettings.setVisibility(View.GONE);
				if(position > minPosition)
					Button_openGroupMessagePopup.setVisibility(View.VISIBLE);
			}
			if(Config.CanSendMessage()){
				if(position > minPosition){
					Button_openGroupMessagePopup.setVisibility(View.VISIBLE);
				}
			}		
			if(Config.VersionType == 273 
					|| Config.VersionType == 274
					|| Config.VersionType == 276){	
				Button_logout.setVisibility(View.GONE);
			}
			if(Config.VersionType == Config.VERSION_yl_blackwhite){	
				Button_stickyOnTop.setVisibility(View.GONE);
				Button_removeFromTop.setVisibility(View.GONE);
			}	
			if(Config.VersionType == Config.VERSION_EMIN){	
				Button_BackToMainMenu.setVisibility(View.VISIBLE);
			}	
			if(Config.VersionType == Config.VERSION_MACM){
				Button_logout.setVisibility(View.GONE);
			}
			if(!Config.enableMessageFunction()){
				Button_openGroupMessagePopup.setVisibility(View.GONE);
			}
			// Ctyon_GT shows both settings buttons, labelling them as app settings and system
			// settings so they can be told apart.
			if(Config.VersionType == Config.VERSION_Ctyon_GT){
				Button_openSettings.setVisibility(View.VISIBLE);
				Button_openSystemSettings.setVisibility(View.VISIBLE);
				Button_openSettings.setText("APP"+mainView.getString(R.string.setting));
				Button_openSystemSettings.setText(mainView.getString(R.string.system)+mainView.getString(R.string.setting));
			}
			// The inner container whose children are the buttons; the margin loop below walks its
			// children.
			layout = (ViewGroup) (ViewGroup) LinearLayout_groupMenu.findViewById(R.id.LinearLayout_groupMenu);
			
		}
		else{
			
			// User-menu branch. Every button is hidden first and the per-user tags are cleared, so
			// nothing from the previous user survives. A button only regains a friend id below
			// when that user's status is not 1.
			Button_openUserMessagePopup.setVisibility(View.GONE);
			AndroidUtil.setViewVisibility(Button_usermenu_videoChat, View.GONE);
			AndroidUtil.setViewVisibility(Button_usermenu_videoMonitor, View.GONE);
			AndroidUtil.setViewVisibility(Button_usermenu_videoCall, View.GONE);
			AndroidUtil.setViewVisibility(Button_usermenu_AudioChat, View.GONE);
			AndroidUtil.setViewVisibility(Button_usermenu_AutoChat, View.GONE);
			AndroidUtil.setViewVisibility(Button_usermenu_videoBackhaul, View.GONE);
			
			Button_getTrack.setVisibility(View.GONE);
			Button_callAlarm.setVisibility(View.GONE);
			Button_usermenu_inviteTmpGroup.setVisibility(View.GONE);
			Button_usermenu_pullUserToGroup.setVisibility(View.GONE);
			Button_usermenu_froceUserOutGroup.setVisibility(View.GONE);
			Button_usermenu_forceExit.setVisibility(View.GONE);
			
			AndroidUtil.setE320OnKeyListener(Button_usermenu_videoChat);
			AndroidUtil.setE320OnKeyListener(Button_usermenu_videoMonitor);
			AndroidUtil.setE320OnKeyListener(Button_usermenu_videoCall);
			AndroidUtil.setE320OnKeyListener(Button_usermenu_AudioChat);
			AndroidUtil.setE320OnKeyListener(Button_usermenu_videoBackhaul);
			AndroidUtil.setE320OnKeyListener(Button_usermenu_AutoChat);		
			AndroidUtil.setE320OnKeyListener(Button_getTrack);
			AndroidUtil.setE320OnKeyListener(Button_callAlarm);
			AndroidUtil.setE320OnKeyListener(Button_usermenu_inviteTmpGroup);
			AndroidUtil.setE320OnKeyListener(Button_usermenu_pullUserToGroup);
			AndroidUtil.setE320OnKeyListener(Button_usermenu_froceUserOutGroup);
			AndroidUtil.setE320OnKeyListener(Button_usermenu_forceExit);		
			AndroidUtil.setE320OnKeyListener(Button_openUserMessagePopup);
			
			Button_usermenu_inviteTmpGroup.setTag(null);
			Button_usermenu_pullUserToGroup.setTag(null);
			Button_usermenu_froceUserOutGroup.setTag(null);
			Button_usermenu_forceExit.setTag(null);	
			
			if(Config.isSimpleViewVersion()){
				AndroidUtil.setTextSize(Button_usermenu_inviteTmpGroup, 22);
				AndroidUtil.setTextSize(Button_usermenu_pullUserToGroup, 22);
				AndroidUtil.setTextSize(Button_usermenu_froceUserOutGroup, 22);
				AndroidUtil.setTextSize(Button_usermenu_forceExit, 22);
				AndroidUtil.setTextSize(Button_callAlarm, 22);
				AndroidUtil.setTextSize(Button_getTrack, 22);
				AndroidUtil.setTextSize(Button_usermenu_videoBackhaul, 22);
				AndroidUtil.setTextSize(Button_usermenu_AutoChat, 22);
				AndroidUtil.setTextSize(Button_usermenu_AudioChat, 22);
				AndroidUtil.setTextSize(Button_usermenu_videoCall, 22);
				AndroidUtil.setTextSize(Button_usermenu_videoMonitor, 22);
				AndroidUtil.setTextSize(Button_usermenu_videoChat, 22);
				AndroidUtil.setTextSize(Button_openUserMessagePopup, 22);
			}
			// showOperate decides whether the management buttons (pull in, force out, invite,
			// force exit) are considered at all.
			boolean showOperate = false;
			if(position >= 0){
				User user = (User) v.getTag();
				long friendId = user.getId();
				int friendStatus = user.getStatus();
				// The message and call-alarm buttons carry a MessageTag with the user id and name.
				MessageTag messageTag = new MessageTag(friendId,0);
				messageTag.setName(user.getName());
				Button_openUserMessagePopup.setTag(messageTag);
				Button_openUserMessagePopup.setVisibility(View.VISIBLE);
				if(Config.enableCallAlarm()){
					Button_callAlarm.setTag(messageTag);
					Button_callAlarm.setVisibility(View.VISIBLE);
				}
				// For a status-1 user the management buttons appear only when some users are
				// checked; these buttons then get no friend id tag. Any other status tags every
				// action button with this user's id and considers the call and chat buttons.
				if(friendStatus == 1){
					if(mainView.getService().getCheckedUserIds().size() == 0) showOperate = false;
					else showOperate = true;
				}
				else{
					showOperate = true;
					Button_usermenu_pullUserToGroup.setTag(friendId);
					Button_usermenu_froceUserOutGroup.setTag(friendId);
					Button_usermenu_inviteTmpGroup.setTag(friendId);
					Button_usermenu_forceExit.setTag(friendId);
					AndroidUtil.setViewTag(Button_usermenu_videoChat, friendId);
					AndroidUtil.setViewTag(Button_usermenu_videoMonitor, friendId);
					AndroidUtil.setViewTag(Button_usermenu_videoCall, friendId);
					AndroidUtil.setViewTag(Button_usermenu_AudioChat, friendId);
					AndroidUtil.setViewTag(Button_usermenu_AutoChat, friendId);
					AndroidUtil.setViewTag(Button_usermenu_videoBackhaul, friendId);
					// Video chat, backhaul and AutoChat need a camera plus privilege 16384.
					// Monitor and call need privilege 16384 and a false hasVideoPrivilege(1) or
					// hasVideoPrivilege(2) respectively. Audio chat is always offered at this
					// step.
					if(mainView.getService().HasCamera() 
							&& mainView.getService().hasPrivilege(16384)){
						AndroidUtil.setViewVisibility(Button_usermenu_videoChat, View.VISIBLE);
						AndroidUtil.setViewVisibility(Button_usermenu_videoBackhaul, View.VISIBLE);	
						AndroidUtil.setViewVisibility(Button_usermenu_AutoChat, View.VISIBLE);
					}
					if(mainView.getService().hasPrivilege(16384) 
							&& !mainView.getService().hasVideoPrivilege(1)){			
						AndroidUtil.setViewVisibility(Button_usermenu_videoMonitor, View.VISIBLE);
					}	
					if(mainView.getService().hasPrivilege(16384) 
							&& !mainView.getService().hasVideoPrivilege(2)){				
						AndroidUtil.setViewVisibility(Button_usermenu_videoCall, View.VISIBLE);
					}
					AndroidUtil.setViewVisibility(Button_usermenu_AudioChat, View.VISIBLE);
					
					// Runs after the call and chat buttons are shown, so it can hide those that
					// conflict with existing video sessions.
					checkVideoSessionMenu(friendId);
				}	
				if(PocService.ShowType == 2)
					Button_getTrack.setTag(friendId);
			}
			else{
				// Without a row the menu acts on the checked users. If none are checked, an alert
				// is raised and no popup opens.
				if(mainView.getService().getCheckedUserIds().size() == 0){
					AndroidUtil.alert(mainView, null, mainView.getString(R.string.PleaseSelectUser), 
							mainView.getResources().getColor(R.color.info), null, null);		
					return;
				}
				showOperate = true;
			}		
			// Pull-in and force-out need the user to be in a group, ShowType 2 and privilege 512.
			// Invite needs privilege 2, and force exit needs privilege 512.
			if(showOperate){
				if(mainView.getService().isInGroup()){
					if(PocService.ShowType == 2){
						if(mainView.getService().hasPrivilege(512)){
							Button_usermenu_pullUserToGroup.setVisibility(View.VISIBLE);
							Button_usermenu_froceUserOutGroup.setVisibility(View.VISIBLE);
						}
					}				
				}	
				if(mainView.getService().hasPrivilege(2)){
					Button_usermenu_inviteTmpGroup.setVisibility(View.VISIBLE);
				}
				if(mainView.getService().hasPrivilege(512)){
					Button_usermenu_forceExit.setVisibility(View.VISIBLE);
				}		
			}
			// Small screens drop the track button, and also the message button unless touch was
			// used or the build is L5.
			if(mainView.isSmallScreen()){
				Button_getTrack.setVisibility(View.GONE);
				if(Config.VersionType != Config.VERSION_L5){
					if(!isTouchMode) Button_openUserMessagePopup.setVisibility(View.GONE);
				}
				
			}
			if(Config.isSimpleViewVersion()){
				AndroidUtil.setViewVisibility(Button_usermenu_videoChat, View.GONE);
				AndroidUtil.setViewVisibility(Button_usermenu_videoMonitor, View.GONE);
				AndroidUtil.setViewVisibility(Button_usermenu_videoCall, View.GONE);
				AndroidUtil.setViewVisibility(Button_usermenu_AudioChat, View.GONE);
				AndroidUtil.setViewVisibility(Button_usermenu_AutoChat, View.GONE);
				AndroidUtil.setViewVisibility(Button_usermenu_videoBackhaul, View.GONE);
				Button_usermenu_forceExit.setVisibility(View.GONE);
				Button_getTrack.setVisibility(View.GONE);
				Button_openUserMessagePopup.setVisibility(View.GONE);
			}
			if(Config.VersionType == Config.VERSION_yl_tt){
				Button_usermenu_pullUserToGroup.setVisibility(View.GONE);
				Button_usermenu_froceUserOutGroup.setVisibility(View.GONE);
				Button_usermenu_forceExit.setVisibility(View.GONE);	
			}
			// While a temporary group exists, every management button is hidden regardless of
			// privileges.
			if(mainView.getService().HasTmpGroup()){
				Button_usermenu_inviteTmpGroup.setVisibility(View.GONE);
				Button_usermenu_pullUserToGroup.setVisibility(View.GONE);
				Button_usermenu_froceUserOutGroup.setVisibility(View.GONE);
				Button_usermenu_forceExit.setVisibility(View.GONE);	
			}
			if(Config.VersionType == Config.VERSION_huafei2){
				Button_usermenu_pullUserToGroup.setVisibility(View.GONE);
				Button_usermenu_froceUserOutGroup.setVisibility(View.GONE);	
			}
			// This re-shows the message button for Zfy or message-capable builds, even when
			// small-screen or simple-view rules hid it. enableMessageFunction can still hide it
			// again below.
			if(Config.IsZfyVersion() || Config.CanSendMessage()){
				Button_openUserMessagePopup.setVisibility(View.VISIBLE);
			}
			if(Config.VersionType == 274 ){
				AndroidUtil.setViewVisibility(Button_usermenu_videoChat, View.GONE);
				AndroidUtil.setViewVisibility(Button_usermenu_videoMonitor, View.GONE);
				AndroidUtil.setViewVisibility(Button_usermenu_videoCall, View.GONE);
				AndroidUtil.setViewVisibility(Button_usermenu_AudioChat, View.GONE);
				AndroidUtil.setViewVisibility(Button_usermenu_AutoChat, View.GONE);
				AndroidUtil.setViewVisibility(Button_usermenu_videoBackhaul, View.GONE);
			}
			
			// The user's "EnableAudioChat" preference, with the Constant default, can hide audio
			// chat after the privilege checks.
			boolean EnableAudioChat = AndroidUtil.loadSharedPreferences(mainView, "EnableAudioChat", 
					Constant.getDefaultEnableAudioChat(mainView));
			if(!EnableAudioChat){
				AndroidUtil.setViewVisibility(Button_usermenu_AudioChat, View.GONE);
			}
			if(!Config.enableMessageFunction()){
				Button_openUserMessagePopup.setVisibility(View.GONE);
			}
			if(Config.VersionType == Config.VERSION_TKLY || Config.VersionType == Config.VERSION_HSON){
				AndroidUtil.setViewVisibility(Button_usermenu_AutoChat, View.GONE);
			}
			layout = (ViewGroup) (ViewGroup) LinearLayout_userMenu.findViewById(R.id.LinearLayout_userMenu);
		}		
		// The loop below walks the children from last to first, so the first visible child it
		// meets is the bottom one. For example, with children A visible, B gone and C visible, C
		// gets margin 0, A gets a 2 px bottom margin, and visibleCount ends at 2.
		int visibleCount = 0;	
		boolean isFirst = true;
		// the last visible item gets no bottom margin, the others a 2px gap
		for(int i = layout.getChildCount() -1 ; i>=0 ;i--){
			View subView = (View) layout.getChildAt(i);
			if(subView.getVisibility() == View.VISIBLE){
				visibleCount +=1;			
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) subView.getLayoutParams();
				if(isFirst){
					layoutParams.setMargins(0, 0, 0, 0);
					isFirst = false;
				}
				else layoutParams.setMargins(0, 0, 0, 2);
				subView.setLayoutParams(layoutParams);
			}
		}
		// If no button is visible, no popup opens. The user menu, outside the blackwhite build,
		// also shows the select-user alert.
		if(visibleCount == 0){
			if(PocService.ShowType != 1 && Config.VersionType != Config.VERSION_yl_blackwhite){
				AndroidUtil.alert(mainView, null, mainView.getString(R.string.PleaseSelectUser), 
						mainView.getResources().getColor(R.color.info), null, null);		
			}
			return;
		}	
		// The group menu drops under the title bar for the black skin and is centred on screen
		// otherwise.
		if(PocService.ShowType == 1){
			if(skinType == Constant.SkinType_Black){
				AndroidUtil.showAsDropDown(mainView, PopupWindow_groupMenu, RelativeLayout_title, 0, 0);
			}else{
				AndroidUtil.showAtLocation(mainView, PopupWindow_groupMenu, Gravity.CENTER, 0, 0);
			}						
		}
		else{			
			if(type == 1){
				if(skinType == Constant.SkinType_Black){
					AndroidUtil.showAsDropDown(mainView, PopupWindow_userMenu, RelativeLayout_title, 0, 0);
				}else{
					AndroidUtil.showAtLocation(mainView, PopupWindow_userMenu, Gravity.CENTER, 0, 0);
				}				
			}
			else{
				// Right-aligns the popup under the title, dp10 in from the right edge. The popup
				// content is measured first because it has not been laid out yet. For example, a
				// 720 px title, a 300 px popup and a dp10 of 20 px give an x offset of 720-300-20
				// = 400.
				int width = RelativeLayout_title.getWidth();
				LinearLayout_userMenu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				int popuWidth = LinearLayout_userMenu.getMeasuredWidth();
				int dp10 = mainView.getResources().getDimensionPixelOffset(R.dimen.dp10);
				AndroidUtil.showAsDropDown(mainView, PopupWindow_userMenu, RelativeLayout_title, width-popuWidth-dp10, 0);
			}
			
		}
		// The highlight is set only after the popup has been shown. notifyDataSetChanged makes
		// getView repaint that row with the warning colour.
		if(position >= 0) {
			longClickPosition = position;
			userListAdapter.notifyDataSetChanged();
		}
		Log.i(TAG, "showMenu");
	}
	/**
	 * Audio, AutoChat and video chat are hidden when this friend already has a video session or
	 * any bidirectional session exists. Call, monitor and backhaul are hidden when this friend has
	 * a session and every checked user also has one; with no checked users that second condition
	 * holds.
	 */
	public void checkVideoSessionMenu(long friendId){
		if(mainView.getVideoSessionManager().getVideoSession(friendId) != null
				|| mainView.getVideoSessionManager().existBidirectionalVideoSession()){
			AndroidUtil.setViewVisibility(Button_usermenu_AudioChat, View.GONE);
			AndroidUtil.setViewVisibility(Button_usermenu_AutoChat, View.GONE);
			AndroidUtil.setViewVisibility(Button_usermenu_videoChat, View.GONE);
		}
		boolean allCheckedHaveSession = true;
		if(mainView.getService().getCheckedUserIds().size() > 0){
			for(Long checkedUserId : mainView.getService().getCheckedUserIds()){
				if(mainView.getVideoSessionManager().getVideoSession(checkedUserId) == null){
					allCheckedHaveSession = false;
					break;
				}
			}
		}
		if(mainView.getVideoSessionManager().getVideoSession(friendId) != null && allCheckedHaveSession){
			AndroidUtil.setViewVisibility(Button_usermenu_videoCall, View.GONE);
			AndroidUtil.setViewVisibility(Button_usermenu_videoMonitor, View.GONE);
			AndroidUtil.setViewVisibility(Button_usermenu_videoBackhaul, View.GONE);
		}
		
	}
	/**
	 * Hiding is refused in Zfy builds and showing is refused in simple-view, blackwhite and watch
	 * builds. Any other value, such as INVISIBLE, passes through. The focus chain is rebuilt
	 * because the back arrow's visibility has changed.
	 */
	public void setBackImageViewVisibility(int visibility){
		if(visibility == View.GONE){
			if(Config.IsZfyVersion()){
				return;
			}	
		}
		else if(visibility == View.VISIBLE){
			if(Config.isSimpleViewVersion() 
					|| Config.VersionType == Config.VERSION_yl_blackwhite
					|| Config.VersionType == Config.VERSION_watch){
				return;
			}
		}
		ImageView_group_back.setVisibility(visibility);
		refreshNextFocusId();
	}

	/**
	 * Copies the service's filter for the current ShowType into the field. setText fires
	 * FilterTextWatcher, which writes the same value back to the service.
	 */
	public void updateFilter(){
		setFilterViewVisibility();
		if(EditText_filter!= null){
			if(PocService.ShowType == 1){
				EditText_filter.setText(mainView.getService().getGroupFilter());
				Log.i(TAG, "updateFilter:"+mainView.getService().getGroupFilter());
			}else{
				EditText_filter.setText(mainView.getService().getUserFilter());
				Log.i(TAG, "updateFilter:"+mainView.getService().getUserFilter());
			}		
		}
	}
	/**
	 * The filter bar shows only when the filter type is 2, the screen is not small, and this is
	 * not a user list while a temporary group exists. In every other case both views are hidden.
	 * The focus chain is rebuilt because the field may have joined or left it.
	 */
	public void setFilterViewVisibility() {
		if(RelativeLayout_filter != null){
			if(Config.getFilterType(mainView) == 2){
				if(!(PocService.ShowType != 1 && mainView.getService().HasTmpGroup())){
					if(!AndroidUtil.isSmallScreen(mainView)){
						RelativeLayout_filter.setVisibility(View.VISIBLE);	
						EditText_filter.setVisibility(View.VISIBLE);	
					}else{
						RelativeLayout_filter.setVisibility(View.GONE);
						EditText_filter.setVisibility(View.GONE);
					}					
				}else{
					RelativeLayout_filter.setVisibility(View.GONE);
					EditText_filter.setVisibility(View.GONE);
				}
			}else{
				RelativeLayout_filter.setVisibility(View.GONE);
				EditText_filter.setVisibility(View.GONE);
			}
			refreshNextFocusId();
		}
	}
	/**
	 * The same back arrow can be reached while either this view or the main view is the content
	 * view, so the click is routed to whichever manager owns the visible screen.
	 */
	public class BackBtnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(mainView.getContentView() == View_Group){
				handleBackKeyOnGroupView();
			}else if(mainView.getContentView() == mainView.getMainViewManager().getView()){
				mainView.getMainViewManager().handleBackKeyOnMainView();
			}			
		}
	}
	/**
	 * Only the user list (ShowType 2) is reset to its first row.
	 */
	public void resetUserSelectedPosition() {
		if(PocService.ShowType == 2){
			ListView_userList.requestFocusFromTouch();
			AndroidUtil.setSelection(ListView_userList, 0);
			Log.i("resetUserSelectedPosition", "setSelection:"+0);
		}
	}
	public View getView() {		
		return View_Group;
	}
	/**
	 * Cancels any pending delayed call first, so a burst of posts speaks only once. It returns
	 * early when the feature is off or nothing is selected. The name comes from the row tag, is
	 * passed through AndroidUtil.getZhName, and is spoken only when it differs from
	 * lastVoiceItemName. Exceptions are caught and logged.
	 */
	public void voiceSelectedItem() {
		try {		
			mainView.getHandler().removeCallbacks(voiceSelectedItemCallBack);
			if(!Config.needVoiceSelectedItemName()) return;			
			if(ListView_userList.getSelectedItemPosition() < 0) return;
			String itemName = null;
			View view = ListView_userList.getSelectedView();
			if(view != null){
				Object tag = view.getTag();
				if(tag instanceof Group){
					itemName =  ((Group)tag).getGroupName();
					// The buddy-list entry is skipped until needVoiceBuddyList becomes true.
					long groupId = ((Group)tag).getGroupId();
					// 4294967295 is the id of the buddy list entry
					if(!needVoiceBuddyList && groupId == 4294967295L) return;
				}
				else if(tag instanceof User){
					itemName =  ((User)tag).getName();
				}
			}
			itemName = AndroidUtil.getZhName(itemName);
			if(itemName != null && !itemName.equals(lastVoiceItemName)){
				boolean playRegardless ;
				// playRegardless is true when the service's last spoken text is still the previous
				// item name, and it is passed to voiceBroadcast.
				if(mainView.getService().getLastVoiceText().equals(lastVoiceItemName)){
					playRegardless = true;
				}else{
					playRegardless = false;
				}
				mainView.voiceBroadcast(itemName, playRegardless);
				lastVoiceItemName = itemName;
			}
			// Once any name other than the buddy-list label has been handled, the buddy-list entry
			// becomes speakable from then on.
			if(!itemName.equals(mainView.getString(R.string.buddyList)))
				needVoiceBuddyList = true;
		} catch (Exception e) {
			Log.e("voiceSelectedItem", e.getMessage());		
		}		
	}
	
	/**
	 * In the group list, the buddy-list id switches to ShowType 3, the active group switches to
	 * ShowType 2, and any other group is entered. In the user list the tap toggles the row's
	 * checkbox and the service's checked-id set. This needs status 2 and no temporary group.
	 */
	public class UserListItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			setUserListItemSelection(position); 
			if(PocService.ShowType == 1){
				Object tag = arg1.getTag();
				long groupId = ((Group)tag).getGroupId();
				if(groupId == 4294967295L){
					mainView.getService().changeShowType(3);
				}
				else{
					if(groupId == mainView.getService().GetActiveGroupId() )
					{
						mainView.getService().changeShowType(2);
					}
					else{
						mainView.getService().EnterGroup(groupId, true);
					}
				}
				// Every group-list tap resets the back mode to 0.
				mainView.setCurrentBackMode(0);
			}
			else{			
				if(mainView.getCurrentStatus() != 2) return; 
				Object tag = arg1.getTag();
				if(mainView.getService().HasTmpGroup() ) return;
				CheckBox cb = (CheckBox) arg1.findViewById(R.id.checker);
				if(cb.isChecked()){
					cb.setChecked(false);
					mainView.getService().getCheckedUserIds().remove(Long.valueOf(((User)tag).getId()));
				}
				else{
					// Status-1 users cannot be checked. The set is also capped by the
					// MaxInviteCount preference: for example, with a maximum of 5 and 5 already
					// checked, the tap is ignored.
					if(((User)tag).getStatus() == 1) return;
					int MaxInviteCount = AndroidUtil.loadSharedPreferences(mainView, Constant.MaxInviteCount, 
							Constant.getDefaultMaxInviteCount()).intValue();
					if (mainView.getService().getCheckedUserIds().size() >= MaxInviteCount) return;
					cb.setChecked(true);
					mainView.getService().getCheckedUserIds().add(Long.valueOf(((User)tag).getId()));
					mainView.getService().voice(mainView.getString(R.string.selectUser)+":"+AndroidUtil.getZhName(((User)tag).getName()), true);
				}
			}
		}   
    }
	
	/**
	 * Records the position under the current ShowType. Other ShowType values are ignored.
	 */
	public void setUserListItemSelection(int position){
		if(PocService.ShowType == 1){
			groupSelectedPosition = position;
		}else if(PocService.ShowType == 2){
			userSelectedPosition = position;
		}else if(PocService.ShowType == 3){
			buddySelectedPosition = position;
		}
	}
	public void setUserListViewSelection(){
		if(PocService.ShowType == 1){
			AndroidUtil.setSelection(ListView_userList, groupSelectedPosition);
			Log.i("setUserListViewSelection", "setSelection:"+groupSelectedPosition);
		}
		else if(PocService.ShowType == 2){
			AndroidUtil.setSelection(ListView_userList, userSelectedPosition);
		}
		else if(PocService.ShowType == 3){
			AndroidUtil.setSelection(ListView_userList, buddySelectedPosition);
		}
	}
	/**
	 * Posted to the handler, so it runs after work already queued there instead of immediately.
	 */
	public void setUserListSelection(final int position){
		mainView.getHandler().post(new Runnable(){
			@Override
			public void run() {
				ListView_userList.requestFocusFromTouch();	
				AndroidUtil.setSelection(ListView_userList, position);
				Log.i("setUserListSelection", "setSelection:"+position);
			} 
		});
		
	}
	/**
	 * Shows the current user filter as a label, hiding the label when the filter is empty.
	 */
	public void UpdateUserListFilter(){	
		String  filter = mainView.getService().getUserFilter(); 
		if(filter.length() > 0){
			TextView_filter.setText(filter);
			TextView_filter.setVisibility(View.VISIBLE);
		}else{
			TextView_filter.setVisibility(View.GONE);
		}
	}
	/**
	 * The ShowType check happens when the runnable runs, so the position is dropped if the screen
	 * has left the group list by then.
	 */
	public void setGroupListSelection(final int position){
		mainView.getHandler().post(new Runnable(){
			@Override
			public void run() {
				if(PocService.ShowType == 1){
					ListView_userList.requestFocusFromTouch();
					AndroidUtil.setSelection(ListView_userList, position);
					Log.i("setGroupListSelection", "setSelection:"+position);
				}
			}
		});
		
	} 
	/**
	 * getCount and getItem read the shared static lists on each call, so any change to those lists
	 * or to ShowType needs notifyDataSetChanged before the list uses them again.
	 */
	private class UserListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			int count = 0;
			if(PocService.ShowType == 1){
				count = PocService.FilterGroupList.size();
			}
			else{
				count = PocService.FilterUserList.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			Object obj = null;
			if(PocService.ShowType == 1){
				obj = PocService.FilterGroupList.get(position);
			}
			else{
				obj = PocService.FilterUserList.get(position);
			}
			return obj;
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView keeps the previous row's checkbox, colours, background and
			// visibilities. Each of these is reset below before this row's state is applied.
			View view;
			if(convertView == null){
				if(Config.VersionType == Config.VERSION_yl_blackwhite){
					view = mainView.getLayoutInflater().inflate(R.layout.userlist_item_blackwhite, null);
				}else{
					view = mainView.getLayoutInflater().inflate(R.layout.userlist_item, null);
				}				
			}
			else{
				view = convertView;
			}
			MarqueeTextViewInterface TextView_name = (MarqueeTextViewInterface)view.findViewById(R.id.name);
			CheckBox cb = (CheckBox)view.findViewById(R.id.checker);
			Button Button_getTracks = (Button) view.findViewById(R.id.Button_getUserTrack);
			Button Button_monitor = (Button) view.findViewById(R.id.Button_monitorGroup);
			ImageView ImageView_header = (ImageView) view.findViewById(R.id.header);
			ImageView ImageView_OpenMessagePopup = (ImageView) view.findViewById(R.id.ImageView_OpenMessagePopu);
			if(Config.isSimpleViewVersion()){
				AndroidUtil.setTextSize((TextView) TextView_name, 22);
			}
			
			cb.setChecked(false);
			((TextView)TextView_name).setTextColor(mainView.getResources().getColor(R.color.item_color));
			if((mainView.isBigScreen() && !mainView.hasUpDownKey()) || Config.VersionType == Config.VERSION_Digi){
				view.setBackgroundResource(R.drawable.selector_yellow_default_bigscreen);
			}else{
				view.setBackgroundResource(R.drawable.selector_yellow_default);
			}
			
			cb.setVisibility(View.GONE);
			Button_getTracks.setVisibility(View.GONE);
			Button_monitor.setVisibility(View.GONE);
			ImageView_OpenMessagePopup.setVisibility(View.GONE);
			// Group rows. The active group gets the selected style on big screens or the Digi
			// build, which overrides the gray style of a pinned group.
			if(PocService.ShowType == 1){
				String name = PocService.FilterGroupList.get(position).getGroupName();
				long groupId = PocService.FilterGroupList.get(position).getGroupId();
				int groupTopIndex = AndroidUtil.loadSharedPreferences(mainView, "GroupTopIndex-"+groupId, 0);
				Log.i(TAG, "getView:groupName:"+name+",GroupTopIndex:"+groupTopIndex);
				if(groupId != 4294967295L && groupTopIndex > 0){
					view.setBackgroundResource(R.drawable.selector_yellow_gray);
				}
				if(groupId == mainView.getService().GetActiveGroupId() && groupId != 4294967295L){
					if(mainView.isBigScreen() || Config.VersionType == Config.VERSION_Digi){
						view.setBackgroundResource(R.drawable.selector_selected);
						((TextView)TextView_name).setTextColor(mainView.getResources().getColor(R.color.white));
					}		
				}
				// The buddy-list id is shown with the buddy-list label. When counts are enabled it
				// appends "(total/online)": 12 users with 5 online gives "(12/5)".
				if(groupId == 4294967295L){
					name = mainView.getString(R.string.buddyList);		
					if(skinType == Constant.SkinType_Black){
						ImageView_header.setImageResource(R.drawable.icon_group);
					}else{
						ImageView_header.setImageResource(R.drawable.buddy);
					}
					int GroupIdx = mainView.getService().getGroupIdx(groupId);
					int UserCount = mainView.getService().getGroupUserCount(GroupIdx);
					int OnlineUserCount = mainView.getService().getOnlineUserCount(GroupIdx);	
					String userCountString = "("+UserCount+"/"+OnlineUserCount+")";
					if(Config.showGroupUserCount()){
						TextView_name.setText(name+userCountString);
					}else{
						TextView_name.setText(name);
					}	
				}
				else{
					if(skinType == Constant.SkinType_Black){
						ImageView_header.setImageResource(R.drawable.icon_group);
					}else{
						ImageView_header.setImageResource(R.drawable.group);
					}					
					// Privilege 64 shows an inline monitor button tagged with the group id. Its
					// icon shows whether the group is being monitored.
					if(mainView.getService().hasPrivilege(64)){
						Button_monitor.setTag(groupId);
						Button_monitor.setVisibility(View.VISIBLE);
						if(mainView.getService().hasMonitorGroup(mainView.getService().getGroupIdx(groupId))){
							if(skinType == Constant.SkinType_Black){
								Button_monitor.setBackgroundResource(R.drawable.icon_monitored);
							}else{
								Button_monitor.setBackgroundResource(R.drawable.monitored);
							}							
						}
						else{
							if(skinType == Constant.SkinType_Black){
								Button_monitor.setBackgroundResource(R.drawable.icon_monitor);
							}else{
								Button_monitor.setBackgroundResource(R.drawable.monitor);
							}
						}
					}
					// A temporary group gets a suffix instead of a user count.
					int isTmpGroup = mainView.getService().GroupIsTmpGroup(mainView.getService().getGroupIdx(groupId));
					if(isTmpGroup == 1){					
						TextView_name.setText(name+"("+mainView.getString(R.string.temporaryGroup)+")");
					}else{
						if(Config.showGroupUserCount()){
							TextView_name.setText(name+mainView.getService().getUserCountString(groupId));
						}else{
							TextView_name.setText(name);
						}			
					}				
				}
				// The tag is a new Group carrying the displayed name, so for the buddy-list entry
				// it holds the buddy-list label. The click listener, showMenu and
				// voiceSelectedItem read this tag.
				Group group = new Group(); 
				group.setGroupId(groupId);
				group.setGroupName(name);	
				view.setTag(group);
			}
			else{	
				// User rows. A checkbox appears only when the shown group is not temporary, and it
				// is pre-checked from the service's checked-id set so checks survive scrolling and
				// recycling.
				int index = mainView.getService().getShowGroupIdx();
				String name = PocService.FilterUserList.get(position).getName();
				int status = PocService.FilterUserList.get(position).getStatus();
				long friendId = PocService.FilterUserList.get(position).getId();				
				TextView_name.setText(name);						
				if(skinType == Constant.SkinType_Black){
					// Status 1, 2 and 3 each select their own icon, with a separate icon set for
					// the black skin.
					if(status == 1) ImageView_header.setImageResource(R.drawable.icon_user_offline);
					else if(status == 2)ImageView_header.setImageResource(R.drawable.icon_user);
					else if(status == 3)ImageView_header.setImageResource(R.drawable.icon_user_thisgroup);
				}else{
					if(status == 1) ImageView_header.setImageResource(R.drawable.status_offline);
					else if(status == 2)ImageView_header.setImageResource(R.drawable.status_othergroup);
					else if(status == 3)ImageView_header.setImageResource(R.drawable.status_online);
				}			
				if(mainView.getService().GroupIsTmpGroup(index) == 0){
					cb.setVisibility(View.VISIBLE);
					if(mainView.getService().getCheckedUserIds().contains(friendId)){
						cb.setChecked(true);
					}
				}
				// The tag is a new User holding id, status and name, which showMenu and the click
				// listener read.
				User user = new User();
				user.setId(friendId);
				user.setStatus(status);
				user.setName(name);
				view.setTag(user);
			}
			// The long-click highlight is applied here. The style overrides below run after it and
			// replace the background for their builds.
			if((position == longClickPosition && longClickPosition >= 0)){
				view.setBackgroundColor(mainView.getResources().getColor(R.color.warning));
				((TextView)TextView_name).setTextColor(mainView.getResources().getColor(R.color.white));
			}	
			if(mainView.isSmallScreen()){
				Button_getTracks.setVisibility(View.GONE);
				ImageView_OpenMessagePopup.setVisibility(View.GONE);
			}
			if(Config.VersionType == Config.VERSION_yl_tt){
				view.setBackgroundResource(R.drawable.selector_yellow_black);
				((TextView)TextView_name).setTextColor(mainView.getResources().getColor(R.color.white));
			}
			if(Config.VersionType == Config.VERSION_yl_blackwhite){
				view.setBackgroundColor(mainView.getResources().getColor(R.color.white));
				((TextView)TextView_name).setTextColor(mainView.getResources().getColor(R.color.black));
			}
			if(skinType == Constant.SkinType_Black){
				view.setBackgroundResource(R.drawable.selector_item_qixiang);			
				((TextView)TextView_name).setTextColor(mainView.getResources().getColor(R.color.white));	
				if(Config.isQiXiangDevice()){
					((TextView)TextView_name).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				}
				cb.setBackgroundResource(R.drawable.selector_checkbox_yellow);
			}
			if(Config.isUniproDevice() && Config.IsPuxingVersion()){
				// Uses the same one-fifth-screen height as the title bar, minus the row padding.
				// The text size, icon and monitor button follow that height, and the checkbox gets
				// two thirds: for example, a 240 px height gives a 160 px checkbox.
				int height = (AndroidUtil.getScreenHeightPixels(mainView)-AndroidUtil.getStatusBarHeight(mainView))/5;
				height = height - view.getPaddingTop() - view.getPaddingBottom();
				Log.i(TAG, "user item:height:"+height);
				((TextView)TextView_name).setTextSize(height);
				AndroidUtil.updateViewSize(ImageView_header, height, height);
				int checkerSize = height*2/3;
				AndroidUtil.updateViewSize(cb, checkerSize, checkerSize);
				AndroidUtil.updateViewSize(Button_monitor, height, height);
			}
			return view;

		}
	} 
	/**
	 * Only selections made while the list has focus are remembered, timestamped and spoken. A
	 * programmatic selection without focus leaves the saved position alone.
	 */
	class UserListItemSelectedListener implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
				long arg3) {	
			Log.i(TAG, "onItemSelected:"+position);
			Log.i(TAG, "hasFocus:"+ListView_userList.hasFocus());
			if(ListView_userList.hasFocus()){
				setUserListItemSelection(position); 
				voiceSelectedItem();
				lastSelectItemTime = System.currentTimeMillis();
			}
			
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
	/**
	 * Returning true consumes the long press, so the item click does not also fire. The DJ057
	 * board and the tid builds consume it without opening a menu.
	 */
	public class MyItemLongClickListener implements AdapterView.OnItemLongClickListener{
		@Override
		public boolean onItemLongClick(AdapterView<?> adapter, View view,
				int position, long arg3) {
			if(Build.BOARD.equals("DJ057")){
				return true;
			}
			if(Config.VersionType != Config.VERSION_tid && Config.VersionType != Config.VERSION_TID_Halo){
				showMenu(view, position, 1);
			}			
			return true;
		}

    }
	
	public void setNeedVoiceBuddyList(boolean need){
		needVoiceBuddyList = need;
	}
	
	public long getLastSelectItemTime(){
		return lastSelectItemTime;
	}
	
	public int getGroupSelectedPosition(){
		return groupSelectedPosition;
	}
	/**
	 * Clears the highlight, asks mainView to intercept the Unipro back key again, and repaints the
	 * rows.
	 */
	class MyPopupOnDismissListener implements PopupWindow.OnDismissListener{
		@Override
		public void onDismiss() {
        	longClickPosition = -1;
        	mainView.setNeedInterceptUniproBackKey(true);
 			userListAdapter.notifyDataSetChanged();
        }
	}
	/**
	 * Besides repainting the rows, this refreshes the camera and video-chat icons, which depend on
	 * service state.
	 */
	public void notifyDataSetChanged() {
		if(userListAdapter != null){
			userListAdapter.notifyDataSetChanged();
		}		
		updateVideoImageViewVisibility();
	}
	/**
	 * A menu is allowed only when the current status is 2, and either this view is the content
	 * view or the main view is showing its group page.
	 */
	public boolean canShowMenu(){
		if(mainView.getCurrentStatus() != 2) return false;
		if(mainView.getContentView() == View_Group 
				|| ( mainView.getContentView() == mainView.getMainViewManager().getView()
					  && mainView.getCurrentPage() == MainViewManager.Page_Group))
			return true;
		return false;
	}
	/**
	 * For key-driven menus: with list focus, the selected row and position are used (-1 if nothing
	 * is selected); otherwise the no-row path runs, which needs checked users.
	 */
	public void showMenu(){
		if(canShowMenu()){
			if(ListView_userList.hasFocus()){
				int position = ListView_userList.getSelectedItemPosition();
				View selectView = ListView_userList.getSelectedView();
				showMenu(selectView,position,1);
			}else{
				showMenu(null,-1,1);
			}
		}		
	}
	/**
	 * The title shows one of three cases: the buddy-list label (ShowType 3 with no temporary
	 * group), the not-in-group label, or the active group name. The condition reads as (not small
	 * screen and not simple mode) or simple view. When it holds the bare label is shown; otherwise
	 * it is prefixed with the user's own name, as in "Me(Team A)".
	 */
	public void updateTitle() {
		String groupName = mainView.getService().GetActiveGroupName();
		if(!mainView.getService().HasTmpGroup() && PocService.ShowType == 3){
			Log.e("UpdateGroup",mainView.getString(R.string.buddyList));
			if(!mainView.isSmallScreen() && !Config.isSimpleModeVersion() || Config.isSimpleViewVersion()){
				TextView_title.setText(mainView.getString(R.string.buddyList));
			}else{
				TextView_title.setText(mainView.getService().GetSelfName()+"("+mainView.getString(R.string.buddyList)+")");
			}			
		}
		else if(mainView.getService().isNotInGroup()){
			Log.e("UpdateGroup","isNotInGroup");
			if(!mainView.isSmallScreen() && !Config.isSimpleModeVersion() || Config.isSimpleViewVersion()){
				TextView_title.setText(mainView.getString(R.string.notInGroup));
			}else{
				TextView_title.setText(mainView.getService().GetSelfName()+"("+mainView.getString(R.string.notInGroup)+")");
			}	
		}
		else{
			Log.e("UpdateGroup",groupName);
			if(!mainView.isSmallScreen() && !Config.isSimpleModeVersion() || Config.isSimpleViewVersion()){
				TextView_title.setText(groupName);
			}else{
				TextView_title.setText(mainView.getService().GetSelfName()+"("+groupName+")");
			}				
		}
	}
	class VoiceSelectedItemCallBack implements Runnable{
		@Override
		public void run() {
			voiceSelectedItem();
		}
	}
	
	/**
	 * Only afterTextChanged acts. It sends the text to the group filter for ShowType 1 and to the
	 * user filter otherwise, and it does nothing while the service is null.
	 */
	class FilterTextWatcher implements TextWatcher{
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {	
		}		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			String filter = s.toString();
			Log.i(TAG, "FilterTextWatcher:afterTextChanged:"+filter);
			
			if(filter == null) return;
			
			if(mainView.getService() == null) return;
			
			if(PocService.ShowType == 1){
				mainView.getService().setGroupFilter(filter);
			}else{
				mainView.getService().setUserFilter(filter);
			}
		}		
	}
	/**
	 * Waits 500 ms before speaking. Each run cancels the other pending posts, so rapid scrolling
	 * speaks only once.
	 */
	public void postDelayedVoiceSelectedItemCallBack(){
		mainView.getHandler().postDelayed(voiceSelectedItemCallBack,500);
	}
	public void resetLastVoiceItemName(){
		lastVoiceItemName = "";
	}
	public void onUpdatePrivilege(){
		updateVideoImageViewVisibility();
	}
	/**
	 * Both icons are hidden first. The camera icon needs ShowType 1, status 2, a camera and
	 * privilege 16384, and is never shown in Zfy or watch builds. The video-chat icon also needs a
	 * "VideoChatObject" preference above 0 that resolves to a user the service knows.
	 */
	public void updateVideoImageViewVisibility(){
		ImageView_camera.setVisibility(View.GONE);
		if(ImageView_VideoChat != null){
			ImageView_VideoChat.setVisibility(View.GONE);
		}
		
		if(mainView.getCurrentStatus() == 2){
			if(mainView.getService() != null){
				if(PocService.ShowType == 1){
					if(mainView.getService().HasCamera() 
							&& mainView.getService().hasPrivilege(16384)){
						if(!Config.IsZfyVersion() && Config.VersionType != Config.VERSION_watch){
							ImageView_camera.setVisibility(View.VISIBLE);
						}
						long userId = AndroidUtil.loadSharedPreferences(mainView, "VideoChatObject", 0L);
						Log.i("updateVideoImageViewVisibility", "VideoChatObject:"+userId);
						if(userId > 0){
							User user = mainView.getService().getUser(userId);
							if(user != null){
								if(ImageView_VideoChat != null){
									ImageView_VideoChat.setVisibility(View.VISIBLE);
								}
								
							}
						}
					}					
				}
			}					
		}
		refreshNextFocusId();
	}
	/**
	 * When PocService.Status_Current is 2, back always returns to the main view. The group list
	 * returns only while the window has focus. The user or buddy list calls inviteTmpGroup when a
	 * temporary group exists and otherwise goes back to the group list.
	 */
	public void handleBackKeyOnGroupView() {
		if(PocService.Status_Current == 2){
			mainView.returnMainView();
		}else{
			if(PocService.ShowType == 1){
				if(mainView.hasWindowFocus()){
					mainView.returnMainView();
				}		
			}else{
				if(mainView.getService().HasTmpGroup()){
					mainView.getService().inviteTmpGroup();	
				}else{
					mainView.getService().changeShowType(1);
				}	
			}
		}
	}
	/**
	 * Collects the visible views in a fixed order (back arrow, video chat, camera, filter, list)
	 * and chains them for up/down and left/right keys. The list's left target is then pointed at
	 * the video-chat icon when that icon is shown.
	 */
	public void refreshNextFocusId(){
		ArrayList<View> list = new ArrayList<View>();
		if(AndroidUtil.isVisible(ImageView_group_back)){
			list.add(ImageView_group_back);
		}
		if(AndroidUtil.isVisible(ImageView_VideoChat)){
			list.add(ImageView_VideoChat);
		}
		if(AndroidUtil.isVisible(ImageView_camera)){
			list.add(ImageView_camera);
		}
		if(AndroidUtil.isVisible(EditText_filter)){
			list.add(EditText_filter);
		}
		if(AndroidUtil.isVisible(ListView_userList)){
			list.add(ListView_userList);
		}
		AndroidUtil.refreshNextFocusUpDownId(list);
		AndroidUtil.refreshNextFocusLeftRightId(list);
		if(AndroidUtil.isVisible(ImageView_VideoChat)){
			ListView_userList.setNextFocusLeftId(ImageView_VideoChat.getId());
		}
	}
	/**
	 * From row 0 it wraps to the last row. Otherwise it moves up one row, but only when nothing is
	 * focused (or the main pager is) and the list lacks focus. With no selection, -1 becomes -2
	 * and is clamped to 0.
	 */
	public void selectPrevious() {
		boolean getFocus = ListView_userList.isInTouchMode();
		getFocus = ListView_userList.hasFocus();
		View currentFocus = mainView.getCurrentFocus();
		int position = ListView_userList.getSelectedItemPosition();
	
		int itemCount = ListView_userList.getCount();
		Log.i(TAG, "selectPrevious:position:"+position);
		if(position == 0){
			ListView_userList.requestFocusFromTouch();	
			AndroidUtil.setSelection(ListView_userList, itemCount-1);
			Log.i(TAG, "selectPrevious:setSelection:"+(itemCount-1));
		}else{
			if(currentFocus == null || currentFocus == mainView.getMainViewPager()){
				if(!getFocus){
					Log.e(TAG, "selectPrevious:requestFocus");
					position = position - 1;			
					if(position < 0 ){
						position = 0;
					}
					ListView_userList.setFocusable(true);
					ListView_userList.requestFocusFromTouch();	
					AndroidUtil.setSelection(ListView_userList, position);
					Log.i(TAG, "selectPrevious:setSelection:"+position);
				}	
			}
		}
	}
	/**
	 * From the last row it wraps to row 0. With an empty list both the position (INVALID_POSITION,
	 * -1) and itemCount-1 are -1, so this wrap branch runs. Otherwise it moves down one row under
	 * the same focus conditions as selectPrevious, and no selection (-1) becomes 0.
	 */
	public void selectNext() {
		boolean getFocus = ListView_userList.isInTouchMode();
		getFocus = ListView_userList.hasFocus();
		View currentFocus = mainView.getCurrentFocus();
		int position = ListView_userList.getSelectedItemPosition();
		int itemCount = ListView_userList.getCount();
		if(position == itemCount-1 ){
			ListView_userList.requestFocusFromTouch();	
			AndroidUtil.setSelection(ListView_userList, 0);
			Log.i(TAG, "selectNext:setSelection:"+0);
		}else{
			if(currentFocus == null || currentFocus == mainView.getMainViewPager()){
				if(!getFocus){
					Log.e(TAG, "selectNext:requestFocus");
					position = position + 1;			
					if(position < 0 ){
						position = 0;
					}
					ListView_userList.setFocusable(true);
					ListView_userList.requestFocusFromTouch();	
					AndroidUtil.setSelection(ListView_userList, position);
					Log.i(TAG, "selectNext:setSelection:"+position);
				}			
			}
		}		
	}
}
