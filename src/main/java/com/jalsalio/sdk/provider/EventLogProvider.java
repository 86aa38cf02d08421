/*
 * Sends a batch of event logs as the body of one POST to the default EventLogFilter route; no
 * response data is read.
 */
package com.jalsalio.sdk.provider;

import com.bratelin.model2.post.EventLogsData;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.filter.EventLogFilter;
import com.jalsalio.sdk.volley.VolleyProvider;

public class EventLogProvider extends VolleyProvider {

    /**
     * 提交事件日志
     * @param logData
     */
    public Request<Void> sumbit(EventLogsData logData) {
        EventLogFilter filter = new EventLogFilter();
        return post(filter, logData, Void.class);
    }

}
