/*
 * Scans a fixed set of storage folders on a background thread and shows the video, picture and
 * audio files it finds in a tabbed pager, with an optional mode for picking files to send or
 * upload. The constructor builds the bitmap cache and inflates every page once, and showView then
 * chooses the tabs from the bit flags in showFlag (1 video, 2 picture, 4 audio) and starts a load.
 * LoadFileThread fills the cache lists through getAllFiles and posts back to the UI thread, which
 * swaps those lists in, rebuilds the per-position selection maps and refreshes every adapter.
 * Checkbox changes and the select-all action keep selectFiles, the isSelected maps, the running
 * byte total and the action button label in step. Picture thumbnails are decoded on
 * LoadImageThread and kept in an LruCache keyed by file path.
 */
package com.jaltatix.manager;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatix.MainView;
import com.jaltatix.R;
import com.jaltatix.common.Constant;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.CommonUtil;
import com.jaltatix.util.Log;
import com.jaltatix.util.MediaFile;
import com.jaltatix.view.PhotoViewPager;
import com.jaltatix.view.TabPagerIndicator;
import com.jaltatix.view.photoview.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFileManager {

    private static final String TAG = MyFileManager.class.getSimpleName();

    private MainView mainView;

    /**
     * Holds the running scan; startLoadFile reads it to refuse a second scan while this one is
     * alive, and the thread clears it once its run ends.
     */
    public LoadFileThread loadFileThread;

    /**
     * The lists the adapters read, touched only on the UI thread; a finished load replaces them
     * with the matching cache lists rather than copying into them.
     */
    private List<File> videos = new ArrayList<>();
    private List<File> photos = new ArrayList<>();
    private List<File> audios = new ArrayList<>();
    private List<File> documents = new ArrayList<>();

    /**
     * One entry per visible tab, in pager order; showView rebuilds it, and MyPagerAdapter serves
     * titles and pages straight from it.
     */
    private ArrayList<TabObject> pageViewList = new ArrayList<>();

    private View View_File;
    private PhotoViewPager ViewPager_photo;
    private TextView TextView_photoPostition;

    private View View_Photo_FullScreen;

    private TextView TextView_title;

    private TabPagerIndicator tabPagerIndicator;

    private ViewPager viewPager;

    private RelativeLayout RelativeLayout_bottom;
    private TextView TextView_selectAll;
    private TextView TextView_selectedFileSize;
    public Button Button_action;

    private ImageView ImageView_back;

    private MyPagerAdapter pagerAdapter;
    private MyVideoListAdapter videoListAdapter;
    private MyGridViewAdapter photoGridViewAdapter;
    private MyAudioListAdapter audioListAdapter;
    private MyDocumentListAdapter documentListAdapter;

    private ListView ListView_video;
    private GridView GridView_photo;
    private ListView ListView_audio;
    private ListView ListView_document;

    private MyPhotoPageChangeListener photoPageChangeListener;

    private MyPhotoPagerAdapter photoPagerAdapter;

    /**
     * Thumbnail cache keyed by absolute file path, sized in bytes by the sizeOf override in
     * initData.
     */
    private LruCache<String, Bitmap> lruCache;

    /**
     * True while the full-screen photo pager is on screen, so returnMainView goes back to the file
     * list instead of leaving the manager.
     */
    private boolean isVieingPhoto = false;

    //提供给外部判断
    public int showFlag;

    /**
     * Filled by getAllFiles on the worker thread and swapped into the adapter lists by the posted
     * runnable; getAllFiles creates new lists each run, so a swapped-in list is not written again
     * by a later scan.
     */
    public ArrayList<File> audioCaches;
    public ArrayList<File> videoCaches;
    public ArrayList<File> photoCaches;
    public ArrayList<File> documentCaches;

    /**
     * Set by showView; in select mode the adapters show checkboxes and read isSelected, so that
     * map must hold an entry for every position whenever this is true.
     */
    private boolean isSelectMode = false;

    public static final int TYPE_UPLOAD = 0;
    public static final int TYPE_SELECT = 1;
    /**
     * Chooses both the title and what the action button does: TYPE_UPLOAD asks for confirmation
     * and uploads, TYPE_SELECT hands the chosen files back through mainView.sendFiles.
     */
    private int type = TYPE_UPLOAD;

    private View View_File_Video;
    private View View_File_Photo;
    private View View_File_Audio;
    private View View_File_Document;

    /**
     * One listener shared by every checkbox in all lists; it learns which list and row it serves
     * from the Object[] tag each adapter sets.
     */
    private MyCheckedChangeListener checkedChangeListener = new MyCheckedChangeListener();

    /**
     * Sum of file.length() over the selected files, raised and lowered by the checkbox listener
     * and select-all, and zeroed by resetUpload.
     */
    private long totalSelectedFileSize;

    private List<File> selectFiles = new ArrayList<>();

    /**
     * Keyed by the page view a row belongs to (video, photo, audio or document page), each value
     * mapping row position to checked state; initSelectStatus replaces all four maps.
     */
    private Map<View, Map<Integer, Boolean>> isSelected = new HashMap<>();

    private ArrayList<String> paths = new ArrayList<>();

    /**
     * When false, a tap in select mode sends that one file at once instead of toggling a checkbox,
     * and the bottom action bar is hidden.
     */
    private boolean enableMultipleSelect;

    /**
     * initData must run before initView only for the cache; initView must finish before showView,
     * which uses the views and adapters it creates.
     */
    public MyFileManager(MainView mainView) {
        this.mainView = mainView;
        initData();
        initView();
    }

    public void initData() {
        //Lrucache功能实现图片的异步加载功能
        //获取系统分配给每个应用程序的最大内存
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // One eighth of the heap limit, in bytes; for example a 256 MB limit gives a 32 MB cache.
        int mCacheSize = maxMemory / 8;
        //给LruCache分配1/8
        lruCache = new LruCache<String, Bitmap>(mCacheSize) {
            // Weighs each entry by its pixel bytes, so the byte limit above counts memory rather
            // than entries; a 360 x 360 ARGB_8888 bitmap weighs 1440 row bytes times 360 rows,
            // 518400 bytes.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                //位图占用的字节数
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }


    /**
     * Rebuilds the scan list on every load: the same fixed subfolders under the app's chosen
     * storage root, then, when a removable card path is known and differs from the device's
     * primary storage, the same subfolders on whichever of the two the root is not on, and finally
     * the DVR folder under the root.
     */
    private void updateLoadFilePath() {
        paths.clear();

        String externalStorageDirectory = AndroidUtil.getExternalStorageDirectory(mainView).getAbsolutePath();
        Log.i(TAG, "externalStorageDirectory:" + externalStorageDirectory);
        // The app's own folder under Android/data, named after the package, is scanned along with
        // the shared media folders.
        paths.add(externalStorageDirectory + "/Android/data/" + mainView.getPackageName());

        paths.add(externalStorageDirectory + "/Audio");
        paths.add(externalStorageDirectory + "/Picture");
        paths.add(externalStorageDirectory + "/Video");

        paths.add(externalStorageDirectory + "/JaltatixAudio");
        paths.add(externalStorageDirectory + "/JaltatixPicture");
        paths.add(externalStorageDirectory + "/JaltatixVideo");

        paths.add(externalStorageDirectory + "/DCIM");

        paths.add(externalStorageDirectory + "/MCU");

        paths.add(externalStorageDirectory + "/cn.flymodem/PIC");
        paths.add(externalStorageDirectory + "/cn.flymodem/VID");
        paths.add(externalStorageDirectory + "/cn.flymodem/REC");

        String removableSdCardPath = AndroidUtil.getRemovableSdCardPath(mainView);

        Log.i(TAG, "externalStorageDirectory:" + externalStorageDirectory);
        Log.i(TAG, "removableSdCardPath:" + removableSdCardPath);

        String deviceExternalStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        Log.i(TAG, "deviceExternalStorageDirectory:" + deviceExternalStorageDirectory);
        //同时扫描另一个存储位置下的相同目录
        if (removableSdCardPath != null && externalStorageDirectory.contains(removableSdCardPath) && !removableSdCardPath.equals(deviceExternalStorageDirectory)) {
            paths.add(deviceExternalStorageDirectory + "/Android/data/" + mainView.getPackageName());

            paths.add(deviceExternalStorageDirectory + "/Audio");
            paths.add(deviceExternalStorageDirectory + "/Picture");
            paths.add(deviceExternalStorageDirectory + "/Video");

            paths.add(deviceExternalStorageDirectory + "/JaltatixAudio");
            paths.add(deviceExternalStorageDirectory + "/JaltatixPicture");
            paths.add(deviceExternalStorageDirectory + "/JaltatixVideo");

            paths.add(deviceExternalStorageDirectory + "/DCIM");

            paths.add(deviceExternalStorageDirectory + "/MCU");

            paths.add(deviceExternalStorageDirectory + "/cn.flymodem/PIC");
            paths.add(deviceExternalStorageDirectory + "/cn.flymodem/VID");
            paths.add(deviceExternalStorageDirectory + "/cn.flymodem/REC");
        } else if (removableSdCardPath != null && externalStorageDirectory.contains(deviceExternalStorageDirectory) && !removableSdCardPath.equals(deviceExternalStorageDirectory)) {
            paths.add(removableSdCardPath + "/Android/data/" + mainView.getPackageName());

            paths.add(removableSdCardPath + "/Audio");
            paths.add(removableSdCardPath + "/Picture");
            paths.add(removableSdCardPath + "/Video");

            paths.add(removableSdCardPath + "/JaltatixAudio");
            paths.add(removableSdCardPath + "/JaltatixPicture");
            paths.add(removableSdCardPath + "/JaltatixVideo");

            paths.add(removableSdCardPath + "/DCIM");

            paths.add(removableSdCardPath + "/MCU");

            paths.add(removableSdCardPath + "/cn.flymodem/PIC");
            paths.add(removableSdCardPath + "/cn.flymodem/VID");
            paths.add(removableSdCardPath + "/cn.flymodem/REC");
        }

        paths.add(AndroidUtil.getExternalStorageDirectory(mainView).getAbsolutePath() + "/DVR");
    }

    /**
     * Entry point for a reload; it returns at once if a scan is still alive, so a second call
     * during a scan neither clears the lists nor starts another thread.
     */
    public void startLoadFile() {
        Log.i(TAG, "startLoadFileThread");
        if (null != loadFileThread && loadFileThread.isAlive()) {
            Log.i(TAG, "loadFileThread is already running");
            return;
        }

        // Clearing and notifying before the scan empties every list on screen while loading, so no
        // stale rows stay visible.
        videos.clear();
        photos.clear();
        audios.clear();
        documents.clear();

        // Rebuilding the maps after the clear keeps them sized to the now empty lists, which the
        // adapters need when they bind in select mode.
        if (isSelectMode) {
            initSelectStatus();
        }

        videoListAdapter.notifyDataSetChanged();
        photoGridViewAdapter.notifyDataSetChanged();
        photoPagerAdapter.notifyDataSetChanged();
        audioListAdapter.notifyDataSetChanged();
        documentListAdapter.notifyDataSetChanged();

        AndroidUtil.showToast(mainView, mainView.getString(R.string.Loading));
        loadFileThread = new LoadFileThread();
        loadFileThread.start();
    }

    /**
     * Runs the blocking directory scan off the UI thread; only the list swap and adapter updates
     * are posted to mainView's handler, since adapters and their lists must be changed on the UI
     * thread.
     */
    class LoadFileThread extends Thread {
        @Override
        public void run() {
            Log.d("LoadFileThread", "run");
            Log.i(TAG, "LoadFileThread start");
            try {
                // Fills the four cache fields; the posted runnable below reads them only after
                // this returns.
                getAllFiles();

                mainView.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Each list is replaced only when its bit is set in showFlag, because
                        // getAllFiles fills only the flagged caches; with showFlag 3 the video and
                        // photo lists change and audio keeps its cleared contents.
                        if ((showFlag & 1) > 0) {
                            videos = videoCaches;
                        }
                        if ((showFlag & 2) > 0) {
                            photos = photoCaches;
                        }
                        if ((showFlag & 4) > 0) {
                            audios = audioCaches;
                        }

                        int visibilty = showFlag;

						/*判断是否需要选择*/
                        if (isSelectMode) {
                            initSelectStatus();
                        }

                        videoListAdapter.notifyDataSetChanged();
                        photoGridViewAdapter.notifyDataSetChanged();
                        photoPagerAdapter.notifyDataSetChanged();
                        audioListAdapter.notifyDataSetChanged();
                        documentListAdapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                Log.i(TAG, "LoadFileThread:" + CommonUtil.getStackTrace(e));
            }
            // Cleared from the worker itself so the next startLoadFile can run; this may happen
            // before or after the posted runnable executes.
            loadFileThread = null;
            Log.i(TAG, "LoadFileThread end");
        }
    }

    /**
     * Inflates the root screen, the four list pages and the full-screen photo page once and wires
     * each to its adapter and listener; showView later only picks which pages join the pager.
     */
    public void initView() {
        View_File = mainView.getLayoutInflater().inflate(R.layout.file, null);

        TextView_selectAll = (TextView) View_File.findViewById(R.id.TextView_selectAll);

        TextView_title = (TextView) View_File.findViewById(R.id.TextView_title);
        ImageView_back = (ImageView) View_File.findViewById(R.id.ImageView_fileBack);
        tabPagerIndicator = (TabPagerIndicator) View_File.findViewById(R.id.pagerIndicator);
        viewPager = (ViewPager) View_File.findViewById(R.id.viewPager);
        RelativeLayout_bottom        = (RelativeLayout)  View_File.findViewById(R.id.RelativeLayout_action);
        TextView_selectedFileSize    = (TextView)        View_File.findViewById(R.id.TextView_selected_size);
        Button_action                = (Button)          View_File.findViewById(R.id.Button_action);

        TextView_selectAll.setOnClickListener(new SelectAllClickListener());

        pagerAdapter = new MyPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        // With three or fewer tabs, a limit of three keeps every tab page attached, so list state
        // survives switching tabs.
        viewPager.setOffscreenPageLimit(3);

        tabPagerIndicator.setViewPager(viewPager);
        tabPagerIndicator.setIndicatorMode(TabPagerIndicator.IndicatorMode.MODE_WRAP_EXPAND_NOSAME, true);
        tabPagerIndicator.setIndicatorHeight(4);

        View_File_Video = mainView.getLayoutInflater().inflate(R.layout.file_video, null);
        ListView_video = (ListView) View_File_Video.findViewById(R.id.ListView_video);
        videoListAdapter = new MyVideoListAdapter();
        ListView_video.setAdapter(videoListAdapter);
        // The video, audio and document lists share one click handler; it tells them apart by the
        // page view each adapter stores as the row's tag.
        ListView_video.setOnItemClickListener(new MyListItemClikListener());

        View_File_Photo = mainView.getLayoutInflater().inflate(R.layout.file_photo, null);
        GridView_photo = (GridView) View_File_Photo.findViewById(R.id.GridView_photo);
        photoGridViewAdapter = new MyGridViewAdapter();
        GridView_photo.setAdapter(photoGridViewAdapter);
        GridView_photo.setOnItemClickListener(new MyGridViewClickListener());

        View_Photo_FullScreen = mainView.getLayoutInflater().inflate(R.layout.file_photo_fullscreen, null);
        ViewPager_photo = (PhotoViewPager) View_Photo_FullScreen.findViewById(R.id.ViewPager_photo);
        TextView_photoPostition = (TextView) View_Photo_FullScreen.findViewById(R.id.TextView_photoPostition);
        photoPagerAdapter = new MyPhotoPagerAdapter();
        ViewPager_photo.setAdapter(photoPagerAdapter);
        photoPageChangeListener = new MyPhotoPageChangeListener();
        ViewPager_photo.addOnPageChangeListener(photoPageChangeListener);
        // Placeholder counter; it is rewritten with the real position and count whenever a
        // thumbnail is tapped or the full-screen page changes.
        TextView_photoPostition.setText(1 + "/" + photos.size());

        View_File_Audio = mainView.getLayoutInflater().inflate(R.layout.file_audio, null);
        ListView_audio = (ListView) View_File_Audio.findViewById(R.id.ListView_audio);
        audioListAdapter = new MyAudioListAdapter();
        ListView_audio.setAdapter(audioListAdapter);
        ListView_audio.setOnItemClickListener(new MyListItemClikListener());

        View_File_Document = mainView.getLayoutInflater().inflate(R.layout.file_document, null);
        ListView_document = (ListView) View_File_Document.findViewById(R.id.ListView_document);
        documentListAdapter = new MyDocumentListAdapter();
        ListView_document.setAdapter(documentListAdapter);
        ListView_document.setOnItemClickListener(new MyListItemClikListener());
    }


    /**
     * Pairs a tab title with the page view shown for it in the main pager.
     */
    class TabObject {
        private String title;
        private View view;
    }

    /**
     * Configures the screen for one use and starts a fresh scan; showFlag picks the tabs,
     * enableSelectAll shows the select-all control only together with multiple selection, and the
     * action button listener is installed again on each call in select mode.
     */
    public void showView(boolean isSelectMode, int type, int showFlag, boolean enableSelectAll, boolean enableMultipleSelect) {
        Log.i(TAG, "showFlag:" + showFlag);
        this.showFlag = showFlag;
        this.isSelectMode = isSelectMode;
        this.type = type;

        this.enableMultipleSelect = enableMultipleSelect;

        Log.i(TAG, "View_File:"+View_File);
        mainView.setContentView(View_File);
        if (isSelectMode) {
            if (enableSelectAll && enableMultipleSelect) {
                TextView_selectAll.setVisibility(View.VISIBLE);
            } else {
                TextView_selectAll.setVisibility(View.GONE);
            }

            if(!enableMultipleSelect) {
                RelativeLayout_bottom.setVisibility(View.GONE);
            }else{
                RelativeLayout_bottom.setVisibility(View.VISIBLE);
            }

            if (type == TYPE_SELECT) {
                TextView_title.setText(mainView.getString(R.string.FileSelect));
            } else if (type == TYPE_UPLOAD) {
                TextView_title.setText(mainView.getString(R.string.FileUpload));
            }

            // Starts every selection session with no files, a zero total and a count of 0 on the
            // button.
            resetUpload();

            Button_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i(TAG, "selectFiles:" + selectFiles.size());
                    // An empty selection does nothing, whatever the mode.
                    if (selectFiles.size() == 0) {
                        return;
                    }

                    if (MyFileManager.this.type == TYPE_UPLOAD) {
                        showFileUploadDialog();
                    } else if (MyFileManager.this.type == TYPE_SELECT) {
                        // The manager screen is removed before the chosen files are passed back to
                        // mainView.
                        mainView.removeTopContentView();
                        mainView.sendFiles(selectFiles);
                    }
                }
            });
        } else {
            TextView_selectAll.setVisibility(View.GONE);
            TextView_title.setText(mainView.getString(R.string.FileManager));
            RelativeLayout_bottom.setVisibility(View.GONE);
        }

        // Tabs are added in a fixed order, video then picture then audio, for whichever bits are
        // set; with showFlag 6 the pager shows picture then voice.
        pageViewList.clear();

        if ((showFlag & 1) > 0) {
            TabObject tabObject = new TabObject();
            tabObject.title = mainView.getString(R.string.Video);
            tabObject.view = View_File_Video;
            pageViewList.add(tabObject);
        }

        if ((showFlag & 2) > 0) {
            TabObject tabObject = new TabObject();
            tabObject.title = mainView.getString(R.string.Picture);
            tabObject.view = View_File_Photo;
            pageViewList.add(tabObject);
        }

        if ((showFlag & 4) > 0) {
            TabObject tabObject = new TabObject();
            tabObject.title = mainView.getString(R.string.voice);
            tabObject.view = View_File_Audio;
            pageViewList.add(tabObject);
        }

        Log.i(TAG, "pageViewList:" + pageViewList.size());
        // A single tab or none needs no indicator, so it is hidden; for example showFlag 2 gives
        // one picture page and no tab strip.
        if (pageViewList.size() < 2) {
            tabPagerIndicator.setVisibility(View.GONE);
        } else {
            tabPagerIndicator.setVisibility(View.VISIBLE);
        }

        Log.i(TAG, "notifyDataSetChanged");
        // MyPagerAdapter returns POSITION_NONE for every page, so this notify drops the old pages
        // and rebuilds them from the new pageViewList.
        pagerAdapter.notifyDataSetChanged();
        tabPagerIndicator.notifyDataSetChanged();
        Log.i(TAG, "setIndicatorColorResource");
        tabPagerIndicator.setIndicatorColorResource(R.color.info);

        // Called after the tab setup so the scan refreshes the lists of exactly the pages now
        // shown.
        startLoadFile();

        if (pageViewList.size() > 0) {
            // Gives key focus to the first list or grid on the first tab once layout is done.
            ArrayList absListViews = AndroidUtil.findAbsListView((ViewGroup) pageViewList.get(0).view);
            Log.i(TAG, "absListViews:" + absListViews.size());
            if (absListViews.size() > 0) {
                AndroidUtil.requestFocusAfterLayout((View) absListViews.get(0));
            }
        }
    }

    /**
     * Asks for confirmation before an upload; OK passes selectFiles to mainView.uploadFile, then
     * clears the selection and unchecks every row, while cancel leaves the selection untouched.
     */
    protected void showFileUploadDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mainView);
        alertBuilder.setTitle(mainView.getString(R.string.Upload));
        alertBuilder.setMessage(mainView.getString(R.string.SureUpload));
        alertBuilder.setIcon(R.drawable.question);
        alertBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mainView.uploadFile(selectFiles, false);
                // Runs after uploadFile has been called with selectFiles, then empties that same
                // list and the total.
                resetUpload();

                //刷新下数据
                initSelectStatus();
                videoListAdapter.notifyDataSetChanged();
                audioListAdapter.notifyDataSetChanged();
                documentListAdapter.notifyDataSetChanged();
                photoGridViewAdapter.notifyDataSetChanged();
            }
        });
        alertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = alertBuilder.create();
        AndroidUtil.setAlertDialogWindow(alertDialog);
        alertDialog.show();
        AndroidUtil.setAlertDialogButton(alertDialog);
        AndroidUtil.setAlertDialogTextSize(alertDialog);
    }

    /**
     * Zeroes the selection state and resets the button label for the current type to a count of 0;
     * the size text reads the Select label followed by 0B.
     */
    private void resetUpload() {
        totalSelectedFileSize = 0;
        selectFiles.clear();
        if(type == TYPE_SELECT){
            Button_action.setText(mainView.getString(R.string.send)+"("+0+")");
        }else if(type == TYPE_UPLOAD){
            Button_action.setText(mainView.getString(R.string.Upload)+"("+0+")");
        }
        TextView_selectedFileSize.setText(mainView.getString(R.string.Select)+" 0B");
    }

    /**
     * Back handling: from the full-screen photo it restores the file screen; otherwise it leaves
     * the manager only while the window has focus, so a back press while a dialog holds focus does
     * nothing.
     */
    public void returnMainView() {
        Log.i(TAG, "isVieingPhoto:" + isVieingPhoto);
        if (isVieingPhoto) {
            isVieingPhoto = false;
            mainView.setContentView(View_File);
            AndroidUtil.requestFocusAfterLayout(View_File);
        } else {
            Log.i(TAG, "hasWindowFocus:" + mainView.hasWindowFocus());
            if (mainView.hasWindowFocus()) {
                mainView.returnMainView();
            }
        }
    }

    /**
     * Handles taps on the video, audio and document lists: outside select mode it plays the file,
     * in multi-select mode it toggles the row's checkbox, and in single-select mode it closes the
     * screen and sends the tapped file.
     */
    public class MyListItemClikListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (!isSelectMode) {
                // The row tag is the page view the adapter set in getView, compared by identity; a
                // document row matches neither branch, so tapping it outside select mode does
                // nothing.
                if ((View) view.getTag() == View_File_Video) {
                    AndroidUtil.playVideo(mainView, videos.get(position));
                } else if ((View) view.getTag() == View_File_Audio) {
                    AndroidUtil.playAudio(mainView, audios.get(position));
                }
            } else {
                if (enableMultipleSelect) {
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.CheckBox_file);
                    if (checkBox.isChecked()) {
                        // Toggling the checkbox fires the shared checked-change listener, which
                        // does the actual selection bookkeeping.
                        checkBox.setChecked(false);
                    } else {
                        checkBox.setChecked(true);
                    }
                } else {
                    mainView.removeTopContentView();
                    if ((View) view.getTag() == View_File_Video) {
                        // The bound check guards against a position beyond a list that a reload
                        // has just shrunk.
                        if (position < videos.size()) {
                            File file = videos.get(position);
                            mainView.sendFile(file);
                        }
                    } else if ((View) view.getTag() == View_File_Audio) {
                        if (position < audios.size()) {
                            File file = audios.get(position);
                            mainView.sendFile(file);
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds video files to list rows with a preview image, the size, a star for names holding
     * Constant.Suffix_Important, and a checkbox in select mode.
     */
    public class MyVideoListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mainView.getLayoutInflater().inflate(R.layout.file_list_item, null);
            }
            CheckBox CheckBox_file = (CheckBox) convertView.findViewById(R.id.CheckBox_file);
            ImageView ImageView_file_view = (ImageView) convertView.findViewById(R.id.ImageView_file_view);
            TextView TextView_file_name = (TextView) convertView.findViewById(R.id.TextView_file_name);
            TextView TextView_file_size = (TextView) convertView.findViewById(R.id.TextView_file_size);
            ImageView ImageView_Important = (ImageView) convertView.findViewById(R.id.ImageView_Important);

            File file = videos.get(position);
            long fileSize = file.length();
            String fileNameOnly = file.getName();

            // The tag carries the page, the row index and the byte size at bind time;
            // MyCheckedChangeListener reads these three values in this order and casts the size to
            // Long.
            CheckBox_file.setTag(new Object[]{View_File_Video, position, fileSize});

            // Detaching the listener first keeps setChecked on a recycled row from being taken as
            // a user change, which would alter selectFiles and the total.
            CheckBox_file.setOnCheckedChangeListener(null);
            if (isSelectMode) {
                // Throws if the map lacks this position, so initSelectStatus must have run for the
                // current list before any bind in select mode.
                if (isSelected.get(View_File_Video).get(position)) {
                    CheckBox_file.setChecked(true);
                } else {
                    CheckBox_file.setChecked(false);
                }

                if (enableMultipleSelect) {
                    CheckBox_file.setVisibility(View.VISIBLE);
                } else {
                    CheckBox_file.setVisibility(View.GONE);
                }
            } else {
                CheckBox_file.setVisibility(View.GONE);
            }
            CheckBox_file.setOnCheckedChangeListener(checkedChangeListener);

            // Exactly one dash turns into a line break so the name wraps on two lines;
            // "front-0001.mp4" becomes "front" over "0001.mp4", while a name with two dashes is
            // left as is.
            if (fileNameOnly.split("-").length == 2) {
                fileNameOnly = fileNameOnly.replace("-", "\n");
            }

            TextView_file_name.setText(CommonUtil.getFileNameNoEx(fileNameOnly));
            TextView_file_size.setText(formatFileSize(fileSize));

            // Uses the preview image when one exists and falls back to the generic video drawable.
            File previewPictureFile = getPreviewPicture(file);

            if (previewPictureFile != null && previewPictureFile.exists()) {
                ImageView_file_view.setImageURI(Uri.fromFile(previewPictureFile));
            } else {
                ImageView_file_view.setImageResource(AndroidUtil.getDrawableResourceId("video"));
            }

            if (file.getName().contains(Constant.Suffix_Important)) {
                ImageView_Important.setVisibility(View.VISIBLE);
                ImageView_Important.setImageResource(R.drawable.star);
            } else {
                ImageView_Important.setVisibility(View.GONE);
                // Clearing the star's image matters because rows are recycled and may still hold
                // the star from another file.
                ImageView_Important.setImageResource(0);
            }

            // Marks the row with its page so MyListItemClikListener can tell which list was
            // tapped.
            convertView.setTag(View_File_Video);

            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return videos.get(position);
        }

    }

    /**
     * Keeps selectFiles, the isSelected map for the row's page and totalSelectedFileSize in step
     * with a checkbox, then refreshes the size text, the button count and whether the button can
     * be clicked.
     */
    public class MyCheckedChangeListener implements
            CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            //注意第三个参数是文件大小
            Object[] params = (Object[]) buttonView.getTag();
            Log.e("checkbox", "type:" + params[0] + ",position:" + params[1] + ",filesize:" + params[2]);
            View view = (View) params[0];
            // The row index comes from the tag set at bind time, so it refers to the list as it
            // was when the row was drawn.
            int position = (Integer) params[1];
            long fileSize = (Long) params[2];

            File file = null;
            if (view == View_File_Video) {
                file = videos.get(position);
            } else if (view == View_File_Photo) {
                file = photos.get(position);
            } else if (view == View_File_Audio) {
                file = audios.get(position);
            } else if (view == View_File_Document) {
                file = documents.get(position);
            }

            if (isChecked) {
                // Checking appends the file and adds its bound size; for two checked files of 1024
                // and 2048 bytes the total becomes 3072 and the text shows "3.00 KB".
                selectFiles.add(file);
                isSelected.get(view).put(position, true);

                totalSelectedFileSize = totalSelectedFileSize + fileSize;
            } else {
                // Unchecking removes the first equal File from the list and subtracts the size
                // recorded in the tag.
                selectFiles.remove(file);
                isSelected.get(view).put(position, false);

                totalSelectedFileSize = totalSelectedFileSize - fileSize;
            }

            TextView_selectedFileSize.setText(mainView.getString(R.string.Select)+" " + formatFileSize(totalSelectedFileSize));
            if(type == TYPE_SELECT){
                Button_action.setText(mainView.getString(R.string.send)+"("+selectFiles.size()+")");
            }else if(type == TYPE_UPLOAD){
                Button_action.setText(mainView.getString(R.string.Upload)+"("+selectFiles.size()+")");
            }
            // The button accepts clicks only while at least one file is selected.
            if (selectFiles.size() > 0) {
                Button_action.setClickable(true);
            } else {
                Button_action.setClickable(false);
            }
        }
    }

    /**
     * Handles picture grid taps: in multi-select mode it toggles the checkbox, in single-select
     * mode it closes the screen and sends the picture, and otherwise it opens the tapped picture
     * full screen.
     */
    class MyGridViewClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (isSelectMode) {
                if(enableMultipleSelect) {
                    CheckBox CheckBox_photo = (CheckBox) view.findViewById(R.id.CheckBox_photo);
                    if (CheckBox_photo.isChecked()) {
                        CheckBox_photo.setChecked(false);
                    } else {
                        CheckBox_photo.setChecked(true);
                    }
                }else{
                    mainView.removeTopContentView();
                    if (position < photos.size()) {
                        File file = photos.get(position);
                        mainView.sendFile(file);
                    }
                }
            }else{
                if (position < photos.size()) {
                    // Set before switching views so that the next back press returns to the grid
                    // through returnMainView.
                    isVieingPhoto = true;
                    mainView.setContentView(View_Photo_FullScreen);
                    ViewPager_photo.setCurrentItem(position);
                    // Positions are shown one-based; tapping the third of ten pictures shows
                    // "3/10".
                    TextView_photoPostition.setText((position + 1) + "/" + photos.size());
                }
            }
        }

    }

    /**
     * Binds picture files to grid cells with a cached thumbnail, the name without extension and a
     * checkbox in select mode.
     */
    public class MyGridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            Log.i(TAG, "MyGridViewAdapter:getCount:" + photos.size());
            return photos.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mainView.getLayoutInflater().inflate(R.layout.file_photo_item, null);
            }

            CheckBox CheckBox_photo = (CheckBox) convertView.findViewById(R.id.CheckBox_photo);
            ImageView ImageView_photo_item = (ImageView) convertView.findViewById(R.id.ImageView_photo_item);
            TextView TextView_photo_name = (TextView) convertView.findViewById(R.id.TextView_photo_name);

            File file = photos.get(position);
            long fileSize = file.length();

            CheckBox_photo.setTag(new Object[]{View_File_Photo, position, fileSize});

            CheckBox_photo.setOnCheckedChangeListener(null);
            if (isSelectMode) {
                if (isSelected.get(View_File_Photo).get(position)) {
                    CheckBox_photo.setChecked(true);
                } else {
                    CheckBox_photo.setChecked(false);
                }

                if (enableMultipleSelect) {
                    CheckBox_photo.setVisibility(View.VISIBLE);
                } else {
                    CheckBox_photo.setVisibility(View.GONE);
                }
            } else {
                CheckBox_photo.setVisibility(View.GONE);
            }
            CheckBox_photo.setOnCheckedChangeListener(checkedChangeListener);

            // The path tag must be set before the image request; LoadImageThread later finds the
            // cell by this tag, so a recycled cell now showing another picture is not given the
            // wrong bitmap.
            ImageView_photo_item.setTag(file.getPath());
            setImageForImageView(file.getPath(), ImageView_photo_item);
            // Uses this class's getFileNameNoEx, which cuts at the last dot; "IMG.jpeg" shows as
            // "IMG".
            TextView_photo_name.setText(getFileNameNoEx(file.getName()));

            convertView.setTag(View_File_Photo);

            return convertView;
        }

    }

    /**
     * Creates one zoomable page per picture for the full-screen viewer, decoding the file on the
     * calling thread within 720 x 1280 bounds each time a page is built.
     */
    public class MyPhotoPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, final int positon) {
            PhotoView photoView = new PhotoView(mainView);

            File photoFile = photos.get(positon);
            // A file that no longer exists still gets an empty page, so positions stay aligned
            // with the photos list.
            if (null != photoFile && photoFile.exists()) {
                photoView.setImageBitmap(AndroidUtil.getBitmap(photoFile.getAbsolutePath(), 720, 1280));
            }
            //点击图片退出全屏查看
            photoView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    isVieingPhoto = false;
                    // Leaves full screen by removing the top view, a different route from
                    // returnMainView, which sets the file screen as content again.
                    mainView.removeTopContentView();
                    AndroidUtil.requestFocusAfterLayout(View_File);
                }
            });
            container.addView(photoView);
            return photoView;
        }

        @Override
        public int getItemPosition(Object object) {
            // Forces every page to be rebuilt on notifyDataSetChanged, so a reload never leaves a
            // page showing a picture from the old list.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    public class MyPhotoPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Updates the one-based counter as the user swipes, for example "4/10" after moving to
            // index 3.
            TextView_photoPostition.setText((position + 1) + "/" + photos.size());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }

    /**
     * Looks for a video's preview image two directory levels above the file: /root/a/b/clip.mp4
     * maps to /root/a/PreviewPicture/clip.mp4.png, then to
     * /root/a/JaltatixPreviewPicture/clip.mp4.png when the first is absent. The second candidate
     * is returned without checking it, so callers test exists(); the file must sit at least two
     * levels deep, since getParentFile is called twice.
     */
    public File getPreviewPicture(File file) {
        //预览图位于上两级目录下的PreviewPicture或CorgetPreviewPicture中,文件名为原文件名加.png
        File parentPathFile = file.getParentFile().getParentFile();
        String path = parentPathFile + "/PreviewPicture/" + file.getName() + ".png";
        File previewPictureFile = new File(path);
        if(!previewPictureFile.exists()) {
            path = parentPathFile + "/JaltatixPreviewPicture/" + file.getName() + ".png";
            previewPictureFile = new File(path);
        }

        return previewPictureFile;
    }


    /**
     * 将图片缓存到LruCache中
     */
    public void addBitmapToLruCache(String key, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (getBitmapFromLruCache(key) == null) {
            lruCache.put(key, bitmap);
        }
    }

    /**
     * 将指定的key从LruCache缓存中取出
     */
    public Bitmap getBitmapFromLruCache(String key) {
        return lruCache.get(key);
    }

    /**
     * Serves the tab pages from pageViewList, reusing the same inflated views instead of creating
     * new ones, and remembers which page is current for the select-all action.
     */
    public class MyPagerAdapter extends PagerAdapter {
        private View currentView;

        @Override
        public CharSequence getPageTitle(int position) {
            return pageViewList.get(position).title;
        }

        @Override
        public int getCount() {
            int count = pageViewList.size();
            Log.i(TAG, "MyPagerAdapter：count:" + count);
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view is added directly; it must not already have a parent, which
            // destroyItem ensures by removing it when the pager drops the page.
            container.addView(pageViewList.get(position).view);
            return pageViewList.get(position).view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE lets showView change which views fill which tabs; the pager
            // then removes and re-adds every page on notify.
            return POSITION_NONE;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // The pager calls this for the page in front, so currentView tracks the visible tab;
            // it stays null until the pager first sets a primary item.
            currentView = (View)object;
        }

        public View getCurrentView() {
            return currentView;
        }
    }

    /**
     * Replaces all four selection maps with new ones holding false for each index of the current
     * lists; for three videos the video map becomes {0=false, 1=false, 2=false}. It does not touch
     * selectFiles or the total, so callers that also want those cleared call resetUpload.
     */
    public void initSelectStatus() {
        Map<Integer, Boolean> videoIsSelected = new HashMap<Integer, Boolean>();
        for (int i = 0; i < videos.size(); i++) {
            videoIsSelected.put(i, false);
        }
        isSelected.put(View_File_Video, videoIsSelected);


        Map<Integer, Boolean> photoIsSelected = new HashMap<Integer, Boolean>();
        for (int i = 0; i < photos.size(); i++) {
            photoIsSelected.put(i, false);
        }
        isSelected.put(View_File_Photo, photoIsSelected);


        Map<Integer, Boolean> audioIsSelected = new HashMap<Integer, Boolean>();
        for (int i = 0; i < audios.size(); i++) {
            audioIsSelected.put(i, false);
        }
        isSelected.put(View_File_Audio, audioIsSelected);


        Map<Integer, Boolean> documentIsSelected = new HashMap<Integer, Boolean>();
        for (int i = 0; i < documents.size(); i++) {
            documentIsSelected.put(i, false);
        }
        isSelected.put(View_File_Document, documentIsSelected);
    }

    /**
     * Toggles selection for every file on the visible tab: if any row is unchecked it selects all
     * not yet selected, otherwise it deselects them all, then refreshes the size text and the
     * button label.
     */
    public class SelectAllClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The current page view doubles as the key into isSelected, since the maps are keyed
            // by the same page views.
            Object tag = pagerAdapter.getCurrentView();

            Log.i(TAG, "SelectAllClickListener:child:" + tag);
            Map<Integer, Boolean> map = isSelected.get(tag);
            if (tag == View_File_Video) {
                Log.i(TAG, "SelectAllClickListener:View_File_Video");
                // With three videos and only index 1 checked, the map still holds false, so
                // indexes 0 and 2 are added along with their sizes and index 1 is skipped by the
                // contains check, which keeps the total from counting it twice.
                if (map.containsValue(false)) {
                    for (int i = 0; i < videos.size(); i++) {
                        if (!selectFiles.contains(videos.get(i))) {
                            selectFiles.add(videos.get(i));
                            map.put(i, true);

                            totalSelectedFileSize = totalSelectedFileSize + videos.get(i).length();
                        }
                    }
                    Button_action.setClickable(true);
                } else {
                    // Every row is already checked here, so each file is removed and its current
                    // length subtracted.
                    for (int i = 0; i < videos.size(); i++) {
                        selectFiles.remove(videos.get(i));
                        map.put(i, false);

                        totalSelectedFileSize = totalSelectedFileSize - videos.get(i).length();
                    }
                }
                isSelected.put(View_File_Video, map);
                // Redraws the rows so their checkboxes match the map; binding detaches the
                // listener first, so this does not count files again.
                videoListAdapter.notifyDataSetChanged();
            } else if (tag == View_File_Photo) {
                Log.i(TAG, "SelectAllClickListener:View_File_Photo");
                if (map.containsValue(false)) {
                    for (int i = 0; i < photos.size(); i++) {
                        if (!selectFiles.contains(photos.get(i))) {
                            selectFiles.add(photos.get(i));
                            map.put(i, true);

                            totalSelectedFileSize = totalSelectedFileSize + photos.get(i).length();
                        }
                    }
                    Button_action.setClickable(true);
                } else {
                    for (int i = 0; i < photos.size(); i++) {
                        selectFiles.remove(photos.get(i));
                        map.put(i, false);

                        totalSelectedFileSize = totalSelectedFileSize - photos.get(i).length();
                    }
                }
                isSelected.put(View_File_Photo, map);
                photoGridViewAdapter.notifyDataSetChanged();
            } else if (tag == View_File_Audio) {
                Log.i(TAG, "SelectAllClickListener:View_File_Audio");
                if (map.containsValue(false)) {
                    for (int i = 0; i < audios.size(); i++) {
                        if (!selectFiles.contains(audios.get(i))) {
                            selectFiles.add(audios.get(i));
                            map.put(i, true);

                            totalSelectedFileSize = totalSelectedFileSize + audios.get(i).length();
                        }
                    }
                    Button_action.setClickable(true);
                } else {
                    for (int i = 0; i < audios.size(); i++) {
                        selectFiles.remove(audios.get(i));
                        map.put(i, false);

                        totalSelectedFileSize = totalSelectedFileSize - audios.get(i).length();
                    }
                }
                isSelected.put(View_File_Audio, map);
                audioListAdapter.notifyDataSetChanged();
            } else if (tag == View_File_Document) {
                Log.i(TAG, "SelectAllClickListener:View_File_Document");
                if (map.containsValue(false)) {
                    for (int i = 0; i < documents.size(); i++) {
                        if (!selectFiles.contains(documents.get(i))) {
                            selectFiles.add(documents.get(i));
                            map.put(i, true);

                            totalSelectedFileSize = totalSelectedFileSize + documents.get(i).length();
                        }
                    }
                    Button_action.setClickable(true);
                } else {
                    for (int i = 0; i < documents.size(); i++) {
                        selectFiles.remove(documents.get(i));
                        map.put(i, false);

                        totalSelectedFileSize = totalSelectedFileSize - documents.get(i).length();
                    }
                }
                isSelected.put(View_File_Document, map);
                documentListAdapter.notifyDataSetChanged();
            }

            // Covers the deselect branches, which do not otherwise disable the button.
            if (selectFiles.size() == 0) {
                Button_action.setClickable(false);
            }

            TextView_selectedFileSize.setText(mainView.getString(R.string.Select)+" " + formatFileSize(totalSelectedFileSize));
            if(type == TYPE_SELECT){
                Button_action.setText(mainView.getString(R.string.send)+"("+selectFiles.size()+")");
            }else if(type == TYPE_UPLOAD){
                Button_action.setText(mainView.getString(R.string.Upload)+"("+selectFiles.size()+")");
            }
        }

    }

    /**
     * Adds to the given list every existing file from one directory listing that MediaFile
     * classifies as video; it does not walk into subdirectories.
     */
    public void getAllVideoFiles(List<File> videos, String strPath) {
        File[] files = CommonUtil.getFileSort(strPath, 0);        // 获得文件

        for (File file : files) {
            if (file != null && file.exists()) {
                if (MediaFile.isVideoFileType(file.getPath())) {
                    videos.add(file);
                }
            }
        }
    }

    /**
     * Same single-directory pass as getAllVideoFiles, keeping files MediaFile classifies as
     * images.
     */
    public void getAllImageFiles(List<File> photos, String strPath) {
        File[] files = CommonUtil.getFileSort(strPath, 0);        // 获得文件

        for (File file : files) {
            if (file != null && file.exists()) {
                if (MediaFile.isImageFileType(file.getPath())) {
                    photos.add(file);
                }
            }
        }
    }

    /**
     * Same single-directory pass, keeping files MediaFile classifies as audio.
     */
    public void getAllAudioFiles(List<File> audios, String strPath) {
        File[] files = CommonUtil.getFileSort(strPath, 0);        // 获得文件

        for (File file : files) {
            if (file != null && file.exists()) {
                if (MediaFile.isAudioFileType(file.getPath())) {
                    audios.add(file);
                }
            }
        }
    }


    /**
     * Runs on LoadFileThread: lists each folder from updateLoadFilePath once and sorts every file
     * into the cache of each type whose showFlag bit is set, then sorts each cache. Documents are
     * not gathered here.
     */
    public void getAllFiles() {
        updateLoadFilePath();
        // Fresh lists on each run, so the lists a previous load handed to the adapters are never
        // changed from this thread.
        audioCaches = new ArrayList<File>();
        videoCaches = new ArrayList<File>();
        photoCaches = new ArrayList<File>();


        File file;
        for (String strPath : paths) {
            File[] files = CommonUtil.getFileSort(strPath, 0);        // 获得文件

            for (int i = 0; i < files.length; i++) {
                file = files[i];
                // Null entries and files deleted since the listing are skipped.
                if(file == null || !file.exists()){
                    continue;
                }

                if ((showFlag & 1) > 0) {
                    if (MediaFile.isVideoFileType(file.getPath())) {
                        videoCaches.add(file);
                    }
                }

                if ((showFlag & 2) > 0) {
                    if (MediaFile.isImageFileType(file.getPath())) {
                        //跳过视频预览图
                        if(file.getPath().endsWith(".mp4.png")){
                            continue;
                        }

                        photoCaches.add(file);
                    }
                }

                if ((showFlag & 4) > 0) {
                    if (MediaFile.isAudioFileType(file.getPath())) {
                        audioCaches.add(file);
                    }
                }
            }
        }


        //Sort
        Log.e(TAG, "videos:" + videoCaches.size());
        CommonUtil.SortFiles(videoCaches, 1);

        Log.e(TAG, "photos:" + photoCaches.size());
        CommonUtil.SortFiles(photoCaches, 1);

        Log.e(TAG, "audios:" + audioCaches.size());
        CommonUtil.SortFiles(audioCaches, 1);
    }

    /**
     * Decodes one thumbnail for the given path; setImageForImageView starts one of these for each
     * cache miss.
     */
    class LoadImageThread extends Thread {
        String imagePath;

        public LoadImageThread(String imagePath) {
            super();
            this.imagePath = imagePath;
        }

        @Override
        public void run() {
            Log.d("LoadImageThread", "run");
            // The decode runs on this thread. Only the cache update and the display are posted
            // with runOnUiThread.
            // Thumbnails are decoded within a square a third of the screen width. For
            // example, a 1080 px wide screen gives bounds of 360 x 360.
            int i = AndroidUtil.getScreenWidthPixels(mainView) / 3;
            final Bitmap bitmap = AndroidUtil.getBitmap(imagePath, i, i);
            mainView.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Caching happens on the UI thread, and a null bitmap from a failed decode is
                    // not stored, so the next bind of that cell tries again.
                    addBitmapToLruCache(imagePath, bitmap);
                    ImageView imageView = (ImageView) GridView_photo.findViewWithTag(imagePath);
                    if (imageView != null && bitmap != null) {
                        // Calling back into setImageForImageView now finds the cached bitmap and
                        // sets it without starting another thread.
                        setImageForImageView(imagePath, imageView);
                    }
                }
            });
        }
    }

    /**
     * Shows the cached thumbnail for the path when there is one; on a miss it blanks the view so a
     * recycled cell does not keep an old picture, and starts a decode thread.
     */
    private void setImageForImageView(String key, ImageView imageView) {
        //根据key从LruCache缓存中取出相应的图片
        Bitmap bitmap = getBitmapFromLruCache(key);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageBitmap(null);

            LoadImageThread loadImageThread = new LoadImageThread(key);
            loadImageThread.setPriority(Thread.NORM_PRIORITY);
            loadImageThread.start();
        }
    }

    /**
     * Returns the text after the last dot, such as "mp4" for "clip.mp4"; names with no dot or
     * ending in a dot, such as "clip.", come back whole, and null or empty input is returned
     * unchanged.
     */
    public static String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }

    /**
     * Cuts at the last dot whenever one exists: "a.b.jpg" gives "a.b" and ".nomedia" gives an
     * empty string; names without a dot, null and empty input are returned unchanged.
     */
    public static String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    /**
     * Binds document files to list rows with a generic file icon, the full name, the size and the
     * important star.
     */
    public class MyDocumentListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return documents.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return documents.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mainView.getLayoutInflater().inflate(R.layout.file_list_item, null);
            }
            CheckBox CheckBox_file = (CheckBox) convertView.findViewById(R.id.CheckBox_file);
            ImageView ImageView_file_view = (ImageView) convertView.findViewById(R.id.ImageView_file_view);
            TextView TextView_file_name = (TextView) convertView.findViewById(R.id.TextView_file_name);
            TextView TextView_file_size = (TextView) convertView.findViewById(R.id.TextView_file_size);
            ImageView ImageView_Important = (ImageView) convertView.findViewById(R.id.ImageView_Important);

            File file = documents.get(position);
            long fileSize = file.length();

            CheckBox_file.setTag(new Object[]{View_File_Document, position, fileSize});

            CheckBox_file.setOnCheckedChangeListener(null);
            if (isSelectMode) {
                if (isSelected.get(View_File_Document).get(position)) {
                    CheckBox_file.setChecked(true);
                } else {
                    CheckBox_file.setChecked(false);
                }
                // The checkbox shows in any select mode here, without the multiple-select check
                // the video, picture and audio adapters apply.
                CheckBox_file.setVisibility(View.VISIBLE);
            } else {
                CheckBox_file.setVisibility(View.GONE);
            }
            CheckBox_file.setOnCheckedChangeListener(checkedChangeListener);

            ImageView_file_view.setImageResource(R.drawable.file);
            TextView_file_name.setText(file.getName());
            TextView_file_size.setText(formatFileSize(fileSize));
            if (file.getName().contains(Constant.Suffix_Important)) {
                ImageView_Important.setVisibility(View.VISIBLE);
                ImageView_Important.setImageResource(R.drawable.star);
            } else {
                ImageView_Important.setVisibility(View.GONE);
                ImageView_Important.setImageResource(0);
            }

            convertView.setTag(View_File_Document);

            return convertView;
        }

    }

    /**
     * Binds audio files to list rows the same way as the video adapter, with a fixed audio
     * drawable in place of a preview image.
     */
    public class MyAudioListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return audios.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return audios.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mainView.getLayoutInflater().inflate(R.layout.file_list_item, null);
            }
            CheckBox CheckBox_file = (CheckBox) convertView.findViewById(R.id.CheckBox_file);
            ImageView ImageView_file_view = (ImageView) convertView.findViewById(R.id.ImageView_file_view);
            TextView TextView_file_name = (TextView) convertView.findViewById(R.id.TextView_file_name);
            TextView TextView_file_size = (TextView) convertView.findViewById(R.id.TextView_file_size);
            ImageView ImageView_Important = (ImageView) convertView.findViewById(R.id.ImageView_Important);

            File file = audios.get(position);
            long fileSize = file.length();
            String fileNameOnly = file.getName();
            // A name with exactly one dash is split over two lines, as in the video list.
            if (fileNameOnly.split("-").length == 2) {
                fileNameOnly = fileNameOnly.replace("-", "\n");
            }

            CheckBox_file.setTag(new Object[]{View_File_Audio, position, fileSize});

            CheckBox_file.setOnCheckedChangeListener(null);
            if (isSelectMode) {
                if (isSelected.get(View_File_Audio).get(position)) {
                    CheckBox_file.setChecked(true);
                } else {
                    CheckBox_file.setChecked(false);
                }

                if (enableMultipleSelect) {
                    CheckBox_file.setVisibility(View.VISIBLE);
                } else {
                    CheckBox_file.setVisibility(View.GONE);
                }
            } else {
                CheckBox_file.setVisibility(View.GONE);
            }
            CheckBox_file.setOnCheckedChangeListener(checkedChangeListener);

            ImageView_file_view.setImageResource(AndroidUtil.getDrawableResourceId("audio"));
            TextView_file_name.setText(CommonUtil.getFileNameNoEx(fileNameOnly));
            TextView_file_size.setText(formatFileSize(fileSize));
            if (file.getName().contains(Constant.Suffix_Important)) {
                ImageView_Important.setVisibility(View.VISIBLE);
                ImageView_Important.setImageResource(R.drawable.star);
            } else {
                ImageView_Important.setVisibility(View.GONE);
                ImageView_Important.setImageResource(0);
            }

            convertView.setTag(View_File_Audio);

            return convertView;
        }

    }

    /**
     * Picks the largest unit the size reaches in steps of 1024 and prints two decimals: 512 gives
     * "512.00 B", 1536 gives "1.50 KB" and 3145728 gives "3.00 MB"; only zero prints as "0 B".
     */
    public String formatFileSize(long fileSize) {
        java.text.DecimalFormat df = new java.text.DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileSize < 1024) {
            fileSizeString = fileSize == 0 ? "0 B" : df.format((double) fileSize) + " B";
        } else if (fileSize < 1048576) {
            fileSizeString = df.format((double) fileSize / 1024) + " KB";
        } else if (fileSize < 1073741824) {
            fileSizeString = df.format((double) fileSize / 1048576) + " MB";
        } else {
            fileSizeString = df.format((double) fileSize / 1073741824) + " GB";
        }
        return fileSizeString;
    }

    /**
     * Returns the root file screen that showView sets as content.
     */
    public View getView() {
        return View_File;
    }
}
