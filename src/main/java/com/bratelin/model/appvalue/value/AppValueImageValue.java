package com.bratelin.model.appvalue.value;

/**
 * An image filter value; holds its value as a text value does.
 */
public class AppValueImageValue extends AppValueTextValue{
	private static final long serialVersionUID = 8470632195024661285L;
}
