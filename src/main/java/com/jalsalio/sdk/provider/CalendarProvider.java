package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.volley.VolleyProvider;

/**
 * The access to the calendar part of the Podio API.
 * 
 */
public class CalendarProvider extends VolleyProvider {
}
