/*
 * Chooses a ZfyAdapter from Config.VersionType and the device model, and exposes the same tests as
 * static checks. getInstance creates one shared factory holding the PocService, and later calls
 * return it and ignore their argument. getZfyAdapter() tests VersionType 362, then 363, then
 * Build.MODEL "P5C", and returns null when none match.
 */
package com.jaltatix.manager.zfyadapter;

import android.os.Build;

import com.jaltatix.PocService;
import com.jaltatix.common.Config;
import com.jaltatix.manager.AiQiYiManager;
import com.jaltatix.manager.BADZfyManager;
import com.jaltatix.manager.NtdzZfyManager;

public class VersionZfyAdapterFactory implements ZfyAdapterFactory {

    private PocService pocService;
    private static VersionZfyAdapterFactory versionZfyAdapterFactory;

    private VersionZfyAdapterFactory(PocService pocService) {
        this.pocService = pocService;
    }

    public static VersionZfyAdapterFactory getInstance(PocService pocService){
        if (versionZfyAdapterFactory == null) {
            versionZfyAdapterFactory = new VersionZfyAdapterFactory(pocService);
        }
        return versionZfyAdapterFactory;
    }
    @Override
    public ZfyAdapter getZfyAdapter(Build build) {
        return null;
    }

    @Override
    public ZfyAdapter getZfyAdapter() {
        if (362 == Config.VersionType) {
            return AiQiYiManager.getInstance(pocService);
        } else if (363 == Config.VersionType) {
            return NtdzZfyManager.getInstance(pocService);
        } else if (Build.MODEL.equals("P5C")) {
            return BADZfyManager.getInstance(pocService);
        }
        return null;
    }

    /**
     * Repeats the three branches of getZfyAdapter() in the same order, so true means that method
     * takes a manager branch.
     */
    public static boolean isNewZfyAdapterVersion(){
        if(362 == Config.VersionType){
            return true;
        }else if (363 == Config.VersionType){
            return true;
        }else if (Build.MODEL.equals("P5C")) {
            return true;
        }
        return false;
    }

    /**
     * Only VersionType 362 counts, so a P5C model or a 363 build gives false.
     */
    public static boolean isNewZfyAdapterVersionAndListenKeyEvent(){
        return 362 == Config.VersionType;
    }

    public static boolean isNewZfyAdapterVersionAndListenIntent(){
        return 363 == Config.VersionType;
    }
}
