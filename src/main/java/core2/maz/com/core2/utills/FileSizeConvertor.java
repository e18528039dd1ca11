package core2.maz.com.core2.utills;

import java.util.Locale;

/** A byte count as people read it: 512 B, 1.5 KB, 2.3 MB, 1.1 GB. */
public final class FileSizeConvertor {
    private FileSizeConvertor() {
    }

    public static String getSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = -1;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }
}
