package util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;

/**
 * The places a rider picked before, kept on the device in SQLite. Each row is latitude,
 * longitude, address, name and the key of the user it belongs to.
 */
public class RecentLocationDb extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "recent_locations.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "recent_locations";

    public RecentLocationDb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "latitude TEXT, longitude TEXT, address TEXT, name TEXT, user_key TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Stores a place the user chose as their newest one; an earlier row of the same address for the
     * same user is replaced. A place without a position, an address or a user is not stored.
     */
    public void addRecentLocation(LatLng latLng, String address, String name, String userKey) {
        if (latLng == null || address == null || address.isEmpty() || userKey == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE, "address = ? AND user_key = ?", new String[]{address, userKey});
        ContentValues row = new ContentValues();
        row.put("latitude", String.valueOf(latLng.latitude));
        row.put("longitude", String.valueOf(latLng.longitude));
        row.put("address", address);
        row.put("name", name);
        row.put("user_key", userKey);
        db.insert(TABLE, null, row);
    }

    /**
     * All stored places, newest first, each as the array [latitude, longitude, address, name,
     * user key].
     */
    public JSONArray getRecentLocations() {
        JSONArray rows = new JSONArray();
        try (Cursor cursor = getReadableDatabase().query(TABLE,
                new String[]{"latitude", "longitude", "address", "name", "user_key"},
                null, null, null, null, "_id DESC")) {
            while (cursor.moveToNext()) {
                JSONArray row = new JSONArray();
                for (int i = 0; i < 5; i++) {
                    row.put(cursor.isNull(i) ? "" : cursor.getString(i));
                }
                rows.put(row);
            }
        }
        return rows;
    }
}
