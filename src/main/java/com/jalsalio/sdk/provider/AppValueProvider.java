/*
 * Declares no methods, so it offers only what VolleyProvider provides.
 */
package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.volley.VolleyProvider;

public class AppValueProvider extends VolleyProvider {
}
