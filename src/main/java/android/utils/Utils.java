package android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small helpers shared by the screens: message dialog, opening a link, saving an image.
 */
public class Utils {

    /**
     * Shows a dialog with the title, the text and one OK button that calls the listener.
     */
    public static void showMessage(Context context, String title, String text,
                                   DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    /**
     * Opens the url in whatever app handles it (the browser for web links).
     */
    public static void startBrowser(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Makes the directory dir under the external storage root if it is not there yet.
     * Returns true when the directory exists afterwards.
     */
    public static boolean _createDirIfNotExists(String dir) {
        File file = new File(Environment.getExternalStorageDirectory(), dir);
        if (!file.exists()) {
            return file.mkdirs();
        }
        return file.isDirectory();
    }

    /**
     * Writes the bitmap to path as a JPEG. Returns true when the file was written.
     */
    public static boolean _saveBitmap(Context context, Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
