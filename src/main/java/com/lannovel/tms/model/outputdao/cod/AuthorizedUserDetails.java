package com.lannovel.tms.model.outputdao.cod;

import java.io.Serializable;

/**
 * A hub manager who may receive COD cash: {"userId": "...", "name": "...", "mobile": "..."}.
 */
public class AuthorizedUserDetails implements Serializable {
    private String userId;
    private String name;
    private String mobile;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }
}
