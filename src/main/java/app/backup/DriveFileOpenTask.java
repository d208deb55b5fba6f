/*
 * Resolves a content Uri into its display name and an open input stream, returned together as a
 * Pair of name, then stream.
 */
package app.backup;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class DriveFileOpenTask<V> implements Callable {
    public final ContentResolver resolver;
    public final Uri uri;

    public DriveFileOpenTask(ContentResolver contentResolver, Uri uri) {
        this.resolver = contentResolver;
        this.uri = uri;
    }

    @Override
    public Object call() throws IOException {
        String name;
        try (Cursor cursor = this.resolver.query(this.uri, null, null, null, null)) {
            // A null cursor or one with no rows fails the task with IOException, so no pair
            // without a name is ever returned.
            if (cursor == null || !cursor.moveToFirst()) {
                throw new IOException("Empty cursor returned for file.");
            }
            name = cursor.getString(cursor.getColumnIndex("_display_name"));
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(name, "cursor.getString(nameIndex)");
        }
        // The stream stays open after the cursor closes; whoever receives the pair owns it and
        // must close it.
        return Pair.create(name, this.resolver.openInputStream(this.uri));
    }
}
