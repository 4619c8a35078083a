package com.welrolix.LifeReminders.Utils.Contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Allows delegation to an accessor implementation appropriate to a target SDK platform.
 */
public abstract class ContactAccessor {

    /**
     * Methods for finding contacts from a content resolver are substantially different
     * across SDK platforms.
     */
    static public ContactAccessor instance;

    /**
     * Returns the real {@link ContactAccessor} to do work for this sdk.
     */
    static public ContactAccessor getInstance() {

        if (instance == null) {

            // Build.VERSION.SDK is the API level as a string. Levels below 5 get the old Contacts
            // API implementation, all others the ContactsContract one.
            int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
            String className = (sdkVersion < 5) ?
                                "ContactAccessorOldApi" : "ContactAccessorNewApi";

            // The subclass is loaded by name from this package, so renaming either implementation
            // fails at runtime, not at compile time.
            String fullName = ContactAccessor.class.getPackage().getName() + "." + className;

            try {
                Class<? extends ContactAccessor> clazz =
                        Class.forName(fullName).asSubclass(ContactAccessor.class);
                // newInstance needs a public no-argument constructor in the subclass.
                instance = clazz.newInstance();
            } catch (Exception e) {
                // Any lookup or construction failure is rethrown unchecked, so this method never
                // returns null.
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    /**
     * Returns an Intent to use to pick a contact.
     */
    abstract public Intent getPickerIntent();

    /**
     * Finds a contact from the given {@link Intent}.  The intent should be one returned
     * from invoking an ACTION_PICK on contacts.
     *
     * @param context the context to use
     * @param intent the intent specifying the contact to pick
     * @param loadPhoto if true, a default image is used when the contact has no photo
     */
    abstract public ContactInfo getContactInfoFromIntent(Context context,
                                                         Intent intent,
                                                         boolean loadPhoto);

    /**
     * Looks up a mobile contact by a phone number.
     *
     * @param context the context to use
     * @param numbers is a phone number
     * @param loadPhoto if true, a default image is used when the contact has no photo
     * @return the matching {@link ContactInfo}, or null if none was found
     */
    public abstract ContactInfo getContactInfoByPhone(Context context,
                                                      String numbers,
                                                      boolean loadPhoto);
}
