/*
 * One phone or email entry: its value, type code, label and flags.
 */
package com.welrolix.LifeReminders.Utils.Contacts;

public class ContactInfoDetail
{
    /**
    *   Any details for an entity
    **/
    public String value;
    public Boolean primary = false;
    public Integer type;
    public CharSequence label;
    public Boolean selected = primary;
}
