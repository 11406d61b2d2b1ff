/*
 * Exposes the app's SQLite tables through the Android content-provider interface, with one table
 * for each path in PlacarFIContract. Every operation runs the incoming URI through the static
 * matcher, picks the table for the matched code, and passes selection, arguments and values
 * straight to a database obtained from dbHelper. An unmatched URI is reported to FirebaseCrash and
 * thrown as UnsupportedOperationException. Writes call notifyChange on the URI they received, and
 * query registers its cursor on that same URI; this is how open cursors learn that their table
 * changed. All operations rely on dbHelper, which is set in onCreate.
 */
package br.com.dortedor.PlacarFI.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.google.firebase.crash.FirebaseCrash;

public class PlacarFIProvider extends ContentProvider {

    /**
     * Built once when the class loads. Each table code below is reached from two patterns: the
     * bare path, and the path plus one segment.
     */
    private static final UriMatcher uriMatcher = buildUriMatcher();
    /**
     * Set in onCreate and shared by every operation. Each call asks it for a readable or writable
     * database instead of keeping one in a field.
     */
    private PlacarDatabaseHelper dbHelper;

    /**
     * Codes returned by the matcher. Only their distinctness matters, because every switch below
     * picks its table from them.
     */
    private static final int CHAMPIONSHIP = 100;
    private static final int NEWS = 200;
    private static final int MY_GAMES = 300;
    private static final int CHAMPIONSHIP_ALL = 400;
    private static final int ROUNDS = 500;
    private static final int CLASSIFICATION = 600;
    private static final int SUBTITLECHAMPIONSHIP = 700;
    private static final int TEAMS = 800;
    private static final int ADVERTISING = 900;

    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = PlacarFIContract.CONTENT_AUTHORITY;

        // The * rule accepts any single segment, so a URI from buildUriWithId selects the same
        // code as the bare path. No operation below reads that segment, so rows are chosen only by
        // the selection argument.
        matcher.addURI(authority, PlacarFIContract.PATH_CHAMPIONSHIP+ "/*", CHAMPIONSHIP);
        matcher.addURI(authority, PlacarFIContract.PATH_CHAMPIONSHIP_ALL+ "/*", CHAMPIONSHIP_ALL);
        matcher.addURI(authority, PlacarFIContract.PATH_NEWS+ "/*", NEWS);
        matcher.addURI(authority, PlacarFIContract.PATH_MY_GAMES+ "/*", MY_GAMES);
        matcher.addURI(authority, PlacarFIContract.PATH_ROUNDS+ "/*", ROUNDS);
        matcher.addURI(authority, PlacarFIContract.PATH_CLASSIFICATION+ "/*", CLASSIFICATION);
        matcher.addURI(authority, PlacarFIContract.PATH_SUBTITLE_CHAMPIONSHIP+ "/*", SUBTITLECHAMPIONSHIP);
        matcher.addURI(authority, PlacarFIContract.PATH_MY_TEAMS+ "/*", TEAMS);
        matcher.addURI(authority, PlacarFIContract.PATH_ADVERTISING+ "/*", ADVERTISING);

        // Bare paths, so operations on an entry's CONTENT_URI itself land on the same codes.
        matcher.addURI(authority, PlacarFIContract.PATH_CHAMPIONSHIP, CHAMPIONSHIP);
        matcher.addURI(authority, PlacarFIContract.PATH_CHAMPIONSHIP_ALL, CHAMPIONSHIP_ALL);
        matcher.addURI(authority, PlacarFIContract.PATH_NEWS, NEWS);
        matcher.addURI(authority, PlacarFIContract.PATH_ROUNDS, ROUNDS);
        matcher.addURI(authority, PlacarFIContract.PATH_MY_GAMES, MY_GAMES);
        matcher.addURI(authority, PlacarFIContract.PATH_CLASSIFICATION, CLASSIFICATION);
        matcher.addURI(authority, PlacarFIContract.PATH_SUBTITLE_CHAMPIONSHIP, SUBTITLECHAMPIONSHIP);
        matcher.addURI(authority, PlacarFIContract.PATH_MY_TEAMS, TEAMS);
        matcher.addURI(authority, PlacarFIContract.PATH_ADVERTISING, ADVERTISING);

        return matcher;
    }

    /**
     * Only creates the helper with the provider's context. Returning true tells the framework the
     * provider loaded; opening a database is left to the first operation that asks dbHelper for
     * one.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new PlacarDatabaseHelper(getContext());
        return true;
    }

    /**
     * Reports a dir (multi-row) MIME type for every matched code. This includes URIs ending in a
     * row id, because both patterns share one code.
     */
    @Override
    public String getType(Uri uri) {
        final int match = uriMatcher.match(uri);

        switch (match) {
            case CHAMPIONSHIP:
                return "vnd.android.cursor.dir/br.com.dortedor.PlacarFI/championship";
            case NEWS:
                return "vnd.android.cursor.dir/br.com.dortedor.PlacarFInews/news";
            case MY_GAMES:
                return "vnd.android.cursor.dir/br.com.dortedor.PlacarFI/myGames";
            case ROUNDS:
                return "vnd.android.cursor.dir/br.com.dortedor.PlacarFI/rounds";
            case CHAMPIONSHIP_ALL:
                return "vnd.android.cursor.dir/br.com.dortedor.PlacarFI/championshipAll";
            case CLASSIFICATION:
                return "vnd.android.cursor.dir/br.com.dortedor.PlacarFI/classification";
            case SUBTITLECHAMPIONSHIP:
                return "vnd.android.cursor.dir/br.com.dortedor.PlacarFI/subtitleChampionship";
            case TEAMS:
                return "vnd.android.cursor.dir/br.com.dortedor.PlacarFI/myTeams";
            case ADVERTISING:
                return "vnd.android.cursor.dir/br.com.dortedor.PlacarFI/advertising";
            default:
                // The exception is reported to FirebaseCrash before it is thrown, so the failure
                // is recorded even if the caller catches it.
                UnsupportedOperationException e = new UnsupportedOperationException("Unknown uri: " + uri);
                FirebaseCrash.report(e);
                throw e;
        }
    }

    /**
     * Every matched code runs the same single-table query, with groupBy and having passed as null.
     * The caller's projection, selection, selectionArgs and sortOrder alone decide the columns,
     * rows and order.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every case assigns this and breaks, and the default throws, so it is always set when the
        // notification line is reached.
        Cursor retCursor;
        switch(uriMatcher.match(uri)){
            case CHAMPIONSHIP:
                // The cases differ only in the table name passed. A row id at the end of the URI
                // does not narrow the result.
                retCursor = dbHelper.getReadableDatabase().query(
                        PlacarFIContract.ChampionshipEntry.TABLE_NAME,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case NEWS:
                retCursor = dbHelper.getReadableDatabase().query(
                        PlacarFIContract.NewsEntry.TABLE_NEWS,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case MY_GAMES:
                retCursor = dbHelper.getReadableDatabase().query(
                        PlacarFIContract.MyGamesEntry.TABLE_MYGAMES,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case CHAMPIONSHIP_ALL:
                retCursor = dbHelper.getReadableDatabase().query(
                        PlacarFIContract.ChampionshipAllEntry.TABLE_CHAMPIONSHIPALL,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case ROUNDS:
                retCursor = dbHelper.getReadableDatabase().query(
                        PlacarFIContract.RoundsEntry.TABLE_ROUNDS,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case CLASSIFICATION:
                retCursor = dbHelper.getReadableDatabase().query(
                        PlacarFIContract.ClassificationEntry.TABLE_CLASSIFICATION,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case SUBTITLECHAMPIONSHIP:
                retCursor = dbHelper.getReadableDatabase().query(
                        PlacarFIContract.SubtitleChampionshipEntry.TABLE_SUBTITLE,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case TEAMS:
                retCursor = dbHelper.getReadableDatabase().query(
                        PlacarFIContract.MyTeamsEntry.TABLE_TEAMS,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case ADVERTISING:
                retCursor = dbHelper.getReadableDatabase().query(
                        PlacarFIContract.AdvertisingEntry.TABLE_NAME,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            default:
                UnsupportedOperationException e = new UnsupportedOperationException("Unknown uri: " + uri);
                FirebaseCrash.report(e);
                throw e;
        }
        // Registers the cursor for change notifications on the exact URI queried. insert, update,
        // delete and bulkInsert notify the URI they receive, so a cursor on .../news is told about
        // writes made through .../news.
        retCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return retCursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri returnUri;

        int match = uriMatcher.match(uri);

        switch (match) {
            case CHAMPIONSHIP: {
                long _id = db.insert(PlacarFIContract.ChampionshipEntry.TABLE_NAME, null, values);
                // db.insert returns -1 when the row is not written. This check also rejects 0, and
                // either way the failure is thrown as SQLException, so the method never returns
                // null.
                if (_id > 0)
                    returnUri = PlacarFIContract.ChampionshipEntry.buildUriWithId(_id);
                else
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                break;
            }
            case NEWS: {
                long _id = db.insert(PlacarFIContract.NewsEntry.TABLE_NEWS, null, values);
                if (_id > 0)
                    returnUri = PlacarFIContract.NewsEntry.buildUriWithId(_id);
                else
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                break;
            }
            case MY_GAMES: {
                long _id = db.insert(PlacarFIContract.MyGamesEntry.TABLE_MYGAMES, null, values);
                if (_id > 0)
                    returnUri = PlacarFIContract.MyGamesEntry.buildUriWithId(_id);
                else
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                break;
            }
            case CHAMPIONSHIP_ALL: {
                long _id = db.insert(PlacarFIContract.ChampionshipAllEntry.TABLE_CHAMPIONSHIPALL, null, values);
                if (_id > 0)
                    returnUri = PlacarFIContract.ChampionshipAllEntry.buildUriWithId(_id);
                else
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                break;
            }
            case ROUNDS: {
                long _id = db.insert(PlacarFIContract.RoundsEntry.TABLE_ROUNDS, null, values);
                if (_id > 0)
                    returnUri = PlacarFIContract.RoundsEntry.buildUriWithId(_id);
                else
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                break;
            }
            case CLASSIFICATION: {
                long _id = db.insert(PlacarFIContract.ClassificationEntry.TABLE_CLASSIFICATION, null, values);
                if (_id > 0)
                    returnUri = PlacarFIContract.ClassificationEntry.buildUriWithId(_id);
                else
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                break;
            }
            case SUBTITLECHAMPIONSHIP: {
                long _id = db.insert(PlacarFIContract.SubtitleChampionshipEntry.TABLE_SUBTITLE, null, values);
                if (_id > 0)
                    returnUri = PlacarFIContract.SubtitleChampionshipEntry.buildUriWithId(_id);
                else
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                break;
            }
            case TEAMS: {
                long _id = db.insert(PlacarFIContract.MyTeamsEntry.TABLE_TEAMS, null, values);
                if (_id > 0)
                    returnUri = PlacarFIContract.MyTeamsEntry.buildUriWithId(_id);
                else
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                break;
            }
            case ADVERTISING: {
                long _id = db.insert(PlacarFIContract.AdvertisingEntry.TABLE_NAME, null, values);
                if (_id > 0)
                    returnUri = PlacarFIContract.AdvertisingEntry.buildUriWithId(_id);
                else
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                break;
            }
            // Same report-then-throw path as query. Because it throws, no notification is sent for
            // an unknown URI.
            default:
                UnsupportedOperationException e = new UnsupportedOperationException("Unknown uri: " + uri);
                FirebaseCrash.report(e);
                throw e;
        }

        // Reached only after a successful insert, since every failing branch throws. Observers of
        // the URI passed in are notified, not observers of the new row's URI.
        getContext().getContentResolver().notifyChange(uri, null);
        return returnUri;
    }

    /**
     * Deletes the rows matched by selection from the matched table and returns how many went.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        int numRowsDeleted;

        int match = uriMatcher.match(uri);

        // "1" deletes every row and still reports how many were removed
        if (null == selection) selection = "1";

        switch (match) {
            case CHAMPIONSHIP:
                // For .../championship/3 the trailing 3 is not used, so a call without a selection
                // empties the whole table.
                numRowsDeleted = db.delete(
                        PlacarFIContract.ChampionshipEntry.TABLE_NAME,
                        selection,
                        selectionArgs
                );
                break;
            case NEWS:
                numRowsDeleted = db.delete(
                        PlacarFIContract.NewsEntry.TABLE_NEWS,
                        selection,
                        selectionArgs
                );
                break;
            case MY_GAMES:
                numRowsDeleted = db.delete(
                        PlacarFIContract.MyGamesEntry.TABLE_MYGAMES,
                        selection,
                        selectionArgs
                );
                break;
            case CHAMPIONSHIP_ALL:
                numRowsDeleted = db.delete(
                        PlacarFIContract.ChampionshipAllEntry.TABLE_CHAMPIONSHIPALL,
                        selection,
                        selectionArgs
                );
                break;
            case ROUNDS:
                numRowsDeleted = db.delete(
                        PlacarFIContract.RoundsEntry.TABLE_ROUNDS,
                        selection,
                        selectionArgs
                );
                break;
            case CLASSIFICATION:
                numRowsDeleted = db.delete(
                        PlacarFIContract.ClassificationEntry.TABLE_CLASSIFICATION,
                        selection,
                        selectionArgs
                );
                break;
            case SUBTITLECHAMPIONSHIP:
                numRowsDeleted = db.delete(
                        PlacarFIContract.SubtitleChampionshipEntry.TABLE_SUBTITLE,
                        selection,
                        selectionArgs
                );
                break;
            case TEAMS:
                numRowsDeleted = db.delete(
                        PlacarFIContract.MyTeamsEntry.TABLE_TEAMS,
                        selection,
                        selectionArgs
                );
                break;
            case ADVERTISING:
                numRowsDeleted = db.delete(
                        PlacarFIContract.AdvertisingEntry.TABLE_NAME,
                        selection,
                        selectionArgs
                );
                break;
            default:
                UnsupportedOperationException e = new UnsupportedOperationException("Unknown uri: " + uri);
                FirebaseCrash.report(e);
                throw e;
        }

        // Skips the notification when nothing was removed, so observers don't requery after a
        // no-op delete.
        if (numRowsDeleted != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return numRowsDeleted;
    }

    /**
     * Applies values to the rows picked by selection and returns the count. Unlike delete, a null
     * selection is passed through unchanged, which SQLiteDatabase.update treats as every row.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        int numRowsUpdate;

        switch (uriMatcher.match(uri)) {
            case CHAMPIONSHIP:
                // An SQLite error from update is not caught here, so it reaches the caller before
                // the notification step runs.
                numRowsUpdate = db.update(
                        PlacarFIContract.ChampionshipEntry.TABLE_NAME,
                        values,
                        selection,
                        selectionArgs
                );
                break;
            case NEWS:
                numRowsUpdate = db.update(
                        PlacarFIContract.NewsEntry.TABLE_NEWS,
                        values,
                        selection,
                        selectionArgs
                );
                break;
            case MY_GAMES:
                numRowsUpdate = db.update(
                        PlacarFIContract.MyGamesEntry.TABLE_MYGAMES,
                        values,
                        selection,
                        selectionArgs
                );
                break;
            case CHAMPIONSHIP_ALL:
                numRowsUpdate = db.update(
                        PlacarFIContract.ChampionshipAllEntry.TABLE_CHAMPIONSHIPALL,
                        values,
                        selection,
                        selectionArgs
                );
                break;
            case ROUNDS:
                numRowsUpdate = db.update(
                        PlacarFIContract.RoundsEntry.TABLE_ROUNDS,
                        values,
                        selection,
                        selectionArgs
                );
                break;
            case CLASSIFICATION:
                numRowsUpdate = db.update(
                        PlacarFIContract.ClassificationEntry.TABLE_CLASSIFICATION,
                        values,
                        selection,
                        selectionArgs
                );
                break;
            case SUBTITLECHAMPIONSHIP:
                numRowsUpdate = db.update(
                        PlacarFIContract.SubtitleChampionshipEntry.TABLE_SUBTITLE,
                        values,
                        selection,
                        selectionArgs
                );
                break;
            case TEAMS:
                numRowsUpdate = db.update(
                        PlacarFIContract.MyTeamsEntry.TABLE_TEAMS,
                        values,
                        selection,
                        selectionArgs
                );
                break;
            case ADVERTISING:
                numRowsUpdate = db.update(
                        PlacarFIContract.AdvertisingEntry.TABLE_NAME,
                        values,
                        selection,
                        selectionArgs
                );
                break;
            default:
                UnsupportedOperationException e = new UnsupportedOperationException("Unknown uri: " + uri);
                FirebaseCrash.report(e);
                throw e;
        }

        // As in delete, observers hear about the change only when at least one row was touched.
        if (numRowsUpdate != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return numRowsUpdate;
    }

    /**
     * Inserts an array of rows into one table inside a single transaction and returns how many
     * inserts succeeded. A row whose insert returns -1 is not counted and does not roll back the
     * others, because setTransactionSuccessful is still reached. If an exception escapes the loop,
     * the finally block ends the transaction unmarked, so every row from that call is rolled back.
     * Example: five values, one of which breaks a constraint, commit four rows and return 4.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Stays 0 for an empty array. The transaction still commits and observers are still
        // notified.
        int returnCount = 0;

        switch (uriMatcher.match(uri)) {
            case CHAMPIONSHIP:
                // One transaction per call makes the whole batch commit once instead of once per
                // row.
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert(PlacarFIContract.ChampionshipEntry.TABLE_NAME,null, value);
                        // -1 is the value SQLiteDatabase.insert returns on failure. Unlike single
                        // insert, id 0 is counted here.
                        if (_id != -1)
                            returnCount++;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // Runs after endTransaction, so observers requery only once the rows are
                // committed. It runs even when returnCount is 0.
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case NEWS:
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert(PlacarFIContract.NewsEntry.TABLE_NEWS,null, value);
                        if (_id != -1)
                            returnCount++;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case MY_GAMES:
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert(PlacarFIContract.MyGamesEntry.TABLE_MYGAMES,null, value);
                        if (_id != -1)
                            returnCount++;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case CHAMPIONSHIP_ALL:
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert(PlacarFIContract.ChampionshipAllEntry.TABLE_CHAMPIONSHIPALL,null, value);
                        if (_id != -1)
                            returnCount++;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ROUNDS:
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert(PlacarFIContract.RoundsEntry.TABLE_ROUNDS,null, value);
                        if (_id != -1)
                            returnCount++;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case CLASSIFICATION:
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert(PlacarFIContract.ClassificationEntry.TABLE_CLASSIFICATION,null, value);
                        if (_id != -1)
                            returnCount++;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case SUBTITLECHAMPIONSHIP:
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert(PlacarFIContract.SubtitleChampionshipEntry.TABLE_SUBTITLE,null, value);
                        if (_id != -1)
                            returnCount++;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case TEAMS:
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert(PlacarFIContract.MyTeamsEntry.TABLE_TEAMS,null, value);
                        if (_id != -1)
                            returnCount++;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            // Advertising has no branch here, so it goes to the framework default, as does any
            // unmatched URI. That default calls insert once per value, so each advertising row
            // commits on its own and a failed row throws from insert. Unknown URIs throw from
            // insert's default branch.
            default:
                returnCount = super.bulkInsert(uri,values);
        }
        return returnCount;

    }
}
