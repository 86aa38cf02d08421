package com.jalsalio.sdk.domain.field;

/**
 * Thrown when a field is asked for, or given, a value of a kind it does not hold.
 */
public class FieldTypeMismatchException extends RuntimeException {

	private static final long serialVersionUID = 2406582737546419151L;

	public FieldTypeMismatchException() {
		super();
	}

	public FieldTypeMismatchException(String detailMessage) {
		super(detailMessage);
	}
}
