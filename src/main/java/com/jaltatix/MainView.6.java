package com.jaltatix;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.location.BDLocation;
import com.bozhou.mode.ModeManager;
import com.bozhou.mode.config.GlobalConfig;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.database.DataBaseManager;
import com.jaltatix.device.handler.MAX11;
import com.jaltatix.entity.MessageTag;
import com.jaltatix.entity.MyMessage;
import com.jaltatix.manager.BlueToothSearchDialogManager;
import com.jaltatix.manager.DetailMessageViewManager;
import com.jaltatix.manager.GroupViewManager;
import com.jaltatix.manager.LoginViewManager;
import com.jaltatix.manager.MainViewManager;
import com.jaltatix.manager.MapViewManager;
import com.jaltatix.manager.ParamsManager;
import com.jaltatix.manager.SettingViewManager;
import com.jaltatix.manager.SortMessageViewManager;
import com.jaltatix.manager.ZfyViewManager;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

public class MainView extends FragmentActivity {
    private Handler handler = new Handler();
    public PocService service;
    public View ContentView;
    private DataBaseManager dataBaseManager;
    private GroupViewManager groupViewManager;
    private SortMessageViewManager sortMessageViewManager;
    private DetailMessageViewManager detailMessageViewManager;
    private MapViewManager mapViewManager;
    private SettingViewManager settingViewManager;
    private ZfyViewManager zfyViewManager;
    private BlueToothSearchDialogManager blueToothSearchDialogManager;
    private MainViewManager mainViewManager;
    private LoginViewManager loginViewManager;
    private static Point size = new Point();

    // 收到消息后更新消息列表
    public void updateMessageList(final MyMessage msg, boolean needSort) {
        Log.i("MainView", "UI_UpdateMsg");

        MessageTag messageTag = msg.getGroupId() > 0 ? new MessageTag(msg.getGroupId(), 1) : new MessageTag(msg.getOtherId(), 0);
        updateMessageByMessageTag(messageTag, needSort);
    }

    public void UI_NotifyData(MyMessage msg) {
        Log.i("poc", "UI_NotifyData:");

        NotifyData(msg);
    }

    public void NotifyMsg(final MyMessage msg) {
        long otherId = msg.getOtherId();
        long groupId = msg.getGroupId();

        MessageTag messageTag = groupId > 0 ? new MessageTag(msg.getGroupId(), 1) : new MessageTag(msg.getOtherId(), 0);
        updateMessageByMessageTag(messageTag, true);

        if (otherId > 0) {
            // 用户消息
            boolean hasWindowFocus = false;

            // 收到SOS消息时跳转到地图界面显示SOS位置
            if (msg.getContentType() == 1 && msg.getMessage().toUpperCase().contains("SOS")) {
                if (service.getActiveGroupUser(otherId) != null) {
                    if (needShowMap()) {
                        if (Config.IsZfyVersion()) {
                            showMapView();
                        } else {
                            mainViewManager.showMapView();
                        }
                        mapViewManager.setNeedFocusOnSOS(true);
                        mapViewManager.updateSpeakerAndSOSMarker();
                        mapViewManager.routePlanSearch(otherId);
                    }
                }
            }

            if (msg.getGroupId() > 0) {
                // 群组消息，正在查看该群组的聊天界面时不计未读
                if (isShowingDetailMessageView() && detailMessageViewManager.getMessageTag().getType() == 1 && detailMessageViewManager.getMessageTag().getId() == msg.getGroupId() && hasWindowFocus()) {
                    hasWindowFocus = true;
                }

                if (!hasWindowFocus) {
                    service.updateUnreadGroupMessageNumber(msg.getGroupId());
                }
            } else {
                // 用户消息，正在查看与该用户的聊天界面时不计未读
                if (isShowingDetailMessageView() && detailMessageViewManager.getMessageTag().getType() == 0 && detailMessageViewManager.getMessageTag().getId() == msg.getOtherId() && hasWindowFocus()) {
                    hasWindowFocus = true;
                }

                if (!hasWindowFocus) {
                    service.updateUnreadUserMessageNumber(msg.getOtherId());
                }
            }

            if (!isShowingMessageView() || !hasWindowFocus()) {
                Log.e("MainView", "updateUnreadTotalMessageNumber");
                service.updateUnreadTotalMessageNumber();
                mainViewManager.setMessageNumberImageViewVisibility(View.VISIBLE);
                zfyViewManager.setMessageNumberImageViewVisibility(View.VISIBLE);
                settingViewManager.updateMessageNum();
            }
        }
    }

    public boolean isShowingDetailMessageView() {
        return this.detailMessageViewManager != null && this.ContentView == detailMessageViewManager.getView();
    }

    public boolean isShowingGroupView() {
        return this.groupViewManager != null && (this.ContentView == groupViewManager.getView() || (this.ContentView == mainViewManager.getView() && mainViewManager.getCurrentItem() == MainViewManager.Page_Group));
    }

    public void NotifyData(MyMessage msg) {
        MessageTag messageTag = msg.getGroupId() > 0 ? new MessageTag(msg.getGroupId(), 1) : new MessageTag(msg.getOtherId(), 0);
        updateMessageByMessageTag(messageTag, true);

        if (Build.MODEL.equals("MAX11") && msg.getContentType() == 2) {
            String notifyPattern = MAX11.getNotifyPattern();

            if (MAX11.getCurrentMode() == ModeManager.Mode.MULTI_PRIVATE && notifyPattern.equals("message") && msg.getOtherId() > 0) {
                // 用户消息
                boolean hasWindowFocus = false;
                if (msg.getGroupId() > 0) {
                    // 群消息
                    if (isShowingDetailMessageView() && detailMessageViewManager.getMessageTag().getType() == 1 && detailMessageViewManager.getMessageTag().getId() == msg.getGroupId() && hasWindowFocus()) {
                        hasWindowFocus = true;
                    }

                    if (!hasWindowFocus) {
                        service.updateUnreadGroupMessageNumber(msg.getGroupId());
                    }
                } else {
                    // 用户消息
                    if (isShowingDetailMessageView() && detailMessageViewManager.getMessageTag().getType() == 0 && detailMessageViewManager.getMessageTag().getId() == msg.getOtherId() && hasWindowFocus()) {
                        hasWindowFocus = true;
                    }

                    if (!hasWindowFocus) {
                        service.updateUnreadUserMessageNumber(msg.getOtherId());
                    }
                }

                if (!isShowingMessageView() || !hasWindowFocus()) {
                    Log.e("MainView", "updateUnreadTotalMessageNumber");
                    service.updateUnreadTotalMessageNumber();
                    mainViewManager.setMessageNumberImageViewVisibility(View.VISIBLE);
                    zfyViewManager.setMessageNumberImageViewVisibility(View.VISIBLE);
                    settingViewManager.updateMessageNum();

                    int audioMessageNumber = AndroidUtil.loadSharedPreferences(service, "message_audio_" + service.GetId(), 0) + 1;
                    Log.i("MainView", "audioMessageNumber:" + audioMessageNumber);
                    AndroidUtil.saveSharedPreferences(service, "message_audio_" + service.GetId(), audioMessageNumber);
                    GlobalConfig.setUnreadCount(this, audioMessageNumber);
                }
            }
        }
    }

    public void UpdateMonitor(int type) {
        UpdateUserList();
    }

    // 获取当前地图的轨迹
    public void getTrack(View v) {
        mapViewManager.getTrack();
    }

    // 获取某一用户的轨迹
    public void getUserTrack(View v) {
        buttonTone();
        showMapView();
        long userId = (long) v.getTag();

        mapViewManager.getUserTrack(userId);
        groupViewManager.dismissPopupWindow();
    }

    public void updateSoundModeDisplay() {
        Boolean displaySoundMode = AndroidUtil.loadSharedPreferences(this, "DisplaySoundMode", false);

        if (service != null) {
            if (displaySoundMode) {
                service.showSoundModeView();
            } else {
                service.removeSoundModeView();
            }
        }
    }

    public void buttonTone() {
        if (Config.VersionType == 19) {
            service.playVoice(9);
        }
    }

    // 清空消息
    public void clearMessage(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (!isSmallScreen()) {
            builder.setTitle(getString(R.string.clear));
            builder.setIcon(R.drawable.question);
        }
        builder.setMessage(getString(R.string.sureClear));

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.i("clearMessage", "isShowingDetailMessageView:" + isShowingDetailMessageView());
                if (isShowingDetailMessageView()) {
                    if (detailMessageViewManager.getMessageTag().getType() == 1) {
                        if (!Config.IsZfyVersion()) {
                            dataBaseManager.deleteGroupMessageFile(detailMessageViewManager.getMessageTag().getId(), getService().GetId());
                        }
                        dataBaseManager.deleteGroupMessages(detailMessageViewManager.getMessageTag().getId(), getService().GetId());
                    } else {
                        if (!Config.IsZfyVersion()) {
                            dataBaseManager.deleteUserMessageFile(detailMessageViewManager.getMessageTag().getId(), getService().GetId());
                        }
                        dataBaseManager.deleteUserMessages(detailMessageViewManager.getMessageTag().getId(), getService().GetId());
                    }
                    detailMessageViewManager.notifyClearMessage();
                } else {
                    if (!Config.IsZfyVersion()) {
                        dataBaseManager.deleteMessageFile(getService().GetId());
                    }
                    dataBaseManager.deleteMessages(getService().GetId());
                    sortMessageViewManager.notifyClearMessage();
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dialog = builder.create();
        AndroidUtil.setAlertDialogWindow(dialog);
        dialog.show();
        AndroidUtil.setAlertDialogButton(dialog);
        AndroidUtil.setAlertDialogTextSize(dialog);
    }

    // 退出程序
    public void exit() {
        stopService(new Intent(this, PocService.class));
        finish();
        AndroidUtil.CancelNotification(this, 1);
        AndroidUtil.exit("MainView", this);
    }

    public void openMessagePopup(View v) {
        MessageTag messageTag = (MessageTag) v.getTag();

        if (messageTag != null) {
            showDetailMessageView(messageTag);
        }
        groupViewManager.dismissPopupWindow();
    }

    public void sendMessage(View v) {
        MessageTag messageTag = (MessageTag) v.getTag();
        detailMessageViewManager.sendMessage(messageTag);
    }

    public void updateMessageByMessageTag(final MessageTag messageTag, boolean needSort) {
        handler.post(new Runnable() {
            public void run() {
                if (isShowingSortMessageView()) {
                    Log.i("MainView", "updateMessageByMessageTag:" + "SortMessage");
                    sortMessageViewManager.updateListView();
                }
                detailMessageViewManager.updateListView(messageTag, needSort);
            }
        });
    }

    public void clearAccount(View view) {
        if (!checkClickTime()) return;
        loginViewManager.clearAccount();
    }

    public void clearPassword(View view) {
        if (!checkClickTime()) return;
        loginViewManager.clearPassword();
    }

    public void showGroupMenu(View view) {
        if (!checkClickTime()) return;
        groupViewManager.showMenu(null, -1, 2);
    }

    public void onChangeUserListShow(int showType, boolean viewClick) {
        Log.i("onChangeUserListShow", "type:" + showType);

        if (viewClick) {
            mainViewManager.setCurrentItem(MainViewManager.Page_Group);
        }

        int position = 0;
        if (showType == 1) {
            groupViewManager.setBackImageViewVisibility(View.GONE);
            groupViewManager.updateVideoImageViewVisibility();
            groupViewManager.dismissPopupWindow();
            position = groupViewManager.getGroupSelectedPosition();
            ClearUserListFilter();
        } else {
            groupViewManager.setBackImageViewVisibility(View.VISIBLE);
            groupViewManager.dismissPopupWindow();
            groupViewManager.updateVideoImageViewVisibility();
            if (service.HasTmpGroup()) {
                ClearUserListFilter();
            }
        }

        int selectChannel = 0;
        int visibleChannels = groupViewManager.getListView().getCount();
        if (position < visibleChannels) {
            selectChannel = position;
        } else {
            selectChannel = visibleChannels - 1;
        }
        groupViewManager.setUserListSelection(selectChannel);
        groupViewManager.postDelayedVoiceSelectedItemCallBack();
        groupViewManager.updateFilter();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.i("MainView", "onRequestPermissionsResult:" + permissions.length);
        AndroidUtil.setCanRequestPermission(true);
        for (int i = 0; i < permissions.length; i++) {
            Log.i("MainView", "onRequestPermissionsResult:" + permissions[i] + "," + grantResults[i]);
            if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                if (service != null) {
                    service.getLocationManager().restartBaiduLocation();
                    service.getLocationManager().requestLocationUpdates();
                }
            } else if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                if (service != null) {
                    service.getAccountByIMEI(true);
                }
            } else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                try {
                    ParamsManager.getInstance(this).readParams();
                    SharedPreferences sharedPreferences = getSharedPreferences("PocSettingFile", Context.MODE_PRIVATE);
                    String account = sharedPreferences.getString("Account", null);
                    String paramAccount = ParamsManager.getInstance(this).getValue("Account", null);
                    Log.i("MainView", "onRequestPermissionsResult:account:" + account);
                    Log.i("MainView", "onRequestPermissionsResult:paramAccount:" + paramAccount);
                    if (account == null && paramAccount != null) {
                        AndroidUtil.restartApp(getApplicationContext());
                    }
                } catch (Exception e) {
                    Log.i("MainView", "onRequestPermissionsResult:" + e.getMessage());
                }
            }
        }
    }

    public void onReceiveLocation(float x, float y) {
        mapViewManager.onReceiveLocation(x, y);
    }

    public void onReceiveBaiduLocation(BDLocation bdLocation) {
        mapViewManager.onReceiveBaiduLocation(bdLocation);
    }

    // 自定义PTT键
    public void customizePTTButton(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.customizePTTButton));
        builder.setMessage(getString(R.string.pressButton));
        builder.setIcon(R.drawable.alert);

        builder.setPositiveButton(R.string.cancelCustomize, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AndroidUtil.delSharedPreferences(MainView.this, "CustomPTTKeyCode");
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog Dialog_customizePTTButton = builder.create();
        AndroidUtil.setAlertDialogWindow(Dialog_customizePTTButton);
        Dialog_customizePTTButton.show();
        AndroidUtil.setAlertDialogButton(Dialog_customizePTTButton);
        AndroidUtil.setAlertDialogTextSize(Dialog_customizePTTButton);
        Dialog_customizePTTButton.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_MENU
                        || keyCode == KeyEvent.KEYCODE_SOFT_LEFT
                        || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                        || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                        || keyCode == KeyEvent.KEYCODE_DPAD_UP
                        || keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return false;
                } else {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        AndroidUtil.saveSharedPreferences(MainView.this, "CustomPTTKeyCode", keyCode);
                        AndroidUtil.dismissDialog(Dialog_customizePTTButton);
                    }
                    return true;
                }
            }
        });
    }

    // 自定义上一条语音键
    public void customizeLastVoiceButton(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.customizeLastVoiceButton));
        builder.setMessage(getString(R.string.pressButton));
        builder.setIcon(R.drawable.alert);

        builder.setPositiveButton(R.string.cancelCustomize, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AndroidUtil.delSharedPreferences(MainView.this, "CustomLastVoiceKeyCode");
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog Dialog_customizeLastVoiceButton = builder.create();
        AndroidUtil.setAlertDialogWindow(Dialog_customizeLastVoiceButton);
        Dialog_customizeLastVoiceButton.show();
        AndroidUtil.setAlertDialogButton(Dialog_customizeLastVoiceButton);
        AndroidUtil.setAlertDialogTextSize(Dialog_customizeLastVoiceButton);
        Dialog_customizeLastVoiceButton.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_MENU
                        || keyCode == KeyEvent.KEYCODE_SOFT_LEFT
                        || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                        || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                        || keyCode == KeyEvent.KEYCODE_DPAD_UP
                        || keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return false;
                } else {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        AndroidUtil.saveSharedPreferences(MainView.this, "CustomLastVoiceKeyCode", keyCode);
                        Boolean saveAudioLocal = AndroidUtil.loadSharedPreferences(MainView.this, "SaveAudioLocal", Constant.getDefaultSaveAudioLocal());
                        if (!saveAudioLocal) {
                            AndroidUtil.saveSharedPreferences(MainView.this, "RecordAudio", true);
                            settingViewManager.setSaveAudioSpinnerSelection(1);
                        }

                        AndroidUtil.dismissDialog(Dialog_customizeLastVoiceButton);
                    }
                    return true;
                }
            }
        });
    }

    // SOS键
    public void customizeSOSButton(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.customizeSOSButton));
        builder.setMessage(getString(R.string.pressButton));
        builder.setIcon(R.drawable.alert);

        builder.setPositiveButton(R.string.cancelCustomize, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AndroidUtil.delSharedPreferences(MainView.this, "CustomSOSKeyCode");
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog Dialog_customizeSOSButton = builder.create();
        AndroidUtil.setAlertDialogWindow(Dialog_customizeSOSButton);
        Dialog_customizeSOSButton.show();
        AndroidUtil.setAlertDialogButton(Dialog_customizeSOSButton);
        AndroidUtil.setAlertDialogTextSize(Dialog_customizeSOSButton);
        Dialog_customizeSOSButton.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_MENU
                        || keyCode == KeyEvent.KEYCODE_SOFT_LEFT
                        || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                        || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                        || keyCode == KeyEvent.KEYCODE_DPAD_UP
                        || keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return false;
                } else {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        AndroidUtil.saveSharedPreferences(MainView.this, "CustomSOSKeyCode", keyCode);
                        AndroidUtil.dismissDialog(Dialog_customizeSOSButton);
                    }
                    return true;
                }
            }
        });
    }

    public void onBluetoothDisConnected() {
        blueToothSearchDialogManager.onBluetoothDisConnected();
        settingViewManager.updateSettingItems();
    }

    public void onVolumeChange() {
        settingViewManager.onVolumeChange();
    }

    public void OnMessageBack(View view) {
        if (!checkClickTime()) return;

        if (ContentView == detailMessageViewManager.getView()) {
            detailMessageViewManager.handleBackKeyOnMainView();
        } else if (ContentView == sortMessageViewManager.getView()) {
            removeTopContentView();
        }
    }

    // 清除SOS用户及地图上的轨迹和路线
    public void clearSOS(View view) {
        service.getSOSUserIds().clear();
        mapViewManager.clearTrack();
        mapViewManager.updateSpeakerAndSOSMarker();
        mapViewManager.clearRouteOverlay();
    }

    public void mapUp(View view) {
        if (!checkClickTime()) return;
        mapViewManager.mapScrollBy(0, -size.y / 2);
    }

    public void mapDown(View view) {
        if (!checkClickTime()) return;
        mapViewManager.mapScrollBy(0, size.y / 2);
    }

    public void mapLeft(View view) {
        if (!checkClickTime()) return;
        mapViewManager.mapScrollBy(-size.x / 2, 0);
    }

    public void mapRight(View view) {
        if (!checkClickTime()) return;
        mapViewManager.mapScrollBy(size.x / 2, 0);
    }

}
