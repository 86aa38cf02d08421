/*
 * Posts a one-key body holding app_id to the ticket endpoint and parses the reply as a Ticket.
 */
package com.jalsalio.sdk.provider;

import com.bratelin.model2.Ticket;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.filter.TicketFilter;
import com.jalsalio.sdk.volley.VolleyProvider;

import java.util.HashMap;

public class TicketProvider extends VolleyProvider {

    public Request<Ticket> getTicketFilter(int app_id) {
        TicketFilter filter = new TicketFilter();
        HashMap<String, Integer> params = new HashMap<>(1);
        params.put("app_id",app_id);
        return post(filter, params, Ticket.class);
    }
}
