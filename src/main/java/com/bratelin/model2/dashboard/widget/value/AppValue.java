/*
 * Widget value subtype that adds nothing to its serializable base.
 */
package com.bratelin.model2.dashboard.widget.value;

public class AppValue extends BaseWidgetValue {

}
