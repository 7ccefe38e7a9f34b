/*
 * Shows a SignUpFragment full screen by reusing the main layout with the header hidden. The
 * fragment is placed in the container only on a fresh start, so a recreated activity keeps the
 * restored fragment. switchContent stores the tag as the current fragment id in an instance field,
 * which onDestroy resets to 0.
 */
package com.norbelor.dmoshop.fragment.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.fragment.cart.SignUpFragment;
import com.norbelor.dmoshop.interfaces.KeyInterface;

/**
 * SignUpFragmentActivity class contain the sign up fragment and hides the
 * header.
 * 
 */
public class SignUpFragmentActivity extends FragmentActivity implements KeyInterface {
	/**
	 * Numeric id parsed from the tag passed to switchContent; it is 0 before any switch and after
	 * destroy.
	 */
	private int currentTopFragment = 0;

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		((LinearLayout) findViewById(R.id.layoutHeader)).setVisibility(View.GONE);
		// On recreation the restored sign-up fragment, with what the user entered, is kept.
		if (savedInstanceState == null) {
			setPreviousFragment();
		}
	}

	private void setPreviousFragment() {
		getCurrentTopFragment();
		switchContent(new SignUpFragment(), null, false, String.valueOf(FRAG_NAME_SIGN_UP));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * method used for switching the fragment
	 */
	public void switchContent(Fragment fragment, String title, boolean isAddBackStack, String tag) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// replace leaves only the new fragment in the container, and without addToBackStack the
		// back key cannot return to the old one.
		ft.replace(R.id.container, fragment, tag);
		if (isAddBackStack) {
			ft.addToBackStack(null);
		}
		ft.commit();
		// The tag must be a numeric string, as String.valueOf(FRAG_NAME_SIGN_UP) is, for
		// Integer.valueOf to succeed.
		setCurrentTopFragment(Integer.valueOf(tag));
	}

	@Override
	protected void onDestroy() {
		setCurrentTopFragment(0);
		super.onDestroy();
	}

	public int getCurrentTopFragment() {
		return currentTopFragment;
	}

	public void setCurrentTopFragment(int currentTopFragment) {
		this.currentTopFragment = currentTopFragment;
	}
}
