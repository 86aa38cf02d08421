package com.bratelin.jsbridge.model;

import com.jalsalio.sdk.domain.field.value.FileValue;

import bratelin.api.file.FileResult;

/**
 * A file a web page asks to open (its file_id, name, size and link), turned into the FileValue the
 * attachment screen shows.
 */
public class AttachmentFile {

    private long fileId;
    private String name;
    private Integer size;
    private FileResult.LinkBean link;

    public FileValue getFileValue() {
        FileValue fileValue = new FileValue(fileId);
        fileValue.setFileId(fileId);
        fileValue.setName(name);
        fileValue.setSize(size);
        fileValue.setLink(link);
        return fileValue;
    }
}
