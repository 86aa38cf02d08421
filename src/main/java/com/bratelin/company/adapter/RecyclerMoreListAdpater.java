/*
 * Declares an adapter class that has no fields or methods.
 */
package com.bratelin.company.adapter;

public class RecyclerMoreListAdpater {
}
