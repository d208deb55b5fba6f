package app.backup;

import android.accounts.Account;
import android.content.Intent;

import app.logging.AppLogger;
import app.logging.AppUtilsKt;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.brasavo.lifelog.about.AboutFragment3;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

public final class SignInSuccessListener<TResult> implements d.c.b.a.l.e {
    public final SaveContext owner;

    public SignInSuccessListener(SaveContext saveContext) {
        this.owner = saveContext;
    }

    @Override
    public void a(Object obj) {
        GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) obj;
        AppLogger appLogger = AppLogger.INSTANCE;
        m.r.b.e.e(googleSignInAccount, "googleAccount");
        appLogger.info("Signed in as " + googleSignInAccount.j);
        AboutFragment3 aboutFragment3 = this.owner.host;
        Set scopes = Collections.singleton("https://www.googleapis.com/auth/drive.file");
        d.c.b.b.a.j(scopes != null && scopes.iterator().hasNext());
        StringBuilder sb = new StringBuilder();
        sb.append("oauth2: ");
        String separator = String.valueOf(' ');
        d.c.d.a.c joiner = new d.c.d.a.c(separator);
        Iterator it = scopes.iterator();
        StringBuilder joined = new StringBuilder();
        // join the scopes with the separator
        try {
            if (it.hasNext()) {
                Object next = it.next();
                Objects.requireNonNull(next);
                ((Appendable) joined).append(next instanceof CharSequence ? (CharSequence) next : next.toString());
                while (it.hasNext()) {
                    ((Appendable) joined).append((CharSequence) joiner.a);
                    next = it.next();
                    Objects.requireNonNull(next);
                    ((Appendable) joined).append(next instanceof CharSequence ? (CharSequence) next : next.toString());
                }
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        sb.append(joined.toString());
        String scope = sb.toString();
        d.c.c.a.a.b.a.a.a.a credential = new d.c.c.a.a.b.a.a.a.a(aboutFragment3, scope);
        m.r.b.e.d(credential, "credential");
        Account account;
        if (googleSignInAccount.j == null) {
            account = null;
        } else {
            account = new Account(googleSignInAccount.j, "com.google");
        }
        credential.c = account == null ? null : account.name;
        d.c.c.a.b.b0.e transport = new d.c.c.a.b.b0.e();
        d.c.c.a.c.j.a jsonFactory = new d.c.c.a.c.j.a();
        d.c.c.b.a.a.a_2 builder = new d.c.c.b.a.a.a_2(transport, jsonFactory, credential);
        builder.g = "LifeLog";
        d.c.c.b.a.a driveService = new d.c.c.b.a.a(builder);
        SaveContext saveContext = this.owner;
        m.r.b.e.d(driveService, "googleDriveService");
        saveContext.driveService = new DriveHelper(driveService);
        int signInMode = this.owner.host.signInMode;
        if (signInMode != 1) {
            if (signInMode == 2) {
                BackupStreamSupplier backupStreamSupplier = new BackupStreamSupplier(this.owner);
                SaveFileAction saveFileAction = new SaveFileAction(this.owner, backupStreamSupplier);
                CreateFileAction createFileAction = new CreateFileAction(this.owner, saveFileAction);
                if (this.owner.driveService == null) {
                    appLogger.error("no mDriveServiceHelper");
                } else {
                    appLogger.info("");
                    AppUtilsKt appUtilsKt = AppUtilsKt.INSTANCE;
                    String format = AppUtilsKt.logStampFormat.format(Long.valueOf(System.currentTimeMillis()));
                    createFileAction.createFile("ZipDB" + format + ".db");
                }
            }
        } else if (this.owner.driveService != null) {
            appLogger.logCaller();
            DriveHelper driveHelper = this.owner.driveService;
            Intent intent = null;
            if (driveHelper != null) {
                intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType(driveHelper.mimeType);
            }
            this.owner.host.startActivityForResult(intent, 5);
        }
    }
}
