/*
 * Defines the content URIs and SQLite table names that the provider and its callers share. Each
 * nested entry class pairs one path under the authority with one table. Its buildUriWithId appends
 * a numeric row id to that entry's URI. The provider builds its URI matcher from these same path
 * constants and CONTENT_AUTHORITY, so a path is only reachable once the provider registers it.
 */
package br.com.dortedor.PlacarFI.data;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class PlacarFIContract {

    /**
     * The content resolver routes a URI to the provider by this authority, and every CONTENT_URI
     * below and the provider's matcher are built from it.
     */
    public static final String CONTENT_AUTHORITY = "br.com.dortedor.PlacarFI";
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://"+ CONTENT_AUTHORITY);

    /**
     * Path segments: the provider accepts each one alone and also followed by exactly one extra
     * segment.
     */
    public static final String PATH_CHAMPIONSHIP = "championship";
    public static final String PATH_NEWS = "news";
    public static final String PATH_MY_GAMES = "myGames";
    public static final String PATH_ROUNDS = "rounds";
    public static final String PATH_CHAMPIONSHIP_ALL = "championshipAll";
    public static final String PATH_CLASSIFICATION = "classification";
    public static final String PATH_SUBTITLE_CHAMPIONSHIP = "subtitleChampionship";
    public static final String PATH_MY_TEAMS = "myTeams";
    public static final String PATH_ADVERTISING = "advertising";

    /**
     * Routes championship URIs to the championship table. BaseColumns adds the _ID and _COUNT
     * column names to every entry class here.
     */
    public static final class ChampionshipEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CHAMPIONSHIP).build();

        public static final String TABLE_NAME = "championship";

        public static Uri buildUriWithId(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

    }

    public static final class NewsEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_NEWS).build();

        public static final String TABLE_NEWS = "news";

        public static Uri buildUriWithId(long id){
            return ContentUris.withAppendedId(CONTENT_URI,id);
        }
    }

    public static final class MyGamesEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MY_GAMES).build();

        public static final String TABLE_MYGAMES = "myGames";

        public static Uri buildUriWithId(long id){
            return ContentUris.withAppendedId(CONTENT_URI,id);
        }
    }

    /**
     * The path and the table name are both championshipAll, which is a different path and table
     * from plain championship.
     */
    public static final class ChampionshipAllEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CHAMPIONSHIP_ALL).build();

        public static final String TABLE_CHAMPIONSHIPALL = "championshipAll";

        public static Uri buildUriWithId(long id){
            return ContentUris.withAppendedId(CONTENT_URI,id);
        }
    }

    public static final class RoundsEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ROUNDS).build();

        public static final String TABLE_ROUNDS = "rounds";

        public static Uri buildUriWithId(long id){
            return ContentUris.withAppendedId(CONTENT_URI,id);
        }
    }

    public static final class ClassificationEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CLASSIFICATION).build();

        public static final String TABLE_CLASSIFICATION = "classification";

        public static Uri buildUriWithId(long id){
            return ContentUris.withAppendedId(CONTENT_URI,id);
        }
    }

    /**
     * The path is subtitleChampionship but the table is subtitle, so the two names are not
     * interchangeable when writing raw SQL.
     */
    public static final class SubtitleChampionshipEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SUBTITLE_CHAMPIONSHIP).build();

        public static final String TABLE_SUBTITLE = "subtitle";

        public static Uri buildUriWithId(long id){
            return ContentUris.withAppendedId(CONTENT_URI,id);
        }
    }

    /**
     * The path is myTeams but the table is teams.
     */
    public static final class MyTeamsEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MY_TEAMS).build();

        public static final String TABLE_TEAMS = "teams";

        public static Uri buildUriWithId(long id){
            return ContentUris.withAppendedId(CONTENT_URI,id);
        }
    }

    /**
     * Advertising rows. The provider's bulkInsert has no branch of its own for this path, so
     * batches here go through the framework's one-insert-per-row default.
     */
    public static final class AdvertisingEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ADVERTISING).build();

        public static final String TABLE_NAME = "advertising";

        public static Uri buildUriWithId(long id){
            return ContentUris.withAppendedId(CONTENT_URI,id);
        }
    }

}
