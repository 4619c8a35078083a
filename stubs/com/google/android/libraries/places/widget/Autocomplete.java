// Stand-in for the Google Places SDK, which this machine lacks. No search screen is installed: the
// intent names the search, and the place comes back in the result's extras (place_id, place_name,
// place_address, place_lat, place_lng), as whoever answers the search (a test) hands it.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {
    public static final String ACTION_AUTOCOMPLETE = "com.google.android.libraries.places.AUTOCOMPLETE";

    public static Place getPlaceFromIntent(Intent intent) {
        // A missing place_lat gives a null position; a missing place_lng reads 0.
        LatLng latLng = intent.hasExtra("place_lat")
                ? new LatLng(intent.getDoubleExtra("place_lat", 0), intent.getDoubleExtra("place_lng", 0)) : null;
        return new Place(intent.getStringExtra("place_id"), intent.getStringExtra("place_name"),
                intent.getStringExtra("place_address"), latLng);
    }

    public static final class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        public Intent build(Context context) {
            return new Intent(ACTION_AUTOCOMPLETE).putExtra("mode", mode.name()).putExtra("fields", fields.toString());
        }
    }
}
