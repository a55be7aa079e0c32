/*
 * Outcome of a login started by Login: user id and token, or an error.
 */
package com.dalmelia.sdk;

public interface LoginFinishedListener
{
    public void OnLoginSuccess(String uid, String token);

    public void OnLoginFail(String errorCode, String errorMessage);
}
