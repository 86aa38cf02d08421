package com.bratelin.model2;

import java.io.Serializable;

/**
 * The source of a cover image thumbnail; nothing reads it.
 */
public class CoverImageSource implements Serializable {
}
