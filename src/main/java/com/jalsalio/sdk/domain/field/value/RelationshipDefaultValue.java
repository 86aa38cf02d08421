/*
 * Serializable holder for a raw list, which starts empty.
 */
package com.jalsalio.sdk.domain.field.value;

import java.io.Serializable;
import java.util.ArrayList;

public class RelationshipDefaultValue implements Serializable {
    private ArrayList value = new ArrayList();
}
