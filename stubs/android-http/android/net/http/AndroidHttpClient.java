// Replaces android.net.http.AndroidHttpClient from Android's legacy HTTP library, which is not in
// the android-all jar the app builds against. Only the member the app calls: getMinGzipSize.
package android.net.http;

import android.content.ContentResolver;
import android.provider.Settings;

public final class AndroidHttpClient {

    /** The platform's default threshold: shorter data is not compressed. */
    private static final long DEFAULT_SYNC_MIN_GZIP_BYTES = 256;

    private AndroidHttpClient() {
    }

    /**
     * The minimum size, in bytes, of data worth compressing: the platform's "sync_min_gzip_bytes"
     * setting, or 256 when it is not set.
     */
    public static long getMinGzipSize(ContentResolver resolver) {
        return Settings.Secure.getLong(resolver, "sync_min_gzip_bytes", DEFAULT_SYNC_MIN_GZIP_BYTES);
    }
}
