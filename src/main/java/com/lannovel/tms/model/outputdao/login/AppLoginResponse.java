/*
 * Holds the reply to a login request as a success part with the user's details and a list of
 * errors. It is a plain serializable bean with no checks. The two fields are set independently, so
 * callers decide which one to read.
 */
package com.lannovel.tms.model.outputdao.login;

import com.lannovel.tms.model.outputdao.AppErrorResponse;

import java.io.Serializable;
import java.util.List;

public class AppLoginResponse implements Serializable {

    private LoginSuccess success;


    /**
     * Errors are held as a list of AppErrorResponse; callers must tell apart null from empty.
     */
    private List<AppErrorResponse> errors;


    public LoginSuccess getSuccess() {
        return success;
    }

    public void setSuccess(LoginSuccess success) {
        this.success = success;
    }

    public List<AppErrorResponse> getErrors() {
        return errors;
    }

    public void setErrors(List<AppErrorResponse> errors) {
        this.errors = errors;
    }

    /**
     * User details for a successful login; every field starts null and is stored as given.
     */
    public static class LoginSuccess{

        private String hubId;
        /**
         * This is a boxed Long, so an absent time stays null, and unboxing it into a long would
         * throw NullPointerException.
         */
        private Long lastLoginTime;
        private String driverType;
        private String name;
        private String userId;
        private String hubWeightCategory;

        private String mobile;

        public Long getLastLoginTime() {
            return lastLoginTime;
        }

        public void setLastLoginTime(Long lastLoginTime) {
            this.lastLoginTime = lastLoginTime;
        }

        public String getDriverType() {
            return driverType;
        }

        public void setDriverType(String driverType) {
            this.driverType = driverType;
        }

        public String getHubId() {
            return hubId;
        }

        public void setHubId(String hubId) {
            this.hubId = hubId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getHubWeightCategory() {
            return hubWeightCategory;
        }

        public void setHubWeightCategory(String hubWeightCategory) {
            this.hubWeightCategory = hubWeightCategory;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }
}
