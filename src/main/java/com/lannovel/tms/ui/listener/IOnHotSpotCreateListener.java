package com.lannovel.tms.ui.listener;

/**
 * Told by WifiUtils when the hotspot is up.
 */
public interface IOnHotSpotCreateListener {

    void onHotspotCreated();
}
