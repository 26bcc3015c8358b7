/*
 * Fetches the remote configuration array through Download.downloadFile, optionally hands it to
 * RemoteConfigParser.parseConfig, and reports the result to listeners set on the instance
 * beforehand. downloadIfConnected is the entry point: when a network is available it posts the
 * request to the main looper, and otherwise it reports failure at once. A failed download sends
 * the parser's default broadcast before onFailure. The static showUpdateDialog runs separately and
 * reads the version code and update status stored by applyUpdateConfig to choose between an
 * optional dialog, a forced dialog or no dialog.
 */
package app.config;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.photo.frame.network.Download;

import java.util.ArrayList;

import org.json.JSONArray;

import resources.Strings;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.AppUtils;
import utils.DialogUtils;
import utils.LogUtils;
import utils.SharedPref;

public class UpdateManager {
    /**
     * resultListener hears both success and failure; either listener may be null, and each call
     * checks for that before use.
     */
    public ResultListener resultListener;
    public CompletionListener completionListener;

    public interface ResultListener {
        void onSuccess(JSONArray resultList);
        void onFailure();
    }

    public interface CompletionListener {
        void onComplete();
    }

    private void startDownload(Context context, String url, int versionCode, boolean parse) {
        requestDownload(context, url, versionCode, parse);
    }

    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    public void setCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    /**
     * A response with a non-success HTTP code becomes a failure with a fixed message; a successful
     * body, a list of parsed objects, is wrapped in a JSONArray.
     */
    public void requestDownload(Context context, String url, int versionCode, boolean parse) {
        Download.downloadFile(url, new Callback<ArrayList<Object>>() {
            @Override
            public void onResponse(Call<ArrayList<Object>> call, Response<ArrayList<Object>> response) {
                if (response.isSuccessful()) {
                    JSONArray resultArray = new JSONArray(response.body());
                    onDownloadSuccess(context, resultArray, parse, versionCode);
                } else {
                    onDownloadFailure(context, new Throwable("Response -> failure"));
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Object>> call, Throwable throwable) {
                onDownloadFailure(context, throwable);
            }
        });
    }

    /**
     * Parsing, and the broadcast it sends, runs before the listeners, so they see the stored
     * values. With parse false the listeners still get the raw array. completionListener is
     * called only on this path.
     */
    private void onDownloadSuccess(Context context, JSONArray result, boolean parse, int versionCode) {
        if (parse) {
            RemoteConfigParser.parseConfig(context, result, context.getPackageName(), versionCode);
        }
        if (resultListener != null) resultListener.onSuccess(result);
        if (completionListener != null) completionListener.onComplete();
    }

    /**
     * Only resultListener.onFailure reports a failure; completionListener is not called on this
     * path.
     */
    private void onDownloadFailure(Context context, Throwable throwable) {
        if (throwable != null) {
            throwable.printStackTrace();
            LogUtils.log("onDownloadFailure Caused: " + throwable.getLocalizedMessage());
        }
        RemoteConfigParser.sendDefaultBroadcast(context);
        if (resultListener != null) resultListener.onFailure();
    }

    /**
     * Without a network no broadcast is sent, unlike a failed download, and only
     * resultListener.onFailure reports the failure.
     */
    public void downloadIfConnected(Context context, String url, int versionCode, boolean parse) {
        if (AppUtils.isNetworkAvailable(context)) {
            // The download is started from the main thread.
            new Handler(Looper.getMainLooper()).post(() -> startDownload(context, url, versionCode, parse));
        } else {
            if (resultListener != null) resultListener.onFailure();
        }
    }

    /**
     * Compares the version code stored by applyUpdateConfig with the caller's versionCode. A
     * dialog is shown only when the stored code is higher and the stored status is 1 or 2; in
     * every other case completionListener is called at once. Example: a stored code of 12, a
     * versionCode of 10 and status 2 show the forced dialog.
     */
    public static void showUpdateDialog(Activity activity, int versionCode, CompletionListener completionListener) {
        if (SharedPref.getInt(activity, SharedPref.KEY_VERSION_CODE) > versionCode) {
            int updateFlag = SharedPref.getInt(activity, SharedPref.KEY_APP_UPDATE);
            String appName = SharedPref.getString(activity, SharedPref.KEY_UPDATE_APP_NAME);
            String updatePackage = SharedPref.getString(activity, SharedPref.KEY_UPDATE_PACKAGE);
            String imageUrl = SharedPref.getString(activity, SharedPref.KEY_UPDATE_IMAGE_URL);
            String desText = SharedPref.getString(activity, SharedPref.KEY_UPDATE_DESCRIPTION);
            String newVersionName = SharedPref.getString(activity, SharedPref.KEY_UPDATE_VERSION_NAME);
            String updateLink = SharedPref.getString(activity, SharedPref.KEY_UPDATE_LINK);
            // 1: optional update, 2: forced update
            if (updateFlag == 1) {
                // Optional update: both buttons call completionListener, and the update button
                // also opens the store for the stored package.
                DialogUtils.showUpdateDialog(activity, newVersionName, "Update app", desText, appName, updateLink, "Cancel", false, imageUrl, (dialog, which) -> {
                    if (completionListener != null)
                        completionListener.onComplete();
                    openStore(activity, updatePackage);
                }, (dialog, which) -> {
                    if (completionListener != null)
                        completionListener.onComplete();
                });
            } else if (updateFlag == 2) {
                // Forced update: neither button calls completionListener; both finish the
                // activity, and the update button first opens the store.
                DialogUtils.showUpdateDialog(activity, newVersionName, "Update app", desText, appName, updateLink, "Quit", false, imageUrl, (dialog, which) -> {
                    openStore(activity, updatePackage);
                    activity.finish();
                }, (dialog, which) -> {
                    activity.finish();
                });
            } else {
                if (completionListener != null)
                    completionListener.onComplete();
            }
        } else {
            if (completionListener != null)
                completionListener.onComplete();
        }
    }

    /**
     * appId is used as the package name in the store URI. The market URI is tried first; if no
     * activity handles it, the web page is tried, and if that fails too, a toast is shown.
     */
    public static void openStore(Context context, String appId) {
        try {
            //Open store app
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
        } catch (ActivityNotFoundException anfe) {
            try {
                //Open store web page
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
            } catch (Exception e) {
                Toast.makeText(context, context.getString(Strings.storeNotFound), Toast.LENGTH_LONG).show();
            }
        }
    }
}
