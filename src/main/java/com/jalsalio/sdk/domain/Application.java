package com.jalsalio.sdk.domain;

import java.io.Serializable;

/**
 * An application a relationship field may point to.
 */
public class Application implements Serializable {
}
