package com.welrolix.LifeReminders.Utils.Contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;

import com.welrolix.LifeReminders.R;

import java.io.InputStream;

/**
 * Accesses contact details using the ContactsContract API.
 */
public class ContactAccessorNewApi extends ContactAccessor {

    /**
     * Uses the {@link Intent} to access the contact's info.  The Intent is
     * what is returned by Android's Contact picker (via
     * {@link ContactAccessor#getPickerIntent()}.
     *
     * @param context the context to use
     * @param intent the intent return from the picker
     * @param loadPhoto if true, a default image is used when the contact has no photo
     */
    @Override
    public ContactInfo getContactInfoFromIntent(Context context,
                                                Intent intent,
                                                boolean loadPhoto) {

        // This stays the result only if a row sets lookupUri; otherwise null is returned at the
        // end.
        ContactInfo contact = new ContactInfo();

        // If an intent wasn't returned, or any other error occurs, we'll bail
        String lookupKey = null;

        ContentResolver cr = context.getContentResolver();

        // The "data" holds the location of the data on the intent.
        Uri uri = intent.getData();

        // No data, bail
        if (uri == null) return null;

        // Any exception while reading, including a missing column or a non-numeric
        // HAS_PHONE_NUMBER, turns into a null result.
        try {
            Cursor cursor = cr.query(uri, null, null, null, null);

            // No cursor, bail. Check for null before checking count, because a
            // null cursor means an
            // error occurred
            if (cursor == null) return null;

            if (cursor.getCount() > 0) {
                // Every row overwrites the same ContactInfo, so with several rows the last one
                // wins.
                while (cursor.moveToNext()) {

                    // Database record ID for the contact
                    contact.id = cursor.getLong(cursor.getColumnIndexOrThrow(Contacts._ID));

                    // The unique string identifier for personId and its contact data
                    lookupKey = cursor.getString(cursor.getColumnIndexOrThrow(
                            ContactsContract.Contacts.LOOKUP_KEY));

                    // The actual name associated with the person
                    contact.displayName = cursor.getString(cursor.getColumnIndexOrThrow(
                            Contacts.DISPLAY_NAME));

                    /**
                     * Each Contact may have more than one phone number.
                     * Gather them all up and
                     * save them into our Contact object
                     */
                    Boolean hasPhone = Integer.parseInt(
                            cursor.getString(cursor.getColumnIndexOrThrow(
                                    Contacts.HAS_PHONE_NUMBER))) > 0;
                    // addPhoneDetails also sets lookupUri; without a phone, addEmailDetails below
                    // sets it anyway, so any row read leaves lookupUri set.
                    if (hasPhone) {
                        addPhoneDetails(context, contact, cr, lookupKey);
                    }

                    /**
                     * Each Contact may have more than one e-mail address.
                     * Gather them all up and
                     * save them into our Contact object
                     */
                    Boolean hasEmails = addEmailDetails(context, contact, cr, lookupKey);

                    /** If the Contact has a phone number or e-mail, access their photo */
                    if (hasPhone || hasEmails) {
                        // The loadPhoto flag goes in as preferHiRes, so true gives the default
                        // image when the contact has no photo.
                        contact.photo = loadPhoto(context, contact.id, loadPhoto);
                    }
                }
            }
            cursor.close();
        } catch (Exception ex) {
            return null;
        }

        // Without a lookup Uri no contact was found
        if (contact.lookupUri == null) {
            contact = null;
        }

        return contact;
    }

    /**
     * Looks up a mobile contact by a phone number.
     * @param context the context to use
     * @param numbers is a phone number
     * @return the last matching {@link ContactInfo} found, or null
     */
    @Override
    public ContactInfo getContactInfoByPhone(Context context, String numbers, boolean loadPhoto) {
        // Starts as an empty contact; when nothing matches, lookupUri stays null and null is
        // returned.
        ContactInfo contact = new ContactInfo();
        contact.displayName = "";
        contact.id = 0;

        if (numbers != null && numbers != "")
        {

            // The number is encoded so characters such as '+' or '#' don't break the URI path.
            Uri filter_uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(numbers));
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(filter_uri, null, null, null, null );

            // No cursor, bail. Check for null before checking count, because a null cursor means an error occurred
            if(cursor == null) {
                return null;
            }

            if (cursor.getCount() > 0){
                // Each matching row reloads the full contact, so the contact from the last
                // matching row is returned.
                while(cursor.moveToNext()){
                    //fetch lookupKey
                    String lookup  = cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup.LOOKUP_KEY));
                    if(lookup != "")
                    {
                        //create uri which contains selected contact details
                        Uri selectedContact = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookup);
                        //now create intent to get selected contact details
                        Intent intent = new Intent();
                        intent.setData(selectedContact);
                        // contact can become null here when the lookup fails; a later row may
                        // still replace it.
                        contact = getContactInfoFromIntent(context, intent, loadPhoto);

                        // Only a phone detail whose text equals the searched number is marked; a
                        // differently formatted number stays unmarked.
                        if (contact != null)
                            contact.markSelected(false, numbers);
                    }
                }
            }

            cursor.close();

            // id stays 0 from the initial empty contact when no row was read.
            if (contact != null && contact.id > 0)
            {
                contact.photo = loadPhoto(context, contact.id, loadPhoto);
            }
        }

        if (contact == null || contact.lookupUri == null) { contact = null; }
        return contact;
    }

    /**
     * @return an {@link Intent} that will bring up the Android app that allows
     *   a user to pick a contact.
     */
    @Override
    public Intent getPickerIntent() {
        // Picking from Contacts.CONTENT_URI returns a contact URI that getContactInfoFromIntent
        // can query.
        return new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
    }

    /**
     * Sets lookupUri and replaces the contact's email list with the rows sharing lookupKey.
     * Returns true only if at least one email row was found.
     */
    public final Boolean addEmailDetails(Context context, ContactInfo contact,
                                 ContentResolver cr, String lookupKey) {
        Boolean hasEmail = false;
        Uri emailsUri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookupKey);
        // The lookup URI carries both the record id and the lookup key.
        contact.lookupUri = Contacts.getLookupUri(contact.id, lookupKey);
        Cursor emails = cr.query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Email.LOOKUP_KEY + " = ?",
                new String[]{lookupKey},
                null);

        // Clearing first keeps repeated calls for the same contact from doubling the list.
        contact.emailDetails.clear();
        while (emails.moveToNext()) {

            ContactInfoDetail detail = new ContactInfoDetail();

            detail.value = emails.getString(
                    emails.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA1));
            // DATA2 is the email type column; it picks the localized label below.
            detail.type = emails.getInt(
                    emails.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA2));
            detail.label = context.getResources().getText(
                    ContactsContract.CommonDataKinds.Email.getTypeLabelResource(detail.type.intValue()));
            int primary = emails.getInt(
                    emails.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.IS_PRIMARY));
            // Any non-zero IS_PRIMARY value counts as primary.
            detail.primary = primary != 0;

            contact.emailDetails.add(detail);
            hasEmail = true;
        }
        emails.close();

        return hasEmail;
    }

    /**
     * Same pattern as addEmailDetails for phone numbers, with no return value because the caller
     * already checked HAS_PHONE_NUMBER.
     */
    public final void addPhoneDetails(Context context, ContactInfo contact,
                                 ContentResolver cr, String lookupKey) {

        Uri phoneUri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookupKey);
        contact.lookupUri = Contacts.getLookupUri(contact.id, lookupKey);
        Cursor phones = cr.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " = ?",
                new String[]{lookupKey},
                null);

        contact.phoneDetails.clear();

        while (phones.moveToNext()) {

            ContactInfoDetail detail = new ContactInfoDetail();

            detail.value = phones.getString(
                    phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));

            detail.type = phones.getInt(
                    phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));

            detail.label = context.getResources().getText(
                    ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(detail.type.intValue()));

            int primary = phones.getInt(
                    phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.IS_PRIMARY));

            detail.primary = primary != 0;

            contact.phoneDetails.add(detail);
        }
        phones.close();
    }
    /**
     * Load a contacts photo and return it as a {@link Bitmap}
     *
     * @param context the context
     * @param contactId the database record ID of the contact
     * @param preferHiRes if true, a default image is returned when the contact has no photo
     * @return a {@link Bitmap} of the contact's photo, or null if not present.
     */
    public Bitmap loadPhoto(Context context, long contactId, boolean preferHiRes) {
        // Returns null only when there is no photo and preferHiRes is false; with no photo and
        // preferHiRes true, ic_menu_author is decoded instead.
        InputStream photoDataStream = null;

        Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
        photoDataStream = Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);

        if (photoDataStream == null && !preferHiRes) {
            return null;
        } else {
            if (photoDataStream == null) {
                return BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_menu_author);
            } else {
                return BitmapFactory.decodeStream(photoDataStream);
            }
        }
    }
}
