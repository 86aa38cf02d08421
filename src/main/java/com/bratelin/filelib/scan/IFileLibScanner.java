/*
 * Contract for three file operations: listing a directory, deleting a list of paths and searching
 * an already loaded list by name. Both the scanner and its proxy implement it.
 */
package com.bratelin.filelib.scan;

import com.jalsalio.sdk.domain.File;

import java.util.List;

public interface IFileLibScanner
{
    public void showFileList(final String path, final FileLibScannerScanner.OnFileScannerListener onFileScannerListener);
    public void deleteFile(final List<String> pathList);
    public void searchFile(final List<File> fileList, final String fileName, final FileLibScannerScanner.OnFileScannerListener onFileScannerListener);

}
