/*
 * Entry points for loading fonts: queryFontFamily asks FontProvider for a family's entries,
 * fetchFonts turns entries into a Typeface through TypefaceResolver, and fetchFontAsync routes a
 * request through FontBuilder, blocking or not, reporting back through a FontResultCallback paired
 * with a Handler. FontFamilyResult pairs a status code with the entries found, and FontFileEntry
 * describes one font file by URI, weight, italic flag, TTC index and result code.
 */
package LR;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;

import androidx.annotation.NonNull;

public abstract class FontLoader {
    public static Typeface fetchFonts(Context context, CancellationSignal cancellationSignal, FontFileEntry[] entries) {
        return TypefaceResolver.buildTypeface(context, cancellationSignal, entries, 0);
    }

    /**
     * Declares PackageManager.NameNotFoundException, so callers must handle a failed provider
     * lookup.
     */
    public static FontFamilyResult queryFontFamily(Context context, CancellationSignal cancellationSignal, FontRequest request) throws PackageManager.NameNotFoundException {
        return FontProvider.fetchFontFamily(context, request, cancellationSignal);
    }

    /**
     * Receives either a failure reason code or the fetched Typeface.
     */
    public abstract static class FontResultCallback {
        public abstract void onFontFetchFailed(int reason);

        public abstract void onFontFetched(Typeface typeface);
    }

    /**
     * Immutable status code plus entries; getFonts returns the stored array itself, not a copy.
     */
    public static class FontFamilyResult {
        public final int statusCode;
        public final FontFileEntry[] fonts;

        public FontFamilyResult(int statusCode, FontFileEntry[] fonts) {
            this.statusCode = statusCode;
            this.fonts = fonts;
        }

        public static FontFamilyResult create(int statusCode, FontFileEntry[] fonts) {
            return new FontFamilyResult(statusCode, fonts);
        }

        public FontFileEntry[] getFonts() {
            return fonts;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }

    /**
     * Immutable description of one font file.
     */
    public static class FontFileEntry {

        public final Uri uri;
        public final int weight;
        public final boolean italic;
        public final int ttcIndex;
        public final int resultCode;

        /**
         * ttcIndex comes before isItalic here, unlike the field order.
         */
        public FontFileEntry(@NonNull Uri uri, int weight, int ttcIndex, boolean isItalic,
                             int resultCode) {
            this.uri = Preconditions.checkNotNull(uri);
            this.weight = weight;
            this.ttcIndex = ttcIndex;
            this.italic = isItalic;
            this.resultCode = resultCode;
        }

        /**
         * Static factory with the same parameter order as the constructor.
         */
        public static FontFileEntry create(@NonNull Uri uri, int weight, int ttcIndex,
                                           boolean isItalic, int resultCode) {
            return new FontFileEntry(uri, weight, ttcIndex, isItalic, resultCode);
        }

        public int getResultCode() {
            return resultCode;
        }

        public int getWeight() {
            return weight;
        }

        public @NonNull
        Uri getUri() {
            return uri;
        }

        public int getTtcIndex() {
            return ttcIndex;
        }

        public boolean isItalic() {
            return italic;
        }
    }

    public static Typeface fetchFontAsync(Context context, FontRequest request, int style,
                                          boolean isBlockingFetch, int timeout, Handler handler, FontResultCallback fetcher) {
        // Pairs the caller's callback with the handler in one ResultReceiverCallback that either
        // FontBuilder path receives.
        ResultReceiverCallback callbackWrapper = new ResultReceiverCallback(fetcher, handler);
        // A blocking fetch goes to requestFontSync with the timeout; otherwise requestFontAsync is
        // used and the timeout is not passed at all.
        return isBlockingFetch
                ? FontBuilder.requestFontSync(context, request, callbackWrapper, style, timeout)
                : FontBuilder.requestFontAsync(context, request, style, null, callbackWrapper);
    }
}
