package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.domain.User;
import com.jalsalio.sdk.volley.VolleyProvider;

public class ContactProvider extends VolleyProvider {

    public ContactProvider() {
        super();
    }

    /**
     * Gets the contacts for the active user.
     *
     * @return A request object to monitor the progress.
     */
    public Request<User[]> getAll() {
        Path filter = new Path();
        filter.addLineSegment();
        return get(filter, User[].class);
    }

    /**
     * Package-private filter rooted at "v1/contact". getAll adds a line segment to it before the
     * GET.
     */
    static class Path extends Filter {
        Path(){
            super("v1/contact");
        }
    }
}
