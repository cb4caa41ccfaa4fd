/*
 * Chooses which Country singleton the app uses, based on Config.VersionType and Config's version
 * checks; getCountry tests the cases in a fixed order and returns the first match.
 */
package com.jaltatix.entity;

import com.jaltatix.common.Config;

/**
 * Picks the country list of the current version.
 */
public class CountryMap {

    public static Country getCountry() {
        int versionType = Config.VersionType;
        // This is an if/else chain, so a version that matched two tests would get the earlier
        // branch's list; a new case must go above any test it overlaps.
        if (versionType == Config.VERSION_Diga_TalkGov) {
            return CountryDigaTalkGov.getInstance();
        } else if (versionType == Config.VERSION_diga || versionType == Config.VERSION_diga_nomap) {
            return CountryDiga.getInstance();
        } else if (Config.isEcarVersion()) {
            return CountryEcar.getInstance();
        } else if (Config.IsHaloPTTVersion()) {
            return CountryHalo.getInstance();
        } else if (versionType == Config.VERSION_Lidercom || versionType == Config.VERSION_Lidercom_pt) {
            return CountryLidercom.getInstance();
        } else if (versionType == Config.VERSION_qpatch || versionType == Config.VERSION_Qpatch_H603) {
            return CountryQpatch.getInstance();
        }
        // Any version value that no branch above matches, including an unknown one, gets this
        // default list.
        return CountryNormal.getInstance();
    }
}
