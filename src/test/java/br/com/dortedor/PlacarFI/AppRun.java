package br.com.dortedor.PlacarFI;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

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
    private final String defaultBaseUrl = SyncAdapter.baseUrl;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Override
    protected void before() throws Throwable {
        api = ApiServer.start();
        SyncAdapter.baseUrl = api.baseUrl();
    }

    @Override
    protected void after() {
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().removeValue();
        for (String topic : FirebaseMessaging.getSubscribedTopics()) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
        SyncAdapter.baseUrl = defaultBaseUrl;
        try {
            api.shutdown();
        } catch (java.io.IOException ignored) {
        }
    }

    /** Starts an activity as the system does for the intent, and lets its first replies arrive. */
    public <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    public <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    /** Starts the activity the app asked for last, or returns null when it asked for none. */
    public Activity startNext() throws ClassNotFoundException {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) return null;
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /**
     * Runs the main looper, its clock moving on with the real one, until the condition holds
     * (replies from the API arrive on it).
     */
    public void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < deadline);
        throw new AssertionError("condition not met in 10 s");
    }

    /** Lets the requests in flight answer. */
    public void idle() {
        long until = System.currentTimeMillis() + 300;
        idleUntil(() -> System.currentTimeMillis() > until);
    }

    /** The system's part of SyncAdapter.requestSync: runs the sync that was requested, if any. */
    public void runRequestedSync() {
        for (Account account : AccountManager.get(app).getAccounts()) {
            ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, PlacarFIContract.CONTENT_AUTHORITY);
            if (status != null && status.syncRequests > 0) {
                try (ContentProviderClient provider = app.getContentResolver()
                        .acquireContentProviderClient(PlacarFIContract.CONTENT_AUTHORITY)) {
                    new SyncAdapter(app, true).onPerformSync(account, status.syncExtras,
                            PlacarFIContract.CONTENT_AUTHORITY, provider, new SyncResult());
                }
                status.syncRequests = 0;
            }
        }
    }
}
