/*
 * Copies the transition type and the triggering geofence request IDs out of a GeofencingEvent into
 * a data class; a null geofence list becomes an empty ID list.
 */
package LR

import com.google.android.gms.location.GeofencingEvent

data class SerializableGeofencingEvent(
        val geofenceTransition: Int,
        val triggeringGeofencesIds: List<String>) {

    companion object Factory {
        fun fromEvent(event: GeofencingEvent): SerializableGeofencingEvent {

            val triggeringGeofences = event.triggeringGeofences
            val ids = triggeringGeofences?.map { it.requestId }
                ?: emptyList()

            return SerializableGeofencingEvent(event.geofenceTransition, ids)
        }
    }
}
