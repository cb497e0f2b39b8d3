/*
 * Keeps one process-wide DatabaseManager that owns a single DatabaseHelper and offers typed reads
 * and writes over its tables. Each method gets its DAO through the helper, then runs an OrmLite
 * query, an insert-or-update or a delete. On a java.sql.SQLException it prints the trace and
 * either returns null (for reads) or does nothing (for writes). The reset methods pair a helper
 * table reset or a bulk delete with a bulk insert. getInstance or init must be called with a
 * Context before use; only the first Context builds the helper, and later ones are ignored.
 */
package us.elrotro.colormatch.android.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import us.elrotro.colormatch.android.model.CustomColor;
import us.elrotro.colormatch.android.model.DatabasePrefs;
import us.elrotro.colormatch.android.model.FavouriteColor;
import us.elrotro.colormatch.android.model.ListState;
import us.elrotro.colormatch.android.model.PaintingColor;
import us.elrotro.colormatch.android.model.PaintingColorsForPicture;
import us.elrotro.colormatch.android.model.Shop;

public class DatabaseManager {

    /**
     * Created at most once by init and never cleared in this class, so every caller shares the
     * same helper.
     */
    static private DatabaseManager instance;
    private DatabaseHelper helper;

    /**
     * Initialises the static DatabaseManager with the given context.
     */
    static public void init(Context ctx) {
        // Returns without doing anything when an instance already exists, so calling init twice is
        // harmless.
        if (null == instance) {
            instance = new DatabaseManager(ctx);
        }
    }

    /**
     * Method to ensure there is only a single instance of the DatabaseManager that was initialised using the context.
     *
     * @param context Context
     * @return Instance of the DatabaseManager.
     */
    static public DatabaseManager getInstance(Context context) {
        if (instance == null) {
            init(context);
        }
        return instance;
    }

    private DatabaseManager(Context ctx) {
        helper = new DatabaseHelper(ctx);
    }

    public DatabaseHelper getHelper() {
        return helper;
    }

    public void resetDatabase() {
        getHelper().resetDatabase();
    }

    /* SHOPS */

    public Shop getShopWithId(int id) {
        List<Shop> data = null;
        Shop shop = null;
        try {
            // Filters on the "id" column with an int rather than using queryForId, because the
            // DAO's id type is String. It returns the first match, or null when no row matches or
            // the query fails; for example, id 5 with no such row gives null.
            data = getHelper().getShopDao().queryBuilder().where().eq("id", id).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (data != null && !data.isEmpty()) {
            shop = data.get(0);
        }
        return shop;
    }

    public List<Shop> getAllShops() {
        List<Shop> data = null;
        try {
            // Sorted by name in ascending order. An empty table gives an empty list, while a
            // failed query gives null.
            data = getHelper().getShopDao().queryBuilder().orderBy("name", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return data;
    }

    public void createOrUpdateShops(final List<Shop> array) {
        try {
            final Dao<Shop, String> dao = getHelper().getShopDao();
            // callBatchTasks runs the whole loop as one batch rather than as separate writes.
            // createOrUpdate inserts a shop whose id is absent and updates it otherwise. The catch
            // takes Exception because the Callable may throw anything; a null list fails inside
            // call() and is caught and printed there.
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (Shop shop : array) {
                        dao.createOrUpdate(shop);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void createOrUpdateShop(Shop data) {
        try {
            getHelper().getShopDao().createOrUpdate(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The shop table is rebuilt empty first, so afterwards it holds only the given shops; passing
     * an empty list leaves it empty.
     */
    public void resetShops(ArrayList<Shop> array) {
        getHelper().resetShopsDatabase();
        createOrUpdateShops(array);
    }

    /* COLORS */

    public void createOrUpdateColors(final ArrayList<CustomColor> array) {
        try {
            final Dao<CustomColor, String> dao = getHelper().getColorDao();
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (CustomColor color : array) {
                        dao.createOrUpdate(color);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The palette number is matched against the "type" column, and results are sorted by name.
     */
    public List<CustomColor> getAllColorsWithType(int palette) {
        List<CustomColor> data = null;
        try {
            data = getHelper().getColorDao()
                    .query(getHelper().getColorDao().queryBuilder().orderBy("name", true).where().eq("type", palette).prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return data;
    }

    public ArrayList<CustomColor> getAllColors() {
        ArrayList<CustomColor> data = null;
        try {
            data = (ArrayList<CustomColor>)getHelper().getColorDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return data;
    }

    public ArrayList<CustomColor> getColorsWithIds(ArrayList<String> ids) {
        List<CustomColor> data = null;
        try {
            // The given strings are matched against the "notation" column rather than the DAO id,
            // and no ordering is applied.
            data = getHelper().getColorDao().query(getHelper().getColorDao().queryBuilder().where().in("notation", ids).prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return (ArrayList) data;
    }

    public ArrayList<CustomColor> getColorsWithNames(ArrayList<String> names) {
        List<CustomColor> data = null;
        try {
            // Only rows whose name is in the list are returned, sorted by name.
            data = getHelper().getColorDao().query(getHelper().getColorDao().queryBuilder().orderBy("name", true).where().in("name", names).prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return (ArrayList) data;
    }

    public CustomColor getColorWithId(String id) {
        CustomColor data = null;
        try {
            data = getHelper().getColorDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Deletes every color whose "type" equals palette, then inserts or updates the given list. The
     * insert still runs if the delete failed; in that case matching rows are updated in place and
     * old rows of that palette remain.
     */
    public void resetColorsWithPalette(int palette, ArrayList<CustomColor> array) {
        try {
            DeleteBuilder<CustomColor, String> builder = getHelper().getColorDao().deleteBuilder();
            builder.where().eq("type", palette);
            getHelper().getColorDao().delete(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        createOrUpdateColors(array);
    }

    /* DB Preferences */

    public DatabasePrefs getDBPrefs() {
        DatabasePrefs data = null;
        try {
            // Preferences live in a single row keyed "db". The result is null until
            // createOrUpdateDBPrefs has stored it.
            data = getHelper().getDBDao().queryForId("db");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return data;
    }

    public void createOrUpdateDBPrefs(DatabasePrefs prefs) {
        // The id is forced to "db" on the passed object, so every save overwrites that one row
        // instead of adding another.
        prefs.setId("db");
        try {
            getHelper().getDBDao().createOrUpdate(prefs);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /* FAVOURITE COLORS */

    public ArrayList<FavouriteColor> getAllFavouriteColors() {
        List<FavouriteColor> data = null;
        try {
            // Favourites are returned sorted by name in ascending order.
            data = getHelper().getFavouriteDao().query(getHelper().getFavouriteDao().queryBuilder().orderBy("name", true).prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return (ArrayList) data;
    }

    public void createOrUpdateFavourite(FavouriteColor favColor) {
        try {
            getHelper().getFavouriteDao().createOrUpdate(favColor);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteFavourite(FavouriteColor fav) {
        try {
            // The delete matches the row by the id held in the given object.
            getHelper().getFavouriteDao().delete(fav);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /* Painting colors */

    public ArrayList<PaintingColor> getAllPaintingColors() {
        List<PaintingColor> data = null;
        try {
            // No ordering is applied, so the order is whatever the database returns.
            data = getHelper().getPaintingDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return (ArrayList) data;
    }

    public void createOrUpdatePainting(PaintingColor pColor) {
        try {
            getHelper().getPaintingDao().createOrUpdate(pColor);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deletePainting(PaintingColor pColor) {
        try {
            getHelper().getPaintingDao().delete(pColor);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllPaintingColors() {
        try {
            // A delete builder with no where clause removes every painting row while keeping the
            // table itself.
            getHelper().getPaintingDao().delete(getHelper().getPaintingDao().deleteBuilder().prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void createOrUpdateColorsForPicture(PaintingColorsForPicture colors) {
        try {
            getHelper().getColorsForPictureDao().createOrUpdate(colors);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public PaintingColorsForPicture getColorsForPictureWithId(String imageName) {
        PaintingColorsForPicture data = null;
        try {
            // Pictures are looked up by their image name, which serves as the DAO id; null means
            // no colors have been saved for that picture.
            data = getHelper().getColorsForPictureDao().queryForId(imageName);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return data;
    }

    public ListState getListStateWithId(String id) {
        ListState data = null;
        try {
            // Returns null when no state has been stored under this id.
            data = getHelper().getListStateDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return data;
    }

    public void createOrUpdateListState(ListState state) {
        try {
            // Inserts the state when its id is new and replaces the stored row otherwise.
            getHelper().getListStateDao().createOrUpdate(state);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
