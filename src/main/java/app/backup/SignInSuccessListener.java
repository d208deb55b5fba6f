/*
 * Runs after Google sign-in succeeds. It builds an OAuth2 credential for the signed-in account,
 * limited to the drive.file scope, then builds a Drive client from it and stores it on the owner
 * as a DriveHelper. The host's signInMode picks the next step. Mode 1 opens the system document
 * picker for backup files. Mode 2 creates a new timestamped Drive file and chains the save action
 * after it. Any other value stops once the client is stored.
 */
package app.backup;

import android.accounts.Account;
import android.content.Intent;

import app.logging.AppLogger;
import app.logging.AppUtilsKt;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.Preconditions;
import com.google.api.services.drive.Drive;
import com.brasavo.lifelog.about.AboutFragment3;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class SignInSuccessListener<TResult> implements OnSuccessListener {
    public final SaveContext owner;

    public SignInSuccessListener(SaveContext saveContext) {
        this.owner = saveContext;
    }

    @Override
    public void onSuccess(Object obj) {
        GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) obj;
        AppLogger appLogger = AppLogger.INSTANCE;
        Intrinsics.checkNotNullParameter(googleSignInAccount, "googleAccount");
        appLogger.info("Signed in as " + googleSignInAccount.getEmail());
        AboutFragment3 aboutFragment3 = this.owner.host;
        // The drive.file scope limits access to files this app created or that the user opened
        // with it.
        Set scopes = Collections.singleton("https://www.googleapis.com/auth/drive.file");
        // An empty scope set fails here with IllegalArgumentException before any scope string is
        // built.
        Preconditions.checkArgument(scopes != null && scopes.iterator().hasNext());
        StringBuilder sb = new StringBuilder();
        sb.append("oauth2: ");
        String separator = String.valueOf(' ');
        Iterator it = scopes.iterator();
        StringBuilder joined = new StringBuilder();
        // join the scopes with the separator
        try {
            if (it.hasNext()) {
                Object next = it.next();
                Objects.requireNonNull(next);
                ((Appendable) joined).append(next instanceof CharSequence ? (CharSequence) next : next.toString());
                while (it.hasNext()) {
                    ((Appendable) joined).append(separator);
                    next = it.next();
                    Objects.requireNonNull(next);
                    ((Appendable) joined).append(next instanceof CharSequence ? (CharSequence) next : next.toString());
                }
            }
        } catch (IOException e) {
            // Appending to a StringBuilder never throws IOException, so this wrap only satisfies
            // the checked Appendable signature.
            throw new AssertionError(e);
        }
        sb.append(joined.toString());
        String scope = sb.toString();
        GoogleAccountCredential credential = new GoogleAccountCredential(aboutFragment3, scope);
        Intrinsics.checkNotNullExpressionValue(credential, "credential");
        Account account;
        // An account with no email leaves the credential with no selected account.
        if (googleSignInAccount.getEmail() == null) {
            account = null;
        } else {
            account = new Account(googleSignInAccount.getEmail(), "com.google");
        }
        credential.setSelectedAccount(account);
        NetHttpTransport transport = new NetHttpTransport();
        GsonFactory jsonFactory = new GsonFactory();
        // The client uses the plain java.net HTTP transport and Gson for JSON, authorised by the
        // credential above.
        Drive.Builder builder = new Drive.Builder(transport, jsonFactory, credential);
        builder.setApplicationName("LifeLog");
        Drive driveService = builder.build();
        Intrinsics.checkNotNullExpressionValue(driveService, "googleDriveService");
        this.owner.driveService = new DriveHelper(driveService);
        int signInMode = this.owner.host.signInMode;
        if (signInMode != 1) {
            if (signInMode == 2) {
                BackupStreamSupplier backupStreamSupplier = new BackupStreamSupplier(this.owner);
                SaveFileAction saveFileAction = new SaveFileAction(this.owner, backupStreamSupplier);
                // The actions are built innermost first: the supplier is handed to the save
                // action, and the save action is handed to the create action.
                CreateFileAction createFileAction = new CreateFileAction(this.owner, saveFileAction);
                if (this.owner.driveService == null) {
                    appLogger.error("no mDriveServiceHelper");
                } else {
                    appLogger.info("");
                    String format = AppUtilsKt.logStampFormat.format(Long.valueOf(System.currentTimeMillis()));
                    // The file name is "ZipDB", then the current time formatted by logStampFormat,
                    // then ".db".
                    createFileAction.createFile("ZipDB" + format + ".db");
                }
            }
        } else if (this.owner.driveService != null) {
            appLogger.logCaller();
            DriveHelper driveHelper = this.owner.driveService;
            Intent intent = null;
            if (driveHelper != null) {
                // OPEN_DOCUMENT with the OPENABLE category asks the picker for documents that can
                // be opened as streams, filtered to the helper's MIME type. The choice comes back
                // to the host under request code 5.
                intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType(driveHelper.mimeType);
            }
            this.owner.host.startActivityForResult(intent, 5);
        }
    }
}
