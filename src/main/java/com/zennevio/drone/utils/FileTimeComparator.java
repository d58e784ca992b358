/*
 * Sorts files newest first by modification time; a file that does not exist reports 0 and sorts
 * last.
 */
package com.zennevio.drone.utils;

import java.io.File;
import java.util.Comparator;

/**
 * 文件按修改时间排序，新的在前
 */
public class FileTimeComparator implements Comparator<File> {
    @Override
    public int compare(File a, File b) {
        return Long.compare(b.lastModified(), a.lastModified());
    }
}
