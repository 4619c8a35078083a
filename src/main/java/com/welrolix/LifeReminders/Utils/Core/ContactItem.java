/*
 * ContactItem holds one contact attached to a reminder: a reference to a device contact, the names
 * shown for it, and its delivery status with error details. The same fields move through three
 * formats: database rows (loadFromCursor reads them, toContentValues writes them), parcels (the
 * Parcel constructor reads them, writeToParcel writes them), and a "///"-joined string (the String
 * constructor reads it, toSerialString writes it). All three constructors call initDefaults first,
 * so fields a format leaves out start as pending, disabled and with a freshly generated uid.
 */
package com.welrolix.LifeReminders.Utils.Core;

import LR.Logger;
import LR.ContactItemTable;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;

public class ContactItem implements Parcelable {
    public Integer id;
    public Integer reminderId;
    public String uid;

    public String lastName = "";
    public String firstName = "";

    public String lookupKey;
    public String contactUri;
    public String contactName = "";
    public String contactInfo;
    public Boolean enabled;
    public Integer status;
    public String errorMsg;
    public Integer errorCount = 0;

    /**
     * SENT and NOT_SENT are aliases for DONE (1) and PENDING (0), so comparisons against either
     * name match the same stored value; STATUS_ALL (2) is distinct from all three states.
     */
    public static final Integer STATUS_FAILED = -1;
    public static final Integer STATUS_PENDING = 0;
    public static final Integer STATUS_DONE = 1;
    public static final Integer STATUS_SENT = STATUS_DONE;
    public static final Integer STATUS_NOT_SENT = STATUS_PENDING;
    public static final Integer STATUS_ALL = 2;

    public ContactItem() {
        initDefaults();
    }

    public static final Parcelable.Creator<ContactItem> CREATOR
            = new Parcelable.Creator<ContactItem>() {
        public ContactItem createFromParcel(Parcel in) {
            return new ContactItem(in);
        }

        public ContactItem[] newArray(int size) {
            return new ContactItem[size];
        }
    };


    // Parses the "///"-separated form produced by toSerialString(), with an optional trailing enabled flag.
    public ContactItem(String serial) {
        initDefaults();
        // The limit of -1 keeps trailing empty fields, so "uri///info///name///last///" still
        // yields five elements with an empty first name; input with fewer than five fields throws
        // ArrayIndexOutOfBoundsException.
        String[] split = serial.split("///", -1);
        setContactUri(split[0]);
        setContactInfo(split[1]);
        setContactName(split[2]);
        setLastName(split[3]);
        setFirstName(split[4]);
        // toSerialString writes only five fields, so a string it produced parses back with enabled
        // set to false.
        if (split.length > 5) {
            setEnabled(split[5].trim().equals("1"));
        } else {
            setEnabled(false);
        }
    }

    public ContactItem(Parcel parcel) {
        initDefaults();
        // Reads must follow the exact order of writeToParcel; because nulls were written as 0 or
        // "", a null id arrives as 0 and a null name as "".
        id = parcel.readInt();
        uid = parcel.readString();
        lookupKey = parcel.readString();
        contactUri = parcel.readString();
        contactName = parcel.readString();
        firstName = parcel.readString();
        lastName = parcel.readString();
        contactInfo = parcel.readString();
        reminderId = parcel.readInt();
        errorCount = parcel.readInt();
        status = parcel.readInt();
        errorMsg = parcel.readString();

        // Matches booleanToByte, where both false and null were written as 0.
        enabled = (parcel.readByte() == 1);

    }

    public int describeContents() {
        return 0;
    }

    /**
     * Columns are looked up by name on each call, with the row id taken from "_id"; the result is
     * always true, and enabled is not read, so it keeps its default of false.
     */
    public Boolean loadFromCursor(Cursor c) {
        id = c.getInt(c.getColumnIndex("_id"));
        uid = c.getString(c.getColumnIndex("uid"));
        lookupKey = c.getString(c.getColumnIndex("lookupKey"));
        contactInfo = c.getString(c.getColumnIndex("contactInfo"));
        contactName = c.getString(c.getColumnIndex("contactName"));
        firstName = c.getString(c.getColumnIndex("firstName"));
        lastName = c.getString(c.getColumnIndex("lastName"));
        contactUri = c.getString(c.getColumnIndex("contactUri"));
        errorMsg = c.getString(c.getColumnIndex("errorMsg"));
        reminderId = c.getInt(c.getColumnIndex("reminderId"));
        status = c.getInt(c.getColumnIndex("status"));
        errorCount = c.getInt(c.getColumnIndex("errorCount"));

        return true;
    }

    public void setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactUri(String contactUri) {
        this.contactUri = contactUri;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    public void setReminderId(Integer reminderId) {
        this.reminderId = reminderId;
    }

    public void setErrorCount(Integer errorCount) {
        this.errorCount = errorCount;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Lets writeToParcel store a possibly-null Boolean as a byte.
     */
    public final byte booleanToByte(Boolean bool) {
        return (bool == null) ? (byte) 0 : (byte) (bool ? 1 : 0);
    }

    public final Integer nonNullInt(Integer i) {
        return (i == null) ? 0 : i;
    }

    public final String nonNullString(String s) {
        return (s == null) ? "" : s;
    }

    /**
     * Treats 0 like null, which covers items that went through a parcel before being saved.
     */
    public Boolean isNew() {
        return (id == null || id == 0);
    }

    public Uri getContentUri() {
        // Unsaved items (id 0) have no row URI; for id 42 the result is
        // ContactItemTable.CONTENT_URI with "/42" appended.
        if (getId() <= 0) {
            return null;
        }

        return Uri.withAppendedPath(ContactItemTable.CONTENT_URI, getId().toString());
    }

    public String getContactInfo() {
        return contactInfo;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactUri() {
        return contactUri;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getFirstName() {
        return firstName;
    }

    public Integer getId() {
        return id;
    }

    public Boolean isEnabled() {
        return enabled;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public Integer getReminderId() {
        return reminderId;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public boolean equals(Object o) {
        // Only contactUri and contactInfo are compared, and both must be non-null on the argument,
        // so two items with the same contact and address match even with different ids or names.
        if (o == null) return false;
        ContactItem contactItem = (ContactItem) o;
        return (contactItem.contactUri != null && contactItem.contactInfo != null && contactItem.contactUri.equals(contactUri) && contactItem.contactInfo.equals(contactInfo));
    }

    public final void initDefaults() {
        status = ContactItem.STATUS_PENDING;
        enabled = false;
        uid = Logger.generateUid();
    }

    // Falls back to the lookup key segment of the contact URI when no lookup key is stored.
    public String resolveLookupKey() {
        String lookupKey = this.lookupKey;

        if (lookupKey == null || lookupKey.isEmpty()) {
            if (contactUri != null && contactUri != "" && !contactUri.equals("")) {
                Uri uri = Uri.parse(this.contactUri);
                lookupKey = uri.getPathSegments().get(2);
            } else {
                lookupKey = "";
            }
        }
        return lookupKey;
    }

    /**
     * id and enabled are not written, so the row id is left to the table and enabled is not
     * stored.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("lookupKey", lookupKey);
        values.put("contactName", contactName);
        values.put("firstName", firstName);
        values.put("lastName", lastName);
        values.put("contactUri", contactUri);
        values.put("contactInfo", contactInfo);
        values.put("reminderId", reminderId);
        values.put("status", status);
        values.put("errorMsg", errorMsg);
        values.put("errorCount", errorCount);

        return values;
    }

    public String toSerialString() {
        String res = contactUri;
        // With no contact URI, one is built from the lookup key so the first field still
        // identifies the contact when the string is parsed back.
        if (contactUri == null || contactUri.isEmpty()) {
            Uri result = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
            res = result.toString();
        }

        return res + "///" + this.contactInfo + "///" + this.contactName + "///" + this.lastName + "///" + this.firstName;
    }

    /**
     * The write order here is the read order of the Parcel constructor; adding a field means
     * changing both in the same position.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(nonNullInt(id));
        parcel.writeString(nonNullString(uid));
        parcel.writeString(nonNullString(lookupKey));
        parcel.writeString(nonNullString(contactUri));
        parcel.writeString(nonNullString(contactName));
        parcel.writeString(nonNullString(firstName));
        parcel.writeString(nonNullString(lastName));
        parcel.writeString(nonNullString(contactInfo));
        parcel.writeInt(nonNullInt(reminderId));
        parcel.writeInt(nonNullInt(errorCount));
        parcel.writeInt(nonNullInt(status));
        parcel.writeString(nonNullString(errorMsg));
        parcel.writeByte(booleanToByte(enabled));

    }

    /**
     * Reuses the serial form, so logging an item prints its URI, address and names joined by
     * "///".
     */
    public String toString() {
        return this.toSerialString();
    }

}
