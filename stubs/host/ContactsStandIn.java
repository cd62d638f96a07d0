package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Android's Contacts provider (which Robolectric lacks), registered by host.Device for
 * ContactsContract.AUTHORITY: holds the contacts a run adds, answers PhoneLookup by number and
 * a picked phone row (content://com.android.contacts/data/N) with its number and name.
 */
public class ContactsStandIn extends ContentProvider {
	private static final List<String[]> contacts = new ArrayList<String[]>();

	/** @return the Uri of the contact's phone row, as the contact picker hands it back */
	public static Uri add(String name, String number) {
		Device.newPhone();
		contacts.add(new String[] { name, number });
		return Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, Integer.toString(contacts.size() - 1));
	}

	public static void clear() {
		contacts.clear();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		List<String> path = uri.getPathSegments();
		for (int i = 0; i < contacts.size(); i++) {
			String[] c = contacts.get(i);
			boolean match = path.get(0).equals("phone_lookup")
					? c[1].replaceAll("[^\\d]", "").equals(path.get(1).replaceAll("[^\\d]", ""))
					: path.get(0).equals("data") && path.get(1).equals(Integer.toString(i));
			if (match) {
				Object[] row = new Object[projection.length];
				for (int j = 0; j < projection.length; j++)
					row[j] = projection[j].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? c[1] : c[0];
				cursor.addRow(row);
			}
		}
		return cursor;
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
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
