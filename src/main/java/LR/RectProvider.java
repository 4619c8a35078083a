package LR;

import android.graphics.Rect;

/**
 * Supplies a Rect on demand for the caller to use.
 */
public interface RectProvider {
    Rect getRect();
}
