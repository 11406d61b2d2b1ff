package br.com.dortedor.PlacarFI.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import br.com.dortedor.PlacarFI.sync.SyncAdapter;

/**
 * App-wide state: the provider projections (callers read their columns by index, so the order
 * matters), the current championship and the players shared across screens.
 */
public class AppConfig {

    public static final String[] championshipColumns =
            {"_id", "name", "orderChamp", "step", "year", "hasClassification", "color"};
    public static final String[] classificationColumns =
            {"_id", "position", "name", "pg", "jg", "sg", "vi", "subtitle", "grp", "nameGroup"};
    public static final String[] subtitleColumns = {"_id", "name", "orderSub", "class"};
    public static final String[] teamsColumns = {"_id", "id", "name"};
    public static final String[] myGamesColumns = {"_id", "nameGroup"};
    /** Exactly five columns: the rounds picker prepends a five-value "Rodada Atual" row. */
    public static final String[] roundsColumns = {"_id", "year", "step", "stepName", "rounds_count"};

    /** The notification switches whose changes are mirrored to topics and to the user's record. */
    public static final List<String> notificationKeys = Arrays.asList(
            "notifications_goal_sounds", "notifications_30min_before", "notifications_start_match",
            "notifications_end_first_round", "notifications_start_second_round", "notifications_end_game",
            "notifications_goals", "notifications_penaltis", "notifications_start_end_prorrogacao");

    /** The championship key being shown: id_ano, or "hoje"/"agora". */
    public static String championshipKey = "";
    /** Plays the goal sound. */
    public static MediaPlayer mediaPlayer;

    // Radio
    public static AudioManager audioManager;
    public static boolean playing;
    public static boolean soundEnabled;
    public static boolean streamNeedsLoading = true;
    public static MediaPlayer streamPlayer = new MediaPlayer();
    /** Played until a game is picked (the default channel, 1); a game's own stream replaces it. */
    public static String streamUrl = SyncAdapter.baseUrl + "/stream/1";

    private static final Random random = new Random();

    /** A positive int as text, used as a request code. */
    public static String generateRandomId() {
        return String.valueOf(random.nextInt(Integer.MAX_VALUE));
    }
}
