/*
 * Builds a ListView of the launcher activities of other installed apps and starts the one that is
 * clicked. showView reloads appList from the package manager, sets the ListView as mainView's
 * content and focuses it. The row adapter and the click listener both read appList by position, so
 * the list is refilled before notifyDataSetChanged, as loadAppList does.
 */
package com.jaltatix.manager;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltatix.MainView;
import com.jaltatix.R;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//应用列表：列出可启动的已安装应用，点击打开
public class AppListManager {

    private static final String TAG = AppListManager.class.getSimpleName();
    private MainView mainView;
    private ListView ListView_appList;
    private List<ResolveInfo> appList = new ArrayList<ResolveInfo>();
    private TextRowAdapter appListAdapter;

    public AppListManager(MainView mainView) {
        this.mainView = mainView;
        ListView_appList = new ListView(mainView);
        // Label and icon are loaded from the package manager on every bind. The icon gets explicit
        // bounds of dp50 square because setCompoundDrawables draws a drawable with the bounds it
        // already has.
        appListAdapter = new TextRowAdapter(mainView, appList, 18) {
            @Override
            void bind(TextView textView, int position) {
                ResolveInfo resolveInfo = appList.get(position);
                PackageManager packageManager = mainView.getPackageManager();
                textView.setText(resolveInfo.loadLabel(packageManager));
                android.graphics.drawable.Drawable icon = resolveInfo.loadIcon(packageManager);
                int size = AndroidUtil.getDp(mainView, R.dimen.dp50);
                icon.setBounds(0, 0, size, size);
                textView.setCompoundDrawables(icon, null, null, null);
            }
        };
        ListView_appList.setAdapter(appListAdapter);
        ListView_appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResolveInfo resolveInfo = appList.get(position);
                // Rebuilds the launcher's MAIN/LAUNCHER intent with an explicit component.
                // FLAG_ACTIVITY_NEW_TASK starts the app in its own task rather than on this app's
                // back stack.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A failed launch, for instance of an app uninstalled after the list was loaded,
                // is only logged.
                try {
                    AppListManager.this.mainView.startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "startActivity:" + e.getMessage());
                }
            }
        });
    }

    public View getView() {
        return ListView_appList;
    }

    public void showView() {
        loadAppList();
        mainView.setContentView(ListView_appList);
        ListView_appList.requestFocus();
    }

    private void loadAppList() {
        PackageManager packageManager = mainView.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
        appList.clear();
        for (ResolveInfo resolveInfo : resolveInfos) {
            // Entries from this app's own package are left out, so it never lists or launches
            // itself.
            if (!resolveInfo.activityInfo.packageName.equals(mainView.getPackageName())) {
                appList.add(resolveInfo);
            }
        }
        // Sorted by the labels the package manager resolves, so the order matches the text shown
        // in the rows.
        Collections.sort(appList, new ResolveInfo.DisplayNameComparator(packageManager));
        appListAdapter.notifyDataSetChanged();
    }
}
