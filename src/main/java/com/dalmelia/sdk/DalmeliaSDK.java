/*
 * Client for an account and payment server, kept as one process-wide instance. Init stores the
 * server address and client credentials and posts /init; only a successful answer sets the
 * initialized flag that Login checks. Every request goes through call, which runs post on a new
 * thread and hands the parsed JSON back on the current activity's UI thread, recording or clearing
 * the sign-in state in Setting on the way. Session data (token, user id, flags, device id) lives
 * in SharedPreferences through Setting, so it outlives the process, while activity, gameModel and
 * the listeners live only in memory and are refreshed by Init and onResume.
 */
package com.dalmelia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.android.billingclient.api.BillingClient;
import com.facebook.CallbackManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.UUID;

import org.json.JSONObject;

public class DalmeliaSDK
{
    private static final String CUSTOMER_URL = "https://support.example/customer/";
    private static DalmeliaSDK instance;

    /**
     * Stays null unless assigned from outside this class; handleActivityResult then reports false
     * for every result.
     */
    public CallbackManager callbackManager;
    private Activity activity;
    /**
     * Package-private so WebViewActivity can build page addresses as server + "/" + mode.
     */
    String server;
    private String clientId, key, channel;
    private Setting setting;
    private GameModel gameModel;
    /**
     * volatile because the /init callback writes it on the UI thread, while Login may read it from
     * another thread.
     */
    private volatile boolean initialized = false;
    /**
     * Kept from the last Login call so OnLoginSuccessFinished, called later from elsewhere in the
     * package, can report to it.
     */
    private LoginFinishedListener loginFinishedListener;

    public static synchronized DalmeliaSDK getInstance()
    {
        if (instance == null)
            instance = new DalmeliaSDK();
        return instance;
    }

    /**
     * 初始化: 系統屬性 dalmelia.server 有設定時, 以它取代 server
     */
    public void Init(Activity activity, String server, String clientId, String key, String channel,
                     final InitFinishedListener listener)
    {
        this.activity = activity;
        this.server = System.getProperty("dalmelia.server", server);
        this.clientId = clientId;
        this.key = key;
        this.channel = channel;
        this.setting = new Setting(activity);
        // Cleared first, so after a repeated Init, Login is refused until the new /init answer
        // arrives; a failed /init leaves it false.
        initialized = false;
        // The model is built once per instance from the first activity's decor view; Dispose nulls
        // it so the next Init builds a new one.
        if (gameModel == null)
            gameModel = new GameModel(activity.getWindow().getDecorView(), activity);
        // /init sends only the client fields; on any code other than "0", call also clears the
        // signin flag before OnInitFail runs.
        call("/init", new LoginReturnListener() {
            @Override
            public void onReturnUser(User user) {
                initialized = true;
                listener.OnInitSuccess();
            }

            @Override
            public void onFail(String code, String message) {
                listener.OnInitFail(code, message);
            }
        });
    }

    public void Login(LoginFinishedListener listener)
    {
        // Stored before the initialized check, so even a refused call replaces the previous
        // listener.
        loginFinishedListener = listener;
        if (!initialized) {
            listener.OnLoginFail("-1", "SDK not initialized");
            return;
        }
        // The screen size is read and handed over on the UI thread, since gameModel was built from
        // the activity's views and Login may be called from another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                gameModel.Login(metrics.widthPixels, metrics.heightPixels);
            }
        });
    }

    void OnLoginSuccessFinished(String userId, String accessToken)
    {
        // Requires an earlier Login call, because loginFinishedListener is only set there.
        loginFinishedListener.OnLoginSuccess(userId, accessToken);
    }

    public void Logout()
    {
        // Clears the stored session so isLogin turns false; the remembered email, password and
        // device id stay in place, so AutoSignin and guest login still work afterwards.
        setSignin(false);
        setUserId("");
        setting.putString("access_token", "");
        setFacebookLogin(false);
    }

    /*****************************************************************************
     * 帳號伺服器
     ******************************************************************************/
    public void AnonymousLogin(final LoginReturnListener listener)
    {
        // getString returns "" for a missing key, so an empty value means this device has no id
        // yet; the UUID made here is stored and sent again on every later guest login.
        String device = setting.getString("device_id");
        if (device.equals("")) {
            device = UUID.randomUUID().toString();
            setting.putString("device_id", device);
        }
        call("/guest", new LoginReturnListener() {
            @Override
            public void onReturnUser(User user) {
                // Set only after a successful answer; Setting.HasAnonymousLogin reads this flag.
                setting.putBoolean("anonymous_login", true);
                listener.onReturnUser(user);
            }

            @Override
            public void onFail(String code, String message) {
                listener.onFail(code, message);
            }
        }, "device", device);
    }

    public void AutoSignin(LoginReturnListener listener)
    {
        // Uses the email and password stored under these keys; if none were stored, both go to the
        // server as empty strings.
        Signin(setting.getString("game_login_txtEmail"), setting.getString("game_login_txtPassword"), listener);
    }

    public void Signin(String email, String password, LoginReturnListener listener)
    {
        call("/signin", listener, "email", email, "password", password);
    }

    public void Register(String email, String password, LoginReturnListener listener)
    {
        call("/register", listener, "email", email, "password", password);
    }

    public void Binding(String email, String password, int type, LoginReturnListener listener)
    {
        // Binding, ModifyPassword and /pay send the stored access token, so they depend on an
        // earlier answer that carried a token; without one the token is sent empty.
        call("/bind", listener, "token", getAccessToken(), "email", email, "password", password,
                "type", String.valueOf(type));
    }

    public void ModifyPassword(String email, String password, String confirm, LoginReturnListener listener)
    {
        call("/modify", listener, "token", getAccessToken(), "email", email, "password", password);
    }

    public void SendEmail(String email, LoginReturnListener listener)
    {
        call("/sendmail", listener, "email", email);
    }

    public void SetPassword(String email, String code, String password, LoginReturnListener listener)
    {
        call("/setpassword", listener, "email", email, "code", code, "password", password);
    }

    public void FBSignin(String fbid, String fbtoken, LoginReturnListener listener)
    {
        call("/fbsignin", listener, "fbid", fbid, "fbtoken", fbtoken);
    }

    public void GooglePayment(final String productID, final String serverID, final String roleID,
                              final String factionID, final PaymentFinishedListener listener)
    {
        // The server hears of the purchase only after the billing callback delivers a purchase
        // token; a billing failure reaches the listener with its response code as a string and
        // never contacts the server.
        BillingClient.purchase(activity, productID, new BillingClient.PurchaseListener() {
            @Override
            public void onPurchased(String productId, String purchaseToken) {
                // Code "0" counts as success; since /pay goes through call, a failing code also
                // clears the signin flag.
                call("/pay", new LoginReturnListener() {
                    @Override
                    public void onReturnUser(User user) {
                        listener.OnSuccess();
                    }

                    @Override
                    public void onFail(String code, String message) {
                        listener.OnFail(code, message);
                    }
                }, "token", getAccessToken(), "product", productID, "server", serverID, "role", roleID,
                        "faction", factionID, "purchase_token", purchaseToken);
            }

            @Override
            public void onFailed(int responseCode, String message) {
                listener.OnFail(String.valueOf(responseCode), message);
            }
        });
    }

    public void OpenCustomerService(String serverID, String roleName)
    {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("mode", "open");
        // Uri.Builder percent-encodes the server id and role name, so values with spaces or & stay
        // one parameter each.
        intent.putExtra("url", Uri.parse(CUSTOMER_URL).buildUpon()
                .appendQueryParameter("server_id", serverID)
                .appendQueryParameter("role_name", roleName).toString());
        activity.startActivity(intent);
    }

    /**
     * 在背景執行緒呼叫伺服器, 在主執行緒回呼 listener; 伺服器給 token 時記下登入狀態, 失敗時登出
     */
    private void call(final String path, final LoginReturnListener listener, final String... params)
    {
        // Every request gets its own thread and there is no queue, so two calls may finish in
        // either order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String code, message = "";
                JSONObject json = null;
                try {
                    // Any failure here, whether a network error, an error status, an empty body,
                    // JSON without a code or an odd parameter count, is caught and reported as
                    // code -1 with the exception text.
                    json = post(path, params);
                    code = json.getString("code");
                    message = json.optString("message");
                } catch (Exception ex) {
                    code = "-1";
                    message = ex.toString();
                }
                final String errorCode = code, errorMessage = message;
                final JSONObject result = json;
                // The callback uses the activity field as it is when the request ends, and
                // onResume may have replaced it since the call started.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any code other than "0" clears the signin flag, even for requests such
                        // as /sendmail; past this check result is never null, because a null
                        // result always comes with code -1.
                        if (!errorCode.equals("0")) {
                            setSignin(false);
                            listener.onFail(errorCode, errorMessage);
                            return;
                        }
                        // Only answers carrying a token change the stored session; uid is read
                        // with optString, so a missing uid is stored and reported as "".
                        if (result.has("token")) {
                            setting.putString("access_token", result.optString("token"));
                            setUserId(result.optString("uid"));
                            setSignin(true);
                        }
                        listener.onReturnUser(new User(result.optString("uid")));
                    }
                });
            }
        }, "DalmeliaSDK").start();
    }

    private JSONObject post(String path, String... params) throws Exception
    {
        StringBuilder form = new StringBuilder("client_id=" + URLEncoder.encode(clientId, "UTF-8")
                + "&key=" + URLEncoder.encode(key, "UTF-8") + "&channel=" + URLEncoder.encode(channel, "UTF-8"));
        for (int i = 0; i < params.length; i += 2)
            form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getInputStream();
        try {
            // The \A delimiter makes Scanner return the whole body as one token; an empty body
            // makes next throw.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } finally {
            in.close();
            connection.disconnect();
        }
    }

    /*****************************************************************************
     * 登入狀態
     ******************************************************************************/
    public boolean isSignin()
    {
        // Reflects the last server answer: true after one that carried a token, false after any
        // failing request or Logout.
        return setting.getBoolean("signin");
    }

    public void setSignin(boolean signin)
    {
        setting.putBoolean("signin", signin);
    }

    //記得登入過的帳號
    public boolean isLogin()
    {
        // getString defaults to "", so a user id never stored reads as not logged in; Logout
        // stores "" to reach the same state.
        return !setting.getString("user_id").equals("");
    }

    public boolean isFacebookLogin()
    {
        return setting.getBoolean("facebook_login");
    }

    public void setFacebookLogin(boolean facebookLogin)
    {
        setting.putBoolean("facebook_login", facebookLogin);
    }

    public void setAnonymous(boolean anonymous)
    {
        setting.putBoolean("anonymous", anonymous);
    }

    public void setUserId(String userId)
    {
        setting.putString("user_id", userId);
    }

    public String getAccessToken()
    {
        return setting.getString("access_token");
    }

    /*****************************************************************************
     * Activity 生命週期
     ******************************************************************************/
    public void onStart()
    {
        gameModel.onStart();
    }

    public void onStop()
    {
        gameModel.onStop();
    }

    public void onResume(Activity activity)
    {
        // Later UI-thread callbacks, started intents and the login screen-size lookup all use
        // whichever activity resumed last.
        this.activity = activity;
    }

    public void onPause(Activity activity)
    {
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Short-circuits to false while callbackManager is null.
        return callbackManager != null && callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void Dispose()
    {
        if (gameModel != null)
            gameModel.Dispose();
        gameModel = null;
        // Login fails with -1 until Init succeeds again; onStart and onStop need a gameModel, so
        // they belong only between Init and Dispose.
        initialized = false;
    }
}
