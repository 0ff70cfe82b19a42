package com.lannovel.tms.ui.listener;

/**
 * Choice made in the reschedule / return dialog.
 */
public interface ISuspendDialogListener {

    void onReschedule();

    void onReturn();
}
