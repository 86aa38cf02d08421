package com.jalsalio.sdk.domain;

import java.io.Serializable;

/**
 * The value of a sub_app field.
 */
public class SubApp implements Serializable {
}
