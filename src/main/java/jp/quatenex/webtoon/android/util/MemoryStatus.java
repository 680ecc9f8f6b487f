package jp.quatenex.webtoon.android.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class MemoryStatus {

    /**
     * Free bytes on external storage that an app may use.
     */
    public static long getAvailableExternalMemorySize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }
}
