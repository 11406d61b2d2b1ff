/*
 * Startup activity with no layout of its own. onCreate signs in anonymously with Firebase if
 * needed, requests a sync, and starts an asynchronous championships request. It then immediately
 * opens the next screen and finishes. The next screen is AdActivity when advertising is enabled,
 * otherwise ChampionshipsMyTeams on first run, otherwise MainActivity. The request's callback runs
 * after onCreate has returned. It stores the default championship's name, year and phase id in
 * preferences and replaces the championship rows in the content provider.
 */
package br.com.dortedor.PlacarFI;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import br.com.dortedor.PlacarFI.api.ApiService;
import br.com.dortedor.PlacarFI.advertising.AdActivity;
import br.com.dortedor.PlacarFI.data.PlacarFIContract;
import br.com.dortedor.PlacarFI.model.Phase;
import br.com.dortedor.PlacarFI.model.PhaseEmbedded;
import br.com.dortedor.PlacarFI.myteams.ChampionshipsMyTeams;
import br.com.dortedor.PlacarFI.sync.SyncAdapter;
import br.com.dortedor.PlacarFI.utils.PreferencesHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Vector;

public class SplashActivity extends AppCompatActivity {

    /**
     * Refers to this activity and is used inside the Retrofit callback, which can run after
     * finish() has been called.
     */
    private Context context;

    /**
     * Firebase authentication
     */
    private FirebaseAuth auth;
    /**
     * Has an empty callback and is attached only between onResume and onPause.
     */
    private FirebaseAuth.AuthStateListener authListener;


    @Override
    protected void onResume() {
        super.onResume();
        auth.addAuthStateListener(authListener);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        /* Retrofit */
        Gson gson = new GsonBuilder().setLenient().create();
        // Lenient Gson accepts JSON that strict parsing would reject. The base URL is the same one
        // SyncAdapter uses.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SyncAdapter.baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        ApiService service = retrofit.create(ApiService.class);

        /* Firebase */
        auth = FirebaseAuth.getInstance();
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {

            }
        };

        if (auth != null && auth.getCurrentUser() == null) {
            auth.signInAnonymously().addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {

                }
            });
        }

        boolean firstTime = PreferencesHelper.isFirstRun(this);

        SyncAdapter.requestSync(this);
        final boolean isAdvertising = PreferencesHelper.isAdvertisingEnabled(this);

        /**
         * Get all championship data only
         */
        Call<PhaseEmbedded> call = service.getChampionships();
        // The request runs in the background and its callbacks arrive on the main thread. The code
        // below does not wait, so the activity finishes before the response is handled.
        call.enqueue(new Callback<PhaseEmbedded>() {
            @Override
            public void onResponse(Call<PhaseEmbedded> call, Response<PhaseEmbedded> response) {
                // A response that is not successful, or a call to onFailure, leaves the
                // preferences and the championship table unchanged.
                if (response.isSuccessful()) {
                    PhaseEmbedded phaseEmbedded = response.body();
                    Vector<ContentValues> championshipVector = new Vector<>(phaseEmbedded.getEmbedded().getChampionships().size());

                    boolean setDefaultChampionship = false;

                    for (Phase phase : phaseEmbedded.getEmbedded().getChampionships()) {
                        // If several phases are marked default, each one overwrites the same three
                        // preferences, so the last such phase in the list wins.
                        if (phase.isDefault()) {
                            setDefaultChampionship = true;

                            PreferencesHelper
                                    .putString(context, context.getString(R.string.pref_championship_name_key),
                                            phase.getName());
                            PreferencesHelper
                                    .putString(context, context.getString(R.string.pref_championship_key),
                                            phase.getYear());
                            PreferencesHelper
                                    .putString(context, context.getString(R.string.pref_championship_fase),
                                            phase.getPhaseId());
                        }

                        // Every phase is stored, whether it is the default or not.
                        championshipVector.add(phase.toContentValues());
                    }

                    // With no default phase, the first phase in the list becomes the selected
                    // championship. An empty list leaves the preferences unchanged.
                    if (!setDefaultChampionship && championshipVector.size() > 0) {
                        PreferencesHelper
                                .putString(context, context.getString(R.string.pref_championship_name_key),
                                        phaseEmbedded.getEmbedded().getChampionships().get(0).getName());
                        PreferencesHelper
                                .putString(context, context.getString(R.string.pref_championship_key),
                                        phaseEmbedded.getEmbedded().getChampionships().get(0).getYear());
                        PreferencesHelper
                                .putString(context, context.getString(R.string.pref_championship_fase),
                                        phaseEmbedded.getEmbedded().getChampionships().get(0).getPhaseId());
                    }

                    // Old rows are deleted only when new ones exist, so an empty list keeps the
                    // previous table. The delete comes before bulkInsert so the fetched phases
                    // take the old rows' place.
                    if (championshipVector.size() > 0) {
                        ContentValues[] championshipValues = new ContentValues[championshipVector.size()];
                        championshipVector.toArray(championshipValues);

                        /* Delete old champions data */
                        context.getContentResolver().delete(
                                PlacarFIContract.ChampionshipEntry.CONTENT_URI,
                                null, null);

                        context.getContentResolver().bulkInsert(
                                PlacarFIContract.ChampionshipEntry.CONTENT_URI,
                                championshipValues
                        );
                    }
                }
            }

            @Override
            public void onFailure(Call<PhaseEmbedded> call, Throwable t) {
            }
        });

        // Advertising takes priority over first run: when both are true, AdActivity opens and
        // ChampionshipsMyTeams does not. Every branch calls finish(), so Back does not return to
        // this screen.
        if (isAdvertising) {
            Intent intent = new Intent(context, AdActivity.class);
            startActivity(intent);
            finish();
        }
        else {
            if (firstTime) {
                Intent intent = new Intent(context, ChampionshipsMyTeams.class);
                startActivity(intent);
                finish();
            }
            else {
                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }
}
