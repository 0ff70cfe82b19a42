package com.lannovel.tms.model.constants;

/**
 * Party type of a COD transaction; the name is what is sent.
 */
public enum UserType {
    DRIVER,
    USER
}
