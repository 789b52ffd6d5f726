/*
 * Serves files packed in the app's assets through a content provider, turning each URI path into
 * an asset name by dropping its leading slash. Both open methods return the asset's descriptor
 * from the AssetManager kept by onCreate, and query opens it briefly to learn its length before
 * building a one-row metadata cursor. Every type it reports is image/jpeg, and insert, update and
 * delete change nothing.
 */
package com.elmetec.wallpaper.alphabet;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    /**
     * Set in onCreate, which Android calls before the open and query methods that read it.
     */
    private AssetManager assets;

    @Override
    public boolean onCreate() {
        assets = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Strips the leading slash, so a path of "/letters/a.jpg" becomes "letters/a.jpg", the
        // asset-relative name openFd expects.
        String path = uri.getPath().substring(1);

        if (path == null) {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }

        try {
            // openFd works only for assets stored uncompressed in the package; a compressed or
            // absent asset throws an IOException, reported as FileNotFoundException.
            return assets.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // Uses the same path mapping as openAssetFile and ignores mimeTypeFilter and opts, so any
        // requested type gets the raw asset.
        String path = uri.getPath().substring(1);
        if (path == null) {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }

        try {
            return assets.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Zero doubles as "unknown", so an empty asset and one that failed to open are both
        // reported without a size.
        long length = 0;
        String path = uri.getPath().substring(1);
        if (path != null) {
            try {
                AssetFileDescriptor fd = assets.openFd(path);
                if (fd != null) {
                    length = fd.getLength();
                    // Only the length is needed, so the descriptor is closed at once.
                    fd.close();
                }
            } catch (IOException e) {
                // size stays unknown
            }
        }

        // For unknown asset file sizes it should not return the _size column
        String[] cols;
        if (length == 0) {
            cols = new String[]{
                    OpenableColumns.DISPLAY_NAME,
                    android.provider.MediaStore.MediaColumns.MIME_TYPE,
                    android.provider.MediaStore.MediaColumns.DATA,
            };
        } else {
            cols = new String[]{
                    OpenableColumns.DISPLAY_NAME,
                    OpenableColumns.SIZE,
                    android.provider.MediaStore.MediaColumns.MIME_TYPE,
                    android.provider.MediaStore.MediaColumns.DATA,
            };
        }

        final MatrixCursor cursor = new MatrixCursor(cols);
        if (length == 0) {
            // Values follow the order of cols; the display name and the data column both get the
            // last path segment, such as "a.jpg".
            cursor.addRow(new Object[]{
                    uri.getLastPathSegment(),
                    "image/jpeg",
                    uri.getLastPathSegment(),
            });
        } else {
            cursor.addRow(new Object[]{
                    uri.getLastPathSegment(),
                    length,
                    "image/jpeg",
                    uri.getLastPathSegment(),
            });
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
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
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    private static String unableToOpenMessage(Uri uri) {
        // Formats the string resource with the URI as its argument, using the application instance
        // rather than this provider's context.
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }
}
