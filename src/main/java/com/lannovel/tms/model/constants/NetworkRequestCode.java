/*
 * Field-less tags for network calls, told apart by identity; inserting a constant mid-list shifts
 * the ordinal() of every later one.
 */
package com.lannovel.tms.model.constants;

public enum NetworkRequestCode {
    LOGIN,
    GET_TRIP,
    UPDATE_STATUS,
    RESCHEDULE,
    UPDATE_GCM,
    LOGOUT,
    UPDATE_LOCATION,
    ONDEMAND_ACCEPT,
    GET_CONFIG,
    GET_REASON_SLOT,
    RESCHEDULE_SCHEDULE,
    GENERATE_OTP,
    COD_PENDING_TRANSACTION,
    COD_SUBMIT_TRANSACTION,
    AUTHORIZED_USER,
    GET_INSPECTION,
    GET_QUIKRX_PRICE,
    CANCEL_ORDER,
    ON_OFF_DUTY,
    GET_CANCELLATION_REASONS,

}
