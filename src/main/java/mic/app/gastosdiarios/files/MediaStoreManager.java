package mic.app.gastosdiarios.files;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

public class MediaStoreManager {

    public MediaStoreManager(Context context) {
    }

    public boolean copyFile(File source, File destination) {
        return false;
    }

    public Bitmap getBitmap(Uri uri) {
        return null;
    }

    public String getPath(Uri uri) {
        return null;
    }

    public boolean insert(File file) {
        return false;
    }

    public boolean insert(File file, String directory, String name) {
        return false;
    }
}
