/*
 * Lets the user choose which phone contacts keep the full-screen caller screen, showing each
 * contact that has a number beside a checkbox. Unchecked contacts are held in unselectedContacts.
 * That list is read from the default preferences on create and written back on pause and on back
 * press, as a count under Status_size plus one Gson JSON entry per Status_ index. The call
 * receiver reads these same keys and starts no full-screen service for a caller whose looked-up
 * name is stored there. Contacts are re-queried on every start, and each row's checkbox state is
 * taken from unselectedContacts rather than from the row views.
 */
package com.alpha.fullscreencalleridwithcallername;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

public class EditSettings extends Activity {
    ListView listView;
    ArrayList<Contact> contacts = new ArrayList<>();
    /**
     * Contacts the user has unchecked; this list, not the visible checkboxes, is what gets saved.
     */
    ArrayList<Contact> unselectedContacts = new ArrayList<>();
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_settings);
        listView = (ListView)findViewById(R.id.listview);
        loadArray(this);
    }

    @Override
    protected void onStart() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The checkbox is disabled in getView, so a tap on the row is the only way it
                // toggles here. Unchecking adds the contact to unselectedContacts and checking
                // removes it; the contains guard keeps a contact from being added twice.
                CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkbox);
                if (checkBox.isChecked()) {
                    checkBox.setChecked(!checkBox.isChecked());
                    if (!contains(unselectedContacts, contacts.get(pos)))
                        unselectedContacts.add(contacts.get(pos));

                } else {
                    checkBox.setChecked(!checkBox.isChecked());
                    if (contains(unselectedContacts, contacts.get(pos)))
                        remove(unselectedContacts, contacts.get(pos));
                }
                Log.e("","");
            }
        });
        listView.setAdapter(new ListviewAdapter());
        // Reloads contacts on every start; getAllContacts clears the list first so rows are not
        // repeated.
        getAllContacts();
        super.onStart();
    }

    public void getAllContacts() {
        contacts.clear();
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                // HAS_PHONE_NUMBER is read as text and parsed; contacts with no number are skipped
                // and never listed.
                if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    Cursor pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID +
                                    " = ?",
                            new String[]{id}, null);
                    // only the first number of each contact is listed
                    while (pCur.moveToNext()) {
                        String contactNumber = pCur.getString(pCur.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER));
                        String name = pCur.getString(pCur.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        Contact contact = new Contact();
                        contact.name = name;
                        contact.phNumber = contactNumber;
                        contacts.add(contact);
                        break;
                    }
                    pCur.close();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    class ListviewAdapter extends BaseAdapter {
        LayoutInflater inflater;
        HolderView holder;
        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            holder = new HolderView();
            inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Only a new row is inflated and gets its views stored in a holder tag; a recycled row
            // takes its holder back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.edit_item, parent, false);
                holder.contactName = (TextView)convertView.findViewById(R.id.name);
                holder.contactNumber = (TextView)convertView.findViewById(R.id.phonenumber);
                holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
                holder.checkBox.setEnabled(false);
                convertView.setTag(holder);
            } else {
                holder = (HolderView) convertView.getTag();
            }

            holder.contactName.setText(contacts.get(position).name);
            holder.contactNumber.setText(contacts.get(position).phNumber);
            // The checked state is set from unselectedContacts on every bind, so a recycled row
            // never keeps the state of the contact it showed before.
            if (contains(unselectedContacts, contacts.get(position))) {
                holder.checkBox.setChecked(false);
            } else {
                holder.checkBox.setChecked(true);
            }

            return convertView;
        }
    }

    public class HolderView {
        TextView contactName;
        TextView contactNumber;
        CheckBox checkBox;
    }

    /**
     * Clears the list, then rebuilds it from Status_0 up to Status_size - 1; with no saved size
     * nothing is loaded.
     */
    public void loadArray(Context mContext) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        unselectedContacts.clear();
        int size = sharedPreferences.getInt("Status_size", 0);
        for(int i=0;i<size;i++) {
            Gson gson = new Gson();
            String json = sharedPreferences.getString("Status_" + i, null);
            Contact contact = gson.fromJson(json, Contact.class);
            unselectedContacts.add(contact);
        }
    }

    @Override
    protected void onPause() {
        saveArray();
        super.onPause();
    }

    /**
     * Writes the current count and one JSON entry per index, removing each key before putting it
     * back. Entries at indices at or above the new count stay in preferences but are never read,
     * because readers stop at Status_size. For example, shrinking from 3 to 1 leaves Status_1 and
     * Status_2 unread. commit writes synchronously and returns whether it succeeded.
     */
    public boolean saveArray()
    {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Status_size", unselectedContacts.size());
        for(int i=0;i<unselectedContacts.size();i++) {
            editor.remove("Status_" + i);
            Gson gson = new Gson();
            String json = gson.toJson(unselectedContacts.get(i));
            editor.putString("Status_" + i, json);
        }
        return editor.commit();
    }

    @Override
    public void onBackPressed() {
        saveArray();
        super.onBackPressed();
    }

    /**
     * Matches on name and number together with equals. Contacts loaded from JSON are new objects,
     * never the same references as the queried ones. An empty list gives false.
     */
    public boolean contains (ArrayList<Contact> unselectedList, Contact contact) {
        boolean contained = false;
        for (Contact unselect : unselectedList) {
            if (unselect.name.equals(contact.name) && unselect.phNumber.equals(contact.phNumber)) {
                contained = true;
                break;
            } else {
                contained = false;
            }
        }
        return contained;
    }

    /**
     * Removes the first contact that matches on name and number. The break right after removal
     * ends the loop before the iterator would throw ConcurrentModificationException.
     */
    public void remove(ArrayList<Contact> unselectedList, Contact contact) {
        for (Contact unselect : unselectedList) {
            if (unselect.name.equals(contact.name) && unselect.phNumber.equals(contact.phNumber)) {
                unselectedList.remove(unselect);
                break;
            }
        }
    }
}
