package com.alpha.fullscreencalleridwithcallername;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;

import stubs.ContactsProvider;

/** Plays the phone's part for the tests and the start command: its contacts and its calls. */
class Phone {
    /** Adds a contact through the contacts stand-in, which is registered on first use in each test. */
    static void addContact(String name, byte[] photo, String... numbers) {
        ContentResolver contacts = RuntimeEnvironment.getApplication().getContentResolver();
        // The provider is registered on the first insert of each test and reused for later
        // contacts.
        if (ShadowContentResolver.getProvider(ContactsContract.Contacts.CONTENT_URI) == null) {
            Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        }
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        // The photo may be null, for a contact without a picture.
        contact.put(ContactsContract.Contacts.Photo.PHOTO, photo);
        Uri uri = contacts.insert(ContactsContract.Contacts.CONTENT_URI, contact);
        for (String number : numbers) {
            ContentValues phone = new ContentValues();
            // The new contact's id is the last path segment of the URI the insert returned.
            phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, Long.parseLong(uri.getLastPathSegment()));
            phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            contacts.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
        }
    }

    /** The call state changes to state and the phone tells the receivers. */
    static void callState(int state, String number) {
        broadcast(state, number);
        // Runs the receivers and anything they posted, so the services they ask for are waiting
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As callState, leaving the main looper for the caller to run. */
    static void broadcast(int state, String number) {
        Application app = RuntimeEnvironment.getApplication();
        // The state is set before the broadcast, so receivers that read the call state see the new
        // one. The number also goes in the "incoming_number" extra.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("incoming_number", number));
    }

    static void dial(String number) {
        Application app = RuntimeEnvironment.getApplication();
        // The dialled number goes in EXTRA_PHONE_NUMBER of the outgoing-call broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the service the app asked for last, as Android would; null when it asked for none. */
    static <T extends Service> T startRequested(Class<T> cls) {
        // Takes the request off the list, so each request is started at most once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null) {
            return null;
        }
        // A request for another service fails the test and names the service that was asked for.
        if (!intent.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("started " + intent.getComponent());
        }
        // Starts with the requested intent, so its extras reach onStartCommand. The flags are 0
        // and the start id is 1.
        ServiceController<T> controller = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }
}
