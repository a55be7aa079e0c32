/*
 * Outcome of GooglePayment: billing or server failure, or success after /pay.
 */
package com.dalmelia.sdk;

public interface PaymentFinishedListener
{
    public void OnSuccess();

    public void OnFail(String errorCode, String errorMessage);
}
