package com.lannovel.tms.inappcamera;

import com.lannovel.tms.framework.ITMSConstants;

import java.io.File;

/**
 * Makes the files that TMSCameraActivity writes its pictures to. Names start with "pic", which is
 * how the photo grid picks them out of a trip folder.
 */
public class CameraUtils {

    /**
     * A new file name in BASE_FOLDER + tripId; the camera writes the file only once it has a picture.
     */
    public static File createTripImageFile(String tripId) {
        return createInspectionImageFile(ITMSConstants.BASE_FOLDER + tripId);
    }

    /**
     * A new file name in the given folder, which is made when missing.
     */
    public static File createInspectionImageFile(String folder) {
        File dir = new File(folder);
        dir.mkdirs();
        return new File(dir, "pic_" + System.currentTimeMillis() + ".jpg");
    }
}
