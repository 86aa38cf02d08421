/*
 * Holds only a file id, which can be read but has no setter.
 */
package com.bratelin.model2;

public class File {

    private int fileId;

    public int getFileId() {
        return fileId;
    }
}
