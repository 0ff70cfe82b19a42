package com.lannovel.tms.ui.listener;

/**
 * Implemented by the home activity that hosts the trip list fragment.
 */
public interface IHomeFragmentListener {

    void performForceUpgrade();

    void pullToRefresh();
}
