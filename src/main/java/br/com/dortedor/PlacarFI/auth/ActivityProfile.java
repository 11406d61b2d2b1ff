/*
 * Profile screen for the signed-in Firebase user, with Google account linking and sign-out. An
 * auth-state listener, active between onResume and onPause, stores the user in currentUser and
 * refreshes the views and tokenReference, which signOut later uses. The Google button starts
 * sign-in with request code 9001, and the result comes back through onActivityResult to
 * firebaseAuthWithGoogle, which links the Google credential to the current user. If that Google
 * account already belongs to another Firebase user and the user confirms, the current user's data
 * and account are deleted, its uid is posted to the server, and the app signs in with the Google
 * credential instead. Sign-out undoes local state: device token, Firebase and Google sessions,
 * notification settings, and stored teams and games.
 */
package br.com.dortedor.PlacarFI.auth;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dortedor.PlacarFI.MainActivity;
import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.data.PlacarFIContract;
import br.com.dortedor.PlacarFI.sync.SyncAdapter;
import br.com.dortedor.PlacarFI.utils.PreferencesHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ActivityProfile extends AppCompatActivity
        implements GoogleApiClient.OnConnectionFailedListener {
    @BindView(R.id.image_profile) ImageView mImageProfile;
    @BindView(R.id.relativeLayoutName) RelativeLayout mRelativeLayoutName;
    @BindView(R.id.relativeLayoutEmail) RelativeLayout mRelativeLayoutEmail;
    @BindView(R.id.txtName) TextView txtName;
    @BindView(R.id.txtEmail) TextView txtEmail;
    @BindView(R.id.sign_out) Button btnSignOut;
    private FirebaseAuth firebaseAuth;
    private FirebaseAuth.AuthStateListener authListener;
    /**
     * Last user reported by the auth listener; updateUi, signOut and the linking flow all read it.
     */
    private FirebaseUser currentUser;
    /**
     * Shown when the user confirms loading the existing account, and dismissed from the later
     * callbacks of that flow.
     */
    private ProgressDialog progressDialog;
    private GoogleApiClient googleApiClient;
    private SignInButton googleSignInButton;
    private FirebaseDatabase database;
    /**
     * Set by updateUi to this device's token entry and deleted by removeToken on sign-out.
     */
    private DatabaseReference tokenReference;
    private AlertDialog.Builder alertBuilder;
    /**
     * Kept from firebaseAuthWithGoogle so the collision flow can sign in with the same credential
     * after deleting the current account.
     */
    private AuthCredential authCredential;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity);
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Non-null here because the toolbar was just installed as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Requesting the ID token makes account.getIdToken() available later to build the Firebase
        // credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(com.google.android.gms.auth.api.signin.GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_auth_id))
                .requestEmail()
                .build();

        // enableAutoManage ties the client's connection to this activity's lifecycle and sends
        // connection failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        firebaseAuth = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance();
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth auth) {
                currentUser = auth.getCurrentUser();

                // A null user, as after sign-out, leaves the views as they were.
                if (currentUser != null) {
                    updateUi();
                }
            }
        };

        googleSignInButton = findViewById(R.id.link_account_google);
        googleSignInButton.setSize(SignInButton.SIZE_WIDE);
        btnSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOut();
            }
        });
        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signIn = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                // 9001 must match the check in onActivityResult.
                startActivityForResult(signIn, 9001);
            }
        });
    }

    private void updateUi() {
        // Path is users/<uid>/token/<instance ID token>. It is rebuilt on every auth change, so it
        // follows both the current user and this device's token.
        tokenReference = database.getReference()
                .child("users")
                .child(currentUser.getUid())
                .child("token")
                .child(FirebaseInstanceId.getInstance().getToken());

        // With no sign-in provider linked, the screen offers linking instead of sign-out; with one
        // or more, it does the opposite.
        if (currentUser.getProviders().isEmpty()) {
            btnSignOut.setVisibility(View.GONE);
            googleSignInButton.setVisibility(View.VISIBLE);
        } else {
            btnSignOut.setVisibility(View.VISIBLE);
            googleSignInButton.setVisibility(View.GONE);
        }

        if (currentUser.getPhotoUrl() != null) {
            // Loads the photo as a bitmap and overrides setResource to show it cropped to a
            // circle.
            Glide.with(ActivityProfile.this).load(currentUser.getPhotoUrl()).asBitmap().into(new com.bumptech.glide.request.target.BitmapImageViewTarget(mImageProfile) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                    drawable.setCircular(true);
                    mImageProfile.setImageDrawable(drawable);
                }
            });
        }

        // A missing name or email shows the not-logged message instead.
        if (currentUser.getDisplayName() != null)
            txtName.setText(currentUser.getDisplayName());
        else
            txtName.setText(R.string.msg_not_logged);

        if (currentUser.getEmail() != null)
            txtEmail.setText(currentUser.getEmail());
        else
            txtEmail.setText(R.string.msg_not_logged);
    }

    /**
     * Relies on updateUi having run for a user, because removeToken uses the tokenReference built
     * there. The token entry is removed before the Firebase sign-out, and Google revocation
     * depends on isGoogleLinked reading currentUser.
     */
    private void signOut() {
        removeToken();
        firebaseAuth.signOut();

        if (isGoogleLinked())
            revokeGoogleAccess();

        clearNotificationPreferences();
        clearLocalData();
        // Starting MainActivity and finishing here keeps Back from returning to the signed-out
        // profile.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void removeToken() {
        tokenReference.removeValue();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering the listener also fires it with the current state, which fills the screen on
        // every resume.
        firebaseAuth.addAuthStateListener(authListener);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Removed while paused so auth changes do not touch off-screen views; it is added again in
        // onResume.
        if (authListener != null)
            firebaseAuth.removeAuthStateListener(authListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the Google sign-in request code is handled.
        if (requestCode == 9001) {
            GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // A null result and an unsuccessful one, such as a cancelled sign-in, both get the same
        // toast.
        if (result != null && result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            firebaseAuthWithGoogle(account);
        } else {
            Toast.makeText(this, "Seu sistema operacional não é compatível com o sistema do login.", Toast.LENGTH_LONG).show();
        }
    }

    private void firebaseAuthWithGoogle(final GoogleSignInAccount account) {
        // The credential is built from the Google ID token alone; no access token is passed.
        authCredential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        // Linking keeps the current Firebase user and uid and adds Google as a provider; success
        // needs no further handling here.
        firebaseAuth.getCurrentUser().linkWithCredential(authCredential)
            .addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task<AuthResult> task) {
                    if (!task.isSuccessful()) {
                        // A collision means this Google account already belongs to another
                        // Firebase user, so it cannot be linked. The dialog offers switching to
                        // that user and discarding the current one.
                        if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                            alertBuilder = new AlertDialog.Builder(ActivityProfile.this);
                            alertBuilder.setMessage("Já existe uma conta vinculada ao seu usuário, deseja carregar os dados do usuário já existente ?")
                                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        progressDialog = ProgressDialog.show(ActivityProfile.this, "Carregando",
                                                "Por favor, aguarde os dados serem carregados.",
                                                true);

                                        // Captured before the account is deleted and replaced,
                                        // because both the database removal and the server POST
                                        // need this uid.
                                        String oldUser = currentUser.getUid();

                                        // Removes this user's whole node in the database, its
                                        // token entries included.
                                        database.getReference()
                                                .child("users")
                                                .child(oldUser)
                                                .removeValue();

                                        // The delete's outcome decides what follows: success goes
                                        // on to the POST and the Google sign-in, failure dismisses
                                        // the spinner and shows an error toast.
                                        firebaseAuth.getCurrentUser()
                                                .delete()
                                                .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                                                        if (task.isSuccessful()) {
                                                            // The POST is network I/O, which the main thread may not do, so it runs on its own thread.
                                                            new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    try {
                                                                        String lineEnd = "\r\n";
                                                                        String twoHyphens = "--";
                                                                        // Putting the current time in milliseconds into the
                                                                        // boundary makes it unlikely to occur inside the uid
                                                                        // text.
                                                                        String boundary = "*****" + Long.toString(System.currentTimeMillis()) + "*****";
                                                                        HttpURLConnection httpUrlConnection = (HttpURLConnection) new URL(SyncAdapter.baseUrl + "/v1/meus-times").openConnection();
                                                                        httpUrlConnection.setDoInput(true);
                                                                        httpUrlConnection.setDoOutput(true);
                                                                        httpUrlConnection.setUseCaches(false);
                                                                        httpUrlConnection.setRequestMethod("POST");
                                                                        httpUrlConnection.setRequestProperty("Accept", "*/*");
                                                                        httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
                                                                        httpUrlConnection.setRequestProperty("User-Agent", "Android Multipart HTTP Client 1.0");
                                                                        httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                                                                        DataOutputStream request = new DataOutputStream(httpUrlConnection.getOutputStream());
                                                                        // The body is a single form field: opening boundary
                                                                        // line, the "uid" part headers, a blank line, the
                                                                        // uid value, then the closing boundary with a
                                                                        // trailing "--".
                                                                        request.writeBytes(twoHyphens + boundary + lineEnd);
                                                                        request.writeBytes("Content-Disposition: form-data; name=\"uid\"" + lineEnd);
                                                                        request.writeBytes("Content-Type: text/plain" + lineEnd);
                                                                        request.writeBytes(lineEnd);
                                                                        request.writeBytes(oldUser);
                                                                        request.writeBytes(lineEnd);
                                                                        request.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                                                                        request.close();
                                                                        // Reading the response code is what sends the
                                                                        // request and waits for the server; the code itself
                                                                        // is ignored, as are all errors caught below.
                                                                        httpUrlConnection.getResponseCode();
                                                                        httpUrlConnection.disconnect();
                                                                    } catch (Exception e) {

                                                                    }
                                                                }
                                                            }).start();

                                                            // Starts at once without waiting for the POST
                                                            // thread, so the two run concurrently.
                                                            firebaseAuth.signInWithCredential(authCredential)
                                                                    .addOnCompleteListener(ActivityProfile.this, new com.google.android.gms.tasks.OnCompleteListener<AuthResult>() {
                                                                        @Override
                                                                        public void onComplete(com.google.android.gms.tasks.Task<AuthResult> task) {
                                                                            if (!task.isSuccessful()) {
                                                                                Toast.makeText(ActivityProfile.this, "Falha ao entrar com o Google", Toast.LENGTH_SHORT).show();
                                                                            } else {
                                                                                // On success, the Google account's name and photo
                                                                                // are written to the profile through
                                                                                // currentUser.updateProfile.
                                                                                UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder().setDisplayName(account.getDisplayName())
                                                                                        .setPhotoUri(account.getPhotoUrl())
                                                                                        .build();

                                                                                currentUser.updateProfile(profileUpdates);
                                                                            }

                                                                            // Dismissed whether the sign-in succeeded or failed.
                                                                            progressDialog.dismiss();
                                                                        }
                                                                    });
                                                        } else {
                                                            progressDialog.dismiss();
                                                            Toast.makeText(ActivityProfile.this, "Falha ao entrar com o Google", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                    }
                                })
                                .setNegativeButton("Não", null).show();
                        } else {
                            // Any link failure other than a collision only shows a toast.
                            Toast.makeText(ActivityProfile.this, "Falha na autenticação.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
        // Called by the auto-managed Google client when it cannot connect.
        Toast.makeText(this, "Falha ao tentar atualizar, verifique se você possui uma conexão de dados.", Toast.LENGTH_LONG).show();
    }

    /**
     * Returns true only when currentUser exists and one of its provider entries has the ID
     * "google.com".
     */
    private boolean isGoogleLinked() {
        if (currentUser != null) {
            for (UserInfo provider : currentUser.getProviderData()) {
                String providerId = provider.getProviderId();
                if (providerId.equals("google.com"))
                    return true;
            }
        }

        return false;
    }

    private void revokeGoogleAccess() {
        // Signs out of the Google client only after the revoke has reported back, whatever status
        // it returns.
        com.google.android.gms.auth.api.Auth.GoogleSignInApi.revokeAccess(googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                com.google.android.gms.auth.api.Auth.GoogleSignInApi.signOut(googleApiClient);
            }
        });
    }

    private void clearNotificationPreferences() {
        // Each notification key is written as false rather than removed; apply saves
        // asynchronously.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("notifications_30min_before", false);
        editor.putBoolean("notifications_start_match", false);
        editor.putBoolean("notifications_end_first_round", false);
        editor.putBoolean("notifications_start_second_round", false);
        editor.putBoolean("notifications_end_game", false);
        editor.putBoolean("notifications_goals", false);
        editor.putBoolean("notifications_penaltis", false);
        editor.putBoolean("notifications_start_end_prorrogacao", false);
        editor.apply();
    }

    private void clearLocalData() {
        // Replaces the stored email with placeholder text.
        PreferencesHelper.putString(this, getString(R.string.pref_header_email), "Usuário não autenticado");
        // A null selection deletes every row of the my-teams and my-games tables.
        getContentResolver().delete(PlacarFIContract.MyTeamsEntry.CONTENT_URI, null, null);
        getContentResolver().delete(PlacarFIContract.MyGamesEntry.CONTENT_URI, null, null);
    }
}
