/*
 * Runs the patrol check-in screen. A check-in made by NFC card or by position goes to the service,
 * and the reply is parsed into a site whose rule supplies the events and results the user ticks,
 * plus a typed note and picture, audio and video attachments. PatrolListAdapter draws one ListView
 * in three modes, chosen by currentShowViewType (request or result) and currentShowType (event
 * list, result list, upload results); PatrolUploadFileListAdapter lists only the attachments held
 * in patrolUploadList. Pressing OK turns ticked results into queued items, and uploadPatrolEvent
 * sends them one at a time from a worker thread, each waiting for HandlePatrolEvent to reopen the
 * patrolCanUpload gate, while uploadSuccess, uploadFailed and updateProgress mark the newest
 * result row. handlePatrolList must have stored the rules before a site can be shown, and list
 * heights are first estimated from a template row, then measured from laid-out rows after a 500 ms
 * debounce.
 */
package com.jaltatix.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatix.MainView;
import com.jaltatix.R;
import com.jaltatix.api.AppAction;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.entity.MqttMessage;
import com.jaltatix.manager.mqtt.MqttManager;
import com.jaltatix.patrol2.PatrolEvent;
import com.jaltatix.patrol2.PatrolNotify;
import com.jaltatix.patrol2.PatrolResult;
import com.jaltatix.patrol2.PatrolRule;
import com.jaltatix.patrol2.PatrolSite;
import com.jaltatix.patrol2.PatrolUpload;
import com.jaltatix.patrol2.PatrolUploadResult;
import com.jaltatix.patrol2.PatrolUploadResultMsg;
import com.jaltatix.session.VideoSession;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.CommonUtil;
import com.jaltatix.util.Log;
import com.jaltatix.util.UriToFilePath;
import com.jaltatix.view.MarqueeTextView;
import com.jaltatix.view.photoview.PhotoView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Most methods touch views and so expect the UI thread. The one worker thread, started by
 * uploadPatrolEvent, shares patrolUploadList, updateEventResult and patrolCanUpload with the code
 * running on mainView's handler.
 */
public class Patrol2Manager {
	private static final String TAG = Patrol2Manager.class.getSimpleName();
	private MainView mainView;
	private View patrolListMeasureView;
	private View View_Check;
	private TextView TextView_title;
	private TextView TextView_time;
	private ListView ListView_patrol;
	private TextView TextView_cancel;
	private TextView TextView_ok;
	private TextView TextView_back;
	private LinearLayout LinearLayout_event;
	private EditText EditText_checkText;
	private Button Button_checkPicture;
	private Button Button_checkAudio;
	private Button Button_checkVideo;
	private Button Button_checkLocalFile;
	private ListView ListView_file;
	/**
	 * Time of the last item selection in ListView_patrol. ListItemSelectedListener sets it and
	 * getLastSelectItemTime reads it; it stays zero until the first selection.
	 */
	private long lastSelectItemTime;

	private RelativeLayout RelativeLayout_fullPicture;
	private PhotoView ImageView_fullPicture;
	/**
	 * File read by the 1005 branch of onActivityResult; that branch accepts the picture only when
	 * this is non-null and the file exists.
	 */
	private File takePictureFile;

	/**
	 * Values of currentShowType: the site's events, the results of one tapped event, or the upload
	 * results of the last submit.
	 */
	private static final int ShowType_EventList = 1;
	private static final int ShowType_ResultList = 2;
	private static final int ShowType_Patrol_Result = 3;
	/**
	 * Item taps, the back button and showPatrolView switch this field, and getItem and getView
	 * read it on every bind, so it must be set before notifyPatrolListDataSetChanged runs.
	 */
	private int currentShowType = ShowType_EventList;
	public static final int SHOWVIEW_REQUEST = 0;
	public static final int SHOWVIEW_RESULT = 1;
	/**
	 * Static, so every instance of this class shares the mode: SHOWVIEW_REQUEST shows the editable
	 * check-in form, SHOWVIEW_RESULT the read-only progress of an upload.
	 */
	private static int currentShowViewType = SHOWVIEW_REQUEST;
	public static final int SHOWTYPE = 2;
	/**
	 * Events parsed from the rule's event_json in showPatrolView. The same list object is handed
	 * to showSite, so when getCount adds emptyEvent, both see it.
	 */
	private List<PatrolEvent> EventList;

	/**
	 * Results of the event last tapped. The PatrolResult objects are the same ones held in
	 * EventList, so a status toggled here is the status uploadPatrol later reads.
	 */
	private List<PatrolResult> ResultList;
	private PatrolEvent showEvent;
	private UpdateFileListViewHeightAfterLayoutCallBack updateFileListViewHeightAfterLayoutCallBack;
	private UpdateEventListViewHeightAfterLayoutCallBack updateEventListViewHeightAfterLayoutCallBack;
	private View fileListMeasureView;

	private Gson gson;
	/**
	 * Result list of emptyEvent. It is kept empty so the placeholder row draws the gray icon and a
	 * tap on it cannot open a result list.
	 */
	private List<PatrolResult> emptyResultList;
	private PatrolListAdapter checkListAdapter;
	private PatrolUploadFileListAdapter patrolUploadFileListAdapter;
	/**
	 * Rows of the upload result screen. uploadPatrol resets it to null, and each
	 * showPatrolView(SHOWVIEW_RESULT) adds one row; updateProgress assumes the last row is the
	 * file being sent.
	 */
	private List<PatrolUploadResult> updateResultsList;
	/**
	 * Placeholder with empty text. getCount adds it when a site has no events, so the list still
	 * shows one row, and getView compares against it by identity to pick the gray title icon.
	 */
	private PatrolEvent emptyEvent;
	/**
	 * Pending items in submit order, each with a type: 1 is a ticked result as JSON, 2 is typed
	 * text, 3 a picture, 4 audio, 5 video. Types above 2 hold a file path.
	 */
	private List<PatrolUpload> patrolUploadList;
	/**
	 * Result row of the item now being sent. The upload thread writes it; showPatrolView,
	 * uploadSuccess and uploadFailed read it on the handler side.
	 */
	private PatrolUploadResult updateEventResult;
	/**
	 * Gate between the upload thread and HandlePatrolEvent: false while one item waits for its
	 * reply, true otherwise. It is volatile so the loop sees a change made on another thread.
	 */
	private volatile boolean patrolCanUpload;
	/**
	 * Set by pushCard only when a check-in is actually sent; canPushCard refuses another within
	 * 2000 ms of it.
	 */
	private long lastPushCardTime;
	private VoiceTimeToPatrolCallBack voiceTimeToPatrolCallBack;
	/**
	 * Card id from the last CheckNFC; the MQTT message built after a successful reply carries it.
	 */
	private String lastCardId;
	private PopupWindow pop;
	private AppAction appAction;

	private Drawable Drawable_title_patrol;

	private Drawable Drawable_title_patrol_gray;
	/**
	 * Data and mode of the last pushCard, kept so that a first server timeout can resend the same
	 * check-in unchanged.
	 */
	private String lastPushCardData;
	private int lastPushCardMode;
	private PatrolSite showSite;
	/**
	 * Count of consecutive -97 replies. Only the first one triggers a resend, and any other code
	 * resets the count to zero.
	 */
	private int requestServerTimeout;
	/**
	 * Static, so the rules loaded by handlePatrolList are shared by all instances. getRule reads
	 * this field and needs it to be non-null.
	 */
	private static List<PatrolRule> rules;

	/**
	 * Wires the inflated layout, both lists and all buttons once. The same views are reused for
	 * every check-in, and later code changes only their content and visibility.
	 */
	public Patrol2Manager(MainView mainView) {
		this.updateEventListViewHeightAfterLayoutCallBack = new UpdateEventListViewHeightAfterLayoutCallBack();
		this.updateFileListViewHeightAfterLayoutCallBack = new UpdateFileListViewHeightAfterLayoutCallBack();
		this.gson = new Gson();
		this.emptyResultList = new ArrayList<PatrolResult>();
		this.patrolUploadList = new ArrayList<PatrolUpload>();
		// Starts open so the first queued item is not held back.
		this.patrolCanUpload = true;

		this.mainView = mainView;
		this.appAction = AppAction.getInstance(mainView);
		// Inflated without a parent; showPatrolPopupWindow installs it as the content view each
		// time the screen is shown.
		this.View_Check = mainView.getLayoutInflater().inflate(R.layout.view_checkpoint, null);

		this.TextView_title = (TextView) View_Check.findViewById(R.id.TextView_main);
		this.TextView_time = (TextView) View_Check.findViewById(R.id.TextView_time);
		this.ListView_patrol = (ListView) View_Check.findViewById(R.id.ListView_check);
		this.TextView_cancel = (TextView) View_Check.findViewById(R.id.TextView_cancel);
		this.TextView_ok = (TextView) View_Check.findViewById(R.id.TextView_ok);
		this.TextView_back = (TextView) View_Check.findViewById(R.id.TextView_back);
		this.LinearLayout_event = (LinearLayout) View_Check.findViewById(R.id.LinearLayout_event);
		this.EditText_checkText = (EditText) View_Check.findViewById(R.id.EditText_checkText);
		this.Button_checkPicture = (Button) View_Check.findViewById(R.id.Button_checkPicture);
		this.Button_checkAudio = (Button) View_Check.findViewById(R.id.Button_checkAudio);
		this.Button_checkVideo = (Button) View_Check.findViewById(R.id.Button_checkVideo);
		this.Button_checkLocalFile = (Button) View_Check.findViewById(R.id.Button_checkLocalFile);

		this.ListView_file = (ListView) View_Check.findViewById(R.id.ListView_file);
		this.RelativeLayout_fullPicture = (RelativeLayout) View_Check.findViewById(R.id.RelativeLayout_fullPicture);
		this.ImageView_fullPicture = (PhotoView) View_Check.findViewById(R.id.ImageView_fullPicture);
		this.ImageView_fullPicture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissFullScreenPicture();
			}
		});

		((MarqueeTextView) this.TextView_title).setIsFocused(true);
		// Cancel only closes the screen. Ticks and attachments are thrown away when the next
		// showPatrolView parses the events again and clears patrolUploadList.
		this.TextView_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "cancel:removeTopContentView");
				Patrol2Manager.this.mainView.removeTopContentView();
			}
		});
		// In request mode the screen is closed first and then the upload starts.
		// showPatrolView(SHOWVIEW_RESULT) brings View_Check back once the first item is sent; in
		// result mode OK only closes.
		this.TextView_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "ok:removeTopContentView");
				Patrol2Manager.this.mainView.removeTopContentView();
				if (currentShowViewType == SHOWVIEW_REQUEST) {
					uploadPatrol();
					Patrol2Manager.this.mainView.getService().playVoice(28);
				}
			}
		});
		// Both branches leave the event list showing and hide the back button; coming from the
		// result list, this returns to the events.
		this.TextView_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentShowType == ShowType_ResultList) {
					currentShowType = ShowType_EventList;
					TextView_back.setVisibility(View.INVISIBLE);
					notifyPatrolListDataSetChanged();
				} else if (currentShowType == ShowType_EventList) {
					TextView_back.setVisibility(View.INVISIBLE);
					notifyPatrolListDataSetChanged();
				}
				updateBottomButtonWeight();
			}
		});

		// The empty header and footer views shift ListView positions by one, so the click
		// listeners take the item from the row's tag rather than from the position. These rows
		// also count in getChildCount when heights are measured.
		this.ListView_patrol.addHeaderView(new View(mainView));
		this.ListView_patrol.addFooterView(new View(mainView));
		this.ListView_patrol.setFocusable(true);
		this.ListView_patrol.setFocusableInTouchMode(true);
		this.checkListAdapter = new PatrolListAdapter();
		this.ListView_patrol.setAdapter(this.checkListAdapter);
		this.ListView_patrol.setOnItemClickListener(new PatrolListItemClickListener());
		this.ListView_patrol.setOnItemSelectedListener(new ListItemSelectedListener());

		this.ListView_file.addHeaderView(new View(mainView));
		this.ListView_file.addFooterView(new View(mainView));
		this.ListView_file.setFocusable(true);
		this.ListView_file.setFocusableInTouchMode(true);
		this.patrolUploadFileListAdapter = new PatrolUploadFileListAdapter();
		this.ListView_file.setAdapter(this.patrolUploadFileListAdapter);
		this.ListView_file.setOnItemClickListener(new PatrolUploadFileListItemClickListener());
		this.ListView_file.setOnItemLongClickListener(new PatrolUploadFileListItemLongClickListener());

		this.emptyEvent = new PatrolEvent();
		this.emptyEvent.setEvent("");
		this.emptyEvent.setResult(emptyResultList);

		// setCompoundDrawables draws with the drawable's existing bounds, so both title icons are
		// given a square of the dp20 size here, once.
		int dimen = mainView.getResources().getDimensionPixelOffset(R.dimen.dp20);
		this.Drawable_title_patrol = mainView.getResources().getDrawable(R.drawable.patrol);
		Drawable_title_patrol.setBounds(0, 0, dimen, dimen);
		this.Drawable_title_patrol_gray = mainView.getResources().getDrawable(R.drawable.patrol_gray);
		Drawable_title_patrol_gray.setBounds(0, 0, dimen, dimen);

		// Circular-screen builds get 15 px of padding on the sides and bottom, keeping the top
		// padding from the layout.
		if (Config.VersionType == Config.VERSION_yl_CircularScreen) {
			View_Check.setPadding(15, View_Check.getPaddingTop(), 15, 15);
		}

		this.Button_checkPicture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkPicture();
			}
		});
		this.Button_checkAudio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkAudio();
			}
		});
		this.Button_checkVideo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkVideo();
			}
		});
		this.Button_checkLocalFile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkLocalFile();
			}
		});

		// The local-file button is shown if at least one of the picture, audio or video pick
		// intents is non-null; initBottomDialog hides each unavailable option the same way.
		Intent pic = AndroidUtil.getPickPictureIntent(mainView);
		Intent audio = AndroidUtil.getPickAudioIntent(mainView);
		Intent video = AndroidUtil.getPickVideoIntent(mainView);
		if (pic == null && audio == null && video == null) {
			this.Button_checkLocalFile.setVisibility(View.GONE);
		} else {
			this.Button_checkLocalFile.setVisibility(View.VISIBLE);
		}
		this.Button_checkPicture.setBackgroundResource(R.drawable.selector_default_button);
		this.Button_checkAudio.setBackgroundResource(R.drawable.selector_default_button);
		this.Button_checkLocalFile.setBackgroundResource(R.drawable.selector_default_button);
		this.Button_checkVideo.setBackgroundResource(R.drawable.selector_default_button);
	}

	/**
	 * Starts the chosen picker with request code 1004 for pictures, 1006 for audio or 1008 for
	 * video; onActivityResult maps these codes back to upload types 3, 4 and 5. Every choice,
	 * cancel included, dismisses the popup.
	 */
	protected void checkLocalFile() {
		Log.i(TAG, "checkLocalFile");
		initBottomDialog(0, new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.TextView_Bottom_Cancel :

						break;
					case R.id.TextView_Bottom_One :
						Intent picture = AndroidUtil.getPickPictureIntent(mainView);
						if (picture != null) {
							mainView.startActivityForResult(picture, 1004);
						}
						break;
					case R.id.TextView_Bottom_Two :
						Intent audio = AndroidUtil.getPickAudioIntent(mainView);
						if (audio != null) {
							mainView.startActivityForResult(audio, 1006);
						}
						break;
					case R.id.TextView_Bottom_Three :
						Intent video = AndroidUtil.getPickVideoIntent(mainView);
						if (video != null) {
							mainView.startActivityForResult(video, 1008);
						}
						break;
					default :
						break;
				}
				AndroidUtil.dismissPopupWindow(pop);
			}
		});
	}

	/**
	 * Sizes the list in two passes. First an estimate from the item count, using one
	 * item_checkpoint row inflated once as a template; then, 500 ms later, the exact sum of the
	 * laid-out rows. Removing the pending callback first means repeated calls lead to a single
	 * re-measure.
	 */
	protected void notifyPatrolListDataSetChanged() {
		Log.i(TAG, "notifyPatrolListDataSetChanged");
		this.checkListAdapter.notifyDataSetChanged();
		if (patrolListMeasureView == null) {
			patrolListMeasureView = mainView.getLayoutInflater().inflate(R.layout.item_checkpoint, null);
		}
		int dimen = mainView.getResources().getDimensionPixelOffset(R.dimen.dp20);
		AndroidUtil.setListViewHeight(this.ListView_patrol, this.checkListAdapter.getCount(), Integer.MAX_VALUE, patrolListMeasureView, dimen);

		mainView.getHandler().removeCallbacks(this.updateEventListViewHeightAfterLayoutCallBack);
		mainView.getHandler().postDelayed(this.updateEventListViewHeightAfterLayoutCallBack, 500);
	}
	/**
	 * Called for every bound row. The listener fires on the next layout, removes itself and
	 * restarts the 500 ms timer, so the event list is measured only once layouts have been quiet
	 * for that long.
	 */
	public void UpdateEventListViewHeightAfterLayout(final View view) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				mainView.getHandler().removeCallbacks(updateEventListViewHeightAfterLayoutCallBack);
				mainView.getHandler().postDelayed(updateEventListViewHeightAfterLayoutCallBack, 500);
			}
		});
	}
	/**
	 * Same one-shot listener and debounce as UpdateEventListViewHeightAfterLayout, but it restarts
	 * the file list's own callback.
	 */
	public void UpdateFileListViewHeightAfterLayout(final View view) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				mainView.getHandler().removeCallbacks(updateFileListViewHeightAfterLayoutCallBack);
				mainView.getHandler().postDelayed(updateFileListViewHeightAfterLayoutCallBack, 500);
			}
		});
	}

	/**
	 * Sets the list's height to fit its attached children, so the whole list shows without
	 * scrolling. Only children already laid out are counted, which is why this runs after the
	 * debounce. The list's layout params must be LinearLayout params, or the cast fails.
	 */
	public void updateListViewHeightBasedOnChildren(ListView listView) {
		Log.i(TAG, "updateListViewHeightBasedOnChildren,now Height:" + this.ListView_patrol.getHeight());
		int totalHeight = 0;
		int count = listView.getChildCount();
		for (int i = 0; i < count; i++) {
			View listItem = listView.getChildAt(i);
			// 计算所有子项的高度和
			totalHeight += listItem.getHeight();
			Log.i(TAG, "updateListViewHeightBasedOnChildren,getHeight:" + listItem.getHeight());
		}
		Log.i(TAG, "updateListViewHeightBasedOnChildren,totalHeight:" + totalHeight);

		// listView.getDividerHeight()获取子项间分隔符的高度
		// params.height设置ListView完全显示需要的高度
		int dividerHeight = listView.getDividerHeight() * (count - 1);
		// Example: three children of 60 px, a 2 px divider and 10 px of padding at top and bottom
		// give 180 + 2 × 2 + 20 = 204 px.
		int params = totalHeight + dividerHeight + listView.getPaddingTop() + listView.getPaddingBottom();
		LinearLayout.LayoutParams layoutParams = (LayoutParams) listView.getLayoutParams();
		layoutParams.height = params;
		listView.setLayoutParams(layoutParams);

	}

	/**
	 * Reads time as seconds since the epoch, multiplies by 1000 for the formatter and renders
	 * local time as yyyy/MM/dd HH:mm:ss. A null or non-numeric string is logged and gives an empty
	 * string.
	 */
	private String formatTimestamp(String time) {
		String result = "";
		try {
			long timestamp = Long.valueOf(time) * 1000;
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			result = format.format(timestamp);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * With patrol version 1 the note and attachment area stays hidden, whatever is asked. The
	 * focus order is rebuilt afterwards, because hidden views must drop out of it.
	 */
	public void setEventViewVisibility(int visibility) {
		Log.i(TAG, "setEventViewVisibility:" + visibility);
		if (Config.getPatrolVersion(mainView) == 1) {
			LinearLayout_event.setVisibility(View.GONE);
		} else {
			LinearLayout_event.setVisibility(visibility);
		}
		refreshNextFocusUpDownId();
	}

	/**
	 * Gives the three bottom buttons one shared weight, worked out from how many are not GONE.
	 * INVISIBLE buttons still count and keep their slot, so hiding back this way keeps three equal
	 * slots.
	 */
	private void updateBottomButtonWeight() {
		Log.i(TAG, "updateBottomButtonWeight");
		refreshNextFocusUpDownId();
		int count = 0;
		if (this.TextView_back.getVisibility() != View.GONE) {
			count++;
		}
		if (this.TextView_ok.getVisibility() != View.GONE) {
			count++;
		}
		if (this.TextView_cancel.getVisibility() != View.GONE) {
			count++;
		}
		// Math.round returns an int, so dividing by 100 is integer division: a count of 3 gives
		// 100/100 = 1, a count of 2 gives 150/100 = 1, a count of 1 gives 300/100 = 3.
		float weight = Math.round(3 * 100f / count) / 100;
		Log.i("updateBottomButtonWeight", "weight:" + weight);
		LayoutParams l = (LayoutParams) this.TextView_cancel.getLayoutParams();
		l.weight = weight;
		this.TextView_cancel.setLayoutParams(l);

		l = (LayoutParams) this.TextView_ok.getLayoutParams();
		l.weight = weight;
		this.TextView_ok.setLayoutParams(l);

		l = (LayoutParams) this.TextView_back.getLayoutParams();
		l.weight = weight;
		this.TextView_back.setLayoutParams(l);
	}

	/**
	 * Collects views from top to bottom for D-pad navigation: the event list; the file list only
	 * when it holds files; the note and media buttons only when the event area is visible; then
	 * the visible bottom buttons. AndroidUtil receives them in this order, so a new view must be
	 * inserted at its place on screen.
	 */
	public void refreshNextFocusUpDownId() {
		Log.i(TAG, "refreshNextFocusUpDownId");
		ArrayList<View> views = new ArrayList<View>();
		views.add(this.ListView_patrol);
		if (getPatrolUploadFileCount() > 0) {
			views.add(this.ListView_file);
		}
		if (LinearLayout_event.getVisibility() == View.VISIBLE) {
			if (EditText_checkText.getVisibility() == View.VISIBLE) {
				views.add(this.EditText_checkText);
			}
			if (Button_checkPicture.getVisibility() == View.VISIBLE) {
				views.add(this.Button_checkPicture);
			}
			if (Button_checkVideo.getVisibility() == View.VISIBLE) {
				views.add(this.Button_checkVideo);
			}
			if (Button_checkAudio.getVisibility() == View.VISIBLE) {
				views.add(this.Button_checkAudio);
			}
			if (Button_checkLocalFile.getVisibility() == View.VISIBLE) {
				views.add(this.Button_checkLocalFile);
			}
		}
		if (TextView_back.getVisibility() == View.VISIBLE) {
			views.add(this.TextView_back);
		}
		if (TextView_ok.getVisibility() == View.VISIBLE) {
			views.add(this.TextView_ok);
		}
		if (TextView_cancel.getVisibility() == View.VISIBLE) {
			views.add(this.TextView_cancel);
		}
		AndroidUtil.refreshNextFocusUpDownId(views);

	}

	/**
	 * Request mode needs showSite and a matching rule; if either is missing, it only refreshes the
	 * list, which then counts zero rows. Otherwise it parses the events again, so earlier ticks
	 * are lost, resets the note and attachments, and shows the form. Result mode adds the current
	 * updateEventResult and shows the upload list. Whenever the screen is shown, the method ends
	 * by refreshing the list, telling mainView and turning the screen on.
	 */
	public void showPatrolView(int showType) {
		Log.i(TAG, "showPatrolView:" + showType);
		currentShowViewType = showType;
		if (currentShowViewType == SHOWVIEW_REQUEST) {
			Log.i(TAG, "showPatrolView:showSite:" + showSite);
			if (showSite == null) {
				notifyPatrolListDataSetChanged();
				return;
			}
			PatrolRule rule = getRule(showSite.getSite_id());
			Log.i(TAG, "showPatrolView:rule:" + rule);
			if (rule == null) {
				notifyPatrolListDataSetChanged();
				return;
			}
			String event = rule.getEvent_json();
			Log.i(TAG, "巡更事件:" + event);
			// Gson returns null for a null or empty event_json; getCount then counts zero rows.
			this.EventList = gson.fromJson(event, new TypeToken<List<PatrolEvent>>() {}.getType());
			showSite.setEventList(EventList);
			Log.i(TAG, "巡更事件数:" + (showSite.getEventList() == null ? "null" : showSite.getEventList().size()));
			// With version 1 and no events, the check-in is only spoken and alerted, and the form
			// is not opened.
			if (Config.getPatrolVersion(mainView) == 1 && (showSite.getEventList() == null || showSite.getEventList().size() == 0)) {
				String name = mainView.getString(R.string.checkInSuccess) + "," + mainView.getString(R.string.patrolPoint) + ":" + showSite.getName();
				mainView.getService().voice(name, false);
				AndroidUtil.alert(mainView, name);
				return;
			} else {
				this.TextView_title.setVisibility(View.VISIBLE);
				this.TextView_time.setText(this.showSite.getTime());
				this.TextView_title.setText(rule.getRule_name() + "(" + rule.getSite_name() + ")");
				this.setEventViewVisibility(View.VISIBLE);
				this.EditText_checkText.setText("");
				this.Button_checkPicture.setText(mainView.getString(R.string.TakePhoto));
				this.Button_checkAudio.setText(mainView.getString(R.string.RecordAudio));
				this.Button_checkVideo.setText(mainView.getString(R.string.RecordVideo));
				this.Button_checkLocalFile.setText(mainView.getString(R.string.FileSelect));
				this.currentShowType = ShowType_EventList;
				showPatrolPopupWindow();
				this.mainView.getService().playVoice(28);
				// Drops attachments left from an earlier check-in before the file list is resized.
				this.patrolUploadList.clear();
				this.notifyDataSetChangedPatrolUploadFileList();
				AndroidUtil.setSelection(this.ListView_patrol, 0);
				AndroidUtil.requestFocusAfterLayout(ListView_patrol);

				// Photo and video capture are offered only when the service reports a camera;
				// audio and file picking stay available.
				if (mainView.getService().HasCamera()) {
					this.Button_checkPicture.setVisibility(View.VISIBLE);
					this.Button_checkVideo.setVisibility(View.VISIBLE);
				} else {
					this.Button_checkPicture.setVisibility(View.GONE);
					this.Button_checkVideo.setVisibility(View.GONE);
				}
				this.refreshNextFocusUpDownId();
			}
		} else if (currentShowViewType == SHOWVIEW_RESULT) {
			if (this.updateResultsList == null) {
				this.updateResultsList = new ArrayList<PatrolUploadResult>();
			}
			// Runs once for each sent item, through the upload thread's post, so each item adds
			// its own row to the list.
			this.updateResultsList.add(this.updateEventResult);
			this.currentShowType = ShowType_Patrol_Result;
			showPatrolPopupWindow();
			AndroidUtil.requestFocusAfterLayout(this.TextView_ok);
		}
		this.notifyPatrolListDataSetChanged();
		this.mainView.notifyPatrolViewChanged();
		AndroidUtil.ScreenOn(mainView);
	}

	/**
	 * Installs View_Check as the content view and resets the bottom bar: back is hidden, and
	 * cancel is hidden in result mode.
	 */
	public void showPatrolPopupWindow() {
		Log.i(TAG, "showPatrolPopupWindow");
		// Speaks the check-in only when result mode starts while another view is showing; later
		// result rows, added while View_Check is already shown, do not repeat it.
		if (mainView.getContentView() != View_Check && currentShowViewType == SHOWVIEW_RESULT) {
			mainView.getService().voice(mainView.getService().getString(R.string.checkInSuccess) + "," + mainView.getService().getString(R.string.patrolPoint) + ":" + this.showSite.getName(), true);
		}
		mainView.setContentView(View_Check);
		this.TextView_back.setText(mainView.getService().getString(R.string.Return));
		this.TextView_back.setVisibility(View.INVISIBLE);

		if (currentShowViewType == SHOWVIEW_RESULT) {
			this.TextView_cancel.setVisibility(View.INVISIBLE);
		} else {
			this.TextView_cancel.setVisibility(View.VISIBLE);
		}
		this.updateBottomButtonWeight();
	}

	/**
	 * On small screens a request to show the time becomes GONE; any other value passes through
	 * unchanged.
	 */
	public void setTimevisibility(int visibility) {
		Log.i(TAG, "setTimevisibility:" + visibility);
		if (visibility == View.VISIBLE && AndroidUtil.isSmallScreen(mainView)) {
			visibility = View.GONE;
		}
		this.TextView_time.setVisibility(visibility);

	}

	/**
	 * Sends the card id to the service's patrol call with mode 0 and keeps it for the MQTT message
	 * built on success.
	 */
	public void CheckNFC(String type, String cardId) {
		Log.i(TAG, "CheckNFC:" + cardId);
		mainView.getService().patrol(cardId, 0);
		this.lastCardId = cardId;
	}
	/**
	 * Sends the position as one "lat;lng" string with mode 1; for example 31.2 and 121.5 become
	 * "31.2;121.5".
	 */
	public void CheckGPS(String lat, String lng) {
		Log.i(TAG, "CheckGPS:" + lat + ";" + lng);
		mainView.getService().patrol(lat + ";" + lng, 1);
	}

	/**
	 * Cancels any reminder still waiting and schedules this one 3000 ms later, so reminders that
	 * arrive within three seconds collapse into the last one.
	 */
	public void postVoiceTimeToPatrolCallBack(String desc) {
		mainView.getHandler().removeCallbacks(voiceTimeToPatrolCallBack);
		voiceTimeToPatrolCallBack = new VoiceTimeToPatrolCallBack(desc);
		mainView.getHandler().postDelayed(voiceTimeToPatrolCallBack, 3000);
	}

	/**
	 * Handles the reply to a check-in. After a first -97 the same data is resent; a second -97 in
	 * a row goes to the error branch, since it is not 0. Code 0 parses the site, then either opens
	 * the task form or only announces the check-in, and MQTT builds also publish an NFC record.
	 * Any other code is turned into a message by parsePatrolCode, then shown and spoken.
	 */
	public void handlePatrolRequestResult(int code, String result) {
		Log.i(TAG, "handlePatrolRequestResult:code:" + code + ",data:" + result);
		if (code == -97) {
			requestServerTimeout++;
			// retry once after a server timeout
			if (requestServerTimeout == 1) {
				pushCard(lastPushCardData, lastPushCardMode);
				return;
			}
		} else {
			requestServerTimeout = 0;
		}
		if (code == 0) {// SUCCESS
			try {
				if (mainView != null) {
					Log.i(TAG, "handlePatrolRequestResult:data:" + result);
					Type siteType = new TypeToken<PatrolSite>() {}.getType();
					// A null or empty reply leaves showSite null, so showPatrolView only refreshes
					// the list.
					showSite = gson.fromJson(result, siteType);
					Log.i(TAG, "handlePatrolRequestResult:showSite:" + (showSite == null ? "null" : showSite.getName()));
					if (Config.isTaskPatrolType(mainView)) {
						showPatrolView(SHOWVIEW_REQUEST);
					}else {
						if (showSite != null) {
							String name = mainView.getString(R.string.checkInSuccess) + "," + mainView.getString(R.string.patrolPoint) + ":" + showSite.getName();
							mainView.getService().voice(name, false);
							AndroidUtil.alert(mainView, name);
						}
					}
					// The message carries the stored account and name, the current time in ms, the
					// card id from the last CheckNFC, the site name and the first IMEI, and is
					// published as JSON to a fixed topic.
					if (Config.VersionType == Config.VERSION_Mqtt || Config.ChildVersionType == 440) {
						String lastAccount = AndroidUtil.loadSharedPreferences(mainView, "LastAccount", null);
						String lastName = AndroidUtil.loadSharedPreferences(mainView, Constant.LastName, null);
						MqttMessage message = new MqttMessage();
						message.setName(lastName);
						message.setTime(System.currentTimeMillis());
						message.setNfcId(lastCardId);
						message.setNfcName(showSite.getName());
						message.setImei(AndroidUtil.getIMEI(mainView)[0]);
						message.setAccount(lastAccount);
						String json = gson.toJson(message);

							MqttManager manager = MqttManager.getInstance(mainView);
							manager.publish("com/jaltatix/mqtt/topic/nfc", json);

					}
				}
			} catch (Exception e) {
				Log.e(TAG, "handlePatrolRequestResult: " + e.getMessage());
			}
		}else {
			String str = parsePatrolCode(code);
			mainView.getService().alert(str);
			mainView.getService().voice(str, true);
		}

	}

	/**
	 * Posted to the handler so the alert and voice run there. Null data or a negative mode
	 * replaces the text with the generic check-in failure message.
	 */
	public void handlePushCard(final String data, final int mode) {
		Log.e(TAG, "handlePushCard:" + data + ",mode:" + mode);
		mainView.getHandler().post(new Runnable() {

			@Override
			public void run() {
				String info = data;
				if (info == null || mode < 0) {
					info = mainView.getService().getString(R.string.CheckInFailed);
				}
				Log.i("handlePushCard", "mode:" + mode + " info:" + info);
				mainView.getService().alert(info);
				mainView.getService().voice(info, true);
			}
		});
	}

	/**
	 * Parses a site from JSON and announces a check-in at it; the JSON has to parse to a non-null
	 * site.
	 */
	public void NotifyPointInfo(String info) {
		Log.e(TAG, "NotifyPointInfo:" + info);
		Type siteType = new TypeToken<PatrolSite>() {}.getType();
		PatrolSite site = gson.fromJson(info, siteType);
		String name = mainView.getString(R.string.checkInSuccess) + "," + mainView.getString(R.string.patrolPoint) + ":" + site.getName();
		mainView.getService().voice(name, false);
		AndroidUtil.alert(mainView, name);
	}

	/**
	 * Acts only when the service state is 2, the PatrolReminder preference is on and privilege 32
	 * is held. Task-type builds show an alert (a plain one on small screens, otherwise a dialog
	 * whose no-longer-remind button cancels the alarm for the notice's rule id) and wake the
	 * screen. Every case that passes the check also schedules the spoken reminder.
	 */
	public void NotifyTimeToPatrol(final String info) {
		Log.e(TAG, "NotifyTimeToPatrol:" + info);
		mainView.getHandler().post(new Runnable() {

			@Override
			public void run() {
				if (mainView.getService().GetCurrentState() == 2
						&& AndroidUtil.loadSharedPreferences(mainView, "PatrolReminder", Constant.getDefaultPatrolReminder())
						&& mainView.getService().hasPrivilege(32)) {
					Type notifyType = new TypeToken<PatrolNotify>() {}.getType();
					final PatrolNotify patrolNotify = gson.fromJson(info, notifyType);
					String name = mainView.getString(R.string.patrolPoint) + ":" + patrolNotify.getName() + "," + mainView.getString(R.string.TimeToPatrol);
					if (Config.isTaskPatrolType(mainView)) {
						if (mainView != null) {
							if (mainView.isSmallScreen()) {
								AndroidUtil.alert(mainView, null, name, mainView.getResources().getColor(R.color.info), null, null, true);
							} else {
								AndroidUtil.alert(mainView, mainView.getString(R.string.PatrolReminder), name, R.string.NoLongerRemind, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										mainView.getService().PatrolAlarmCancel(patrolNotify.getRule_id());
									}
								}, R.string.ok, null, 0, null, null);
							}
						}
						AndroidUtil.ScreenOn(mainView);
					}
					postVoiceTimeToPatrolCallBack(name);
				}
			}
		});
	}

	/**
	 * Without privilege 32 it refuses with a toast, and speaks only for mode 0. With the
	 * privilege, it refuses a check-in within 2000 ms of the last one sent.
	 */
	public boolean canPushCard(int mode) {
		if (mainView.getService().hasPrivilege(32)) {
			// Example: after a send at t = 10000 ms, an attempt at 12000 gives 2000 <= 2000 and is
			// refused, while one at 12001 is allowed.
			if (System.currentTimeMillis() - lastPushCardTime <= 2000) {
				AndroidUtil.showToast(mainView, mainView.getString(R.string.tooFrequentOperation));
				return false;
			}
			return true;
		}
		AndroidUtil.showToast(mainView, mainView.getString(R.string.checkIn) + ":" + mainView.getString(R.string.noPrivilege));
		if (mode == 0) {
			mainView.getService().voice(mainView.getString(R.string.noPrivilege), true);
		}
		return false;
	}

	/**
	 * Stores the data and mode first, so a timeout retry resends them. Mode 1 needs a recent
	 * position; mode 0 data must have the form cardId-type.
	 */
	public void pushCard(final String info, int mode) {
		Log.e(TAG, "pushCard:"+info+",mode:"+mode);
		lastPushCardData = info;
		lastPushCardMode = mode;
		Log.i(TAG, "pushCard :" + info + " mode:" + mode);
		float lat = 0;
		float lng = 0;
		if (mode == 1) {
			boolean isPass = false;
			int patrolGpsTime = AndroidUtil.loadSharedPreferences(this.mainView, Constant.PatrolGpsTime, Constant.getDefaultPatrolGpsTime());
			// Prefers the GPS fix over the network fix. Example: with a PatrolGpsTime of 30000 ms,
			// a GPS fix 20 s old is used; one 40 s old falls back to the network fix if that fix
			// is within 30 s. If neither passes, the check-in fails aloud and lastPushCardTime is
			// left unchanged.
			if (System.currentTimeMillis() - mainView.getService().getLastGpsTime() <= patrolGpsTime) {
				lat = mainView.getService().getLastLat();
				lng = mainView.getService().getLastLng();
				isPass = true;
			} else if (System.currentTimeMillis() - mainView.getService().getLastNetworkLocationTime() <= patrolGpsTime) {
				lat = mainView.getService().getLastNetworkLocationLat();
				lng = mainView.getService().getLastNetworkLocationLng();
				isPass = true;
			}
			if (!isPass) {
				String str = mainView.getString(R.string.CheckInFailed) + "," + mainView.getString(R.string.NoLatestPositioning);
				mainView.getService().voice(str, true);
				mainView.getService().alert(str);
				return;
			}
		}
			AndroidUtil.showToast(mainView, this.mainView.getString(R.string.checkIn) + "...");
			lastPushCardTime = System.currentTimeMillis();
			// The main activity is brought forward before the check-in is sent.
			AndroidUtil.startMainActivity(mainView, mainView.getPackageName());
			if (this.mainView != null) {
				this.mainView.getService().playVoice(28);
				if (mode == 1) {
					CheckGPS(String.valueOf(lat), String.valueOf(lng));
				} else if (mode == 0) {
					// Splits on '-' and swaps the parts into CheckNFC's order: "A1B2-x" sends card
					// "A1B2" with type "x". Data without a '-' has no second part.
					String[] tmp = lastPushCardData.split("-");
					CheckNFC(tmp[1], tmp[0]);
				}
			}
	}

	/**
	 * 上传巡更
	 */
	public void uploadPatrol() {
		Log.e(TAG, "uploadPatrol");
		// Null starts a fresh result list; the first showPatrolView(SHOWVIEW_RESULT) creates it
		// again.
		this.updateResultsList = null;
		// Each result with status 1 becomes a type 1 item. These join the attachments already
		// queued and come before the note that uploadPatrolEvent adds last.
		for (int i = 0; this.EventList != null && i < this.EventList.size(); i++) {
			List<PatrolResult> resultList = this.EventList.get(i).getResult();
			for (int j = 0; j < resultList.size(); j++) {
				if (resultList.get(j).getStatus() == 1) {
					String event = this.EventList.get(i).getEvent();
					String result = resultList.get(j).getContent();
					// The JSON is built by hand, with gson.toJson quoting and escaping the
					// strings: event Door, result Locked and flag 0 give {"event":"Door",
					// "result":"Locked", "flag":0}.
					String json = "{\"event\":" + gson.toJson(event) + ", \"result\":" + gson.toJson(result) + ", \"flag\":" + resultList.get(j).getRemind_flag() + "}";
					this.addPatrolUpload(1, json);
				}
			}
		}
		uploadPatrolEvent();
	}

	public ListView getListView() {
		return ListView_patrol;
	}

	/**
	 * Moves focus to the view that refreshNextFocusUpDownId placed below the event list; nothing
	 * happens if that id finds no view in View_Check.
	 */
	public void requestBottomFocus() {
		View nextFocusDownView = View_Check.findViewById(this.ListView_patrol.getNextFocusDownId());
		if (nextFocusDownView != null) {
			nextFocusDownView.requestFocus();
			Log.i(TAG, nextFocusDownView.getId() + " requestFocus");
		}

	}

	public View getView() {
		return this.View_Check;
	}

	/**
	 * Maps a status code to a message. Codes not listed, 0 included, keep the generic patrolError
	 * text.
	 */
	public String parsePatrolCode(int code) {
		String result = mainView.getService().getString(R.string.patrolError);
		switch (code) {
			case -3 :
				result = mainView.getService().getString(R.string.patrolErrorGPSOutRange);
			break;
			case -2 :
				result = mainView.getService().getString(R.string.patrolErrorCardIdNotMatched);
			break;
			case -1 :
				result = mainView.getService().getString(R.string.patrolErrorProtocol);
			break;
			case -19 :
				result = mainView.getService().getString(R.string.patrolErrorNoPrivilege);
			break;
			case -91 :
				result = mainView.getService().getString(R.string.patrolErrorNoServerResponseStatus);
			break;
			case -11 :
				result = mainView.getService().getString(R.string.patrolErrorHeaderOrgIdNotMatchBodyOrgId);
			break;
			case -5 :
				result = mainView.getService().getString(R.string.patrolErrorSiteIdOrgIdNotMatched);
			break;
			case -4 :
				result = mainView.getService().getString(R.string.patrolErrorSiteNotExist);
			break;
			case -6 :
				result = mainView.getService().getString(R.string.patrolErrorAccountNotExist);
			break;
			case -7 :
				result = mainView.getService().getString(R.string.patrolErrorPasswordIncorrect);
			break;
			case -8 :
				result = mainView.getService().getString(R.string.patrolErrorCreateToken);
			break;
			case -9 :
				result = mainView.getService().getString(R.string.patrolErrorGetVersion);
			break;
			case -10 :
				result = mainView.getService().getString(R.string.patrolErrorDataNotExist);
			break;
			case -14 :
				result = mainView.getService().getString(R.string.patrolErrorTokenInvalid);
			break;
			case -15 :
				result = mainView.getService().getString(R.string.patrolErrorAccountExpired);
			break;
			case -16 :
				result = mainView.getService().getString(R.string.patrolErrorTokenExpired);
			break;
			case -13 :
				result = mainView.getService().getString(R.string.patrolErrorSystem);
			break;
			case -12 :
				result = mainView.getService().getString(R.string.patrolErrorPatrolTimeExpired);
			break;
			case -79 :
				result = mainView.getService().getString(R.string.patrolErrorOutOfSchedule);
			break;
			case -80 :
				result = mainView.getService().getString(R.string.patrolErrorParseJson);
			break;
			case -81 :
				result = mainView.getService().getString(R.string.patrolErrorExistNullData);
			break;
			case -82 :
				result = mainView.getService().getString(R.string.patrolErrorUploadEventTimeout);
			break;
			case -83 :
				result = mainView.getService().getString(R.string.patrolErrorOpenFileFailed);
			break;
			case -84 :
				result = mainView.getService().getString(R.string.patrolErrorApplyMemoryFailed);
			break;
			case -85 :
				result = mainView.getService().getString(R.string.patrolErrorFileNotExist);
			break;
			case -86 :
				result = mainView.getService().getString(R.string.patrolErrorWriteFileFailed);
			break;
			case -87 :
				result = mainView.getService().getString(R.string.patrolErrorEventType);
			break;
			case -88 :
				result = mainView.getService().getString(R.string.patrolErrorUploadOffline);
			break;
			case -89 :
				result = mainView.getService().getString(R.string.patrolErrorDataFormat);
			break;
			case -96 :
				result = mainView.getService().getString(R.string.patrolErrorNoServerResponse);
			break;
			case -97 :
				result = mainView.getService().getString(R.string.patrolErrorRequestServerTimeout);
			break;
			case -98 :
				result = mainView.getService().getString(R.string.patrolErrorCurrentRequestBusy);
			break;
			case -99 :
				result = mainView.getService().getString(R.string.patrolErrorPrivilege);
			break;
			case -100 :
				result = mainView.getService().getString(R.string.patrolErrorUnknown);
			break;
		}
		return result;
	}
	/**
	 * One adapter serves all three modes. getCount decides by both currentShowViewType and
	 * currentShowType, while getItem and getView switch on currentShowType alone, so the two
	 * fields must agree before a refresh.
	 */
	class PatrolListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Request mode counts rows only when there is a site, result mode counts
			// updateResultsList, and everything else counts zero. An empty event list gets
			// emptyEvent added here, so counting changes the list and a single blank, gray row is
			// shown.
			if (currentShowViewType == SHOWVIEW_REQUEST && showSite != null) {
				if (currentShowType == ShowType_EventList && EventList != null) {
					if (EventList.size() == 0) {
						EventList.add(emptyEvent);
					}
					return EventList.size();
				} else if (currentShowType == ShowType_ResultList && ResultList != null) {
					return ResultList.size();
				}
			} else if (currentShowViewType == SHOWVIEW_RESULT) {
				if (updateResultsList != null)
					return updateResultsList.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (currentShowType == ShowType_EventList) {
				if (EventList != null) {
					return EventList.get(position);
				}
			} else if (currentShowType == ShowType_ResultList) {
				if (ResultList != null) {
					return ResultList.get(position);
				}
			} else if (currentShowType == ShowType_Patrol_Result) {
				if (updateResultsList != null) {
					return updateResultsList.get(position);
				}
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mainView.getLayoutInflater().inflate(R.layout.item_checkpoint, parent, false);
			}
			ImageView ImageView_icon = (ImageView) convertView.findViewById(R.id.ImageView_icon);
			TextView TextView_name = (TextView) convertView.findViewById(R.id.TextView_name);
			CheckBox checker = (CheckBox) convertView.findViewById(R.id.checker);
			ImageView ImageView_success = (ImageView) convertView.findViewById(R.id.ImageView_success);
			TextView TextView_progress = (TextView) convertView.findViewById(R.id.TextView_progress);

			ImageView_success.setVisibility(View.GONE);
			TextView_progress.setVisibility(View.GONE);
			String desc = null;
			checker.setVisibility(View.GONE);
			if (currentShowType == ShowType_EventList) {
				TextView_title.setVisibility(View.VISIBLE);
				TextView_title.setText(showSite.getName());
				setTimevisibility(View.VISIBLE);
				TextView_time.setText(showSite.getTime());
				desc = EventList.get(position).getEvent();
				// The gray icon marks a site whose first event is the emptyEvent placeholder.
				if (showSite.getEventList().size() > 0 && showSite.getEventList().get(0) != emptyEvent) {
					TextView_title.setCompoundDrawables(Drawable_title_patrol, null, null, null);
				} else {
					TextView_title.setCompoundDrawables(Drawable_title_patrol_gray, null, null, null);
				}
				if (EventList.get(position).getResult().size() > 0) {
					ImageView_icon.setImageResource(R.drawable.event);
				} else {
					ImageView_icon.setImageResource(R.drawable.event_gray);
				}
				Log.i("PatrolListAdapter", "name:" + desc);
				convertView.setTag(EventList.get(position));
			} else if (currentShowType == ShowType_ResultList) {
				checker.setVisibility(View.VISIBLE);
				TextView_title.setVisibility(View.VISIBLE);
				TextView_title.setText(showSite.getName());
				TextView_title.setCompoundDrawables(Drawable_title_patrol, null, null, null);
				setTimevisibility(View.VISIBLE);
				TextView_time.setText(showSite.getTime());
				ImageView_icon.setImageResource(R.drawable.result);
				PatrolResult result = ResultList.get(position);
				// The checkbox mirrors status 1, and uploadPatrol sends exactly the results whose
				// status is 1.
				if (result.getStatus() == 1) {
					checker.setChecked(true);
				} else {
					checker.setChecked(false);
				}
				desc = result.getContent();
				convertView.setTag(result);
			} else if (currentShowType == ShowType_Patrol_Result) {
				TextView_title.setVisibility(View.VISIBLE);
				setEventViewVisibility(View.GONE);

				PatrolUploadResult result = updateResultsList.get(position);
				// Icon by message type: 3 picture, 4 audio, 5 video, and any other type the result
				// icon.
				if (result.getMsg_type() == 3) {
					ImageView_icon.setImageResource(R.drawable.type_picture);
				} else if (result.getMsg_type() == 4) {
					ImageView_icon.setImageResource(R.drawable.type_audio);
				} else if (result.getMsg_type() == 5) {
					ImageView_icon.setImageResource(R.drawable.type_video);
				} else {
					ImageView_icon.setImageResource(R.drawable.result);
				}
				// Type 1 holds the JSON built in uploadPatrol and shows as event -> result, so
				// {"event":"Door","result":"Locked"} reads Door -> Locked. Type 2 is the note
				// text; files show their name, with a progress percent.
				if (result.getMsg_type() == 1) {
					Type msgType = new TypeToken<PatrolUploadResultMsg>() {}.getType();
					PatrolUploadResultMsg msg = gson.fromJson(result.getMsg(), msgType);
					desc = msg.getEvent() + " -> " + msg.getResult();
				} else if (result.getMsg_type() == 2) {
					desc = result.getMsg();
				} else {
					desc = result.getMsg();
					TextView_progress.setText(result.getProgress() + "%");
				}
				// Success shows the tick, failure shows the failure text in the progress field,
				// and a pending file shows its percent; a pending text item shows neither.
				if (result.isSuccess()) {
					TextView_progress.setVisibility(View.GONE);
					ImageView_success.setVisibility(View.VISIBLE);
				} else if (result.isFailed()) {
					ImageView_success.setVisibility(View.GONE);
					TextView_progress.setVisibility(View.VISIBLE);
					TextView_progress.setText(result.getFailedInfo());
				} else {
					ImageView_success.setVisibility(View.GONE);
					if (result.getMsg_type() > 2) {
						TextView_progress.setVisibility(View.VISIBLE);
					}
				}
			}
			TextView_name.setText(desc);
			UpdateEventListViewHeightAfterLayout(convertView);
			convertView.setBackgroundResource(R.drawable.selector_yellow_default);
			return convertView;
		}
	}

	/**
	 * Replaces the static rules with the parsed list; a null or empty reply stores null.
	 */
	public void handlePatrolList(String result){
		Type rulesType = new TypeToken<List<PatrolRule>>(){}.getType();
		Log.i(TAG, "handlePatrolList:" + result);
		rules = gson.fromJson(result, rulesType);
		if (rules != null && rules.size() == 0) {

		}
	}

	/**
	 * Linear search that returns the first rule with the given site id, or null when none matches;
	 * rules must already have been set by handlePatrolList.
	 */
	public PatrolRule getRule(int siteId) {
		Log.i(TAG, "getRule:siteId:" + siteId);
		Log.i(TAG, "getRule:rules:" + rules.size());
		for (PatrolRule rule : rules) {
			if (rule.getSite_id() == siteId) {
				return rule;
			}
		}
		return null;
	}

	/**
	 * Adds the item and refreshes the file list for every type; the file adapter simply skips
	 * types 1 and 2.
	 */
	public void addPatrolUpload(int msgType, String data) {
		Log.e(TAG, "addPatrolUpload:type:" + msgType + ",data:" + data);
		this.patrolUploadList.add(new PatrolUpload(msgType, data));
		this.notifyDataSetChangedPatrolUploadFileList();
	}

	/**
	 * When files remain, the file list is sized like the event list: an estimate, then a debounced
	 * re-measure. With none it shrinks to height 0. The bottom bar is then rebalanced, which also
	 * rebuilds the focus order, since the file list may have joined or left it.
	 */
	public void notifyDataSetChangedPatrolUploadFileList() {
		Log.e(TAG, "notifyDataSetChangedPatrolUploadFileList");
		this.patrolUploadFileListAdapter.notifyDataSetChanged();
		if (this.patrolUploadFileListAdapter.getCount() > 0) {
			if (fileListMeasureView == null) {
				fileListMeasureView = mainView.getLayoutInflater().inflate(R.layout.item_file, null);
			}
			int dimen = mainView.getResources().getDimensionPixelOffset(R.dimen.dp20);
			AndroidUtil.setListViewHeight(this.ListView_file, this.patrolUploadFileListAdapter.getCount(), Integer.MAX_VALUE, fileListMeasureView, dimen);
			mainView.getHandler().removeCallbacks(this.updateFileListViewHeightAfterLayoutCallBack);
			mainView.getHandler().postDelayed(this.updateFileListViewHeightAfterLayoutCallBack, 500);
		} else {
			AndroidUtil.updateViewSize(this.ListView_file, LayoutParams.MATCH_PARENT, 0);
		}
		this.updateBottomButtonWeight();
	}

	/**
	 * Adds the note as a type 2 item when, with line breaks replaced, it has non-blank text. If
	 * nothing is queued, the check-in is only announced. Otherwise a worker thread sends the items
	 * in order, posting each result row to the handler before calling the service.
	 */
	public void uploadPatrolEvent() {
		Log.e(TAG, "uploadPatrolEvent");
		String content = CommonUtil.replaceEnter(EditText_checkText.getText().toString());
		if (!TextUtils.isEmpty(content.trim())) {
			addPatrolUpload(2, content);
		}
		if (patrolUploadList.size() == 0) {
			mainView.getService().voice(mainView.getService().getString(R.string.checkInSuccess) + "," + mainView.getService().getString(R.string.patrolPoint) + ":" + this.showSite.getName(), true);
		} else {
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					// The bound is the count at the start, so items added during the upload wait
					// for the next submit, while removals shorten the loop.
					int size = patrolUploadList.size();
					int i = 0;
					// the next item is sent only after HandlePatrolEvent has answered the previous one
					while (i < size && i < patrolUploadList.size()) {
						// While a reply is pending, the loop keeps re-checking the flag. Once the
						// gate is open it waits 1000 ms before each send, so three items take at
						// least 3 s plus the time for three replies.
						if (patrolCanUpload) {
							CommonUtil.sleep(1000);
							if (i < patrolUploadList.size()) {
								PatrolUpload patrolUpload = patrolUploadList.get(i);
								i++;
								updateEventResult = new PatrolUploadResult();
								updateEventResult.setName(showSite.getName());
								updateEventResult.setTime(showSite.getTime());
								// File items show only the name after the last '/', so
								// /sdcard/DCIM/a.jpg shows a.jpg, and keep the full path for
								// updateProgress to match.
								if (patrolUpload.getType() > 2) {
									String name = patrolUpload.getData().substring(patrolUpload.getData().lastIndexOf("/") + 1);
									updateEventResult.setMsg(name);
									updateEventResult.setFilePath(patrolUpload.getData());
								} else {
									updateEventResult.setMsg(patrolUpload.getData());
								}
								updateEventResult.setMsg_type(patrolUpload.getType());
								// showPatrolView reads this.updateEventResult when the post runs,
								// and adds it to the result list on the handler thread.
								mainView.getHandler().post(new Runnable() {

									@Override
									public void run() {
										showPatrolView(SHOWVIEW_RESULT);
									}
								});
								// The gate is closed before the service call, so the loop cannot
								// send another item until HandlePatrolEvent reopens it.
								patrolCanUpload = false;
								mainView.getService().patrolEvent(patrolUpload.getData(), patrolUpload.getType());
							}
						}
					}
					// Cleared on the handler once the loop ends, which empties the file list.
					mainView.getHandler().post(new Runnable() {

						@Override
						public void run() {
							patrolUploadList.clear();
							notifyDataSetChangedPatrolUploadFileList();
						}
					});
				}
			});
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
		}
	}

	/**
	 * Only the newest result row is updated, and only when its file path equals filename exactly.
	 * Text rows have no path, so equals throws and the exception is logged.
	 */
	public void updateProgress(String filename, int progress) {
		Log.e(TAG, "updateProgress:filename:" + filename + ",progress:" + progress);
		if (updateResultsList != null && updateResultsList.size() > 0) {
			PatrolUploadResult uploadResult = updateResultsList.get(updateResultsList.size() - 1);
			try {
				if (uploadResult.getFilePath().equals(filename)) {
					uploadResult.setProgress(progress);
					notifyPatrolListDataSetChanged();
				}
			} catch (Exception e) {
				Log.e(TAG, "updateProgress:" + e.getMessage());
			}
		}
	}

	/**
	 * Reopens the gate first, so the upload loop moves on after a failure as well as after a
	 * success; the code then marks the newest result row.
	 */
	public void HandlePatrolEvent(int statusCode, String requestData) {
		Log.e(TAG, "HandlePatrolEvent:code:" + statusCode + ",data:" + requestData);
		this.patrolCanUpload = true;
		if (statusCode == 0) { // 上传巡更成功
			uploadSuccess();
			mainView.getService().playVoice(28);
		} else {
			String str = parsePatrolCode(statusCode);
			uploadFailed(str);
			mainView.getService().alert(str);
			mainView.getService().voice(str, true);
		}
	}

	/**
	 * Marks the result of the item currently being sent. This relies on items being sent one at a
	 * time, so a reply always belongs to the last result created.
	 */
	public void uploadSuccess() {
		Log.e(TAG, "uploadSuccess");
		// updateEventResult stays null until this instance sends its first item.
		if (updateEventResult != null) {
			PatrolUploadResult uploadResult = updateEventResult;
			uploadResult.setSuccess(true);
			notifyPatrolListDataSetChanged();
		}
	}

	/**
	 * Works like uploadSuccess, but marks the current row failed and stores the text that getView
	 * shows in place of progress.
	 */
	public void uploadFailed(String failedInfo) {
		Log.e(TAG, "uploadFailed:" + failedInfo);
		if (updateEventResult != null) {
			PatrolUploadResult uploadResult = updateEventResult;
			uploadResult.setFailed(true);
			uploadResult.setFailedInfo(failedInfo);
			notifyPatrolListDataSetChanged();
		}
	}

	/**
	 * Shows only the file items (types 3 to 5) from patrolUploadList, indexed among themselves by
	 * getPatrolUploadFile; text and result items never appear.
	 */
	class PatrolUploadFileListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return getPatrolUploadFileCount();
		}

		@Override
		public Object getItem(int position) {
			return getPatrolUploadFile(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mainView.getLayoutInflater().inflate(R.layout.item_file, parent, false);
			}
			ImageView iconImageView = (ImageView) convertView.findViewById(R.id.ImageView_icon);
			TextView nameTextView = (TextView) convertView.findViewById(R.id.TextView_name);
			ImageView removeImageView = (ImageView) convertView.findViewById(R.id.ImageView_remove);

			PatrolUpload patrolUpload = getPatrolUploadFile(position);

			if (patrolUpload.getType() == 3) {
				iconImageView.setImageResource(R.drawable.type_picture);
			} else if (patrolUpload.getType() == 4) {
				iconImageView.setImageResource(R.drawable.type_audio);
			} else if (patrolUpload.getType() == 5) {
				iconImageView.setImageResource(R.drawable.type_video);
			}
			// The remove icon and the row both carry the item as their tag; removePatrolUploadFile
			// and the long-click listener remove by that tag.
			removeImageView.setTag(patrolUpload);
			Log.i(TAG, "PatrolUploadFileListAdapter:Data:" + patrolUpload.getData());
			if (patrolUpload.getData() != null) {
				String name = patrolUpload.getData().substring(patrolUpload.getData().lastIndexOf("/") + 1);
				nameTextView.setText(name);
			}
			UpdateFileListViewHeightAfterLayout(convertView);
			convertView.setTag(patrolUpload);
			convertView.setBackgroundResource(R.drawable.selector_yellow_default);
			return convertView;
		}
	}
	/**
	 * A tap opens the file by type: pictures in the full-screen viewer, audio and video through
	 * the AndroidUtil players. Header and footer rows have no tag and are ignored.
	 */
	public class PatrolUploadFileListItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			PatrolUpload patrolUpload = (PatrolUpload) view.getTag();
			Log.i(TAG, "PatrolUploadFileListItemClickListener:patrolUpload:" + patrolUpload);
			if (patrolUpload != null) {
				Log.i(TAG, "PatrolUploadFileListItemClickListener:patrolUpload:url:" + patrolUpload.getData());
				if (patrolUpload.getType() == 3) {
					showFullPhoto(patrolUpload.getData());
				} else if (patrolUpload.getType() == 4) {
					File file = new File(patrolUpload.getData());
					AndroidUtil.playAudio(mainView, file);
				} else if (patrolUpload.getType() == 5) {
					File file = new File(patrolUpload.getData());
					AndroidUtil.playVideo(mainView, file);
				}
			}
		}
	}

	/**
	 * Shows a bottom popup with picture, audio, video and cancel choices, all sent to one listener
	 * that switches on the view id. Options whose pick intent is null are hidden, and focus starts
	 * on the first one.
	 */
	public void initBottomDialog(int state, View.OnClickListener onClickListener) {
		Log.i(TAG, "initBottomDialog");
		View contentView = View.inflate(mainView, R.layout.dialog_bottom, null);
		TextView TextView_Bottom_One = (TextView) contentView.findViewById(R.id.TextView_Bottom_One);
		TextView TextView_Bottom_Two = (TextView) contentView.findViewById(R.id.TextView_Bottom_Two);
		TextView TextView_Bottom_Three = (TextView) contentView.findViewById(R.id.TextView_Bottom_Three);
		TextView TextView_Bottom_Cancel = (TextView) contentView.findViewById(R.id.TextView_Bottom_Cancel);

		pop = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new ColorDrawable(0x00000000));
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		// dim the window while the dialog is shown
		final WindowManager.LayoutParams lp = mainView.getWindow().getAttributes();
		// The window is dimmed to alpha 0.5 while the popup is open; the dismiss listener restores
		// 1.0 however the popup closes, an outside touch included.
		lp.alpha = 0.5f;
		mainView.getWindow().setAttributes(lp);

		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				lp.alpha = 1.0f;
				mainView.getWindow().setAttributes(lp);
			}
		});
		pop.showAtLocation(mainView.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

		TextView_Bottom_One.setText(mainView.getString(R.string.Picture));
		TextView_Bottom_Two.setText(mainView.getString(R.string.Audio));
		TextView_Bottom_Three.setText(mainView.getString(R.string.Video));
		TextView_Bottom_Three.setVisibility(View.VISIBLE);
		if (AndroidUtil.getPickPictureIntent(mainView) == null) {
			TextView_Bottom_One.setVisibility(View.GONE);
		}
		if (AndroidUtil.getPickAudioIntent(mainView) == null) {
			TextView_Bottom_Two.setVisibility(View.GONE);
		}
		if (AndroidUtil.getPickVideoIntent(mainView) == null) {
			TextView_Bottom_Three.setVisibility(View.GONE);
		}

		TextView_Bottom_One.setOnClickListener(onClickListener);
		TextView_Bottom_Two.setOnClickListener(onClickListener);
		TextView_Bottom_Three.setOnClickListener(onClickListener);
		TextView_Bottom_Cancel.setOnClickListener(onClickListener);
		TextView_Bottom_One.setBackgroundResource(R.drawable.selector_default_button);
		TextView_Bottom_Two.setBackgroundResource(R.drawable.selector_default_button);
		TextView_Bottom_Three.setBackgroundResource(R.drawable.selector_default_button);
		TextView_Bottom_Cancel.setBackgroundResource(R.drawable.selector_default_button);
		AndroidUtil.requestFocusAfterLayout(TextView_Bottom_One);

		ArrayList<View> viewList = new ArrayList<>();
		viewList.add(TextView_Bottom_One);
		viewList.add(TextView_Bottom_Two);
		viewList.add(TextView_Bottom_Three);
		viewList.add(TextView_Bottom_Cancel);
		AndroidUtil.refreshNextFocusUpDownId(viewList);
	}

	/**
	 * 拍照
	 */
	public void checkPicture() {
		// Capture is left to mainView, with the patrol scene type passed through.
		Log.i(TAG, "checkPicture");
		this.mainView.getPhoto(VideoSession.SceneType_Patrol);
	}

	public void checkAudio() {
		Log.i(TAG, "checkAudio");
		mainView.getVideoSessionManager().startPatrolAudio();
	}

	public void checkVideo() {
		Log.i(TAG, "checkVideo");
		mainView.getVideoSessionManager().startPatrolVideo();
	}

	/**
	 * Turns activity results into queued items. Codes 1004, 1006, 1007 and 1008 convert the
	 * returned URI to a file path, 1005 uses takePictureFile and 1009 the temporary video file.
	 * The codes map to type 3 picture, 4 audio or 5 video. A cancelled result, or a URI without a
	 * resolvable path, adds nothing, and unknown codes are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri uri = null;
		String path = null;
		switch (requestCode) {
			case 1004 :
				if (resultCode == Activity.RESULT_OK && data != null) {
					uri = data.getData();
					Log.i(TAG, "CHECK_REQUEST_CODE,uri:" + uri);
					path = UriToFilePath.getPath(mainView, uri);
					Log.i(TAG, "CHECK_REQUEST_CODE,path:" + path);
					if (path != null) {
						this.addPatrolUpload(3, path);
					}
				}
				break;
			case 1006 :
				if (resultCode == Activity.RESULT_OK && data != null) {
					uri = data.getData();
					Log.i(TAG, "CHECK_REQUEST_CODE,uri:" + uri);
					path = UriToFilePath.getPath(mainView, uri);
					Log.i(TAG, "CHECK_REQUEST_CODE,path:" + path);
					if (path != null) {
						this.addPatrolUpload(4, path);
					}
				}
				break;
			case 1008 :
				if (resultCode == Activity.RESULT_OK && data != null) {
					uri = data.getData();
					Log.i(TAG, "CHECK_REQUEST_CODE,uri:" + uri);
					path = UriToFilePath.getPath(mainView, uri);
					Log.i(TAG, "CHECK_REQUEST_CODE,path:" + path);
					if (path != null) {
						this.addPatrolUpload(5, path);
					}
				}
				break;
			case 1005 :
				// Unlike the pick branches, this one ignores the intent and reads the file held in
				// takePictureFile.
				if (resultCode == Activity.RESULT_OK && this.takePictureFile != null && this.takePictureFile.exists()) {
					path = this.takePictureFile.getPath();
					Log.i(TAG, "CHECK_REQUEST_CODE,path:" + path);
					if (path != null) {
						this.addPatrolUpload(3, path);
					}
				}
				break;
			case 1009 :
				if (resultCode == Activity.RESULT_OK && AndroidUtil.getTmpVideoFile(mainView) != null) {
					path = AndroidUtil.getTmpVideoFile(mainView).getPath();
					Log.i(TAG, "CHECK_REQUEST_CODE,path:" + path);
					if (path != null) {
						this.addPatrolUpload(5, path);
					}
				}
				break;
			case 1007 :
				if (resultCode == Activity.RESULT_OK && data != null) {
					uri = data.getData();
					Log.i(TAG, "CHECK_REQUEST_CODE,uri:" + uri);
					path = UriToFilePath.getPath(mainView, uri);
					Log.i(TAG, "CHECK_REQUEST_CODE,path:" + path);
					if (path != null) {
						this.addPatrolUpload(4, path);
					}
				}
				break;
		}
	}

	/**
	 * A missing file only shows a toast. Otherwise the picture is decoded, with 720 and 1280
	 * passed to AndroidUtil.getBitmap, and stays in the overlay until it is tapped or back is
	 * pressed.
	 */
	public void showFullPhoto(String path) {
		Log.i(TAG, "showFullPhoto:" + path);
		File pictureFile = new File(path);
		if (!pictureFile.exists()) {
			AndroidUtil.showToast(mainView, mainView.getString(R.string.FileNotExist));
			return;
		}

		this.RelativeLayout_fullPicture.setVisibility(View.VISIBLE);
		Bitmap bitmap = AndroidUtil.getBitmap(path, 720, 1280);
		this.ImageView_fullPicture.setImageBitmap(bitmap);
	}

	/**
	 * Counts only file items, those with a type above 2; types [1, 3, 2, 5] give 2.
	 */
	public int getPatrolUploadFileCount() {
		int count = 0;
		for (PatrolUpload patrolUpload : patrolUploadList) {
			if (patrolUpload.getType() > 2) {
				count++;
			}
		}
		Log.i(TAG, "getPatrolUploadFileCount:" + count);
		return count;
	}

	/**
	 * Returns the file item at that position, skipping other types, or null when out of range.
	 * With types [1, 3, 2, 5], position 0 gives the type 3 item and position 1 the type 5 item.
	 */
	public PatrolUpload getPatrolUploadFile(int position) {
		Log.i(TAG, "getPatrolUploadFile size:" + patrolUploadList.size());
		Log.i(TAG, "getPatrolUploadFile:" + position);
		int count = 0;
		PatrolUpload result = null;
		for (PatrolUpload patrolUpload : patrolUploadList) {
			if (patrolUpload.getType() > 2) {
				if (count == position) {
					result = patrolUpload;
					break;
				}
				count++;
			}
		}
		Log.i(TAG, "getPatrolUploadFile:" + result);
		return result;
	}

	/**
	 * Returns true when the overlay was showing, so the back key closes the overlay rather than
	 * the screen. Clearing the image drops the bitmap reference.
	 */
	public boolean dismissFullScreenPicture() {
		Log.i(TAG, "dismissFullScreenPicture");
		if (this.RelativeLayout_fullPicture.isShown()) {
			this.ImageView_fullPicture.setImageResource(0);
			this.RelativeLayout_fullPicture.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	public void handleBackKeyOnPatrol2Manager() {
		if (this.dismissFullScreenPicture()) {

		} else {
			Log.i(TAG, "handleBackKey:removeTopContentView");
			mainView.removeTopContentView();
		}
	}

	/**
	 * Expects a view tagged with its PatrolUpload, as the remove icon in each file row is; remove
	 * drops the first equal item.
	 */
	public void removePatrolUploadFile(View view) {
		PatrolUpload patrolUpload = (PatrolUpload) view.getTag();
		Log.i(TAG, "removePatrolUploadFile:" + patrolUpload);
		if (patrolUpload != null) {
			this.patrolUploadList.remove(patrolUpload);
			this.notifyDataSetChangedPatrolUploadFileList();
		}
	}

	/**
	 * Reads the static mode, so the answer reflects whichever instance set it last.
	 */
	public boolean isShowingRequestView() {
		boolean result = currentShowViewType == SHOWVIEW_REQUEST;
		Log.i(TAG, "isShowingRequestView:" + result);
		return result;
	}

	public long getLastSelectItemTime() {
		return lastSelectItemTime;
	}

	/**
	 * Holds the text for the delayed spoken reminder. A new instance for each post lets
	 * removeCallbacks cancel exactly the one still pending.
	 */
	class VoiceTimeToPatrolCallBack implements Runnable {
		private String info;

		public VoiceTimeToPatrolCallBack(String name) {
			info = name;
		}
		@Override
		public void run() {
			mainView.getService().voice(info, true);
		}

	}
	/**
	 * Posted with a 500 ms delay by the refresh paths, so the list is measured from rows that are
	 * already laid out.
	 */
	class UpdateEventListViewHeightAfterLayoutCallBack implements Runnable {
		@Override
		public void run() {
			updateListViewHeightBasedOnChildren(ListView_patrol);
		}
	}

	class UpdateFileListViewHeightAfterLayoutCallBack implements Runnable {
		@Override
		public void run() {
			updateListViewHeightBasedOnChildren(ListView_file);
		}
	}

	/**
	 * Tapping an event opens its results only when it has some. Tapping a result toggles both the
	 * checkbox and the status, so the choice survives rebinding. The bottom bar is rebalanced
	 * after every tap. Header and footer rows have no tag, and the exception that follows is
	 * caught and logged.
	 */
	public class PatrolListItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				if (currentShowType == ShowType_EventList) {
					showEvent = (PatrolEvent) view.getTag();
					ResultList = showEvent.getResult();
					if (ResultList != null) {
						if (ResultList.size() > 0) {
							TextView_back.setVisibility(View.VISIBLE);
							currentShowType = ShowType_ResultList;
							notifyPatrolListDataSetChanged();
						}
					}
				} else if (currentShowType == ShowType_ResultList) {
					// The status stored here, 1 or 0, decides whether uploadPatrol queues this
					// result.
					CheckBox checker = (CheckBox) view.findViewById(R.id.checker);
					PatrolResult result = (PatrolResult) view.getTag();
					if (checker.isChecked()) {
						checker.setChecked(false);
						result.setStatus(0);
					} else {
						checker.setChecked(true);
						result.setStatus(1);
					}
				}
				updateBottomButtonWeight();
			} catch (Exception e) {
				Log.e(TAG, "PatrolListItemClickListener" + e.getMessage());
			}
		}
	}

	/**
	 * A long press removes the file from the queue and returns true, so no click follows.
	 */
	public class PatrolUploadFileListItemLongClickListener implements OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			PatrolUpload patrolUpload = (PatrolUpload) view.getTag();
			Log.i(TAG, "removePatrolUploadFile:" + patrolUpload);
			if (patrolUpload != null) {
				patrolUploadList.remove(patrolUpload);
				notifyDataSetChangedPatrolUploadFileList();
			}
			return true;
		}

	}

	class ListItemSelectedListener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Only the time is kept; the selected position itself is not stored.
			lastSelectItemTime = System.currentTimeMillis();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
}
