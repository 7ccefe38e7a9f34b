/*
 * Reads every phone-number row from the contacts provider into ClsSearchContact items sorted by
 * name. It shows them in an InvitesFriendSmsAdapter that the search box filters and that tracks
 * which rows are ticked. Tapping a row, Select All and Select None change those ticks through the
 * adapter. Send gathers the ticked names and numbers and passes them to Utility.sendMultipleMsg,
 * or warns when none are ticked.
 */
package com.norbelor.dmoshop.fragment.more;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.adapter.InvitesFriendSmsAdapter;
import com.norbelor.dmoshop.fragment.activity.MoreFragmentActivity;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.model.ClsSearchContact;
import com.norbelor.dmoshop.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/** Lists the phone's contacts that have a number and sends the chosen ones an SMS invite. */
public class InviteFriendSmsFragment extends Fragment implements KeyInterface,
		View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {

	private static final String TAG = InviteFriendSmsFragment.class.getSimpleName();
	private ArrayList<ClsSearchContact> contacts = new ArrayList<ClsSearchContact>();
	private InvitesFriendSmsAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Contacts are loaded in onCreate, before the view exists, so the adapter built in
		// initControls starts with the full sorted list.
		readContacts();
	}

	@Override
	public void onStart() {
		super.onStart();
		((MoreFragmentActivity) getActivity()).setCurrentTopFragment(FRAGMENT_NAME_SMS_INVITE_FRIEND);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_invite_friends_sms, container, false);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initControls(getView());
	}

	private void initControls(View root) {
		((MoreFragmentActivity) getActivity()).setButtonBackVisibility(true);
		((MoreFragmentActivity) getActivity()).setButtonLogoVisibility(false);
		((MoreFragmentActivity) getActivity()).setTextViewTextAndVisibility(true, getString(R.string.invite_friends));
		((MoreFragmentActivity) getActivity()).setButtonShareVisibility(false);
		((MoreFragmentActivity) getActivity()).setUploadImageVisibility(false);

		EditText edtSearchContact = (EditText) root.findViewById(R.id.edtSearchContact);
		edtSearchContact.addTextChangedListener(this);
		TextView txtSelectAll = (TextView) root.findViewById(R.id.txtSelectAll);
		txtSelectAll.setOnClickListener(this);
		TextView txtSelectNone = (TextView) root.findViewById(R.id.txtSelectNone);
		txtSelectNone.setOnClickListener(this);
		TextView txtSend = (TextView) root.findViewById(R.id.txtSend);
		txtSend.setOnClickListener(this);

		ListView lstContacts = (ListView) root.findViewById(R.id.lstContacts);
		adapter = new InvitesFriendSmsAdapter(getActivity(), contacts, true);
		lstContacts.setAdapter(adapter);
		lstContacts.setOnItemClickListener(this);
	}

	/**
	 * One row per phone number, sorted by name so the adapter's letter sections run in order. A
	 * contact without a name shows its number as the name.
	 */
	private void readContacts() {
		// Only the phone row id, display name and number are requested. Querying Phone rather than
		// Contacts yields one row per number, so a person with two numbers appears twice.
		String[] projection = { ContactsContract.CommonDataKinds.Phone._ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER };
		Cursor cursor = getActivity().getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
		// A null cursor leaves the list empty; the sort and log below still run.
		if (cursor != null) {
			int idIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
			int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			while (cursor.moveToNext()) {
				String number = cursor.getString(numberIndex);
				// Rows whose number Utility.nullCheck rejects are skipped, so every item has a
				// number.
				if (!Utility.nullCheck(number))
					continue;
				String name = cursor.getString(nameIndex);
				ClsSearchContact clsSearchContact = new ClsSearchContact();
				// The Phone row's _ID, unique per number, is the key sendInvite uses to look up
				// each tick.
				clsSearchContact.setId(cursor.getInt(idIndex));
				// Falling back to the number keeps getName non-null, which the comparator below
				// relies on.
				clsSearchContact.setName(Utility.nullCheck(name) ? name.trim() : number.trim());
				clsSearchContact.setContact(number.trim());
				contacts.add(clsSearchContact);
			}
			// Closed once all rows are read, to free the cursor.
			cursor.close();
		}
		Collections.sort(contacts, new Comparator<ClsSearchContact>() {
			@Override
			public int compare(ClsSearchContact lhs, ClsSearchContact rhs) {
				// Case-insensitive: e.g. "alice" sorts before "Bob", which a plain compareTo would
				// reverse.
				return lhs.getName().compareToIgnoreCase(rhs.getName());
			}
		});
		Utility.log(TAG, "contacts : " + contacts.size());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps pass the clicked list position to the adapter, which holds the tick state.
		adapter.setBooleanArray(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtSelectAll:
			adapter.setAll();
			break;
		case R.id.txtSelectNone:
			adapter.setNone();
			break;
		case R.id.txtSend:
			sendInvite();
			break;
		}
	}

	/** The chosen contacts are read from the full list, so ticks hidden by the filter count too. */
	private void sendInvite() {
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> numbers = new ArrayList<String>();
		for (ClsSearchContact clsSearchContact : adapter.items) {
			// Ticks are read by the contact's id, not by its row position, for each item in
			// adapter.items.
			if (adapter.getBooleanArray().get(clsSearchContact.getId())) {
				names.add(clsSearchContact.getName());
				numbers.add(clsSearchContact.getContact());
			}
		}
		// names and numbers are filled in step, so index i of each refers to the same contact.
		if (numbers.size() > 0) {
			Utility.sendMultipleMsg(getActivity(), names, numbers);
		} else {
			Utility.showAlert(getString(R.string.please_select_a_contact_), getActivity());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each keystroke refilters the adapter with the whole current text; beforeTextChanged and
		// afterTextChanged are not needed.
		adapter.getFilter().filter(s.toString());
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
