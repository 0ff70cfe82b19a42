package com.lannovel.tms.ui.listener;

/**
 * Clicks from the trip and order list adapters.
 */
public interface ITripItemClick {

    /** A row button was clicked: its position, the trip's sub status and the button text. */
    void onItemClick(int position, int status, String text);

    void onCall(String number);
}
