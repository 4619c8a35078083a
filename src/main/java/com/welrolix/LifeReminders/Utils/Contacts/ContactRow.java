package com.welrolix.LifeReminders.Utils.Contacts;

import android.net.Uri;

/**
 * Information about a Contact.
 */
public class ContactRow {

    /** Database record ID for the contact  (not the same as personId)    */
    public long id = 0;
    /** The actual display-name associated with the person   */
    public String displayName = "";
    /**
     * uri starts null and lookupKey as an empty string until set.
     */
    public Uri uri = null;
    public String lookupKey = "";
}
