package LR

import com.google.android.gms.maps.model.Circle
import kotlin.math.ln

/**
 * Radii are stored in metres and shown in miles outside the metric system.
 */
object DistanceConverter {
    private const val METRES_PER_MILE = 1609.344f

    @JvmStatic
    fun convert(metres: Float): Float = metres / METRES_PER_MILE

    /** The map zoom at which the circle fills the view: zoom 16 shows about 500 m across. */
    @JvmStatic
    fun zoomForRadius(circle: Circle?): Float {
        val radius = circle?.radius ?: return 16f
        // Each doubling of the radius lowers the zoom by one: 1000 m gives 15, 250 m gives 17. A
        // zero radius gives infinity.
        return (16 - ln(radius / 500) / ln(2.0)).toFloat()
    }
}
