/*
 * Wraps a version-1 SQLite database of four tables. Wallpapers seen in the lists are upserted by
 * id with a type tag and wiped by refreshData. Favourite wallpapers and ringtones are toggled by
 * id and read back sorted by rowid. Colours are a plain list, replaced by clearing and re-adding.
 * Detail updates touch both wallpaper tables, so favourites show the latest counts.
 */
package ava.ringtone.nation.DBHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ava.ringtone.nation.Item.ColorItem;
import ava.ringtone.nation.Item.DownloadItem;
import ava.ringtone.nation.Item.WallpaperItem;

import java.util.ArrayList;

/**
 * The app's SQLite store: wallpapers seen in the lists, the wallpaper colours, and the favourite wallpapers and ringtones.
 */
public class DbHelper extends SQLiteOpenHelper {
    /**
     * Shared by wallpapers and fav_wallpapers; getFavouriteWallpapers reads columns by these
     * positions, from 0 for id to 8 for size, so reordering here changes what that read returns.
     */
    private static final String WALL_COLUMNS = "id TEXT PRIMARY KEY, image TEXT, category_name TEXT, color_ids TEXT, tags TEXT, "
            + "total_views TEXT, total_download TEXT, resolution TEXT, size TEXT";

    public DbHelper(Context context) {
        // onCreate runs only when the database file is first created; an existing file keeps its
        // tables.
        super(context, "ringtone_nation.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only wallpapers gets the extra type column, placed after the shared ones.
        db.execSQL("CREATE TABLE wallpapers (" + WALL_COLUMNS + ", type TEXT)");
        db.execSQL("CREATE TABLE fav_wallpapers (" + WALL_COLUMNS + ")");
        // The table has no key, so adding the same colour twice stores two rows;
        // clearWallpaperColors is how the set is replaced.
        db.execSQL("CREATE TABLE wallpaper_colors (color_id TEXT, color_name TEXT, color_hex TEXT)");
        db.execSQL("CREATE TABLE fav_ringtones (id TEXT PRIMARY KEY, name TEXT, url TEXT, category_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Builds the column values shared by the list and favourite tables; insertWallpaper adds type
     * separately.
     */
    private static ContentValues wallpaperValues(WallpaperItem item) {
        ContentValues values = new ContentValues();
        values.put("id", item.getId());
        values.put("image", item.getImageUrl());
        values.put("category_name", item.getCategoryName());
        values.put("color_ids", item.getColorIds());
        values.put("tags", item.getTags());
        values.put("total_views", item.getTotalViews());
        values.put("total_download", item.getTotalDownloads());
        values.put("resolution", item.getResolution());
        values.put("size", item.getSize());
        return values;
    }

    public void insertWallpaper(WallpaperItem item, String type) {
        ContentValues values = wallpaperValues(item);
        values.put("type", type);
        // CONFLICT_REPLACE makes this an upsert on id: seeing the same wallpaper again replaces
        // its whole row, type included.
        getWritableDatabase().insertWithOnConflict("wallpapers", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateWallpaperDetails(String id, String totalViews, String totalDownloads, String resolution, String size) {
        ContentValues values = new ContentValues();
        values.put("total_views", totalViews);
        values.put("total_download", totalDownloads);
        values.put("resolution", resolution);
        values.put("size", size);
        // Matches by id in both tables; where the id is absent, that table is unchanged.
        getWritableDatabase().update("wallpapers", values, "id = ?", new String[]{id});
        getWritableDatabase().update("fav_wallpapers", values, "id = ?", new String[]{id});
    }

    public void addWallpaperColor(ColorItem color) {
        ContentValues values = new ContentValues();
        values.put("color_id", color.getColorId());
        values.put("color_name", color.getColorName());
        values.put("color_hex", color.getColorHex());
        getWritableDatabase().insert("wallpaper_colors", null, values);
    }

    public void clearWallpaperColors() {
        getWritableDatabase().delete("wallpaper_colors", null, null);
    }

    // A new config means new lists: the wallpapers kept from the old ones are dropped; favourites stay.
    public void refreshData() {
        getWritableDatabase().delete("wallpapers", null, null);
    }

    public boolean isFavouriteWallpaper(String id) {
        return exists("fav_wallpapers", id);
    }

    /**
     * Checks, then deletes or inserts, and returns the new state (true means it is now a
     * favourite); the check comes first because the plain insert would collide with the primary
     * key.
     */
    public boolean toggleFavouriteWallpaper(WallpaperItem item) {
        if (isFavouriteWallpaper(item.getId())) {
            getWritableDatabase().delete("fav_wallpapers", "id = ?", new String[]{item.getId()});
            return false;
        }
        getWritableDatabase().insert("fav_wallpapers", null, wallpaperValues(item));
        return true;
    }

    public ArrayList<WallpaperItem> getFavouriteWallpapers() {
        ArrayList<WallpaperItem> list = new ArrayList<>();
        // Sorted by rowid; a new row normally gets a rowid above the existing ones, so newer
        // favourites come later.
        try (Cursor c = getReadableDatabase().query("fav_wallpapers", null, null, null, null, null, "rowid")) {
            while (c.moveToNext()) {
                WallpaperItem item = new WallpaperItem();
                // These positions match WALL_COLUMNS because fav_wallpapers has exactly those
                // columns.
                item.setId(c.getString(0));
                item.setImageUrl(c.getString(1));
                item.setCategoryName(c.getString(2));
                item.setColorIds(c.getString(3));
                item.setTags(c.getString(4));
                item.setTotalViews(c.getString(5));
                item.setTotalDownloads(c.getString(6));
                item.setResolution(c.getString(7));
                item.setSize(c.getString(8));
                list.add(item);
            }
        }
        return list;
    }

    public boolean isFavouriteRingtone(String id) {
        return exists("fav_ringtones", id);
    }

    /**
     * Follows the same toggle pattern as wallpapers; only the id, name, url and category name are
     * stored.
     */
    public boolean toggleFavouriteRingtone(DownloadItem item) {
        if (isFavouriteRingtone(item.getId())) {
            getWritableDatabase().delete("fav_ringtones", "id = ?", new String[]{item.getId()});
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("id", item.getId());
        values.put("name", item.getName());
        values.put("url", item.getUrl());
        values.put("category_name", item.getCategoryName());
        getWritableDatabase().insert("fav_ringtones", null, values);
        return true;
    }

    public ArrayList<DownloadItem> getFavouriteRingtones() {
        ArrayList<DownloadItem> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("fav_ringtones", null, null, null, null, null, "rowid")) {
            while (c.moveToNext()) {
                // The constructor arguments follow the table's column order: id, name, url,
                // category name.
                list.add(new DownloadItem(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
            }
        }
        return list;
    }

    /**
     * True when at least one row has this id; try-with-resources closes the cursor.
     */
    private boolean exists(String table, String id) {
        try (Cursor c = getReadableDatabase().query(table, new String[]{"id"}, "id = ?", new String[]{id}, null, null, null)) {
            return c.moveToFirst();
        }
    }
}
