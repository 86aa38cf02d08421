package com.bratelin.model;

import com.bratelin.model2.Table;

/**
 * The "created_by" user of an item, notification or stream (user_id, name, avatar).
 */
public class CreatedBy extends Table.User {
}
