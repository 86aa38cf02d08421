/*
 * Marker interface with no members that bounds the value type of config filters.
 */
package com.bratelin.model2.config.base;

public interface BaseValues {
}
