/*
 * Runs ContactsExtension's query and sms functions against a recording contacts provider installed
 * under "com.android.contacts". setUp inserts two contacts, Ada then Bob, and a data row holding a
 * 6 by 5 red PNG. The query test checks that each row becomes an object of the named class whose
 * constructor arguments follow the projection. It also checks that blob photos come back as bitmap
 * data, that an unknown table gives null, and that every cursor handed out was closed. The sms
 * test checks the intent that the call starts.
 */
package no.ralrimex.applications.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import device.Device;
import device.DeviceStoreProvider;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsExtensionTest {

	/** The device's contacts provider, keeping each cursor that it hands out. */
	public static class Contacts extends DeviceStoreProvider {
		/**
		 * Static, so it gathers the cursors of every query made through this class; the query test
		 * counts and checks them.
		 */
		static final List<Cursor> cursors = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
			cursors.add(cursor);
			return cursor;
		}
	}

	private FREContext air;

	@Before
	public void setUp() {
		// Registered before Device.air, so the context's activity resolves this recording
		// provider.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		air = Device.air(new ContactsExtension(), null);
		ContentValues ada = new ContentValues();
		ada.put("display_name", "Ada");
		air.getActivity().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, ada);
		ContentValues bob = new ContentValues();
		bob.put("display_name", "Bob");
		air.getActivity().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, bob);

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap red = Bitmap.createBitmap(6, 5, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		ContentValues photo = new ContentValues();
		// The PNG bytes go in column data15, which the query test reads back as a photo.
		photo.put("data15", png.toByteArray());
		air.getActivity().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, photo);
	}

	@Test
	public void queryBuildsAnObjectOfTheNamedClassPerRow() throws Exception {
		// The arguments are the class name, the table, a comma-separated projection, an empty
		// selection and arguments, and a sort order; DESC puts Bob, the second insert with _id 2,
		// first.
		FREArray contacts = (FREArray) Device.call(air, "query", "Contact", "contacts", "display_name,_id", "", "", "display_name DESC");
		assertEquals(2, contacts.getLength());
		FREObject bob = contacts.getObjectAt(0);
		assertEquals("Contact", bob.getClassName());
		assertEquals("Bob", bob.getConstructorArgs()[0].getAsString());
		assertEquals("2", bob.getConstructorArgs()[1].getAsString());

		// The table is given as "photos:1", with only the projection after it.
		FREArray photos = (FREArray) Device.call(air, "query", "Photo", "photos:1", "data15");
		FREBitmapData photo = (FREBitmapData) photos.getObjectAt(0).getConstructorArgs()[0];
		assertEquals(6, photo.getWidth());
		assertEquals(5, photo.getHeight());
		// AIR reads each pixel as blue, green, red, alpha.
		assertArrayEquals(new byte[] {0, 0, -1, -1}, Arrays.copyOfRange(photo.getBits().array(), 116, 120));

		// An unknown table returns null without querying the provider, so only the two earlier
		// queries left cursors.
		assertNull(Device.call(air, "query", "Contact", "groups", "_id"));
		assertEquals(2, Contacts.cursors.size());
		for (Cursor cursor : Contacts.cursors) {
			assertTrue(cursor.isClosed());
		}
	}

	@Test
	public void smsOpensTheSmsAppWithTheBody() throws Exception {
		// The body comes first and the number second; the result is a VIEW intent on "sms:12345"
		// with the body in the sms_body extra.
		Device.call(air, "sms", "Hello", "12345");
		Intent sms = shadowOf(air.getActivity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("sms:12345", sms.getDataString());
		assertEquals("Hello", sms.getStringExtra("sms_body"));
	}
}
