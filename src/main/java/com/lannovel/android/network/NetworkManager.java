/*
 * Declares the network operations a Request goes through: blocking or fire-and-forget execution,
 * execution that hands a converted Response to a Callback or throws NetworkException, cancellation
 * by request, collection or tag, and an authentication hook.
 */
package com.lannovel.android.network;

import com.lannovel.android.network.converter.ResponseBodyConverter;

import java.util.Collection;

public interface NetworkManager {

    void execute(Request request);

    void executeSynchronously(Request request);

    <T> void execute(Request request, Callback<T> callback, ResponseBodyConverter<T> converter);

    <T> Response<T> executeSynchronously(Request request, ResponseBodyConverter<T> converter) throws NetworkException;

    void cancel(Request request);

    void cancelAll(Collection<? extends Request> requests);

    void cancelWithTag(Object tag);

    void setAuthenticator(Authenticator authenticator);
}
