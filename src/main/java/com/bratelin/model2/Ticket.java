/*
 * Serializable record of a ticket string, its expiry text and the app id it belongs to. Equality
 * and hashing use app_id alone, so one ticket per app can be kept in a set or map.
 */
package com.bratelin.model2;

import java.io.Serializable;

public class Ticket implements Serializable {
    public int app_id;
    public String expires;
    /**
     * Package-private, so code outside this package reads it only through getTicket.
     */
    String ticket;

    public String getTicket() {
        return this.ticket;
    }

    /**
     * Tickets are equal when they have the same app_id, whatever their ticket text or expiry.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Ticket ticket = (Ticket) o;
        if (app_id != ticket.app_id) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return app_id;
    }
}
