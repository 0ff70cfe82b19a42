/*
 * Lifecycle contract for a pluggable verification flow, which the activity drives as init,
 * setCallback, createView, startVerification, and finally destroy.
 */
package com.lannovel.android.verification;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public interface Verification {

    void init(Context context, Bundle extras);

    View createView();

    void startVerification();

    void setCallback(VerificationCallback callback);

    void destroy();
}
