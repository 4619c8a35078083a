/*
 * Tests the saved-places screen, PlacesSelectorActivity, and its use from ReminderEditor. A
 * PlaceItemsHelper over the default shared preferences reads the same saved places the activity
 * writes, so state is checked directly through it. With no places saved, the screen starts the
 * Places autocomplete. The test answers that with the bakery's id, name, address and coordinates
 * as extras on the result intent. Location permissions and a fresh WorkManager are set before each
 * test.
 */
package com.welrolix.LifeReminders.UI

import LR.PlaceItemsHelper
import LR.ReminderDatabase
import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.LocationServices
import com.google.android.libraries.places.widget.Autocomplete
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.settle
import com.welrolix.LifeReminders.useFreshWorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog

/** "My places": places found through the Places search, kept, renamed, deleted and chosen for a reminder. */
@RunWith(RobolectricTestRunner::class)
class PlacesTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Built once per test instance on the default preferences, so each check reads what the
     * activity last stored.
     */
    private val places = PlaceItemsHelper(context, PreferenceManager.getDefaultSharedPreferences(context))

    @Before
    fun locationAllowed() {
        useFreshWorkManager(context)
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /** Opens "My places"; with none saved it opens the Places search, which answers with the bakery. */
    private fun openPlaces(): PlacesSelectorActivity {
        val screen = Robolectric.buildActivity(PlacesSelectorActivity::class.java).setup().get()
        // The search starts by itself only while no place is saved, so a second openPlaces just
        // shows the list.
        if (places.getPlaces().isEmpty()) {
            val search = shadowOf(screen).nextStartedActivityForResult
            assertEquals(Autocomplete.ACTION_AUTOCOMPLETE, search.intent.action)
            shadowOf(screen).receiveResult(search.intent, Activity.RESULT_OK, Intent().putExtra("place_id", "bakery")
                .putExtra("place_name", "Bakery").putExtra("place_address", "1 Main St")
                .putExtra("place_lat", 48.85).putExtra("place_lng", 2.35))
        }
        return screen
    }

    private fun clickRow(screen: PlacesSelectorActivity, position: Int) {
        val list = screen.findViewById<RecyclerView>(R.id.rvPlaceItemsList)
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        // Measure and layout make the RecyclerView bind its holders. Without them
        // findViewHolderForAdapterPosition returns null.
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun aPlaceFoundInTheSearchIsKeptAndReturned() {
        val screen = openPlaces()
        val place = places.getPlace("bakery")!!
        // A place taken from the search is expected to keep its coordinates and get a radius of
        // 50.
        assertEquals(listOf(48.85, 2.35, 50.0), listOf(place.latitude, place.longitude, place.radius.toDouble()))
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Finding the place also ends the screen with RESULT_OK and the place id under "placeId".
        assertEquals("bakery", shadowOf(screen).resultIntent.getStringExtra("placeId"))
    }

    @Test
    fun aPlaceIsRenamedSelectedAndDeleted() {
        // The first call saves the bakery, so the second opens a list with one row.
        openPlaces()
        var screen = openPlaces()
        clickRow(screen, 0)
        // The row click opens a menu; its choice is passed straight to onMenuItemClick.
        screen.onMenuItemClick(RoboMenuItem(R.id.ctxEdit))
        val rename = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The rename dialog's view is a single EditText holding the name.
        shadowOf(rename).view.let { (it as EditText).setText("Baker's") }
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals("Baker's", places.getPlace("bakery")!!.name)
        // Renaming changes only the name: the longitude, among the stored coordinates, is still
        // 2.35.
        assertEquals(2.35, places.getPlace("bakery")!!.longitude, 0.0)

        clickRow(screen, 0)
        screen.onMenuItemClick(RoboMenuItem(R.id.ctxSelect))
        // Choosing the row returns its id the same way a fresh search does.
        assertEquals("bakery", shadowOf(screen).resultIntent.getStringExtra("placeId"))

        screen = openPlaces()
        clickRow(screen, 0)
        screen.onMenuItemClick(RoboMenuItem(R.id.ctxDelete))
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertTrue(places.getPlaces().isEmpty())
    }

    @Test
    fun aPlaceChosenInTheEditorMakesALocationReminderWithItsGeofence() {
        // Saves the bakery first, so the editor's picker can return its id alone.
        openPlaces()
        val editor = Robolectric.buildActivity(ReminderEditor::class.java, Intent(Intent.ACTION_INSERT)).setup().get()
        editor.findViewById<EditText>(R.id.editLabel).setText("Buy bread")
        editor.findViewById<Button>(R.id.btnLocation).performClick()
        val pick = shadowOf(editor).nextStartedActivityForResult
        assertEquals(PlacesSelectorActivity::class.java.name, pick.intent.component!!.className)
        // Only the id comes back. The button shows "Bakery", so the editor looks the place up in
        // the saved places.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("placeId", "bakery"))
        assertEquals("Bakery", editor.findViewById<Button>(R.id.btnLocation).text.toString())
        shadowOf(editor).clickMenuItem(R.id.menu_save)
        settle()

        val saved = ReminderDatabase.instance.getReminderByUri(context, editor.mCurrentEvent.getUri())!!
        assertTrue(saved.isFireOnLocation)
        assertEquals(listOf(48.85, 2.35), listOf(saved.locLat, saved.locLgt))
        // Saving registers a geofence keyed by the reminder's uid, with the place's coordinates
        // copied onto the reminder.
        assertTrue(LocationServices.getGeofencingClient(context).registeredGeofences.containsKey(saved.uid))
    }
}
