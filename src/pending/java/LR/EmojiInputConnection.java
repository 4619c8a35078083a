/*
 * Wraps an InputConnection for a TextView so that deleting text around the cursor can remove whole
 * emoji through EmojiCompat. The constructor lets EmojiHelper add EmojiCompat's data to the
 * EditorInfo when EmojiCompat is configured. Each delete call first asks the helper, which hands
 * this connection and the view's editable text to EmojiCompat.handleDeleteSurroundingText; only
 * when that returns false does the call fall through to the wrapped connection.
 */
package LR;

import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.emoji2.text.EmojiCompat;

public final class EmojiInputConnection extends InputConnectionWrapper {
    public final TextView textView;

    public final EmojiHelper helper;

    public EmojiInputConnection(
            final TextView textView,
            final InputConnection ic,
            final EditorInfo outAttrs
    ) {
        this(textView, ic, outAttrs, new EmojiHelper());
    }

    public EmojiInputConnection(
            final TextView textView,
            final InputConnection ic,
            final EditorInfo outAttrs,
            final EmojiHelper emojiEditInfo
    ) {
        // Not mutable, so the wrapped target passed here cannot be swapped later through
        // setTarget.
        super(ic, /* mutable= */ false);
        this.textView = textView;
        this.helper = emojiEditInfo;
        emojiEditInfo.attachEditorInfo(outAttrs);
    }

    /**
     * Reads the text straight from the view rather than from the wrapped connection, so
     * EmojiCompat works on the view's live Editable.
     */
    @NonNull
    public final Editable getEditable() {
        return textView.getEditableText();
    }

    @Override
    public boolean deleteSurroundingText(final int beforeLength, final int afterLength) {
        // With inCodePoints false the lengths count UTF-16 chars; short-circuiting means super
        // runs only when EmojiCompat did not handle the delete.
        return (helper.deleteSurroundingWithEmoji(
                this,
                getEditable(),
                beforeLength,
                afterLength,
                /* inCodePoints= */ false
        )) || super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public boolean deleteSurroundingTextInCodePoints(
            final int beforeLength,
            final int afterLength
    ) {
        // Same path, with lengths counted in code points.
        return (helper.deleteSurroundingWithEmoji(
                this,
                getEditable(),
                beforeLength,
                afterLength,
                /* inCodePoints= */ true
        )) || super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }

    /**
     * Delegates to EmojiCompat's static methods; the four-argument constructor accepts another
     * instance in its place.
     */
    public static class EmojiHelper {
        public boolean deleteSurroundingWithEmoji(
                final InputConnection inputConnection,
                final Editable editable,
                final int beforeLength,
                final int afterLength,
                final boolean inCodePoints
        ) {
            return EmojiCompat.handleDeleteSurroundingText(
                    inputConnection, editable, beforeLength, afterLength, inCodePoints
            );
        }

        public void attachEditorInfo(final EditorInfo outAttrs) {
            // updateEditorInfo is reached only when EmojiCompat is configured, since
            // EmojiCompat.get() throws before initialization.
            if (EmojiCompat.isConfigured()) {
                EmojiCompat.get().updateEditorInfo(outAttrs);
            }
        }
    }
}
