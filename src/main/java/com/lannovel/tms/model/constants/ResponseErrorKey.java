/*
 * toString yields the response key for a request type; all four constants share names with
 * NetworkRequestCode constants, such as GENERATE_OTP.
 */
package com.lannovel.tms.model.constants;

public enum ResponseErrorKey {
    COD_PENDING_TRANSACTION("getPendingCodTransactionsResponse"),
    COD_SUBMIT_TRANSACTION("SubmitCodTransactionsResponse"),
    AUTHORIZED_USER("getCodPaymentAuthorizedUsersResponse"),
    GENERATE_OTP("appGenerateOtpResponse"),
    ;
    
	private final String text;

	ResponseErrorKey(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
