package com.bratelin.model.appvalue.value;

/**
 * A link filter value; holds its value as a text value does.
 */
public class AppValueLinkValue extends AppValueTextValue{
	private static final long serialVersionUID = 5573980291735028839L;
}
