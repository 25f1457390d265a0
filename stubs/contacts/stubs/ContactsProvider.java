// Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
// lacks. The tests and the start command register it; it serves only the queries the app makes,
// worked out from the contacts put in through insert.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {
    /** Contact n is at index n - 1: its name and its photo. */
    private final List<ContentValues> contacts = new ArrayList<>();
    /** Each number with its contact_id, in the order they were added. */
    private final List<ContentValues> phones = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Contacts.CONTENT_URI takes display_name and an optional photo (data15); Phone.CONTENT_URI
     * takes contact_id and number.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> table = uri.equals(Phone.CONTENT_URI) ? phones : contacts;
        table.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, table.size());
    }

    /**
     * Projection, selection and sortOrder are ignored and each cursor has fixed columns, unlike
     * the real provider, which returns the columns asked for.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.equals(Contacts.CONTENT_URI)) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER});
            for (int id = 1; id <= contacts.size(); id++) {
                cursor.addRow(new Object[]{id, name(id), numbersOf(id).isEmpty() ? 0 : 1});
            }
            return cursor;
        }
        if (uri.equals(Phone.CONTENT_URI)) {
            // The one selection the app makes: "contact_id = ?"
            long id = Long.parseLong(selectionArgs[0]);
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.NUMBER, Phone.DISPLAY_NAME});
            for (String number : numbersOf(id)) {
                cursor.addRow(new Object[]{number, name(id)});
            }
            return cursor;
        }
        if (uri.getLastPathSegment().equals(Contacts.Photo.CONTENT_DIRECTORY)) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Contacts.Photo.PHOTO});
            cursor.addRow(new Object[]{contacts.get(Integer.parseInt(uri.getPathSegments().get(1)) - 1).getAsByteArray(Contacts.Photo.PHOTO)});
            return cursor;
        }
        // PhoneLookup.CONTENT_FILTER_URI/<number>: numbers compare on their digits alone.
        String digits = digitsOf(uri.getLastPathSegment());
        MatrixCursor cursor = new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME});
        for (ContentValues phone : phones) {
            if (!digits.isEmpty() && digits.equals(digitsOf(phone.getAsString(Phone.NUMBER)))) {
                long id = phone.getAsLong(Phone.CONTACT_ID);
                cursor.addRow(new Object[]{id, name(id)});
            }
        }
        return cursor;
    }

    private String name(long id) {
        return contacts.get((int) id - 1).getAsString(Contacts.DISPLAY_NAME);
    }

    private List<String> numbersOf(long id) {
        List<String> numbers = new ArrayList<>();
        for (ContentValues phone : phones) {
            if (phone.getAsLong(Phone.CONTACT_ID) == id) {
                numbers.add(phone.getAsString(Phone.NUMBER));
            }
        }
        return numbers;
    }

    private static String digitsOf(String number) {
        return number.replaceAll("[^0-9]", "");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and returns 0, where the real provider removes the matching rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
