/*
 * Sends table share requests. Update and delete address one share by its share id, while create
 * posts a new TableShare under its table id. Each builds a fresh TableShareFilter and passes it to
 * the inherited put, delete or post.
 */
package com.jalsalio.sdk.provider;

import com.bratelin.model2.TableShare;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.filter.TableShareFilter;
import com.jalsalio.sdk.volley.VolleyProvider;

/**
 * For communication with App-related API endpoints
 *
 */
public class TableShareProvider extends VolleyProvider {

    public Request<TableShare> updateTableShare(int tableShareId, TableShare tableShare) {
        TableShareFilter tableShareFilter = new TableShareFilter().withTableShareId(tableShareId);
        return put(tableShareFilter, tableShare, TableShare.class);
    }

    public Request<TableShare> deleteTableShare(int tableShareId) {
        TableShareFilter tableShareFilter = new TableShareFilter().withTableShareId(tableShareId);
        // No body is sent, yet the result is still typed as TableShare.
        return delete(tableShareFilter);
    }

    /**
     * Create new Table Share
     *
     * @param tableId    Table id, integer
     * @param tableShare TableShare object
     * @return TableShare Request
     */
    public Request<TableShare> createNewTableShare(int tableId, TableShare tableShare) {
        TableShareFilter tableShareFilter = new TableShareFilter().withTableId(tableId);
        return post(tableShareFilter, tableShare, TableShare.class);
    }
}
