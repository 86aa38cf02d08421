/*
 * Declares a provider with no members beyond what VolleyProvider supplies.
 */
package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.volley.VolleyProvider;

public class FeedStreamProvider extends VolleyProvider {
}
