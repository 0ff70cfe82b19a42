package com.lannovel.tms.ui.listener;

import com.lannovel.tms.model.constants.NetworkRequestCode;

/**
 * Result of a {@link com.lannovel.tms.ui.asynctask.TMSNetworkRequest}, tagged with the request code
 * the caller gave it.
 */
public interface INetworkRequestListener {

    void onSuccess(String response, NetworkRequestCode requestCode);

    void onError(int errorCode, String errorMessage, NetworkRequestCode requestCode);

    /** Called instead of sending the request when there is no connection. */
    void onInternetFailure(String errorMessage, NetworkRequestCode requestCode);
}
