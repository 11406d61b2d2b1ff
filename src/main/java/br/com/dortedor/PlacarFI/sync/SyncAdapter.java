package br.com.dortedor.PlacarFI.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.api.ApiService;
import br.com.dortedor.PlacarFI.data.PlacarFIContract;
import br.com.dortedor.PlacarFI.model.AdEmbedded;
import br.com.dortedor.PlacarFI.model.Advertisement;
import br.com.dortedor.PlacarFI.model.EmbeddedResponse;
import br.com.dortedor.PlacarFI.model.NewsItem;
import br.com.dortedor.PlacarFI.model.Phase;
import br.com.dortedor.PlacarFI.model.PhaseEmbedded;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Refreshes the lists no screen fetches itself: all championships, the news and the ads. The
 * system runs it on its own thread when requestSync asks.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * The API's root, without a trailing slash: the one setting that points the app at a server.
     */
    public static String baseUrl = "http://127.0.0.1:8080";

    /** The type of the app's own account, as in res/xml/authenticator.xml and syncadapter.xml. */
    static final String ACCOUNT_TYPE = "br.com.dortedor.PlacarFI";

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    /**
     * Asks the system to sync now, adding the app's account first if it is not there yet.
     */
    public static void requestSync(Context context) {
        Account account = new Account(context.getString(R.string.app_name), ACCOUNT_TYPE);
        AccountManager.get(context).addAccountExplicitly(account, null, null);
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(account, PlacarFIContract.CONTENT_AUTHORITY, extras);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        ApiService api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
                .build()
                .create(ApiService.class);
        try {
            Response<PhaseEmbedded> championships = api.getAllChampionships("1").execute();
            if (championships.isSuccessful()) {
                List<ContentValues> rows = new ArrayList<>();
                for (Phase phase : championships.body().getEmbedded().getChampionships()) {
                    rows.add(phase.toContentValuesWithColor());
                }
                replace(provider, PlacarFIContract.ChampionshipAllEntry.CONTENT_URI, rows);
            }

            Response<EmbeddedResponse> news = api.getNews().execute();
            if (news.isSuccessful()) {
                List<ContentValues> rows = new ArrayList<>();
                // Both levels are null when their key is absent: no news.
                if (news.body().getEmbedded() != null && news.body().getEmbedded().getNews() != null) {
                    for (NewsItem item : news.body().getEmbedded().getNews()) {
                        rows.add(item.toContentValues());
                    }
                }
                replace(provider, PlacarFIContract.NewsEntry.CONTENT_URI, rows);
            }

            Response<AdEmbedded> ads = api.getAds().execute();
            if (ads.isSuccessful()) {
                List<ContentValues> rows = new ArrayList<>();
                for (Advertisement ad : ads.body().getEmbedded().getAds()) {
                    rows.add(ad.toContentValues());
                }
                replace(provider, PlacarFIContract.AdvertisingEntry.CONTENT_URI, rows);
            }
        } catch (IOException | RemoteException e) {
            syncResult.stats.numIoExceptions++;
        }
    }

    /**
     * The table then holds just these rows.
     */
    private static void replace(ContentProviderClient provider, Uri uri, List<ContentValues> rows)
            throws RemoteException {
        provider.delete(uri, null, null);
        provider.bulkInsert(uri, rows.toArray(new ContentValues[rows.size()]));
    }
}
