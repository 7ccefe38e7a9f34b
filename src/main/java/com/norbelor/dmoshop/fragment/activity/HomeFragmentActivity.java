/*
 * Hosts the home tab. It has a header with back, logo, share and title views, a Footer tab bar,
 * and a container whose fragment is swapped by switchContent. Fragments drive the header through
 * the public visibility setters and fill the share fields through their setters. switchContent
 * stores the numeric tag of the shown fragment in the static currentTopFragment, and onResume,
 * onBackPressed and onClick read it to decide what to do. The share icon toggles list mode on the
 * home and product-list fragments. On the product-detail fragment it opens a dialog with four
 * share targets that use the stored share fields.
 */
package com.norbelor.dmoshop.fragment.activity;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.customview.Footer;
import com.norbelor.dmoshop.fragment.home.HomeFragment;
import com.norbelor.dmoshop.fragment.home.ProductListFragment;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.utility.InstagramDownloadImageTask;
import com.norbelor.dmoshop.utility.Utility;

import java.io.File;

public class HomeFragmentActivity extends FragmentActivity implements View.OnClickListener, KeyInterface, AdapterView.OnItemClickListener {
	/**
	 * Static, so getCurrentTopFragment() can be read without an instance. onDestroy() of the last
	 * live instance resets it to 0.
	 */
	private static int currentTopFragment = 0;
	/**
	 * Live instances. A newer instance is created before an older one is destroyed, so the older
	 * one's onDestroy must not reset the id the newer one has set.
	 */
	private static int instanceCount = 0;
	private ImageView imgBack = null, imgLogo = null, imgShare = null;
	private TextView txtHeaderName = null;
	private AlertDialog shareDialog = null;
	private Footer footerView = null;
	/**
	 * Filled by fragments through the setters below and read when a share row is picked.
	 * shareProductName starts as null; the other three start empty.
	 */
	private String shareMessage = "", shareHtmlUrlPath = "", shreImagePath = "", shareProductName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(1);
		setContentView(R.layout.activity_main);
		Utility.log("TAG", "on create");
		// Counted first so that the decrement in onDestroy always pairs with it.
		instanceCount++;
		// Puts a fresh HomeFragment in the container without a back-stack entry and records home
		// as the top fragment.
		setPreviousFragment();
		footerView = (Footer) findViewById(R.id.footerView);
		// The footer must be bound here because setCartBubble at the end of onCreate, and
		// onResume, both go through it.
		footerView.initFooter(this, SELECT_TAB_HOME);

		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgShare = (ImageView) findViewById(R.id.imgShare);
		imgLogo = (ImageView) findViewById(R.id.imgLogo);
		txtHeaderName = (TextView) findViewById(R.id.txtHeaderName);
		// Initial header state: back shown, and logo, share icon and title hidden until a fragment
		// changes them.
		setButtonBackVisibility(true);
		setButtonLogoVisibility(false);
		setButtonShareVisibility(false, R.drawable.selector_list_mode);
		setTextViewTextAndVisibility(false, "");

		String[] shareListArray = getResources().getStringArray(R.array.arr_share_list);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.item_user_select_signup, R.id.txtUserName, shareListArray);
		// Built after txtHeaderName is bound, because innitializeDialog copies that view's
		// typeface.
		shareDialog = innitializeDialog(arrayAdapter);
		setCartBubble();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs only when Utility reports the cart bubble needs refreshing. If home is on top, the
		// footer also restarts this activity with reCreate set to true.
		if (Utility.isCartBubbleRefress()) {
			setCartBubble();
			Utility.log("TAG", "on resume ==> " + getCurrentTopFragment());
			if (getCurrentTopFragment() == FRAG_NAME_HOME) {
				Utility.log("TAG", "no need to update recently added product");
				footerView.startActivity(HomeFragmentActivity.class, true);
			}
		}
	}

	public void switchTab(Class<?> className, boolean reCreate) {
		footerView.startActivity(className, reCreate);
	}

	public void setCartBubble() {
		footerView.setCartBubble();
	}

	/**
	 * The share icon doubles as the list-mode toggle, so each caller passes the image to show. The
	 * click listener is attached only when the icon is shown, and INVISIBLE keeps its space in the
	 * header.
	 */
	public void setButtonShareVisibility(boolean isVisible, int imageResource) {
		if (isVisible) {
			imgShare.setVisibility(View.VISIBLE);
			imgShare.setImageResource(imageResource);
			imgShare.setOnClickListener(this);
		} else {
			imgShare.setVisibility(View.INVISIBLE);
		}
	}

	public void setTextViewTextAndVisibility(boolean isVisible, String headerText) {
		if (isVisible) {
			txtHeaderName.setVisibility(View.VISIBLE);
			txtHeaderName.setText(headerText);
		} else {
			txtHeaderName.setVisibility(View.INVISIBLE);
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

	public void setButtonLogoVisibility(boolean isVisible) {
		if (isVisible) {
			imgLogo.setVisibility(View.VISIBLE);
		} else {
			imgLogo.setVisibility(View.INVISIBLE);
		}
	}

	private void setPreviousFragment() {
		getCurrentTopFragment();
		switchContent(new HomeFragment(), null, false, String.valueOf(FRAG_NAME_HOME));
	}

	@Override
	public void onBackPressed() {
		// On the home fragment, back calls Utility.startTransperentActivity instead of the default
		// handling. Any other top fragment gets the normal back behaviour.
		if (getCurrentTopFragment() == FRAG_NAME_HOME) {
			Utility.startTransperentActivity(this);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBack:
			// The header's back icon takes the same path as the hardware back key.
			onBackPressed();
			break;
		case R.id.imgShare:
			if (getCurrentTopFragment() == FRAG_NAME_HOME) {
				// Looked up by the tag string switchContent gave it, so the tag format must stay
				// String.valueOf of the fragment id.
				HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(String.valueOf(FRAG_NAME_HOME));
				homeFragment.listModeChangeOnClick();
			} else if (getCurrentTopFragment() == FRAG_NAME_PRODUCT_LIST) {
				ProductListFragment productListFragment = (ProductListFragment) getSupportFragmentManager().findFragmentByTag(
						String.valueOf(FRAG_NAME_PRODUCT_LIST));
				productListFragment.listModeChangeOnClick();
			} else if (getCurrentTopFragment() == FRAG_NAME_PRODUCT_DETAIL) {
				if (shareDialog != null && !shareDialog.isShowing()) {
					shareDialog.show();
				}
			}
			break;
		}
	}

	/**
	 * The tag doubles as the fragment id. Integer.valueOf(tag) turns, for example,
	 * String.valueOf(FRAG_NAME_HOME) back into FRAG_NAME_HOME; a non-numeric tag throws
	 * NumberFormatException after the commit has already been queued.
	 */
	public void switchContent(Fragment fragment, String title, boolean isAddBackStack, String tag) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.container, fragment, tag);

		if (isAddBackStack) {
			ft.addToBackStack(null);
		}
		ft.commit();
		// The top id is updated right after commit() queues the transaction, before the fragment
		// is attached.
		setCurrentTopFragment(Integer.valueOf(tag));
	}

	@Override
	protected void onDestroy() {
		// Example: during recreation the new instance raises the count from 1 to 2 and sets home.
		// The old instance's onDestroy then lowers it to 1 and leaves the id alone. Only the last
		// instance's destroy resets the id to 0.
		if (--instanceCount == 0) {
			setCurrentTopFragment(0);
		}
		// Dismissed before super.onDestroy so a showing dialog is not left attached to a destroyed
		// activity's window.
		dismissShareDialog();
		super.onDestroy();
	}

	public static int getCurrentTopFragment() {
		return currentTopFragment;
	}

	public void setCurrentTopFragment(int currentTopFragment) {
		HomeFragmentActivity.currentTopFragment = currentTopFragment;
	}

	/**
	 * The custom title is a TextView with large padding, the header's typeface and 18sp text. On
	 * API 21 and up it also gets a divider drawable below it, 24 px from the text. Row clicks go
	 * to onItemClick.
	 */
	private AlertDialog innitializeDialog(ArrayAdapter<String> arrayAdapter) {
		ListView list = new ListView(this);
		list.setAdapter(arrayAdapter);
		TextView textView = new TextView(this);
		int paddingLarge = (int) getResources().getDimension(R.dimen.padding_large);
		textView.setPadding(paddingLarge, paddingLarge, paddingLarge, paddingLarge);
		Typeface mTf = txtHeaderName.getTypeface();
		textView.setText(R.string.share);
		textView.setTypeface(mTf);
		textView.setTextSize(18);
		if (Build.VERSION.SDK_INT >= 21) {
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.bg_divider_blue);
			textView.setCompoundDrawablePadding(24); // padding is 24 pixels
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCustomTitle(textView);
		builder.setView(list);
		list.setOnItemClickListener(this);
		AlertDialog dialog = builder.create();
		return dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dismissShareDialog();
		// Positions follow the order of R.array.arr_share_list.
		switch (position) {
		case 0:
			Utility.shareFacebook(getShareHtmlUrlPath(), "", this);
			break;
		case 1:
			Utility.shareTwitter(getShareHtmlUrlPath(), "", this);
			break;
		case 2:
			// The file name is the last path segment of the stored image URL; for example
			// ".../img/shoe.jpg" gives "shoe.jpg". That name is looked up in the DmoShop folder on
			// external storage. If the file exists it is shared directly; otherwise
			// InstagramDownloadImageTask receives the URL, the name and the product name.
			if (Utility.installedApp(this, "com.instagram.android")) {
				String imgUrl = getShreImagePath();
				String imgName[] = imgUrl.split("/");
				String sdcardImgPath = Environment.getExternalStorageDirectory() + "/DmoShop/" + imgName[imgName.length - 1];
				File f = new File(sdcardImgPath);
				if (f.exists()) {
					Utility.shareInstagram(sdcardImgPath, this, getShareProductName());
				} else {
					InstagramDownloadImageTask downloadImageTask = new InstagramDownloadImageTask(this, imgUrl, imgName[imgName.length - 1], getShareProductName());
					downloadImageTask.execute("");
				}
			} else {
				Utility.showAlert(getString(R.string.please_install_instagram_app), this);
			}
			break;
		case 3:
			// The Gmail row sends a fixed string resource plus the storefront address, not the
			// stored share fields.
			Utility.shareGmail(getString(R.string.purchase_it_through_our_androd) + "http://www.storefront.example", "", this);
			break;
		}
	}

	/**
	 * Does nothing when the dialog is null or not showing, so both onItemClick and onDestroy can
	 * call it at any time.
	 */
	private void dismissShareDialog() {
		if (shareDialog != null && shareDialog.isShowing()) {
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
