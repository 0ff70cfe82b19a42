package com.lannovel.tms.ui.listener;

import com.lannovel.tms.stq.model.outputdao.TripInspections;

import java.util.List;

/**
 * Clicks from the inspection list adapters.
 */
public interface IInspectItemClick {

    /** Take or show the photo of the inspection at this position. */
    void inspectImage(int position);

    /** The answers changed; hands the whole list back. */
    void sendInspectionResult(List<TripInspections> tripInspections);
}
