/*
 * Keeps its own record of every observer and its URI across all resolvers. notifyChange first lets
 * Robolectric notify as usual, then also reaches the observers registered on descendant URIs.
 * Registering and unregistering pass through to Robolectric first and then update the record.
 */
package br.com.dortedor.PlacarFI;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The content resolver as on a device, for every test (src/test/resources/robolectric.properties
 * names it): a change to a URI also reaches the observers of the URIs below it, as Android tells
 * an observer of changes to its URI's ancestors (Robolectric's resolver tells only the observers
 * of the URI and of its ancestors). So a loader that queries <table>/<id> reloads when rows are
 * written to <table>.
 */
@Implements(ContentResolver.class)
public class DeviceContentResolver extends ShadowContentResolver {

    /** Every resolver's observers: a loader observes through its screen's resolver, the provider notifies through its own. */
    private static final Map<ContentObserver, Uri> observed = Collections.synchronizedMap(new WeakHashMap<ContentObserver, Uri>());

    @Implementation
    protected void registerContentObserver(Uri uri, boolean notifyForDescendants, ContentObserver observer) {
        super.registerContentObserver(uri, notifyForDescendants, observer);
        // The record is keyed weakly by observer, so an observer collected without unregistering
        // drops out of it. Registering again replaces its URI.
        observed.put(observer, uri);
    }

    @Implementation
    protected void unregisterContentObserver(ContentObserver observer) {
        super.unregisterContentObserver(observer);
        observed.remove(observer);
    }

    @Implementation
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        super.notifyChange(uri, observer, flags);
        // A snapshot is iterated, so observers added or removed during dispatch do not disturb the
        // loop.
        for (Map.Entry<ContentObserver, Uri> entry : new ArrayList<>(observed.entrySet())) {
            // The observer that made the change is skipped, and observers of the URI itself were
            // already told by super. The "/" means a change to <table> reaches an observer of
            // <table>/5 but not one of <table>x/5.
            if (entry.getKey() != observer && entry.getValue().toString().startsWith(uri + "/")) {
                // selfChange is false, as for a change made by someone else.
                entry.getKey().dispatchChange(false, uri);
            }
        }
    }
}
