package com.bratelin.model2.dashboard.widget.option;

/**
 * Options of a progress bar widget; its bars come with the values, so it adds nothing.
 */
public class ProgressbarWidgetOption extends WidgetOption {
}
