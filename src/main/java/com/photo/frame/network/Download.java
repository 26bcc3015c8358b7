/*
 * Builds a new Retrofit client on each call, with a Gson converter, and enqueues a GET of the
 * given URL. The result goes to the caller's Callback.
 */
package com.photo.frame.network;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Fetches a JSON array from a URL; the callback runs on the main thread.
 */
public class Download {
    interface ConfigApi {
        @GET
        Call<ArrayList<Object>> fetch(@Url String url);
    }

    public static void downloadFile(String url, Callback<ArrayList<Object>> callback) {
        Uri uri = Uri.parse(url);
        Handler main = new Handler(Looper.getMainLooper());
        // Retrofit needs a base URL that ends in '/', so one is built from the URL's scheme and
        // authority. The full URL passed through @Url replaces it for the request. Posting to the
        // main Handler makes the callback run on the main thread.
        new Retrofit.Builder()
                .baseUrl(uri.getScheme() + "://" + uri.getEncodedAuthority() + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(main::post)
                .build()
                .create(ConfigApi.class)
                .fetch(url)
                .enqueue(callback);
    }
}
