package com.bratelin.model;

/**
 * A page of space streams as the server returns it; nothing reads it yet.
 */
public class SpaceStreamResult {
}
