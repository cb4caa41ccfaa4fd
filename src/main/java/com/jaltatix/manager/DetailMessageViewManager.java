/*
 * Drives the chat-detail screen for a single conversation, either a group or one user, whose
 * MessageTag is kept as the tag of the root view. The owner calls notifyOpenView to load that
 * conversation from DataBaseManager into detailMessageList, which the private adapter renders row
 * by row; sendMessage, updateListView and notifyClearMessage change that list and then notify the
 * adapter. Row clicks and long clicks go through the inner listener classes to playback, file
 * opening, the full-screen photo overlay, or confirm dialogs that pass retry and cancel work to
 * the service. Whenever a panel's visibility changes, refreshDetailMessageNextFocusId rebuilds the
 * key-navigation chain from the controls currently shown.
 */
package com.jaltatix.manager;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatix.MainView;
import com.jaltatix.R;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.database.DataBaseManager;
import com.jaltatix.entity.ListViewItem;
import com.jaltatix.entity.MessageRecord;
import com.jaltatix.entity.MessageTag;
import com.jaltatix.entity.MyMessage;
import com.jaltatix.entity.User;
import com.jaltatix.listener.EditTextFocusChangeListener;
import com.jaltatix.listener.InputEditTextKeyListener;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.ByteUtil;
import com.jaltatix.util.CommonUtil;
import com.jaltatix.util.Log;
import com.jaltatix.util.MediaFile;
import com.jaltatix.view.MarqueeTextViewInterface;
import com.jaltatix.view.photoview.PhotoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DetailMessageViewManager {
	private static final String TAG = DetailMessageViewManager.class.getSimpleName();
	private MainView mainView;
	/**
	 * Root of the inflated screen. Its tag holds the open conversation's MessageTag, set in
	 * notifyOpenView and read back by getMessageTag.
	 */
	private View View_detailMessage;
	private ListView detailMessageListView;
	private TextView TextView_clearDetailMessage;
	private ImageView ImageView_detailMessageback;
	private MarqueeTextViewInterface TextView_detailMessageTitle;
	private EditText EditText_detailMessage;
	private Button Button_detailSendMessage;
	private ImageView ImageView_moreFunctions;
	private ImageView ImageView_closeFunctions;
	private ImageView ImageView_pick;
	private ImageView ImageView_file;
	private ImageView ImageView_filming;
	private RelativeLayout RelativeLayout_messageBottom;
	private RelativeLayout RelativeLayout_detail_message_title;
	private RelativeLayout RelativeLayout_fullPicture;
	private PhotoView ImageView_fullPicture;

	/**
	 * Both voice icons get 20dp bounds in initView because setCompoundDrawables draws a drawable
	 * at whatever bounds it already has. The left icon goes on received voice rows and the right
	 * icon on the user's own.
	 */
	private Drawable Drawable_voiceLeft;
	private Drawable Drawable_voiceRight;
	/**
	 * The adapter reads this one instance. It is handed to DataBaseManager's getGroupMessages and
	 * getUserMessages to be filled and is never reassigned, so the adapter and the loaders always
	 * share it.
	 */
	private ArrayList<MyMessage> detailMessageList = new ArrayList<>();
	private BaseAdapter detailMessageListViewAdapter;
	/**
	 * One listener instance of each kind is shared by every row, not created per bind.
	 */
	private DetailMessageListItemLongClickListener detailMessageListItemLongClickListener = new DetailMessageListItemLongClickListener();
	private DetailMessageLongClickListener detailMessageLongClickListener = new DetailMessageLongClickListener();
	private DataBaseManager dataBaseManager;
	/**
	 * Set by MessageListItemSelectedListener each time the list selection moves, and exposed
	 * through getLastSelectItemTime.
	 */
	private long lastSelectItemTime;

	public DetailMessageViewManager(MainView mainView){
		this.mainView = mainView;
		// The database handle is fetched before initView, so it is ready by the time any listener
		// set up there can run.
		dataBaseManager = DataBaseManager.getInstance(mainView);
		initView();
	}

	@SuppressWarnings("deprecation")
	public void initView(){
		// The same skin check is repeated in the adapter's getView, so rows are inflated from the
		// layout family that matches the screen.
		int skinType = AndroidUtil.loadSharedPreferences(mainView, "SkinType", Constant.getDefaultSkinType());

		Drawable_voiceLeft = mainView.getResources().getDrawable(R.drawable.voice_left);
		Drawable_voiceLeft.setBounds(0, 0, AndroidUtil.getDp(mainView,R.dimen.dp20),
				AndroidUtil.getDp(mainView,R.dimen.dp20));

		Drawable_voiceRight = mainView.getResources().getDrawable(R.drawable.voice_right);
		Drawable_voiceRight.setBounds(0, 0, AndroidUtil.getDp(mainView,R.dimen.dp20),
				AndroidUtil.getDp(mainView,R.dimen.dp20));


		// All three layouts must define every id looked up below, or the casts and calls that
		// follow act on null views.
		if (skinType == Constant.SkinType_Black){
			if(Config.isQiXiangDevice()) {
				View_detailMessage = mainView.getLayoutInflater().inflate(R.layout.popup_message_qixiang, null);
			}else {
				View_detailMessage = mainView.getLayoutInflater().inflate(R.layout.popup_message_black, null);
			}
		}else {
			View_detailMessage = mainView.getLayoutInflater().inflate(R.layout.popup_message, null);
		}

		detailMessageListView = (ListView)View_detailMessage.findViewById(R.id.ListView_detailMessageList);
		TextView_detailMessageTitle = (MarqueeTextViewInterface) View_detailMessage.findViewById(R.id.TextView_title);
		EditText_detailMessage = (EditText)View_detailMessage.findViewById(R.id.EditText_message);
		Button_detailSendMessage = (Button)View_detailMessage.findViewById(R.id.Button_sendMessage);
		ImageView_moreFunctions = (ImageView)View_detailMessage.findViewById(R.id.ImageView_moreFunctions);
		ImageView_filming = (ImageView)View_detailMessage.findViewById(R.id.ImageView_filming);
		RelativeLayout_messageBottom = (RelativeLayout)View_detailMessage.findViewById(R.id.RelativeLayout_messageBottom);
		ImageView_closeFunctions = (ImageView)View_detailMessage.findViewById(R.id.ImageView_closeFunctions);
		ImageView_detailMessageback = (ImageView)View_detailMessage.findViewById(R.id.ImageView_messageback);
		ImageView_pick = (ImageView)View_detailMessage.findViewById(R.id.ImageView_photo);
		RelativeLayout_detail_message_title = (RelativeLayout) View_detailMessage.findViewById(R.id.RelativeLayout_title);
		TextView_clearDetailMessage = (TextView)View_detailMessage.findViewById(R.id.TextView_clear);
		ImageView_file = (ImageView)View_detailMessage.findViewById(R.id.ImageView_file);

		TextView_detailMessageTitle.setIsFocused(true);
		detailMessageListViewAdapter = new DetailMessageListViewAdapter();
		detailMessageListView.setAdapter((android.widget.ListAdapter) detailMessageListViewAdapter);
		detailMessageListView.setOnItemClickListener(new DetailMessageListItemClickListener());
		detailMessageListView.setOnItemLongClickListener(detailMessageListItemLongClickListener);
		// Focusable in touch mode lets requestFocusFromTouch in notifyOpenView and updateListView
		// actually give the list focus, and lets key navigation move the selection that
		// MessageListItemSelectedListener records.
		detailMessageListView.setFocusable(true);
		detailMessageListView.setFocusableInTouchMode(true);
		detailMessageListView.setOnItemSelectedListener(new MessageListItemSelectedListener());

		EditText_detailMessage.addTextChangedListener(new DetailMessageTextWatcher());
		// Typing enables or disables the send button through DetailMessageTextWatcher.
		EditText_detailMessage.setOnFocusChangeListener(new EditTextFocusChangeListener(mainView));

		//全屏显示
		RelativeLayout_fullPicture = (RelativeLayout)View_detailMessage.findViewById(R.id.RelativeLayout_fullPicture);
		ImageView_fullPicture = (PhotoView) View_detailMessage.findViewById(R.id.ImageView_fullPicture);
		// Tapping the enlarged photo closes the overlay, the same way the back key does through
		// handleBackKeyOnMainView.
		ImageView_fullPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissFullScreenPicture();
			}
		});


		if (Config.isSimpleViewVersion()){
			ImageView_detailMessageback.setVisibility(View.GONE);
		}

		if (Config.VersionType == Config.VERSION_DongAng){
			InputEditTextKeyListener inputEditTextKeyListener = new InputEditTextKeyListener(mainView);
			EditText_detailMessage.setOnKeyListener(inputEditTextKeyListener);
		}
	}

	/**
	 * 隐藏DetailMessageImage
	 *
	 * @return true表示隐藏了图片，false表示没有显示图片
	 */
	public boolean dismissFullScreenPicture(){
		// isShown is true only when the overlay and all its ancestors are visible, so a hidden
		// screen counts as no photo showing. Clearing the image with resource 0 drops the bitmap
		// reference before the overlay is hidden.
		if (RelativeLayout_fullPicture.isShown()){
			ImageView_fullPicture.setImageResource(0);
			RelativeLayout_fullPicture.setVisibility(View.GONE);
			// Returning true tells handleBackKeyOnMainView that the back press was used up here.
			return true;
		}
		return false;
	}

	/**
	 * Only text messages (content type 1) whose text AndroidUtil.isUrl accepts do anything: the
	 * text is opened with ACTION_VIEW. Any failure, such as no app able to handle the link, is
	 * only logged.
	 */
	public void longClickMessage(MyMessage myMessage){
		if (myMessage.getContentType() == 1){
			if(AndroidUtil.isUrl(myMessage.getMessage())){
				try{
					Uri uri = Uri.parse(myMessage.getMessage());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					mainView.startActivity(intent);
				}catch (Exception ex){
					Log.i(TAG,"Exception:"+ ex.getMessage());
				}
			}
		}
	}
	/**
	 * A null path does nothing. A missing file shows a toast and leaves the overlay hidden.
	 * Otherwise the bitmap is decoded within 720 by 1280 bounds before it is shown.
	 */
	public void showFullPhoto(MyMessage myMessage){
		if (myMessage.getUriString() != null){
			File temp = new File(myMessage.getUriString());
			if (!temp.exists()) {
				AndroidUtil.showToast(mainView, mainView.getString(R.string.FileNotExist));
				return;
			}
			RelativeLayout_fullPicture.setVisibility(View.VISIBLE);
			Bitmap bitmap = AndroidUtil.getBitmap(myMessage.getUriString(), 720, 1280);
			ImageView_fullPicture.setImageBitmap(bitmap);
		}
	}

	/**
	 * Each confirm dialog below follows one pattern: the neutral button acts as OK and runs the
	 * service call with the message id, and Cancel does nothing beyond the dialog closing itself.
	 */
	public void onRetrySendFile(final int id){
		AlertDialog.Builder builder = new AlertDialog.Builder(mainView);
		builder.setTitle(mainView.getString(R.string.Resend));
		builder.setMessage(mainView.getString(R.string.sureResend));
		builder.setIcon(R.drawable.question);
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mainView.getService().getMessageManager().retrySendFile(id);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog alertDialog = builder.create();
		AndroidUtil.setAlertDialogWindow(alertDialog);
		alertDialog.show();
		// Buttons and text are styled only after show(), because an AlertDialog creates its button
		// views when it is shown.
		AndroidUtil.setAlertDialogButton(alertDialog);
		AndroidUtil.setAlertDialogTextSize(alertDialog);
	}
	/**
	 * Confirms cancelling a file upload. Reached from item clicks on own file, video or voice rows
	 * in state 6 when the other id is 1.
	 */
	public void onCancelSendFile(final int id){
		AlertDialog.Builder builder = new AlertDialog.Builder(mainView);
		builder.setTitle(mainView.getString(R.string.CancelUpload));
		builder.setMessage(mainView.getString(R.string.sureOper));
		builder.setIcon(R.drawable.question);
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mainView.getService().getMessageManager().cancelSendFile(id);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		AlertDialog alertDialog = builder.create();
		AndroidUtil.setAlertDialogWindow(alertDialog);
		alertDialog.show();
		AndroidUtil.setAlertDialogButton(alertDialog);
		AndroidUtil.setAlertDialogTextSize(alertDialog);
	}
	/**
	 * Retry for a text message under the new protocol re-queues its id with the send-message
	 * manager instead of the message manager.
	 */
	public void onRetrySendMessage(final int id){
		AlertDialog.Builder builder = new AlertDialog.Builder(mainView);
		builder.setTitle(mainView.getString(R.string.Resend));
		builder.setMessage(mainView.getString(R.string.sureResend));
		builder.setIcon(R.drawable.question);
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mainView.getService().getSendMessageManager().addSendMsgId(id);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog alertDialog = builder.create();
		AndroidUtil.setAlertDialogWindow(alertDialog);
		alertDialog.show();
		AndroidUtil.setAlertDialogButton(alertDialog);
		AndroidUtil.setAlertDialogTextSize(alertDialog);
	}
	/**
	 * Differs from onCancelSendFile only in its title; both confirm through
	 * getMessageManager().cancelSendFile with the message id.
	 */
	public void onCancelSendMessage(final int id){
		AlertDialog.Builder builder = new AlertDialog.Builder(mainView);
		builder.setTitle(mainView.getString(R.string.CancelSend));
		builder.setMessage(mainView.getString(R.string.sureOper));
		builder.setIcon(R.drawable.question);
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mainView.getService().getMessageManager().cancelSendFile(id);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog alertDialog = builder.create();
		AndroidUtil.setAlertDialogWindow(alertDialog);
		alertDialog.show();
		AndroidUtil.setAlertDialogButton(alertDialog);
		AndroidUtil.setAlertDialogTextSize(alertDialog);
	}
	/**
	 * Photo retry goes to the service's retrySendPhoto, not to the message manager used for other
	 * files.
	 */
	public void onRetrySendPhoto(final int id){
		AlertDialog.Builder builder = new AlertDialog.Builder(mainView);
		builder.setTitle(mainView.getString(R.string.Resend));
		builder.setMessage(mainView.getString(R.string.sureResend));
		builder.setIcon(R.drawable.question);
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mainView.getService().retrySendPhoto(id);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog alertDialog = builder.create();
		AndroidUtil.setAlertDialogWindow(alertDialog);
		alertDialog.show();
		AndroidUtil.setAlertDialogButton(alertDialog);
		AndroidUtil.setAlertDialogTextSize(alertDialog);
	}

	public View getView(){
		return View_detailMessage;
	}

	/**
	 * Opens a conversation. It stores the tag, sets the title, reloads the list from the database
	 * for the group (type 1) or user, and sets whether the input bar and the more-functions icon
	 * show. Then it focuses the list, scrolls to the last row, rebuilds focus order and clears the
	 * unread count. Call notifyShowView beforehand if the attachment icons must be current, since
	 * hasMoreMessageFunction reads their visibility.
	 */
	public void notifyOpenView(MessageTag messageTag){
		View_detailMessage.setTag(messageTag);
		if (messageTag.getType() == 1){
			updateTitle();
			// The group query is given the local user's id from the service along with the group
			// id, and fills the shared list in place.
			dataBaseManager.getGroupMessages(detailMessageList, mainView.getService().GetId(), messageTag.getId());
			detailMessageListViewAdapter.notifyDataSetChanged();

			// The more-functions icon needs both service privilege 16384 and at least one
			// attachment icon that is not gone; the same test runs in the user branch below.
			if (mainView.getService().hasPrivilege(16384) && hasMoreMessageFunction()){
				ImageView_moreFunctions.setVisibility(View.VISIBLE);
			}
			else{
				ImageView_moreFunctions.setVisibility(View.GONE);
			}

			setMessageBottomVisibility(View.VISIBLE);
		}else{
			updateTitle();
			// User ids -1 and 4294967295 get the system title in updateTitle, and id 1 gets the
			// upload title. None of these shows an input bar; every other user shows one, subject
			// to setMessageBottomVisibility's config check.
			if (messageTag.getId() == -1L
					|| messageTag.getId() == 4294967295L){
				setMessageBottomVisibility(View.GONE);
			}else{
				if (messageTag.getId() == 1L){
					setMessageBottomVisibility(View.GONE);
				}else{
					setMessageBottomVisibility(View.VISIBLE);
				}
			}
			dataBaseManager.getUserMessages(detailMessageList, mainView.getService().GetId(), messageTag.getId());
			detailMessageListViewAdapter.notifyDataSetChanged();

			if (mainView.getService().hasPrivilege(16384) && hasMoreMessageFunction()){
				ImageView_moreFunctions.setVisibility(View.VISIBLE);
			}
			else{
				ImageView_moreFunctions.setVisibility(View.GONE);
			}
		}

		detailMessageListView.requestFocusFromTouch();
		// Selecting index size - 1 scrolls to the newest message, since the list is ordered as the
		// database returned it.
		AndroidUtil.setSelection(detailMessageListView, detailMessageList.size() - 1);
		refreshDetailMessageNextFocusId();
		// The send button carries the same tag, so a send handler can read which conversation it
		// belongs to.
		Button_detailSendMessage.setTag(messageTag);

		if (Config.isXWELLT8Devices()){
			//自动打开拍摄、相册和文件菜单
			OnMessageMoreFunctions();
		}
		// Opening a conversation counts as reading it, so its unread counter is zeroed.
		resetUnreadMessageCount();
	}

	/**
	 * 清空未读消息的个数
	 */
	public void resetUnreadMessageCount(){
		// getMessageTag never returns null, so the branch below always runs. An unopened screen
		// falls back to user id 0.
		MessageTag messageTag = getMessageTag();
		if (messageTag != null){
			if (messageTag.getType() == 1){
				// Unread counts live in shared preferences under "message_group_<id>" or
				// "message_user_<id>"; user 42 uses "message_user_42". The value is written back
				// only when it is above 0, which skips a useless write.
				if(AndroidUtil.loadSharedPreferences(mainView,"message_group_" + messageTag.getId(),0) > 0){
					AndroidUtil.saveSharedPreferences(mainView,"message_group_" + messageTag.getId(),0);
				}
			}else{
				if(AndroidUtil.loadSharedPreferences(mainView,"message_user_"+ messageTag.getId(),0)>0){
					AndroidUtil.saveSharedPreferences(mainView,"message_user_"+ messageTag.getId(),0);
				}
			}
		}
	}

	/**
	 * Sends the typed text to the conversation in messageTag. It stops quietly if the service
	 * reports no network, and with a toast if the text is longer than 127 UTF-8 bytes. Otherwise
	 * it stores the message in the database before handing the new row id to the service, then
	 * plays a sound and refreshes the list. The input box is cleared before sending is tried, so a
	 * message that cannot be sent is not kept there.
	 */
	public void sendMessage(MessageTag messageTag){
		//判断网络是否正常
		if(!mainView.getService().checkNetWork(true)){
			return;
		}
		String messageString = EditText_detailMessage.getText().toString();
		if (messageString.length() > 0){

			int byteCount = 0;
			try{
				// The platform always supports UTF-8, so the catch below is not reached in
				// practice and byteCount holds the real length.
				byteCount = messageString.getBytes("utf-8").length;
			}catch(UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			Log.i(TAG, "sendMessage:byteCount:"+ byteCount);
			// Bytes, not characters, are counted. 127 ASCII letters pass, but 43 Chinese
			// characters at 3 bytes each make 129 and are refused.
			if(byteCount>127){
				AndroidUtil.showToast(mainView, mainView.getString(R.string.msgTooLong));
				return;
			}

			EditText_detailMessage.setText(null);
			@SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			MyMessage myMessage = new MyMessage();
			myMessage.setMyId(mainView.getService().GetId());
			myMessage.setMessage(messageString);
			myMessage.setTime(simpleDateFormat.format(System.currentTimeMillis()));
			myMessage.setType(1);	//自己发的消息
			myMessage.setData(null);
			// The protocol flag is read from preferences on each send, so a changed setting takes
			// effect on the next message without reopening the screen.
			boolean EnableNewMessageProtocol = AndroidUtil.loadSharedPreferences(mainView, Constant.EnableNewMessageProtocol,Constant.getDefaultEnableNewMessageProtocol());

			if(EnableNewMessageProtocol){
				// Under the new protocol the message is stored in state 6, otherwise in state 0.
				// Item clicks on own messages in state 6 offer a cancel dialog.
				myMessage.setState(6);
			}else{
				myMessage.setState(0);
			}

			boolean isSend = false;

			myMessage.setContentType(1);
			if (messageTag.getType() == 1){
				int index = mainView.getService().getGroupIdx(messageTag.getId());
				// An index of 0 or below means the service has no such group. Nothing is stored or
				// sent, and the list is not refreshed.
				if (index <= 0){
					isSend = false;
				}
				else{
					myMessage.setGroupId(messageTag.getId());
					myMessage.setOtherId(0);
					myMessage.setGroupName(mainView.getService().GetGroupName(index));
					// The database row id is the message's id from here on. The service and the
					// retry and cancel dialogs all refer to it.
					long id  = dataBaseManager.addMessage(myMessage);
					if(!EnableNewMessageProtocol){
						// Old protocol only: one receipt record per current group member is stored
						// for this message. The same MessageRecord object is reused, with only the
						// receiver id and name overwritten on each pass.
						List<User> list = mainView.getService().getGroupUsers(index);
						MessageRecord messageRecord = new MessageRecord();
						messageRecord.setMsgId(id);
						for (int i = 0; i <list.size(); i++) {
							messageRecord.setReceiveId(list.get(i).getId());
							messageRecord.setReceiveName(list.get(i).getName());
							dataBaseManager.addGroupMessageRecord(messageRecord);
						}
					}

					// The long row id is cast to int for the service call. Item clicks later read
					// the message back with getId as an int.
					mainView.getService().SendGroupMsg((int) id, messageTag.getId(), messageString);
					isSend = true;
				}
			}else{
				long id = messageTag.getId();
				User user = mainView.getService().getUser(id);
				if (user == null) {
					isSend = false;
				} else {
					// Under the old protocol an offline user (status 1) cannot be messaged and
					// gets a toast. Under the new protocol the message is stored and sent anyway.
					if (user.getStatus() == 1 && !EnableNewMessageProtocol) {
						//如果新协议消息，不提示该信息
						AndroidUtil.showToast(mainView, mainView.getString(R.string.CanNotSendMessage));
						isSend = false;
					} else {
						myMessage.setGroupId(0);
						myMessage.setOtherId(id);
						myMessage.setOtherName(user.getName());
						long messageId = dataBaseManager.addMessage(myMessage);

						mainView.getService().SendUserMsg((int) messageId, id, messageString);
						isSend = true;
					}
				}
			}

			if (isSend){
				// One build variant plays a raw resource as the send sound; all others play
				// service voice 5.
				if (Config.VersionType == Config.VERSION_Undercover){
					mainView.getService().getSoundPlayManager().playRaw(AndroidUtil.getRawResourceId("begin_undercover"), false);
				}else{
					mainView.getService().playVoice(5);
				}

				// Passing true scrolls to the new message, provided this conversation is still on
				// screen.
				updateListView(messageTag, true);
			}

			//隐藏输入法
			mainView.hideSoftInputFromWindow();
			mainView.hideSoftInputFromWindow(View_detailMessage.getWindowToken());
		}
	}

	/**
	 * Reloads and redraws only when the detail screen is showing and messageTag matches the open
	 * conversation in both type and id; anything else returns without touching the list. This lets
	 * callers report every new message without checking which screen is up.
	 */
	public void updateListView(MessageTag messageTag,boolean isScroll){
		if (mainView.isShowingDetailMessageView()){
			Log.i(TAG, "updateMessageByMessageTag:DetailMessage");
			if ((messageTag.getType() == 1 && getMessageTag().getType() == 1)
					&& messageTag.getId() == getMessageTag().getId()) {
				dataBaseManager.getGroupMessages(detailMessageList, mainView.getService().GetId(), messageTag.getId());
			}else if (messageTag.getType() == 0 && getMessageTag().getType() == 0
					&& messageTag.getId() == getMessageTag().getId()) {
				dataBaseManager.getUserMessages(detailMessageList, mainView.getService().GetId(), messageTag.getId());
			}else {
				return;
			}
			detailMessageListViewAdapter.notifyDataSetChanged();

			// When a scroll is asked for, focus is taken from the input box only if the box does
			// not already hold it, so an incoming message never pulls focus away while the user
			// types.
			if (isScroll){
				if (mainView.getCurrentFocus() != null) {
					if (mainView.getCurrentFocus() instanceof EditText) {
						//如果是编辑模式，就没必要获得焦点了
					} else {
						detailMessageListView.requestFocusFromTouch();
					}
				} else {
					detailMessageListView.requestFocusFromTouch();
				}

				AndroidUtil.setSelection(detailMessageListView, detailMessageList.size() - 1);
				// The selection is set a second time if the list already reports reaching its
				// bottom edge, so the last row ends up fully selected after the relayout.
				if(AndroidUtil.isListViewReachBottomEdge(detailMessageListView)){
					AndroidUtil.setSelection(detailMessageListView, detailMessageList.size() - 1);
				}
			}
		}
	}

	/**
	 * Sets which attachment icons may appear: photo always, file only when a pick-file intent is
	 * available, filming only when the service reports a camera. hasMoreMessageFunction reads
	 * these visibilities later.
	 */
	public void notifyShowView(){
		ImageView_pick.setVisibility(View.VISIBLE);
		if(AndroidUtil.getPickFileIntent(mainView) != null){
			ImageView_file.setVisibility(View.VISIBLE);
		}else{
			ImageView_file.setVisibility(View.GONE);
		}
		if (mainView.getService().HasCamera()){
			ImageView_filming.setVisibility(View.VISIBLE);

		}else{
			ImageView_filming.setVisibility(View.GONE);
		}
	}

	/**
	 * Swaps the send row for the attachment row, moves focus onto the close icon, then rebuilds
	 * focus order. Certain devices move focus on to the photo icon and make it focusable. The soft
	 * keyboard is hidden because the input box is no longer shown.
	 */
	public void OnMessageMoreFunctions(){
		((RelativeLayout)View_detailMessage.findViewById(R.id.RelativeLayout_sendMessage)).setVisibility(View.GONE);
		((RelativeLayout)View_detailMessage.findViewById(R.id.RelativeLayout_moreFunctions)).setVisibility(View.VISIBLE);
		ImageView_closeFunctions.requestFocus();
		refreshDetailMessageNextFocusId();
		if(Config.isXWELLT8Devices()){
			ImageView_pick.setFocusable(true);
			ImageView_pick.requestFocus();
		}
		mainView.hideSoftInputFromWindow();
	}
	/**
	 * Reverse of OnMessageMoreFunctions. Focus returns to the icon that opened the attachment row.
	 */
	public void OnMessageCloseFunctions(){
		((RelativeLayout)View_detailMessage.findViewById(R.id.RelativeLayout_moreFunctions)).setVisibility(View.GONE);
		((RelativeLayout)View_detailMessage.findViewById(R.id.RelativeLayout_sendMessage)).setVisibility(View.VISIBLE);
		ImageView_moreFunctions.requestFocus();
		refreshDetailMessageNextFocusId();
	}

	/**
	 * Opens content by type without checking state: 3 shows the photo overlay, 4 plays the video
	 * and 5 opens the file. Every other content type is ignored.
	 */
	public void onShowMessageFullPicture(MyMessage myMessage){
		if(myMessage.getContentType() == 3){
			showFullPhoto(myMessage);
		}else if(myMessage.getContentType() == 4){
			File file = new File(myMessage.getUriString());
			AndroidUtil.playVideo(mainView,file);
		}else if (myMessage.getContentType() == 5){
			File file = new File(myMessage.getUriString());
			AndroidUtil.openFile(mainView,file);
		}
	}
	/**
	 * Attached to the message text views, whose tag is the ListViewItem set at the end of getView,
	 * so the message is unwrapped from item.tag.
	 */
	class DetailMessageLongClickListener implements View.OnLongClickListener{
		@Override
		public boolean onLongClick(View view) {
			ListViewItem item = (ListViewItem) view.getTag();
			longClickMessage((MyMessage) item.tag);
			return true;
		}
	}
	/**
	 * Reads the row view's own tag, which getView sets to the MyMessage. A row without one is
	 * still reported as handled.
	 */
	public class DetailMessageListItemLongClickListener implements AdapterView.OnItemLongClickListener{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
									   int position, long id) {
			MyMessage myMessage = (MyMessage) view.getTag();
			if (myMessage == null) {
				return true;
			}
			longClickMessage(myMessage);

			return true;
		}
	}

	/**
	 * Dispatches a row click by content type. State 0 opens or plays the content. For own messages
	 * (type 1), state 4 offers a retry and state 6 offers a cancel. A received photo in state 4
	 * starts a download. Which cancel dialog is used depends on whether the other id is 1.
	 */
	public class DetailMessageListItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MyMessage myMessage = (MyMessage) view.getTag();
			// The flag is read before the null check, but it matters only in the text branch.
			boolean EnableNewMessageProtocol = AndroidUtil.loadSharedPreferences(mainView, Constant.EnableNewMessageProtocol,Constant.getDefaultEnableNewMessageProtocol());

			if (myMessage == null){
				return;
			}
			if (myMessage.getContentType() == 2){

				Log.i(TAG, "onItemClick:State:"+ myMessage.getState());
				// Playback happens only in state 0. Stored encoded data is played as is; otherwise
				// other id 1 plays the saved file, and any other sender's file is read whole and
				// played as raw PCM once its header is removed.
				if (myMessage.getState() == 0){
					Log.i(TAG,"onItemClick:data:"+ myMessage.getData());
					if (myMessage.getData() != null){
						byte[] data = myMessage.getData();
						int encodetype = myMessage.getFormat();
						mainView.getService().playEncodedData(data, encodetype, true);
					}
					else{
						if(myMessage.getOtherId() == 1){
							AndroidUtil.playAudio(mainView, new File(myMessage.getUriString()));
						}else {
							//剥离WAV 44字节后重新赋值
							byte[] bytes = CommonUtil.File2Bytes(myMessage.getUriString());
							// A 16,044-byte file leaves a 16,000-byte PCM array starting at offset
							// 44.
							byte[] pcm = new byte[bytes.length - 44];
							System.arraycopy(bytes, 44, pcm, 0, pcm.length);
							Log.i(TAG,"onItemClick:Uri:"+ myMessage.getUriString());
							mainView.getService().PlayData(pcm, true, true);
						}
					}
				}else if (myMessage.getType() == 1){
					if (myMessage.getState() == 4){
						onRetrySendFile(myMessage.getId());
					}else if (myMessage.getState() == 6){
						if (myMessage.getOtherId() == 1){
							onCancelSendFile(myMessage.getId());
						}else{
							onCancelSendMessage(myMessage.getId());
						}
					}
				}
			}
			else if (myMessage.getContentType() == 3){
				int state  = myMessage.getState();
				// A received picture is set to state 0 in memory by getView once its file exists,
				// so clicking it after download opens the overlay instead of downloading again.
				if (state == 0){
					showFullPhoto(myMessage);
				}
				else if (myMessage.getType() == 1){
					if (state == 4){
						onRetrySendPhoto(myMessage.getId());
					}else if (state == 6 && myMessage.getOtherId() == 1){
						onCancelSendFile(myMessage.getId());
					}
				}else if (myMessage.getType() == 0 && state == 4){
					// The server file id is decoded from the message's data bytes. The file name
					// keeps the last slash, so "a/b/c.jpg" gives "/c.jpg".
					long fileId = ByteUtil.bytes2Long(myMessage.getData());
					String uri = myMessage.getMessage();
					String fileName = uri.substring(uri.lastIndexOf("/"));

					mainView.getService().getMessageManager().downloadPicture(myMessage.getId(),fileId, myMessage.getOtherId(), fileName,uri,myMessage.getGroupId());
				}
			}
			else if (myMessage.getContentType() == 4){
				int state  = myMessage.getState();
				if (state == 0){
					File file = new File(myMessage.getUriString());
					AndroidUtil.playVideo(mainView,file);
				}else if (myMessage.getType() == 1){
					if (state == 4){
						onRetrySendFile(myMessage.getId());
					}else if (state == 6){
						if (myMessage.getOtherId() == 1){
							onCancelSendFile(myMessage.getId());
						}else{
							onCancelSendMessage(myMessage.getId());
						}
					}
				}
			}else if (myMessage.getContentType() == 1){
				// Only the user's own text messages respond. Under the old protocol a receipt
				// dialog opens when receipt records exist for the message. Under the new protocol
				// state 4 offers a resend and state 6 offers a cancel.
				if (myMessage.getType() == 1){    //是自己发的消息才有弹框
					if(!EnableNewMessageProtocol){
						int messageId = myMessage.getId();
						if(mainView.getService().getDataBaseManager().getMessageRecord(messageId).size()>0){
							MessageReceiveStatusDialogManager.getInstance(mainView).showSearchBluetoothDeviceDialog(messageId);
						}
					}else{
						//新协议消息
						if (myMessage.getState() == 4){
							onRetrySendMessage(myMessage.getId());
						}else if (myMessage.getState() == 6){
							onCancelSendMessage(myMessage.getId());
						}
					}
				}
			} else if (myMessage.getContentType() == 5){
				// Files follow the same state rules as videos: state 0 opens the file with
				// AndroidUtil.openFile.
				int state  = myMessage.getState();
				if (state == 0){
					File file = new File(myMessage.getUriString());
					AndroidUtil.openFile(mainView,file);
				}else if (myMessage.getType() == 1){
					if (state == 4){
						onRetrySendFile(myMessage.getId());
					}else if (state == 6){
						if (myMessage.getOtherId() == 1){
							onCancelSendFile(myMessage.getId());
						}else{
							onCancelSendMessage(myMessage.getId());
						}
					}
				}
			}
		}
	}

	/**
	 * Handles a click on a message text view, which carries a ListViewItem tag. Unlike the row
	 * listener, voice plays without a state check, and only voice and text are handled. Any
	 * exception during playback or lookup is logged and swallowed.
	 */
	public void clickDetailTextMessage(ListViewItem listViewItem){
		try {
			MyMessage myMessage = (MyMessage) listViewItem.tag;
			boolean EnableNewMessageProtocol = AndroidUtil.loadSharedPreferences(mainView, Constant.EnableNewMessageProtocol,Constant.getDefaultEnableNewMessageProtocol());

			if(myMessage == null){
				return;
			}
			if(myMessage.getContentType() == 2){
				if (myMessage.getData() != null){
					byte[] data = myMessage.getData();
					int encodetype = myMessage.getFormat();
					mainView.getService().playEncodedData(data, encodetype, true);
				}

				else{
					if(myMessage.getOtherId() == 1){
						AndroidUtil.playAudio(mainView, new File(myMessage.getUriString()));
					}else{
						//剥离WAV 44字节后重新赋值
						byte[] bytes = CommonUtil.File2Bytes(myMessage.getUriString());
						// Same header strip as in the row listener: the first 44 bytes are dropped
						// before playback.
						byte[] pcm = new byte[bytes.length - 44];
						System.arraycopy(bytes,44,pcm,0,pcm.length);
						mainView.getService().PlayData(pcm, true, true);
					}
				}
			}
			else if(myMessage.getContentType() == 1){
				if (myMessage.getType() == 1){    //是自己发的消息才有弹框
					if(!EnableNewMessageProtocol){
						int messageId = myMessage.getId();
						if(mainView.getService().getDataBaseManager().getMessageRecord(messageId).size()>0){
							MessageReceiveStatusDialogManager.getInstance(mainView).showSearchBluetoothDeviceDialog(messageId);
						}
					}else{
						//新协议消息
						if (myMessage.getState() == 4){
							onRetrySendMessage(myMessage.getId());
						}else if (myMessage.getState() == 6){
							onCancelSendMessage(myMessage.getId());
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "clickDetailTextMessage:" + e.getMessage());
		}
	}

	/**
	 * Empties only the in-memory list and redraws; nothing in this method touches the database.
	 */
	public void notifyClearMessage(){
		detailMessageList.clear();
		detailMessageListViewAdapter.notifyDataSetChanged();
	}

	class MessageListItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Selection time is kept so that other code can read when the list selection last
			// moved, through getLastSelectItemTime.
			lastSelectItemTime = System.currentTimeMillis();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}


	/**
	 * Renders detailMessageList. Item ids are just positions. Because rows are recycled between
	 * received and own messages and between content types, every bind resets visibility, layout
	 * rules, text colors, selectability and focusability before setting what the current message
	 * needs.
	 */
	private class DetailMessageListViewAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return detailMessageList.size();
		}

		@Override
		public Object getItem(int position) {
			return detailMessageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null){
				// Preferences are read only when a new row is inflated, so rows already recycled
				// keep the layout family they were inflated with.
				int skinType = AndroidUtil.loadSharedPreferences(mainView, "SkinType", Constant.getDefaultSkinType());
				if(skinType == Constant.SkinType_Black){
					if(Config.isQiXiangDevice()) {
						convertView = mainView.getLayoutInflater().inflate(R.layout.item_detailmessage_qixiang, null);
					}else {
						convertView = mainView.getLayoutInflater().inflate(R.layout.item_detailmessage_black, null);
					}
				}else {
					convertView = mainView.getLayoutInflater().inflate(R.layout.item_detailmessage, null);
				}
				// The layout's own text colors are kept so that recycled rows can restore them.
				TextView newOtherMessage = (TextView)convertView.findViewById(R.id.TextView_othermessage);
				newOtherMessage.setTag(R.id.TextView_othermessage, newOtherMessage.getTextColors());
				TextView newMyMessage = (TextView)convertView.findViewById(R.id.TextView_mymessage);
				newMyMessage.setTag(R.id.TextView_mymessage, newMyMessage.getTextColors());
			}
			ViewGroup viewGroup = (ViewGroup)convertView;
			// Reset on every bind because a URL text row switches this to FOCUS_BLOCK_DESCENDANTS,
			// and a recycled row would otherwise keep that.
			viewGroup.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

			TextView TextView_time = (TextView)convertView.findViewById(R.id.TextView_time);
			RelativeLayout RelativeLayout_other = (RelativeLayout)convertView.findViewById(R.id.RelativeLayout_other);
			RelativeLayout RelativeLayout_my = (RelativeLayout)convertView.findViewById(R.id.RelativeLayout_my);
			TextView TextView_otherName = (TextView)convertView.findViewById(R.id.TextView_othername);
			TextView TextView_othermessage = (TextView)convertView.findViewById(R.id.TextView_othermessage);
			TextView TextView_mymessage = (TextView)convertView.findViewById(R.id.TextView_mymessage);
			ImageView ImageView_myPicture = (ImageView)convertView.findViewById(R.id.ImageView_myPicture);
			ImageView ImageView_otherPicture = (ImageView)convertView.findViewById(R.id.ImageView_otherPicture);
			ImageView ImageView_otherRecvState = (ImageView)convertView.findViewById(R.id.ImageView_otherRecvState);
			ImageView ImageView_mySendState = (ImageView)convertView.findViewById(R.id.ImageView_mySendState);
			LinearLayout LinearLayout_mySendState = (LinearLayout)convertView.findViewById(R.id.LinearLayout_mySendState);
			TextView TextView_Process = (TextView)convertView.findViewById(R.id.TextView_process);
			TextView TextView_info = (TextView) convertView.findViewById(R.id.TextView_info);
			TextView TextView_size = (TextView)convertView.findViewById(R.id.TextView_size);
			/*默认没有除了time消息的隐藏其它属性的属性,进度条不是文件的时候隐藏TextProcess*/
			TextView_Process.setVisibility(View.GONE);
			//任何类型都隐藏,有需要的类型再显示出来
			TextView_info.setVisibility(View.GONE);
			TextView_size.setVisibility(View.GONE);

			// Position indexes the shared list directly, so the list must not change between
			// notifyDataSetChanged and drawing.
			MyMessage myMessage = detailMessageList.get(position);
			/*取出消息的时间*/
			String time = AndroidUtil.getMessageTime(myMessage.getTime(),2);

			TextView_time.setVisibility(View.VISIBLE);
			TextView_time.setText(time);
			TextView_mymessage.setOnLongClickListener(detailMessageLongClickListener);
			TextView_othermessage.setOnLongClickListener(detailMessageLongClickListener);
			/*与上一条消息时间相同时不重复显示时间*/
			if (position > 0 && AndroidUtil.getMessageTime(detailMessageList.get(position-1).getTime(),2).equals(time)){
				TextView_time.setVisibility(View.GONE);
			}

			// The protocol flag is read again for each row. It decides whether own text rows show
			// a not-received count.
			boolean EnableNewMessageProtocol = AndroidUtil.loadSharedPreferences(mainView, Constant.EnableNewMessageProtocol,Constant.getDefaultEnableNewMessageProtocol());
			long size = myMessage.getSize();
			String infoString = "";   /*显示文件名*/
			String sizeString = "";   /*显示文件大小*/
			Log.i(TAG,"size:"+ size);

			// Type 0 is drawn on the received side with the sender's name. Every other type,
			// including 1 as set by sendMessage, is drawn on the user's own side.
			switch (myMessage.getType()) {
				case 0:
					RelativeLayout_other.setVisibility(View.VISIBLE);
					RelativeLayout_my.setVisibility(View.GONE);
					TextView_othermessage.setVisibility(View.VISIBLE);
					TextView_otherName.setText(myMessage.getOtherName());
					ImageView_otherPicture.setVisibility(View.GONE);
					ImageView_otherRecvState.setVisibility(View.GONE);

					// Text is made non-selectable by default; only the received text branch turns
					// selection back on.
					TextView_othermessage.setTextIsSelectable(false);

					/*other item文件和文件夹布局*/
					RelativeLayout.LayoutParams otherInfoLayoutParams = (RelativeLayout.LayoutParams) TextView_info
							.getLayoutParams();
					// Received rows put the file name at the left edge with the size to its right.
					// The own side reverses this, so each bind removes the other side's rule
					// before adding its own.
					otherInfoLayoutParams.removeRule(RelativeLayout.LEFT_OF);
					otherInfoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

					RelativeLayout.LayoutParams otherSizeLayoutParams = (RelativeLayout.LayoutParams) TextView_size
							.getLayoutParams();
					otherSizeLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					otherSizeLayoutParams.addRule(RelativeLayout.RIGHT_OF, TextView_info.getId());

					// A received picture whose file exists is marked state 0 in memory. This
					// changes what the click listener does with it later, from download to view.
					if (myMessage.getContentType() == 3){
						TextView_othermessage.setVisibility(View.GONE);
						Log.d("picture", "UriString:" + myMessage.getUriString());
						if (AndroidUtil.isFileExists(myMessage.getUriString())){
							myMessage.setState(0);
						}
						ImageView_otherPicture.setVisibility(View.VISIBLE);
						ImageView_otherPicture.setImageResource(R.drawable.picture);
						ImageView_otherPicture.setTag(myMessage);
						// The placeholder stays unless the message is in state 0 with a file on
						// disk and a bitmap that decodes within 100dp bounds.
						if (myMessage.getState() == 0
								&& myMessage.getUriString() != null
								&& new File(myMessage.getUriString()).exists()){
							//加载自定义大小，不然会出现OOM
							Bitmap bm = AndroidUtil.getBitmap(myMessage.getUriString(),
									AndroidUtil.getDp(mainView, R.dimen.dp100),
									AndroidUtil.getDp(mainView, R.dimen.dp100));
							if (bm != null){
								ImageView_otherPicture.setImageBitmap(bm);
							}
						}
					}else if (myMessage.getContentType() == 1){
						TextView_othermessage.setText(myMessage.getMessage());
						TextView_othermessage.setCompoundDrawables(null, null,null,null);
						TextView_othermessage.setTextIsSelectable(true);
						// The layout's original colors, saved when the row was inflated, are
						// restored before the URL test, so a recycled link row doesn't leave blue
						// text on a plain message.
						TextView_othermessage.setTextColor((ColorStateList) TextView_othermessage.getTag(R.id.TextView_othermessage));
						if(AndroidUtil.isUrl(myMessage.getMessage())){
							TextView_othermessage.setTextColor(mainView.getResources().getColor(R.color.text_message_blue));
							/*当有链接的时候改变父布局的焦点，这样可以既显示链接，又可以处理链接的点击事件*/
							viewGroup.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
						}

					} else if (myMessage.getContentType() == 5) {
						TextView_othermessage.setVisibility(View.GONE);
						ImageView_otherPicture.setImageResource(R.drawable.file);
						ImageView_otherPicture.setVisibility(View.VISIBLE);
						Log.d("picture", "UriString:" + myMessage.getUriString());
						// The generic file icon is replaced by a type icon only when the file
						// exists. The extension is taken after the last dot and upper-cased, so
						// "report.final.pdf" gives "PDF". A trailing dot, as in "name.", fails the
						// bounds check and keeps the generic icon.
						if (AndroidUtil.isFileExists(myMessage.getUriString())) {
							myMessage.setState(0);
							//根据文件类型设置图标
							String uri = myMessage.getUriString();
							int lastPointIndex = uri.lastIndexOf('.');
							if (lastPointIndex >= 0 && lastPointIndex < myMessage.getUriString().length() - 1) {
								String type = myMessage.getUriString().substring(lastPointIndex + 1).toUpperCase();
								// 文档
								if ("DOC".equals(type) || "DOCX".equals(type)){
									ImageView_otherPicture.setImageResource(R.drawable.word);
								}else if ("XLS".equals(type) || "XLSX".equals(type)){
									ImageView_otherPicture.setImageResource(R.drawable.excel);
								}else if ("PPT".equals(type) || "PPTX".equals(type)) {
									ImageView_otherPicture.setImageResource(R.drawable.ppt);
								}else if("PDF".equals(type)) {
									ImageView_otherPicture.setImageResource(R.drawable.pdf);
								}else if("APK".equals(type)) {
									ImageView_otherPicture.setImageResource(R.drawable.apk);
								}else if(MediaFile.isAudioFileType(myMessage.getUriString())) {
									ImageView_otherPicture.setImageResource(R.drawable.mp3);
								}
							}
						}
						File temp = new File(myMessage.getUriString());
						infoString = temp.getName();
						// The stored size wins when positive. Otherwise the file's length on disk
						// is used, which is 0 for a missing file.
						sizeString = "(" + AndroidUtil.formatFileSize(size > 0 ? size : temp.length()) + ")";
						ImageView_otherPicture.setTag(myMessage);
					}else if (myMessage.getContentType() == 4){
						TextView_othermessage.setVisibility(View.GONE);
						ImageView_otherPicture.setVisibility(View.VISIBLE);
						Log.d("picture", "UriString:" + myMessage.getUriString());
						File file = new File(myMessage.getUriString());
						if (file.exists()){
							infoString = file.getName();
							sizeString = "(" + AndroidUtil.formatFileSize(size > 0 ? size : file.length()) + ")";
						}
						// Video rows stack a play icon (layer 1) over a preview image (layer 0).
						// The preview is read from a path given by AndroidUtil, and the generic
						// video drawable is used when there is no path or the file cannot be
						// opened.
						Drawable[] drawables = new Drawable[2];
						String previewPicturePath = AndroidUtil.getPreviewPicturePath(mainView,myMessage.getUriString());
						if(previewPicturePath!=null){
							// try-with-resources closes the preview stream whether or not decoding
							// succeeds.
							try (FileInputStream previewStream = new FileInputStream(previewPicturePath)) {
								drawables[0] = new BitmapDrawable(previewStream);
							} catch (FileNotFoundException e) {
								drawables[0] = mainView.getResources().getDrawable(AndroidUtil.getDrawableResourceId("video"));
							} catch (IOException ignored) {
							}

						}else{
							drawables[0] = mainView.getResources().getDrawable(AndroidUtil.getDrawableResourceId("video"));
						}
						drawables[1] = mainView.getResources().getDrawable(R.drawable.begin);
						LayerDrawable layerDrawable = new LayerDrawable(drawables);
						// From API 23 the play icon is sized and centered directly, with both
						// sides at a third of the preview height: a 300x200 preview gives a 66x66
						// icon.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							int height = drawables[0].getIntrinsicHeight() / 3;
							int width = drawables[0].getIntrinsicHeight() / 3;
							layerDrawable.setLayerWidth(1, width);
							layerDrawable.setLayerHeight(1, height);
							layerDrawable.setLayerGravity(1, Gravity.CENTER);
						}else {
							// Before API 23, insets do the same job. For a 300x200 preview, left
							// and right are 100 and top and bottom are 100 - 50 = 50, leaving a
							// centered 100x100 area.
							layerDrawable.setLayerInset(1, drawables[0].getIntrinsicWidth()/3,
									drawables[0].getIntrinsicHeight()/2 - drawables[0].getIntrinsicWidth()/6,
									drawables[0].getIntrinsicWidth()/3,
									drawables[0].getIntrinsicHeight()/2 - drawables[0].getIntrinsicWidth()/6);
						}

						ImageView_otherPicture.setImageDrawable(layerDrawable);
						ImageView_otherPicture.setTag(myMessage);
					}
					else{
						// Voice duration in seconds comes from the first source present. A numeric
						// message string is used as is. Failing that, data length is divided by
						// 500 for format 1 or 1000 for format 0, so 5,000 bytes give 10 or 5. An
						// existing file overrides both.
						String timeString = "";
						if (myMessage.getMessage() != null){
							timeString = AndroidUtil.formatAudioTime(Integer.valueOf(myMessage.getMessage()));
						}
						else {
							if (myMessage.getData() != null){
								int audioType = myMessage.getFormat();
								if (audioType == 1){
									timeString = AndroidUtil.formatAudioTime(myMessage.getData().length/500);
								}
								else if (audioType == 0){
									timeString = AndroidUtil.formatAudioTime(myMessage.getData().length/1000);
								}
							}
						}

						if (myMessage.getUriString() != null){
							File temp = new File(myMessage.getUriString());
							if (temp.exists()){
								infoString = temp.getName();
								sizeString = "("+ AndroidUtil.formatFileSize(size > 0 ? size : temp.length())+ ")";
								// File length is divided by 16,000 to get seconds, so a
								// 48,000-byte file shows 3. Anything under 16,000 bytes is rounded
								// up to 1 rather than showing 0.
								long second = temp.length()/ (16000);
								if(second == 0){
									second = 1;
								}
								timeString = AndroidUtil.formatAudioTime(second);
							}
						}
						if (timeString.length() > 0){
							TextView_othermessage.setText(timeString);
						}
						else{
							TextView_othermessage.setText(null);
						}
						// The voice icon sits on the right of the text; plain text rows clear it,
						// because a recycled row could still have it.
						TextView_othermessage.setCompoundDrawables(null, null,Drawable_voiceLeft,null);
					}
					break;
				default:
					RelativeLayout_other.setVisibility(View.GONE);
					RelativeLayout_my.setVisibility(View.VISIBLE);
					TextView_mymessage.setVisibility(View.VISIBLE);
					// The own-side send-state block starts hidden; the status section further down
					// shows it again for states that need it.
					LinearLayout_mySendState.setVisibility(View.GONE);
					ImageView_myPicture.setVisibility(View.GONE);

					TextView_mymessage.setTextIsSelectable(false);

					RelativeLayout.LayoutParams myInfoLayoutParams = (RelativeLayout.LayoutParams) TextView_info
							.getLayoutParams();
					myInfoLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
					myInfoLayoutParams.addRule(RelativeLayout.LEFT_OF, TextView_size.getId());

					RelativeLayout.LayoutParams mySizeLayoutParams = (RelativeLayout.LayoutParams) TextView_size
							.getLayoutParams();
					mySizeLayoutParams.removeRule(RelativeLayout.RIGHT_OF);
					mySizeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

					if (myMessage.getContentType() == 3){
						TextView_mymessage.setVisibility(View.GONE);
						ImageView_myPicture.setVisibility(View.VISIBLE);
						Log.d("picture", "UriString:" + myMessage.getUriString());
						File temp = new File(myMessage.getUriString());
						// A missing file leaves the placeholder, and no name or size is shown for
						// it.
						if (!temp.exists()){
							//如果文件不存在就显示默认图片
							ImageView_myPicture.setImageResource(R.drawable.picture);
						}
						else {
							//加载自定义大小，不然会出现OOM
							Bitmap bm = AndroidUtil.getBitmap(myMessage.getUriString(),
									AndroidUtil.getDp(mainView, R.dimen.dp100),
									AndroidUtil.getDp(mainView, R.dimen.dp100));
							if (bm != null){
								ImageView_myPicture.setImageBitmap(bm);
							}

							sizeString = "("+ AndroidUtil.formatFileSize(size > 0 ? size : temp.length())+ ")";
							infoString = temp.getName();
						}
						ImageView_myPicture.setTag(myMessage);
					}else if (myMessage.getContentType() == 5){
						TextView_mymessage.setVisibility(View.GONE);
						ImageView_myPicture.setVisibility(View.VISIBLE);
						Log.d("File", "UriString:" + myMessage.getUriString());
						ImageView_myPicture.setImageResource(R.drawable.file);
						// 文件类型
						String uri = myMessage.getUriString();
						int lastPointIndex = uri.lastIndexOf('.');
						if (lastPointIndex >= 0 && lastPointIndex < myMessage.getUriString().length() - 1) {
							String type = myMessage.getUriString().substring(lastPointIndex + 1).toUpperCase();
							// 文档
							if ("DOC".equals(type) || "DOCX".equals(type)){
								ImageView_myPicture.setImageResource(R.drawable.word);
							}else if ("XLS".equals(type) || "XLSX".equals(type)){
								ImageView_myPicture.setImageResource(R.drawable.excel);
							}else if ("PPT".equals(type) || "PPTX".equals(type)) {
								ImageView_myPicture.setImageResource(R.drawable.ppt);
							}else if("PDF".equals(type)) {
								ImageView_myPicture.setImageResource(R.drawable.pdf);
							}else if("APK".equals(type)) {
								ImageView_myPicture.setImageResource(R.drawable.apk);
							}else if(MediaFile.isAudioFileType(myMessage.getUriString())) {
								ImageView_myPicture.setImageResource(R.drawable.mp3);
							}
						}
						// Name and size are taken even when the file is missing; the size then
						// falls back to the stored size or 0.
						File temp = new File(myMessage.getUriString());
						infoString = temp.getName();
						sizeString = "(" + AndroidUtil.formatFileSize(size > 0 ? size : temp.length()) + ")";
						ImageView_myPicture.setTag(myMessage);
					}else if (myMessage.getContentType() == 1){
						TextView_mymessage.setText(myMessage.getMessage());
						TextView_mymessage.setCompoundDrawables(null, null,null,null);
						if(EnableNewMessageProtocol){
							TextView_mymessage.setTextIsSelectable(false);
						}else{
							TextView_mymessage.setTextIsSelectable(false);
						}

						TextView_mymessage.setTextColor((ColorStateList) TextView_mymessage.getTag(R.id.TextView_mymessage));
						if(AndroidUtil.isUrl(myMessage.getMessage())){
							TextView_mymessage.setTextColor(mainView.getResources().getColor(R.color.text_message_blue));
						}

						if(!EnableNewMessageProtocol){
							// Old protocol only: the receipt records give how many recipients have
							// not yet received this message. When above 0, that count is shown in
							// the info slot and the size slot is shown empty.
							int unReceiveCount = mainView.getService().getDataBaseManager().getNotReceivedMessageCount(myMessage.getId());
							if(unReceiveCount>0){
								TextView_info.setText(mainView.getString(R.string.NotReceived)+":"+unReceiveCount);
								TextView_info.setVisibility(View.VISIBLE);
								sizeString = "";
								TextView_size.setText(sizeString);
								TextView_size.setVisibility(View.VISIBLE);
							}
						}

					}
					else if (myMessage.getContentType() == 4){
						TextView_mymessage.setVisibility(View.GONE);
						ImageView_myPicture.setVisibility(View.VISIBLE);
						Log.d("picture", "UriString:" + myMessage.getUriString());
						File file = new File(myMessage.getUriString());
						if (file.exists()){
							infoString = file.getName();
							sizeString = "(" + AndroidUtil.formatFileSize(size > 0 ? size : file.length()) + ")";
						}
						Drawable[] drawables = new Drawable[2];
						String previewPicturePath = AndroidUtil.getPreviewPicturePath(mainView,myMessage.getUriString());
						if(previewPicturePath!=null){
							try (FileInputStream previewStream = new FileInputStream(previewPicturePath)) {
								drawables[0] = new BitmapDrawable(previewStream);
							} catch (FileNotFoundException e) {
								drawables[0] = mainView.getResources().getDrawable(AndroidUtil.getDrawableResourceId("video"));
							} catch (IOException ignored) {
							}

						}else{
							drawables[0] = mainView.getResources().getDrawable(AndroidUtil.getDrawableResourceId("video"));
						}
						drawables[1] = mainView.getResources().getDrawable(R.drawable.begin);
						LayerDrawable layerDrawable = new LayerDrawable(drawables);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							int height = drawables[0].getIntrinsicHeight() / 3;
							int width = drawables[0].getIntrinsicHeight() / 3;
							layerDrawable.setLayerWidth(1, width);
							layerDrawable.setLayerHeight(1, height);
							layerDrawable.setLayerGravity(1, Gravity.CENTER);
						}else {
							layerDrawable.setLayerInset(1, drawables[0].getIntrinsicWidth()/3,
									drawables[0].getIntrinsicHeight()/2 - drawables[0].getIntrinsicWidth()/6,
									drawables[0].getIntrinsicWidth()/3,
									drawables[0].getIntrinsicHeight()/2 - drawables[0].getIntrinsicWidth()/6);
						}

						ImageView_myPicture.setImageDrawable(layerDrawable);
						ImageView_myPicture.setTag(myMessage);
					}
					else if (myMessage.getContentType() == 2){
						String timeString = "";
						if (myMessage.getMessage() != null){
							timeString = AndroidUtil.formatAudioTime(Integer.valueOf(myMessage.getMessage()));
						}
						else {
							if (myMessage.getData() != null){
								int audioType = myMessage.getFormat();
								if (audioType == 1){
									timeString = AndroidUtil.formatAudioTime(myMessage.getData().length/500);
								}
								else if (audioType == 0){
									timeString = AndroidUtil.formatAudioTime(myMessage.getData().length/1000);
								}
							}
						}

						if (myMessage.getUriString() != null){
							File temp = new File(myMessage.getUriString());
							if (temp.exists()){
								infoString = temp.getName();
								sizeString = "("+ AndroidUtil.formatFileSize(size > 0 ? size : temp.length())+ ")";
								long second = temp.length()/ (16000);
								if(second == 0){
									second = 1;
								}
								timeString = AndroidUtil.formatAudioTime(second);
							}
						}
						if (timeString.length() > 0){
							TextView_mymessage.setText(timeString);
						}
						else{
							TextView_mymessage.setText(null);
						}
						TextView_mymessage.setCompoundDrawables(null, null,Drawable_voiceRight,null);
					}
					break;
			}
			// && binds tighter than ||, so this reads (screen showing AND open conversation id is
			// 1) OR file OR video. Files and videos therefore always show their name and size, and
			// other types do so only in conversation 1.
			if (mainView.isShowingDetailMessageView()
					&& getMessageTag().getId() == 1L
					|| myMessage.getContentType() == 5
					|| myMessage.getContentType() == 4){
				Log.i(TAG,"info:"+ infoString);
				Log.i(TAG,"size:"+ size);
				if (infoString.length() > 0){
					TextView_info.setText(infoString);
					TextView_info.setVisibility(View.VISIBLE);
				}
				if (sizeString.length() > 0){
					TextView_size.setText(sizeString);
					TextView_size.setVisibility(View.VISIBLE);
				}
				// The name is capped at screen width minus the measured width of the size text, so
				// a long file name cannot push the size off screen.
				TextView_info.setMaxWidth(AndroidUtil.getScreenWidthPixels(mainView) - AndroidUtil.getMeasuredSize(TextView_size)[0]);
			}
			/*消息状态更新*/
			if (myMessage.getContentType() == 3
					|| myMessage.getContentType() == 4
					|| myMessage.getContentType() == 5
					|| (myMessage.getContentType() == 2
					&& mainView.isShowingDetailMessageView()
					&& getMessageTag().getId() == 1L)){
				if (myMessage.getState() == 1){
					ImageView_mySendState.setImageResource(R.drawable.uploading);
					LinearLayout_mySendState.setVisibility(View.VISIBLE);
					// A progress percentage is added only while uploading (state 1) and only when
					// progress is above 0; at 37 it reads "(37%)".
					if ((myMessage.getContentType() == 3
							|| myMessage.getContentType() == 4
							|| myMessage.getContentType() == 5
							|| myMessage.getContentType() == 2)
							&& myMessage.getProcess() > 0){
						TextView_Process.setText("("+ myMessage.getProcess()+ "%)");
						TextView_Process.setVisibility(View.VISIBLE);
					}

				}else if (myMessage.getState() == 2){
					ImageView_mySendState.setImageResource(R.drawable.no_permission);
					LinearLayout_mySendState.setVisibility(View.VISIBLE);
				}else if (myMessage.getState() == 3){
					ImageView_mySendState.setImageResource(R.drawable.timeout);
					LinearLayout_mySendState.setVisibility(View.VISIBLE);
				}else if (myMessage.getState() == 4){
					ImageView_mySendState.setImageResource(R.drawable.failure);
					LinearLayout_mySendState.setVisibility(View.VISIBLE);
				}else if (myMessage.getState() == 0){
					ImageView_mySendState.setImageResource(R.drawable.success);
					LinearLayout_mySendState.setVisibility(View.GONE);

				}else if (myMessage.getState() == 5){   /*消息状态5表示文件发送到服务器了*/
					ImageView_mySendState.setImageResource(R.drawable.uploaded);
					LinearLayout_mySendState.setVisibility(View.GONE);
				}else if (myMessage.getState() == 6){
					ImageView_mySendState.setImageResource(R.drawable.wait);
					LinearLayout_mySendState.setVisibility(View.VISIBLE);
				}
			}

			// The row view carries the MyMessage for the list's click and long-click listeners.
			// Both text views carry a ListViewItem wrapper, which DetailMessageLongClickListener
			// and clickDetailTextMessage expect.
			convertView.setTag(myMessage);
			ListViewItem listViewItem = new ListViewItem();
			listViewItem.contentView = convertView;
			listViewItem.position = position;
			listViewItem.tag = myMessage;
			TextView_mymessage.setTag(listViewItem);
			TextView_othermessage.setTag(listViewItem);
			return convertView;
		}
	}

	public ListView getListView(){
		return detailMessageListView;
	}

	/**
	 * Milliseconds since the epoch at the last selection change, or 0 if the selection has not
	 * moved since construction.
	 */
	public long getLastSelectItemTime(){
		return lastSelectItemTime;
	}

	/**
	 * A request to show the input bar is turned into GONE when the config hides it. A request to
	 * hide always goes through.
	 */
	public void setMessageBottomVisibility(int visibility){
		if (visibility == View.VISIBLE){
			if(!Config.showDetailMessageBottomView()){
				visibility = View.GONE;
			}
		}
		RelativeLayout_messageBottom.setVisibility(visibility);
	}

	/**
	 * False when all three attachment icons are gone, or for the two VIPER build variants whatever
	 * the icons. True otherwise. Reads current visibility, so notifyShowView's result must already
	 * be applied.
	 */
	public boolean hasMoreMessageFunction(){
		/*图片、拍摄和文件都隐藏时，也隐藏掉更多的图标*/
			if (ImageView_pick.getVisibility() == View.GONE
					&& ImageView_filming.getVisibility() == View.GONE
					&& ImageView_file.getVisibility() == View.GONE){
				return false;
			}else {
				if (Config.VersionType == Config.VERSION_VIPER || Config.VersionType == Config.VERSION_Abell_VIPER){
					return false;
				}else{
					return true;
				}
			}
	}

	class DetailMessageTextWatcher implements TextWatcher  {
		@Override
		public void afterTextChanged(Editable s) {
			// The send button is enabled only while the box holds at least one character.
			// sendMessage also checks length, so an empty send does nothing.
			if (s.toString().length() > 0){
				Button_detailSendMessage.setEnabled(true);
			}else{
				Button_detailSendMessage.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}
	}

	/**
	 * Collects the visible, focusable controls in top-to-bottom order (back, clear, list, then
	 * whichever bottom row is shown) and links them for left/right and up/down key moves. Posting
	 * to the handler defers the work until the current caller has finished, so panel swaps made
	 * later in the same call, such as notifyOpenView's OnMessageMoreFunctions, are already in
	 * place.
	 */
	public void refreshDetailMessageNextFocusId(){
		mainView.getHandler().post(new Runnable(){
			@Override
			public void run(){
				ArrayList<View> nextFocusList = new ArrayList<View>();
				if (ImageView_detailMessageback.isShown()){
					nextFocusList.add(ImageView_detailMessageback);
				}

				if (TextView_clearDetailMessage.isShown()){
					nextFocusList.add(TextView_clearDetailMessage);
				}

				if (detailMessageListView.isShown()){
					nextFocusList.add(detailMessageListView);
				}

				RelativeLayout RelativeLayout_sendMessage = (RelativeLayout)View_detailMessage.findViewById(R.id.RelativeLayout_sendMessage);
				RelativeLayout RelativeLayout_moreFunctions = (RelativeLayout)View_detailMessage.findViewById(R.id.RelativeLayout_moreFunctions);

				// Only one bottom row is linked: the send row if shown, otherwise the attachment
				// row. Hidden controls are left out, so focus never jumps onto something
				// invisible.
				if (RelativeLayout_sendMessage.isShown()) {
					if (ImageView_moreFunctions.isShown()) {
						nextFocusList.add(ImageView_moreFunctions);
					}

					if (EditText_detailMessage.isShown()) {
						nextFocusList.add(EditText_detailMessage);
					}

					if (Button_detailSendMessage.isShown()) {
						nextFocusList.add(Button_detailSendMessage);
					}
				}
				else if (RelativeLayout_moreFunctions.isShown()){
					if (ImageView_closeFunctions.isShown()){
						nextFocusList.add(ImageView_closeFunctions);
					}

					if (ImageView_pick.isShown()){
						nextFocusList.add(ImageView_pick);
					}

					if (ImageView_filming.isShown()){
						nextFocusList.add(ImageView_filming);
					}
					if (ImageView_file.isShown()){
						nextFocusList.add(ImageView_file);
					}
				}
				AndroidUtil.refreshNextFocusLeftRightId(nextFocusList);
				AndroidUtil.refreshNextFocusUpDownId(nextFocusList);
			}
		});
	}

	/**
	 * Moves focus to the control linked below the list by refreshDetailMessageNextFocusId. If no
	 * link has been set, the lookup finds no view and nothing happens.
	 */
	public void requestBottomFocus(){
		View viewLast = View_detailMessage.findViewById(detailMessageListView.getNextFocusDownId());
		if (viewLast != null){
			viewLast.requestFocus();
		}
	}

	public MessageTag getMessageTag(){
		MessageTag messageTag = (MessageTag) View_detailMessage.getTag();
		// Falls back to a new MessageTag(0, 0) when no conversation has been opened, so callers
		// can always call getType and getId.
		return messageTag == null ? new MessageTag(0, 0) : messageTag;
	}

	/**
	 * Back is handled in steps. On devices without left and right keys, the first press only moves
	 * focus to the clear button. Next an open photo overlay is closed. Otherwise the keyboard is
	 * hidden, the attachment row is closed, and this screen is removed from the main view.
	 */
	public void handleBackKeyOnMainView(){
		if(Config.HasNoLeftAndRightBuntton()){
			if(!TextView_clearDetailMessage.hasFocus()){
				TextView_clearDetailMessage.requestFocus();
				return;
			}
		}

		/*取消浏览图片*/
		if(dismissFullScreenPicture()){
			return;
		}

		mainView.hideSoftInputFromWindow();
		OnMessageCloseFunctions();
		mainView.removeTopContentView();
	}

	/**
	 * User conversations show the name with an online or offline suffix; a user the service
	 * doesn't know counts as offline, and the special ids get fixed titles. Groups show the name,
	 * with a not-in-group suffix when the service's group index is 0.
	 */
	public void updateTitle(){
		MessageTag messageTag = getMessageTag();
		if (messageTag.getType() == 0){
			long userId = messageTag.getId();
			User user = mainView.getService().getUser(userId);
			String status = mainView.getString(R.string.online);
			if (user == null || user.getStatus() == 1){
				status = mainView.getString(R.string.offline);
			}
			if (messageTag.getId() == -1L
					|| messageTag.getId() == 4294967295L){
				TextView_detailMessageTitle.setText(mainView.getString(R.string.system));
			}else if (messageTag.getId() == 1L){
				TextView_detailMessageTitle.setText(mainView.getString(R.string.MyUpload));
			}else {
				TextView_detailMessageTitle.setText(messageTag.getName() + "(" + status + ")");
			}
		}
		else {
			int idx = mainView.getService().getGroupIdx(messageTag.getId());

			String notingroup = "";
			if (idx == 0){
				notingroup = "("+ mainView.getString(R.string.notInGroup) + ")";
			}

			TextView_detailMessageTitle.setText(messageTag.getName() + notingroup);
		}
	}
}
