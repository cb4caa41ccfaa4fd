/*
 * Builds the main screen in code for MainView: title and info rows, a hidden not-connected banner
 * and a grid of eight function items. A click on a grid item becomes a MainView call chosen by its
 * position, and then the grid is redrawn so the recording items can show their state. The
 * Construct methods install this layout as the content view and set the labels for the logged-out,
 * logging-in and online states, reading the names from the service. The column count follows
 * screen orientation and is refreshed only when onConfigurationChanged is called.
 */
package com.jaltatix.manager;

import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatix.MainView;
import com.jaltatix.R;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

//执法仪主界面：标题（群组、名字、状态）和功能宫格（录像、录音、拍照、群组、消息、地图、文件、设置）
public class ZfyViewManager {

    private static final String TAG = ZfyViewManager.class.getSimpleName();
    /**
     * These are grid positions. Each must equal the index of its label in ITEM_TEXTS and its icon
     * in ITEM_ICONS, because onItemClicked and the adapter both work by position.
     */
    private static final int ITEM_RECORD_VIDEO = 0;
    private static final int ITEM_RECORD_AUDIO = 1;
    private static final int ITEM_TAKE_PHOTO = 2;
    private static final int ITEM_GROUP = 3;
    private static final int ITEM_MESSAGE = 4;
    private static final int ITEM_MAP = 5;
    private static final int ITEM_FILE = 6;
    private static final int ITEM_SETTING = 7;
    /**
     * ITEM_TEXTS and ITEM_ICONS are parallel arrays. The adapter takes its count from ITEM_TEXTS,
     * so a shorter ITEM_ICONS would throw ArrayIndexOutOfBoundsException in getView.
     */
    private static final int[] ITEM_TEXTS = {R.string.RecordVideo, R.string.RecordAudio, R.string.TakePhoto, R.string.tab1,
            R.string.Information, R.string.tab2, R.string.FileUpload, R.string.setting};
    private static final int[] ITEM_ICONS = {R.drawable.session_record_video, R.drawable.session_record_audio, R.drawable.picture, R.drawable.group,
            R.drawable.message, R.drawable.map, R.drawable.file, R.drawable.setting};

    private MainView mainView;
    private LinearLayout View_zfy;
    private TextView TextView_zfy_group, TextView_zfy_name, TextView_zfy_status, TextView_zfy_error;
    private ImageView ImageView_messageNumber;
    private GridView GridView_zfy;
    private ZfyItemAdapter zfyItemAdapter;

    public ZfyViewManager(MainView mainView) {
        this.mainView = mainView;
        initView();
    }

    private void initView() {
        // One 10dp value, converted to pixels, is reused for all outer padding.
        int padding = AndroidUtil.getDp(mainView, R.dimen.dp10);
        View_zfy = new LinearLayout(mainView);
        View_zfy.setOrientation(LinearLayout.VERTICAL);

        LinearLayout title = new LinearLayout(mainView);
        title.setOrientation(LinearLayout.HORIZONTAL);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setPadding(padding, padding, padding, padding);
        TextView_zfy_group = new TextView(mainView);
        TextView_zfy_group.setSingleLine(true);
        TextView_zfy_group.setTextSize(18);
        // Zero width with weight 1 lets the group name take all the space left after the message
        // icon.
        title.addView(TextView_zfy_group, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        ImageView_messageNumber = new ImageView(mainView);
        ImageView_messageNumber.setImageResource(R.drawable.message);
        ImageView_messageNumber.setVisibility(View.GONE);
        title.addView(ImageView_messageNumber);
        View_zfy.addView(title);

        LinearLayout info = new LinearLayout(mainView);
        info.setOrientation(LinearLayout.HORIZONTAL);
        info.setPadding(padding, 0, padding, padding);
        TextView_zfy_name = new TextView(mainView);
        TextView_zfy_name.setSingleLine(true);
        // The name fills the row, and the status keeps its natural width at the right end.
        info.addView(TextView_zfy_name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView_zfy_status = new TextView(mainView);
        TextView_zfy_status.setSingleLine(true);
        info.addView(TextView_zfy_status);
        View_zfy.addView(info);

        TextView_zfy_error = new TextView(mainView);
        TextView_zfy_error.setText(R.string.NotConnected);
        TextView_zfy_error.setTextColor(Color.WHITE);
        TextView_zfy_error.setBackgroundColor(Color.RED);
        TextView_zfy_error.setGravity(Gravity.CENTER);
        // The banner starts hidden. showErrorView and hideErrorView only toggle its visibility, so
        // it keeps its place between the info row and the grid.
        TextView_zfy_error.setVisibility(View.GONE);
        View_zfy.addView(TextView_zfy_error, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        GridView_zfy = new GridView(mainView);
        GridView_zfy.setGravity(Gravity.CENTER);
        GridView_zfy.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        zfyItemAdapter = new ZfyItemAdapter();
        GridView_zfy.setAdapter(zfyItemAdapter);
        GridView_zfy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked(position);
            }
        });
        // Height 0 with weight 1 gives the grid all the vertical space left below the title, info
        // and banner.
        View_zfy.addView(GridView_zfy, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // Sets the first column count; this needs GridView_zfy to exist already.
        onConfigurationChanged();
    }

    private void onItemClicked(int position) {
        Log.i(TAG, "onItemClicked:" + position);
        switch (position) {
            case ITEM_RECORD_VIDEO:
                mainView.switchRecordVideo();
                break;
            case ITEM_RECORD_AUDIO:
                mainView.switchRecordAudio();
                break;
            case ITEM_TAKE_PHOTO:
                mainView.takePhoto();
                break;
            case ITEM_GROUP:
                // The group and settings items replace the whole content view with the view of
                // another manager.
                mainView.setContentView(mainView.getGroupManager().getView());
                break;
            case ITEM_MESSAGE:
                mainView.showMessageView();
                break;
            case ITEM_MAP:
                mainView.openMap(GridView_zfy);
                break;
            case ITEM_FILE:
                mainView.openFileUpload(GridView_zfy);
                break;
            case ITEM_SETTING:
                mainView.setContentView(mainView.getSettingManager().getView());
                break;
            default:
                break;
        }
        // Redraws every cell so that a started or stopped recording updates its item's color. This
        // runs after every click, including positions that do nothing.
        notifyDataSetChanged();
    }

    public void ConstructLoginView() {
        mainView.setContentView(View_zfy);
        // Resets all three labels to logged-out text. The banner and message icon keep whatever
        // visibility they had.
        TextView_zfy_group.setText(R.string.notInGroup);
        TextView_zfy_name.setText(R.string.nowIsNotLogged);
        TextView_zfy_status.setText(R.string.offline);
    }

    public void ConstructLoginingView() {
        mainView.setContentView(View_zfy);
        // Only the status changes; the group and name labels keep their earlier text.
        TextView_zfy_status.setText(R.string.logining);
    }

    public void ConstructMainView() {
        mainView.setContentView(View_zfy);
        TextView_zfy_status.setText(R.string.online);
        // Both updates do nothing if the service is null, which leaves the earlier text in place.
        UpdateName();
        updateTitle();
        notifyDataSetChanged();
    }

    public View getView() {
        return View_zfy;
    }

    public GridView getGridView() {
        return GridView_zfy;
    }

    public void notifyDataSetChanged() {
        zfyItemAdapter.notifyDataSetChanged();
    }

    public void updateTitle() {
        // Without a service the title keeps its current text.
        if (mainView.getService() == null) {
            return;
        }
        if (mainView.getService().isNotInGroup()) {
            TextView_zfy_group.setText(R.string.notInGroup);
        } else {
            // The label is the active group name followed directly by the user-count text for the
            // active group id, with no separator added here.
            TextView_zfy_group.setText(mainView.getService().GetActiveGroupName()
                    + mainView.getService().getUserCountString(mainView.getService().GetActiveGroupId()));
        }
    }

    public void UpdateName() {
        if (mainView.getService() == null) {
            return;
        }
        TextView_zfy_name.setText(mainView.getService().GetSelfName());
    }

    public void setMessageNumberImageViewVisibility(int visibility) {
        ImageView_messageNumber.setVisibility(visibility);
    }

    public void showErrorView() {
        TextView_zfy_error.setVisibility(View.VISIBLE);
    }

    public void hideErrorView() {
        TextView_zfy_error.setVisibility(View.GONE);
    }

    public void onConfigurationChanged() {
        boolean landscape = mainView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Landscape gives 4 columns, so the 8 items fill 2 rows. Portrait gives 3 columns, so
        // there are 3 rows with 2 items in the last.
        GridView_zfy.setNumColumns(landscape ? 4 : 3);
    }

    /**
     * Supplies one TextView per function, with the icon drawn above the label.
     */
    class ZfyItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ITEM_TEXTS.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the string resource id, not the text itself.
            return ITEM_TEXTS[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            // Only new views get gravity and padding. Text, icon and color are set on both paths
            // because a recycled view may come from another position.
            if (convertView == null) {
                textView = new TextView(mainView);
                textView.setGravity(Gravity.CENTER);
                int padding = AndroidUtil.getDp(mainView, R.dimen.dp10);
                textView.setPadding(padding, padding, padding, padding);
                textView.setCompoundDrawablePadding(padding / 2);
            } else {
                textView = (TextView) convertView;
            }
            textView.setText(ITEM_TEXTS[position]);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, ITEM_ICONS[position], 0, 0);
            // Only the video and audio items can be active. Each turns red while MainView reports
            // that recording is running; otherwise it uses the default light-theme text color.
            boolean active = (position == ITEM_RECORD_VIDEO && mainView.isRecordingVideo())
                    || (position == ITEM_RECORD_AUDIO && mainView.isRecordingAudio());
            textView.setTextColor(active ? Color.RED : mainView.getResources().getColor(android.R.color.primary_text_light));
            return textView;
        }
    }
}
