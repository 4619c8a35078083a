/*
 * Keeps a TextView and an optional TextClassifier. getTextClassifier returns the one set through
 * setTextClassifier; otherwise it asks the view's context for the TextClassificationManager and
 * falls back to TextClassifier.NO_OP when that service is absent. Setting null brings back the
 * system lookup.
 */
package LR;

import android.view.textclassifier.TextClassificationManager;
import android.view.textclassifier.TextClassifier;
import android.widget.TextView;

import androidx.core.util.Preconditions;

/** Holds a {@link TextClassifier} for a {@link TextView}. */
public final class TextClassifierHolder {

    public TextView textView;
    public TextClassifier textClassifier;

    public TextClassifierHolder(TextView textView) {
        // checkNotNull throws NullPointerException on a null view, so a holder starts out with a
        // view that the fallback lookup can query.
        this.textView = (TextView) Preconditions.checkNotNull(textView);
    }

    /** Returns the set TextClassifier, or the system one if none was set. */
    public TextClassifier getTextClassifier() {
        return textClassifier != null
                ? textClassifier : TextClassifierHelper.resolveTextClassifier(textView);
    }

    public void setTextClassifier(TextClassifier textClassifier) {
        this.textClassifier = textClassifier;
    }

    public abstract static class TextClassifierHelper {
        public static TextClassifier resolveTextClassifier(TextView tv) {
            TextClassificationManager tcm = tv.getContext().getSystemService(TextClassificationManager.class);
            if (tcm != null) {
                return tcm.getTextClassifier();
            }
            return TextClassifier.NO_OP;
        }
    }

}
