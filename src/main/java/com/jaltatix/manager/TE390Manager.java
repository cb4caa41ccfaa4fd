/*
 * Pushes a line of text to the side screen as a broadcast with a content extra, sending it only
 * when the text differs from the last one sent.
 */
package com.jaltatix.manager;

import com.jaltatix.PocService;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

//TE390/E550 副屏：把状态文本发给副屏显示
public class TE390Manager {

    private static final String TAG = TE390Manager.class.getSimpleName();
    public static final String Action_UpdateContent = "com.jaltatix.te390.content";
    private static TE390Manager instance;
    private PocService service;
    /**
     * Last text broadcast; it is used only to skip repeats.
     */
    private String lastContent;

    private TE390Manager(PocService service) {
        this.service = service;
    }

    public static TE390Manager getInstance(PocService service) {
        if (instance == null) {
            instance = new TE390Manager(service);
        }
        return instance;
    }

    public void updateContentView(String contentText) {
        String content = contentText;
        // null asks for the default text: the user's own name when not in a group, otherwise the
        // active group name.
        if (content == null) {
            if (service.isNotInGroup()) {
                content = service.GetSelfName();
            } else {
                content = service.GetActiveGroupName();
            }
        }
        // e.g. sending Team A twice broadcasts once; a null default sends nothing and leaves
        // lastContent as it was.
        if (content == null || content.equals(lastContent)) {
            return;
        }
        lastContent = content;
        Log.i(TAG, "updateContentView:" + content);
        AndroidUtil.sendBroadcast(service, Action_UpdateContent, "content", content);
    }
}
