// Stand-in for the device's contacts provider (authority com.android.contacts), which this machine
// lacks: it keeps the contacts put in with insert() (display name, given and family name, phone
// number, lookup key) and answers the app's queries on its data rows, phones and names.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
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

    /** Each contact's data rows: its phone and its name, with the contact's columns. */
    private List<ContentValues> dataRows() {
        List<ContentValues> rows = new ArrayList<>();
        for (ContentValues contact : contacts) {
            ContentValues phone = new ContentValues(contact);
            phone.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            phone.put(Phone.NUMBER, contact.getAsString("number"));
            phone.put(Phone.NORMALIZED_NUMBER, contact.getAsString("number").replaceAll("[^+0-9]", ""));
            ContentValues name = new ContentValues(contact);
            name.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            name.put(StructuredName.DISPLAY_NAME, contact.getAsString(Phone.DISPLAY_NAME));
            for (ContentValues row : new ContentValues[]{phone, name}) {
                row.put(Phone._ID, rows.size() + 1);
                row.put(StructuredName.GIVEN_NAME, contact.getAsString("given"));
                row.put(StructuredName.FAMILY_NAME, contact.getAsString("family"));
                rows.add(row);
            }
        }
        return rows;
    }

    /** Answers "column = ?" conditions joined by AND. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> rows = dataRows();
        if (uri.equals(Phone.CONTENT_URI)) {
            rows.removeIf(row -> !Phone.CONTENT_ITEM_TYPE.equals(row.getAsString(ContactsContract.Data.MIMETYPE)));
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
