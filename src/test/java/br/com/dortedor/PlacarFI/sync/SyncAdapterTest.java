/*
 * Runs SyncAdapter end to end against a MockWebServer. SyncAdapter.baseUrl, a static field, is
 * pointed at the server, and a sync is requested. The test then does the system's part: it binds
 * the service the manifest declares for android.content.SyncAdapter and calls onPerformSync.
 * Finally it reads the provider's tables and the advertising preference. Because baseUrl is static
 * and so outlives the test, tearDown puts back the value captured when the test was built.
 */
package br.com.dortedor.PlacarFI.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ResolveInfo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

import br.com.dortedor.PlacarFI.AppRun;
import br.com.dortedor.PlacarFI.data.PlacarFIContract;
import br.com.dortedor.PlacarFI.utils.PreferencesHelper;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {

    @Rule
    public final AppRun run = new AppRun();

    private static final String AUTHORITY = PlacarFIContract.CONTENT_AUTHORITY;
    /**
     * Captured when the test instance is constructed, before any test changes the static field, so
     * tearDown can restore it.
     */
    private final String defaultBaseUrl = SyncAdapter.baseUrl;
    private final MockWebServer server = new MockWebServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        SyncAdapter.baseUrl = defaultBaseUrl;
        server.shutdown();
    }

    @Test
    public void requestedSyncFillsAllChampionshipsNewsAndAds() throws Exception {
        // Only the championships, news and ads paths answer; any other request gets 404.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                // The championships answer only comes when the adapter sends the all query
                // parameter.
                if (path.equals("/v1/campeonato") && request.getRequestUrl().queryParameter("all") != null) {
                    // The second championship has no "cor", which the color assertion below relies
                    // on.
                    return new MockResponse().setBody("{\"_embedded\":{\"campeonato\":["
                            + "{\"id_fase\":\"3\",\"nome\":\"Brasileirão\",\"cor\":\"00ff00\",\"id_ano\":\"2017\"},"
                            + "{\"id_fase\":\"5\",\"nome\":\"Copa\",\"id_ano\":\"2018\"}]}}");
                } else if (path.equals("/v1/noticia")) {
                    return new MockResponse().setBody("{\"_embedded\":{\"noticia\":[{\"id_imagem\":\"7\","
                            + "\"linkEditoria\":\"futebol\",\"resumo\":\"Vitória fora\",\"chapeu\":\"Rodada\",\"nome_link\":\"n7\"}]}}");
                } else if (path.equals("/v1/anuncio")) {
                    return new MockResponse().setBody("{\"_embedded\":{\"anuncio\":[{\"active\":\"1\"}]}}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        String root = server.url("/").toString();
        SyncAdapter.baseUrl = root.substring(0, root.length() - 1);

        SyncAdapter.requestSync(app);
        // requestSync has to have made an account of ACCOUNT_TYPE, and the first one found is the
        // account the sync runs for.
        Account account = AccountManager.get(app).getAccountsByType(SyncAdapter.ACCOUNT_TYPE)[0];
        assertTrue(ContentResolver.isSyncActive(account, AUTHORITY));
        // Advertising is off before the sync; the anuncio reply with "active":"1" is what should
        // turn it on.
        assertFalse(PreferencesHelper.isAdvertisingEnabled(app));

        // The system's part: bind the service the manifest declares for syncs, run its adapter.
        ResolveInfo declared = app.getPackageManager().queryIntentServices(
                new Intent("android.content.SyncAdapter").setPackage(app.getPackageName()), 0).get(0);
        Service service = Robolectric.setupService(
                Class.forName(declared.serviceInfo.name).asSubclass(Service.class));
        // Binding the declared service must hand back the binder of the static
        // SyncService.syncAdapter, which is why that same instance is run directly below.
        assertEquals(SyncService.syncAdapter.getSyncAdapterBinder(), service.onBind(new Intent()));
        SyncResult result = new SyncResult();
        // The extras come from the sync that requestSync recorded, as the system would pass them.
        SyncService.syncAdapter.onPerformSync(account, ShadowContentResolver.getStatus(account, AUTHORITY).syncExtras, AUTHORITY,
                app.getContentResolver().acquireContentProviderClient(AUTHORITY), result);

        assertFalse(result.hasError());
        assertEquals(List.of("Brasileirão", "Copa"), run.column(PlacarFIContract.ChampionshipAllEntry.CONTENT_URI, "name", "name"));
        // "Copa" arrived without a color and is stored as "#000000", while "00ff00" is stored with
        // a leading "#".
        assertEquals(List.of("#000000", "#00ff00"), run.column(PlacarFIContract.ChampionshipAllEntry.CONTENT_URI, "color", "color"));
        // The news title is taken from the item's "chapeu" field ("Rodada"), not from "resumo".
        assertEquals(List.of("Rodada"), run.column(PlacarFIContract.NewsEntry.CONTENT_URI, "title"));
        assertTrue(PreferencesHelper.isAdvertisingEnabled(app));
    }
}
