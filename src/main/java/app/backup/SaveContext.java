package app.backup;

import android.content.Intent;
import android.net.Uri;

import com.brasavo.lifelog.about.AboutFragment3;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.tasks.Tasks;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shared state for the create and save steps.
 */
public final class SaveContext {
    /**
     * Not final and not set here; it must be assigned before either step runs.
     */
    public DriveHelper driveService;
    public final AboutFragment3 host;

    public SaveContext(AboutFragment3 host) {
        Intrinsics.checkNotNullParameter(host, "mContext");
        this.host = host;
    }

    // Sign-in result (request 10): builds the Drive client, then backs up or opens the picker.
    public final void signIn(Intent data) {
        GoogleSignIn.getSignedInAccountFromIntent(data)
                .addOnSuccessListener(new SignInSuccessListener<>(this))
                .addOnFailureListener(SignInFailureListener.instance);
    }

    // Document picked (request 5): reads it and restores the databases from it.
    public final void openFile(Uri uri) {
        if (driveService != null) {
            Tasks.call(driveService.executor, new DriveFileOpenTask<>(host.getContentResolver(), uri))
                    .addOnSuccessListener(new RestoreSuccessListener<>(this))
                    .addOnFailureListener(RestoreFailureListener.instance);
        }
    }
}
