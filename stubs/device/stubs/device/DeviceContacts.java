// Stand-in (stubs/device): the phone's address book (the contacts provider), which Robolectric does not have.
// See README.md.
package stubs.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import org.robolectric.Robolectric;

/** The address book as the contacts provider; it answers every query with the contact the person picked. */
public class DeviceContacts extends ContentProvider {
    private static String name = "";
    private static String number = "";

    /** Puts the address book on the device with NAME at NUMBER as the picked contact; returns that contact's uri. */
    public static Uri pick(String name, String number) {
        DeviceContacts.name = name;
        DeviceContacts.number = number;
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        return Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "1");
    }

    @Override public boolean onCreate() { return true; }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.CommonDataKinds.Phone.NUMBER});
        c.addRow(new Object[] {name, "1", number});
        return c;
    }

    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
