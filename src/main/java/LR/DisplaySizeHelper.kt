/*
 * Fills the given Point with the display's real size via getRealSize.
 */
package LR

import android.graphics.Point
import android.view.Display

object DisplaySizeHelper {
    fun readRealSize(display: Display, point: Point) {
        display.getRealSize(point)
    }
}
