/*
 * Finishes itself in onCreate right after creation, so starting it shows no screen of its own.
 */
package com.norbelor.dmoshop.activity;

import android.app.Activity;
import android.os.Bundle;

public class TransperentActivity extends Activity {
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
