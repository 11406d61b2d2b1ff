package br.com.dortedor.PlacarFI.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.data.PlacarFIContract;

/**
 * Reads and writes the app's settings in the default SharedPreferences, the same file the
 * notification settings screens edit.
 */
public class PreferencesHelper {

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    /**
     * Stores false under key: the first run is over, or a "don't show again" box was ticked.
     */
    public static void resetBoolean(Context context, String key) {
        preferences(context).edit().putBoolean(key, false).apply();
    }

    /**
     * The championship key (id_ano, or "hoje"/"agora"); "" until one is stored.
     */
    public static String getChampionship(Context context) {
        return preferences(context).getString(context.getString(R.string.pref_championship_key), "");
    }

    public static String getChampionshipName(Context context) {
        return preferences(context).getString(context.getString(R.string.pref_championship_name_key), "");
    }

    public static String getChampionshipUrl(Context context) {
        return preferences(context).getString(context.getString(R.string.pref_championship_url), "");
    }

    public static boolean isFirstRun(Context context) {
        return preferences(context).getBoolean(context.getString(R.string.pref_first_run_key), true);
    }

    public static boolean isScoreMessageEnabled(Context context) {
        return preferences(context).getBoolean(context.getString(R.string.pref_msg_score_key), true);
    }

    public static boolean isFavoritesMessageEnabled(Context context) {
        return preferences(context).getBoolean(context.getString(R.string.pref_msg_favorites_key), true);
    }

    /**
     * True when the last sync stored an active ad in the advertising table.
     */
    public static boolean isAdvertisingEnabled(Context context) {
        Cursor cursor = context.getContentResolver().query(PlacarFIContract.AdvertisingEntry.CONTENT_URI,
                new String[]{"active"}, "active = ?", new String[]{"1"}, null);
        if (cursor == null) return false;
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    // The notification switches default to on, as the 30-minute reminder does where it is read.
    public static boolean isStartMatchNotificationEnabled(Context context) {
        return preferences(context).getBoolean("notifications_start_match", true);
    }

    public static boolean isEndFirstRoundNotificationEnabled(Context context) {
        return preferences(context).getBoolean("notifications_end_first_round", true);
    }

    public static boolean isStartSecondRoundNotificationEnabled(Context context) {
        return preferences(context).getBoolean("notifications_start_second_round", true);
    }

    public static boolean isEndGameNotificationEnabled(Context context) {
        return preferences(context).getBoolean("notifications_end_game", true);
    }

    public static boolean isExtraTimeNotificationEnabled(Context context) {
        return preferences(context).getBoolean("notifications_start_end_prorrogacao", true);
    }

    public static boolean isGoalsNotificationEnabled(Context context) {
        return preferences(context).getBoolean("notifications_goals", true);
    }

    public static boolean isPenaltiesNotificationEnabled(Context context) {
        return preferences(context).getBoolean("notifications_penaltis", true);
    }
}
