package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils;

import java.util.Locale;

public class Utilities {

    /**
     * Formats a size in bytes with 1024 steps, e.g. 512 gives "512 B" and 1572864 gives "1.5 MB".
     */
    public static String getFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
