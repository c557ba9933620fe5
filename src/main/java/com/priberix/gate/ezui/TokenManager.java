/*
 * Fetches an access token for the EZUIKit player and keeps it. The lazily built singleton
 * initialises the SDK with the app key, builds Retrofit and immediately requests a token. Each
 * successful reply is saved to shared preferences as JSON, and a usable token is pushed into the
 * SDK and kept in the token field.
 */
package com.priberix.gate.ezui;

import android.app.Application;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.priberix.gate.ezui.api.TokenApi;
import com.priberix.gate.ezui.api.response.TokenResponse;
import com.priberix.gate.prefs.PrefsUtils;
import com.ezvizuikit.open.EZUIKit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TokenManager {

    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_SECRET = "YOUR_APP_SECRET";
    /** Requests sent at most until a token is saved. */
    private static final int MAX_RETRY = 3;

    /**
     * Set while a request is in flight and cleared by either callback.
     */
    boolean requesting = false;

    String token = null;

    private static volatile TokenManager instance;
    private Retrofit retrofit;
    Application application;

    int retryCount = 0;

    private TokenManager(Application application) {
        this.application = application;
        EZUIKit.initWithAppKey(application,APP_KEY);
        initRetrofit();
        start();
    }

    /**
     * Double-checked locking on the volatile instance; only the first caller's Application is
     * used, and later arguments are ignored.
     */
    public static TokenManager getInstance(Application application) {
        if (instance == null) {
            synchronized (TokenManager.class) {
                if (instance == null) {
                    instance = new TokenManager(application);
                }
            }
        }
        return instance;
    }

    public final void initRetrofit() {
        retrofit = new Retrofit.Builder()
                .baseUrl("https://open.ys7.com")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    void start() {
        EZUIKit.setDebug(true);
        requestToken();
    }

    void requestToken() {
        // Counts attempts since the last saved token; saveToken resets it.
        if (retryCount >= MAX_RETRY) {
            // With MAX_RETRY 3, calls one to three send requests as retryCount goes 1, 2, 3; a
            // fourth returns here until saveToken resets the count.
            return;
        }
        retryCount++;
        requesting = true;
        // enqueue is issued from an AsyncTask thread; on Android, Retrofit's default callback
        // executor then runs onResponse and onFailure on the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                retrofit.create(TokenApi.class).fetchToken(APP_KEY, APP_SECRET).enqueue(new Callback<TokenResponse>() {

                    @Override
                    public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                        requesting = false;
                        if (response.isSuccessful()) {
                            saveToken(response.body());
                        } else {
                            // A non-2xx reply retries at once, up to MAX_RETRY requests in all;
                            // onFailure below does not retry.
                            requestToken();
                        }
                    }

                    @Override
                    public void onFailure(Call<TokenResponse> call, Throwable t) {
                        requesting = false;
                    }
                });
            }
        });
    }

    void saveToken(TokenResponse response) {
        // The whole reply is stored under "Token" even when it has no access token, so a later
        // empty reply overwrites an earlier usable one in storage.
        PrefsUtils.putString(application, "Token", JSON.toJSONString(response));
        // Request again when the response carries no access token (requestToken stops at MAX_RETRY)
        if (response.data == null || response.data.accessToken == null) {
            requestToken();
            return;
        }
        retryCount = 0;
        EZUIKit.setAccessToken(response.data.accessToken);
        token = response.data.accessToken;
    }
}
