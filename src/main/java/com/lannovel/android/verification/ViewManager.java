/*
 * Contract for the UI side of a verification flow. It builds the view, receives state events such
 * as start, SMS code, manual entry, resend, complete and error, reports user actions through a
 * ViewCallback, and takes extra data as string-keyed properties.
 */
package com.lannovel.android.verification;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public interface ViewManager {

    void init(Context context, Bundle args);

    View createVerificationView();

    void onVerificationStart();

    void onVerificationComplete();

    void onVerificationError();

    void onOtpSmsReceived(String otp);

    void onOtpManuallyEntered(String otp);

    void onAutoVerify();

    void onResend();

    void setViewCallback(ViewCallback callback);

    void setProperty(String key, Object value);

    Object getProperty(String key);

    void destroy();

    void setPageTitle(String title);
}
