package com.bratelin.tools;

/** The name some callers use for BitmapUtils. */
public class BitmapUtil extends BitmapUtils {
}
