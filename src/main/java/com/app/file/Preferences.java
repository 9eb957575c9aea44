/*
 * Thin wrappers that read and write single values in the app's one private SharedPreferences file,
 * given a key and a value or a default. The public and private key strings name the stored
 * settings. Each write goes through commit, which persists the value before returning.
 */
package com.app.file;

import android.content.Context;

import com.app.hero.context.MyApplication;

public final class Preferences {
    public static String apkSizeKey = "kurook_download_apk_size";
    public static String apkVersionKey = "kurook_download_apk_version";
    private static String delIconFileKey = "kurook_del_icon_file";
    public static String lastCurrAdTypeKey = "kurook_last_curr_ad_type";
    private static String lastCheckPayStateTypeKey = "kurook_last_check_pay_state_type";
    public static String lastServerAdTypeKey = "kurook_last_server_ad_type";
    private static String orderFeeTypeKey = "kurook_order_fee_type";
    public static String pkSongOverAltKey = "KURO_OK_PKSONG_OVER_ALT";
    public static String pkSongOverKey = "KURO_OK_PKSONG_OVER";
    public static String renRenUserIdKey = "kurook_ren_ren_usr_id";
    private static String showAdBtnKey = "kurook_is_show_ad_btn_id";
    private static String songListVersionTypeKey = "kurook_song_list_version_type";
    public static String updateModeKey = "kurook_download_update_mode";

    public static void setInt(String key, int value) {
        // commit returns whether the write succeeded, and that result is ignored here and in the
        // other setters.
        MyApplication.getInstance().getSharedPreferences("com_mir_kurook_lenovo", Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public static void setString(String key, String value) {
        MyApplication.getInstance().getSharedPreferences("com_mir_kurook_lenovo", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static void setBoolean(String key, boolean value) {
        // Mode 0 is Context.MODE_PRIVATE, so this opens the same file as the other methods.
        MyApplication.getInstance().getSharedPreferences("com_mir_kurook_lenovo", 0).edit().putBoolean(key, value).commit();
    }

    /**
     * Returns true for a key that was never written, so a flag reads as on until setBoolean(key,
     * false) is stored.
     */
    public static boolean getBoolean2(String key) {
        return MyApplication.getInstance().getSharedPreferences("com_mir_kurook_lenovo", 0).getBoolean(key, true);
    }

    public static int getInt(String key, int defaultValue) {
        return MyApplication.getInstance().getSharedPreferences("com_mir_kurook_lenovo", Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return MyApplication.getInstance().getSharedPreferences("com_mir_kurook_lenovo", Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
