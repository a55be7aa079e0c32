/*
 * Callback for every account-server request, invoked on the UI thread by call.
 */
package com.dalmelia.sdk;

public interface LoginReturnListener
{
    public void onReturnUser(User user);

    public void onFail(String code, String message);
}
