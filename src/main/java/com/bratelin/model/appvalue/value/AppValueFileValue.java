package com.bratelin.model.appvalue.value;

/**
 * A file filter value; holds its value as a text value does.
 */
public class AppValueFileValue extends AppValueTextValue{
	private static final long serialVersionUID = -2215871067843359101L;
}
