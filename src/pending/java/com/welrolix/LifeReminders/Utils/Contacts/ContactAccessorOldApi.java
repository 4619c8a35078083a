package com.welrolix.LifeReminders.Utils.Contacts;

import LR.FlagUtils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Contacts;

import com.welrolix.LifeReminders.R;

/**
 * Accesses contact details using the deprecated Contacts API.
 */
public class ContactAccessorOldApi extends ContactAccessor {

    /**
     * Uses the {@link Intent} created by picking a contact in the contacts app.
     *
     * @param context the context to use
     * @param intent the intent (probably created by the contacts app)
     * @param loadPhoto if contact is found and this is true, the contacts photo
     *   will be loaded
     */
    @Override
    public ContactInfo getContactInfoFromIntent(Context context,
                                                Intent intent,
                                                boolean loadPhoto) {

        ContactInfo contact = new ContactInfo();

        ContentResolver cr = context.getContentResolver();

        // The "data" holds the location of the data on the intent.
        Uri uri = intent.getData();

        Cursor cursor = cr.query(uri, null, null, null, null);

        if (cursor == null) { return null; }

        if (cursor.getCount() > 0) {
            // Every row overwrites the same ContactInfo; the last row wins.
            while (cursor.moveToNext()) {

                // Database record ID for the contact
                contact.id = cursor.getLong(cursor.getColumnIndexOrThrow(Contacts.People._ID));

                // The actual name associated with the person
                contact.displayName = cursor.getString(cursor.getColumnIndexOrThrow(
                        Contacts.PeopleColumns.DISPLAY_NAME));

                /**
                 * Each Contact may have more than one phone number.
                 * Gather them all up and save them into our Contact object
                 */
                String primaryPhoneId = cursor.getString(cursor.getColumnIndexOrThrow(
                        Contacts.People.PRIMARY_PHONE_ID));
                Boolean hasPhone = primaryPhoneId != null && Integer.parseInt(primaryPhoneId) > 0;
                // PRIMARY_PHONE_ID is read as a number; a positive id means the person has a
                // primary phone.
                if (hasPhone) {
                    addPhoneDetails(context, contact, cr);
                }

                /**
                 * Each Contact may have more than one e-mail address.
                 * Gather them all up and save them into our Contact object
                 */
                addEmailDetails(context, contact, cr);

                /** If the Contact has a phone number or email available, access their photo */
                if (hasPhone || contact.hasEmails()) {
                    // addEmailDetails runs for every row and sets lookupUri, so the contact is
                    // null at the end only if the cursor had no rows.
                    contact.photo = loadPhoto(context, contact.lookupUri);
                }
            }
        }

        cursor.close();

        // If a URI wasn't found to the contact, bail out
        if (contact.lookupUri == null) { contact = null; }

        return contact;
    }

    /**
     * Looks up a mobile contact by a phone number.
     * @param context the context to use
     * @param number is a phone number
     * @param loadPhoto if true, then the contact's photo will be loaded
     * @return the last matching {@link ContactInfo} found, or null
     */
    @Override
    public ContactInfo getContactInfoByPhone(Context context, String number, boolean loadPhoto) {

        ContactInfo contact = new ContactInfo();
        contact.displayName = "";
        contact.id = 0;

        // Can't look up a contact without a phone number
        if (number != null && number != "")
        {
            // The number is encoded so characters such as '+' or '#' don't break the URI path.
            Uri filter_uri = Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(number));

            // Only these columns are requested; PERSON_ID is the one read below.
            String[] contentList = new String[] {   Contacts.Phones._ID,
                                                    Contacts.Phones.NAME,
                                                    Contacts.Phones.NUMBER,
                                                    Contacts.Phones.DISPLAY_NAME,
                                                    Contacts.Phones.PERSON_ID};

            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(filter_uri, contentList, null, null, null );

            // No cursor, bail. Check for null before checking count, because a null cursor means an error occurred
            if(cursor == null) {
                return null;
            }

            Uri selectedContact = null;
            if (cursor.getCount() > 0){
                while(cursor.moveToNext()){
                    //fetch the person id
                    String id  = cursor.getString(cursor.getColumnIndexOrThrow(Contacts.Phones.PERSON_ID));
                    // PERSON_ID appended to People.CONTENT_URI gives the person's URI for
                    // getContactInfoFromIntent.
                    if(id != "")
                    {
                        //create uri which contains selected contact details
                        selectedContact = Uri.withAppendedPath(Contacts.People.CONTENT_URI, id);
                        //now create intent to get selected contact details
                        Intent intent = new Intent();
                        intent.setData(selectedContact);
                        contact = getContactInfoFromIntent(context, intent, loadPhoto);
                        // Marks the phone detail whose text equals the searched number exactly.
                        contact.markSelected(false, number);
                    }
                }
            }

            cursor.close();

            // If an id was found, then this single Contact was matched via its phone number
            if (contact.id > 0)
            {
                // selectedContact holds the URI from the last matching row, the same row whose
                // contact is kept.
                contact.photo = loadPhoto(context, selectedContact);
            }
        } // if (number != null && number != "")

        // If a URI wasn't found to the contact, bail out
        if (contact.lookupUri == null) { contact = null; }

        return contact;
    }

    /**
     * @return an {@link Intent} that will bring up the Android app that allows
     *   a user to pick a contact.
     */
    @SuppressWarnings("deprecation")
    @Override
    public Intent getPickerIntent() {
        return new Intent(Intent.ACTION_PICK, Contacts.People.CONTENT_URI);
    }

    /**
     * Sets lookupUri from the id and appends the person's email addresses without clearing the
     * list first. No type, label or primary flag is read here, so fixed defaults are stored.
     */
    public final void addEmailDetails(Context context, ContactInfo contact, ContentResolver cr) {
        contact.lookupUri = Uri.withAppendedPath(Contacts.People.CONTENT_URI, Long.toString(contact.id));
        Cursor emails = cr.query(Contacts.ContactMethods.CONTENT_EMAIL_URI, null, Contacts.ContactMethods.PERSON_ID+" = ?", new String[]{Long.toString(contact.id)}, null);
        while (emails.moveToNext()) {
            String email = emails.getString(emails.getColumnIndexOrThrow(Contacts.ContactMethodsColumns.DATA));
            FlagUtils.checkCursor(emails);

            ContactInfoDetail detail = new ContactInfoDetail();

            detail.value = email;

            detail.type = 0;

            detail.label = "none";

            detail.primary = false;

            contact.emailDetails.add(detail);
        }
        emails.close();
    }

    /**
     * Sets lookupUri from the id and appends the person's phone numbers with type, display label
     * and primary flag.
     */
    public final void addPhoneDetails(Context context, ContactInfo contact, ContentResolver cr) {

        contact.lookupUri = Uri.withAppendedPath(Contacts.People.CONTENT_URI, Long.toString(contact.id));
        Cursor phones = cr.query(Contacts.Phones.CONTENT_URI, null, Contacts.Phones.PERSON_ID+" = ?", new String[]{Long.toString(contact.id)}, null);

        // Each Contact may have more than one phone number.  Collect
        // all the numbers found for this contact
        while (phones.moveToNext()) {

            // Get the actual phone number
            int number = phones.getColumnIndexOrThrow(Contacts.PhonesColumns.NUMBER);
            String numbers = phones.getString(number);

            ContactInfoDetail detail = new ContactInfoDetail();

            detail.value = numbers;

            detail.type = phones.getInt(phones.getColumnIndexOrThrow(Contacts.PhonesColumns.TYPE));

            detail.label = Contacts.Phones.getDisplayLabel(context, detail.type, null);
            int primary = phones.getInt(phones.getColumnIndexOrThrow(Contacts.PhonesColumns.ISPRIMARY));

            detail.primary = primary != 0;

            contact.phoneDetails.add(detail);
        }
        phones.close();
    }

    /**
     * Loads a contact's photo using the old API, falling back to the default image.
     */
    @SuppressWarnings("deprecation")
    public Bitmap loadPhoto(Context context, Uri contactUri) {
        // The default resource is passed to loadContactPhoto and is also decoded here if the
        // result is still null.
        Bitmap photo =
            Contacts.People.loadContactPhoto(context, contactUri,
                R.drawable.ic_menu_author, null);

        if (photo == null) {
            photo = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_menu_author);
        }
        return photo;
    }
}
