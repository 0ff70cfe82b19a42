package com.lannovel.tms.ui.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * The on/off duty screen.
 */
public class TMSOnOffDutyActivity extends AppCompatActivity {
}
