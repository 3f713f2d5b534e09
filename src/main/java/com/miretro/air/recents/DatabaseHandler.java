/*
 * Stores recently played stations in an SQLite table and returns them for the recents list.
 * addStation replaces any row with the same stream URI inside one transaction, so the new row gets
 * a higher autoincrement id. getAllStations sorts by id descending, which puts the most recently
 * added station first.
 */
package com.miretro.air.recents;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miretro.air.objects.MCStation;

import java.util.ArrayList;
import java.util.List;

/**
 * Recent stations, one row per stream URI. Playing a station again moves it to the top.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "recentStations";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_STATIONS = "stations";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // uri is UNIQUE. addStation deletes before inserting so the insert never collides with an
        // existing row.
        db.execSQL("CREATE TABLE " + TABLE_STATIONS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "title TEXT, uri TEXT UNIQUE, artwork TEXT, mime_type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops all saved recents rather than migrating them.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATIONS);
        onCreate(db);
    }

    public void addStation(MCStation station) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", station.title);
        values.put("uri", station.stationUri);
        values.put("artwork", station.stationArtworkUri);
        values.put("mime_type", station.mimeType);
        // Delete and insert share one transaction, so a failure between them cannot lose the
        // station's old row.
        db.beginTransaction();
        try {
            db.delete(TABLE_STATIONS, "uri = ?", new String[]{station.stationUri});
            db.insert(TABLE_STATIONS, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Newest first.
     */
    public List<MCStation> getAllStations() {
        List<MCStation> stations = new ArrayList<>();
        // try-with-resources closes the cursor even if building a station throws.
        try (Cursor cursor = getReadableDatabase().query(TABLE_STATIONS,
                new String[]{"id", "title", "uri", "artwork", "mime_type"}, null, null, null, null, "id DESC")) {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection order: 0 id, 1 title, 2 uri, 3 artwork, 4
                // mime_type.
                MCStation station = new MCStation(cursor.getString(1), cursor.getString(2), cursor.getString(3));
                station.setId(cursor.getInt(0));
                station.setMimeType(cursor.getString(4));
                stations.add(station);
            }
        }
        return stations;
    }
}
