package unnamed;

import com.solrerel.voice.EvdenexIMApp;

/**
 * Opens the database of one band (by its address) and hands out its DAOs.
 */
public final class BraceletDbManager {
    public static final String[] TABLES = {"tb_step", "tb_sleep", "tb_heart", "tb_bp", "tb_bo", "tb_temp"};

    public final DatabaseManager.DbHelper dbHelper;

    public BraceletDbManager(String mac) {
        dbHelper = new DatabaseManager.DbHelper(EvdenexIMApp.getInstance().getAppContext(),
                "bracelet_" + mac.replace(":", "") + ".db");
    }

    public StepDao getStepDao() {
        return new StepDao(dbHelper);
    }

    public SleepDao getSleepDao() {
        return new SleepDao(dbHelper);
    }

    public HeartDao getHeartDao() {
        return new HeartDao(dbHelper);
    }

    public BpDao getBpDao() {
        return new BpDao(dbHelper);
    }

    public BoDao getBoDao() {
        return new BoDao(dbHelper);
    }

    public TempDao getTempDao() {
        return new TempDao(dbHelper);
    }

    /** Deletes every stored record of this band. */
    public void clear() {
        for (String table : TABLES) {
            dbHelper.getWriteDatabase().delete(table, null, null);
        }
    }

    public void close() {
        dbHelper.close();
    }
}
