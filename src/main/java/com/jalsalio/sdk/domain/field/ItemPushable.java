/*
 * Lets a field add its entries to a shared push payload map and expose the value objects behind
 * them.
 */
package com.jalsalio.sdk.domain.field;

import java.util.HashMap;
import java.util.List;

public interface ItemPushable {

    HashMap<String, Object> getPushData(HashMap<String, Object> pushData);

    List<? extends Pushable> getPushables();
}
