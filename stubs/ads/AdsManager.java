/*
 * Stand-in for the app's ad layer (ad networks are not rebuilt here): it only holds the ids and
 * lists that the remote config hands it.
 */
package ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import utils.SharedPref;

public class AdsManager {
    private static AdsManager instance;
    private List<String> adsList = new ArrayList<>();
    private List<String> rewardAdsList = new ArrayList<>();
    private List<String> nationAllow;
    private List<String> nationForbid;

    public static AdsManager getInstance() {
        if (instance == null) instance = new AdsManager();
        return instance;
    }

    public String getInterstitialId(Context context) {
        return SharedPref.getString(context, "am_interstitial");
    }

    public int applyAdIds(Context context, String amBanner, String amInterstitial, String amHomeInterstitial, String amVideo,
                          String amNative, String amOpenAd, boolean newInterstitialSetup, String fbBanner, String fbReward,
                          String fbInterstitial, String fbHomeInterstitial, String fbVideo, String fbNative, String fbSaId,
                          String alBanner, String alReward, String alInterstitial, String alVideo, String alNative, String isId,
                          String mpBanner, String mpReward, String mpInterstitial, String mpVideo, String mpNative) {
        return 1;
    }

    public boolean hasRewardAdsList() {
        return rewardAdsList != null && !rewardAdsList.isEmpty();
    }

    public List<String> getRewardAdsList() {
        return rewardAdsList;
    }

    public void setRewardAdsList(List<String> list) {
        rewardAdsList = new ArrayList<>(list);
    }

    public void setAdsList(List<String> list) {
        adsList = new ArrayList<>(list);
    }

    public void setNationAllow(List<String> list) {
        nationAllow = list;
    }

    public void setNationForbid(List<String> list) {
        nationForbid = list;
    }
}
