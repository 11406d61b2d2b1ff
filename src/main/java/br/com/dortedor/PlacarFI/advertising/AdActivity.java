/*
 * Shows a full-screen advertisement image for a fixed three seconds, then opens the next screen.
 * onCreate binds the view and measures the screen. That size goes to an AsyncTask, which requests
 * an ad of those dimensions on a worker thread, stores the decoded bytes in adImage, and hands
 * them to Glide on the main thread. Separately, onPostCreate posts a delayed navigation that picks
 * the first-run screen or the main screen and finishes this activity, so the ad download never
 * holds up leaving.
 */
package br.com.dortedor.PlacarFI.advertising;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import br.com.dortedor.PlacarFI.MainActivity;
import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.myteams.ChampionshipsMyTeams;
import br.com.dortedor.PlacarFI.sync.SyncAdapter;
import br.com.dortedor.PlacarFI.utils.PreferencesHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AdActivity extends AppCompatActivity {
    private final String tag = AdActivity.class.getSimpleName();
    /**
     * Created on the main thread, so the delayed navigation runs there; onDestroy uses the same
     * handler to cancel the pending post.
     */
    private final Handler handler = new Handler();
    @BindView(R.id.fullscreen_content) ImageView mContentView;
    /**
     * Written by the background task in downloadAd and read in onPostExecute; AsyncTask orders
     * those two steps, so the main thread sees the finished value. Stays null when no usable ad
     * came back.
     */
    private byte[] adImage;

    /**
     * A single shared instance, so removeCallbacks can match and cancel exactly this pending post.
     */
    private final Runnable navigateRunnable = new Runnable() {
        @Override
        public void run() {
            goToNextScreen();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        ButterKnife.bind(this);
        setupScreen();
    }

    private void setupScreen() {
        // Hides the status and navigation bars and keeps the layout stable so the image can fill
        // the whole screen.
        final int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        mContentView.setSystemUiVisibility(uiOptions);

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        // Starting values come from the resource metrics; they remain the result if the reflective
        // lookup below fails.
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        try {
            // There are three cases: API 17 and up reads the real display size, API 16 keeps the
            // resource metrics, and older versions call Display's getRawWidth/getRawHeight by
            // reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // includes window decorations (statusbar bar/menu bar)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    display.getRealMetrics(displaymetrics);
                }
                width = displaymetrics.widthPixels;
                height = displaymetrics.heightPixels;
            } else {
                // fall back to the raw display size via reflection
                Method getRawHeight = Display.class.getMethod("getRawHeight");
                Method getRawWidth = Display.class.getMethod("getRawWidth");

                try {
                    // Failures here are only logged, leaving width and height at the resource
                    // values.
                    width = (Integer) getRawWidth.invoke(display);
                    height = (Integer) getRawHeight.invoke(display);
                } catch (IllegalAccessException e) {
                    Log.d(tag, "ERRO " + e.getMessage());
                } catch (IllegalArgumentException e) {
                    Log.d(tag, "ERRO " + e.getMessage());
                } catch (InvocationTargetException e) {
                    Log.d(tag, "ERRO " + e.getMessage());
                }
            }
        } catch (NoSuchMethodException e) {
            Log.d(tag, "ERRO " + e.getMessage());
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Passes the measured pixel size, e.g. 1080 by 1920, which becomes the width and height
        // query parameters of the ad request.
        new AdFetchTask().execute(new AdSize(width, height));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Scheduled apart from the ad task, so the screen advances after the delay even if the
        // image never arrives.
        scheduleNavigation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending navigation so a destroyed activity never starts the next screen.
        handler.removeCallbacks(navigateRunnable);
    }

    private void goToNextScreen() {
        // A first run goes to ChampionshipsMyTeams, otherwise to MainActivity; finish in both
        // branches takes the ad off the back stack.
        if (PreferencesHelper.isFirstRun(AdActivity.this)) {
            startActivity(new Intent(this, ChampionshipsMyTeams.class));
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    private void scheduleNavigation() {
        // Removing first keeps at most one navigation pending if this is ever called again.
        handler.removeCallbacks(navigateRunnable);
        handler.postDelayed(navigateRunnable, 3000);
    }

    /**
     * The String result is always empty; the real output is the adImage field.
     */
    private class AdFetchTask extends AsyncTask<AdSize, Integer, String> {
        @Override
        protected String doInBackground(AdSize... dimensions) {
            fetchAd(dimensions);
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground and shows whatever adImage holds, which
            // may still be null.
            Glide.with(getApplicationContext())
                    .load(adImage)
                    .into(mContentView);
        }

        /**
         * Only the first AdSize is read; any further arguments are ignored.
         */
        protected String fetchAd(AdSize... dimensions) {
            int width = dimensions[0].width;
            int height = dimensions[0].height;
            // The arguments go in height-then-width order, matching downloadAd's parameters.
            downloadAd(height, width);
            return "";
        }

        private void downloadAd(int height, int width) {
            HttpURLConnection urlConnection = null;
            String data = "";
            URL url = null;
            try {
                // Builds, for example, baseUrl + "/v1/anuncio?id_tipo=1&width=1080&height=1920".
                String uri = SyncAdapter.baseUrl + "/v1/anuncio";
                uri = uri.concat("?id_tipo=1&");
                uri = uri.concat("width=" + width);
                uri = uri.concat("&height=" + height);
                url = new URL(uri);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Accept", "*/*");
                urlConnection.connect();
                int statusCode = urlConnection.getResponseCode();
                // Only 200 and 201 lead to parsing; any other status leaves adImage unchanged.
                if(statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED){
                    InputStreamReader in = new InputStreamReader((InputStream) urlConnection.getContent());
                    JsonReader json = new JsonReader(in);
                    // Lenient mode lets the parser accept a body that is not strict JSON instead
                    // of throwing.
                    json.setLenient(true);
                    JsonElement response = new JsonParser().parse(json);
                    // A body beginning with an HTML <br tag parses leniently to the bare string
                    // "<br"; that case is skipped and adImage is left unchanged.
                    if(!response.toString().equals("\"<br\"")) {
                        if(response.isJsonObject()) {
                            JsonObject responseObj = response.getAsJsonObject();
                            // Expects {"_embedded": {"anuncio": [ ... ]}}; any other shape leaves
                            // data empty.
                            if(responseObj.isJsonObject() && responseObj.has("_embedded")) {
                                Set<Map.Entry<String, JsonElement>> listEntries = responseObj.getAsJsonObject("_embedded").entrySet();
                                Iterator<Map.Entry<String, JsonElement>> it = listEntries.iterator();
                                while( it.hasNext() ) {
                                    Map.Entry<String, JsonElement> entry = it.next();
                                    if(entry.getKey().equals("anuncio")) {
                                        JsonArray array = entry.getValue().getAsJsonArray();
                                        // Each item is read as a string and overwrites data, so
                                        // when there are several ads only the last one is used.
                                        for(JsonElement item : array) {
                                            data = item.getAsString();
                                        }
                                    }
                                }
                            }
                        }
                        // Decodes the Base64 text into the image bytes that Glide loads. This also
                        // runs when no "anuncio" entry was found, with data still empty.
                        adImage = Base64.decode(data.getBytes(), Base64.DEFAULT);
                    }
                }
            } catch (IOException e) {
                // Network and read failures are only logged; the task still completes and
                // onPostExecute runs.
                Log.d(tag, "ERRO " + e.getMessage());
            } finally {
                // Releases the connection on every path, failures included.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
    }

    /**
     * Immutable pixel size handed from setupScreen to the fetch task.
     */
    private static class AdSize {
        final int width;
        final int height;

        AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
