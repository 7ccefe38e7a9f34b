/*
 * Hosts the search tab: onCreate places a SearchFragment in the container, wires up the footer and
 * header views, and builds a share dialog from a string-array resource. Hosted fragments call the
 * public header setters to show or hide the back, logo, share, title, advanced-search and cancel
 * controls. They also set the share fields that the dialog's item handler later reads. Header
 * clicks are passed to the fragment tagged FRAG_NAME_SEARCH_LIST. The static top-fragment id,
 * updated by each switchContent call, decides whether back presses stay inside search or fall
 * through to the default back handling.
 */
package com.norbelor.dmoshop.fragment.activity;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.customview.Footer;
import com.norbelor.dmoshop.fragment.search.SearchFragment;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.utility.InstagramDownloadImageTask;
import com.norbelor.dmoshop.utility.Utility;

import java.io.File;

/**
 * SearchFragmentActivity class contain the all fragment and set visibility of
 * logo,text and back button.
 * 
 */
public class SearchFragmentActivity extends FragmentActivity implements View.OnClickListener, KeyInterface,
		AdapterView.OnItemClickListener {
	/**
	 * Id of the fragment most recently placed by switchContent. It is static, so every instance of
	 * this activity shares it and it can be read without one; onDestroy sets it back to 0.
	 */
	private static int currentTopFragment = 0;
	private ImageView imgBack = null;
	private ImageView imgLogo = null;
	private ImageView imgShare = null;
	private TextView txtHeaderName = null;
	private TextView txtAdvanceSearch = null;
	private LinearLayout linearHeaderRight = null;
	private TextView txtCancel;
	/**
	 * Built once in onCreate and reused; the share icon shows it, and it is dismissed before any
	 * share action and on destroy.
	 */
	private AlertDialog shareDialog = null;
	private Footer footerView = null;
	/**
	 * Share data read by onItemClick: the product name starts null, the other three start empty,
	 * and each keeps whatever a caller last set.
	 */
	private String shareProductName;
	private String shareMessage = "";
	private String shareHtmlUrlPath = "";
	private String shreImagePath = "";

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(1);
		setContentView(R.layout.activity_main);
		// The first fragment is placed before the header views are looked up; switchContent only
		// touches the fragment manager and the static id, so this order is allowed.
		setPreviousFragment();
		footerView = (Footer) findViewById(R.id.footerView);
		footerView.initFooter(this, SELECT_TAB_SEARCH);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgShare = (ImageView) findViewById(R.id.imgShare);
		imgLogo = (ImageView) findViewById(R.id.imgLogo);
		txtHeaderName = (TextView) findViewById(R.id.txtHeaderName);
		txtAdvanceSearch = (TextView) findViewById(R.id.txtAdvanceSearch);
		txtAdvanceSearch.setOnClickListener(this);
		linearHeaderRight = (LinearLayout) findViewById(R.id.linearHeaderRight);
		txtCancel = (TextView) findViewById(R.id.txtCancel);
		// Default header for the search screen: only back is shown, and fragments change this
		// through the public setters.
		setButtonBackVisibility(true);
		setButtonLogoVisibility(false);
		setButtonShareVisibility(false);
		setTextViewTextAndVisibility(false, "");
		setAdvancedSearchTextViewVisibility(false, "");
		setCancelButtonVisibility(false);
		String[] shareListArray = getResources().getStringArray(R.array.arr_share_list);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.item_user_select_signup,
				R.id.txtUserName, shareListArray);
		// Must come after txtHeaderName is found, because the dialog title copies its typeface.
		shareDialog = innitializeDialog(arrayAdapter);
		setCartBubble();
	}

	/**
	 * Shows or hides the whole right-hand header group, not just the text; hidden uses GONE, so
	 * the group takes no space and keeps its previous text.
	 */
	public void setAdvancedSearchTextViewVisibility(boolean isVisible, String buttonText) {
		if (isVisible) {
			linearHeaderRight.setVisibility(View.VISIBLE);
			txtAdvanceSearch.setText(buttonText);
		} else {
			linearHeaderRight.setVisibility(View.GONE);
		}
	}

	public void switchTab(Class<?> className, boolean isFromBuyNowReCreate) {
		footerView.startActivity(className, isFromBuyNowReCreate);
	}

	public void setCartBubble() {
		footerView.setCartBubble();
	}

	/**
	 * Hidden with INVISIBLE, so the title still takes its space and keeps its last text.
	 */
	public void setTextViewTextAndVisibility(boolean isVisible, String headerText) {
		if (isVisible) {
			txtHeaderName.setVisibility(View.VISIBLE);
			txtHeaderName.setText(headerText);
		} else {
			txtHeaderName.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The click listener is attached only when the icon is shown; an invisible view receives no
	 * clicks.
	 */
	public void setButtonShareVisibility(boolean isVisible) {
		if (isVisible) {
			imgShare.setVisibility(View.VISIBLE);
			imgShare.setOnClickListener(this);
		} else {
			imgShare.setVisibility(View.INVISIBLE);
		}
	}

	public void setButtonBackVisibility(boolean isVisible) {
		if (isVisible) {
			imgBack.setVisibility(View.VISIBLE);
			imgBack.setOnClickListener(this);
		} else {
			imgBack.setVisibility(View.INVISIBLE);
		}
	}

	public void setCancelButtonVisibility(boolean isVisible) {
		if (isVisible) {
			txtCancel.setVisibility(View.VISIBLE);
			txtCancel.setOnClickListener(this);
		} else {
			txtCancel.setVisibility(View.GONE);
		}
	}

	public void setButtonLogoVisibility(boolean isVisible) {
		if (isVisible) {
			imgLogo.setVisibility(View.VISIBLE);
		} else {
			imgLogo.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each header case finds the search-list fragment by its numeric tag and casts it to
		// SearchFragment, so that tag must only ever hold a SearchFragment; if no fragment is
		// found, nothing happens.
		case R.id.txtCancel:
			Fragment fragSearch = getSupportFragmentManager().findFragmentByTag(String.valueOf(FRAG_NAME_SEARCH_LIST));
			if (null != fragSearch) {
				((SearchFragment) fragSearch).setInVisibleAdvanceSearchView();
			}
			break;
		case R.id.imgBack:
			Utility.log("TAG", "getCurrentTopFragment() : " + getCurrentTopFragment());
			// While a search-list or advanced-search fragment is on top, the back icon reopens the
			// advanced-search view instead of leaving the screen.
			if (isSearchTopFragment()) {
				fragSearch = getSupportFragmentManager().findFragmentByTag(String.valueOf(FRAG_NAME_SEARCH_LIST));
				if (null != fragSearch) {
					((SearchFragment) fragSearch).setAdvanceSearchViewVisibility(true);
				}
			} else {
				onBackPressed();
			}
			break;
		case R.id.imgShare:
			// The isShowing check stops repeated taps from calling show on a dialog that is
			// already open.
			if (null != shareDialog && !shareDialog.isShowing()) {
				shareDialog.show();
			}
			break;
		case R.id.txtAdvanceSearch:
			fragSearch = getSupportFragmentManager().findFragmentByTag(String.valueOf(FRAG_NAME_SEARCH_LIST));
			if (null != fragSearch) {
				((SearchFragment) fragSearch).setAdvanceSearchRequest();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * True for the four search-related fragment ids, judged from the static id that switchContent
	 * last stored.
	 */
	private boolean isSearchTopFragment() {
		return getCurrentTopFragment() == FRAG_NAME_SEARCH_LIST
				|| getCurrentTopFragment() == FRAG_NAME_ADVANCED_SEARCH_PRICE
				|| getCurrentTopFragment() == FRAG_NAME_ADVANCED_SEARCH_AGE
				|| getCurrentTopFragment() == FRAG_NAME_ADVANCED_SEARCH_CATEGORY;
	}

	@Override
	public void onBackPressed() {
		// The system back key on a search-related fragment starts the transparent activity through
		// Utility instead of popping the fragment stack.
		if (isSearchTopFragment()) {
			Utility.startTransperentActivity(this);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * method used for switching the fragment related with current index of
	 * footer icons
	 */
	public void switchContent(Fragment fragment, String title, boolean isAddBackStack, String tag) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// replace removes whatever fragment is in the container; with isAddBackStack false, back
		// cannot return to the replaced fragment.
		ft.replace(R.id.container, fragment, tag);
		if (isAddBackStack) {
			ft.addToBackStack(null);
		}
		ft.commit();
		// The tag doubles as the fragment id, so it must be a numeric string such as
		// String.valueOf(FRAG_NAME_SEARCH_LIST); otherwise Integer.valueOf throws after commit has
		// already been called.
		setCurrentTopFragment(Integer.valueOf(tag));
	}

	/**
	 * method used for showing the search fragment as the first screen.
	 */
	private void setPreviousFragment() {
		getCurrentTopFragment();
		switchContent(new SearchFragment(), null, false, String.valueOf(FRAG_NAME_SEARCH_LIST));
	}

	@Override
	protected void onDestroy() {
		// Resets the shared static id so a later instance does not start from this instance's last
		// fragment.
		setCurrentTopFragment(0);
		dismissShareDialog();
		super.onDestroy();
	}

	public static int getCurrentTopFragment() {
		return currentTopFragment;
	}

	public void setCurrentTopFragment(int currentTopFragment) {
		SearchFragmentActivity.currentTopFragment = currentTopFragment;
	}

	/**
	 * <p>
	 * create new dialog
	 * <p>
	 * 
	 * @param arrayAdapter
	 */
	private AlertDialog innitializeDialog(ArrayAdapter<String> arrayAdapter) {
		// The dialog body is a plain ListView over the share labels, and its item clicks go to
		// this activity's onItemClick.
		ListView list = new ListView(this);
		list.setAdapter(arrayAdapter);
		TextView textView = new TextView(this);
		int paddingLarge = (int) getResources().getDimension(R.dimen.padding_large);
		textView.setPadding(paddingLarge, paddingLarge, paddingLarge, paddingLarge);
		Typeface mTf = txtHeaderName.getTypeface();
		textView.setText(R.string.share);
		textView.setTypeface(mTf);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCustomTitle(textView);
		builder.setView(list);
		list.setOnItemClickListener(this);
		AlertDialog dialog = builder.create();
		return dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The dialog is closed first so it does not stay open over the share screen or alert that
		// follows.
		dismissShareDialog();
		// Positions follow the order of R.array.arr_share_list: 0 to 3 map to the Facebook,
		// Twitter, Instagram and Gmail helpers, and any other position does nothing.
		switch (position) {
		case 0:
			Utility.shareFacebook(getShareHtmlUrlPath(), "", this);
			break;
		case 1:
			Utility.shareTwitter(getShareHtmlUrlPath(), "", this);
			break;
		case 2:
			if (Utility.installedApp(this, "com.instagram.android")) {
				String imgUrl = getShreImagePath();
				// The file name is the last path segment of the image path; for example,
				// img/p1.jpg splits into img and p1.jpg, giving DmoShop/p1.jpg under external
				// storage.
				String[] imgName = imgUrl.split("/");
				File f;
				String sdcardImgPath = Environment.getExternalStorageDirectory() + "/DmoShop/"
						+ imgName[imgName.length - 1];
				f = new File(sdcardImgPath);
				// A copy saved earlier under that name is shared directly; otherwise
				// InstagramDownloadImageTask is started with the same path, file name and product
				// name.
				if (f.exists()) {
					Utility.shareInstagram(sdcardImgPath, this, getShareProductName());
				} else {
					InstagramDownloadImageTask downloadInstagramImage = new InstagramDownloadImageTask(this, imgUrl,
							imgName[imgName.length - 1], getShareProductName());
					downloadInstagramImage.execute("");
				}
			} else {
				Utility.showAlert(getString(R.string.please_install_instagram_app), this);
			}
			break;
		case 3:
			// The mail text is a string resource with the store address appended; the html path
			// that callers set is not used in this case.
			Utility.shareGmail(getString(R.string.purchase_it_through_our_androd) + "http://www.storefront.example", "", this);
			break;
		default:
			break;
		}
	}

	private void dismissShareDialog() {
		if (null != shareDialog && shareDialog.isShowing()) {
			shareDialog.dismiss();
		}
	}

	public String getShareMessage() {
		return shareMessage;
	}

	public void setShareMessage(String shareMessage) {
		this.shareMessage = shareMessage;
	}

	public String getShareHtmlUrlPath() {
		return shareHtmlUrlPath;
	}

	public void setShareHtmlUrlPath(String shareHtmlUrlPath) {
		this.shareHtmlUrlPath = shareHtmlUrlPath;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cart bubble is redrawn on resume only when Utility reports it needs refreshing,
		// while onCreate always draws it once.
		if (Utility.isCartBubbleRefress()) {
			setCartBubble();
		}
		Utility.log("TAG", "on resume");
	}

	public String getShreImagePath() {
		return shreImagePath;
	}

	public void setShreImagePath(String shreImagePath) {
		this.shreImagePath = shreImagePath;
	}

	public String getShareProductName() {
		return shareProductName;
	}

	public void setShareProductName(String shareProductName) {
		this.shareProductName = shareProductName;
	}
}
