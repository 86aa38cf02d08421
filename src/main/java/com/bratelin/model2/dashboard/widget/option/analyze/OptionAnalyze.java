/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package com.bratelin.model2.dashboard.widget.option.analyze;

public class OptionAnalyze {
}
