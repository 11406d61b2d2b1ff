/*
 * A JUnit rule held by each test. before starts an ApiServer and points the static
 * SyncAdapter.baseUrl at it. after destroys the activities still alive, signs out, clears the
 * database tree and topic subscriptions, and restores the URL before shutting the server down. In
 * between, tests drive the app by starting screens and running requested syncs, wait on the main
 * looper with idle and idleUntil, and read results through view walkers and provider queries. get
 * and post reach the server directly, as another client would.
 */
package br.com.dortedor.PlacarFI;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import br.com.dortedor.PlacarFI.apiserver.ApiServer;
import br.com.dortedor.PlacarFI.data.PlacarFIContract;
import br.com.dortedor.PlacarFI.sync.SyncAdapter;

/**
 * Runs the app in a test as the system would: the API stand-in on a local port with
 * SyncAdapter.baseUrl pointed at it, the sync the app requests, and each activity a screen starts.
 * Afterwards the activities are destroyed and the per-process stand-ins (sign-in, database tree,
 * topics) emptied, so that the next test starts clean.
 */
public class AppRun extends ExternalResource {

    public final Application app = RuntimeEnvironment.getApplication();
    public ApiServer api;
    /**
     * Captured when the rule is built, which is before before() runs, so after() can put back the
     * URL the app started with.
     */
    private final String defaultBaseUrl = SyncAdapter.baseUrl;
    /**
     * Holds every controller created by start. after() destroys those still alive, and leave()
     * searches them for a screen's controller.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Override
    protected void before() throws Throwable {
        api = ApiServer.start();
        // baseUrl is static, so every sync in the process reaches this server until after()
        // restores it.
        SyncAdapter.baseUrl = api.baseUrl();
    }

    @Override
    protected void after() {
        for (ActivityController<?> controller : started) {
            // Screens already destroyed, for example through leave, are skipped.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        FirebaseAuth.getInstance().signOut();
        // Removing from the root clears everything one test wrote, so the next test does not see
        // it.
        FirebaseDatabase.getInstance().getReference().removeValue();
        for (String topic : FirebaseMessaging.getSubscribedTopics()) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
        SyncAdapter.baseUrl = defaultBaseUrl;
        // A failure to shut down is ignored, so after() never fails the test on it.
        try {
            api.shutdown();
        } catch (java.io.IOException ignored) {
        }
    }

    /** Starts an activity as the system does for the intent, and lets its first replies arrive. */
    public <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, as
        // the system does before the user sees it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        // Gives replies to requests made during start-up about 300 ms to arrive on the main
        // looper.
        idle();
        return controller.get();
    }

    public <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    /** The user leaves the screen: it pauses, stops and is destroyed, with nothing run on the main looper between. */
    public void leave(Activity screen) {
        for (ActivityController<?> controller : started) {
            // The match is by identity, so only the controller of this exact activity is driven.
            // after() later skips it because it is already destroyed.
            if (controller.get() == screen) controller.pause().stop().destroy();
        }
    }

    /** Starts the activity the app asked for last, or returns null when it asked for none. */
    public Activity startNext() throws ClassNotFoundException {
        // getNextStartedActivity removes the intent it returns, so repeated calls walk the queue
        // and a loop over them ends once the queue is empty.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) return null;
        // The intent must be explicit, because its component names the class to load. The same
        // intent is passed on, so its extras reach the screen.
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /**
     * Runs the main looper, its clock moving on with the real one, until the condition holds
     * (replies from the API arrive on it).
     */
    public void idleUntil(BooleanSupplier condition) {
        // The deadline uses wall-clock time because the server answers on its own threads in real
        // time.
        long deadline = System.currentTimeMillis() + 10000;
        do {
            // Each pass moves the looper's clock 20 ms and runs whatever is due, then sleeps 20 ms
            // of real time. This way delayed messages and network replies both make progress. The
            // condition is checked after the looper runs, so it sees that pass's results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < deadline);
        throw new AssertionError("condition not met in 10 s");
    }

    /** Lets the requests in flight answer. */
    public void idle() {
        long until = System.currentTimeMillis() + 300;
        // The condition is checked once per 20 ms pass, so this returns after roughly 300 to 340
        // ms and never reaches the 10 s limit.
        idleUntil(() -> System.currentTimeMillis() > until);
    }

    /** The system's part of SyncAdapter.requestSync: runs the sync that was requested, if any. */
    public void runRequestedSync() {
        // Each account with pending sync requests for the provider's authority gets one sync run,
        // however many requests piled up.
        for (Account account : AccountManager.get(app).getAccounts()) {
            ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, PlacarFIContract.CONTENT_AUTHORITY);
            if (status != null && status.syncRequests > 0) {
                // The client is held only for this sync and released by try-with-resources.
                try (ContentProviderClient provider = app.getContentResolver()
                        .acquireContentProviderClient(PlacarFIContract.CONTENT_AUTHORITY)) {
                    // Called directly on the test thread, with the extras of the request, not
                    // through a sync service.
                    new SyncAdapter(app, true).onPerformSync(account, status.syncExtras,
                            PlacarFIContract.CONTENT_AUTHORITY, provider, new SyncResult());
                }
                // Resetting the count makes a second call do nothing until the app requests
                // another sync.
                status.syncRequests = 0;
            }
        }
    }

    /** The API stand-in's reply to a GET of the path, such as "/v1/meus-jogos/<uid>". */
    public String get(String path) throws java.io.IOException {
        // Uses a new client for each call. body().string() reads the whole reply and closes it.
        return new OkHttpClient().newCall(new Request.Builder().url(api.baseUrl() + path).build())
                .execute().body().string();
    }

    /**
     * Posts ids for the signed-in user to the API stand-in, as another device of theirs would,
     * such as ("/v1/meus-times", "id_clube[]", "1", "2").
     */
    public void post(String path, String part, String... ids) throws java.io.IOException {
        // A user must already be signed in, because the uid is read from the current one.
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("uid", FirebaseAuth.getInstance().getCurrentUser().getUid());
        // Repeating the part name adds one form field per id.
        for (String id : ids) form.addFormDataPart(part, id);
        // The reply is closed unread. Callers rely only on what the server stores.
        new OkHttpClient().newCall(new Request.Builder().url(api.baseUrl() + path).post(form.build()).build())
                .execute().close();
    }

    /** The values of one column of the provider's rows at the uri, in the order given (SQL ORDER BY; null: as stored). */
    public List<String> column(Uri uri, String name, String order) {
        List<String> values = new ArrayList<>();
        // Only the named column is projected, so index 0 reads it. try-with-resources closes the
        // cursor.
        try (Cursor cursor = app.getContentResolver().query(uri, new String[]{name}, null, null, order)) {
            while (cursor.moveToNext()) values.add(cursor.getString(0));
        }
        return values;
    }

    public List<String> column(Uri uri, String name) {
        return column(uri, name, null);
    }

    /**
     * Stores a row through the provider for each value, in the named column, as the app stores
     * followed teams ("id") and games ("nameGroup").
     */
    public void insert(Uri uri, String name, String... values) {
        for (String value : values) {
            ContentValues row = new ContentValues();
            row.put(name, value);
            // One insert per value, so each value becomes its own row with only that column set.
            app.getContentResolver().insert(uri, row);
        }
    }

    /** The value stored at the reference of the database, as a listener hears it. */
    public static Object value(DatabaseReference reference) {
        final Object[] value = new Object[1];
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        // The value is captured only if the reference delivers it while the listener is being
        // added. Otherwise null is returned.
        reference.addValueEventListener(listener);
        reference.removeEventListener(listener);
        return value[0];
    }

    /** The texts shown in the view and its children, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view counts only while it and all its ancestors are visible, and empty texts are left
        // out.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // The isShown check in the loop condition stops the walk under a hidden group. Children
        // are visited depth first, in child order.
        for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    public static List<String> texts(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    /** The first shown view in the screen (action mode bar included) showing the text, or null. */
    public static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        // Depth first, so the first match in child order wins.
        for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    public static View find(Activity screen, String text) {
        return find(screen.getWindow().getDecorView(), text);
    }

    /** The row of a list (AdapterView) that holds the view. */
    public static View row(View view) {
        // The view must sit inside an AdapterView. Otherwise the climb passes the root and reaches
        // a parent that is not a View.
        return view.getParent() instanceof android.widget.AdapterView ? view : row((View) view.getParent());
    }

    /** The text of the text view with this id under the view. */
    public static String text(View view, int id) {
        // The id must name a TextView. findViewById also matches the view itself.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The address Glide was asked to load into the image view, such as a club's crest. */
    public static Object crest(View image) {
        // Reflection reads the field named model from the view's tag, so the tag must be set and
        // must carry that field.
        return ReflectionHelpers.getField(image.getTag(), "model");
    }
}
