package com.lannovel.tms.inappcamera;

import com.lannovel.tms.framework.ITMSConstants;
import com.lannovel.tms.utils.DebugUtils;

import java.io.File;
import java.io.IOException;

/**
 * Makes the files that TMSCameraActivity writes its pictures to. Names start with "pic", which is
 * how the photo grid picks them out of a trip folder.
 */
public class CameraUtils {

    private static final String TAG = CameraUtils.class.getSimpleName();

    /**
     * A new, empty file in BASE_FOLDER + tripId, or null when it cannot be made.
     */
    public static File createTripImageFile(String tripId) {
        return createInspectionImageFile(ITMSConstants.BASE_FOLDER + tripId);
    }

    /**
     * A new, empty file in the given folder, or null when it cannot be made.
     */
    public static File createInspectionImageFile(String folder) {
        File dir = new File(folder);
        dir.mkdirs();
        try {
            return File.createTempFile("pic_" + System.currentTimeMillis() + "_", ".jpg", dir);
        } catch (IOException e) {
            DebugUtils.printLog(TAG, "createImageFile::" + e.getMessage());
            return null;
        }
    }
}
