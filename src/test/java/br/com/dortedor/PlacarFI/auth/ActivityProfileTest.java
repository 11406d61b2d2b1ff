/*
 * Exercises the account screen in five states: anonymous, linked to Google, switched to a Google
 * account that already has a user, a failed switch, and sign-out. Every test starts from the
 * anonymous Firebase user created in the Before method. signInWithGoogle plays the Google flow by
 * clicking the link button, checking the sign-in intent it started and returning a result with the
 * chosen email and name. The assertions then read the Firebase, preference, provider and server
 * my-teams state through the AppRun rule to show what each action kept or removed.
 */
package br.com.dortedor.PlacarFI.auth;

import static br.com.dortedor.PlacarFI.AppRun.text;
import static br.com.dortedor.PlacarFI.AppRun.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.dortedor.PlacarFI.AppRun;
import br.com.dortedor.PlacarFI.MainActivity;
import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.data.PlacarFIContract;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** The account screen, opened from the settings menu's "Minha Conta". */
@RunWith(RobolectricTestRunner.class)
public class ActivityProfileTest {

    @Rule
    public final AppRun run = new AppRun();

    @Before
    public void signInAnonymously() {
        // Signing in before each test gives every case an anonymous current user, which the
        // profile screen shows as not logged in.
        FirebaseAuth.getInstance().signInAnonymously();
    }

    private static FirebaseUser user() {
        // The current user is read fresh at each call, because sign-in, sign-out and account
        // switches replace it during a test.
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    /** Taps the Google button and picks the account on the sign-in screen. */
    private static void signInWithGoogle(ActivityProfile profile, String email, String name) {
        profile.findViewById(R.id.link_account_google).performClick();
        // The button must have started the sign-in for a result, and the same intent is used to
        // deliver the answer.
        Intent request = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, request.getAction());
        // An OK result with the email and display name extras is what the screen receives when
        // that account is picked.
        shadowOf(profile).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInApi.EXTRA_EMAIL, email).putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, name));
    }

    @Test
    public void anonymousUserIsOfferedGoogleSignIn() {
        ActivityProfile profile = run.start(ActivityProfile.class);
        // For an anonymous user both name and email show the not-logged message, and only the
        // Google button is offered.
        assertEquals(profile.getString(R.string.msg_not_logged), text(profile, R.id.txtName));
        assertEquals(profile.getString(R.string.msg_not_logged), text(profile, R.id.txtEmail));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.link_account_google).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.sign_out).getVisibility());
    }

    @Test
    public void googleSignInLinksTheAnonymousUser() throws Exception {
        String uid = user().getUid();
        signInWithGoogle(run.start(ActivityProfile.class), "ana@example.com", "Ana Lima");
        // The uid is unchanged, so the anonymous user was linked to the Google account and not
        // replaced.
        assertEquals(uid, user().getUid());
        // the account's picture, where its host serves it
        MockWebServer photos = new MockWebServer();
        // The profile photo is served as real PNG bytes read from the launcher icon, so the screen
        // can download and decode an image.
        photos.enqueue(new MockResponse().setHeader("Content-Type", "image/png")
                .setBody(new Buffer().readFrom(run.app.getResources().openRawResource(R.mipmap.ic_launcher))));
        user().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName("Ana Lima")
                .setPhotoUri(Uri.parse(photos.url("/ana.png").toString())).build());

        ActivityProfile profile = run.start(ActivityProfile.class);
        assertEquals("Ana Lima", text(profile, R.id.txtName));
        assertEquals("ana@example.com", text(profile, R.id.txtEmail));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.sign_out).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.link_account_google).getVisibility());
        // The photo loads in the background and counts as shown only once it is drawn as a rounded
        // bitmap.
        run.idleUntil(() -> ((ImageView) profile.findViewById(R.id.image_profile)).getDrawable() instanceof RoundedBitmapDrawable);
        photos.shutdown();
    }

    @Test
    public void accountOfAnotherUserReplacesTheAnonymousOne() throws Exception {
        signInWithGoogle(run.start(ActivityProfile.class), "bia@example.com", "Bia Souza");
        // The first sign-in links the anonymous user, so holder is the uid that owns this Google
        // account from now on.
        String holder = user().getUid();
        // Signing out and then in anonymously gives a new anonymous user, while the Google account
        // still belongs to holder. This is the situation the switch below handles.
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().signInAnonymously();
        String anonymous = user().getUid();
        DatabaseReference anonymousData = FirebaseDatabase.getInstance().getReference().child("users/" + anonymous);
        // A database entry and a server my-teams entry under the anonymous uid give the switch
        // something to delete.
        anonymousData.child("notifications/notifications_goals").setValue(true);
        run.post("/v1/meus-times", "id_clube[]", "3");
        // Confirms the server holds the team for the anonymous uid before the switch, so the later
        // negative check means something.
        assertTrue(run.get("/v1/meus-times/" + anonymous).contains("id_clube"));

        ActivityProfile profile = run.start(ActivityProfile.class);
        signInWithGoogle(profile, "bia@example.com", "Bia Souza");
        // Signing in with an account that already has a user asks for confirmation, and the
        // positive button accepts dropping the anonymous user.
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run.idle();

        // After the switch the current user is the account's earlier owner, and the anonymous
        // user's database node and server teams are gone.
        assertEquals(holder, user().getUid());
        assertEquals("bia@example.com", text(profile, R.id.txtEmail));
        assertNull(value(anonymousData));
        assertFalse(run.get("/v1/meus-times/" + anonymous).contains("id_clube"));
    }

    @Test
    public void replacementThatCannotDeleteTheAnonymousUserEndsTheWait() {
        signInWithGoogle(run.start(ActivityProfile.class), "dan@example.com", "Dan Alves");
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().signInAnonymously();
        // deleteFailure makes deleting the anonymous user fail during the switch, with the given
        // message.
        user().deleteFailure = new Exception("This operation requires recent authentication.");

        ActivityProfile profile = run.start(ActivityProfile.class);
        signInWithGoogle(profile, "dan@example.com", "Dan Alves");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run.idle();

        // On that failure the waiting dialog is closed and a sign-in error toast is shown, so the
        // screen is not left waiting.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Falha ao entrar com o Google", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signOutForgetsTheAccountOnThisDevice() {
        signInWithGoogle(run.start(ActivityProfile.class), "caio@example.com", "Caio Reis");
        // This device's token is stored under the user's token node, the entry sign-out has to
        // remove.
        DatabaseReference token = FirebaseDatabase.getInstance().getReference()
                .child("users/" + user().getUid() + "/token/" + FirebaseInstanceId.getInstance().getToken());
        token.setValue(true);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(run.app);
        // A notification switch, the header email, one team and one game are written so each can
        // be checked as reset after sign-out.
        preferences.edit().putBoolean("notifications_goals", true).putString(run.app.getString(R.string.pref_header_email), "caio@example.com").commit();
        run.insert(PlacarFIContract.MyTeamsEntry.CONTENT_URI, "id", "262");
        run.insert(PlacarFIContract.MyGamesEntry.CONTENT_URI, "nameGroup", "5001");

        ActivityProfile profile = run.start(ActivityProfile.class);
        profile.findViewById(R.id.sign_out).performClick();

        assertNull(user());
        assertNull(value(token));
        assertFalse(preferences.getBoolean("notifications_goals", true));
        assertEquals("Usuário não autenticado", preferences.getString(run.app.getString(R.string.pref_header_email), null));
        assertEquals(0, run.column(PlacarFIContract.MyTeamsEntry.CONTENT_URI, "_id").size());
        assertEquals(0, run.column(PlacarFIContract.MyGamesEntry.CONTENT_URI, "_id").size());
        // Sign-out reopens MainActivity and finishes the profile screen, so the account screen is
        // not left on the back stack.
        assertEquals(MainActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(profile.isFinishing());
    }
}

