/*
 * Holds the touch position, progress and swipe edge of a back gesture as plain fields, built
 * directly or copied from a platform BackEvent through BackEventReader.
 */
package LR

import android.window.BackEvent

class BackEventCompat constructor(
    val touchX: Float,
    val touchY: Float,
    val progress: Float,
    val swipeEdge: Int
) {

    constructor(backEvent: BackEvent) : this(
        BackEventReader.touchX(backEvent),
        BackEventReader.touchY(backEvent),
        BackEventReader.progress(backEvent),
        BackEventReader.swipeEdge(backEvent)
    )

    override fun toString(): String =
        "BackEventCompat{touchX=$touchX, touchY=$touchY, progress=$progress, swipeEdge=$swipeEdge}"

    companion object
}
