package com.lannovel.tms.stq.model.outputdao;

import java.io.Serializable;

/**
 * A file an inspection needs on the phone: {"name": "inspect.apk", "type": "apk"}.
 * It is kept under its name in the resource folder.
 */
public class TripResource implements Serializable {
    private String name;
    private String type;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
