/*
 * Builds a screen that shows the account, a logout link and the latest longitude, latitude and
 * update time, then lets the host MainView display it. The constructor inflates and sizes every
 * view at once through initView, so ConstructMainView, getView and notifyRealSetGps can use the
 * fields straight away. Position updates can come from any thread: notifyRealSetGps posts them to
 * the MainView handler, and that runnable writes the labels. Tapping logout hands off to
 * MainView.logout with a null argument.
 */
package com.jaltatix.manager;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltatix.MainView;
import com.jaltatix.R;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WatchPositionViewManager {
	
	private static final String TAG = WatchPositionViewManager.class.getSimpleName(); 
	
	private MainView mainView;
	
	private TextView TextView_Account, TextView_Logout;
	private TextView TextView_longitude, TextView_latitude, TextView_position_time;
	
	public View View_Main_WatchPTT;
	
	public WatchPositionViewManager(MainView mainView) {
		this.mainView = mainView;
		
		initView();	
	}
	
	public void initView() {
		View_Main_WatchPTT = mainView.getLayoutInflater().inflate(R.layout.main_watch_position, null);
		
		TextView_Account = View_Main_WatchPTT.findViewById(R.id.TextView_Account);
		TextView_Logout = View_Main_WatchPTT.findViewById(R.id.TextView_Logout); 
		
		TextView_longitude = View_Main_WatchPTT.findViewById(R.id.TextView_longitude);
		TextView_latitude = View_Main_WatchPTT.findViewById(R.id.TextView_latitude);
		TextView_position_time = View_Main_WatchPTT.findViewById(R.id.TextView_position_time);
		
		// Splits the screen height, minus the root's vertical padding, into four equal rows, one
		// for each of the four labels sized below. For example, a 1920 px screen with 40 px top
		// and bottom padding gives (1920 - 80) / 4 = 460 px per row; integer division drops any
		// remainder.
		int height =  (AndroidUtil.getScreenHeightPixels(mainView) -  View_Main_WatchPTT .getPaddingTop() -  View_Main_WatchPTT.getPaddingBottom()) / 4;
		AndroidUtil.updateViewSize(TextView_Account,ViewGroup.LayoutParams.WRAP_CONTENT, height);
		AndroidUtil.updateViewSize(TextView_longitude,ViewGroup.LayoutParams.WRAP_CONTENT, height);
		AndroidUtil.updateViewSize(TextView_latitude,ViewGroup.LayoutParams.WRAP_CONTENT, height);
		AndroidUtil.updateViewSize(TextView_position_time,ViewGroup.LayoutParams.WRAP_CONTENT, height);
		
		TextView_Logout.setTextColor(mainView.getResources().getColor(R.color.info));
		TextView_Logout.setOnClickListener(new LogoutClickEvent());
	}
	
	class LogoutClickEvent implements OnClickListener{
		@Override
		public void onClick(View v) {
			Logout();
		}
	}
	
	public void ConstructMainView() {
		mainView.setContentView(View_Main_WatchPTT);
		TextView_Account.setText(mainView.getString(R.string.account) + ":" + mainView.getAccount());
	}
	  
	public View getView() {
		return View_Main_WatchPTT; 
	}
	
	public void Logout() {
		mainView.logout(null);
	}
	
	/**
	 * The label updates run inside the posted Runnable on the MainView handler, not on the
	 * caller's thread. The time shown is the moment the runnable runs, not a time carried with the
	 * fix. Latitude is written under the longitude null check because initView assigns both
	 * together. Any exception is logged and dropped, so a failed update leaves the previous text
	 * on screen.
	 */
	public void notifyRealSetGps(final float iLastLng ,final  float iLastLat) {
		mainView.getHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					if(TextView_position_time != null) {
						SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
						TextView_position_time.setText(mainView.getString(R.string.Time) + ":"+format.format(new Date()));
					}
					
					if(TextView_longitude != null) {
						TextView_longitude.setText(mainView.getString(R.string.Lng) + ":"+iLastLng);
						TextView_latitude.setText(mainView.getString(R.string.Lat) + ":"+iLastLat);
					}
				}catch(Exception ex) {
					Log.e("notifyRealSetGps", "Exception:"+ex.getMessage());
				}		
			}
		});
	}
	
}
