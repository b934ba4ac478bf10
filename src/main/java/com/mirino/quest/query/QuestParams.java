/*
 * Builds the UTF-8 body of query parameters for a quest web app from stored device and account
 * settings. Each getter reads one string under its own key, from SettingsStore or, for the web app
 * version, from the app's SharedPreferences, and passes "" as the default. buildQueryString calls
 * every getter in a fixed order, joins the key=value pairs with '&', appends the caller's extra
 * parameters and encodes the whole string.
 */
package com.mirino.quest.query;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import common.system.props.SettingsStore;

import com.mirino.quest.QuestActivity;

import java.nio.charset.StandardCharsets;

public class QuestParams {

    /**
     * True only when neither flag is set, so updated system apps also count as system apps.
     */
    public static boolean hasNoSystemFlags(ApplicationInfo applicationInfo) {
        return (applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0;
    }

    /**
     * Like every SettingsStore getter below, this passes "" as the default for an absent key, so a
     * missing setting shows up as an empty value in the query string.
     */
    public static String getAndroidId(Context context) {
        return SettingsStore.getString(context, "bst.android_id", "");
    }

    public static String getAndroidImage(Context context) {
        return SettingsStore.getString(context, "bst.android_image", "");
    }

    /**
     * Unlike the other getters, this reads the app's private SharedPreferences rather than
     * SettingsStore. It yields "" when the value has never been stored.
     */
    public static String getQuestWebAppVersion(Context context) {
        return context.getSharedPreferences("com.mirino.quest", Context.MODE_PRIVATE).getString("quest_web_app_version", "");
    }

    /**
     * Values go in exactly as the getters return them, and queryParams is appended verbatim after
     * a fixed '&', so an empty queryParams leaves the string ending in '&'. With every setting
     * absent and queryParams "a=1", the result begins "oem=&player_version=&guid=" and ends
     * "&session_id=&a=1".
     */
    public static byte[] buildQueryString(QuestActivity questActivity, String queryParams) {
        String queryString = "oem=" +
                getOem(questActivity) +
                "&player_version=" +
                getVersion(questActivity) +
                "&guid=" +
                getGuid(questActivity) +
                "&locale=" +
                getLocale(questActivity) +
                "&bluestacks_account_id=" +
                getBluestacksAccountId(questActivity) +
                "&country=" +
                getCountry(questActivity) +
                "&machine_id=" +
                getMachineId(questActivity) +
                "&version_machine_id=" +
                getVersionMachineId(questActivity) +
                "&android_id=" +
                getAndroidId(questActivity) +
                "&android_image=" +
                getAndroidImage(questActivity) +
                "&instance=" +
                getInstance(questActivity) +
                "&campaign_hash=" +
                getCampaignHash(questActivity) +
                "&install_id=" +
                getInstallId(questActivity) +
                "&quest_webapp_version=" +
                getQuestWebAppVersion(questActivity) +
                "&hypervisor=" +
                getHypervisorStatus(questActivity) +
                "&session_id=" +
                getSessionId(questActivity) +
                "&" +
                queryParams;

        // Naming UTF-8 explicitly keeps the bytes the same whatever the platform's default charset
        // is.
        return queryString.getBytes(StandardCharsets.UTF_8);
    }

    public static String getBluestacksAccountId(Context context) {
        return SettingsStore.getString(context, "bst.bluestacks_account_id", "");
    }

    public static String getCampaignHash(Context context) {
        return SettingsStore.getString(context, "bst.campaign_hash", "");
    }

    public static String getCountry(Context context) {
        return SettingsStore.getString(context, "bst.country", "");
    }

    public static String getGuid(Context context) {
        return SettingsStore.getString(context, "bst.guid", "");
    }

    /**
     * Unlike the other keys, this one and the session id key are read from entries under
     * bst.status rather than from plain bst settings.
     */
    public static String getHypervisorStatus(Context context) {
        return SettingsStore.getString(context, "bst.status.hypervisor", "");
    }

    public static String getInstallId(Context context) {
        return SettingsStore.getString(context, "bst.install_id", "");
    }

    public static String getInstance(Context context) {
        return SettingsStore.getString(context, "bst.instance", "");
    }

    public static String getLocale(Context context) {
        return SettingsStore.getString(context, "bst.locale", "");
    }

    public static String getMachineId(Context context) {
        return SettingsStore.getString(context, "bst.machine_id", "");
    }

    public static String getOem(Context context) {
        return SettingsStore.getString(context, "bst.oem", "");
    }

    /**
     * This value is sent as player_version in the query, not under the getter's own name.
     */
    public static String getVersion(Context context) {
        return SettingsStore.getString(context, "bst.version", "");
    }

    public static String getSessionId(Context context) {
        return SettingsStore.getString(context, "bst.status.session_id", "");
    }

    public static String getVersionMachineId(Context context) {
        return SettingsStore.getString(context, "bst.version_machine_id", "");
    }
}
