/*
 * Runs the "More" tab as an activity that swaps fragments into one container under a shared header
 * bar and above a footer that shows the cart bubble. Fragments drive the header through the public
 * visibility setters. They also fill the share fields that the share dialog's item clicks read to
 * post to Facebook, Twitter, Instagram or Gmail. The image dialog starts the camera or the
 * gallery, and onActivityResult resolves the picked file path and passes it to the product detail
 * fragment it finds by tag. The static currentTopFragment holds the tag of the last fragment
 * switched in, and onBackPressed reads it.
 */
package com.norbelor.dmoshop.fragment.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.customview.Footer;
import com.norbelor.dmoshop.fragment.home.ProductDetailFragment;
import com.norbelor.dmoshop.fragment.more.MoreFragment;
import com.norbelor.dmoshop.fragment.more.MyProfileFragment;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.utility.InstagramDownloadImageTask;
import com.norbelor.dmoshop.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for header clicks and for the share list's item clicks, so one instance
 * serves both dialogs built in onCreate.
 */
public class MoreFragmentActivity extends FragmentActivity implements View.OnClickListener,KeyInterface,AdapterView.OnItemClickListener

{
	private ImageView imgBack =null,imgLogo=null,imgShare=null,imgUploadImage=null;
	private TextView txtHeaderName =null;
	private String shareProductName;
	private AlertDialog shareDialog=null;
	private String shareHtmlUrlPath="";
	private Footer footerView;
	private String shreImagePath="";
	private AlertDialog alertCapturePicture;
	/**
	 * Static, so the value outlives this instance and is shared with every other instance; it
	 * changes only through setCurrentTopFragment.
	 */
	private static int currentTopFragment = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindow().setWindowAnimations(1);
		setContentView(R.layout.activity_main);

		// The commit inside only schedules the transaction, so MoreFragment runs after the header
		// views below are bound.
		setPreviousFragment();

		footerView=(Footer)findViewById(R.id.footerView);
		footerView.initFooter(this,SELECT_TAB_MORE);

		imgBack=(ImageView)findViewById(R.id.imgBack);
		imgShare=(ImageView)findViewById(R.id.imgShare);
		imgLogo=(ImageView)findViewById(R.id.imgLogo);
		imgUploadImage=(ImageView)findViewById(R.id.imgUploadImage);

		txtHeaderName=(TextView)findViewById(R.id.txtHeaderName);

		// Starting header state: only the back button is shown, and fragments switch the other
		// parts on as they need them.
		setButtonBackVisibility(true);
		setButtonLogoVisibility(false);
		setButtonShareVisibility(false);
		setTextViewTextAndVisibility(false, "");
		setUploadImageVisibility(false);

		// The order of arr_share_list must match the positions 0 to 3 that onItemClick switches
		// on.
		String arr_list[]=getResources().getStringArray(R.array.arr_share_list);
		ArrayAdapter <String>arrayAdapter=new ArrayAdapter<String>(this, R.layout.item_user_select_signup,R.id.txtUserName, arr_list);
		shareDialog = innitializeDialog(arrayAdapter);
		alertCapturePicture=initilizeChoosePictureDialog();
		setCartBubble();

	}


	/**
	 * The click listener is attached only when the button is shown; hiding uses GONE, so unlike
	 * the other header setters the button also gives up its layout space.
	 */
	public void setUploadImageVisibility(boolean visibility)
	{
		if(visibility)
		{
			imgUploadImage.setVisibility(View.VISIBLE);
			imgUploadImage.setOnClickListener(this);
		}
		else
		{
			imgUploadImage.setVisibility(View.GONE);
		}
	}


	public void setCartBubble()
	{
		footerView.setCartBubble();
	}

	@Override
	public void onBackPressed() 
	{
		// On the root More fragment, back starts Utility's transparent activity instead of
		// finishing; elsewhere the default handling pops the back stack.
		if(getCurrentTopFragment() ==FRAGMENT_NAME_MORE)
		{
			Utility.startTransperentActivity(MoreFragmentActivity.this);
		}
		else
		{
			super.onBackPressed();
		}
	}



	/**
	 * Installs MoreFragment as the root, with no back stack entry, under the tag
	 * FRAGMENT_NAME_MORE.
	 */
	private void setPreviousFragment()
	{
		getCurrentTopFragment();
		switchContent(new MoreFragment(), null, false, String.valueOf(FRAGMENT_NAME_MORE));
	}

	/**
	 * tagName must parse as an integer, because Integer.valueOf throws NumberFormatException
	 * otherwise; the same string is the fragment tag that onActivityResult later looks up.
	 */
	public void switchContent(Fragment fragment, String backStateName, boolean addToBackStack, String tagName) 
	{
		FragmentManager manager = getSupportFragmentManager();

		FragmentTransaction ft = manager.beginTransaction();

		ft.replace(R.id.container, fragment,tagName);

		if (addToBackStack) {
			// Adds an unnamed entry, so a back press reverses just this replace.
			ft.addToBackStack(null);
		}

		ft.commit();

		// Records the top fragment at commit time, before the transaction actually runs.
		setCurrentTopFragment(Integer.valueOf(tagName));
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.imgBack:
			onBackPressed();
			break;

		case R.id.imgUploadImage:

			// The isShowing check stops a second tap from showing the same dialog twice.
			if(alertCapturePicture!=null && !alertCapturePicture.isShowing())
			{
				alertCapturePicture.show(); 
			}

			break;

		case R.id.imgShare:

			if(shareDialog!=null && !shareDialog.isShowing())
			{
				shareDialog.show();
			}

			break;
		}
	}



	public static int getCurrentTopFragment() {
		return currentTopFragment;
	}

	public void setCurrentTopFragment(int currentTopFragment) {
		MoreFragmentActivity.currentTopFragment = currentTopFragment;
	}


	public void setButtonShareVisibility(boolean visibility)
	{
		if(visibility)
		{
			imgShare.setVisibility(View.VISIBLE);
			imgShare.setOnClickListener(this);
		}
		else
		{
			imgShare.setVisibility(View.INVISIBLE);
		}
	}

	public void setTextViewTextAndVisibility(boolean visibility,String headerName)
	{
		if(visibility)
		{
			txtHeaderName.setVisibility(View.VISIBLE);
			txtHeaderName.setText(headerName);
		}
		else
		{
			txtHeaderName.setVisibility(View.INVISIBLE);
		}
	}

	public void setButtonBackVisibility(boolean visibility)
	{
		if(visibility)
		{
			imgBack.setVisibility(View.VISIBLE);
			imgBack.setOnClickListener(this);
		}
		else
		{
			imgBack.setVisibility(View.INVISIBLE);
		}
	}

	public void setButtonLogoVisibility(boolean visibility)
	{
		if(visibility)
		{
			imgLogo.setVisibility(View.VISIBLE);
		}
		else
		{
			imgLogo.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode,data);
		Utility.log("TAG", ">>>>>parent onActivity result");

		if(requestCode==MyProfileFragment.RESPONSE_CODE_COUNTRY)
		{
			if (resultCode==RESULT_OK)
			{
				// The country picker returns its result in the extras "country_code" and
				// "country_name".
				String countryCode= data.getExtras().getString("country_code");
				String countryName= data.getExtras().getString("country_name");

				// The profile fragment is found by its integer tag turned into a string, matching
				// how switchContent tags it.
				Fragment frag=getSupportFragmentManager().findFragmentByTag(String.valueOf(FRAGMENT_NAME_MY_PROFILE));
				if(frag!=null)
				{
					((MyProfileFragment)frag).updateCountryName(countryCode,countryName);	
				}
			}
		}
		else if(requestCode == TAKE_PHOTO_CODE)
		{
			if (resultCode == RESULT_OK)
			{
				// The camera writes to mCapturedImageURI, the URI set in takePhoto and restored
				// after recreation, so that URI is read instead of the intent data.
				String imagePath=getRealPathFromURI(mCapturedImageURI);
				Fragment fragProductDetail=getSupportFragmentManager().findFragmentByTag(String.valueOf(FRAGMENT_NAME_MY_PRODUCT_DETAIL));

				if(fragProductDetail!=null && fragProductDetail instanceof ProductDetailFragment)
				{
					((ProductDetailFragment)fragProductDetail).uploadImage(this, imagePath);
				}
			}
		}

		else if (requestCode == GET_IMAGE)
		{
			if (resultCode == RESULT_OK)
			{
				// The gallery pick returns the chosen image's content URI in the intent data.
				Uri uri = data.getData();

				String imagePath=getRealPathFromURI(uri);

				Fragment fragProductDetail=getSupportFragmentManager().findFragmentByTag(String.valueOf(FRAGMENT_NAME_MY_PRODUCT_DETAIL));

				if(fragProductDetail!=null && fragProductDetail instanceof ProductDetailFragment)
				{
					((ProductDetailFragment)fragProductDetail).uploadImage(this, imagePath);
				}
			}

		}
		else
		{
			try
			{
				// Any other request code goes to the Facebook session; a missing active session
				// throws here, and the exception is caught and logged.
				Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}
	}


	public void switchTab(Class<?> cls,boolean isFromBuyNowReCreate)
	{
		footerView.startActivity(cls,isFromBuyNowReCreate);
	}


	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3)
	{
		dismissShareDialog();

		// Positions follow the arr_share_list order; the dialog is dismissed first so it does not
		// stay open behind the share screen.
		switch (position)
		{
		//...............facebook.........................//		
		case 0:
			Utility.shareFacebook(getShareHtmlUrlPath(),"",MoreFragmentActivity.this);
			break;

			//...............twitter.........................//		
		case 1:
			Utility.shareTwitter(getShareHtmlUrlPath(),"" ,MoreFragmentActivity.this);

			break;

			//...............instagram.........................//
		case 2:
			if(Utility.installedApp(MoreFragmentActivity.this, "com.instagram.android"))
			{
				String imgUrl=getShreImagePath();
				// The file name is the last "/" segment of the image URL, e.g. ".../img/shoe.jpg"
				// gives "shoe.jpg" and the cache path ".../DmoShop/shoe.jpg".
				String[] imgName=imgUrl.split("/");
				String sdcardImgPath=Environment.getExternalStorageDirectory()+"/DmoShop/"+imgName[imgName.length-1];

				File f=new File(sdcardImgPath);

				// A copy cached by an earlier share is reused; otherwise the task downloads the
				// image under the same name.
				if(f.exists())
				{
					Utility.shareInstagram(sdcardImgPath, MoreFragmentActivity.this,getShareProductName());	
				}
				else
				{
					InstagramDownloadImageTask downloadImageTask=new InstagramDownloadImageTask(MoreFragmentActivity.this, imgUrl,imgName[imgName.length-1],getShareProductName());
					downloadImageTask.execute("");
				}
			}
			else
			{
				Utility.showAlert(getString(R.string.please_install_instagram_app), MoreFragmentActivity.this);
			}


			break;

			//...............gmail.........................//	
		case 3:
			Utility.shareGmail(getString(R.string.purchase_it_through_our_androd)+"http://www.shop.example","",MoreFragmentActivity.this);
			break;

		}

	}

	private void dismissShareDialog()
	{
		if(shareDialog!=null && shareDialog.isShowing())
		{
			shareDialog.dismiss();
		}
	}


	private String shareMessage="";
	public String getShareMessage() 
	{
		return shareMessage;
	}

	public void setShareMessage(String shareMessage) 
	{
		this.shareMessage = shareMessage;
	}


	/**
	 * Builds the share dialog once with a custom title that copies the header's typeface, so
	 * txtHeaderName must already be bound when this runs.
	 */
	private AlertDialog innitializeDialog(ArrayAdapter<String> arrayAdapter)
	{
		ListView list = new ListView(this);
		list.setAdapter(arrayAdapter);

		TextView textView = new TextView(this);
		int padding = (int)getResources().getDimension(R.dimen.padding_large);  
		textView.setPadding(padding, padding, padding, padding);

		Typeface mTf=txtHeaderName.getTypeface();
		textView.setText(R.string.share);
		textView.setTypeface(mTf);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCustomTitle(textView);
		builder.setView(list);

		list.setOnItemClickListener(this);
		AlertDialog dialog = builder.create(); 
		return dialog;

	}

	/**
	 * These read and write shareHtmlUrlPath, the link used by Facebook and Twitter; the Instagram
	 * image URL is held separately in shreImagePath.
	 */
	public String getShareImagePath() {
		return getShareHtmlUrlPath();
	}

	public void setShareImagePath(String shareImagePath) {
		this.setShareHtmlUrlPath(shareImagePath);
	}
	/**
	 * The country check runs first in onActivityResult, so these codes must differ from
	 * MyProfileFragment.RESPONSE_CODE_COUNTRY for the image branches to run.
	 */
	private static final int TAKE_PHOTO_CODE = 1;
	private static final int GET_IMAGE = 2;

	private AlertDialog initilizeChoosePictureDialog()
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.select_image));
		final String []arr={getString(R.string.take_photo),getString(R.string.choose_from_existing)};
		builder.setItems(arr,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{

				// Index 0 and index 1 follow the order of arr, camera first and then gallery.
				if(which==0)
				{
					takePhoto();
				}
				else if(which==1)
				{
					fromGallery();
				}

			}
		});

		AlertDialog alertDialog = builder.create(); 

		return alertDialog;
	}

	protected void fromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, GET_IMAGE);
	}

	private Uri mCapturedImageURI;

	/**
	 * Inserts an empty MediaStore row first to get a content URI, then asks the camera to write
	 * the photo there through EXTRA_OUTPUT.
	 */
	private void takePhoto()
	{
		ContentValues values = new ContentValues();  
		values.put(MediaStore.Images.Media.TITLE, "test.png");  

		mCapturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);  
		Intent intentPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
		intentPicture.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);  
		startActivityForResult(intentPicture, TAKE_PHOTO_CODE);
	}

	/**
	 * Looks up the file path in the DATA column of the content URI; if any step throws, it falls
	 * back to the URI's own path, and it returns "" when both fail.
	 */
	private  String getRealPathFromURI(Uri contentUri) {
		String path="";

		try
		{
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path= cursor.getString(column_index);		
			cursor.close();
		}
		catch (Exception e) {
			// fall back to the raw URI path when the media store lookup fails
			try
			{
				path=contentUri.getPath();
			}
			catch (Exception e2) 
			{
				e2.printStackTrace();
			}
		}

		return path;

	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Keeps the camera target URI across recreation, since the activity may be destroyed while
		// the camera app is in front.
		if(mCapturedImageURI!=null)
		{
			outState.putString("cameraImageUri", mCapturedImageURI.toString());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if(savedInstanceState.containsKey("cameraImageUri")) 
		{
			mCapturedImageURI =Uri.parse(savedInstanceState.getString("cameraImageUri"));
		}
	}




	/**
	 * Reuses the active Facebook session or builds a new one when there is none or it is closed;
	 * when the session is already open nothing happens.
	 */
	public void inviteFriends()
	{

		Session currentSession=Session.getActiveSession();


		if(currentSession== null || currentSession.getState().isClosed())
		{
			Session session = new Session.Builder(this).build();
			Session.setActiveSession(session);
			currentSession = session;
		}

		if(currentSession.isOpened()|| currentSession.isOpened())
		{

		}
		else
		{

			Session.OpenRequest op = new Session.OpenRequest(this);
			op.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
			// Once the session opens, a "me" request runs, and a non-null response leads on to the
			// app request dialog.
			op.setCallback(new Session.StatusCallback()
			{

				@Override
				public void call(final Session session, SessionState state,
						Exception exception) 
				{
					System.out.println("State= "+state);
					if (session.isOpened()) {
						Request.newMeRequest(session,
								new Request.GraphUserCallback() {
									@Override
									public void onCompleted(GraphUser user,
											Response response) {
										if (user != null) {
											System.out.println("User="+user);
										}
										if (response != null) {
											try {
												sendRequestDialog();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								}).executeAsync();
					}

					if (exception != null) {
						System.out.println("Some thing bad happened!");
						exception.printStackTrace();
					}
				}
			});
			List<String> permissions = new ArrayList<String>();
			permissions.add("public_profile");
			permissions.add("user_about_me");
			op.setPermissions(permissions);
			// The open request runs on a newly built session, which replaces whatever session was
			// active before.
			Session session = new Session.Builder(this).build();
			Session.setActiveSession(session);
			session.openForPublish(op);
		}
	}



	/**
	 * Shows the Facebook app request dialog with a fixed message; when it completes, the user is
	 * always logged out.
	 */
	private void sendRequestDialog() {
		Bundle params = new Bundle();
		params.putString("message", "Learn how to make your Android apps social");

		WebDialog requestsDialog = (
				new WebDialog.RequestsDialogBuilder(MoreFragmentActivity.this,
						Session.getActiveSession(),
						params))
						.setOnCompleteListener(new WebDialog.OnCompleteListener() {

							@Override
							public void onComplete(Bundle values,
									FacebookException error) {
								//log out from fb
								try
								{
									// On cancel or error, values can be null; the exception is
									// then swallowed, no toast appears, and logout still follows.
									final String requestId = values.getString("request");
									if (requestId != null) 
									{
										Utility.toast(MoreFragmentActivity.this, "Request sent");
									} else {
										Utility.toast(MoreFragmentActivity.this, "Request cancelled");
									}
								}
								catch (Exception e) {
								}


								callFacebookLogout();
							}
						})
						.build();
		requestsDialog.show();
	}

	/**
	 * Closes the session and clears its cached token; when no session is active, it builds one
	 * just so the stored token can be cleared.
	 */
	public void callFacebookLogout() 
	{
		Session session = Session.getActiveSession();
		if (session != null) 
		{
			if (!session.isClosed())
			{
				session.closeAndClearTokenInformation();
			}
		}
		else 
		{
			session = new Session(this);
			Session.setActiveSession(session);
			session.closeAndClearTokenInformation();
		}
	}



	@Override
	protected void onResume() {
		super.onResume();

		// The cart count is redrawn only when Utility flags that it changed.
		if(Utility.isCartBubbleRefress())
		{
			setCartBubble();
		}
		Utility.log("TAG", "on resume");
	}

	@Override
	protected void onDestroy() {
		// Both dialogs are dismissed before destruction so no dialog window outlives the activity.
		dismissShareDialog();
		if(alertCapturePicture!=null && alertCapturePicture.isShowing())
			alertCapturePicture.dismiss();
		super.onDestroy();
	}


	/**
	 * Holds the image URL that the Instagram share downloads or finds in the local cache.
	 */
	public String getShreImagePath() {
		return shreImagePath;
	}


	public void setShreImagePath(String shareImagePath) {
		this.shreImagePath = shareImagePath;
	}


	public String getShareProductName() {
		return shareProductName;
	}


	public void setShareProductName(String shareProductName) {
		this.shareProductName = shareProductName;
	}


	/**
	 * Holds the link shared to Facebook and Twitter, also reached through get/setShareImagePath.
	 */
	public String getShareHtmlUrlPath() {
		return shareHtmlUrlPath;
	}


	public void setShareHtmlUrlPath(String shareHtmlUrlPath) {
		this.shareHtmlUrlPath = shareHtmlUrlPath;
	}

}
