/*
 * Draws a drawable resource, tinted with one colour, into a bitmap through a builder. The order of
 * calls is from, then setColor and setDrawable, then build, then getBitmap; getBitmap before build
 * throws, because the bitmap is still null. loadThumbnail works on its own: it decodes an image
 * from a URI and scales it to fit a square of the given size.
 */
package LR

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import androidx.core.content.ContextCompat

/**
 * Draws a drawable, tinted with a colour, into a bitmap (for RemoteViews, which take bitmaps).
 */
class BitmapLoader private constructor(private val context: Context) {
    private var color = 0
    private var drawableId = 0
    private var bitmap: Bitmap? = null

    fun setColor(color: Int): BitmapLoader {
        this.color = color
        return this
    }

    fun setDrawable(drawableId: Int): BitmapLoader {
        this.drawableId = drawableId
        return this
    }

    fun build(): BitmapLoader {
        // mutate keeps the colour filter off the drawable state shared with other users of the
        // same resource.
        val drawable = ContextCompat.getDrawable(context, drawableId)!!.mutate()
        // Drawables with no intrinsic size report -1, such as colour drawables, and are drawn at
        // 48 by 48 pixels.
        val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 48
        val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 48
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // SRC_IN keeps the drawable's alpha and replaces its colour with the tint. A colour of 0,
        // the value when setColor was never called, therefore gives a fully transparent bitmap.
        drawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(Canvas(result))
        bitmap = result
        return this
    }

    fun getBitmap(): Bitmap = bitmap!!

    companion object {
        @JvmStatic
        fun from(context: Context): BitmapLoader = BitmapLoader(context)

        /** The image at the URI scaled to fit size pixels, or null when it can't be read. */
        @JvmStatic
        fun loadThumbnail(context: Context, uri: Uri, size: Int): Bitmap? {
            return try {
                val bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return null
                // The scale comes from the longer side. For a 4000x3000 image and a size of 200 it
                // is 0.05, which gives 200x150; smaller images are scaled up. maxOf(1, ...) keeps
                // a very thin image from getting a zero dimension.
                val scale = size.toFloat() / maxOf(bitmap.width, bitmap.height)
                Bitmap.createScaledBitmap(bitmap, maxOf(1, (bitmap.width * scale).toInt()), maxOf(1, (bitmap.height * scale).toInt()), true)
            } catch (e: Exception) {
                // Any failure while opening or decoding, such as a missing file or a denied
                // permission, also gives null.
                null
            }
        }
    }
}
