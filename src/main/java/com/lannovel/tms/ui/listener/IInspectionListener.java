package com.lannovel.tms.ui.listener;

import com.lannovel.tms.stq.model.inputdao.NanoLannovelXReport;

/**
 * Implemented by the activity that hosts the physical and functional inspection fragments.
 */
public interface IInspectionListener {

    void proceedToFunctionalCheck();

    /** The functional check ended with this report, in the given mode. */
    void done(NanoLannovelXReport nanoLannovelXReport, String mode);
}
