package com.lannovel.tms.ui.listener;

/**
 * Told when the local report server has started.
 */
public interface IHotSpot {

    void onSuccess(boolean status);
}
