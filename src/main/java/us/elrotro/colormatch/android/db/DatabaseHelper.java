/*
 * Opens the app's SQLite file through OrmLite and builds the seven model tables when the file is
 * first created. On any version change it drops and recreates every table, which discards all
 * stored rows. resetDatabase runs the same drop-then-create sequence on demand, and
 * resetShopsDatabase does it for the shop table alone. Each DAO is created on the first call to
 * its getter and cached in a field. close() clears those caches so the next getter call builds a
 * fresh DAO, which means callers should go through the getters rather than the fields.
 */
package us.elrotro.colormatch.android.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import us.elrotro.colormatch.android.model.CustomColor;
import us.elrotro.colormatch.android.model.DatabasePrefs;
import us.elrotro.colormatch.android.model.FavouriteColor;
import us.elrotro.colormatch.android.model.ListState;
import us.elrotro.colormatch.android.model.PaintingColor;
import us.elrotro.colormatch.android.model.PaintingColorsForPicture;
import us.elrotro.colormatch.android.model.Shop;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "ColorMatch.sqlite";
    /**
     * Any change to this number makes the platform call onUpgrade, which wipes every table; for
     * example, a file stored at 31 and opened with 32 loses all its rows.
     */
    private static final int DATABASE_VERSION = 32;

    /**
     * Null means the DAO has not been built yet, or was cleared by close(); only the matching
     * getter fills it.
     */
    private Dao<DatabasePrefs, String> dbDao = null;
    private Dao<Shop, String> shopDao = null;
    private Dao<CustomColor, String> colorDao = null;
    private Dao<FavouriteColor, String> favouriteDao = null;
    private Dao<PaintingColor, String> paintingDao = null;
    private Dao<PaintingColorsForPicture, String> colorsForPictureDao = null;
    private Dao<ListState, String> listStateDao = null;

    public DatabaseHelper(Context context) {
        // The null cursor factory makes the platform use its default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Either SQLException is rethrown, so a failed creation is not committed and the next open
        // tries again.
        try {
            // createTable issues a plain create, not an if-not-exists one, so these steps rely on
            // onCreate running only for a fresh file or right after the drops in onUpgrade.
            TableUtils.createTable(connectionSource, DatabasePrefs.class);
            TableUtils.createTable(connectionSource, Shop.class);
            TableUtils.createTable(connectionSource, CustomColor.class);
            TableUtils.createTable(connectionSource, FavouriteColor.class);
            TableUtils.createTable(connectionSource, PaintingColor.class);
            TableUtils.createTable(connectionSource, PaintingColorsForPicture.class);
            TableUtils.createTable(connectionSource, ListState.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        } catch (java.sql.SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag ignores errors, so a table that is already missing does not stop the
            // sequence. oldVersion and newVersion are not read, so every upgrade path ends in the
            // same wipe.
            TableUtils.dropTable(connectionSource, DatabasePrefs.class, true);
            TableUtils.dropTable(connectionSource, Shop.class, true);
            TableUtils.dropTable(connectionSource, CustomColor.class, true);
            TableUtils.dropTable(connectionSource, FavouriteColor.class, true);
            TableUtils.dropTable(connectionSource, PaintingColor.class, true);
            TableUtils.dropTable(connectionSource, PaintingColorsForPicture.class, true);
            TableUtils.dropTable(connectionSource, ListState.class, true);
            // Tables are rebuilt by reusing onCreate. A failure there arrives as a
            // RuntimeException, which is neither SQLException type, so it passes through both
            // catch blocks to the caller.
            onCreate(db, connectionSource);

        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "exception during onUpgrade", e);
            throw new RuntimeException(e);
        } catch (java.sql.SQLException e) {
            // A java.sql.SQLException from the drops or table utilities is printed here and not
            // rethrown, so onUpgrade returns normally.
            e.printStackTrace();
        }
    }

    /**
     * Use this function to reset the database and clear the data from all the tables.
     */
    public void resetDatabase() {
        // An exception stops the sequence at the failing table and is only printed. Tables dropped
        // before that point stay dropped, and the method returns normally.
        try {
            TableUtils.dropTable(connectionSource, DatabasePrefs.class, true);
            TableUtils.dropTable(connectionSource, Shop.class, true);
            TableUtils.dropTable(connectionSource, CustomColor.class, true);
            TableUtils.dropTable(connectionSource, FavouriteColor.class, true);
            TableUtils.dropTable(connectionSource, PaintingColor.class, true);
            TableUtils.dropTable(connectionSource, PaintingColorsForPicture.class, true);
            TableUtils.dropTable(connectionSource, ListState.class, true);

            // Creation starts only after every drop has run, so every table is empty when this
            // completes.
            TableUtils.createTable(connectionSource, DatabasePrefs.class);
            TableUtils.createTable(connectionSource, Shop.class);
            TableUtils.createTable(connectionSource, CustomColor.class);
            TableUtils.createTable(connectionSource, FavouriteColor.class);
            TableUtils.createTable(connectionSource, PaintingColor.class);
            TableUtils.createTable(connectionSource, PaintingColorsForPicture.class);
            TableUtils.createTable(connectionSource, ListState.class);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties only the shop table by dropping and recreating it, leaving the other six tables
     * untouched.
     */
    public void resetShopsDatabase() {
        try {
            TableUtils.dropTable(connectionSource, Shop.class, true);
            TableUtils.createTable(connectionSource, Shop.class);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        // The DAO fields are cleared after the superclass close, so a later getter call builds a
        // new DAO instead of returning one bound to the closed helper.
        super.close();
        shopDao = null;
        colorDao = null;
        dbDao = null;
        favouriteDao = null;
        paintingDao = null;
        colorsForPictureDao = null;
        listStateDao = null;
    }

    /**
     * On the first call this asks OrmLite for the DAO and caches it. If creation fails, the trace
     * is printed and null is returned, the field stays null, and the next call tries again. The
     * other getters follow the same pattern.
     */
    public Dao<DatabasePrefs, String> getDBDao() {
        if (dbDao == null) {
            try {
                dbDao = getDao(DatabasePrefs.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return dbDao;
    }

    public Dao<Shop, String> getShopDao() {
        if (shopDao == null) {
            try {
                shopDao = getDao(Shop.class);
                // Of the DAOs built here, only the shop DAO turns on OrmLite's object cache.
                // Repeated reads of the same shop id can therefore hand back the same Java
                // instance.
                shopDao.setObjectCache(true);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return shopDao;
    }

    public Dao<CustomColor, String> getColorDao() {
        if (colorDao == null) {
            try {
                colorDao = getDao(CustomColor.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return colorDao;
    }

    public Dao<FavouriteColor, String> getFavouriteDao() {
        if (favouriteDao == null) {
            try {
                favouriteDao = getDao(FavouriteColor.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return favouriteDao;
    }

    public Dao<PaintingColor, String> getPaintingDao() {
        if (paintingDao == null) {
            try {
                paintingDao = getDao(PaintingColor.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return paintingDao;
    }

    public Dao<PaintingColorsForPicture, String> getColorsForPictureDao() {
        if (colorsForPictureDao == null) {
            try {
                colorsForPictureDao = getDao(PaintingColorsForPicture.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return colorsForPictureDao;
    }

    public Dao<ListState, String> getListStateDao() {
        if (listStateDao == null) {
            try {
                listStateDao = getDao(ListState.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return listStateDao;
    }
}
