/*
 * Shows a category's products in one list, loaded page by page from a web service. onCreate asks
 * for the first page. doBackGround parses the response into parsedProductLists and reads the next
 * offset, and onTaskComplete then appends that page to productLists and refreshes the adapters.
 * Scrolling to the bottom asks for the next page as long as isRefreshing is false and offsetNo is
 * positive. The sort control flips the price direction, clears the list and loads again from
 * offset 1. listModeChangeOnClick swaps between two adapters that both hold the same productLists.
 */
package com.norbelor.dmoshop.fragment.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelor.dmoshop.ApplicationDMO;
import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.adapter.ProductListAdapter;
import com.norbelor.dmoshop.adapter.RecentlyAddedProductListAdapter;
import com.norbelor.dmoshop.fragment.activity.HomeFragmentActivity;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.model.ClsProductDetail;
import com.norbelor.dmoshop.model.ClsProductList;
import com.norbelor.dmoshop.network.AsyncTaskCompleteListener;
import com.norbelor.dmoshop.network.BaseAsyncTask;
import com.norbelor.dmoshop.network.ClsResponse;
import com.norbelor.dmoshop.utility.OnDialogClick;
import com.norbelor.dmoshop.utility.Utility;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: ProductListFragment Class. contains the code for parsing Json and setting it in the list View.
 */
public class ProductListFragment extends Fragment implements
		AdapterView.OnItemClickListener, View.OnClickListener, KeyInterface,
		AsyncTaskCompleteListener<ClsResponse>, AbsListView.OnScrollListener, OnDialogClick {

	private static final String TAG = ProductListFragment.class
			.getSimpleName();

	/**
	 * Created only when list mode is switched on, so it can be null; that is why every use is
	 * null-checked.
	 */
	private ProductListAdapter adapter;
	private String categoryId = null;
	private String categoryName = null;
	/**
	 * Both adapters are built over this same list object, so whatever is appended or cleared here
	 * shows in whichever adapter is installed.
	 */
	private ArrayList<ClsProductList> productLists = new ArrayList<ClsProductList>();
	// A page's rows, parsed off the main thread; onTaskComplete adds them to the shown list.
	private ArrayList<ClsProductList> parsedProductLists = new ArrayList<ClsProductList>();
	/**
	 * Starts false, so the first sort tap switches to high-to-low.
	 */
	private boolean sortDescending = false;
	private TextView txtSortLowHigh = null;
	private ImageView imgArrow;

	/**
	 * The request code passed to the task; doBackGround and onTaskComplete act only on responses
	 * carrying it.
	 */
	private int CALL_PRODUCT_LIST = 101;
	/**
	 * 1 means the first page, which shows the progress dialog instead of the footer. After each
	 * successful parse it holds the server's "offset". Zero or below stops scroll paging, and
	 * below zero also lets the footer be removed.
	 */
	private int offsetNo = 1;
	private View footerView;
	private LinearLayout linearFooter;
	
	/**
	 * Measured once in initControl; onScroll pages only when the list holds more rows than this
	 * count plus one.
	 */
	int visibleChildCount = 0;
	/**
	 * Set when a request goes out and cleared once its result is handled, so onScroll cannot start
	 * overlapping requests.
	 */
	boolean isRefreshing = false;
	private static final int DIALOG_CODE_WS_RESPONSE = 1001;
	/**
	 * Stays empty, meaning no sort field is sent, until the first sort tap sets "price".
	 */
	private String sortBy = "";
	private String sortDirection = "ASC";

	private ListView lstProductList = null;
	
	/**
	 * Adapter for the default mode, used whenever isListMode is false.
	 */
	private RecentlyAddedProductListAdapter mAdapter = null;

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first page is requested before the view exists. Because offsetNo is 1,
		// callProductListsWS takes the progress-dialog path and does not touch lstProductList, and
		// the sort toggle is skipped while txtSortLowHigh is null.
		callProductListsWS();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_product_list, container,
				false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initControl(getView());
	}

	/**
	 * Casts the host to HomeFragmentActivity to set up the title bar, so any other host activity
	 * throws ClassCastException.
	 */
	private void initControl(View v) {
		((HomeFragmentActivity) getActivity()).setButtonBackVisibility(true);
		((HomeFragmentActivity) getActivity()).setButtonLogoVisibility(false);
		((HomeFragmentActivity) getActivity()).setTextViewTextAndVisibility(true, getCategoryName());
		((HomeFragmentActivity) getActivity()).setButtonShareVisibility(true, R.drawable.selector_list_mode);
		txtSortLowHigh = (TextView) v.findViewById(R.id.txtSortLowHigh);
		txtSortLowHigh.setOnClickListener(this);
		imgArrow = (ImageView) v.findViewById(R.id.imgArrow);
		relativeSort = (RelativeLayout) v.findViewById(R.id.relativeSort);
		lstProductList = (ListView) v.findViewById(R.id.lstProductList);
		footerView = getActivity().getLayoutInflater().inflate(R.layout.list_load_more_footer, null);
		linearFooter = (LinearLayout) footerView.findViewById(R.id.linearFooter);
		// The footer is inflated but not attached here; it is added later, the first time a page
		// after the first one loads.
		setFootviewVisibility(false);
		// adapter is still null at this point; setRecentAddedAdapter, called just below, installs
		// the real adapter for the current mode.
		lstProductList.setAdapter(adapter);
		lstProductList.setOnItemClickListener(this);
		lstProductList.setOnScrollListener(this);
		setRecentAddedAdapter();
		visibleChildCount = (lstProductList.getLastVisiblePosition() -lstProductList.getFirstVisiblePosition())+1;
	}
	
	/**
	 * Showing adds the footer only if the list has none yet. Hiding just collapses it, unless
	 * offsetNo is negative, in which case removal is attempted.
	 */
	private void setFootviewVisibility(boolean isVisible) {
		Utility.log(TAG, "footer cnt"+lstProductList.getFooterViewsCount());
		if(linearFooter!=null && isVisible) {
			if(lstProductList.getFooterViewsCount() <=0){
				lstProductList.addFooterView(footerView);
			}
			linearFooter.setVisibility(View.VISIBLE);
		} else if(linearFooter!=null && !isVisible) {
			linearFooter.setVisibility(View.GONE);
			if(offsetNo<0){
				try {
					lstProductList.removeFooterView(linearFooter);
				} catch (ClassCastException exception) {
					exception.printStackTrace();
				}
			}
		}
	}

	private RelativeLayout relativeSort = null;

	private void sortProductList() {
			//sort by products price
			sortBy = "price";
			
			// With zero or one row the order cannot change, so it returns without flipping the
			// direction or calling the server; sortBy has still become "price".
			if (getProductLists() == null || getProductLists().size() <= 1)
				return;
				
			// Example: on the first tap false becomes true, so the label reads high-to-low, the
			// arrow points down and DESC is sent; a second tap goes back to ASC.
			sortDescending = !sortDescending;

			if (sortDescending) {
				txtSortLowHigh.setText(R.string.high_to_low);
				imgArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_down_arrow));
				sortDirection = "DESC";
			} else {
				txtSortLowHigh.setText(R.string.low_to_high);
				imgArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_top_arrow));
				sortDirection = "ASC";
			}
			
			//clear the list before adding new list.. 
			offsetNo = 1;
			if(getProductLists()!=null && getProductLists().size() > 0) {
				getProductLists().clear();
				notifyProductList();
			}
			callProductListsWS();
	}

	@Override
	public void onStart() {
		super.onStart();
		((HomeFragmentActivity) getActivity())
				.setCurrentTopFragment(FRAG_NAME_PRODUCT_LIST);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores positions past the data, such as the footer row, whose position equals the list
		// size.
		if (getProductLists().size() > position) {
			ProductDetailFragment detailFragment = new ProductDetailFragment();
			detailFragment.setProductId(getProductLists().get(position).getProductId());
			//for updating the list if value is changed in product detail screen
			detailFragment.setListItemClickPosition(position);
			((HomeFragmentActivity) getActivity()).switchContent(detailFragment, null, true, String.valueOf(FRAG_NAME_PRODUCT_DETAIL));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtSortLowHigh:
			Utility.log(TAG, "txtSortLowHigh");
			//need to make web service call for sorting price
			sortProductList();
			break;
		}
	}
	
	/**
	 * private method that call the web service to get the product list
	 */
	private void callProductListsWS() {
		// Sorting is disabled while a request runs; onTaskComplete turns it back on.
		textSortLowHighVisibility(false);
		try {
			String json = Utility.createJson(createRequest(), "product_list");
			Utility.log(TAG, "Request : " + json);
			if (json != null && json.length() > 0) {
				// Set before execute so that a scroll event arriving meanwhile cannot send a
				// duplicate request.
				isRefreshing = true;
				BaseAsyncTask asyncTask = new BaseAsyncTask(getActivity());
				asyncTask.setGet(false);
				asyncTask.setmCallback(this);
				asyncTask.setParameters(Utility.getPairs(json.toString()));
				// The second argument carries CALL_PRODUCT_LIST as text next to the URL;
				// doBackGround compares the response's request code against it.
				asyncTask.execute(new String[] { "https://www.shop.example/iphone/webservice/productslist/",
						String.valueOf(CALL_PRODUCT_LIST) });
				
				// The first page blocks with a progress dialog; later pages show only the list
				// footer.
				if (offsetNo == 1) {
					Utility.showProgress(null, getActivity());
				} else {
					setFootviewVisibility(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * private method that enables or disables the sorting option
	 * @param visible : true to enable sorting
	 */
	private void textSortLowHighVisibility(boolean visible) {
		if (txtSortLowHigh != null) {
			txtSortLowHigh.setEnabled(visible);
		}
	}
	
	/**
	 * private method that create the request need to call the web service
	 * 
	 * @return
	 */
	private Hashtable<String, String> createRequest() {
		String deviceID = ApplicationDMO.preferenceData
				.getValueFromKey("deviceId");
		int languageID = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
		String userid = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();
		Utility.log(TAG, "deviceID languageId :: " + deviceID + "  "
				+ languageID);
		// Hashtable rejects null values, so a null category id or device id throws
		// NullPointerException here. callProductListsWS catches it, and no request is sent.
		Hashtable<String, String> table = new Hashtable<String, String>();
		table.put("categoryid", getCategoryId());
		table.put("userid", userid);
		table.put("deviceid", deviceID);
		table.put("language_id", languageID + "");
		table.put("offset", ""+offsetNo);
		table.put("sortby", sortBy);
		table.put("direction", sortDirection);

		return table;
	}

	@Override
	public ClsResponse doBackGround(ClsResponse clsResponse) {
		// Only product-list responses are parsed; unsuccessful ones pass through unparsed. Any
		// other request code becomes null, which onTaskComplete treats as a failure with no
		// message.
		if (clsResponse.getRequestCode() == CALL_PRODUCT_LIST) {
			if (clsResponse.isSuccess()) {
				clsResponse = parsingResponse(clsResponse);
			}
		} else {
			clsResponse = null;
		}
		return clsResponse;
	}

	@Override
	public void onTaskComplete(ClsResponse clsResponse) {
		// The footer is hidden and sorting re-enabled whatever the outcome.
		setFootviewVisibility(false);
		textSortLowHighVisibility(true);
		if (clsResponse != null && clsResponse.isSuccess()) {
			if (clsResponse.getRequestCode() == CALL_PRODUCT_LIST) {
				// Pages are appended, not replaced, so rows accumulate across scrolls; only
				// sorting clears them.
				getProductLists().addAll(parsedProductLists);
				if (adapter != null)
					adapter.setArrayList(getProductLists());
				notifyProductList();
				
				// Cleared at once on success, so the next scroll to the bottom can fetch the
				// following page.
				isRefreshing = false;
			}

			if (Utility.checkProgressOpen()) {
				Utility.cancelProgress();
			}
		} else {
			Utility.cancelProgress();
			// Cleared after the list's pending layout, so that layout does not ask for the failed
			// page again at once; the next scroll does.
			lstProductList.post(new Runnable() {
				@Override
				public void run() {
					isRefreshing = false;
				}
			});
			if (clsResponse != null && clsResponse.getDispMessage() != null) {
				if (clsResponse.getRequestCode() == CALL_PRODUCT_LIST) {
					// For a failed product-list load, the dialog's positive button leads to
					// onDialogPositiveClick, which leaves the screen. A null response shows no
					// message at all.
					Utility.openAlertDialog(getActivity(), this, clsResponse.getDispMessage(), DIALOG_CODE_WS_RESPONSE);
				} else {
					Utility.showAlert(clsResponse.getDispMessage(),	getActivity());
				}
			}
		}
	}
	
	/**
	 * private method to notify the adapter if data message changes..
	 */
	private void notifyProductList() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
		if(mAdapter!=null)
			mAdapter.notifyDataSetChanged();
	}

	/**
	 * Gathers the parsed rows for onTaskComplete to add to the shared product list, which both
	 * adapters display. Success is only a "success" value of 1; otherwise the server's "message"
	 * becomes the display message.
	 */
	public ClsResponse parsingResponse(ClsResponse clsResponse) {
		if (clsResponse != null && clsResponse.getResult_String() != null) {
			JSONObject jobject;
			try {
				jobject = new JSONObject(clsResponse.getResult_String());
				// A missing "success" reads as 0 and takes the failure branch.
				int success = jobject.optInt("success");
				if (success == 1) {
					// A missing "offset" reads as 0, which stops any further paging in onScroll.
					offsetNo = jobject.optInt("offset");
					// A fresh list for each successful page, so onTaskComplete appends only this
					// page's rows.
					parsedProductLists = new ArrayList<ClsProductList>();
					JSONArray jAryData = jobject.optJSONArray("data");
					if (jAryData != null && jAryData.length() > 0) {
						for (int i = 0; i < jAryData.length(); i++) {
							// getJSONObject throws if an element is not an object; that abandons
							// the whole page through the catch below, which hands the response to
							// Utility.getJsonEx.
							JSONObject jsonObj = jAryData.getJSONObject(i);
							ClsProductList clsProductList = new ClsProductList();
							// optString turns any missing field into an empty string rather than
							// failing.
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
					setProductLists(getProductLists());
					clsResponse.setSuccess(true);
				} else {
					clsResponse.setSuccess(false);
					clsResponse.setDispMessage(jobject
							.optString("message"));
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

	/**
	 * @return the categoryId
	 */
	public String getCategoryId() {
		return categoryId;
	}

	/**set the category id
	 * 
	 * @param categoryId
	 */
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * @return the categoryName
	 */
	public String getCategoryName() {
		return categoryName;
	}

	/**
	 * @param categoryName the categoryName to set
	 */
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 *(non-Javadoc)
	 * @see android.widget.AbsListView.OnScrollListener#
	 * onScroll(android.widget.AbsListView, int, int, int)
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Example: with firstVisibleItem 10, visibleItemCount 5 and totalItemCount 15,
		// lastInScreen is 15, so the bottom row, the footer included, is on screen.
		int lastInScreen = firstVisibleItem + visibleItemCount;
		// Also needs more rows than visibleChildCount + 1, no request in flight, and a positive
		// offset from the last response.
		if ((lastInScreen == totalItemCount)
				&& (getProductLists().size() - 1) > visibleChildCount
				&& !isRefreshing && offsetNo > 0) {
			callProductListsWS();
		}

	}

	/**
	 *@inheritDoc
	 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged
	 * (android.widget.AbsListView, int)
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * return the list of product for product list adapter
	 * @return
	 */
	public ArrayList<ClsProductList> getProductLists() {
		return productLists;
	}

	/**
	 * set the list of products from json..
	 * @param productLists
	 */
	public void setProductLists(ArrayList<ClsProductList> productLists) {
		this.productLists = productLists;
	}

	/**
	 * update the product list values like like and is like count when value is changed in product detail screen
	 * @param clsProductDetail
	 */
	public void updateListData(int position, ClsProductDetail clsProductDetail) {
		Utility.log(TAG,"product list update called.");
		// position comes from the row tapped in onItemClick. If the list was cleared since then,
		// for example by sorting, get throws IndexOutOfBoundsException. The row object is changed
		// in place, and no adapter is notified here.
		ClsProductList clsProductList = getProductLists().get(position);
		clsProductList.setIsLike(clsProductDetail.getIsLike());
		clsProductList.setIsFavourite(clsProductDetail.getIsFavourite());
		clsProductList.setCount(clsProductDetail.getCount());
		clsProductList.setProductLike(clsProductDetail.getProductLike());
		
		getProductLists().set(position, clsProductList);
		setProductLists(getProductLists());
	}

	@Override
	public void onDialogPositiveClick(int requestCode) {
		// Only the dialog from a failed product-list load leaves the screen; other request codes
		// are ignored.
		if (requestCode == DIALOG_CODE_WS_RESPONSE) {
			((HomeFragmentActivity) getActivity()).onBackPressed();
		}
	}
	
	/**
	 * False by default, so the screen opens with RecentlyAddedProductListAdapter and the sort bar
	 * hidden.
	 */
	private boolean isListMode = false;
	
	public void listModeChangeOnClick(){
		isListMode = !isListMode;
		setRecentAddedAdapter();
	}
	
	private void setRecentAddedAdapter() {
		// List mode shows the sort bar, a separator divider and ProductListAdapter. The other mode
		// hides sorting and uses a transparent 10dp gap. Every switch builds a new adapter over
		// the same productLists, and the adapter last built for the other mode stays referenced,
		// so notifyProductList refreshes both.
		if(isListMode) {
			relativeSort.setVisibility(View.VISIBLE);
			lstProductList.setDivider(getActivity().getResources().getDrawable(R.drawable.bg_seperator_full));
			lstProductList.setDividerHeight(lstProductList.getDividerHeight());
			adapter = new ProductListAdapter(getActivity(), this, getProductLists());
			lstProductList.setAdapter(adapter);
		} else {
			relativeSort.setVisibility(View.GONE);
			lstProductList.setDivider(getActivity().getResources().getDrawable(R.drawable.list_transperent_divider));
			int heightInPixel = Utility.convetDipToPixel(getActivity(), 10);
			lstProductList.setDividerHeight(heightInPixel);
			mAdapter = new RecentlyAddedProductListAdapter(getActivity(), getProductLists());
			lstProductList.setAdapter(mAdapter);
		}
	}
	
}
