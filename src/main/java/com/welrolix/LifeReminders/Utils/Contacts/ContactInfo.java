/*
 * Holds one contact's id, name, photo, lookup Uri and two lists of ContactInfoDetail entries,
 * phones and emails. Every boolean mustHaveEmailAddress parameter picks the email list when true
 * and the phone list when false. getDisplayText reports the entry marked primary, while
 * getSelectedDetailValue reports the one flagged by markSelected. With two or more entries,
 * markSelected must run first or nothing is returned. Null or empty lists always yield an empty
 * string.
 */
package com.welrolix.LifeReminders.Utils.Contacts;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Information about a Contact.
 */
public class ContactInfo {

    /** Database record ID for the contact  (not the same as personId)    */
    public long id = 0;
    /** The actual display-name associated with the person   */
    public String displayName = "";
    /** An Image object holding the contact's photo, or null.   */
    public Bitmap photo = null;
    /** A Uri that will resolve directly to the person selected */
    public Uri lookupUri = null;
    /** Any Phone details for this contact   */
    public ArrayList phoneDetails = new ArrayList();
    /** Any Email details for this contact   */
    public ArrayList emailDetails = new ArrayList();


    public CharSequence getDisplayText(boolean mustHaveEmailAddress)
    {
        return mustHaveEmailAddress ? getPrimaryEmail() : getPrimaryPhone();

    }

    public final CharSequence getPrimaryEmail()
    {
        if (this.emailDetails != null && this.emailDetails.size() >= 1)
        {
            // A single entry is returned whether or not it is marked primary.
            if (this.emailDetails.size() == 1)
            {
                return ((ContactInfoDetail)this.emailDetails.get(0)).value;
            }
            else
            {
                CharSequence primaryMatch = "";
                for(int j = 0;j < this.emailDetails.size();j++)
                {
                    if (((ContactInfoDetail)this.emailDetails.get(j)).primary)
                    {
                        primaryMatch = ((ContactInfoDetail)this.emailDetails.get(j)).value;
                        break;
                    }
                }

                // If no entry is primary, the first entry is used. For example, with [a,
                // b(primary)] the loop stops at b and returns b, but with [a, b] it returns a.
                return primaryMatch == "" ? ((ContactInfoDetail)this.emailDetails.get(0)).value : primaryMatch;
            }
        }
        return "";
    }

    public final CharSequence getPrimaryPhone()
    {
        if (this.phoneDetails != null && this.phoneDetails.size() >= 1)
        {
            if (this.phoneDetails.size() == 1)
            {
                return ((ContactInfoDetail)this.phoneDetails.get(0)).value;
            }
            else
            {
                CharSequence primaryMatch = "";
                for(int j = 0;j < this.phoneDetails.size();j++)
                {
                    if (((ContactInfoDetail)this.phoneDetails.get(j)).primary)
                    {
                        primaryMatch = ((ContactInfoDetail)this.phoneDetails.get(j)).value;
                        break;
                    }
                }
                // If no phone number is primary then use the first phone number found!
                return primaryMatch == "" ? ((ContactInfoDetail)this.phoneDetails.get(0)).value : primaryMatch;
            }
        }
        return "";
    }

    /**
     * Returns the contact's own list rather than a copy, so callers that change it change this
     * contact.
     */
    public final ArrayList getDetails(boolean mustHaveEmailAddress)
    {
        if (mustHaveEmailAddress)
        {
            return this.emailDetails;
        }
        else
        {
            return this.phoneDetails;
        }
    }

    public CharSequence getSelectedDetailValue(boolean mustHaveEmailAddress)
    {
        ArrayList list = getDetails(mustHaveEmailAddress);
        if (list != null && list.size() >= 1)
        {
            if (list.size() == 1)
            {
                // A lone entry counts as selected even if its flag is false.
                return ((ContactInfoDetail)list.get(0)).value;
            }
            else
            {
                // Unlike getPrimaryPhone, there is no fallback to the first entry: with [a, b] and
                // nothing flagged, the result is "".
                for(int j = 0;j < list.size();j++)
                {
                    if (((ContactInfoDetail)list.get(j)).selected)
                    {
                        return ((ContactInfoDetail)list.get(j)).value;
                    }
                }

                return "";
            }
        }
        return "";
    }

    public boolean hasEmails() {
        return ( emailDetails != null && emailDetails.size() != 0 );
    }

    public boolean hasPhones() {
        return ( phoneDetails != null && phoneDetails.size() != 0 );
    }

    /**
     * Flags only the first entry whose value equals the given string, and leaves earlier flags
     * set. For example, "555" in [444, 555, 555] marks the middle entry only.
     */
    public void markSelected(boolean mustHaveEmailAddress, String value)
    {
        if (value == "")
            return;
        ArrayList details = getDetails(mustHaveEmailAddress);
        for(int j = 0;j < details.size();j++)
        {
            if(((ContactInfoDetail)details.get(j)).value.equals(value))
            {
                ((ContactInfoDetail)details.get(j)).selected = true;
                break;
            }
        }
    }
}
