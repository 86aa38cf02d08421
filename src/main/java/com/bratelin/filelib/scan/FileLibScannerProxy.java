/*
 * Passes every IFileLibScanner call unchanged to a FileLibScannerScanner built from the given
 * context. Callers depend only on the interface, while that scanner runs the background work and
 * calls the supplied listeners.
 */
package com.bratelin.filelib.scan;

import android.content.Context;

import com.jalsalio.sdk.domain.File;

import java.util.List;

public class FileLibScannerProxy implements IFileLibScanner
{
    private FileLibScannerScanner mFileLibScanner;
    private Context context;

    public FileLibScannerProxy(Context context)
    {
        this.context = context;
        // One scanner per proxy, shared by all three forwarding methods.
        mFileLibScanner = new FileLibScannerScanner(context);
    }


    @Override
    public void showFileList(String path, FileLibScannerScanner.OnFileScannerListener onFileScannerListener)
    {
        mFileLibScanner.showFileList(path, onFileScannerListener);


    }

    @Override
    public void deleteFile(List<String> path)
    {
        mFileLibScanner.deleteFile(path);

    }

    @Override
    public void searchFile(List<File> fileList, String fileName, FileLibScannerScanner.OnFileScannerListener onFileScannerListener)
    {
        mFileLibScanner.searchFile(fileList,fileName , onFileScannerListener);

    }


}
