/*
 * Resolves file uris directly, storage-provider document ids to paths on primary external storage,
 * media-provider document ids through an _ID lookup in the matching media table, and other content
 * uris by querying their DATA column.
 */
package com.norsalix.schoolmanager;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

// The file path of a picked file:// or content:// uri, or null when it has none
public class GetUriPath
{
    public static String getPath(Context context, Uri uri)
    {
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        if (!"content".equalsIgnoreCase(uri.getScheme()))
            return null;
        if (DocumentsContract.isDocumentUri(context, uri))
        {
            // A document id such as "primary:DCIM/a.jpg" splits into ["primary", "DCIM/a.jpg"] and
            // gives the external storage folder plus "/DCIM/a.jpg"; any other volume gives null.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority()))
                return "primary".equalsIgnoreCase(split[0]) && split.length > 1 ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1)
            {
                // "image:42" looks up _ID 42 in the images table, "video:..." in the video table,
                // and any other type in the external files table.
                Uri contentUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Files.getContentUri("external");
                return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            }
            return null;
        }
        return getDataColumn(context, uri, null, null);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs)
    {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // A null cursor or no rows gives null, and runtime errors such as a missing DATA column
        // are logged and also give null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null))
        {
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
