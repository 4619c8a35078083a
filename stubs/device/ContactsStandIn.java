// Stand-in for the device's contacts provider (authority com.android.contacts), which this machine
// lacks: it keeps the contacts put in with insert() (display name, given and family name, phone
// number, e-mail address, lookup key) and answers the app's queries on its data rows, phones,
// e-mail addresses and names, and on a picked contact.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ContactsStandIn extends ContentProvider {
    private final List<ContentValues> contacts = new ArrayList<>();

    @Override
    public boolean onCreate() { return true; }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = contacts.size() + 1;
        ContentValues contact = new ContentValues(values);
        contact.put(Phone.CONTACT_ID, id);
        contacts.add(contact);
        return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
    }

    /** Each contact's data rows: its phone, its name and its e-mail if it has one, with the contact's columns. */
    private List<ContentValues> dataRows() {
        List<ContentValues> rows = new ArrayList<>();
        for (ContentValues contact : contacts) {
            ContentValues phone = new ContentValues(contact);
            phone.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            String number = contact.getAsString("number");
            phone.put(Phone.NUMBER, number);
            // Only a number in international form has a normalized (E.164) form here.
            phone.put(Phone.NORMALIZED_NUMBER, number.startsWith("+") ? number.replaceAll("[^+0-9]", "") : null);
            phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
            phone.put(Phone.IS_PRIMARY, 0);
            ContentValues name = new ContentValues(contact);
            name.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            name.put(StructuredName.DISPLAY_NAME, contact.getAsString(Phone.DISPLAY_NAME));
            // The name parts share their data columns with the phone's type and label.
            name.put(StructuredName.GIVEN_NAME, contact.getAsString("given"));
            name.put(StructuredName.FAMILY_NAME, contact.getAsString("family"));
            for (ContentValues row : new ContentValues[]{phone, name}) {
                row.put(Phone._ID, rows.size() + 1);
                rows.add(row);
            }
            if (contact.containsKey("email")) {
                ContentValues email = new ContentValues(contact);
                email.put(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
                email.put(Email.ADDRESS, contact.getAsString("email"));
                email.put(Email.TYPE, Email.TYPE_HOME);
                email.put(Email.IS_PRIMARY, 0);
                email.put(Phone._ID, rows.size() + 1);
                rows.add(email);
            }
        }
        return rows;
    }

    /** Answers "column = ?" conditions joined by AND. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> rows = dataRows();
        // The phones and e-mails tables hold only their own kind of row.
        String kind = uri.equals(Phone.CONTENT_URI) ? Phone.CONTENT_ITEM_TYPE : uri.equals(Email.CONTENT_URI) ? Email.CONTENT_ITEM_TYPE : null;
        if (kind != null) {
            rows.removeIf(row -> !kind.equals(row.getAsString(ContactsContract.Data.MIMETYPE)));
        }
        // A picked contact (contacts/<id> or contacts/lookup/<key>/<id>): the contact's own row.
        List<String> path = uri.getPathSegments();
        if (path.size() >= 2 && path.get(0).equals("contacts") && path.get(path.size() - 1).matches("[0-9]+")) {
            rows.clear();
            long id = Long.parseLong(path.get(path.size() - 1));
            for (ContentValues contact : contacts) {
                if (contact.getAsLong(Phone.CONTACT_ID) != id) continue;
                ContentValues row = new ContentValues(contact);
                row.put(ContactsContract.Contacts._ID, id);
                row.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, contact.containsKey("number") ? "1" : "0");
                rows.add(row);
            }
        }
        if (selection != null) {
            String[] conditions = selection.split("AND");
            for (int i = 0; i < conditions.length; i++) {
                String column = conditions[i].split("=")[0].trim();
                String value = selectionArgs[i];
                rows.removeIf(row -> !value.equals(row.getAsString(column)));
            }
        }
        if (sortOrder != null && sortOrder.startsWith(Phone.DISPLAY_NAME)) {
            rows.sort(Comparator.comparing(row -> row.getAsString(Phone.DISPLAY_NAME)));
        }
        String[] columns = projection;
        if (columns == null) columns = rows.isEmpty() ? new String[]{Phone._ID} : rows.get(0).keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) { return null; }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
