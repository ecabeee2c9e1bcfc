/*
 * Serves a fixed set of device contacts through the ContentProvider calls that the new-profile
 * sheet uses. query answers a phone lookup from the selection's first argument. It answers any
 * other URI with one contact row built from the URI's last segment. openFile serves a photo only
 * for the second contact and writes it afresh on each call, while insert, update, delete and
 * getType do nothing.
 */
package com.raltenex.rouge;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's contacts, as the new-profile sheet reads them: contact 1, Ada, has one phone and no
 * photo; contact 2, Bea, has two phones and a photo.
 */
public class ContactsStub extends ContentProvider {
    static final Uri ADA = Uri.parse("content://com.android.contacts/contacts/1");
    static final Uri BEA = Uri.parse("content://com.android.contacts/contacts/2");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Phone lookups pass the contact id as the first selection argument, which must be
        // present. Id 1 gets one spaced number; any other id gets two numbers, one spaced and one
        // not.
        if (uri.getPath().startsWith("/data/phones")) {
            MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String phone : "1".equals(selectionArgs[0]) ? new String[]{"06 00 00 00 01"} : new String[]{"06 00 00 00 02", "0700000002"}) {
                phones.addRow(new Object[]{phone});
            }
            return phones;
        }
        MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
        // Any id other than 1 is named Bea, and every contact reports having a phone.
        String id = uri.getLastPathSegment();
        contact.addRow(new Object[]{id, "1".equals(id) ? "Ada" : "Bea", "1"});
        return contact;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only Bea's display photo exists; every other photo request fails as a missing file.
        if (!uri.getPath().equals("/contacts/2/display_photo")) {
            throw new FileNotFoundException(uri.toString());
        }
        File photo = new File(getContext().getCacheDir(), "bea-photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // openFile may only throw FileNotFoundException, so a write error is rethrown as one.
            throw new FileNotFoundException(e.getMessage());
        }
        return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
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
