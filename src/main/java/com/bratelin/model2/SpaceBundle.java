package com.bratelin.model2;

/**
 * Fields are package-private with no accessors, so only code in com.bratelin.model2 can read them.
 */
public class SpaceBundle {
    Space space;
    boolean isCreateSpace;
}
