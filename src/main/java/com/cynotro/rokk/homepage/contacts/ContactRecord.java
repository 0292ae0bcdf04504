package com.cynotro.rokk.homepage.contacts;

/**
 * One phone contact as ContactsTable stores it: the raw contact id and the version last recorded
 * for it.
 */
public class ContactRecord {
    public String rawContactId;
    public long version;
}
