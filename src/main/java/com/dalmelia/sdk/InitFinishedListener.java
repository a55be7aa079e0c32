/*
 * Result of the /init request, delivered on the UI thread by call.
 */
package com.dalmelia.sdk;

public interface InitFinishedListener
{
    public void OnInitSuccess();

    public void OnInitFail(String errorCode, String errorMessage);
}
