/*
 * Holds the sync account in memory (email, API token, registration id, display name, picture and
 * first-sign-in flag) and moves it to and from the default shared preferences. An instance starts
 * empty. Callers load it from preferences, or fill it from a login JSON answer and then save it.
 * SyncClient loads one per pass to build its credentials. A user counts as signed in only when
 * both email and API token are non-empty.
 */
package com.welrolix.LifeReminders.Utils.Core;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.json.JSONObject;

/**
 * The signed-in sync user, kept in the default preferences.
 */
public class UserEntry {
    /**
     * All strings start empty, which isLoggedIn treats as signed out.
     */
    private String email = "";
    private String apiToken = "";
    private String registrationId = "";
    private String name = "";
    private String picture = "";
    private boolean isNew = true;

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void loadFromPreferences(Context context) {
        SharedPreferences prefs = preferences(context);
        email = prefs.getString("sync_user_email", "");
        apiToken = prefs.getString("sync_user_api_token", "");
        registrationId = prefs.getString("registration_id", "");
        name = prefs.getString("sync_user_name", "");
        picture = prefs.getString("sync_user_picture", "");
        isNew = prefs.getBoolean("sync_user_is_new", true);
    }

    public void saveToPreferences(Context context) {
        preferences(context).edit()
                .putString("sync_user_email", email)
                .putString("sync_user_api_token", apiToken)
                .putString("registration_id", registrationId)
                .putString("sync_user_name", name)
                .putString("sync_user_picture", picture)
                .putBoolean("sync_user_is_new", isNew)
                .apply();
    }

    public void clearPreferences(Context context) {
        // Sign-out removes the account keys but keeps registration_id, so the device id survives
        // it. The in-memory isNew keeps its value, while the next load reads true because its key
        // is gone.
        preferences(context).edit()
                .remove("sync_user_email")
                .remove("sync_user_api_token")
                .remove("sync_user_name")
                .remove("sync_user_picture")
                .remove("sync_user_is_new")
                .apply();
        email = "";
        apiToken = "";
        name = "";
        picture = "";
    }

    /** Takes the user from the sync server's login answer; isNew says whether this device signed in for the first time. */
    public void populateFromJson(Context context, JSONObject json, Boolean isNew) {
        // Missing fields become empty strings, so an answer without email or api_token leaves the
        // user signed out. Nothing reaches the preferences until saveToPreferences is called.
        email = json.optString("email", "");
        apiToken = json.optString("api_token", "");
        name = json.optString("name", "");
        picture = json.optString("picture", "");
        // isNew is a boxed Boolean, and a null argument throws NullPointerException when it is
        // unboxed here.
        this.isNew = isNew;
    }

    public boolean isLoggedIn() {
        return !email.isEmpty() && !apiToken.isEmpty();
    }

    public boolean isNew() {
        return isNew;
    }

    public String getEmail() {
        return email;
    }

    public String getApiToken() {
        return apiToken;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getStatusText() {
        return isLoggedIn() ? email : "";
    }

    public String getProfileText() {
        return name.isEmpty() ? email : name;
    }

    public String getPicture() {
        return picture;
    }
}
