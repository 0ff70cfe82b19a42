package com.lannovel.tms.framework.network.utils;

/**
 * Every server URL of the app, built from one base URL. The setting is the system property
 * {@code tms.base.url} (runs and tests point it at the stub server on this machine); without it
 * the base is the stub server's default address.
 */
public final class AppUrls {

    public static final String BASE_URL = System.getProperty("tms.base.url", "http://127.0.0.1:8080/");

    public static final String TMS_LOGIN = BASE_URL + "tms/login";
    public static final String GENERATE_OTP = BASE_URL + "tms/otp/generate";
    public static final String GET_CONFIG = BASE_URL + "tms/config";
    public static final String UPDATE_FCM = BASE_URL + "tms/driver/fcm";
    public static final String REGISTER_DEVICE_API_PATH = BASE_URL + "tms/device/register";
    public static final String UPDATE_REG_ID_API_PATH = BASE_URL + "tms/device/regid";
    public static final String LOGOUT = BASE_URL + "tms/logout";
    public static final String LOCATION_SYNC_API = BASE_URL + "tms/location";
    public static final String UPDATE_TRIP_STATUS = BASE_URL + "tms/trip/status";
    public static final String RESCHEDULE_TRIP = BASE_URL + "tms/trip/reschedule";
    public static final String RESCHEDULE_SCHEDULE = BASE_URL + "tms/trip/schedule";
    /** Callers append "id=<orderId>". */
    public static final String REASON_SLOTS = BASE_URL + "tms/trip/reasons-slots?";
    public static final String GET_CANCELLATION_REASONS = BASE_URL + "tms/reasons";
    public static final String CANCEL_ORDER = BASE_URL + "tms/order/cancel";
    public static final String ONDEMAND_ACCEPT = BASE_URL + "tms/ondemand/accept";
    public static final String UPDATE_PRODUCT_DIMENSSION_INFO = BASE_URL + "tms/product/dimension";
    public static final String GET_INSPECTION = BASE_URL + "tms/inspection";
    public static final String GET_QUIKRX_PRICE = BASE_URL + "tms/inspection/price";
    /** Callers append the resource name. */
    public static final String RESOURCE_DOWNLOAD = BASE_URL + "tms/resources/";
    /** Callers append "userId=..&userType=..". */
    public static final String COD_PENDING_TRANSACTION = BASE_URL + "tms/cod/pending?";
    /** Callers append "userId=..&userType=..". */
    public static final String AUTHORIZED_USER = BASE_URL + "tms/cod/authorized-users?";
    public static final String COD_SUBMIT_TRANSACTION = BASE_URL + "tms/cod/submit";
    /** The image sync appends "?fileName=<tripId>.zip&userId=..". */
    public static final String UPLOAD_TRIP_IMAGES = BASE_URL + "tms/trip/images";
    /** GET, userId: the driver's trips. */
    public static final String GET_TRIP = BASE_URL + "tms/trips";
    public static final String ON_OFF_DUTY = BASE_URL + "tms/driver/duty";
    /** The chat page of an order; callers add clientRefId, driverMobile and buyerMobile. */
    public static final String CHAT_WITH_CUSTOMER = BASE_URL + "tms/chat";

    private AppUrls() {
    }
}
