package com.lannovel.tms.ui.listener;

import com.lannovel.tms.model.outputdao.Reasons;

/**
 * A reason was picked in the reasons list.
 */
public interface IReasonItemClick {

    void onItemClick(Reasons reasons);
}
