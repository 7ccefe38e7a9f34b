/*
 * Shows a sorted, fast-scrolling country list and returns the chosen country's code, label and
 * list index to the caller as an activity result. The list lives in ApplicationDMO.countryLists: a
 * COUNTRY_LIST extra replaces it, it is cleared if it was loaded for a different language, and
 * when empty it is refilled by a call to the list_country web service. The reply is parsed in
 * doBackGround and shown in onTaskComplete.
 */
package com.norbelor.dmoshop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelor.dmoshop.ApplicationDMO;
import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.adapter.CountryListAdapter;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.model.ClsCountryList;
import com.norbelor.dmoshop.network.AsyncTaskCompleteListener;
import com.norbelor.dmoshop.network.BaseAsyncTask;
import com.norbelor.dmoshop.network.ClsResponse;
import com.norbelor.dmoshop.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

public class CountryListActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, KeyInterface, AsyncTaskCompleteListener<ClsResponse>{

	private final static String TAG = CountryListActivity.class.getSimpleName();
	
	/**
	 * Result intent, filled with the selection in onItemClick and handed back through setResult.
	 */
	Intent intent = new Intent();
	private ListView lstCountries = null;
	
	/**
	 * Request code given to the task and checked in doBackGround and onTaskComplete to recognise
	 * the country reply.
	 */
	private int CALL_COUNTRY_LIST = 102;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(1);
		setContentView(R.layout.activity_country_list);
		
		initControls();
	}
	
	private void initControls() {
		ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(this);
		imgBack.setVisibility(View.VISIBLE);
		
		TextView txtHeaderName = (TextView) findViewById(R.id.txtHeaderName);
		txtHeaderName.setText(R.string.select_country);
		txtHeaderName.setVisibility(View.VISIBLE);
		
		lstCountries = (ListView) findViewById(R.id.lstCountries);
		// Text filtering lets typing narrow the rows, which is why onItemClick maps the clicked
		// row back to the shared list by name.
		if(!lstCountries.isFastScrollEnabled()){
			lstCountries.setTextFilterEnabled(true);
			lstCountries.setFastScrollEnabled(true);
		}
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			if(bundle.containsKey("COUNTRY_LIST")){
				// Replaces the shared list object itself, so other users of
				// ApplicationDMO.countryLists see the passed list from now on.
				ApplicationDMO.countryLists = (ArrayList<ClsCountryList>) getIntent().getSerializableExtra("COUNTRY_LIST");
			}
		}
		
		Utility.log(TAG, "size : " + ApplicationDMO.countryLists.size());
		
		// Must run before the size check, so a list loaded in another language is emptied and
		// fetched again rather than shown.
		chekStoreCountryListLanguage();
		
		if(ApplicationDMO.countryLists.size()>0){
			setCountryAdapter();
		}else {
			callCountryListWS();
		}
	}
	
	// Check Current Language Methods
	private void chekStoreCountryListLanguage(){
		int currentLanguageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
		int lastCountryLoadLanguageId = ApplicationDMO.preferenceData.getValueIntFromKey("countryLanguageId");
		
		// Example: list loaded with languageId 1 and the user now on 2; the ids differ, the list
		// is cleared, and initControls fetches it again in language 2.
		if(currentLanguageId != lastCountryLoadLanguageId){
			if(ApplicationDMO.countryLists.size()>0){
				ApplicationDMO.countryLists.clear();
			}
		}
	}
	
	// Country List
	private void callCountryListWS(){
		try {
			int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
			
			// Store Country load Language ID
			ApplicationDMO.preferenceData.setValueInt("countryLanguageId", languageId);
			
			Hashtable<String, String> table = new Hashtable<String, String>();
			table.put("language_id", ""+languageId);
		
			// The request carries only language_id under the list_country action and is sent as
			// name/value pairs built by Utility.getPairs.
			String json = Utility.createJson(table, "list_country");
		
			Utility.log(TAG, "Request : "+json);
			if(json != null && json.length()>0){
				BaseAsyncTask asyncTask = new BaseAsyncTask(CountryListActivity.this);
				asyncTask.setGet(false);
				asyncTask.setParameters(Utility.getPairs(json.toString()));
				asyncTask.execute("https://www.shop.example/iphone/webservice/listcountry/", ""+CALL_COUNTRY_LIST);
				// The progress dialog is dismissed again in onTaskComplete.
				Utility.showProgress(null, CountryListActivity.this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	/**
	 * Parses a successful country reply through Utility.parsingCountryListResponse, passes a
	 * failed country reply on as received, and turns a reply for any other request code into null,
	 * which onTaskComplete only uses to close the progress dialog.
	 */
	@Override
	public ClsResponse doBackGround(ClsResponse clsResponse) {
		if(clsResponse.getRequestCode() == CALL_COUNTRY_LIST){
			if(clsResponse.isSuccess()){
				clsResponse = Utility.parsingCountryListResponse(clsResponse);
			}
		}else{
			clsResponse = null;
		}
		return clsResponse;
	}
	
	// Compera object for Country List
	public Comparator<ClsCountryList> countryListLabelComparator	=	new Comparator<ClsCountryList>()
	{

		// Orders by trimmed label with String.compareTo, which is case-sensitive and goes by
		// UTF-16 code, so "Zambia" sorts before "albania".
		@Override
		public int compare(ClsCountryList countryList1, ClsCountryList countryList2) {
	
			return countryList1.getCountryLabel().trim().compareTo(countryList2.getCountryLabel().trim());
		}
	};
	
	private void setCountryAdapter() {
		
		// Sorting in place before the headers are built keeps the label list and the shared list
		// at the same indices, which onItemClick relies on.
		Collections.sort(ApplicationDMO.countryLists,countryListLabelComparator);
		
		ArrayList<String>sectionHeaderNameList = createSectionHeaderNameList();
		
		CountryListAdapter adapter = new CountryListAdapter(getApplicationContext(),sectionHeaderNameList,ApplicationDMO.countryLists,true);
		lstCountries.setAdapter(adapter);
		lstCountries.setOnItemClickListener(CountryListActivity.this);
	}

	/**
	 * Labels in the same order as the shared list, so a label's index is its country's index.
	 */
	private ArrayList<String> createSectionHeaderNameList() {
		ArrayList<String>sectionHeaderNameList = new ArrayList<String>();
		for (int i = 0; i < ApplicationDMO.countryLists.size(); i++) {
			sectionHeaderNameList.add(ApplicationDMO.countryLists.get(i).getCountryLabel());
		}
		return sectionHeaderNameList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's name gives its place in ApplicationDMO.countryLists, also when the rows are
		// filtered.
		position = createSectionHeaderNameList().indexOf(parent.getItemAtPosition(position));
		// If two countries share a label, indexOf finds the first, so that country's code and
		// index are returned.
		intent.putExtra("country_code", ApplicationDMO.countryLists.get(position).getCountryCode());	
		intent.putExtra("country_name", ApplicationDMO.countryLists.get(position).getCountryLabel());	
		// country_position is the index in the sorted shared list, not the visible row number.
		intent.putExtra("country_position", position);
		
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED, intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBack:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onTaskComplete(ClsResponse clsResponse) {
		Utility.cancelProgress();
		// A failed reply shows its display message when it has one; a null reply only closes the
		// progress dialog.
		if(clsResponse != null && clsResponse.isSuccess()){
			if(clsResponse.getRequestCode() == CALL_COUNTRY_LIST){
				Utility.log(TAG, ""+ApplicationDMO.countryLists.size());
				// No list is taken from the response here; the adapter is built from
				// ApplicationDMO.countryLists.
				setCountryAdapter();
			}
		}else{
			if(clsResponse != null && clsResponse.getDispMessage() != null){
				Utility.showAlert(clsResponse.getDispMessage(), CountryListActivity.this);
			}
		}
	}
}
