/*
 * Builds the simple push-to-talk screen from a layout resource and connects its widgets to the
 * service reached through the main view. The constructor inflates the layout and attaches every
 * listener, and ConstructMainView then makes it the activity's content. The speak button starts
 * and ends talking on touch or key events, the SOS buttons post and remove through the service's
 * SOS manager, and a spinner over PocService.FilterGroupList switches the active group. The
 * adapter reads that static list on every call, so the spinner shows a change to it only after
 * notifyDataSetChanged runs.
 */
package com.jaltatix.manager;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltatix.MainView;
import com.jaltatix.PocService;
import com.jaltatix.R;
import com.jaltatix.common.Config;
import com.jaltatix.entity.Group;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;
import com.jaltatix.view.MarqueeTextViewInterface;

public class SimplePTTViewManager {
	private static final String TAG = SimplePTTViewManager.class.getSimpleName();
	/**
	 * Supplies the inflater, resources, service and the other screens' managers; every handler
	 * looks the service up through it at event time rather than keeping a copy.
	 */
	private MainView mainView;
	// *************************WIDGET******************************************
	public View View_Main_BagscomPTT;
	private Spinner Spinner_GroupList;
	private Button Button_Speak;
	private Button Button_SmallSosButton;
	private Button Button_Sos;
	private Button Button_Map;
	private Button Button_Setting;
	private RelativeLayout RelativeLayout_GroupList;
	/**
	 * Held as the marquee interface but cast to TextView for the click listener and text colour,
	 * so the layout's view has to be both.
	 */
	private MarqueeTextViewInterface MarqueeText_GroupName;
	private ImageView ImageView_groupIcon;
	// *************************VARIABLE****************************************
	private GroupListAdapter groupListAdapter;
	private SpeakButtonTounchHandler speakButtonTounchHandler;
	private MyAdapterViewSelectedListener myAdapterViewSelectedListener = new MyAdapterViewSelectedListener();
	private MyButtonClickListener myButtonClickListener = new MyButtonClickListener();
	private SpeakButtonKeyListener speakButtonKeyListener = new SpeakButtonKeyListener();

	/**
	 * The whole view tree is built here, so the main view's layout inflater and resources must
	 * already be usable when this runs.
	 */
	public SimplePTTViewManager(MainView mainView) {
		this.mainView = mainView;
		initView();
	}

	// *************************************************************************
	// InitView
	// *************************************************************************
	public void initView() {
		// 0.Inflater
		View_Main_BagscomPTT = mainView.getLayoutInflater().inflate(R.layout.main_simple_ptt, null);
		// 1.findView
		Spinner_GroupList = (Spinner) View_Main_BagscomPTT.findViewById(R.id.Spinner_GroupList);
		MarqueeText_GroupName = (MarqueeTextViewInterface) View_Main_BagscomPTT.findViewById(R.id.MarqueeText_GroupName);
		Button_Speak = (Button) View_Main_BagscomPTT.findViewById(R.id.Button_SpkBtn);
		Button_Sos = (Button) View_Main_BagscomPTT.findViewById(R.id.Button_SOSBtn);
		Button_Map = (Button) View_Main_BagscomPTT.findViewById(R.id.Button_MapButton);
		Button_Setting = (Button) View_Main_BagscomPTT.findViewById(R.id.Button_SettingButton);
		ImageView_groupIcon = (ImageView) View_Main_BagscomPTT.findViewById(R.id.ImageView_groupIcon);
		RelativeLayout_GroupList = (RelativeLayout) View_Main_BagscomPTT.findViewById(R.id.RelativeLayout_GroupList);
		Button_SmallSosButton = (Button) View_Main_BagscomPTT.findViewById(R.id.Button_SmallSosButton);
		// 2.findAdapter
		groupListAdapter = new GroupListAdapter();
		// 3.setAdapter
		Spinner_GroupList.setAdapter(groupListAdapter);
		// 4.setListener
		Spinner_GroupList.setOnItemSelectedListener(myAdapterViewSelectedListener);
		Button_Map.setOnClickListener(myButtonClickListener);
		Button_Setting.setOnClickListener(myButtonClickListener);
		// Focus lets the speak button receive the D-pad centre and Enter keys that
		// SpeakButtonKeyListener turns into talk start and stop.
		Button_Speak.setFocusable(true);
		speakButtonTounchHandler = new SpeakButtonTounchHandler();
		Button_Speak.setOnTouchListener(speakButtonTounchHandler);
		Button_Speak.setOnKeyListener(speakButtonKeyListener);
		// Each SOS button gets its own handler instance, but both post to and remove from the same
		// SOS manager.
		Button_Sos.setOnTouchListener(new SosButtonTounchHandler());
		Button_SmallSosButton.setOnTouchListener(new SosButtonTounchHandler());
		// On the watch build the large SOS and map buttons are hidden, the group icon is set to
		// the dp40 dimension, the speak button to 150 by 150, the group list margins are cleared,
		// and the small SOS button is shown in place of the large one.
		if (Config.VersionType == Config.VERSION_watch) {
			Button_Sos.setVisibility(View.GONE);
			Button_Map.setVisibility(View.GONE);
			AndroidUtil.updateViewSize(ImageView_groupIcon, AndroidUtil.getDp(mainView, R.dimen.dp40), AndroidUtil.getDp(mainView, R.dimen.dp40));
			AndroidUtil.updateViewSize(Button_Speak, 150, 150);
			AndroidUtil.setViewMargin(RelativeLayout_GroupList, 0, 0, 0, 0);
			Button_SmallSosButton.setVisibility(View.VISIBLE);
		}

		((TextView) MarqueeText_GroupName).setOnClickListener(new GroupNameOnClickListener());
	}

	// *************************************************************************
	// mainView
	// *************************************************************************
	public void ConstructMainView() {
		// Replaces whatever the activity currently shows; the map and settings buttons swap this
		// view out in the same way.
		mainView.setContentView(View_Main_BagscomPTT);
	}

	public View getView() {
		return View_Main_BagscomPTT;
	}

	// *************************************************************************
	// Public Methods
	// *************************************************************************
	public void notifyDataSetChanged() {
		if (groupListAdapter != null){
			groupListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The title is the active group's name followed by the user count string for that group's id,
	 * both read from the service.
	 */
	public void updateTitle() {
		String groupName = mainView.getService().GetActiveGroupName();
		long groupId =  mainView.getService().GetActiveGroupId();
		MarqueeText_GroupName.setText(groupName + mainView.getService().getUserCountString(groupId));
	}

	// *************************************************************************
	// Listener
	// *************************************************************************
	class GroupNameOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			Log.i(TAG, "GroupNameOnClickListener:" + v);
			// Opening the spinner from the title makes the group name act as the group picker.
			Spinner_GroupList.performClick();
		}
	}
	
	// *************************************************************************
	// Various class
	// *************************************************************************
	public class SpeakButtonKeyListener implements View.OnKeyListener {
		/**
		 * Holding a key produces repeated ACTION_DOWN events, and each one calls OnStartPtt again;
		 * keys other than centre and Enter pass through untouched.
		 */
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					mainView.getService().OnStartPtt();
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					mainView.getService().OnEndPtt();
				}
			}
			return false; // false会传递给系统处理，如音量键音量变化，小键盘输入字符等，一般只处理ACTION_DOWN，这里两个都处理
		}
	}

	class MyAdapterViewSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			switch (parent.getId()) {
			case R.id.Spinner_GroupList:
				// Selections are dropped while the service is missing or its task is not running,
				// including the selection a Spinner reports when first laid out.
				if (mainView.getService() == null || !mainView.getService().isTaskRun()) {
					return;
				}
				// The position indexes the same static list the adapter draws from, so row and
				// group line up only while that list is unchanged between drawing and selection.
				long groupId = PocService.FilterGroupList.get(position).getGroupId();
				mainView.getService().EnterGroup(groupId, true);
				break;
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	public class SpeakButtonTounchHandler implements View.OnTouchListener {
		public boolean onTouch(View view, MotionEvent event) {
			// Moves are ignored; only press, release and cancel matter, and a cancel, such as when
			// a parent view takes the gesture, ends talking just as a release does.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mainView.getService().OnStartPtt();
				mainView.getService().setIsTouchingPTT(true);
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				mainView.getService().OnEndPtt();
				mainView.getService().setIsTouchingPTT(false);
			}
			return false; // false会传递给系统处理，如音量键音量变化，小键盘输入字符等，一般只处理ACTION_DOWN，这里两个都处理
		}
	}

	public class SosButtonTounchHandler implements View.OnTouchListener {
		public boolean onTouch(View view, MotionEvent event) {
			// Pressing posts to the SOS manager and vibrates once for 100 ms; releasing or
			// cancelling calls remove, pairing each post with a remove.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mainView.getService().getSOSManager().post();
				AndroidUtil.VibratorOnce(mainView, 100L);
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				mainView.getService().getSOSManager().remove();
			}
			return false; // false会传递给系统处理，如音量键音量变化，小键盘输入字符等，一般只处理ACTION_DOWN，这里两个都处理
		}
	}

	class MyButtonClickListener implements View.OnClickListener {
		public void onClick(View view) {
			// The map or settings screen's view replaces this one as the activity content.
			switch (view.getId()) {
				case R.id.Button_MapButton:
					mainView.setContentView(mainView.getMapManager().getView());
					break;
				case R.id.Button_SettingButton:
					mainView.setContentView(mainView.getSettingManager().getView());
					break;
			}
		}
	}

	private class GroupListAdapter extends BaseAdapter {
		public int getCount() {
			return PocService.FilterGroupList.size();
		}

		public Object getItem(int location) {
			return PocService.FilterGroupList.get(location);
		}

		/**
		 * Returns the position unchanged, so the id passed to onItemSelected is the row position,
		 * not a group id.
		 */
		public long getItemId(int groupId) {
			return groupId;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, and a recycled row may still carry the highlight, so the text
			// colour and background are reset on every call before the active check.
			if (convertView == null) {
				convertView = mainView.getLayoutInflater().inflate(R.layout.spinner_item_group, null);
			}
			MarqueeTextViewInterface textView = ((MarqueeTextViewInterface) convertView.findViewById(R.id.name));
			((TextView)textView).setTextColor(mainView.getResources().getColor(R.color.item_color));
			convertView.setBackgroundResource(R.drawable.selector_yellow_default);

			String groupName = PocService.FilterGroupList.get(position).getGroupName();
			long groupId = PocService.FilterGroupList.get(position).getGroupId();
			// 4294967295L marks a group that is never highlighted as active
			if (groupId == mainView.getService().GetActiveGroupId() && groupId != 4294967295L) {
				// The active row is highlighted with white text and also rewrites the title, so
				// redrawing the list keeps the title in step with the service's active group.
				convertView.setBackgroundResource(R.drawable.selector_selected);
				((TextView)textView).setTextColor(mainView.getResources().getColor(R.color.white));
				MarqueeText_GroupName.setText(groupName + mainView.getService().getUserCountString(groupId));
			}
			textView.setText(groupName + mainView.getService().getUserCountString(groupId));
			// A new Group holding just this row's id and name is attached as the row's tag for
			// code that reads rows back by tag.
			Group group = new Group();
			group.setGroupId(groupId);
			group.setGroupName(groupName);
			convertView.setTag(group);
			return convertView;
		}
	}
}
