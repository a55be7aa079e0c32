/*
 * Wraps the private SharedPreferences file dalmelia_sdk, which holds the SDK's session and device
 * data; reads default to false and "", so absent keys look unset.
 */
package com.dalmelia.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class Setting
{
    private SharedPreferences preferences;

    public Setting(Context context)
    {
        this.preferences = context.getSharedPreferences("dalmelia_sdk", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key)
    {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value)
    {
        // apply writes to disk in the background, but getters see the new value immediately.
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key)
    {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value)
    {
        preferences.edit().putString(key, value).apply();
    }

    //帳號登入過 (記住的 email)
    public boolean HasAccountLogin()
    {
        return !getString("game_login_txtEmail").equals("");
    }

    //這台裝置已有遊客帳號
    public boolean HasAnonymousLogin()
    {
        return getBoolean("anonymous_login");
    }
}
