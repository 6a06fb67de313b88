package mic.app.gastosdiarios.files;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The photos of the records as media: copies them, decodes them for display, finds the file of a
 * picture picked in the gallery, and tells the media scanner about the pictures saved.
 */
public class MediaStoreManager {

    private static final String TAG = "MEDIA_STORE_MANAGER";
    // Longest side a photo is decoded at; a camera photo is several times larger than a screen.
    private static final int MAX_SIZE = 1600;

    private final Context context;

    public MediaStoreManager(Context context) {
        this.context = context;
    }

    public boolean copyFile(File source, File destination) {
        // The same copy as the backups: false when either file can't be opened.
        return new BackupManager(context).copyFile(source, destination);
    }

    /**
     * The picture of a file:// or content:// Uri, scaled down by powers of two to at most MAX_SIZE;
     * null when it can't be read.
     */
    public Bitmap getBitmap(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass reads only the size into outWidth and outHeight and returns no bitmap. The
            // stream is opened again for the real decode, since this one is consumed.
            options.inJustDecodeBounds = true;
            decode(uri, options);
            options.inSampleSize = 1;
            // A 4000 x 3000 photo: 4000/1 and 4000/2 exceed 1600, but 4000/4 = 1000 doesn't, so it
            // is decoded at 1000 x 750. Unreadable bounds leave the size at -1, so the loop
            // doesn't run.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return decode(uri, options);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "getBitmap(): " + e.getMessage());
            return null;
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * The file path of a picked picture: a file:// Uri holds it, a content:// Uri of the media store
     * has it in its DATA column. Null when it has none.
     */
    public String getPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // The cursor may be null, and the DATA column may hold null; either way the result is
        // null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // A provider without a DATA column throws IllegalArgumentException, which reaches
                // the caller.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        }
        return null;
    }

    /**
     * Asks the media scanner to index a picture saved in the pictures folder.
     */
    public boolean insert(File file) {
        if (!file.exists()) {
            return false;
        }
        // With no callback this doesn't wait: true means the scan was requested, not that it
        // finished.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        return true;
    }

    /**
     * Saves a copy of the file as name in directory (the app's pictures folder) and indexes it.
     */
    public boolean insert(File file, String directory, String name) {
        File destination = new File(directory, name);
        // No scan when the copy fails.
        return copyFile(file, destination) && insert(destination);
    }
}
