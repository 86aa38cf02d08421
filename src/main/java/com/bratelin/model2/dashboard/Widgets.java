package com.bratelin.model2.dashboard;

/**
 * The same widget list body, under the name the dashboard screen uses.
 */
public class Widgets extends WidgetsPost {
}
