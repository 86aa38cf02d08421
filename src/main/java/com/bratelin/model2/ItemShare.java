package com.bratelin.model2;

/**
 * An item's share link and settings, under the name the item share requests use.
 */
public class ItemShare extends Item.ItemShare {
}
