package com.obrevan.shiju;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The device's address book for tests: Robolectric has no contacts provider, so this one answers the
 * contacts list and each contact's phone rows, looked up by contact id (raw contact ids are 100 more, as on
 * a device where they differ).
 */
public class PhoneContacts extends ContentProvider {
    /**
     * Static, so set() in the test reaches the provider instance that Robolectric creates.
     */
    private static final List<String[]> ROWS = new ArrayList<String[]>();
    /**
     * A count of zero lets await return at once until hold() swaps in a latch of one.
     */
    private static volatile CountDownLatch held = new CountDownLatch(0);

    /** Replaces the address book with these name/number pairs. */
    public static void set(String... nameNumberPairs) {
        ROWS.clear();
        // Pairs are read two at a time; an odd count throws on the last name, which has no number.
        for (int i = 0; i < nameNumberPairs.length; i += 2) {
            ROWS.add(new String[] { nameNumberPairs[i], nameNumberPairs[i + 1] });
        }
        // set() also releases any hold, so a new address book answers at once.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        release();
    }

    /** Keeps the contacts list from answering until release, as a slow address book would. */
    public static void hold() {
        // The new latch replaces the old one; release counts down whichever is current.
        held = new CountDownLatch(1);
    }

    public static void release() {
        held.countDown();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (uri.getPath().startsWith("/contacts")) {
            try {
                // Blocks the querying thread until release. An interrupt ends the wait early and
                // keeps the thread's interrupt flag set.
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME });
            for (int i = 0; i < ROWS.size(); i++) {
                // Contact ids run from 1 in list order, so the first pair is contact 1.
                cursor.addRow(new Object[] { i + 1, ROWS.get(i)[0] });
            }
            return cursor;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
        // A CONTACT_ID selection maps id 1 to the first pair. Any other selection is taken as a
        // raw contact id, so 101 maps to the first pair. Ids outside the list give an empty
        // cursor.
        int row = Integer.parseInt(args[0]) - (selection.startsWith(ContactsContract.CommonDataKinds.Phone.CONTACT_ID) ? 1 : 101);
        if (row >= 0 && row < ROWS.size()) {
            cursor.addRow(new Object[] { ROWS.get(row)[1] });
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
