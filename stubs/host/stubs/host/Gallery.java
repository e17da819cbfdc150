/*
 * Device stand-in: the phone's gallery (the MediaStore images of external storage), in memory.
 * Robolectric has no media provider; this one keeps each image's row (_id, _data, display name,
 * date, mime type) with its bytes in a file under the external storage directory, and tells the
 * observers of the images' URI of every new image, as the phone's media provider does.
 */
package stubs.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Gallery extends ContentProvider {

    private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.MIME_TYPE};

    private static Gallery installed;
    private final List<Object[]> rows = new ArrayList<>();

    static void install() {
        installed = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** A new image in the gallery under dir (e.g. "Pictures/Screenshots"); returns its path. */
    public static String add(String dir, String name) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        v.put(MediaStore.Images.Media.RELATIVE_PATH, dir);
        Uri uri = installed.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return path(uri);
    }

    /** The file path of an image of the gallery, or null. */
    public static String path(Uri uri) {
        long id = ContentUris.parseId(uri);
        synchronized (installed.rows) {
            for (Object[] r : installed.rows) if ((Long) r[0] == id) return (String) r[1];
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String dir = values.containsKey(MediaStore.Images.Media.RELATIVE_PATH)
                ? values.getAsString(MediaStore.Images.Media.RELATIVE_PATH) : "Pictures";
        File file = new File(new File(Environment.getExternalStorageDirectory(), dir),
                values.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        file.getParentFile().mkdirs();
        try {
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        long id;
        synchronized (rows) {
            id = rows.size() + 1;
            rows.add(new Object[]{id, file.getAbsolutePath(), file.getName(),
                    System.currentTimeMillis() / 1000, values.getAsString(MediaStore.Images.Media.MIME_TYPE)});
        }
        Uri item = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        // the bytes written to the item go to its file (Robolectric's resolver asks this first)
        org.robolectric.Shadows.shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> {
            try {
                return new java.io.FileOutputStream(file);
            } catch (FileNotFoundException e) {
                return null;
            }
        });
        getContext().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        return item;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor c = new MatrixCursor(COLUMNS);
        synchronized (rows) {
            for (int i = rows.size() - 1; i >= 0; i--) c.addRow(rows.get(i));
        }
        return c;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String p = path(uri);
        if (p == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(new File(p), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String p = path(uri);
        synchronized (rows) {
            return rows.removeIf(r -> r[1].equals(p)) ? 1 : 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
