/*
 * Empty serializable base extended by the app, filter and subtotal widget values.
 */
package com.bratelin.model2.dashboard.widget.value;

import java.io.Serializable;

public class BaseWidgetValue implements Serializable {

}
