/*
 * Two exception categories, each with a numeric value: TIP is 100 and ERROR is 300.
 */
package com.pelnetro.android.utils.exception;

public enum ExceptionType {
	TIP(100),
	ERROR(300);
	private int type;

	private ExceptionType(int type) {
		this.type = type;
	}

	public int getType() {
		return this.type;
	}
}
