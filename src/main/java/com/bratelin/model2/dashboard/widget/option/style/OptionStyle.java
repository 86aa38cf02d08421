/*
 * Empty style type with no fields or methods of its own.
 */
package com.bratelin.model2.dashboard.widget.option.style;

public class OptionStyle {

}
