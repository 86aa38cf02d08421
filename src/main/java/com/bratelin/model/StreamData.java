package com.bratelin.model;

import java.io.Serializable;

/**
 * The data of a legacy Stream; nothing reads it.
 */
public class StreamData implements Serializable {
}
