/*
 * Robolectric tests for the More tab's invite-friends flows: SMS invites to the phone's contacts,
 * and a request sent through the Facebook SDK dialog. The nested Contacts provider is registered
 * under the contacts authority and answers a phone query with fixed rows, one of them without a
 * number. The tests check how the app filters, orders, searches and selects those rows, and the
 * smsto intent it builds. openInviteFriends must run first in each test, because it sets the more
 * field that the tests use.
 */
package com.norbelor.dmoshop;

import static com.norbelor.dmoshop.interfaces.KeyInterface.FRAGMENT_NAME_INVITE_FRIEND_CATEGORY_LIST;
import static com.norbelor.dmoshop.interfaces.KeyInterface.FRAGMENT_NAME_SMS_INVITE_FRIEND;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.norbelor.dmoshop.fragment.activity.MoreFragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Invite friends from the More tab: by SMS to contacts of the phone, and by a Facebook request. */
public class InviteFriendsTest extends AppTestBase {

	/** The phone's contacts: one row per number, as the contacts provider answers a Phone query. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor columns are the ones a phone-number query returns.
			MatrixCursor c = new MatrixCursor(new String[] { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER });
			// Any other URI gets an empty cursor with the same columns.
			if (uri.equals(Phone.CONTENT_URI)) {
				c.addRow(new Object[] { 11, "Zoe Park", "+968 9100 0011" });
				c.addRow(new Object[] { 12, "adam Lee", "+968 9100 0012" });
				c.addRow(new Object[] { 13, "Bea Ng", "+968 9100 0013" });
				// A contact with a null number. The app leaves it out, which is why three contacts
				// are listed.
				c.addRow(new Object[] { 14, "No Number", null });
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Only query returns data; the tests need nothing from the provider's other
			// operations.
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

	private MoreFragmentActivity more;

	private void openInviteFriends() {
		// Index 2 in the More menu is the invite-friends entry.
		more = (MoreFragmentActivity) openFooterTab(loginAs("demo@shop.test", "secret1"), R.id.linFooterMore);
		clickMoreMenuRow(more, 2);
		// The current top fragment is read through a static method of the activity.
		assertEquals(FRAGMENT_NAME_INVITE_FRIEND_CATEGORY_LIST, MoreFragmentActivity.getCurrentTopFragment());
	}

	@Test
	public void smsInviteGoesToTheChosenContacts() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		openInviteFriends();
		ListView channels = more.findViewById(R.id.lstInviteFriendCategory);
		assertEquals(more.getString(R.string.facebook), rowText(channels, 0, R.id.txtName));
		assertEquals(more.getString(R.string.sms), rowText(channels, 1, R.id.txtName));
		clickRow(channels, 1);
		assertEquals(FRAGMENT_NAME_SMS_INVITE_FRIEND, MoreFragmentActivity.getCurrentTopFragment());

		ListView contacts = more.findViewById(R.id.lstContacts);
		// The provider returned the rows Zoe, adam, Bea. The app lists them ignoring case, as
		// adam, Bea, Zoe, and drops the contact without a number.
		assertEquals(3, contacts.getAdapter().getCount());
		assertEquals("adam Lee", rowText(contacts, 0, R.id.textView_row_item_invite_friends_name));
		assertEquals("+968 9100 0013", rowText(contacts, 1, R.id.textView_row_item_invite_friends_number));
		assertEquals("Zoe Park", rowText(contacts, 2, R.id.textView_row_item_invite_friends_name));

		clickRow(contacts, 0);
		// Selects adam and Zoe, and leaves Bea unchecked.
		clickRow(contacts, 2);
		assertTrue(((CheckBox) contacts.getAdapter().getView(2, null, contacts).findViewById(R.id.radioContactSelected)).isChecked());
		assertFalse(((CheckBox) contacts.getAdapter().getView(1, null, contacts).findViewById(R.id.radioContactSelected)).isChecked());
		click(more.findViewById(R.id.txtSend));
		Intent sms = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The selected numbers are joined with ";" in an smsto URI.
		assertEquals("smsto:+968 9100 0012;+968 9100 0011", sms.getData().toString());
		assertEquals("http://www.webshop.example", sms.getStringExtra("sms_body"));
		// After sending, the screen returns to the list of invite channels.
		assertEquals(FRAGMENT_NAME_INVITE_FRIEND_CATEGORY_LIST, MoreFragmentActivity.getCurrentTopFragment());
	}

	@Test
	public void smsInviteSelectsAllOrNoneOfTheShownContacts() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		openInviteFriends();
		clickRow(more.findViewById(R.id.lstInviteFriendCategory), 1);
		ListView contacts = more.findViewById(R.id.lstContacts);
		click(more.findViewById(R.id.txtSelectAll));
		click(more.findViewById(R.id.txtSelectNone));
		click(more.findViewById(R.id.txtSend));
		// Select all followed by select none leaves nothing selected, so send shows an alert
		// instead of starting SMS.
		assertEquals(more.getString(R.string.please_select_a_contact_), alertText());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		clickRow(contacts, 0);
		type(more, R.id.edtSearchContact, "EA");
		// The search ignores case: "EA" matches only "Bea Ng".
		waitUntil(() -> contacts.getAdapter().getCount() == 1);
		assertEquals("Bea Ng", rowText(contacts, 0, R.id.textView_row_item_invite_friends_name));
		click(more.findViewById(R.id.txtSelectAll));
		click(more.findViewById(R.id.txtSend));
		// Selections made before filtering are kept, and select all adds only the rows shown. adam
		// (chosen earlier) plus Bea gives 0012;0013.
		assertEquals("smsto:+968 9100 0012;+968 9100 0013", shadowOf(more).getNextStartedActivity().getData().toString());
	}

	@Test
	public void facebookInviteRunsTheRequestDialog() {
		openInviteFriends();
		clickRow(more.findViewById(R.id.lstInviteFriendCategory), 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof WebDialog);
		assertTrue(dialog.isShowing());
		// The request dialog runs with an open session. Confirming shows "Request sent", closes
		// the dialog and closes the session.
		assertTrue(Session.getActiveSession().isOpened());
		click(findOk((ViewGroup) dialog.getWindow().getDecorView()));
		assertEquals("Request sent", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		assertTrue(Session.getActiveSession().isClosed());
	}

	private static Button findOk(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			// Nested groups are searched depth first. A Button is not a ViewGroup, so it is
			// matched only by the text check below.
			Button ok = v instanceof ViewGroup ? findOk((ViewGroup) v) : null;
			// Matches the platform's OK label in the button's own context, so the lookup does not
			// depend on the dialog's button ids.
			if (v instanceof Button && ((Button) v).getText().toString().equals(v.getContext().getString(android.R.string.ok)))
				return (Button) v;
			if (ok != null)
				return ok;
		}
		// Returns null when no such button exists anywhere in the group.
		return null;
	}
}
