/*
 * Sums the on-disk byte lengths of a list of paths and turns the total into a two-decimal kilobyte
 * or megabyte string; getFormatFileSize builds on calculateFileSize.
 */
package com.bratelin.photopicker.util;

import com.bratelin.tools.HBUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class FileUtils {

    private FileUtils() {
    }

    /**
     * 传入要计算的图片路径
     */
    public static int calculateFileSize(List<String> pathList) {
        int totalSize = 0;
        // When HBUtils.isEmpty reports the list empty the total stays 0; a path naming no existing
        // file adds 0, since File.length returns 0 for it.
        if (HBUtils.isEmpty(pathList)) {
            totalSize = 0;
        } else {
            for (String path : pathList) {
                File file = new File(path);
                totalSize += file.length();
            }
        }
        return totalSize;
    }

    public static String getFormatFileSize(List<String> pathList) {
        float size = calculateFileSize(pathList);
        DecimalFormat dFormat = new DecimalFormat("0.00");
        String formattedSize;
        // Megabytes are used only above 1024 KB: 2,097,152 bytes is 2048 KB and gives "2.00M",
        // while exactly 1,048,576 bytes gives "1024.00K".
        if ((size / 1024) > 1024) {
            formattedSize = dFormat.format(size / 1024 / 1024) + "M";
        } else {
            formattedSize = dFormat.format(size / 1024) + "K";
        }
        return formattedSize;
    }

}
