/*
 * Shows a short splash screen whose background colour and image depend on the build's
 * Config.VersionType, Config.ChildVersionType and application icon. After showWelcomeView puts the
 * view on screen, it starts a 500 ms countdown, and when that ends the flag isShowing is cleared
 * and MainView.init takes over. initWelcomeView inflates a new layout on each call and replaces
 * View_Welcome and ImageView_welcome. Because of that, a branch may change the image's scale type
 * only after its own initWelcomeView call. Builds that match no rule get a plain background with
 * the image hidden.
 */
package com.jaltatix.manager;

import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;

import com.jaltatix.MainView;
import com.jaltatix.R;
import com.jaltatix.common.Config;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

public class WelcomeViewManager {
	
	private static final String TAG = WelcomeViewManager.class.getSimpleName(); 
	private MainView mainView;
	private ImageView ImageView_welcome; 
	public View View_Welcome;
	/**
	 * True from the moment the splash is set as content until the countdown's onFinish runs.
	 * isShowing() reads this flag, and the field is also public.
	 */
	public boolean isShowing = false;
	
	public WelcomeViewManager(MainView mainView) {
		this.mainView = mainView;
	}
	
	public void showWelcomeView() {
		Log.e(TAG, "showWelcomeView");
		// Paints the window's decor view white before any branch runs, so it is white even for
		// builds whose splash layout uses another colour.
		mainView.getWindow().getDecorView().setBackgroundColor(mainView.getResources().getColor(R.color.white));
		View view = null;
		int color = mainView.getResources().getColor(R.color.white);
		int colorBlack = mainView.getResources().getColor(R.color.black);
		// The chain is checked top to bottom and only the first match applies. A build can match
		// several tests, for example a VersionType test and a later ChildVersionType test, and it
		// then gets only the earlier branch's image. Any branch that sets a scale type relies on
		// ImageView_welcome from the initWelcomeView call just before it.
		if(Config.VersionType == Config.VERSION_Rongqia) {
			initWelcomeView(color, AndroidUtil.getDrawableResourceId("rongqia"));
			view = View_Welcome;
		}
		else if(Config.VersionType == Config.VERSION_iptalkie) {
			initWelcomeView(colorBlack, AndroidUtil.getDrawableResourceId("iptalkie2"));
			view = View_Welcome;
		}
		else if(Config.VersionType == 208) {
			initWelcomeView(color, AndroidUtil.getDrawableResourceId("welcome_siyabusa"));
			view = View_Welcome;
			ImageView_welcome.setScaleType(ImageView.ScaleType.FIT_CENTER); 
		}  
		else if(Config.VersionType == Config.VERSION_409) {
			initWelcomeView(color, AndroidUtil.getDrawableResourceId("welcome_409ptt"));
			view = View_Welcome;
		}  
		else if(Config.VersionType == Config.VERSION_zygg) {
			initWelcomeView(color, AndroidUtil.getDrawableResourceId("welcome_zygg"));
			view = View_Welcome;
		}  
		else if(Config.VersionType == Config.VERSION_ytyj || Config.VersionType == Config.VERSION_jtzf || Config.VersionType == Config.VERSION_xazhdd) {
			initWelcomeView(color, AndroidUtil.getDrawableResourceId("welcome_zhiyuangg"));
			view = View_Welcome;
		}  
		else if(Config.VersionType == Config.VERSION_wljqtx) {
			initWelcomeView(color, AndroidUtil.getDrawableResourceId("welcome_wljqtx"));
			view = View_Welcome;
			ImageView_welcome.setScaleType(ImageView.ScaleType.FIT_CENTER); 
		}  
		else if(Config.VersionType == Config.VERSION_hnlsxx) {
			initWelcomeView(color, AndroidUtil.getDrawableResourceId("welcome_hnlsxx"));
			view = View_Welcome;
		}  
		else if(Config.VersionType == Config.VERSION_fl_spddt || Config.VersionType == 350 || Config.VersionType == 334
				|| Config.VersionType == Config.VERSION_puxing_fl || Config.VersionType == Config.VERSION_TYT98_FL || Config.VersionType == Config.VERSION_zfy_klx_M9_fl
				|| Config.VersionType == Config.VERSION_zfy_fl) {
			initWelcomeView(color, AndroidUtil.getDrawableResourceId("jingwei"));
			view = View_Welcome;
			ImageView_welcome.setScaleType(ImageView.ScaleType.FIT_CENTER); 
		} 
		else if(Config.VersionType == Config.VERSION_zfy_fl) {
			initWelcomeView(color, 0);
			view = View_Welcome; 
		} 
		else if(Config.VersionType == Config.VERSION_normal_custom1) {
			initWelcomeView(color, AndroidUtil.getDrawableResourceId("welcome_custom1"));
			view = View_Welcome;
		}   
		else if(Config.VersionType == Config.VERSION_Abell_Kom) {
			initWelcomeView(0xffc81c6f, AndroidUtil.getDrawableResourceId("welcome_kom"));
			ImageView_welcome.setScaleType(ImageView.ScaleType.FIT_CENTER); 
			view = View_Welcome;
		} 
		else if(Config.VersionType == Config.VERSION_NTXT || Config.VersionType == Config.VERSION_yl_ntxt) {
			initWelcomeView(color, AndroidUtil.getDrawableResourceId("welcome_ntxt"));
			ImageView_welcome.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view = View_Welcome;
		} 
		else if(Config.VersionType == Config.VERSION_alcon) {
			int id = AndroidUtil.getDrawableResourceId("welcome_alcon");
			// Orientation is read once, when the splash is built. Landscape swaps in a separate
			// drawable, and portrait or any other value keeps the default image.
			if(AndroidUtil.getOrientation(mainView) == Configuration.ORIENTATION_LANDSCAPE) {
				id = AndroidUtil.getDrawableResourceId("welcome_land_alcon");
			}
			initWelcomeView(color, id);
			view = View_Welcome;
		}  
		else if(Config.VersionType == Config.VERSION_Duoduiduo) {
			initWelcomeView(0xffbfbfbf, AndroidUtil.getDrawableResourceId("welcome_ddd"));
			ImageView_welcome.setScaleType(ImageView.ScaleType.FIT_START); 
			view = View_Welcome;
		}
		else if(Config.VersionType == Config.VERSION_ZIVER) {
			int id = AndroidUtil.getDrawableResourceId("welcome_ziver");
			if(AndroidUtil.getOrientation(mainView) == Configuration.ORIENTATION_LANDSCAPE) {
				id = AndroidUtil.getDrawableResourceId("welcome_land_ziver");
			}
			initWelcomeView(color, id);
			view = View_Welcome;
		}  
		else if(Config.VersionType == Config.VERSION_Fangzoushi) {
			initWelcomeView(color, AndroidUtil.getDrawableResourceId("welcome_wxtd"));
			view = View_Welcome;
		}  
		else if(Config.VersionType == Config.VERSION_MACM) {
			initWelcomeView(color, AndroidUtil.getDrawableResourceId("welcome_macm"));
			ImageView_welcome.setScaleType(ImageView.ScaleType.CENTER_CROP);      
			view = View_Welcome;
		}  
		else if(Config.VersionType == Config.VERSION_zhifatong) {
			initWelcomeView(color, AndroidUtil.getDrawableResourceId("welcome_zhifatong"));
			ImageView_welcome.setScaleType(ImageView.ScaleType.CENTER_CROP);      
			view = View_Welcome;
		}  
		else if(Config.VersionType == Config.VERSION_Syco) {
			initWelcomeView(color, AndroidUtil.getDrawableResourceId("welcome_syco"));
			ImageView_welcome.setScaleType(ImageView.ScaleType.CENTER_CROP);      
			view = View_Welcome;
		}  
		else if(Config.VersionType == Config.VERSION_Poc) {
			initWelcomeView(color, AndroidUtil.getDrawableResourceId("jzd"));
			ImageView_welcome.setScaleType(ImageView.ScaleType.FIT_CENTER);      
			view = View_Welcome;
		}  
		else if(Config.IsPuxingVersion() && Config.ChildVersionType == 344) {
			initWelcomeView(color, AndroidUtil.getDrawableResourceId("puxing_serial"));
			ImageView_welcome.setScaleType(ImageView.ScaleType.CENTER_CROP);      
			view = View_Welcome;
		}  
		else if(Config.VersionType == Config.VERSION_DYYJJ) {
			initWelcomeView(color, AndroidUtil.getDrawableResourceId("dyyjj"));
			ImageView_welcome.setScaleType(ImageView.ScaleType.FIT_CENTER);      
			view = View_Welcome;
		}  
		else if(Config.VersionType == Config.VERSION_yjt) {
			initWelcomeView(color, AndroidUtil.getDrawableResourceId("yjt"));
			ImageView_welcome.setScaleType(ImageView.ScaleType.FIT_CENTER);      
			view = View_Welcome;
		}  
		else if(Config.VersionType == Config.VERSION_Lidercom || Config.VersionType == Config.VERSION_Lidercom_pt || Config.ChildVersionType == 314 || Config.ChildVersionType == 438) {
			initWelcomeView(color, AndroidUtil.getDrawableResourceId("welcome_lidercom"));
			ImageView_welcome.setScaleType(ImageView.ScaleType.CENTER_CROP);      
			view = View_Welcome;
		}   
		else if(AndroidUtil.getApplicationIconId(mainView) == R.drawable.normal || AndroidUtil.getApplicationIconId(mainView) == R.drawable.normal_center|| AndroidUtil.getApplicationIconId(mainView) == R.drawable.normal_middle|| AndroidUtil.getApplicationIconId(mainView) == R.drawable.normal_small) { 
			int id = R.drawable.welcome;
			if(AndroidUtil.getOrientation(mainView) == Configuration.ORIENTATION_LANDSCAPE) {
				id = R.drawable.welcome_small_land;
			}
			initWelcomeView(color, id);
			view = View_Welcome;
		} 
		
		// this version always shows a blank welcome view
		if(Config.VersionType == Config.VERSION_zfy_klx_M9_toooair) {
			view = null;
		}
		
		// Covers builds that matched nothing, plus the forced case above. A fresh layout is
		// inflated with src 0, so only the white background shows.
		if(view == null) {
			initWelcomeView(color, 0);
			view = View_Welcome;
		} 
		
		mainView.setContentView(view);
		isShowing = true;
		// millisInFuture is 500 and countDownInterval is 1000, so the tick interval is longer than
		// the whole countdown. onTick is empty anyway, so the only effect is onFinish about half a
		// second after start.
		new WelcomeTimeCount(500, 1000).start();
		Log.e(TAG, "welcomeTimeCount start");
		if(Config.VersionType == Config.VERSION_Team_Talk) {
			AndroidUtil.showToast(mainView, "Communicate easy and smart");
		}
	}
	
	/**
	 * Inflates a detached layout on each call, because the parent is null, and replaces both
	 * fields. Any view from an earlier call is dropped. A src of 0 means "no image": the ImageView
	 * is set to GONE rather than given resource 0. Any other value must be a drawable id that
	 * setImageResource can load.
	 */
	public void initWelcomeView(int color, int src) {
		Log.e(TAG, "initWelcomeView");
		View_Welcome = mainView.getLayoutInflater().inflate(R.layout.welcome, null);    
		ImageView_welcome =  View_Welcome.findViewById(R.id.ImageView_welcome);
		View_Welcome.setBackgroundColor(color);
		if(src == 0) {
			ImageView_welcome.setVisibility(View.GONE);
		}
		else {
			ImageView_welcome.setImageResource(src);
		}
	}
	  
	class WelcomeTimeCount extends CountDownTimer {
		
		/**
		 * 
		 * @param millisInFuture The number of millis in the future from the call to start()
		 *   until the countdown is done and onFinish() called
		 * 
		 * @param countDownInterval The interval along the way to receive onTick(long) callbacks
		 */
		public WelcomeTimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() {
			Log.e(TAG, "welcomeTimeCount onFinish");
			isShowing = false;
			// Clears the flag before MainView.init, so code that init runs sees the splash as
			// finished.
			mainView.init();
		}
		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
	
	/**
	 * Returns null until showWelcomeView or initWelcomeView has run, because the constructor only
	 * stores the MainView.
	 */
	public View getView() {
		return View_Welcome; 
	}
	
	public boolean isShowing() {
		return isShowing;
	}
	
}
