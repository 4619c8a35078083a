// Stand-in for the Google Places SDK, which this machine lacks: how the search screen shows.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode { OVERLAY, FULLSCREEN }
