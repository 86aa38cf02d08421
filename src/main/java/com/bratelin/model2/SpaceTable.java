/*
 * A table as a space lists it, built from its stored columns through the inherited setters, plus
 * two values of its own: its place in the space's order and whether it is installed.
 */
package com.bratelin.model2;

import java.io.Serializable;

/**
 * A table as listed in a space (stored by SpaceAppDao), with its place in the space's order.
 */
public class SpaceTable extends Table implements Serializable {

    private int order;
    private boolean installed;

    public SpaceTable() {
    }

    /**
     * Copies each of the fifteen stored columns into the inherited fields; order and installed are
     * not among them, so after this constructor they stay 0 and false.
     */
    public SpaceTable(Long id, int tableId, int spaceId, String name, String itemName, boolean displayInBanner,
                      String iconString, String rightsString, boolean isNew, int defaultViewId, String type,
                      int is_sync, int rely_status, int sync_status, String last_sync_on) {
        setId(id);
        setTableId(tableId);
        setSpaceId(spaceId);
        setName(name);
        setItemName(itemName);
        setDisplayInBanner(displayInBanner);
        setIconString(iconString);
        setRightsString(rightsString);
        setIsNew(isNew);
        setDefaultViewId(defaultViewId);
        setType(type);
        setIs_sync(is_sync);
        setRely_status(rely_status);
        setSync_status(sync_status);
        setLast_sync_on(last_sync_on);
    }

    public int getOrder() {
        return order;
    }

    /**
     * A second name for setIsNew that writes the same inherited flag.
     */
    public void setNew(boolean isNew) {
        setIsNew(isNew);
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }
}
