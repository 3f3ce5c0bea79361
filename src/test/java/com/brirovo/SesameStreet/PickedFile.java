/*
 * Serves one chosen file to anything that resolves its Uris. A test sets the static file and size,
 * query reports them as a single row, and openFile opens that same file.
 */
package com.brirovo.SesameStreet;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The device's media store as the picker hands it on: every content://media Uri is the one file
 * the user picked, with its path, name and size.
 */
public class PickedFile extends ContentProvider {

    /**
     * Set by a test before any Uri is read; query throws NullPointerException if file is still
     * null.
     */
    static File file;
    static long size;

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Uri, projection and selection are ignored: the cursor always has these three columns and
        // exactly one row.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "_display_name", "_size"});
        cursor.addRow(new Object[]{file.getPath(), file.getName(), size});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is ignored and the file is always opened read-only; a missing file
        // raises FileNotFoundException.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
