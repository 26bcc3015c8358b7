/*
 * Turns a downloaded JSON array of remote configuration objects into stored preferences and live
 * AdsManager and SaManager state, then announces the outcome by broadcast. parseConfig scans every
 * key of every object and handles the key equal to the package name and the key "common" with the
 * same helpers: applyUpdateConfig for update status, getStringList for lists, applyAdConfig for ad
 * unit ids and applyRedirect for redirect data. Tri-state flags and intervals from both sections
 * are collected during the scan and resolved afterwards, with package values taking precedence.
 * Once the array is non-null, each exit from parseConfig calls sendProcessResponse.
 */
package app.config;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ads.AdsManager;
import ads.SaManager;

import converter.IdConverter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppUtils;
import utils.LogUtils;
import utils.SharedPref;

public class RemoteConfigParser {
    /**
     * Reads one section's ad unit ids with optString, so a missing key yields an empty string
     * rather than an error. It then updates the manifest app id, persists every id through
     * saveAdConfig and hands the same ids to AdsManager.applyAdIds, whose result is returned. Only
     * a missing or non-object section throws; that is caught and returns 0. parseConfig does not
     * use this return value.
     */
    public static int applyAdConfig(Context context, JSONObject jsonObject, String sectionKey) {
        try {
            JSONObject section = jsonObject.getJSONObject(sectionKey);
            String amBanner = section.optString("am_ba");
            String amInterstitial = section.optString("am_in");
            String amHomeInterstitial = section.optString("am_home_in");
            String amVideo = section.optString("am_vi");
            String amNative = section.optString("am_na");
            String amOpenAd = section.optString("am_oa");
            String fbBanner = section.optString("fb_ba");
            String fbInterstitial = section.optString("fb_in");
            String fbHomeInterstitial = section.optString("fb_home_in");
            String fbReward = section.optString("fb_re");
            String fbNative = section.optString("fb_na");
            String fbVideo = section.optString("fb_vi");
            String fbSaId = section.optString("sa_id");
            String alBanner = section.optString("al_ba");
            String alInterstitial = section.optString("al_in");
            String alReward = section.optString("al_re");
            String alVideo = section.optString("al_vi");
            String alNative = section.optString("al_na");
            String isId = section.optString("is_id");
            String mpBanner = section.optString("mp_ba");
            String mpReward = section.optString("mp_re");
            String mpInterstitial = section.optString("mp_in");
            String mpNative = section.optString("mp_na");
            String mpVideo = section.optString("mp_vi");
            boolean newInterstitialSetup = false;
            // newInterstitialSetup ends true only when the stored interstitial id equals the
            // incoming interstitial id after IdConverter converts it; that equality is passed on
            // to applyAdIds.
            if (AdsManager.getInstance().getInterstitialId(context) != null && amInterstitial != null) {
                newInterstitialSetup = IdConverter.getInstance().convert(context, amInterstitial).equals(AdsManager.getInstance().getInterstitialId(context));
            }
            LogUtils.log("is Same Interstitial: " + newInterstitialSetup + " pref: " + AdsManager.getInstance().getInterstitialId(context) + " onl: " + IdConverter.getInstance().convert(context, amInterstitial));
            String appId = section.optString("app_id");
            // The app id goes into the manifest metadata before the ids are saved and applied; an
            // empty app_id makes updateAppId return without changing anything.
            updateAppId(context, appId);
            saveAdConfig(context, appId, amBanner, amInterstitial, amHomeInterstitial, amVideo, amNative, amOpenAd, fbBanner, fbReward, fbInterstitial, fbHomeInterstitial, fbVideo, fbNative, fbSaId, alBanner, alReward, alInterstitial, alVideo, alNative, isId, mpBanner, mpReward, mpInterstitial, mpVideo, mpNative);
            return AdsManager.getInstance().applyAdIds(context, amBanner, amInterstitial, amHomeInterstitial, amVideo, amNative, amOpenAd, newInterstitialSetup, fbBanner, fbReward, fbInterstitial, fbHomeInterstitial, fbVideo, fbNative, fbSaId, alBanner, alReward, alInterstitial, alVideo, alNative, isId, mpBanner, mpReward, mpInterstitial, mpVideo, mpNative);
        } catch (JSONException e2) {
            e2.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns 1 or 2 only when the section's version_code is greater than packageVersionCode and
     * its status is 1 or 2. Every other outcome, including a missing section, status or
     * version_code, stores 0 under KEY_APP_UPDATE and returns 0. Example: packageVersionCode 10,
     * version_code 12 and status 2 store 2 and return 2; version_code 10 with status 2 stores 0
     * and returns 0.
     */
    public static int applyUpdateConfig(Context context, JSONObject jsonObject, String sectionKey, int packageVersionCode) {
        try {
            JSONObject section = jsonObject.getJSONObject(sectionKey);
            int status = section.getInt("status");
            int queriedVersionCode = section.getInt("version_code");
            // The remote version code is stored before the comparison, so
            // UpdateManager.showUpdateDialog can later compare it with the installed version even
            // when no update applies.
            SharedPref.putInt(context, SharedPref.KEY_VERSION_CODE, queriedVersionCode);
            if (queriedVersionCode > packageVersionCode) {
                JSONObject appUpdate = section.optJSONObject(SharedPref.KEY_APP_UPDATE);
                // The update details are optional; without that object the previously stored
                // strings stay untouched, while the status is still recorded below.
                if (appUpdate != null) {
                    String updateAppName = appUpdate.optString(SharedPref.KEY_UPDATE_APP_NAME);
                    String updatePackage = appUpdate.optString(SharedPref.KEY_UPDATE_PACKAGE);
                    String imgUrl = appUpdate.optString(SharedPref.KEY_UPDATE_IMAGE_URL);
                    String desText = appUpdate.optString(SharedPref.KEY_UPDATE_DESCRIPTION);
                    String updateVersionName = appUpdate.optString(SharedPref.KEY_UPDATE_VERSION_NAME);
                    String updateLink = appUpdate.optString(SharedPref.KEY_UPDATE_LINK);
                    SharedPref.putString(context, SharedPref.KEY_UPDATE_APP_NAME, updateAppName);
                    SharedPref.putString(context, SharedPref.KEY_UPDATE_PACKAGE, updatePackage);
                    SharedPref.putString(context, SharedPref.KEY_UPDATE_IMAGE_URL, imgUrl);
                    SharedPref.putString(context, SharedPref.KEY_UPDATE_DESCRIPTION, desText);
                    SharedPref.putString(context, SharedPref.KEY_UPDATE_VERSION_NAME, updateVersionName);
                    SharedPref.putString(context, SharedPref.KEY_UPDATE_LINK, updateLink);
                }
                // Any status is written here first; a status other than 1 or 2, for example 3,
                // falls through and is overwritten with 0 below.
                SharedPref.putInt(context, SharedPref.KEY_APP_UPDATE, status);
                if (status == 1) {
                    return 1;
                } else if (status == 2) {
                    return 2;
                }
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPref.putInt(context, SharedPref.KEY_APP_UPDATE, 0);
        return 0;
    }

    /**
     * Returns null when the section or the array is missing or of the wrong type, and an empty
     * list for an empty array. Each element is read with optString, so non-string entries are
     * stored as their string form.
     */
    public static List<String> getStringList(JSONObject jsonObject, String sectionKey, String key) {
        try {
            JSONObject section = jsonObject.getJSONObject(sectionKey);
            JSONArray listArray = section.getJSONArray(key);
            ArrayList<String> stringList = new ArrayList<>();
            if (listArray != null) {
                for (int i = 0; i < listArray.length(); i++) {
                    stringList.add(listArray.optString(i));
                }
            }
            return stringList;
        } catch (JSONException e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Each flag is 1, 0 or -1 for unset. packageFlag decides when it is 1 or 0; otherwise
     * commonFlag decides; when both are unset nothing changes. Example: packageFlag=-1,
     * commonFlag=1 gives true; packageFlag=0, commonFlag=1 gives false.
     */
    public static void applyAdFlag(int packageFlag, int commonFlag) {
        if (packageFlag != 1) {
            if (packageFlag == 0) {
                AdPreferences.getInstance().setFlag(false);
                return;
            }
            if (commonFlag != 1) {
                if (commonFlag != 0) {
                    return;
                }
                AdPreferences.getInstance().setFlag(false);
                return;
            }
        }
        AdPreferences.getInstance().setFlag(true);
    }

    /**
     * Resolves the two flags with the same precedence as applyAdFlag. A resolved 0 calls
     * SaManager.enable. A resolved 1 removes the "sa" entry from AdsManager's reward list when
     * hasRewardAdsList reports one. Two unset flags change nothing. parseConfig calls this after
     * selectAdIdList, so the removal acts on the list just chosen.
     */
    public static void applyDisableSaFlag(Context context, int packageFlag, int commonFlag) {
        if (packageFlag != 1) {
            if (packageFlag == 0) {
                SaManager.enable(context);
                return;
            }
            if (commonFlag != 1) {
                if (commonFlag != 0) {
                    return;
                }
                SaManager.enable(context);
                return;
            }
        }
        if (!AdsManager.getInstance().hasRewardAdsList()) {
            return;
        }
        AdsManager.getInstance().getRewardAdsList().remove("sa");
    }

    /**
     * Writes each id without checking it, so an id absent from the section is stored as the empty
     * string that optString produced, replacing whatever was stored before.
     */
    public static void saveAdConfig(Context context, String appId, String amBanner, String amInterstitial, String amHomeInterstitial, String amVideo, String amNative, String amOpenAd, String fbBanner, String fbReward, String fbInterstitial, String fbHomeInterstitial, String fbVideo, String fbNative, String fbSaId, String alBanner, String alReward, String alInterstitial, String alVideo, String alNative, String isId, String mpBanner, String mpReward, String mpInterstitial, String mpVideo, String mpNative) {
        SharedPref.setAppId(context, appId);
        SharedPref.setAmBanner(context, amBanner);
        SharedPref.setAmInterstitial(context, amInterstitial);
        SharedPref.setAmHomeInterstitial(context, amHomeInterstitial);
        SharedPref.setAmNative(context, amNative);
        SharedPref.setAmVideo(context, amVideo);
        SharedPref.setAmOpenAd(context, amOpenAd);
        SharedPref.setFbBanner(context, fbBanner);
        SharedPref.setFbInterstitial(context, fbInterstitial);
        SharedPref.setFbHomeInterstitial(context, fbHomeInterstitial);
        SharedPref.setFbNative(context, fbNative);
        SharedPref.setFbReward(context, fbReward);
        SharedPref.setFbVideo(context, fbVideo);
        SharedPref.setSaId(context, fbSaId);
        SharedPref.setAlBanner(context, alBanner);
        SharedPref.setAlInterstitial(context, alInterstitial);
        SharedPref.setAlReward(context, alReward);
        SharedPref.setAlVideo(context, alVideo);
        SharedPref.setAlNative(context, alNative);
        SharedPref.setIsId(context, isId);
        SharedPref.setMpBanner(context, mpBanner);
        SharedPref.setMpInterstitial(context, mpInterstitial);
        SharedPref.setMpReward(context, mpReward);
        SharedPref.setMpVideo(context, mpVideo);
        SharedPref.setMpNative(context, mpNative);
    }

    /**
     * Stores a non-empty list as a Gson JSON array; a null or empty list leaves the stored value
     * unchanged.
     */
    public static void saveAdIds(Context context, List<String> adsList) {
        if (adsList != null && adsList.size() > 0) {
            SharedPref.setAdsList(context, new Gson().toJson(adsList));
        }
    }

    /**
     * Has no null check; its callers in selectAdIdList pass only lists they have already checked
     * as non-empty.
     */
    public static void saveRewardIds(Context context, List<String> adsList) {
        if (adsList.size() > 0) {
            SharedPref.setRewardAdsList(context, new Gson().toJson(adsList));
        }
    }

    /**
     * Unlike saveAdIds, a null or empty list clears the key by writing an empty string, so a list
     * dropped from the remote config is also removed from storage.
     */
    public static void saveListValue(Context context, List<String> list, String key) {
        SharedPref.putString(context, key, list != null && list.size() > 0 ? new Gson().toJson(list) : "");
    }

    /**
     * Picks the first non-empty list in the order package, common, backup, then installs it in
     * AdsManager and stores it. parseConfig passes AdsManager's current reward list as backup, so
     * when both remote lists are missing or empty a non-empty current list is stored again.
     * Example: an empty package list and a common list [am, sa] install and store [am, sa].
     */
    public static void selectAdIdList(Context context, List<String> adsRewardList, List<String> commonRewardList, List<String> backupRewardList) {
        if (adsRewardList != null && adsRewardList.size() > 0) {
            AdsManager.getInstance().setRewardAdsList(adsRewardList);
            saveRewardIds(context, adsRewardList);
        } else if (commonRewardList != null && commonRewardList.size() > 0) {
            AdsManager.getInstance().setRewardAdsList(commonRewardList);
            saveRewardIds(context, commonRewardList);
        } else if (backupRewardList != null && backupRewardList.size() > 0) {
            AdsManager.getInstance().setRewardAdsList(backupRewardList);
            saveRewardIds(context, backupRewardList);
        }
    }

    /**
     * Looks up the ApplicationInfo with its metadata. When the new id differs, it writes the id
     * into that ApplicationInfo's metaData Bundle, which is then returned. An empty appId, an
     * unknown package name or a null metaData, caught as NullPointerException, returns null and
     * changes nothing.
     */
    public static Bundle updateAppId(Context context, String appId) {
        if (AppUtils.isEmpty(appId)) {
            return null;
        }
        try {
            // Without GET_META_DATA, metaData would be null.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            String oldAppId = bundle.getString("com.google.android.gms.ads.APPLICATION_ID");
            if (!appId.equals(oldAppId)) {
                appInfo.metaData.putString("com.google.android.gms.ads.APPLICATION_ID", appId);
            }
            LogUtils.log("OldAppId: " + oldAppId + " NewAppId: " + bundle.getString("com.google.android.gms.ads.APPLICATION_ID"));
            return bundle;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.log("Failed to changeAppID, NameNotFound: " + e.getMessage());
            return null;
        } catch (NullPointerException e) {
            LogUtils.log("Failed to changeAppID, NullPointer: " + e.getMessage());
            return null;
        }
    }

    /**
     * Requires is_redirect; if it is missing, the exception is caught and nothing is stored. When
     * it is true the redirect object is also required, but the flag is already stored by then, so
     * a missing object leaves the flag true with the old details. Each detail missing from the
     * object is stored as an empty string.
     */
    public static void applyRedirect(Context context, JSONObject jsonObject, String sectionKey) {
        try {
            JSONObject section = jsonObject.getJSONObject(sectionKey);
            boolean isRedirect = section.getBoolean("is_redirect");
            SharedPref.setRedirect(context, isRedirect);
            if (isRedirect) {
                JSONObject internalSection = section.getJSONObject("redirect");
                String des = internalSection.optString("des");
                String packageName = internalSection.optString("package");
                String icon = internalSection.optString("icon");
                String appName = internalSection.optString("appName");
                SharedPref.setRedirectDescription(context, des);
                SharedPref.setRedirectPackage(context, packageName);
                SharedPref.setRedirectIcon(context, icon);
                SharedPref.setRedirectAppName(context, appName);
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Uses the same precedence as applyAdFlag, but persists the resolved value through
     * AdPreferences.saveFlag. Example: packageFlag 1 saves true whatever commonFlag is, and both
     * flags at -1 save nothing.
     */
    public static void applyEnabledFlag(Context context, int packageFlag, int commonFlag) {
        if (packageFlag != 1) {
            if (packageFlag == 0) {
                AdPreferences.getInstance().saveFlag(context, false);
                return;
            }
            if (commonFlag != 1) {
                if (commonFlag != 0) {
                    return;
                }
                AdPreferences.getInstance().saveFlag(context, false);
                return;
            }
        }
        AdPreferences.getInstance().saveFlag(context, true);
    }

    /**
     * Sends a broadcast with status 2 and update flag 0, then returns 0; UpdateManager calls it
     * when the download fails.
     */
    public static int sendDefaultBroadcast(Context context) {
        return sendBroadcastIf(context, true);
    }

    /**
     * Returns 0 without any broadcast for a null array. Otherwise it scans the objects in array
     * order and returns the update flag of the last section processed, or returns 2 as soon as a
     * section reports a forced update. Because the flag is overwritten for each section, order
     * matters: a package section returning 1 followed by a common section returning 0 ends with 0.
     * Lists, flags and intervals gathered during the scan are applied after it.
     */
    public static int parseConfig(Context context, JSONArray results, String packageName, int packageVersionCode) {
        if (results == null) {
            return 0;
        }
        List<String> homeAdsList = null;
        List<String> commonAdsList = null;
        List<String> adsRewardList = null;
        List<String> commonRewardList = null;
        // -1 marks a flag whose key was missing or not a boolean, while 1 and 0 hold the boolean
        // that was read; the apply methods use -1 to fall back from the package value to the
        // common one.
        int hideAdsFlag = -1;
        int enableAdsFlag = -1;
        int disableSaFlag = -1;
        int commonHideAdsFlag = -1;
        int commonEnableAdsFlag = -1;
        int commonDisableSaFlag = -1;
        // 0 means the section was not seen and -1 means its interval was unreadable; only positive
        // values are applied after the scan.
        long saIntervalValue = 0;
        long commonSaIntervalValue = 0;
        int packageUpdateFlag = 0;
        try {
            for (int i = 0; i < results.length(); i++) {
                JSONObject jsonObject = results.getJSONObject(i);
                // Each object may carry the package key, the common key, both or neither, and
                // other keys are ignored. A later object of the same kind overwrites the values
                // gathered from an earlier one.
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String currentKey = iterator.next();
                    if (currentKey.equals(packageName)) {
                        packageUpdateFlag = applyUpdateConfig(context, jsonObject, currentKey, packageVersionCode);
                        // A forced update stops the parsing right away
                        if (packageUpdateFlag == 2) {
                            // The broadcast reports status 1 with flag 2 before returning, so
                            // nothing after this point is applied, including the ad lists and
                            // flags.
                            sendProcessResponse(context, true, 2);
                            return packageUpdateFlag;
                        }
                        homeAdsList = getStringList(jsonObject, currentKey, "ads_list");
                        // A non-empty package ads list is applied and stored at once; the common
                        // list waits until after the scan, so it applies only when this one is
                        // absent or empty.
                        if (homeAdsList != null) {
                            if (homeAdsList.size() > 0) {
                                AdsManager.getInstance().setAdsList(homeAdsList);
                                saveAdIds(context, homeAdsList);
                            }
                        }
                        // The int returned by applyAdConfig is not used here.
                        applyAdConfig(context, jsonObject, currentKey);
                        // Each flag is read in its own try, so a missing key resets only that flag
                        // to -1 and does not skip the reads that follow.
                        try {
                            JSONObject adsSection = jsonObject.getJSONObject(currentKey);
                            boolean noSaValue = adsSection.getBoolean("disable_sa");
                            disableSaFlag = noSaValue ? 1 : 0;
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                            disableSaFlag = -1;
                        }
                        adsRewardList = getStringList(jsonObject, currentKey, "ads_reward_list");
                        try {
                            JSONObject adsSection = jsonObject.getJSONObject(currentKey);
                            boolean enable = adsSection.getBoolean("hide_ad_home");
                            hideAdsFlag = enable ? 1 : 0;
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                            hideAdsFlag = -1;
                        }
                        try {
                            JSONObject adsSection = jsonObject.getJSONObject(currentKey);
                            boolean enable = adsSection.getBoolean("hide_my_ad");
                            enableAdsFlag = enable ? 1 : 0;
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                            enableAdsFlag = -1;
                        }
                        // Redirect data from whichever section is processed last replaces what an
                        // earlier section stored.
                        applyRedirect(context, jsonObject, currentKey);
                        try {
                            JSONObject adsSection = jsonObject.getJSONObject(currentKey);
                            saIntervalValue = adsSection.getLong("interval");
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                            saIntervalValue = -1;
                        }
                    } else if (currentKey.equals("common")) {
                        packageUpdateFlag = applyUpdateConfig(context, jsonObject, currentKey, packageVersionCode);
                        if (packageUpdateFlag == 2) {
                            sendProcessResponse(context, true, 2);
                            return packageUpdateFlag;
                        }
                        // Nation lists come only from the common section and are applied and
                        // stored immediately; a missing list is passed on as null and clears its
                        // stored value.
                        List<String> nationAllow = getStringList(jsonObject, "common", "nation_allow");
                        List<String> nationForbid = getStringList(jsonObject, "common", "nation_forbid");
                        AdsManager.getInstance().setNationAllow(nationAllow);
                        saveListValue(context, nationAllow, "nation_allow");
                        AdsManager.getInstance().setNationForbid(nationForbid);
                        saveListValue(context, nationForbid, "nation_forbid");
                        commonAdsList = getStringList(jsonObject, "common", "ads_list");
                        commonRewardList = getStringList(jsonObject, "common", "ads_reward_list");
                        try {
                            JSONObject adsSection = jsonObject.getJSONObject("common");
                            boolean noSaValue = adsSection.getBoolean("disable_sa");
                            commonDisableSaFlag = noSaValue ? 1 : 0;
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                            commonDisableSaFlag = -1;
                        }
                        try {
                            JSONObject adsSection = jsonObject.getJSONObject("common");
                            boolean enable = adsSection.getBoolean("hide_ad_home");
                            commonHideAdsFlag = enable ? 1 : 0;
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                            commonHideAdsFlag = -1;
                        }
                        try {
                            JSONObject adsSection = jsonObject.getJSONObject("common");
                            boolean enable = adsSection.getBoolean("hide_my_ad");
                            commonEnableAdsFlag = enable ? 1 : 0;
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                            commonEnableAdsFlag = -1;
                        }
                        applyRedirect(context, jsonObject, currentKey);
                        try {
                            JSONObject adsSection = jsonObject.getJSONObject(currentKey);
                            commonSaIntervalValue = adsSection.getLong("interval");
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                            commonSaIntervalValue = -1;
                        }
                    }
                }
            }
            // Package specific values win over the common ones
            if (homeAdsList == null || homeAdsList.size() <= 0) {
                // Example: a missing or empty package ads_list and a common ads_list [am, fb]
                // install and store [am, fb].
                if (commonAdsList != null) {
                    if (commonAdsList.size() > 0) {
                        AdsManager.getInstance().setAdsList(commonAdsList);
                        saveAdIds(context, commonAdsList);
                    }
                }
            }
            // Reward lists resolve with AdsManager's current list as the last fallback.
            selectAdIdList(context, adsRewardList, commonRewardList, AdsManager.getInstance().getRewardAdsList());
            // Flag resolution runs after the reward list is chosen, so a resolved disable_sa of 1
            // removes "sa" from that list.
            applyDisableSaFlag(context, disableSaFlag, commonDisableSaFlag);
            applyAdFlag(hideAdsFlag, commonHideAdsFlag);
            applyEnabledFlag(context, enableAdsFlag, commonEnableAdsFlag);
            // A positive package interval wins, otherwise a positive common one is used; if
            // neither is positive, the stored and active intervals stay as they were. Example: a
            // missing package interval (-1) and a common interval of 30 set 30.
            if (saIntervalValue > 0) {
                SharedPref.setSaInterval(context, saIntervalValue);
                SaManager.setInterval(saIntervalValue);
            } else {
                if (commonSaIntervalValue > 0) {
                    SharedPref.setSaInterval(context, commonSaIntervalValue);
                    SaManager.setInterval(commonSaIntervalValue);
                }
            }
            if (packageUpdateFlag == -1) {
                packageUpdateFlag = 0;
            }
            sendProcessResponse(context, true, packageUpdateFlag);
            return packageUpdateFlag;
        } catch (Exception e) {
            sendProcessResponse(context, false, packageUpdateFlag);
            return packageUpdateFlag;
        }
    }

    /**
     * status is 1 after a completed parse and 2 otherwise, and update_app carries the update flag.
     * The intent names only an action and the DEFAULT category, so it reaches receivers registered
     * for that action.
     */
    public static void sendProcessResponse(Context context, boolean afterProcess, int flag) {
        Intent intent = new Intent();
        intent.setAction("com.photo.frame.PROCESS_RESPONSE");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("status", afterProcess ? 1 : 2);
        intent.putExtra("update_app", flag);
        context.sendBroadcast(intent);
    }

    /**
     * A false condition sends nothing; the result is 0 either way.
     */
    public static int sendBroadcastIf(Context context, boolean condition) {
        if (condition) {
            sendProcessResponse(context, false, 0);
        }
        return 0;
    }
}
