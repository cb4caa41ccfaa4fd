/*
 * Builds and runs the main screen: it inflates one of two layouts based on a stored big-PTT
 * preference, connects a pager of up to four pages (group, map, messages, settings) to a row of
 * tabs, and sends push-to-talk touches and keys on the speak button to the service.
 * setPageViewList rebuilds the page list from feature switches and reassigns the static Page_*
 * indices. The tab click listener, the page-change listener and the back-key handler all compare
 * against these indices, and a page that is left out gets -1. After each rebuild the adapter is
 * refreshed, the bottom bar is laid out again, the D-pad focus links are re-posted and the current
 * page's selection callback is replayed.
 */
package com.jaltatix.manager;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatix.MainView;
import com.jaltatix.PocService;
import com.jaltatix.R;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;
import com.jaltatix.view.MyViewPager;

import java.util.ArrayList;

public class MainViewManager {
	/**
	 * These indices are static and overwritten by every setPageViewList call, so the initial
	 * values hold only until the first rebuild. An omitted page becomes -1, which no pager
	 * position equals, so comparisons against it never match.
	 */
	public static int Page_Group = 0;
	public static int Page_Map = 1;
	public static int Page_Message = 2;
	public static int Page_Setting = 3;
	/**
	 * Read by handleBackKeyOnMainView when Back is pressed on the group page or on a secondary
	 * page.
	 */
	public static final int BackMode_ToGroup = 0;//返回到组显示状态
	public static final int BackMode_TaskToBack = 1;//直接移到后台
	private static final String TAG = MainViewManager.class.getSimpleName();
	public View View_Main;
	private MyViewPager ViewPager_main;
	private TextView TextView_tab1, TextView_tab2, TextView_tab3, TextView_tab4;
	private ImageView ImageView_tab1, ImageView_tab2, ImageView_tab3, ImageView_tab4;
	private ImageView imageView_messageNumber;
	private LinearLayout LinearLayout_tab, LinearLayout_tab1, LinearLayout_tab2, LinearLayout_tab4;
	private FrameLayout FrameLayout_tab3;
	private Button Button_speak;
	private View View_line;
	private View View_middle;
    private TextView TextView_main_error;
    private RelativeLayout RelativeLayout_main;
	private MainView mainView;
	private SpeakButtonTounchHandler speakButtonTounchHandler;
	private boolean isBigPTT;
	/**
	 * Starts as BackMode_ToGroup and changes only through setCurrentBackMode.
	 */
	private int currentBackMode = BackMode_ToGroup;
	/**
	 * List order is pager order: MainPagerAdapter reads positions straight from this list.
	 */
	private ArrayList<View> pageViewList = new ArrayList<View>();
	private MainPagerAdapter PagerAdapter_main;
	private MainPageChangeListener mainPageChangeListener;
    private SpeakButtonKeyListener speakButtonKeyListener = new SpeakButtonKeyListener();
    private MyViewClickListener myViewClickListener = new MyViewClickListener();
    /**
     * One-shot request, cleared only once setPageViewList has actually switched to the stored
     * default page.
     */
    private boolean needSetDefaultMenu = false;

	public MainViewManager(MainView mainView) {
		this.mainView = mainView;
		initView();
	}

	public void initView() {
		int layoutResId = R.layout.main;
		// Read once here. Afterwards isBigPTT turns showPTTButton and dismissPTTButton into
		// no-ops, so switching layouts needs initView to run again.
		isBigPTT = AndroidUtil.loadSharedPreferences(mainView, "BigPTT", Constant.getDefaultDisplayBigPTT(mainView));
		if(isBigPTT){
			layoutResId = R.layout.main_bigptt;
		}
		View_Main = mainView.getLayoutInflater().inflate(layoutResId, null);

		ViewPager_main = (MyViewPager) View_Main.findViewById(R.id.ViewPager_main);
		// Keeping the pager unfocusable lets D-pad focus move between the page lists and the tab
		// views, which refreshMainNextFocusLeftRightId links together.
		ViewPager_main.setFocusable(false);

		
		TextView_tab1 = (TextView) View_Main.findViewById(R.id.TextView_tab1);
		TextView_tab2 = (TextView) View_Main.findViewById(R.id.TextView_tab2);
		TextView_tab3 = (TextView) View_Main.findViewById(R.id.TextView_tab3);
		TextView_tab4 = (TextView) View_Main.findViewById(R.id.TextView_tab4);
		
		ImageView_tab1= (ImageView) View_Main.findViewById(R.id.ImageView_tab1);
		ImageView_tab2= (ImageView) View_Main.findViewById(R.id.ImageView_tab2);
		ImageView_tab3= (ImageView) View_Main.findViewById(R.id.ImageView_tab3);
		ImageView_tab4= (ImageView) View_Main.findViewById(R.id.ImageView_tab4);
		
		LinearLayout_tab1= (LinearLayout) View_Main.findViewById(R.id.LinearLayout_tab1);
		LinearLayout_tab2= (LinearLayout) View_Main.findViewById(R.id.LinearLayout_tab2);
		FrameLayout_tab3 = (FrameLayout) View_Main.findViewById(R.id.FrameLayout_tab3);
		LinearLayout_tab4 = (LinearLayout) View_Main.findViewById(R.id.LinearLayout_tab4);
		
		imageView_messageNumber = (ImageView) View_Main.findViewById(R.id.ImageView_messageNum);
		Button_speak = (Button) View_Main.findViewById(R.id.Button_SpkBtn);
		LinearLayout_tab = (LinearLayout) View_Main.findViewById(R.id.LinearLayout_tab);
		View_line = View_Main.findViewById(R.id.ImageView_line);
		View_middle = View_Main.findViewById(R.id.View_middle);
		TextView_main_error = (TextView) View_Main.findViewById(R.id.TextView_error);
		RelativeLayout_main = (RelativeLayout) View_Main.findViewById(R.id.RelativeLayout_main);
		// Top navigation moves the tab bar to the parent's top, puts the divider below it and the
		// pager below the divider. Rules are removed first, because the layout's bottom-anchored
		// rules would otherwise conflict with the new ones.
		if (Config.isTopNavigation()) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) LinearLayout_tab.getLayoutParams();
			params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			LinearLayout_tab.setLayoutParams(params);

			params = (RelativeLayout.LayoutParams) View_line.getLayoutParams();
			params.removeRule(RelativeLayout.ABOVE);
			params.addRule(RelativeLayout.BELOW, LinearLayout_tab.getId());
			View_line.setLayoutParams(params);

			params = (RelativeLayout.LayoutParams) ViewPager_main.getLayoutParams();
			params.removeRule(RelativeLayout.ABOVE);
			params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			params.addRule(RelativeLayout.BELOW, View_line.getId());
			ViewPager_main.setLayoutParams(params);

			LinearLayout_tab.setBackgroundColor(mainView.getResources().getColor(R.color.black_oak));
		}

		// The adapter and the page-change listener must exist before setPageViewList runs at the
		// end of initView, because it calls notifyDataSetChanged and replays onPageSelected on
		// them.
		PagerAdapter_main = new MainPagerAdapter();
		ViewPager_main.setAdapter(PagerAdapter_main);
		mainPageChangeListener = new MainPageChangeListener();
		ViewPager_main.addOnPageChangeListener(mainPageChangeListener);
		
		LinearLayout_tab1.setOnClickListener(myViewClickListener);
		LinearLayout_tab2.setOnClickListener(myViewClickListener);
		FrameLayout_tab3.setOnClickListener(myViewClickListener);
		LinearLayout_tab4.setOnClickListener(myViewClickListener);

		Button_speak.setFocusable(true);
		speakButtonTounchHandler = new SpeakButtonTounchHandler();
		Button_speak.setOnTouchListener(speakButtonTounchHandler);
		Button_speak.setOnKeyListener(speakButtonKeyListener);

        Drawable errorDrawable = mainView.getResources().getDrawable(R.drawable.error);
        // setCompoundDrawables draws nothing without bounds, so the icon is given an explicit 30dp
        // square.
        errorDrawable.setBounds(0, 0, AndroidUtil.getDp(mainView, R.dimen.dp30), AndroidUtil.getDp(mainView, R.dimen.dp30));
        TextView_main_error.setCompoundDrawables(errorDrawable, null, null, null);


        // Simple mode hides the tab bar and divider, so pages change only through setCurrentItem
        // calls and the back-key handling.
        if(Config.isSimpleModeVersion()){
            LinearLayout_tab.setVisibility(View.GONE);
            View_line.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ViewPager_main.getLayoutParams();
            params.removeRule(RelativeLayout.ABOVE);
        }

        // These version types replace the speak button's background, and only they honour
        // setSpeakButtonBackgroundResource.
        if(Config.VersionType == Config.VERSION_iptalkie || Config.VersionType == 208) {
            Button_speak.setBackgroundResource(AndroidUtil.getDrawableResourceId("iptalkie_standby"));
        }
		// The work is posted to the handler, so it runs after initView returns, once the
		// visibility changes made here have taken effect.
		refreshMainNextFocusLeftRightId();
		setPageViewList();
	}
	
	public void notifyDataSetChanged(){
		if(PagerAdapter_main != null){
			PagerAdapter_main.notifyDataSetChanged();
		}
	}

	public void setSpeakButtonBackgroundResource(int resId){
		if(Config.VersionType == Config.VERSION_iptalkie || Config.VersionType == 208)
			Button_speak.setBackgroundResource(resId);
	}

	public int getCurrentItem(){
		return ViewPager_main.getCurrentItem();
	}
	
	public void setCurrentItem(int item){
		ViewPager_main.setCurrentItem(item);
	}
	
	/**
	 * Tells callers whether a view is one of the pager's current pages rather than a separate
	 * content view.
	 */
	public boolean contains(View view){
		return pageViewList.contains(view);
	}
	
	public View getView(){
		return View_Main;
	}
	
	public View getViewPager(){
		return ViewPager_main;
	}
	
	public void setMessageNumberImageViewVisibility(int visibility){
		imageView_messageNumber.setVisibility(visibility);
	}
	
	/**
	 * Ignored in the big-PTT layout; otherwise the bottom bar is recomputed because its margin and
	 * weights depend on the button.
	 */
	public void dismissPTTButton(){
		if(isBigPTT){
			return;
		}
		Button_speak.setVisibility(View.GONE);
		adjustBottomBar();
	}
	
	public void showPTTButton(){
		if(isBigPTT){
			return;
		}
		Button_speak.setVisibility(View.VISIBLE);
        adjustBottomBar();
	}
	
	public void showErrorView(){
		TextView_main_error.setVisibility(View.VISIBLE);
	}
	
	public void hideErrorView(){
		TextView_main_error.setVisibility(View.GONE);
	}
	
	/**
	 * Group is always position 0 and each enabled page takes the next index. For example, with the
	 * map off and messages and settings on: Page_Group 0, Page_Map -1, Page_Message 1,
	 * Page_Setting 2, and the map tab is hidden.
	 */
	public void setPageViewList(){
		pageViewList.clear();
		int addedIndex = 0;
		pageViewList.add(mainView.getGroupManager().getView());
		addedIndex ++;
		if(mainView.needShowMap()){
			Page_Map = addedIndex;
			pageViewList.add(mainView.getMapManager().getView());
			LinearLayout_tab2.setVisibility(View.VISIBLE);
			addedIndex ++;
		} else {
			Page_Map = -1;
			LinearLayout_tab2.setVisibility(View.GONE);
		}
		if(Config.enableMessageFunction()){
			Page_Message = addedIndex;
			pageViewList.add(mainView.getSortMessageManager().getView());
			FrameLayout_tab3.setVisibility(View.VISIBLE);
			addedIndex ++;
		} else {
			Page_Message = -1;
			FrameLayout_tab3.setVisibility(View.GONE);
		}
		if(Config.needShowSetting()){
			Page_Setting = addedIndex;
			pageViewList.add(mainView.getSettingManager().getView());
			LinearLayout_tab4.setVisibility(View.VISIBLE);
			addedIndex ++;
		} else {
			Page_Setting = -1;
			LinearLayout_tab4.setVisibility(View.GONE);
		}
		// Because getItemPosition returns POSITION_NONE, this makes the pager drop and
		// re-instantiate every page in the new order.
		PagerAdapter_main.notifyDataSetChanged();
        adjustBottomBar();
		refreshMainNextFocusLeftRightId();
		// Replays the selection for the current position, because the indices may have shifted and
		// the tab highlight and the mainView hook must follow the new mapping.
		if(ViewPager_main.getCurrentItem() >= 0){
			mainPageChangeListener.onPageSelected(ViewPager_main.getCurrentItem());
		}

		// Only applies on this board while the flag is set: 0 selects the group page, and 1
		// selects the map only if it is present. Any other case leaves the flag set, so a later
		// rebuild tries again.
		if(needSetDefaultMenu && Build.BOARD.equals("DJ016")){
			int defaultMenu = AndroidUtil.loadSharedPreferences(mainView, "DefaultMenu", Constant.getDefaultMenu());
			if(defaultMenu == 0){
				mainView.getMainViewManager().setCurrentItem(Page_Group);
				needSetDefaultMenu = false;
			} else if(defaultMenu == 1 && Page_Map >= 0){
				mainView.getMainViewManager().setCurrentItem(Page_Map);
				needSetDefaultMenu = false;
			}
		}
	}

    /**
     * Counts pages by the same rules as setPageViewList and gives each tab a weight of 2. The PTT
     * preference is forced off on small screens.
     */
    public void adjustBottomBar() {
        if (LinearLayout_tab == null) {
            return;
        }
        Boolean displayPTT = AndroidUtil.loadSharedPreferences(mainView, "DisplayPTT", Constant.getDefaultDisplayPTT(mainView.isBigScreen()));
        if(mainView.isSmallScreen()){
            displayPTT = false;
        }
        int pageNum = 1;//组界面总是显示
        if(mainView.needShowMap()){
        	pageNum++;
		}
		if(Config.enableMessageFunction()){
			pageNum++;
		}
		if(Config.needShowSetting()){
			pageNum++;
		}
        int marginBottom = 0;
		int oneWeight = 2;
		int weightSum = oneWeight * pageNum;
		View_middle.setVisibility(View.GONE);
		if(Config.isTopNavigation()){
			LinearLayout_tab.setWeightSum(weightSum);
		}else {
			// getHeight returns 0 before the first layout pass. The button's height then falls
			// back to a measured size, while a zero bar height produces a negative margin that is
			// clamped below.
			int bottomHeight = LinearLayout_tab.getHeight();
			int speakButtonHeight = Button_speak.getHeight();
			if(speakButtonHeight == 0) {
				speakButtonHeight = AndroidUtil.getMeasuredSize(Button_speak)[1];
			}
			com.jaltatix.util.Log.e("adjustBottomBar", "bottomHeight:" + bottomHeight);
			com.jaltatix.util.Log.e("adjustBottomBar", "speakButtonHeight:" + speakButtonHeight);
			// With an even page count, the middle spacer takes one extra unit of weight. For
			// example, with 4 pages the weightSum is 8+1=9; with a 120px bar and a 100px button
			// the margin is 120-50=70. With an odd count the margin is the bar height minus 10.
			if(displayPTT) {
				if(pageNum == 2 || pageNum == 4) {
				marginBottom = bottomHeight - speakButtonHeight / 2;
					weightSum += 1;
					View_middle.setVisibility(View.VISIBLE);
				} else {
					marginBottom = bottomHeight - 10;
				}
				com.jaltatix.util.Log.e("adjustBottomBar", "marginBottom:" + marginBottom);
				if(marginBottom < 0) {
					marginBottom = 0;
				}
				LinearLayout_tab.setWeightSum(weightSum);
			} else {
				LinearLayout_tab.setWeightSum(weightSum);
			}
		}

		// marginBottom stays 0 unless bottom navigation is used and PTT is displayed.
		ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) Button_speak.getLayoutParams();
		marginLayoutParams.setMargins(0, 0, 0, marginBottom);
	}
	
	/**
	 * Pages are long-lived views owned by their managers. The adapter only attaches and detaches
	 * them, and the view itself serves as the page key object.
	 */
	public class MainPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return pageViewList.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViewList.get(position));
			return pageViewList.get(position);
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
        @Override
        public int getItemPosition(Object object){
            // POSITION_NONE marks every page as changed, so notifyDataSetChanged rebuilds all
            // pages and stale positions are never reused after a reorder.
            return POSITION_NONE;
        }
	}
	
	/**
	 * Focus moving right or down from the group list goes to the first visible tab after group:
	 * map, then messages, then settings. The message list's left/down target is the map tab if it
	 * is shown, otherwise the group tab.
	 */
	public void refreshMainNextFocusLeftRightId(){
		mainView.getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				mainView.getSortMessageManager().getListView().setNextFocusRightId(LinearLayout_tab4.getId());
				if(LinearLayout_tab2.isShown()){
					mainView.getGroupManager().getListView().setNextFocusRightId(LinearLayout_tab2.getId());
					mainView.getGroupManager().getListView().setNextFocusDownId(LinearLayout_tab2.getId());
					mainView.getSortMessageManager().getListView().setNextFocusLeftId(LinearLayout_tab2.getId());
					mainView.getSortMessageManager().getListView().setNextFocusDownId(LinearLayout_tab2.getId());
				} else {
					mainView.getSortMessageManager().getListView().setNextFocusLeftId(LinearLayout_tab1.getId());
					mainView.getSortMessageManager().getListView().setNextFocusDownId(LinearLayout_tab1.getId());
					if(FrameLayout_tab3.isShown()){
						mainView.getGroupManager().getListView().setNextFocusRightId(FrameLayout_tab3.getId());
						mainView.getGroupManager().getListView().setNextFocusDownId(FrameLayout_tab3.getId());
					} else if(LinearLayout_tab4.isShown()){
						mainView.getGroupManager().getListView().setNextFocusRightId(LinearLayout_tab4.getId());
						mainView.getGroupManager().getListView().setNextFocusDownId(LinearLayout_tab4.getId());
					}
				}
			}
		});
	}
	
	/**
	 * Switches only when the map page is in the list and the screen is not small; otherwise the
	 * call does nothing.
	 */
	public void showMapView(){
		if(pageViewList.contains(mainView.getMapManager().getView())){
			if(!mainView.isSmallScreen()){
				setCurrentItem(Page_Map);
			}
		}
	}
	
	/**
	 * Focuses the first visible tab among map, messages and settings; the group tab is never
	 * chosen.
	 */
	public void requestTabFocus(){
		if(LinearLayout_tab2.isShown()){
			LinearLayout_tab2.requestFocus();
		} else if(FrameLayout_tab3.isShown()){
			FrameLayout_tab3.requestFocus();
		} else if(LinearLayout_tab4.isShown()){
			LinearLayout_tab4.requestFocus();
		}
	}

	/**
	 * Only onPageSelected acts. It resets all four tabs to the default colour and icon, then
	 * highlights the tab whose index matches and calls the matching mainView hook.
	 */
	class MainPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int page) {
			Log.i(TAG, "onPageSelected:" + page);
			TextView_tab1.setTextColor(mainView.getResources().getColor(R.color.text_default));
			TextView_tab2.setTextColor(mainView.getResources().getColor(R.color.text_default));
			TextView_tab3.setTextColor(mainView.getResources().getColor(R.color.text_default));
			TextView_tab4.setTextColor(mainView.getResources().getColor(R.color.text_default));
			
			ImageView_tab1.setBackgroundResource(R.drawable.qunzu);
			ImageView_tab2.setBackgroundResource(R.drawable.map);
			ImageView_tab3.setBackgroundResource(R.drawable.message);
			ImageView_tab4.setBackgroundResource(R.drawable.setting);
			
			if(page == Page_Group){
				TextView_tab1.setTextColor(mainView.getResources().getColor(R.color.text_select));
				ImageView_tab1.setBackgroundResource(R.drawable.qunzu_blue);
				mainView.doOnShowGroup();
			} else if(page == Page_Map){
				TextView_tab2.setTextColor(mainView.getResources().getColor(R.color.text_select));
				ImageView_tab2.setBackgroundResource(R.drawable.map_blue);
				mainView.doOnShowMap();
			} else if(page == Page_Message){
				TextView_tab3.setTextColor(mainView.getResources().getColor(R.color.text_select));
				ImageView_tab3.setBackgroundResource(R.drawable.message_blue);
				mainView.doOnShowMessage();
			} else if(page == Page_Setting){
				TextView_tab4.setTextColor(mainView.getResources().getColor(R.color.text_select));
				ImageView_tab4.setBackgroundResource(R.drawable.setting_blue);
				mainView.doOnShowSetting();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	}

	/**
	 * DOWN starts PTT; UP and CANCEL both end it, so a gesture stolen by a parent still releases
	 * talk. Returning false leaves the button's own touch handling running.
	 */
	public class SpeakButtonTounchHandler implements View.OnTouchListener{

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mainView.getService().OnStartPtt();
                mainView.getService().setIsTouchingPTT(true);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				mainView.getService().OnEndPtt();
                mainView.getService().setIsTouchingPTT(false);
			} else if(event.getAction() == MotionEvent.ACTION_CANCEL){
				mainView.getService().OnEndPtt();
                mainView.getService().setIsTouchingPTT(false);
			}

			return false;
		}

	}

	class MyViewClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
            switch (view.getId()) {
                case R.id.LinearLayout_tab1: {
                    setCurrentItem(Page_Group);
                    break;
                }
                case R.id.LinearLayout_tab2: {
                    // On ST devices and the no-map version, the map tab click is ignored even
                    // though the tab may be visible.
                    if (Constant.isSTDevice() || Config.VersionType == Config.VERSION_toooair_nomap) {
                        break;
                    }
                    setCurrentItem(Page_Map);
                    break;
                }
                case R.id.FrameLayout_tab3: {
                    setCurrentItem(Page_Message);
                    break;
                }
                case R.id.LinearLayout_tab4: {
                    setCurrentItem(Page_Setting);
                    break;
                }
                default:
                    break;
            }
        }
	}
	
	/**
	 * Order matters: the detail message view first closes a full-screen picture, which consumes
	 * the press. Otherwise it closes the message, restores the main view and refocuses the message
	 * list. The app list view simply returns to the main view.
	 */
	public void handleBackKeyOnMainView(){
        Log.i(TAG, "handleBackKeyOnMainView");
        if(mainView.getContentView() == mainView.getDetailMessageManager().getView()){
            if (mainView.getDetailMessageManager().dismissFullScreenPicture()){
            	return;
            }

            mainView.getDetailMessageManager().OnMessageCloseFunctions();
            mainView.setContentView(getView());
            mainView.getSortMessageManager().listViewRequestFocus();
        } else if(mainView.getContentView() == mainView.getAppListManager().getView()){
            mainView.setContentView(getView());
        } else {
            Log.i(TAG, "handleBackKeyOnMainView:CurrentItem:" + getCurrentItem());
            // On the group page, show type 1 sends the task to the background only while the
            // window has focus. Otherwise a temporary group is handled first, and only then does
            // currentBackMode choose between changing the show type to 1 and going to the
            // background.
            if(getCurrentItem() == Page_Group) {
                Log.i(TAG, "handleBackKeyOnMainView:ShowType:" + PocService.ShowType);
                if (PocService.ShowType == 1) {
                    if (mainView.hasWindowFocus()) {
                        mainView.moveTaskToBack();
                    }
                } else {
                    if (mainView.getService().HasTmpGroup()) {
                        mainView.getService().inviteTmpGroup();
                    } else {
                        Log.i(TAG, "handleBackKeyOnMainView:currentBackMode:" + currentBackMode);
                        if(currentBackMode == BackMode_ToGroup){
                            mainView.getService().changeShowType(1);
                        } else if(currentBackMode == BackMode_TaskToBack){
                            mainView.moveTaskToBack();
                        }
                    }
                }
            } else {
            	// On this board, Back from a secondary page moves focus to that page's tab instead
            	// of leaving it. Elsewhere it returns to the group page only in ToGroup mode on a
            	// small screen or in simple mode.
            	if(Build.BOARD.equals("DJ016")){
                    if(getCurrentItem() == Page_Map){
                        LinearLayout_tab2.requestFocus();
                    } else if(getCurrentItem() == Page_Message) {
                        FrameLayout_tab3.requestFocus();
                    } else if(getCurrentItem() == Page_Setting) {
                        LinearLayout_tab4.requestFocus();
                    }
				} else {
				if(currentBackMode == BackMode_ToGroup && (mainView.isSmallScreen() || Config.isSimpleModeVersion()) && (getCurrentItem() == Page_Setting || getCurrentItem() == Page_Map || getCurrentItem() == Page_Message)){
					setCurrentItem(Page_Group);
				} else {
                    mainView.moveTaskToBack();
				}
				}
            }
        }
    }

    /**
     * Uses the same preference and small-screen override as adjustBottomBar, so the button's
     * visibility and the bar layout agree.
     */
    public void showOrDismissPTTButton(){
        Boolean displayPTT = AndroidUtil.loadSharedPreferences(mainView, "DisplayPTT", Constant.getDefaultDisplayPTT(mainView.isBigScreen()));
        if(mainView.isSmallScreen()){
            displayPTT = false;
        }
        if(displayPTT){
            showPTTButton();
        } else{
            dismissPTTButton();
        }
    }

	public void setCurrentBackMode(int currentBackMode) {
		this.currentBackMode = currentBackMode;
	}

	 /**
	  * Centre and Enter keys start PTT on key down and end it on key up. Returning false lets the
	  * button's normal key handling continue.
	  */
	 public class SpeakButtonKeyListener implements View.OnKeyListener{

        @Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
            if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER )) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    mainView.getService().OnStartPtt();
                }  else if (event.getAction() == KeyEvent.ACTION_UP) {
                    mainView.getService().OnEndPtt();
                }
            }
            return false;
        }

    }

	/**
	 * Must be set before setPageViewList runs for the stored default page to be applied.
	 */
	public void setNeedSetDefaultMenu(boolean needSetDefaultMenu) {
		this.needSetDefaultMenu = needSetDefaultMenu;
	}
}
