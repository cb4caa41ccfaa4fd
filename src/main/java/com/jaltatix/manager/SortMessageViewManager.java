/*
 * Builds the conversation list page: one row per group or user, with icon, title, time, last
 * message preview and unread badge. updateListView refills sortMessageList from DataBaseManager
 * for the current user id and refreshes the adapter, and the empty label shows only while that
 * list is empty. A row click turns the row into a MessageTag (group id with type 1, else the other
 * party's id with type 0) and opens the detail view; selection times are kept for callers through
 * getLastSelectItemTime.
 */
package com.jaltatix.manager;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltatix.MainView;
import com.jaltatix.R;
import com.jaltatix.database.DataBaseManager;
import com.jaltatix.entity.MessageTag;
import com.jaltatix.entity.MyMessage;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

import java.util.ArrayList;

//消息页：会话列表，每个群组/用户一行，显示最后一条消息和未读数，点击打开会话
public class SortMessageViewManager {

    private static final String TAG = SortMessageViewManager.class.getSimpleName();
    private MainView mainView;
    private LinearLayout View_sortMessage;
    private ListView ListView_sortMessage;
    private TextView TextView_empty;
    /**
     * Shared by the adapter and the click handler and never reassigned; it is refilled by
     * getSortMessages and cleared in place, so the adapter reads the current rows.
     */
    private ArrayList<MyMessage> sortMessageList = new ArrayList<MyMessage>();
    private SortMessageAdapter sortMessageAdapter;
    /**
     * Time in ms of the last selection change in the list; 0 until the first one.
     */
    private long lastSelectItemTime;

    public SortMessageViewManager(MainView mainView) {
        this.mainView = mainView;
        initView();
    }

    private void initView() {
        View_sortMessage = new LinearLayout(mainView);
        View_sortMessage.setOrientation(LinearLayout.VERTICAL);

        TextView_empty = new TextView(mainView);
        TextView_empty.setText(R.string.Empty);
        TextView_empty.setGravity(Gravity.CENTER);
        int padding = AndroidUtil.getDp(mainView, R.dimen.dp10);
        TextView_empty.setPadding(padding, padding, padding, padding);
        // The empty label sits above the list in the same vertical layout and is set to GONE once
        // rows exist, so the list then takes its space.
        View_sortMessage.addView(TextView_empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView_sortMessage = new ListView(mainView);
        ListView_sortMessage.setId(View.generateViewId());
        View_sortMessage.addView(ListView_sortMessage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        sortMessageAdapter = new SortMessageAdapter();
        ListView_sortMessage.setAdapter(sortMessageAdapter);
        ListView_sortMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyMessage myMessage = sortMessageList.get(position);
                MessageTag messageTag = getMessageTag(myMessage);
                // The row's title is copied into the tag so the detail view gets the same name the
                // row showed.
                messageTag.setName(getTitle(myMessage));
                mainView.showDetailMessageView(messageTag);
            }
        });
        ListView_sortMessage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                lastSelectItemTime = System.currentTimeMillis();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Run once here so a new page starts with the empty label showing.
        updateEmptyView();
    }

    public View getView() {
        return View_sortMessage;
    }

    public ListView getListView() {
        return ListView_sortMessage;
    }

    public long getLastSelectItemTime() {
        return lastSelectItemTime;
    }

    /**
     * Does nothing while the list is hidden; otherwise it takes focus and, if no row is selected
     * yet and rows exist, selects the first so key navigation has a starting point.
     */
    public void listViewRequestFocus() {
        if (!ListView_sortMessage.isShown()) {
            return;
        }
        ListView_sortMessage.setFocusable(true);
        ListView_sortMessage.requestFocus();
        if (ListView_sortMessage.getSelectedItemPosition() < 0 && sortMessageList.size() > 0) {
            ListView_sortMessage.setSelection(0);
        }
    }

    public void updateListView() {
        // Without a service there is no user id to query, so the old rows stay.
        if (mainView.getService() == null) {
            return;
        }
        // The database call fills sortMessageList for this user id; notifying afterwards makes the
        // ListView redraw with the new count.
        DataBaseManager.getInstance(mainView).getSortMessages(sortMessageList, mainView.getService().GetId());
        Log.i(TAG, "updateListView:" + sortMessageList.size());
        sortMessageAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * Clears the rows in memory only, without a database call.
     */
    public void notifyClearMessage() {
        sortMessageList.clear();
        sortMessageAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    private void updateEmptyView() {
        TextView_empty.setVisibility(sortMessageList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private MessageTag getMessageTag(MyMessage myMessage) {
        // groupId above 0 marks a group conversation; e.g. groupId 12 gives MessageTag(12, 1),
        // while groupId 0 with otherId 55 gives MessageTag(55, 0).
        if (myMessage.getGroupId() > 0) {
            return new MessageTag(myMessage.getGroupId(), 1);
        }
        return new MessageTag(myMessage.getOtherId(), 0);
    }

    private String getTitle(MyMessage myMessage) {
        if (myMessage.getGroupId() > 0) {
            return myMessage.getGroupName();
        }
        long otherId = myMessage.getOtherId();
        // otherId -1 or 4294967295 shows the system title, 1 shows MyUpload and any other value
        // shows the stored name; groups use the group name.
        if (otherId == -1L || otherId == 4294967295L) {
            return mainView.getString(R.string.system);
        } else if (otherId == 1L) {
            return mainView.getString(R.string.MyUpload);
        }
        return myMessage.getOtherName();
    }

    private String getContent(MyMessage myMessage) {
        // Types 2 to 5 show a label in brackets, e.g. type 3 shows the Picture string in brackets;
        // every other type shows the message text.
        switch (myMessage.getContentType()) {
            case 2:
                return "[" + mainView.getString(R.string.Voice) + "]";
            case 3:
                return "[" + mainView.getString(R.string.Picture) + "]";
            case 4:
                return "[" + mainView.getString(R.string.Video) + "]";
            case 5:
                return "[" + mainView.getString(R.string.LocalFile) + "]";
            default:
                return myMessage.getMessage();
        }
    }

    private int getUnreadCount(MyMessage myMessage) {
        if (myMessage.getGroupId() > 0) {
            // Unread counts come from SharedPreferences keys built from the id, e.g.
            // message_group_12 or message_user_55, with 0 when the key is missing.
            return AndroidUtil.loadSharedPreferences(mainView, "message_group_" + myMessage.getGroupId(), 0);
        }
        return AndroidUtil.loadSharedPreferences(mainView, "message_user_" + myMessage.getOtherId(), 0);
    }

    /**
     * Holds a row's child views so a recycled row is filled without searching its children.
     */
    class ViewHolder {
        ImageView ImageView_icon;
        TextView TextView_title;
        TextView TextView_time;
        TextView TextView_content;
        TextView TextView_unread;
    }

    class SortMessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sortMessageList.size();
        }

        @Override
        public Object getItem(int position) {
            return sortMessageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they change when the list is refilled.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are built once and tagged with their holder; recycled rows reuse both, and
            // every holder view is set below so no old content stays.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = createItemView(holder);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MyMessage myMessage = sortMessageList.get(position);
            holder.ImageView_icon.setImageResource(myMessage.getGroupId() > 0 ? R.drawable.group : R.drawable.message_user);
            holder.TextView_title.setText(getTitle(myMessage));
            holder.TextView_time.setText(myMessage.getTime());
            holder.TextView_content.setText(getContent(myMessage));
            int unread = getUnreadCount(myMessage);
            if (unread > 0) {
                // e.g. 5 shows 5, 120 shows 99+, and 0 hides the badge.
                holder.TextView_unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
                holder.TextView_unread.setVisibility(View.VISIBLE);
            } else {
                holder.TextView_unread.setVisibility(View.GONE);
            }
            return convertView;
        }

        private View createItemView(ViewHolder holder) {
            // Row layout: a 50dp square icon, a text column taking the spare width, then the
            // unread badge at the right end.
            int padding = AndroidUtil.getDp(mainView, R.dimen.dp10);
            LinearLayout item = new LinearLayout(mainView);
            item.setOrientation(LinearLayout.HORIZONTAL);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(padding, padding, padding, padding);

            holder.ImageView_icon = new ImageView(mainView);
            int iconSize = AndroidUtil.getDp(mainView, R.dimen.dp50);
            item.addView(holder.ImageView_icon, new LinearLayout.LayoutParams(iconSize, iconSize));

            LinearLayout texts = new LinearLayout(mainView);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(padding, 0, padding, 0);
            LinearLayout firstLine = new LinearLayout(mainView);
            firstLine.setOrientation(LinearLayout.HORIZONTAL);
            holder.TextView_title = new TextView(mainView);
            holder.TextView_title.setSingleLine(true);
            holder.TextView_title.setTextSize(18);
            // Width 0 with weight 1 lets the title take the first line's spare width and pushes
            // the time to the right.
            firstLine.addView(holder.TextView_title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.TextView_time = new TextView(mainView);
            holder.TextView_time.setSingleLine(true);
            holder.TextView_time.setTextSize(12);
            firstLine.addView(holder.TextView_time);
            texts.addView(firstLine);
            holder.TextView_content = new TextView(mainView);
            holder.TextView_content.setSingleLine(true);
            holder.TextView_content.setTextSize(14);
            texts.addView(holder.TextView_content);
            item.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            holder.TextView_unread = new TextView(mainView);
            holder.TextView_unread.setTextColor(Color.WHITE);
            holder.TextView_unread.setBackgroundColor(Color.RED);
            holder.TextView_unread.setGravity(Gravity.CENTER);
            // Half padding on the sides keeps the badge narrow around its digits.
            holder.TextView_unread.setPadding(padding / 2, 0, padding / 2, 0);
            item.addView(holder.TextView_unread);
            return item;
        }
    }
}
