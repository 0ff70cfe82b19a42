/*
 * Declares an empty public class that has no fields or methods.
 */
package com.lannovel.tms.ui.asynctask;

public class FCMUpdateRequest {
}
