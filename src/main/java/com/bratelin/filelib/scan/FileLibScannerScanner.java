/*
 * Lists, deletes and searches files off the main thread, with each call starting its own
 * AsyncTask. showFileList reads one directory and sorts its entries newest first. It turns each
 * entry into an SDK File record holding a formatted time, its size, path and a random id, plus a
 * duration for audio or video; the listener then receives the list on the main thread. deleteFile
 * removes each given path and then shows a toast. searchFile filters an already loaded list by
 * name.
 */
package com.bratelin.filelib.scan;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.filelib.controller.AudioRecorderUtils;
import com.bratelin.filelib.util.MediaUtil;
import com.bratelin.tools.FileUtils;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.jalsalio.sdk.domain.File;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * 文件扫描器 , 异步方法完全靠 AsyncTask 实现
 */
public class FileLibScannerScanner implements IFileLibScanner
{
    private final static String TAG = "FileLibScannerScanner";
    private Context context;

    public FileLibScannerScanner(Context context)
    {
        this.context = context;
    }




    @Override
    public void showFileList(final String path, final OnFileScannerListener onFileScannerListener)
    {

        new AsyncTask<Void, Void, List<File>>()
        {

            @Override
            protected void onPreExecute()
            {
                // onPreExecute runs on the main thread before the background work, so
                // onFileScanStart always fires before onFileScanFinish.
                super.onPreExecute();
                if (onFileScannerListener != null)
                {
                    onFileScannerListener.onFileScanStart();
                }
            }

            @Override
            protected List<File> doInBackground(Void... params)
            {
                FileUtils.createPath(path);
                java.io.File file = new java.io.File(path);

                java.io.File[] files = file.listFiles();
                // listFiles returns null when the path is not a directory or cannot be read.
                // Swapping in an empty array lets the code below finish with an empty result
                // instead of throwing.
                if (files == null)
                {
                    files = new java.io.File[0];
                }



                // Copied into a mutable ArrayList so that Collections.sort can reorder it.
                ArrayList<java.io.File> filesList = new ArrayList<>(Arrays.asList(files));

                Collections.sort(filesList, new Comparator<java.io.File>()
                {

                    @Override
                    public int compare(java.io.File o1, java.io.File o2)
                    {
                        // Sorts by modification time, newest first: a file changed at 2000 ms
                        // sorts before one changed at 1000 ms. Equal times return 0, and because
                        // Collections.sort is stable those files keep their listing order.
                        return o1.lastModified() > o2.lastModified() ? -1
                                : o1.lastModified() < o2.lastModified() ? 1 : 0;
                    }
                });

                List<File> fileList = new ArrayList<>(filesList.size());
                for (java.io.File f : filesList)
                {
                    // The byte length is narrowed to int, so sizes above Integer.MAX_VALUE keep
                    // only their low 32 bits.
                    File fileItem = new File(f.getName(), HBUtils.convertTimeStamp(f.lastModified(), "yyyy-MM-dd HH:mm"), (int) f.length());

                    fileItem.setSourceLink(f.getPath());

                    // A new random UUID with its hyphens removed, giving 32 hex characters. Ids
                    // therefore differ on every scan and cannot identify a file between scans.
                    String uuid = UUID.randomUUID().toString().replace("-", "");
                    fileItem.setUuid(uuid);

                    LogUtil.d(TAG, "doInBackground: uuid =" + uuid);
                    LogUtil.d(TAG, "doInBackground: path = " + f.getPath());

                    // Only audio and video items get a duration, read one file at a time in the
                    // background.
                    if (fileItem.getType() == File.Type.VIDEO || fileItem.getType() == File.Type.AUDIO)
                    {
                        // A file whose path equals AudioRecorderUtils.savedRecordPath is left out
                        // of the result entirely.
                        if (f.getPath().equals(AudioRecorderUtils.savedRecordPath))
                        {
                            continue;
                        }
                        fileItem.setDuration(MediaUtil.getDuration(context,f.getPath()));
                    }
                    fileList.add(fileItem);

                }

                return fileList;
            }

            @Override
            protected void onPostExecute(List<File> files)
            {
                super.onPostExecute(files);

                // Runs on the main thread with the list built by doInBackground, in sorted order
                // and without any skipped entries.
                if (onFileScannerListener != null)
                {
                    onFileScannerListener.onFileScanFinish(files);
                }
            }
        }.execute();
    }

    @Override
    public void deleteFile(final List<String> pathList)
    {

        // Deletes each path in list order in the background. The toast in onPostExecute appears
        // once, after the whole list has been processed.
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params)
            {

                for(String path: pathList)
                {
                    LogUtil.d(TAG, "doInBackground: deleteFile = "+path);
                    FileUtils.deleteFile(path);

                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                super.onPostExecute(aVoid);

                // onPostExecute runs on the main thread, where a Toast can be shown.
                Toast.makeText(context, R.string.tip_message_delete_file_succeed, Toast.LENGTH_SHORT).show();


            }
        }.execute();

    }

    @Override
    public void searchFile(final List<File> fileList, final String fileName, final OnFileScannerListener onFileScannerListener)
    {

        new AsyncTask<Void, Void, List<File>>(){



            @Override
            protected List<File> doInBackground(Void... params)
            {
                List<File> resultFileList = new ArrayList<File>();

                for(File file : fileList)
                {
                    // Case-insensitive substring match that keeps the input order; for example
                    // "rec" matches "Record1.mp3" but not "audio.mp3". An empty fileName matches
                    // every file.
                    if(file.getName().toLowerCase().contains(fileName.toLowerCase()))
                    {
                        resultFileList.add(file);
                    }
                }

                return resultFileList;
            }

            @Override
            protected void onPostExecute(List<File> files)
            {
                super.onPostExecute(files);
                // A listener is required here because it is called without a null check, and only
                // onFileScanFinish fires.
                onFileScannerListener.onFileScanFinish(files);

            }
        }.execute();




    }




    OnFileScannerListener onFileScannerListener;

    public void setOnFileScannerListener(OnFileScannerListener onFileScannerListener)
    {
        this.onFileScannerListener = onFileScannerListener;
    }




    /**
     * Both callbacks run on the main thread: onFileScanStart before a directory scan begins, and
     * onFileScanFinish with the results.
     */
    public interface OnFileScannerListener
    {
        public void onFileScanStart();

        public void onFileScanFinish(List<File> fileList);


    }
}
