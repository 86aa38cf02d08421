/*
 * Declares an empty class with no fields or methods.
 */
package com.bratelin.creater.table.view;

public class AppFieldBuilder {
}
