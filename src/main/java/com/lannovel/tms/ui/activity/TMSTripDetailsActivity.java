/*
 * Trip details screen that connects the reschedule/return and dispatch status buttons inherited
 * from the base trip details activity to this class's click handler; reschedule uses the base's
 * default behaviour, and dispatch status runs the base's dispatch operations.
 */
package com.lannovel.tms.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.lannovel.tms.R;

public class TMSTripDetailsActivity extends TMSBaseTripDetailsActivity implements View.OnClickListener {

    private static final String TAG = TMSOrderDetailsActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    @Override
    void performRescheduleReturn() {
        performDefaultRescheduleReturn();
    }

    private void initialize(){
        // Runs after super.onCreate, which must already have set these button fields.
        mRescheduleNReturn.setOnClickListener(this);
        mDispatchStatus.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRescheduleReturn:
                performRescheduleReturn();
                break;
            case R.id.btnDispatchStatus:
                performDispatchOperations();
                break;
        }
    }
}
