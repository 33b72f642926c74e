package com.oblalio.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The phone's picture store (MediaStore's images) for tests: its rows kept in SQLite, with the time
 * each was added, as the system's media provider keeps them.
 */
public class PhoneGallery extends ContentProvider {

    private static int added;
    private SQLiteDatabase db;

    /** A new, empty store under MediaStore's authority. */
    static void install() {
        Robolectric.setupContentProvider(PhoneGallery.class, MediaStore.AUTHORITY);
    }

    /** A picture of this size in this folder of the phone's storage, added to the store after those before. */
    static String picture(String folder, String name, int width, int height) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        write(file, width, height);
        return add(file);
    }

    /** A picture file of this size, as the camera writes it. */
    static void write(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The file, added to the store after those before. */
    static String add(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.DATE_ADDED, ++added);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    /** The user taps the photo picker's cell at this position: 0 is the camera, then the newest photo first. */
    static void tap(Activity picker, int position) {
        GridView grid = (GridView) picker.findViewById(R.id.weme_id_select_img_grid_image);
        shadowOf(Looper.getMainLooper()).idle();
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        cell.findViewById(position == 0 ? R.id.weme_rl_select_img_gridview_item_other : R.id.weme_id_select_img_gridview_item_main_frame_layout)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, mime_type TEXT,"
                + " date_added INTEGER DEFAULT (strftime('%s', 'now')))");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("images", null, values));
    }

    @Override
    public String getType(Uri uri) {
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
