/*
 * Declares an empty public class that holds no fields or methods.
 */
package com.bratelin.view.field.base;

public class AbstractFieldView {
}
