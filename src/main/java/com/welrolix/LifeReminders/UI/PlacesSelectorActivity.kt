/*
 * Keeps a user's list of saved places, lets the user add places through the Places Autocomplete
 * overlay once location permission is granted, and lets them rename or delete entries from a popup
 * menu. A chosen place is returned to the calling activity as the "placeId" extra with RESULT_OK.
 * PlaceItemsHelper, backed by the default shared preferences, is the only store. setupRecyclerView
 * rebuilds the adapter from that store after every change. When the store is empty, it starts the
 * permission and picker flow by itself. A row tap records the selected holder in the adapter, and
 * onMenuItemClick then acts on that recorded holder.
 */
package com.welrolix.LifeReminders.UI

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.welrolix.LifeReminders.R
import androidx.core.content.ContextCompat
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

import LR.ActivityPlacesSelectorBinding
import LR.PermissionRequester
import LR.PlaceItem
import LR.PlaceItemsHelper
import LR.PopupMenuHelper
import LR.PlaceItemHolder
import LR.ThemeHelper

class PlacesSelectorActivity : BaseSnackActivity(), PopupMenuHelper.PopupMenuListener {
    private lateinit var context: Context
    /**
     * Replaced with a new instance on every setupRecyclerView call, so it must be set before
     * clearSelection or onMenuItemClick runs.
     */
    private lateinit var placeAdapter: PlacesAdapter
    private lateinit var activityPlacesSelectorBinding: ActivityPlacesSelectorBinding
    private lateinit var placeItemsHelper: PlaceItemsHelper
    /**
     * Used instead of this inside the anonymous click listener, where this would refer to the
     * listener object rather than the activity.
     */
    private var activity: PlacesSelectorActivity = this


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the binding is inflated so the inflated views pick up the chosen theme.
        this.setTheme(ThemeHelper.themeFor(this.applicationContext))
        activityPlacesSelectorBinding = ActivityPlacesSelectorBinding.inflate(this.layoutInflater)
        setContentView(activityPlacesSelectorBinding.root)
        context = this
        setSupportActionBar(activityPlacesSelectorBinding.toolbar)
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)

        // Must exist before setupRecyclerView, which reads the saved places from it.
        placeItemsHelper = PlaceItemsHelper(this, prefs)

        setupToolbar()
        // With no saved places, this call goes straight on to the permission request or the
        // picker.
        setupRecyclerView()
        ThemeHelper.apply(this, window.decorView, false)
        activityPlacesSelectorBinding.btnSelectLocation.setOnClickListener { clicBtnSelectLocation() }
    }

    /**
     * Once the user grants the permissions, EasyPermissions calls this method again. It then takes
     * the hasPermissions branch and opens the picker.
     */
    @AfterPermissionGranted(LOCATION_REQUEST)
    private fun clicBtnSelectLocation() {
        val permissions = PermissionRequester.getLocationPermissions()

        if (EasyPermissions.hasPermissions(this, *permissions)) {
            startPlacePicker()
        } else {
            val rationale = getString(R.string.msgPermissionLocation)

            // LOCATION_REQUEST matches the @AfterPermissionGranted annotation on this method.
            PermissionRequester.requestPermissions(this, rationale, LOCATION_REQUEST, *permissions)
        }
    }

    private fun clearSelection() {
        placeAdapter.deselectAll()
    }

    /**
     * Delete and edit pass the selected PlaceItem on before clearSelection runs. clearSelection
     * only resets highlight flags and leaves selectedItem in place.
     */
    override fun onMenuItemClick(item: MenuItem) {
        when (item.itemId) {
            R.id.ctxDelete -> {
                // The non-null assertion relies on onItemClick having set the selected item before
                // the popup was shown.
                confirmDelete(placeAdapter.getSelectedItem()!!.placeItemValue)
                clearSelection()
            }
            R.id.ctxEdit -> {
                showRenameDialog(placeAdapter.getSelectedItem()!!.placeItemValue)
                clearSelection()
            }
            // Returns the place recorded by the last row tap and finishes the activity.
            R.id.ctxSelect -> returnSelectedPlace()
        }
    }

    private fun startPlacePicker() {
        val ai: ApplicationInfo =
            applicationContext.packageManager.getApplicationInfo(applicationContext.packageName, PackageManager.GET_META_DATA)

        // The meta-data value stored under this fixed key is handed to Places.initialize, which
        // must run before the Autocomplete intent is built.
        val value = ai.metaData.get("theValueKey").toString()

        Places.initialize(applicationContext, value)

        // Only these four fields are requested, and they are exactly the ones handlePlaceResult
        // reads.
        val fields = listOf(
            Place.Field.ID,
            Place.Field.NAME,
            Place.Field.LAT_LNG,
            Place.Field.ADDRESS
        )

        val intent =
            Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields).build(this)

        // The result comes back through onActivityResult under PLACE_AUTOCOMPLETE_REQUEST_CODE.
        startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE)
    }

    private fun confirmDelete(place: PlaceItem) {
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.dialog_delete_title)
            .setPositiveButton(R.string.bnYes) { _, _ -> removePlace(place) }
            .setNegativeButton(R.string.bnNo) { _, _ -> }
            .setMessage(R.string.dialog_delete_msg)
            .create()

        dialog.show()
    }

    /**
     * The list is rebuilt from storage. If the last place was removed, showPickerIfEmpty opens the
     * picker again.
     */
    private fun removePlace(place: PlaceItem) {
        placeItemsHelper.remove(place)
        setupRecyclerView()
    }

    /**
     * Runs at the end of every setupRecyclerView, so it also fires after a deletion empties the
     * list.
     */
    private fun showPickerIfEmpty() {
        if (placeAdapter.getItems().isEmpty()) {
            clicBtnSelectLocation()
        }
    }

    /**
     * A place with no coordinates or no id is dropped without a message. A missing name becomes
     * "<No Name>" and a missing address becomes empty. For example, a place at 48.85, 2.35 is
     * stored as PlaceItem(id, name, address, 48.85, 2.35, 50f), always with a radius of 50.
     */
    private fun handlePlaceResult(resultCode: Int, data: Intent?) {
        when (resultCode) {
            RESULT_OK -> {
                val place = Autocomplete.getPlaceFromIntent(data!!)
                val latLng = place.latLng ?: return
                val name = place.name?.toString() ?: "<No Name>"
                val address = place.address?.toString() ?: ""
                val id = place.id?.toString() ?: return

                val placeItem =
                    PlaceItem(id, name, address, latLng.latitude, latLng.longitude, 50f)

                placeItemsHelper.add(placeItem)
                setupRecyclerView()

                // A fresh unhighlighted holder is marked as selected, so returnSelectedPlace sends
                // the new id and the activity closes right after the add.
                placeAdapter.setSelectedItem(PlaceItemHolder(placeItem, false))
                returnSelectedPlace()
            }
        }
    }

    /**
     * Each call creates a new adapter from the stored places, so any earlier selection or
     * highlight is lost.
     */
    private fun setupRecyclerView() {
        val dividerItemDecoration = DividerItemDecoration(
            this,
            DividerItemDecoration.VERTICAL
        )
        // The list is rebuilt after every change, so only one divider is added
        if (activityPlacesSelectorBinding.content.rvPlaceItemsList.itemDecorationCount == 0) {
            activityPlacesSelectorBinding.content.rvPlaceItemsList.addItemDecoration(dividerItemDecoration)
        }
        activityPlacesSelectorBinding.content.rvPlaceItemsList.layoutManager =
            LinearLayoutManager(this)
        val items = placeItemsHelper.getPlaces()
        placeAdapter = PlacesAdapter(items, this)
        activityPlacesSelectorBinding.content.rvPlaceItemsList.adapter = placeAdapter

        val placesList = activityPlacesSelectorBinding.content.rvPlaceItemsList

        addOnItemClickListener(placesList, object : OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                clearSelection()
                // The enabled flag is what bind uses to highlight the row. The selection is
                // cleared first so earlier highlights are reset.
                placeAdapter.getItems()[position].enabled = true
                placeAdapter.setSelectedItem(placeAdapter.getItems()[position])
                placeAdapter.setSelectedId(placeAdapter.getSelectedItem()!!.placeItemValue.id)

                val popupMenu = PopupMenuHelper()

                popupMenu.setListener(activity)
                // Menu choices come back to onMenuItemClick through the activity, which is
                // registered as the popup listener.
                popupMenu.show(view, R.menu.places_context_menu, "My Places", "")
            }
        })
        showPickerIfEmpty()
    }

    private fun addOnItemClickListener(
        view: RecyclerView,
        listener: OnItemClickListener
    ) {
        // Rows get their click handlers as they attach to the list, through
        // RecyclerItemClickListener.
        val itemClickListener = RecyclerItemClickListener(view, listener)
        view.addOnChildAttachStateChangeListener(itemClickListener)
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Sets the title and replaces the up arrow with a place icon. The home press is handled in
        // onOptionsItemSelected.
        supportActionBar!!.title = "My Places"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.mipmap.ic_place_white_24dp)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results return here. Only an OK result with the autocomplete request
        // code reaches handlePlaceResult.
        if (resultCode != RESULT_OK) {
            return
        }
        when (requestCode) {
            PLACE_AUTOCOMPLETE_REQUEST_CODE -> {
                handlePlaceResult(resultCode, data)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Leaving through the home button reports RESULT_CANCELED with no "placeId" extra.
                setResult(RESULT_CANCELED)
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun renamePlace(name: String, place: PlaceItem) {
        // Copies the id, address, coordinates and radius unchanged and replaces only the name. The
        // text is used exactly as typed, even if empty.
        val placeItem = PlaceItem(
            place.id,
            name,
            place.address,
            place.latitude,
            place.longitude,
            place.radius
        )
        placeItemsHelper.update(placeItem)
        setupRecyclerView()
    }

    private fun returnSelectedPlace() {

        // With nothing selected, the activity stays open and no result is set.
        if (placeAdapter.getSelectedItem() == null) {
            return
        }

        val r = Intent()
        // The caller reads the chosen place's id from the "placeId" extra.
        r.putExtra("placeId", placeAdapter.getSelectedItem()!!.placeItemValue.id)
        activity.setResult(RESULT_OK, r)
        activity.finish()
        clearSelection()
    }

    private fun showRenameDialog(place: PlaceItem) {
        // The input starts with the current name, and the Yes button passes the edited text to
        // renamePlace.
        val input = EditText(context)
        input.setText(place.name)
        val dialog: Dialog = AlertDialog.Builder(context)
            .setTitle("Place Name")
            .setMessage("How would you like to name this place?")
            .setView(input)
            .setPositiveButton(R.string.bnYes) { _, _ ->
                renamePlace(input.text.toString(), place)
            }
            .setNegativeButton("Cancel", null)
            .create()
        dialog.show()
    }

    /**
     * Shows a fixed list of holders. Selection is tracked in two ways: the selectedItem reference,
     * and each holder's enabled flag, which drives the row highlight.
     */
    class PlacesAdapter(
        private val items: List<PlaceItemHolder>,
        private val context: Context
    ) : RecyclerView.Adapter<PlacesAdapter.PlacesViewHolder>() {

        /**
         * Refers to the same list as items, not a copy.
         */
        private val allItems = items
        private var selectedItem: PlaceItemHolder? = null
        private var selectedId = ""

        /**
         * Resets every holder's highlight and redraws all rows, but keeps selectedItem unchanged.
         */
        fun deselectAll() {
            allItems.forEach { t -> t.enabled = false }
            notifyDataSetChanged()
        }

        fun getSelectedItem() : PlaceItemHolder? {
            return selectedItem
        }

        fun getItems() : List<PlaceItemHolder> {
            return items
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlacesViewHolder {
            val view =
                LayoutInflater.from(context).inflate(R.layout.places_row, parent, false)
            return PlacesViewHolder(view)
        }

        override fun onBindViewHolder(holder: PlacesViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Stores the reference only. No row is redrawn here.
         */
        fun setSelectedItem(item: PlaceItemHolder?) {
            this.selectedItem = item
        }

        fun setSelectedId(id: String) {
            this.selectedId = id
        }

        class PlacesViewHolder(private val rowView: View) :
            RecyclerView.ViewHolder(rowView) {
            private val nameView = itemView.findViewById<TextView>(R.id.tv_place_name)
            private val addressView = itemView.findViewById<TextView>(R.id.tv_place_address)
            private val rowLayout = itemView.findViewById<LinearLayout>(R.id.place_row)
            /**
             * Rows whose holder is enabled get the light accent background, and all others get a
             * transparent one.
             */
            fun bind(model: PlaceItemHolder) {
                nameView.setText(model.placeItemValue.name)
                addressView.setText(model.placeItemValue.address)
                rowLayout.setBackgroundColor(if (model.enabled) ContextCompat.getColor(rowView.context, R.color.colorLigthAccent) else ContextCompat.getColor(rowView.context, R.color.transparent))
            }

        }
    }


    /**
     * Gets the row's adapter position together with the clicked view.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int, view: View)
    }

    // Sets a click listener on each row while it is attached to the list
    class RecyclerItemClickListener(
        private val recyclerView: RecyclerView,
        private val listener: OnItemClickListener
    ) : RecyclerView.OnChildAttachStateChangeListener {

        override fun onChildViewDetachedFromWindow(view: View) {
            // Removes the handler from a row that has left the window. The row gets a fresh
            // handler when it attaches again.
            view.setOnClickListener(null)
        }

        override fun onChildViewAttachedToWindow(view: View) {
            // The position is looked up at click time, so it matches the row's current place in
            // the adapter rather than its place when it attached.
            view.setOnClickListener { listener.onItemClick(recyclerView.getChildViewHolder(view).adapterPosition, view) }
        }
    }

    companion object {
        /**
         * The permission callback and the picker result are told apart by these two request codes.
         */
        private const val LOCATION_REQUEST = 5007
        private const val PLACE_AUTOCOMPLETE_REQUEST_CODE = 19
    }
}
