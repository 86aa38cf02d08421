/*
 * Declares an empty class with no fields or methods.
 */
package com.bratelin.volley.request;

public class Bratelin {

}
