package LR

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** The saved places of "My places", kept as JSON in the preferences. */
class PlaceItemsHelper(private val context: Context, private val prefs: SharedPreferences) {
    private val gson = Gson()

    /**
     * Every call re-reads and parses the stored JSON; with nothing stored, the default "[]" gives
     * an empty list.
     */
    private fun load(): MutableList<PlaceItem> =
        gson.fromJson(prefs.getString(KEY, "[]"), object : TypeToken<MutableList<PlaceItem>>() {}.type)

    /**
     * The full list is rewritten each time, replacing the stored JSON.
     */
    private fun save(places: List<PlaceItem>) = prefs.edit().putString(KEY, gson.toJson(places)).apply()

    /** The places, none selected. */
    fun getPlaces(): List<PlaceItemHolder> = load().map { PlaceItemHolder(it) }

    fun getPlace(id: String): PlaceItem? = load().firstOrNull { it.id == id }

    /** Adds the place, or replaces the saved one with its id. */
    fun add(place: PlaceItem) = save(load().filter { it.id != place.id } + place)

    /**
     * Replaces only a place whose id is already saved; an unknown id leaves the list unchanged,
     * unlike add.
     */
    fun update(place: PlaceItem) = save(load().map { if (it.id == place.id) place else it })

    fun remove(place: PlaceItem) = save(load().filter { it.id != place.id })

    companion object {
        private const val KEY = "pref_places"
    }
}
