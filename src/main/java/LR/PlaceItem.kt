package LR

/** A saved place of "My places": where it is and the radius of its geofence in metres. */
data class PlaceItem(
    val id: String,
    val name: String,
    val address: String,
    val latitude: Double,
    val longitude: Double,
    val radius: Float
)

/**
 * Another name for PlaceItem; both refer to the same class.
 */
typealias PlaceItemValue = PlaceItem
