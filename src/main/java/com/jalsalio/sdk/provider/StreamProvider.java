package com.jalsalio.sdk.provider;

import com.bratelin.model2.ItemStream;
import com.bratelin.model2.SpaceStream;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.filter.StreamFilter;
import com.jalsalio.sdk.volley.VolleyProvider;

/**
 * For communication with Stream-related API endpoints
 */
public class StreamProvider extends VolleyProvider {

    /**
     * Get a list of streams by item id.
     *
     * @param itemId       The item id
     * @param limit        Max number of streams to return
     * @param lastStreamId The id of the last stream already loaded
     * @return The list of streams
     */
    public Request<ItemStream[]> getByItem(int itemId, int limit, int lastStreamId) {
        StreamFilter filter = new StreamFilter();
        // The third argument is the id of the last stream already loaded, not a count of streams
        // to skip.
        filter.withItemId(itemId, limit, lastStreamId);
        return get(filter, ItemStream[].class);
    }

    /**
     * Builds the same filter as getByItem without a request. Its third argument goes into the same
     * withItemId slot that lastStreamId fills there.
     */
    public StreamFilter getFilterByItem(int itemId, int limit, int offset) {
        StreamFilter filter = new StreamFilter();
        filter.withItemId(itemId, limit, offset);
        return filter;
    }

    /**
     * Get a list of streams by space id.
     *
     * @param spaceId    The space id
     * @return The list of streams
     */
    public Filter getFilterBySpace(int spaceId) {
        StreamFilter filter = new StreamFilter();
        // Fixed first page: last stream id 0, limit 20, offset 0.
        filter.withSpaceId(spaceId, 0L, 20, 0);
        return filter;
    }

    /**
     * Get a list of streams by space id.
     *
     * @param spaceId        The space id
     * @param last_stream_id The id of the last stream already loaded
     * @param limit         Max number of streams to return
     * @param offset        The number of streams to skip
     * @return The list of streams
     */
    public Request<SpaceStream[]> getBySpace(int spaceId, long last_stream_id, int limit, int offset) {
        StreamFilter filter = new StreamFilter();
        // last_stream_id is a long here, while the item variant takes an int.
        filter.withSpaceId(spaceId, last_stream_id, limit, offset);
        return get(filter, SpaceStream[].class);
    }

    /**
     * Provide paper date, table id, limit and offset, get Stream Request
     *
     * @param date         - Time
     * @param tableId      - Table id
     * @param limit        - int limit
     * @param offset       - int offset
     * @return - Request to read the stream
     */
    public Request<SpaceStream[]> getPaperStream(String date, int tableId, int limit, int offset) {
        StreamFilter filter = new StreamFilter();
        // The date string is passed through as given.
        filter.withPaperStream(date, tableId, limit, offset);
        return get(filter, SpaceStream[].class);
    }
}
