/*
 * Creates, updates and reads item shares through Podio.itemShare. Each method issues one
 * asynchronous request. A null restListener is skipped, but errorListener is called without a
 * check and must be non-null. Two createItemShare overloads exist: one takes a String item id and
 * Item.ShareData and yields Item.ItemShare, and the other takes an int item id and the ItemShare
 * model.
 */
package com.bratelin.cache.helper;

import com.bratelin.cache.ErrorListener;
import com.bratelin.model2.Item;
import com.bratelin.model2.ItemShare;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;

public class ItemShareHelper extends BaseHelper {

    /**
     * String-id overload that creates a share from Item.ShareData; the reply is typed
     * Item.ItemShare, not the top-level ItemShare.
     */
    public void createItemShare(String itemID, Item.ShareData shareData, final DataLoaderCallback<Item.ItemShare> restListener, final ErrorListener errorListener) {
        Podio.itemShare.createItemShare(itemID, shareData).withResultListener(new Request.ResultListener<Item.ItemShare>() {
            @Override
            public boolean onRequestPerformed(Item.ItemShare content) {
                if (restListener != null)
                    restListener.onLoadDataFinished(content);
                return false;
            }
        }).withErrorListener(new Request.ErrorListener() {
            @Override
            public boolean onErrorOccured(Throwable cause) {
                errorListener.onErrorOccured(getHBException(cause));
                return false;
            }
        });

    }

    /**
     * The share is addressed by its own itemShareID rather than by an item id, and the updated
     * ItemShare is returned.
     */
    public void updateItemShare(int itemShareID, ItemShare itemShare, final DataLoaderCallback<ItemShare> restListener, final ErrorListener errorListener) {
        Podio.itemShare.updateItemShare(itemShareID, itemShare).withResultListener(new Request.ResultListener<ItemShare>() {
            @Override
            public boolean onRequestPerformed(ItemShare content) {
                if (restListener != null)
                    restListener.onLoadDataFinished(content);
                return false;
            }
        }).withErrorListener(new Request.ErrorListener() {
            @Override
            public boolean onErrorOccured(Throwable cause) {
                errorListener.onErrorOccured(getHBException(cause));
                return false;
            }
        });

    }

    /**
     * Reads the share of the item with itemId; success without a restListener is ignored silently.
     */
    public void getItemShare(int itemId, final DataLoaderCallback<ItemShare> restListener, final ErrorListener errorListener) {
        Podio.itemShare.getItemShare(itemId).withResultListener(new Request.ResultListener<ItemShare>() {
            @Override
            public boolean onRequestPerformed(ItemShare content) {
                if (restListener != null)
                    restListener.onLoadDataFinished(content);
                return false;
            }
        }).withErrorListener(new Request.ErrorListener() {
            @Override
            public boolean onErrorOccured(Throwable cause) {
                errorListener.onErrorOccured(getHBException(cause));
                return false;
            }
        });

    }

    /**
     * Int-id overload that sends a full ItemShare object and delivers the created share.
     */
    public void createItemShare(int itemId, ItemShare itemShare, final DataLoaderCallback<ItemShare> restListener, final ErrorListener errorListener) {
        Podio.itemShare.createItemShare(itemId, itemShare).withResultListener(new Request.ResultListener<ItemShare>() {
            @Override
            public boolean onRequestPerformed(ItemShare content) {
                if (restListener != null)
                    restListener.onLoadDataFinished(content);
                return false;
            }
        }).withErrorListener(new Request.ErrorListener() {
            @Override
            public boolean onErrorOccured(Throwable cause) {
                errorListener.onErrorOccured(getHBException(cause));
                return false;
            }
        });
    }
}
