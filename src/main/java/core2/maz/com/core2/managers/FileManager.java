package core2.maz.com.core2.managers;

import android.content.Context;

import core2.maz.com.core2.Core2Application;

import java.io.File;

/** Files the app keeps on external storage (downloads under .Videos/<cid>.mp4). */
public final class FileManager {
    private FileManager() {
    }

    public static File getExternalDirectory() {
        Context context = Core2Application.getContext();
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    /** The file at that path under the external directory, existing or not. */
    public static File getFile(String path) {
        return new File(getExternalDirectory(), path);
    }

    /** The file at that path, or null when there is none. */
    public static File getFileOnExternalDirectory(String path) {
        File file = getFile(path);
        return file.exists() ? file : null;
    }

    public static boolean checkIfFolderExistsOnExternalDirectory(String path) {
        return getFile(path).exists();
    }
}
