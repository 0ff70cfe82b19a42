/*
 * Codes 0 to 2, equal to the ordinals, with a detail text matching each constant's name.
 */
package com.lannovel.tms.model.constants;

public enum ReasonsCategory {
	SELLER(0,"SELLER"),
	BUYER(1,"BUYER"),
	COMMON(2,"COMMON"),
	;
	private int value;
	private String detail;

	public int getValue() {
		return value;
	}

	public String getDetail() {
		return detail;
	}

	ReasonsCategory(int value, String detail) {
		this.value = value;
		this.detail = detail;
	}

}
