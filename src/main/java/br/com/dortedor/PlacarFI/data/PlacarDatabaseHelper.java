/*
 * Defines and builds the app's local SQLite database, placar.db, through SQLiteOpenHelper. Each
 * table's CREATE TABLE statement is held in a final string field. onCreate runs them on a fresh
 * database, and onUpgrade drops and re-runs most of them when the stored version is lower than
 * DATABASE_VERSION. The helper keeps no state beyond these strings, and the framework decides
 * which callback runs. Upgrades discard the contents of dropped tables instead of migrating them,
 * so those rows must be fetched again afterwards.
 */
package br.com.dortedor.PlacarFI.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Package-private, so only code in the data package can create this helper.
 */
class PlacarDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Database version. If you change the database schema, you must increment the database version.
     */
    private static final int DATABASE_VERSION = 2; //DATABASE_VERSION tem que ser maior que a alterior para que ele roda os passos abaixo!

    /**
     * Passing null as the factory selects the default cursor factory. The file is only opened, and
     * onCreate or onUpgrade run, when a readable or writable database is first requested.
     */
    public PlacarDatabaseHelper(Context context) {
        super(context, "placar.db", null, DATABASE_VERSION);
    }

    /**
     * With ON CONFLICT REPLACE on name, inserting a championship whose name already exists deletes
     * the old row and inserts the new one, which gets a fresh _id. SQLite does not enforce VARCHAR
     * lengths, and the BIT columns take numeric affinity.
     */
    final String championshipSql = "CREATE TABLE championship ("
                                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                    + "color VARCHAR(10),"
                                    + "year INTEGER NOT NULL,"
                                    + "step INTEGER NOT NULL,"
                                    + "name VARCHAR(30), "
                                    + "orderChamp INTEGER NOT NULL,"
                                    + "def BIT NOT NULL,"
                                    + "hasClassification BIT NOT NULL,"
                                    + " UNIQUE (name) ON CONFLICT REPLACE);";

    final String championshipAllSql = "CREATE TABLE championshipAll ("
                                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                        + "color VARCHAR(10),"
                                        + "year INTEGER NOT NULL,"
                                        + "name VARCHAR(30), "
                                        + " UNIQUE (name) ON CONFLICT REPLACE);";

    /**
     * Holds one row per (year, step) pair, so saving rounds_count again for the same year and step
     * replaces the earlier row instead of adding a second.
     */
    final String roundsSql = "CREATE TABLE rounds ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                + "year INTEGER NOT NULL,"
                                + "step VARCHAR(5),"
                                + "stepName VARCHAR(50),"
                                + "rounds_count INTEGER NOT NULL, "
                                + " UNIQUE (year, step) ON CONFLICT REPLACE);";

    /**
     * Unlike the other unique tables, a duplicate (year, name) is ignored here. The first row is
     * kept and a later plain insert with the same pair is silently skipped, so its new class or
     * orderSub values are not stored.
     */
    final String subtitleSql = "CREATE TABLE subtitle ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                + "year VARCHAR(10),"
                                + "class TEXT,"
                                + "name TEXT,"
                                + "orderSub VARCHAR(3), "
                                + " UNIQUE (year, name) ON CONFLICT IGNORE);";

    /**
     * Keyed by id_noticia, so fetching the same news item again overwrites its stored copy instead
     * of duplicating it.
     */
    final String newsSql = "CREATE TABLE news ("
                            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + "id_noticia VARCHAR(20), "
                            + "publishDate VARCHAR(20), "
                            + "title TEXT,"
                            + "subtitle TEXT,"
                            + "link TEXT,"
                            + "editoria VARCHAR(10),"
                            + "imagem VARCHAR(50),"
                            + " UNIQUE (id_noticia) ON CONFLICT REPLACE);";

    final String myGamesSql = "CREATE TABLE myGames ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                + "nameGroup VARCHAR(20),"
                                + " UNIQUE (nameGroup) ON CONFLICT REPLACE);";

    final String teamsSql = "CREATE TABLE teams ("
                            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + "id VARCHAR(20),"
                            + "name VARCHAR(100),"
                            + " UNIQUE (id) ON CONFLICT REPLACE);";

    /**
     * Rows are unique per year, step, grp and name. The same name in two groups of one step keeps
     * two rows, while inserting it again in the same group replaces the old row. The jg, pg, sg
     * and vi figures are stored as TEXT, and position is the only INTEGER column besides _id.
     */
    final String classificationSql = "CREATE TABLE classification ("
                                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                        + "year VARCHAR(20), "
                                        + "step TEXT,"
                                        + "grp TEXT,"
                                        + "jg TEXT,"
                                        + "pg TEXT,"
                                        + "sg TEXT,"
                                        + "vi TEXT,"
                                        + "name TEXT,"
                                        + "position INTEGER,"
                                        + "round TEXT,"
                                        + "nameGroup TEXT,"
                                        + "subtitle TEXT,"
                                        + " UNIQUE (year, step, grp, name) ON CONFLICT REPLACE);";

    /**
     * Has no key or unique constraint, so each insert adds another row.
     */
    final String advertisingSql = "CREATE TABLE advertising ("
            + "active BIT NOT NULL);";

    /**
     * Runs once on a brand-new database. No table references another, so the order of these
     * statements carries no dependency.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(newsSql);
        db.execSQL(roundsSql);
        db.execSQL(championshipSql);
        db.execSQL(championshipAllSql);
        db.execSQL(subtitleSql);
        db.execSQL(classificationSql);
        db.execSQL(myGamesSql);
        db.execSQL(teamsSql);
        db.execSQL(advertisingSql);
    }

    /**
     * Runs when the stored version is below DATABASE_VERSION, for example a database saved at
     * version 1 opened with version 2. oldVersion and newVersion are not consulted, so every such
     * upgrade wipes the listed tables whatever the starting version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        // IF EXISTS keeps this step from failing when a table was absent in the older schema.
        db.execSQL("DROP TABLE IF EXISTS championship");
        db.execSQL("DROP TABLE IF EXISTS rounds");
        db.execSQL("DROP TABLE IF EXISTS championshipAll");
        db.execSQL("DROP TABLE IF EXISTS news");
        db.execSQL("DROP TABLE IF EXISTS subtitle");
        db.execSQL("DROP TABLE IF EXISTS classification");
        db.execSQL("DROP TABLE IF EXISTS advertising");

        // Recreating after all drops gives these tables the current schema. myGames and teams are
        // neither dropped nor recreated here, so they keep their rows and their old definitions.
        db.execSQL(newsSql);
        db.execSQL(roundsSql);
        db.execSQL(championshipSql);
        db.execSQL(championshipAllSql);
        db.execSQL(subtitleSql);
        db.execSQL(classificationSql);
        db.execSQL(advertisingSql);
    }
}
