package com.lannovel.tms.framework;

import android.os.Environment;

import java.io.File;

public interface ITMSConstants {

    /**
     * The app's folder on external storage (trip photos, inspection files, downloaded resources),
     * ending in a separator.
     */
    String BASE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
            + "TMS" + File.separator;
    /**
     * Downloaded trip resources; the nano server's index page links "resources/<apk>" and serves
     * BASE_FOLDER + path, so this must stay BASE_FOLDER + "resources/".
     */
    String RESOURCE_FOLDER_PATH = BASE_FOLDER + "resources" + File.separator;
    /**
     * The local report server's pages, under BASE_FOLDER; callers add the separator.
     */
    String SERVER_FOLDER_PATH = "server";

    String TAG_COD_PENDING_FRAGMENT = "cod_pending_fragment";
    String TAG_COD_SUBMIT_FRAGMENT = "cod_submit_fragment";
    String TAG_PHYSICAL_INSPECTION_FRAGMENT = "physical_inspection_fragment";
    String TAG_FUNCTIONAL_INSPECTION_FRAGMENT = "functional_inspection_fragment";

    enum Time {
        ONE_SECOND(1000),
        ONE_MIN(60 * 1000);

        public final int value;

        Time(int value) {
            this.value = value;
        }
    }
}
