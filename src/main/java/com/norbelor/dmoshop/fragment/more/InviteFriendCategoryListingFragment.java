/*
 * Shows a two-row list of invite channels. A tap on row 0 goes to the activity's own Facebook
 * invite, and a tap on row 1 pushes an InviteFriendSmsFragment through switchContent. The rows are
 * built once in onCreate from string resources, and the list view is wired to them once the
 * activity exists.
 */
package com.norbelor.dmoshop.fragment.more;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.adapter.InviteFriendCategoryListAdapter;
import com.norbelor.dmoshop.fragment.activity.MoreFragmentActivity;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.model.ClsMore;

import java.util.ArrayList;

/** The channels a friend can be invited through: Facebook and SMS. */
public class InviteFriendCategoryListingFragment extends Fragment implements KeyInterface,
		AdapterView.OnItemClickListener {

	private ArrayList<ClsMore> arrayListCategories = new ArrayList<ClsMore>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built in onCreate, before any view exists, so the adapter created in initControls
		// already has both rows.
		setArrayList();
	}

	@Override
	public void onStart() {
		// Each start registers this screen with the activity as the top fragment.
		super.onStart();
		((MoreFragmentActivity) getActivity()).setCurrentTopFragment(FRAGMENT_NAME_INVITE_FRIEND_CATEGORY_LIST);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_invite_friends, container, false);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initControls needs getView, which exists once onCreateView has returned.
		initControls(getView());
	}

	/**
	 * Sets the More title bar first: back button and invite title shown; logo, share and upload
	 * image hidden.
	 */
	private void initControls(View root) {
		((MoreFragmentActivity) getActivity()).setButtonBackVisibility(true);
		((MoreFragmentActivity) getActivity()).setButtonLogoVisibility(false);
		((MoreFragmentActivity) getActivity()).setTextViewTextAndVisibility(true, getString(R.string.invite_friends));
		((MoreFragmentActivity) getActivity()).setButtonShareVisibility(false);
		((MoreFragmentActivity) getActivity()).setUploadImageVisibility(false);

		ListView lstInviteFriendCategory = (ListView) root.findViewById(R.id.lstInviteFriendCategory);
		InviteFriendCategoryListAdapter adapter = new InviteFriendCategoryListAdapter(getActivity(), arrayListCategories);
		lstInviteFriendCategory.setAdapter(adapter);
		lstInviteFriendCategory.setOnItemClickListener(this);
	}

	/** Row 0 Facebook, row 1 SMS; onItemClick follows this order. */
	private void setArrayList() {
		ClsMore clsMoreFacebook = new ClsMore();
		clsMoreFacebook.setName(getActivity().getString(R.string.facebook));
		arrayListCategories.add(clsMoreFacebook);

		ClsMore clsMoreSms = new ClsMore();
		clsMoreSms.setName(getActivity().getString(R.string.sms));
		arrayListCategories.add(clsMoreSms);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0:
			((MoreFragmentActivity) getActivity()).inviteFriends();
			break;
		case 1:
			// A new SMS fragment is created each time; switchContent receives its name constant as
			// a string tag.
			InviteFriendSmsFragment inviteFriendSmsFragment = new InviteFriendSmsFragment();
			((MoreFragmentActivity) getActivity()).switchContent(inviteFriendSmsFragment, null, true,
					String.valueOf(FRAGMENT_NAME_SMS_INVITE_FRIEND));
			break;
		}
	}
}
