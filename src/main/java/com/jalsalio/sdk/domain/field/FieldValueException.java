/*
 * Unchecked exception carrying an optional message and cause. Because it extends RuntimeException,
 * it can pass through field value methods that declare no throws clause.
 */
package com.jalsalio.sdk.domain.field;

/**
 * Exception raised when an invalid field value is found.
 */
@SuppressWarnings("unused")
public class FieldValueException extends RuntimeException {
	
	// **********************************************************************************************
	//
	// Class members
	//
	// **********************************************************************************************
	
	private static final long serialVersionUID = 1258932595336995880L;
	
	// **********************************************************************************************
	//
	// Constructors
	//
	// **********************************************************************************************

	public FieldValueException() {
		super();
	}

	@SuppressWarnings("WeakerAccess")
	public FieldValueException(String detailMessage) {
		super(detailMessage);
	}
	
	@SuppressWarnings("WeakerAccess")
	public FieldValueException(Throwable throwable) {
		// Without a message, the detail message becomes the cause's toString, as RuntimeException
		// does.
		super(throwable);
	}

	/**
	 * Use this form when the message should differ from the cause's text.
	 */
	public FieldValueException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
