/*
 * Hosts the favourites tab: it shows FavouriteFragment in the container, manages the header
 * controls and footer, and offers a share dialog. The page URL, image path and product name stored
 * through the setters feed the share actions. Tapping the share icon opens the dialog, and picking
 * an entry sends the stored values to Facebook, Twitter, Instagram or Gmail through Utility. The
 * dialog is built once in onCreate and dismissed on item click and in onDestroy. The tag of the
 * last fragment switched in is kept in a static field that back handling reads.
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
import android.widget.ListView;
import android.widget.TextView;

import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.customview.Footer;
import com.norbelor.dmoshop.fragment.favaourite.FavouriteFragment;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.utility.InstagramDownloadImageTask;
import com.norbelor.dmoshop.utility.Utility;

import java.io.File;

public class FavouriteFragmentActivity extends FragmentActivity implements
		View.OnClickListener, KeyInterface, AdapterView.OnItemClickListener {

	private static final String TAG = FavouriteFragmentActivity.class
			.getSimpleName();
	/**
	 * Static, so it is shared by every instance and outlives a recreated activity.
	 */
	private static int currentTopFragment = 0;
	private TextView txtHeaderName = null;
	private Footer footerView = null;

	private AlertDialog shareDialog = null;
	private String shareMessage = "";
	private String shareProductName;
	private String shareImagePath = "";
	private String shareHtmlUrlPath;
	private ImageView imgBack = null;
	private ImageView imgLogo = null;
	private ImageView imgShare = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(1);
		setContentView(R.layout.activity_main);
		setPreviousFragment();
		footerView = (Footer) findViewById(R.id.footerView);
		footerView.initFooter(this, SELECT_TAB_FAVOURITE);
	
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgShare = (ImageView) findViewById(R.id.imgShare);
		imgLogo = (ImageView) findViewById(R.id.imgLogo);
		txtHeaderName = (TextView) findViewById(R.id.txtHeaderName);

		setButtonBackVisibility(true);
		setButtonLogoVisibility(false);
		// The share button starts hidden; the dialog can be opened only after
		// setButtonShareVisibility(true) shows the button and attaches its click listener.
		setButtonShareVisibility(false);
		setTextViewTextAndVisibility(false, "");
				
		String[] shareListArray = getResources().getStringArray(
				R.array.arr_share_list);

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				R.layout.item_user_select_signup, R.id.txtUserName,
				shareListArray);

		// Must run after txtHeaderName is found, because innitializeDialog copies its typeface.
		shareDialog = innitializeDialog(arrayAdapter);
		setCartBubble();
	}

	/**
	 * @param className
	 * @param isFromBuyNowReCreate
	 */
	public void switchTab(Class<?> className, boolean isFromBuyNowReCreate) {
		// Delegates tab switching to the footer, which starts the activity for the given class.
		footerView.startActivity(className, isFromBuyNowReCreate);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Utility.isCartBubbleRefress()) {
			setCartBubble();
		}
		Utility.log("TAG", "on resume");
	}

	@Override
	public void onBackPressed() {
		Utility.log(TAG, "onBackPressed");
		// On the favourites root, back calls Utility.startTransperentActivity instead of the
		// default handling.
		if (getCurrentTopFragment() == FRAG_NAME_FAVOURITE) {
			Utility.startTransperentActivity(this);
		} else {
			super.onBackPressed();
		}

	}

	public void setCartBubble() {
		footerView.setCartBubble();
	}

	public void setTextViewTextAndVisibility(boolean isVisible,
			String headerText) {
		if (isVisible) {
			txtHeaderName.setVisibility(View.VISIBLE);

			txtHeaderName.setText(headerText);
		} else {
			txtHeaderName.setVisibility(View.INVISIBLE);
		}
	}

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

	public void setButtonLogoVisibility(boolean isVisible) {
		if (isVisible) {
			imgLogo.setVisibility(View.VISIBLE);
		} else {
			imgLogo.setVisibility(View.INVISIBLE);
		}
	}

	private void setPreviousFragment() {
		int frag = getCurrentTopFragment();
		switch (frag) {
		default:
			// The switch has only a default branch, so the activity always starts on the
			// favourites fragment.
			frag = FRAG_NAME_FAVOURITE;
			break;
		}
		switchContent(new FavouriteFragment(), null, false, String.valueOf(frag));

	}

	/**
	 * @param fragment
	 * @param fragName
	 * @param isAddBackStack
	 * @param tagName
	 */
	public void switchContent(Fragment fragment, String fragName,
			boolean isAddBackStack, String tagName) {

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.container, fragment, tagName);
		if (isAddBackStack)
			ft.addToBackStack(null);
		ft.commit();
		// tagName must be a decimal integer string, otherwise Integer.valueOf throws
		// NumberFormatException after the commit.
		setCurrentTopFragment((Integer.valueOf(tagName)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBack:
			onBackPressed();
			break;

		case R.id.imgShare:
			// Skips show() while the dialog is already on screen.
			if (shareDialog != null) {
				if (!shareDialog.isShowing())
					shareDialog.show();
			}
			break;

		}
	}

	public static int getCurrentTopFragment() {
		return currentTopFragment;
	}

	/**
	 * @param currentTopFragment
	 */
	public void setCurrentTopFragment(int currentTopFragment) {
		FavouriteFragmentActivity.currentTopFragment = currentTopFragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The dialog is closed before the chosen share action starts.
		dismissShareDialog();
		// position indexes the arr_share_list entries shown in the dialog, and the cases assume
		// the order Facebook, Twitter, Instagram, Gmail.
		switch (position) {
		case 0:

			Utility.shareFacebook(getShareHtmlUrlPath(), "", this);
			break;

		case 1:

			Utility.shareTwitter(getShareHtmlUrlPath(), "", this);
			break;

		case 2:
			// The local file name is the last segment of the image URL, so ".../img/shoe.jpg" maps
			// to DmoShop/shoe.jpg on external storage; an existing copy is shared directly,
			// otherwise InstagramDownloadImageTask fetches it under that name.
			if (Utility.installedApp(this, "com.instagram.android")) {
				String imgUrl = getShareImagePath();
				String[] imgName = imgUrl.split("/");
				String sdcardImgPath = Environment.getExternalStorageDirectory()
						+ "/DmoShop/" + imgName[imgName.length - 1];
				File f = new File(sdcardImgPath);
				if (f.exists()) {
					Utility.shareInstagram(sdcardImgPath, this,
							getShareProductName());

				} else {
					InstagramDownloadImageTask downloadImageTask = new InstagramDownloadImageTask(
							this, imgUrl, imgName[imgName.length - 1],
							getShareProductName());
					downloadImageTask.execute(new String[] { "" });

				}
			} else
				Utility.showAlert(
						getString(R.string.please_install_instagram_app), this);
			break;

		case 3:
			// Gmail ignores the stored share fields and sends fixed text followed by the site
			// address.
			Utility.shareGmail(getString(R.string.purchase_it_through_our_androd)
					+ "http://www.shop.example", "", this);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a showing dialog from outliving its window when the activity is
		// destroyed.
		dismissShareDialog();
		super.onDestroy();
	}

	/**
	 * cancel dialog for share
	 */
	private void dismissShareDialog() {
		if (shareDialog != null)
			if (shareDialog.isShowing()) {
				shareDialog.dismiss();
			}
	}

	public String getShareMessage() {
		return shareMessage;
	}

	public void setShareMessage(String shareMessage) {
		this.shareMessage = shareMessage;
	}

	/**
	 * @param arrayAdapter
	 *            initializing dialog for share on facebook, twitter, instagram
	 *            and gmail
	 */
	private AlertDialog innitializeDialog(ArrayAdapter<String> arrayAdapter) {
		// The list supplies the dialog body, and its item clicks go to this activity's
		// onItemClick.
		ListView list = new ListView(this);
		list.setAdapter(arrayAdapter);
		// create and set custom title for dialog
		TextView textView = new TextView(this);
		// getDimension returns pixels as a float, which is truncated to an int for the padding.
		int paddingLarge = (int) getResources().getDimension(
				R.dimen.padding_large);
		textView.setPadding(paddingLarge, paddingLarge, paddingLarge,
				paddingLarge);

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

	public String getShareImagePath() {
		return shareImagePath;
	}

	public void setShareImagePath(String shareImagePath) {
		this.shareImagePath = shareImagePath;
	}

	public String getShareProductName() {
		return shareProductName;
	}

	public void setShareProductName(String shareProductName) {
		this.shareProductName = shareProductName;
	}

	public String getShareHtmlUrlPath() {
		return shareHtmlUrlPath;
	}

	public void setShareHtmlUrlPath(String shareHtmlUrlPath) {
		this.shareHtmlUrlPath = shareHtmlUrlPath;
	}
	
}
