package com.bratelin.model2;

/**
 * The server's answer to this request; nothing reads it.
 */
public class PermissionResult {
}
