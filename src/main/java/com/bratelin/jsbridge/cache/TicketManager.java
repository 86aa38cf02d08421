/*
 * Persists one Ticket per space id inside a single settings string, a JSON object that maps the
 * space id, as text, to that ticket's own JSON. put reads, updates and rewrites the whole map, get
 * reads one entry back, and isTicketOutOfDate judges a ticket's age against a 24-hour window.
 */
package com.bratelin.jsbridge.cache;

import android.text.TextUtils;

import com.bratelin.base.App;
import com.bratelin.model2.Ticket;
import com.jalsalio.sdk.JsonParser;

import java.util.HashMap;

public class TicketManager {
    public static final int _24H = 24 * 60 * 60;

    public static void put(int spaceId, Ticket ticket) {
        String ticketsStr = App.getInstance().getSettings().TICKETS.getValue();
        HashMap<String, String> ticketMap = TextUtils.isEmpty(ticketsStr)
                ? new HashMap<String, String>(1) : JsonParser.fromJson(ticketsStr, HashMap.class);
        ticketMap.put(String.valueOf(spaceId), JsonParser.toJson(ticket));
        App.getInstance().getSettings().TICKETS.setValue(JsonParser.toJson(ticketMap));
    }

    public static Ticket get(int spaceId) {
        Ticket ticket = null;
        String ticketsStr = App.getInstance().getSettings().TICKETS.getValue();
        if (!TextUtils.isEmpty(ticketsStr)) {
            HashMap<String, String> map = JsonParser.fromJson(ticketsStr, HashMap.class);
            String ticketStr = map.get(String.valueOf(spaceId));
            ticket = JsonParser.fromJson(ticketStr, Ticket.class);
        }
        return ticket;
    }

    public static boolean isTicketOutOfDate(Ticket ticket) {
        boolean isOutOfDate = true;
        if (ticket != null) {
            // expires is compared with currentTimeMillis, so it is read as epoch milliseconds; the
            // ticket is out of date once more than 86400 seconds have passed, e.g. 90000 s later
            // gives true, and a null ticket is always out of date.
            long expire = Long.parseLong(ticket.expires);
            isOutOfDate = (System.currentTimeMillis() - expire) / 1000 > _24H;
        }
        return isOutOfDate;
    }
}
