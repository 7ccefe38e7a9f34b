/*
 * Runs a product search screen: a typed keyword plus price, age and category filters are posted to
 * a search web service, and the results fill a paged list. On creation it requests the category
 * and age options once and loads keyword history from the local database. Those options feed the
 * age and category filter fragments, which take turns with the price fragment in one shared frame.
 * A search reads the filter fragments' current state, stores the keyword, resets paging to the
 * first page and sends the request. Replies are parsed in doBackGround and applied in
 * onTaskComplete; scrolling to the end asks for the next page using the offset the server
 * returned, and isRefreshing blocks overlapping requests.
 */
package com.norbelor.dmoshop.fragment.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelor.dmoshop.ApplicationDMO;
import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.adapter.KeywordListAdapter;
import com.norbelor.dmoshop.adapter.ProductListAdapter;
import com.norbelor.dmoshop.fragment.activity.SearchFragmentActivity;
import com.norbelor.dmoshop.fragment.home.ProductDetailFragment;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.model.ClsAdvancedSearch;
import com.norbelor.dmoshop.model.ClsAgeData;
import com.norbelor.dmoshop.model.ClsCategory;
import com.norbelor.dmoshop.model.ClsKeywordHistory;
import com.norbelor.dmoshop.model.ClsProductDetail;
import com.norbelor.dmoshop.model.ClsProductList;
import com.norbelor.dmoshop.model.ClsSubCategory;
import com.norbelor.dmoshop.network.AsyncTaskCompleteListener;
import com.norbelor.dmoshop.network.BaseAsyncTask;
import com.norbelor.dmoshop.network.ClsResponse;
import com.norbelor.dmoshop.utility.Utility;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment implements View.OnClickListener, KeyInterface, AsyncTaskCompleteListener<ClsResponse>, TextView.OnEditorActionListener,
AdapterView.OnItemClickListener, TextWatcher, AbsListView.OnScrollListener{
	
	 private static final String TAG = SearchFragment.class.getSimpleName(); 
	
	private 	View 						footerView;
	private		ListView					lstkeywordList;
	private 	ArrayList<ClsProductList>	productLists	  			= new ArrayList<ClsProductList>();
	// The list a reply was parsed into, off the main thread; onTaskComplete puts it in place.
	private 	ArrayList<ClsProductList>	parsedProductLists	  		= new ArrayList<ClsProductList>();
	/**
	 * Search history from the local database; the keyword adapter filters it as the user types and
	 * shows it as suggestions.
	 */
	private		ArrayList<ClsKeywordHistory>	keywordLists 			= new ArrayList<ClsKeywordHistory>();
	private 	ProductListAdapter	productListAdapter	= null;
	private		KeywordListAdapter	keywordAdapter		= null;
	
	private		EditText					edtSearch				= null;
	
	/**
	 * Request codes sent with each BaseAsyncTask call and read back from the response, so
	 * doBackGround and onTaskComplete can tell the two services apart.
	 */
	private		int							CALL_LIST_CATEGORY_AGE				= 101;
	private		int							CALL_ADVANCED_SEARCH_PRODUCT_LIST	= 102;
	/**
	 * Page to request next. A value of 1 means a fresh search that replaces the list. Each
	 * successful reply sets it to the server's offset value, and onScroll stops paging once it is
	 * 0 or below; optInt yields 0 when the key is missing.
	 */
	private		int							offsetNo							= 1;
	private		int 						tempOffSet 							= 1;
    /**
     * Rows on screen, measured once in initControl; onScroll only pages when the list holds more
     * than this many rows plus one.
     */
    int 			visibleChildCount 			= 0;
    /**
     * True from the moment a search request is sent until its reply is applied; onScroll sends
     * nothing while it is set.
     */
    boolean 		isRefreshing 				= false;
	private		String						keyword								=	"";
	private ListView				lstProductList		= null;

	private 	LinearLayout					linearFooter	 		= null;
	/**
	 * Filters captured at the last search. Later pages reuse them, so every page of one search
	 * carries the same price, age and category values.
	 */
	private 	ClsAdvancedSearch				requestJsonAdvanceSearch  	= null;
	
	private   ArrayList<ClsCategory>					categoriesList				= new ArrayList<ClsCategory>();
    private   ArrayList<ClsAgeData>						ageList						= new ArrayList<ClsAgeData>();
    
    private		SearchCategoryFragment	    categoryFragment		= null;
    private		SearchAgeFragment	    		ageFragment				= null;
    private		SearchPriceFragment	    	priceFragment			= null;
	
    LinearLayout					linearAdavanceSearchView = null;
    LinearLayout					linearKeywordList =  null;
    
    /**
     * Set when a result row opens the detail screen. When initControl runs again on the rebuilt
     * view, it then keeps the results instead of swapping the price filter back in.
     */
    private boolean isFromDetail= false; 
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Category and age options are requested once per fragment instance, and the parsed
		// entries are appended to categoriesList and ageList.
		callListCategoryWithIds();
		
		keywordLists = ApplicationDMO.mDb.getHistoryKeywords();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_search_list,
				container, false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initControl(getView());
	}

	private void initControl(View v) {
		
		((SearchFragmentActivity)getActivity()).setTextViewTextAndVisibility(true, getString(R.string.search));
		((SearchFragmentActivity)getActivity()).setButtonBackVisibility(false);
		((SearchFragmentActivity)getActivity()).setButtonShareVisibility(false);
		((SearchFragmentActivity)getActivity()).setButtonLogoVisibility(false);
		
		
		edtSearch = (EditText) v.findViewById(R.id.edtSearch);
		edtSearch.addTextChangedListener(this);
		edtSearch.setOnEditorActionListener(this);
		edtSearch.setOnClickListener(this);
		Utility.showKeyboard(getActivity(), edtSearch);
		
		ImageView imgClose = (ImageView) v.findViewById(R.id.imgClose);
		imgClose.setOnClickListener(this);

		lstProductList = (ListView) v.findViewById(R.id.lstProductList);
		// The footer is inflated once here but attached to the list only when a later page is
		// loading.
		footerView =  getActivity().getLayoutInflater().inflate(R.layout.list_load_more_footer, null);
		linearFooter = (LinearLayout) footerView.findViewById(R.id.linearFooter);
				

		// The adapter starts on the current productLists. Because setProductLists later replaces
		// that field, new results reach the adapter through notifyAdapter's setArrayList.
		productListAdapter = new ProductListAdapter(getActivity(), this, getProductLists());
		lstProductList.setAdapter(productListAdapter);
		lstProductList.setOnItemClickListener(this);
		lstProductList.setOnScrollListener(this);
		
		visibleChildCount = (lstProductList.getLastVisiblePosition() - lstProductList.getFirstVisiblePosition()) + 1;
		
		setFootviewVisibility(false);
		
		linearKeywordList =  (LinearLayout) v.findViewById(R.id.linearKeywordList);
		lstkeywordList = (ListView) v.findViewById(R.id.lstkeywordList);
		keywordAdapter = new KeywordListAdapter(getActivity(), keywordLists);
		lstkeywordList.setAdapter(keywordAdapter);
		lstkeywordList.setOnItemClickListener(this);
		
		setKeywordListViewVisibility(false);
		
	    // Sizes the suggestion panel from the screen height; see setKeywordListviewHeight.
	    setKeywordListviewHeight();
	    
	    
	    
	    linearAdavanceSearchView = (LinearLayout) v.findViewById(R.id.linearAdavanceSearchView);
	    
	    TextView txtPrice = (TextView) v.findViewById(R.id.txtPrice);
	    txtPrice.setOnClickListener(this);
	    
	    TextView txtAge = (TextView) v.findViewById(R.id.txtAge);
	    txtAge.setOnClickListener(this);
	    
	    TextView txtCategory = (TextView) v.findViewById(R.id.txtCategory);
	    txtCategory.setOnClickListener(this);
	    
	    	// productLists outlives the view, so a rebuilt view shows the earlier results again;
	    	// with no results it opens the filter panel instead.
	    	setAdavanceSearchResponse();
	    	
	    if(!isFromDetail)
	    	switchPriceFragment();
	    else
	    	linearKeywordList.setVisibility(View.GONE);
	    	
	    
		
	}
	
	/**
	 * set advance search button visibility
	 */
	private void searchButtonVisibility(boolean isVisible) {
		((SearchFragmentActivity)getActivity())
				.setAdvancedSearchTextViewVisibility(isVisible,
						getActivity().getString(R.string.search));
	}
	
	/**
	 * set cancel button visibility
	 */
	private void cancelButtonVisibility(boolean isVisible) {
		((SearchFragmentActivity)getActivity()).setCancelButtonVisibility(isVisible);
	}
	
	/**
	 * set back button visibility
	 */
	private void backButtonVisibility(boolean isVisible) {
		((SearchFragmentActivity)getActivity()).setButtonBackVisibility(isVisible);
	}
	
	/**
	 * Half the screen height less 37% of that half, in integer arithmetic: a 1920-pixel screen
	 * gives 960, then 960 - 35520/100 = 960 - 355 = 605 pixels.
	 */
	private void setKeywordListviewHeight()
	{
		int height= Utility.getDeviceHeight(getActivity());
		int finalHeight= height/2;
		finalHeight = finalHeight -((finalHeight*37)/100);
		
		Utility.log(TAG, "height : "+height+" "+finalHeight);
		ViewGroup.LayoutParams params= linearKeywordList.getLayoutParams();
		params.height=finalHeight;
		
	}

	@Override
	public void onClick(View v) {

		try{
		switch (v.getId()) {
		
		case R.id.txtPrice:
			switchPriceFragment();
			break;
		case R.id.txtAge:
			
			// Filter fragments are created once and kept, so choices made earlier are still there
			// when the user moves between the price, age and category filters.
			if(ageFragment==null)
				ageFragment = new SearchAgeFragment();
			
			ageFragment.setAgeList(getAgeList());
			
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.frame_content, ageFragment);
			ft.commit();
			
			break;
		case R.id.txtCategory:
			
			if(categoryFragment==null)
				categoryFragment = new SearchCategoryFragment();
			
			categoryFragment.setCategoriesList(getCategoriesList());
			
			FragmentTransaction ft1 = getActivity().getSupportFragmentManager().beginTransaction();
			ft1.replace(R.id.frame_content, categoryFragment);
			ft1.commit();
			
			
			break;
			
		// Tapping the search box brings back the filter panel over the results.
		case R.id.edtSearch:
			setAdvanceSearchViewVisibility(true);
			break;

		// Clears the text and the stored keyword only; loaded results and chosen filters stay.
		case R.id.imgClose:
			edtSearch.setText("");
			keyword="";
			
			break;
		default:
			break;
		}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void switchPriceFragment()
	{
		// Opening the price filter clears isFromDetail, so a later view rebuild opens the price
		// filter again.
		isFromDetail=false;
		if(priceFragment==null)
			priceFragment = new SearchPriceFragment();
		
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.frame_content, priceFragment);
		ft.commit();
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
		(((SearchFragmentActivity)getActivity())).setCurrentTopFragment(FRAG_NAME_SEARCH_LIST);
	}
	
	private void callAdvanceSearchListWS() {
		
		Utility.hideKeyboard(getActivity(), edtSearch);
		String json = null;
		
		try {

			// Device, language and user id are read from stored preferences and sent with every
			// page request.
			String deviceId = ApplicationDMO.preferenceData.getValueFromKey("deviceId");
			int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
			String userId = ApplicationDMO.preferenceData.getValueFromKey("userid");
			userId = userId.trim();

			Utility.log(TAG, "deviceID languageId userId :: " + deviceId
					+ "  " + languageId + " " + userId);
			Utility.log(TAG, "keyword :: " + keyword);
			Hashtable<String, String> table = new Hashtable<String, String>();

			table.put("userid", userId);

				table.put("name", Utility.nullCheck(keyword) ? keyword  : "");
				
				
				// Before the first search no filters exist yet, so each filter field is sent
				// empty.
				if(getRequestJsonAdvanceSearch()!=null)
				{
					Utility.log(TAG, "adv2 : " + getRequestJsonAdvanceSearch().getPriceFrom());
					table.put("price_from", getRequestJsonAdvanceSearch().getPriceFrom());
					table.put("price_to", getRequestJsonAdvanceSearch().getPriceTo());
					table.put("ageid", getRequestJsonAdvanceSearch().getAgeIds());
					table.put("categoryids", getRequestJsonAdvanceSearch().getCategoryIds());
				}
				else{

					table.put("price_from", "");
					table.put("price_to", "");
					table.put("ageid", "");
					table.put("categoryids", "");
				}

			table.put("deviceid", deviceId);
			table.put("language_id", "" + languageId);
			// offsetNo is 1 for a new search and the server's last returned offset for later
			// pages.
			table.put("offset", "" + offsetNo);

			json = Utility.createJson(table, "advance_search_products");

		} catch (Exception e) {
			e.printStackTrace();
		}

		Utility.log(TAG, "Request : " + json);

		// json stays null when building the request threw, and then nothing is sent.
		if (json != null && json.length() > 0) {
			// Set before execute so a scroll event during the request cannot start a second one.
			isRefreshing = true;
			BaseAsyncTask asyncTask = new BaseAsyncTask(getActivity());
			asyncTask.setGet(false);
			asyncTask.setmCallback(this);
			asyncTask.setParameters(Utility.getPairs(json));
			asyncTask.execute(new String[] { "https://api.store.example/iphone/webservice/advancesearchproducts/", String.valueOf(CALL_ADVANCED_SEARCH_PRODUCT_LIST) });
			
// A new search shows a blocking progress dialog; a later page only shows the footer row under the
// list.
if (offsetNo == 1) {
				 Utility.showProgress(null, getActivity());
			} else {
				setFootviewVisibility(true);
			}

		}
	}
	
	@Override
	public ClsResponse doBackGround(ClsResponse clsResponse) {

		// Each service's reply is parsed here, before onTaskComplete. An unknown request code
		// returns null, which onTaskComplete treats as a failure with no alert.
		if (clsResponse.getRequestCode() == CALL_ADVANCED_SEARCH_PRODUCT_LIST) {
			if (clsResponse.isSuccess()) {
				clsResponse = parsingResponse(clsResponse);
			}
		}else if (clsResponse.getRequestCode() == CALL_LIST_CATEGORY_AGE) {
			if (clsResponse.isSuccess()) {
				// Category and age entries are added to their lists during this parse, so
				// onTaskComplete only has to close the progress dialog for this call.
				clsResponse = parsingResponseListCategoryAge(clsResponse);
			}
		}  else {
			clsResponse = null;
		}
		return clsResponse;
	}

	@Override
	public void onTaskComplete(ClsResponse clsResponse) {

		if (clsResponse != null && clsResponse.isSuccess()) {
			if (clsResponse.getRequestCode() == CALL_ADVANCED_SEARCH_PRODUCT_LIST) {
				// The whole list is replaced by the parsed copy, so productLists is never modified
				// while a parse is running.
				setProductLists(parsedProductLists);
				setAdavanceSearchResponse();
			}
			Utility.cancelProgress();
		} else {
			Utility.cancelProgress();
			if (clsResponse != null) {
				if (clsResponse.getDispMessage() != null) {

					// A failed first page empties the list. A failed later page keeps the rows
					// already loaded and just hides the footer.
					if (offsetNo <= 1) {
						notifyAdapter(new ArrayList<ClsProductList>());
					}
					setFootviewVisibility(false);

					
					// The reset is posted to the list's queue, so scroll callbacks already queued
					// by this change still find a request in flight.
					lstProductList.post(new Runnable() {
						
						@Override
						public void run() {
							isRefreshing = false;
							
						}
					});
					
					Utility.showAlert(clsResponse.getDispMessage(),
							getActivity());
				}
			}

		}
	}
	

	/**
	 * Shows the result list if it holds any rows, otherwise the filter panel, so a search with no
	 * results leaves the user on the filters.
	 */
	private void setAdavanceSearchResponse() {
		notifyAdapter(getProductLists());
		setFootviewVisibility(false);
		
		if(getProductLists().size()>0)
		{
			setAdvanceSearchViewVisibility(false);
		}
		else
		{
			setAdvanceSearchViewVisibility(true);
			
		}
			
	}
	
	/**
	 * Also hides the suggestion list, since new results replace it.
	 */
	private void notifyAdapter(ArrayList<ClsProductList> productLists) {
		setKeywordListViewVisibility(false);
		productListAdapter.setArrayList(productLists);
		productListAdapter.notifyDataSetChanged();
		
// Posted for the same reason as in onTaskComplete: the adapter change can fire onScroll before
// this runs, and the flag keeps that scroll from sending a request.
lstProductList.post(new Runnable() {
			
			@Override
			public void run() {
				isRefreshing = false;
				
			}
		});
	}

	/**
	 * Builds the new page into parsedProductLists and marks the response success or failure; a
	 * null body becomes a failure with a fixed message.
	 */
	public ClsResponse parsingResponse(ClsResponse clsResponse) {

		if (clsResponse != null && clsResponse.getResult_String() != null) {
			try {
				JSONObject jsonObject = new JSONObject(clsResponse.getResult_String());
				// optInt yields 0 when "success" is absent, so such a reply takes the failure
				// branch and shows the server's "message".
				int success = jsonObject.optInt("success");

				if (success == 1) {
					// The rows go into a copy of the list, which is cleared only for the first page
					// (offset 1 or below). Later pages append their rows to what is already loaded.
					parsedProductLists = new ArrayList<ClsProductList>(getProductLists());
					if (offsetNo <= 1) {
						if (parsedProductLists.size() > 0) {
							parsedProductLists.clear();
						}
					}

					// The next page number comes from the reply itself; a reply without it sets 0,
					// which ends paging.
					offsetNo = jsonObject.optInt("offset");
					JSONArray jAryData = jsonObject.optJSONArray("data");

					if (jAryData != null && jAryData.length() > 0) {

						for (int index = 0; index < jAryData.length(); index++) {
							JSONObject jsonObj = jAryData.getJSONObject(index);

							ClsProductList clsProductList = new ClsProductList();
							clsProductList.setProductId(jsonObj.optString("id"));
							clsProductList.setProductName(jsonObj.optString("name"));
							clsProductList.setProductDescription(jsonObj.optString("description"));
							clsProductList.setProductPrice(jsonObj.optString("price"));
							clsProductList.setProductLike(jsonObj.optString("like"));
							clsProductList.setProductThumb(jsonObj.optString("image"));
							clsProductList.setProductSpecialPrice(jsonObj.optString("special_price"));
							clsProductList.setProductSku(jsonObj.optString("sku"));
							
							clsProductList.setIsLike(jsonObj.optString("isLike"));
							clsProductList.setIsFavourite(jsonObj.optString("isFavourite"));
							clsProductList.setCount(jsonObj.optString("count"));


							parsedProductLists.add(clsProductList);
						}
					}
					clsResponse.setSuccess(true);
				} else {
					clsResponse.setSuccess(false);
					clsResponse.setDispMessage(jsonObject.optString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Malformed JSON is turned into a failed response by Utility.getJsonEx, so
				// onTaskComplete shows an alert.
				clsResponse = Utility.getJsonEx(clsResponse);

			}
		} else {
			clsResponse.setSuccess(false);
			clsResponse.setDispMessage("Server is busy, Please try again.");
		}
		return clsResponse;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	    boolean handled = false;
	    // Only the search key is handled. It runs the same search as the header's search control,
	    // with the filters chosen. Other actions return false and get default handling.
	    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	       setAdvanceSearchRequest();
	        handled = true;
	    }
	    return handled;
	}
	
	/**
	 * Starts a new search: reads the box, resets to page 1, empties the shown list, stores the
	 * keyword and reloads the history so the suggestions include it. It must run before
	 * callAdvanceSearchListWS, which reads keyword and offsetNo.
	 */
	private void insertKeywordInDB() {
		
		keyword = edtSearch.getText().toString().trim( );
		offsetNo=1;
		if(getProductLists().size()>0)
			getProductLists().clear();
		productListAdapter.notifyDataSetChanged();
		
		long localId = ApplicationDMO.mDb.insertKeyword(keyword);
		
		Utility.log(TAG, "inserted local id is "+localId);
		keywordLists = ApplicationDMO.mDb.getHistoryKeywords();
		keywordAdapter.setKeywordLists(keywordLists);
		keywordAdapter.notifyDataSetChanged();		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		switch (parent.getId()) {
		case R.id.lstProductList:
			
			Utility.log(TAG, "product list item click");
			isFromDetail=true;
			// Rows past the end of the data, such as the footer, are ignored.
			if (getProductLists().size() > position) {
				ProductDetailFragment detailFragment = new ProductDetailFragment();
				detailFragment.setProductId(getProductLists().get(position).getProductId());
				// The clicked index travels to the detail screen so its changes can later be
				// written back through updateListData.
				detailFragment.setListItemClickPosition(position);
				((SearchFragmentActivity) getActivity()).switchContent(detailFragment, null, true,  String.valueOf(FRAG_NAME_SEARCH_PRODUCT_DETAIL));
			}

			break;
		case R.id.lstkeywordList:

			// Reads from the adapter's current list, which may be the filtered one, so position
			// matches the row that was shown.
			keyword= keywordAdapter.getKeywordLists().get(position).getKeyword().trim();
			
			if(getProductLists().size()>0)
				getProductLists().clear();
			productListAdapter.notifyDataSetChanged();
			
			// Only fills the box. No search runs until the search key or the header search control
			// is used.
			edtSearch.setText(keyword);
			edtSearch.setSelection(keyword.length());
			
			// setText above fires onTextChanged, which shows the suggestions again, so they are
			// hidden after it.
			setKeywordListViewVisibility(false);
			Utility.hideKeyboard(getActivity(), edtSearch);
			
			break;

		default:
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		// Suggestions appear only while the box has text.
		setKeywordListViewVisibility(s.length() > 0);
		
		// Narrows the history to entries matching the typed text.
		keywordAdapter.getFilter().filter(s.toString());
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (!Utility.isNetworkAvailable(getActivity())) {
			setFootviewVisibility(false);
		} else {

			
			// Index just past the last visible row; for example rows 10 to 17 visible gives 10 + 8
			// = 18.
			int lastInScreen = firstVisibleItem + visibleItemCount;
			Utility.log(TAG, "===>VisibleCnt : " + visibleChildCount + "Size -1: " + (getProductLists().size() - 1));
			// Pages only at the bottom of the list (for example 18 == 18, counting any footer row)
			// and only when there are more loaded rows than fit on one screen, so a short result
			// list never triggers paging.
			if ((lastInScreen == totalItemCount)  && ((getProductLists().size() - 1) > visibleChildCount)) {

				Utility.log(TAG, "IsRefre ::  "+isRefreshing+"offset "+offsetNo);
				// offsetNo at 0 or below means the server sent no further page.
				if (!isRefreshing && offsetNo > 0) {

					callAdvanceSearchListWS();
				}
			}
		}
	
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	
	}

	private void setFootviewVisibility(boolean isVisible) {

		if (linearFooter != null && isVisible) {
			// The footer count check stops the footer being added twice when several pages load in
			// a row.
			if (lstProductList.getFooterViewsCount() <= 0) {
				lstProductList.addFooterView(footerView);
			}
			linearFooter.setVisibility(View.VISIBLE);

		} else if (linearFooter != null && (!isVisible)) {

			linearFooter.setVisibility(View.GONE);
			
							try {

				lstProductList.removeFooterView(linearFooter);

			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}

	}

	public ArrayList<ClsProductList> getProductLists() {
		return productLists;
	}

	public void setProductLists(ArrayList<ClsProductList> productLists) {
		this.productLists = productLists;
	}	
	
	
	/**
	 * Copies the like, favourite and count values from a product's detail into the row at
	 * position, the index onItemClick passed to the detail fragment.
	 */
	public	void updateListData(int position, ClsProductDetail clsProductDetail){
		Utility.log(TAG, "search product list update called.");
		ClsProductList clsProductList = getProductLists().get(position);
		clsProductList.setIsLike(clsProductDetail.getIsLike());
		clsProductList.setIsFavourite(clsProductDetail.getIsFavourite());
		clsProductList.setCount(clsProductDetail.getCount());
		clsProductList.setProductLike(clsProductDetail.getProductLike());
		getProductLists().set(position, clsProductList);
		setProductLists(getProductLists());
		}
	
	
    private ClsAdvancedSearch getRequestJsonAdvanceSearch() {
		return requestJsonAdvanceSearch;
	}
    
	private void setRequestJsonAdvanceSearch(ClsAdvancedSearch requestJsonAdvanceSearch) {
		this.requestJsonAdvanceSearch = requestJsonAdvanceSearch;
	}
    
    // Service: list categories with ids
    
    private void callListCategoryWithIds(){
		try {
 
			int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
 
			Hashtable<String, String> table = new Hashtable<String, String>();
			table.put("language_id", "" + languageId);
			String json = Utility.createJson(table,
					"list_category_with_ids");
			Utility.log(TAG, "Request : " + json);
 
			// The reply is routed by CALL_LIST_CATEGORY_AGE; the progress dialog is closed in
			// onTaskComplete.
			if (json != null && json.length() > 0) {
				BaseAsyncTask asyncTask = new BaseAsyncTask(getActivity());
				asyncTask.setGet(false);
				asyncTask.setmCallback(this);
				asyncTask.setParameters(Utility.getPairs(json));
				asyncTask.execute(new String[] { "https://api.store.example/iphone/webservice/listcategorywithids/",
						String.valueOf(CALL_LIST_CATEGORY_AGE) });
				Utility.showProgress(null, getActivity());
				
			}
 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
    
    /**
     * Fills categoriesList and ageList from one reply; a missing or non-1 "success" gives a
     * failure with the server's message.
     */
    public ClsResponse parsingResponseListCategoryAge(ClsResponse clsResponse) {
		 
		if (clsResponse != null && clsResponse.getResult_String() != null) {
			try {
				
				
				JSONObject jsonObject = new JSONObject(clsResponse.getResult_String());
				int success = jsonObject.optInt("success");

				if(success==1){
					
					setCategoryResponse(jsonObject);
					setAgeResponse(jsonObject);
					clsResponse.setSuccess(true);
				}else{
					 clsResponse.setSuccess(false);
					 clsResponse.setDispMessage(jsonObject.optString("message"));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				clsResponse = Utility.getJsonEx(clsResponse);

			}
		} else {
			clsResponse.setSuccess(false);
			clsResponse.setDispMessage("Server is busy, Please try again.");
		}

		return clsResponse;
	}
    
	private void setCategoryResponse(JSONObject jsonObject) throws JSONException {

		JSONArray jAryCategory = jsonObject.optJSONArray("categorydata");

		if (jAryCategory != null && jAryCategory.length() > 0) {
			for (int index = 0; index < jAryCategory.length(); index++) {

				JSONObject jsonCategory = jAryCategory.getJSONObject(index);
				ClsCategory objCategory = new ClsCategory();

				objCategory.setCategoryId(jsonCategory.optString("CategoryId"));
				objCategory.setCategoryName(jsonCategory.optString("CategoryName"));

				// getJSONArray throws when "SubCategory" is missing, and the whole reply is then
				// handled as a JSON error.
				JSONArray jsnArySubCategory = jsonCategory.getJSONArray("SubCategory");
				if (jsnArySubCategory != null && jsnArySubCategory.length() > 0) {

					ArrayList<ClsSubCategory> arrayListSubCategory = new ArrayList<ClsSubCategory>();
					for (int j = 0; j < jsnArySubCategory.length(); j++) {

						JSONObject jsonSubCategory = jsnArySubCategory.getJSONObject(j);
						ClsSubCategory subCategory = new ClsSubCategory();

						subCategory.setSubCategoryId(jsonSubCategory.optString("SubCategoryId"));
						subCategory.setSubCategoryName(jsonSubCategory.optString("SubCategoryName"));
						subCategory.setChecked(false);

						arrayListSubCategory.add(subCategory);
					}
					
					objCategory.setSubCategoryList(arrayListSubCategory);
				} 
				
				// Entries are appended without clearing, matching the single request made in
				// onCreate.
				getCategoriesList().add(objCategory);
			}
		}
	}
	
	private void setAgeResponse(JSONObject jsonObject) throws JSONException {

		// Age
		JSONArray jAryAge = jsonObject.optJSONArray("agedata");

		if (jAryAge != null && jAryAge.length() > 0) {
			for (int index = 0; index < jAryAge.length(); index++) {

				JSONObject jsonAge = jAryAge.getJSONObject(index);
				ClsAgeData objAge = new ClsAgeData();
				// The age id comes from the "value" key and is what ends up in the "ageid" request
				// field.
				objAge.setAgeId(jsonAge.optString("value"));
				objAge.setLabel(jsonAge.optString("label"));
				objAge.setChecked(false);
				
				getAgeList().add(objAge);
			}
		}
	
	}

	public ArrayList<ClsCategory> getCategoriesList() {
		return categoriesList;
	}


	public void setCategoriesList(ArrayList<ClsCategory> categoriesList) {
		this.categoriesList = categoriesList;
	}


	public ArrayList<ClsAgeData> getAgeList() {
		return ageList;
	}


	public void setAgeList(ArrayList<ClsAgeData> ageList) {
		this.ageList = ageList;
	}


	/**
	 * Switches between the filter panel and the result list and sets the header to match: search
	 * and cancel show with the panel, back shows with the results.
	 */
	public void setAdvanceSearchViewVisibility(boolean isVisible) {
		
		Utility.log(TAG, "hasFocus : "+isVisible+" Size : "+getProductLists().size());
	
		if(isVisible)
		{
			edtSearch.requestFocus();
			edtSearch.setFocusable(true);
			 
			linearAdavanceSearchView.setVisibility(View.VISIBLE);
			lstProductList.setVisibility(View.GONE);
		}
		else 
		{
			
				linearAdavanceSearchView.setVisibility(View.GONE);
				 Utility.hideKeyboard(getActivity(), edtSearch);
				lstProductList.setVisibility(View.VISIBLE);
		}
		
		searchButtonVisibility(isVisible);
		cancelButtonVisibility(isVisible);
		backButtonVisibility(isVisible?false:true);
	}


	private void setKeywordListViewVisibility(boolean isVisible) {
	
		linearKeywordList.setVisibility(isVisible?View.VISIBLE:View.GONE);
		
	
	}


	/**
	 * Gathers the current filter choices, stores them for later pages, then starts a fresh
	 * first-page search.
	 */
	public void setAdvanceSearchRequest() {
  	
           ClsAdvancedSearch clsAdvancedSearch= new ClsAdvancedSearch();
           
           String ageIds="";
           String categoryIds="";
           	    
            // Only filter fragments that have been opened at least once contribute; the others
            // leave their fields unset.
            if(priceFragment!=null)
            {
               clsAdvancedSearch.setPriceFrom(priceFragment.getEdtPriceFrom().getText().toString());
               clsAdvancedSearch.setPriceTo(priceFragment.getEdtPriceTo().getText().toString());
            }
            if(ageFragment!=null)
            {
            	ArrayList<ClsAgeData> ageLists = ageFragment.getAgeList();
            	for (ClsAgeData  clsAgeData : ageLists) {
            		if(clsAgeData.isChecked()){
            			
            			// Checked ids are joined with commas; Utility.nullCheck on the string
            			// built so far decides whether a comma goes before the next id.
            			if(Utility.nullCheck(ageIds))
            				ageIds+="," + clsAgeData.getAgeId() ;
            			else 
            				ageIds+= clsAgeData.getAgeId() ;
            			
            		}
				}
            }
            
            if(categoryFragment!=null)
            {
            	ArrayList<ClsCategory> categoryLists = categoryFragment.getCategoriesList();
            	
            	for (ClsCategory clsCategory : categoryLists ) {
            	
            		// Only subcategories can be checked, so the categoryids field lists
            		// subcategory ids.
            		for (ClsSubCategory prodSubCateg : clsCategory.getProductSubCategoryList()) {
            			
            			if(prodSubCateg.isChecked()){
            				
            				if(Utility.nullCheck(categoryIds))
            					categoryIds+="," + prodSubCateg.getSubCategoryId() ;
            				else 
            					categoryIds+= prodSubCateg.getSubCategoryId() ;
            			}
					}
				}
            }
            
            clsAdvancedSearch.setAgeIds(ageIds);
            clsAdvancedSearch.setCategoryIds(categoryIds);
            
            
            setRequestJsonAdvanceSearch(clsAdvancedSearch);
            
            Utility.log(TAG, "adv : " + clsAdvancedSearch.getPriceFrom());
            // Must come before the request, because it resets offsetNo to 1 and sets keyword from
            // the box.
            insertKeywordInDB();
            callAdvanceSearchListWS();
        
    }

	/**
	 * Hides both the suggestion list and the filter panel, leaving the results shown.
	 */
	public void setInVisibleAdvanceSearchView() {
		
		setKeywordListViewVisibility(false);
		setAdvanceSearchViewVisibility(false);
	}
	
}
