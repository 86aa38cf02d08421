/*
 * Unchecked exception thrown by Field.getConfiguration for any field class that does not override
 * it. Because it extends RuntimeException, it never needs to appear in method signatures.
 */
package com.jalsalio.sdk.domain.field;

/**
 * Exception raised when a field has no configuration.
 */
@SuppressWarnings("unused")
public class FieldConfigMisException extends RuntimeException {

	// **********************************************************************************************
	//
	// Class members
	//
	// **********************************************************************************************

	private static final long serialVersionUID = 7524768825412458762L;

	// **********************************************************************************************
	//
	// Constructors
	//
	// **********************************************************************************************

	public FieldConfigMisException() {
		super();
	}

	@SuppressWarnings("WeakerAccess")
	public FieldConfigMisException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * As with RuntimeException, the cause's toString becomes the detail message when no message is
	 * given.
	 */
	public FieldConfigMisException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * Keeps both the explicit message and the cause. The message is not derived from the cause
	 * here.
	 */
	public FieldConfigMisException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
