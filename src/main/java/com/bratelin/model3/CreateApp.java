package com.bratelin.model3;

/**
 * Body of an app creation request; it carries nothing of its own.
 */
public class CreateApp {
}
