/*
 * Sends item-share requests through the inherited VolleyProvider calls, addressing each one with a
 * nested Path filter rooted at "v2/item_share". Each method builds a fresh Path, adds the item id
 * or share id as path segments, and then posts, puts or gets with the expected response class.
 */
package com.jalsalio.sdk.provider;

import com.bratelin.model2.Item;
import com.bratelin.model2.ItemShare;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.volley.VolleyProvider;

public class ItemShareProvider extends VolleyProvider {
    /**
     * String-id overload: it sends Item.ShareData and parses Item.ItemShare, while the int
     * overload below uses ItemShare for both the body and the reply.
     */
    public Request<Item.ItemShare> createItemShare(String itemId,Item.ShareData shareData){
        Path filter = new Path().withItemId(itemId);
        return post(filter,shareData, Item.ItemShare.class);
    }

    ///v2/item_share/item/{item_id} post
    public Request<ItemShare> createItemShare(int itemId,ItemShare itemShare){
        Path filter = new Path().withItemId(String.valueOf(itemId));
        return post(filter,itemShare,ItemShare.class);
    }


    //v2/item_share/{item_share_id} PUT
    public Request<ItemShare> updateItemShare(int itemShareId,ItemShare itemShare){
        Path filter = new Path().withItemShareId(itemShareId);
        return put(filter,itemShare,ItemShare.class);
    }

    //v2/item_share/item/{item_id} GET
    public Request<ItemShare> getItemShare(int itemId){
        // Int ids go through String.valueOf before being added as a segment; for example, 42
        // becomes "42".
        Path filter = new Path().withItemId(String.valueOf(itemId));
        return get(filter,ItemShare.class);
    }

    /**
     * Each with-method adds segments through addPathSegment and returns this, so calls chain onto
     * the constructor.
     */
    static class Path extends Filter{
        Path() {
            super("v2/item_share");
        }

        Path withItemId(String itemId){
            addPathSegment("item");
            addPathSegment(itemId);
            return this;
        }

        Path withItemShareId(int itemShareId){
            addPathSegment(String.valueOf(itemShareId));
            return this;
        }

        public Filter withItemShare(String itemId){
            return new Path().withItemId(itemId);
        }
    }
}
