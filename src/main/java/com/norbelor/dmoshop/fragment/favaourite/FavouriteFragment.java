/*
 * Shows the favourite products of the user whose id is stored in preferences, as a list that loads
 * one page at a time from a web service. The first page is requested when the activity is created,
 * unless the fragment is coming back from a product's detail screen. Later pages are requested
 * from onScroll when the end of the list is reached. Each response is parsed in doBackGround into
 * parsedProductLists, and onTaskComplete appends those rows to productLists and refreshes the
 * adapter. The shared offsetNo and isRefreshing fields decide whether another page may be
 * requested, and stop a second request from starting while one is still running.
 */
package com.norbelor.dmoshop.fragment.favaourite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelor.dmoshop.ApplicationDMO;
import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.adapter.ProductListAdapter;
import com.norbelor.dmoshop.fragment.activity.FavouriteFragmentActivity;
import com.norbelor.dmoshop.fragment.home.ProductDetailFragment;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.model.ClsProductDetail;
import com.norbelor.dmoshop.model.ClsProductList;
import com.norbelor.dmoshop.network.AsyncTaskCompleteListener;
import com.norbelor.dmoshop.network.BaseAsyncTask;
import com.norbelor.dmoshop.network.ClsResponse;
import com.norbelor.dmoshop.utility.Utility;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be a FavouriteFragmentActivity, because initControl, onStart and
 * onItemClick all cast getActivity() to it.
 */
public class FavouriteFragment extends Fragment implements View.OnClickListener, KeyInterface,
		AsyncTaskCompleteListener<ClsResponse>, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private static final String TAG = FavouriteFragment.class.getSimpleName();

	/**
	 * Inflated in initControl; it is attached to the list at most once, and its linearFooter is
	 * shown while a later page loads.
	 */
	private View footerView;// The footerview
	private ArrayList<ClsProductList> productLists = new ArrayList<ClsProductList>();
	// A page's rows, parsed off the main thread; onTaskComplete adds them to the shown list.
	private ArrayList<ClsProductList> parsedProductLists = new ArrayList<ClsProductList>();
	private ProductListAdapter adapter = null;
	/**
	 * Request code passed to execute and compared in doBackGround and onTaskComplete to recognise
	 * the favourite-list response.
	 */
	private int CALL_FAVOURITE_LIST = 101;
	/**
	 * Page marker sent as "offset". It starts at 1, and after each successful response it takes
	 * the server's "offset" value. At 0 or less, for example when the key is missing and optInt
	 * returns 0, onScroll stops paging.
	 */
	private int offsetNo = 1;
	/**
	 * Row count worked out in initControl; onScroll only pages once the list holds more than this
	 * many rows plus one.
	 */
	int visibleChildCount = 0;
	boolean isRefreshing = false;
	private LinearLayout linearFooter = null;
	private ListView lstProductList = null;
	/**
	 * Set on item click so that onActivityCreated, on return from the detail screen, keeps the
	 * loaded rows and offset instead of reloading page one.
	 */
	private boolean isFromFragmentBackStackResult = false;
	private TextView txtNoData = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_product_list, container, false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (isFromFragmentBackStackResult) {
			isFromFragmentBackStackResult = false;
		} else {
			// Fresh entry: any kept rows are dropped and paging restarts at page one before the
			// request is sent.
			if (productLists.size() > 0) {
				productLists.clear();
			}
			offsetNo = 1;
			callFavouriteListsWS();
		}

		// The adapter is built over the same productLists instance, so rows appended in
		// onTaskComplete appear after notifyDataSetChanged.
		initControl(getView());
	}

	private void initControl(View v) {
		// Header bar manage
		((FavouriteFragmentActivity) getActivity()).setTextViewTextAndVisibility(true,
				getActivity().getString(R.string.favourite));
		((FavouriteFragmentActivity) getActivity()).setButtonBackVisibility(false);
		((FavouriteFragmentActivity) getActivity()).setButtonShareVisibility(false);
		((FavouriteFragmentActivity) getActivity()).setButtonLogoVisibility(false);

		((RelativeLayout) v.findViewById(R.id.relativeSort)).setVisibility(View.GONE);
		txtNoData = (TextView) v.findViewById(R.id.txtNoData);
		lstProductList = (ListView) v.findViewById(R.id.lstProductList);

		footerView = getActivity().getLayoutInflater().inflate(R.layout.list_load_more_footer, null);
		linearFooter = (LinearLayout) footerView.findViewById(R.id.linearFooter);

		adapter = new ProductListAdapter(getActivity(), this, getProductLists());
		lstProductList.setAdapter(adapter);
		lstProductList.setOnItemClickListener(this);
		lstProductList.setOnScrollListener(this);

		// Taken from the first and last visible positions when the controls are set up.
		visibleChildCount = (lstProductList.getLastVisiblePosition() - lstProductList.getFirstVisiblePosition()) + 1;
		setFootviewVisibility(false);
	}

	@Override
	public void onClick(View v) {
		// No click is handled; the id is read and discarded.
		v.getId();
	}

	@Override
	public void onStart() {
		super.onStart();
		((FavouriteFragmentActivity) getActivity()).setCurrentTopFragment(FRAG_NAME_FAVOURITE);
	}

	/* Favourite list call WS */
	private void callFavouriteListsWS() {
		try {
			int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
			String userId = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();
			Hashtable<String, String> table = new Hashtable<String, String>();
			String request = "";
			table.put("userid", userId);
			table.put("offset", "" + offsetNo);
			table.put("language_id", "" + languageId);
			// createJson wraps the table under the "listoffavourite" name; a null or empty result
			// sends no request and leaves isRefreshing unchanged.
			request = Utility.createJson(table, "listoffavourite");
			Utility.log(TAG, "Request : " + request);

			if (request != null && request.length() > 0) {
				// Set before the task starts, so onScroll won't start a second page load. It is
				// cleared when the favourite-list response arrives, whether it succeeded or failed.
				isRefreshing = true;
				BaseAsyncTask asyncTask = new BaseAsyncTask(getActivity());
				// false makes the task send the parameters as a POST body.
				asyncTask.setGet(false);
				asyncTask.setmCallback(this);
				asyncTask.setParameters(Utility.getPairs(request.toString()));
				asyncTask.execute("https://api.shop.example/iphone/webservice/listoffavourite/",
						String.valueOf(CALL_FAVOURITE_LIST));

				// Only the first page blocks with a progress dialog; later pages show the footer
				// instead, so rows already loaded stay usable.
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

	private void setFootviewVisibility(boolean isVisible) {
		if (linearFooter != null && isVisible == true) {
			// The footer is added only when the list has none, so repeated page loads don't stack
			// footers.
			if (lstProductList.getFooterViewsCount() <= 0) {
				lstProductList.addFooterView(footerView);
			}
			linearFooter.setVisibility(View.VISIBLE);
		} else if (linearFooter != null && isVisible == false) {
			linearFooter.setVisibility(View.GONE);
			// The footer is taken out of the list only once the server has returned a negative
			// offset; otherwise it stays attached but hidden.
			if (offsetNo < 0) {
				try {
					lstProductList.removeFooterView(linearFooter);
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/* Thread call */
	@Override
	public ClsResponse doBackGround(ClsResponse value) {
		// Only a successful favourite-list response is parsed; any other request code becomes
		// null, which onTaskComplete handles as a failure.
		if (value.getRequestCode() == CALL_FAVOURITE_LIST) {
			if (value.isSuccess()) {
				value = parsingResponse(value);
			}
		} else {
			value = null;
		}
		return value;
	}

	/* Web Call Response */
	@Override
	public void onTaskComplete(ClsResponse response) {
		// The footer is hidden for every outcome, success or failure.
		setFootviewVisibility(false);
		if (response != null && response.isSuccess()) {
			if (response.getRequestCode() == CALL_FAVOURITE_LIST) {
				// Appends the new page: with 10 rows shown and a page of 10 parsed, the list grows
				// to 20.
				getProductLists().addAll(parsedProductLists);
				if (getProductLists().size() > 0) {
					txtNoData.setVisibility(View.GONE);
				}
				adapter.setArrayList(getProductLists());
				adapter.notifyDataSetChanged();
				isRefreshing = false;
			}
			Utility.cancelProgress();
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
			// With rows already shown, the server message appears as an alert; with an empty list
			// it replaces the no-data text.
			if (response != null && response.getDispMessage() != null) {
				if (getProductLists().size() > 0) {
					txtNoData.setVisibility(View.GONE);
					Utility.showAlert(response.getDispMessage(), getActivity());
				} else {
					txtNoData.setVisibility(View.VISIBLE);
					txtNoData.setText(response.getDispMessage());
				}
			}
		}
	}

	/**
	 * Sets success only when the JSON "success" field equals 1; any other value becomes a failure
	 * carrying the server's "message".
	 */
	public ClsResponse parsingResponse(ClsResponse clsResponse) {

		if (clsResponse != null && clsResponse.getResult_String() != null) {
			try {
				JSONObject jsonObject = new JSONObject(clsResponse.getResult_String());
				int success = jsonObject.optInt("success");
				if (success == 1) {
					offsetNo = jsonObject.optInt("offset");
					// A fresh list for each page, so that onTaskComplete appends only this page's
					// rows.
					parsedProductLists = new ArrayList<ClsProductList>();
					JSONArray jAryData = jsonObject.optJSONArray("data");

					// A missing or empty "data" array still counts as success and appends nothing.
					if (jAryData != null && jAryData.length() > 0) {
						for (int i = 0; i < jAryData.length(); i++) {
							JSONObject jsonObj = jAryData.getJSONObject(i);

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

							// onTaskComplete appends them, so each page extends the list already loaded.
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
				// Malformed JSON is handed to Utility.getJsonEx to build the returned response.
				clsResponse = Utility.getJsonEx(clsResponse);
			}
		} else {
			// A response with no body fails with a fixed message, which onTaskComplete then shows.
			clsResponse.setSuccess(false);
			clsResponse.setDispMessage("Server is busy, Please try again.");
		}
		return clsResponse;
	}

	public ArrayList<ClsProductList> getProductLists() {
		return productLists;
	}

	public void setProductLists(ArrayList<ClsProductList> productLists) {
		this.productLists = productLists;
	}

	/**
	 * position indexes productLists. When isFavourite is "0" the row is removed; otherwise the
	 * like, favourite, count and like-total fields are copied over. If nullCheck fails, nothing
	 * changes, and the adapter is not notified here.
	 */
	public void updateListData(int position, ClsProductDetail clsProductDetail) {
		Utility.log(TAG, "favourite product list update called : " + clsProductDetail.getIsFavourite() + "  position : "
				+ position);
		if (Utility.nullCheck(clsProductDetail.getIsFavourite())) {
			if (clsProductDetail.getIsFavourite().trim().equalsIgnoreCase("0")) {
				getProductLists().remove(position);
			} else {
				ClsProductList clsProductList = getProductLists().get(position);

				clsProductList.setIsLike(clsProductDetail.getIsLike());
				clsProductList.setIsFavourite(clsProductDetail.getIsFavourite());
				clsProductList.setCount(clsProductDetail.getCount());
				clsProductList.setProductLike(clsProductDetail.getProductLike());
				getProductLists().set(position, clsProductList);
			}
			setProductLists(getProductLists());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// With first=10 and visible=8, lastInScreen is 18; when totalItemCount (footer included)
		// is also 18, the bottom has been reached.
		int lastInScreen = firstVisibleItem + visibleItemCount;
		if ((lastInScreen == totalItemCount) && getProductLists().size() - 1 > visibleChildCount && !(isRefreshing)
				&& offsetNo > 0)
			callFavouriteListsWS();
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Utility.log(TAG, "product list item click");
		// Positions at or past the row count, such as the footer row, are ignored.
		if (getProductLists().size() > position) {
			// Keeps the loaded list when the fragment comes back from the detail screen, so the
			// clicked position still points to the same row.
			isFromFragmentBackStackResult = true;
			ProductDetailFragment detailFragment = new ProductDetailFragment();
			detailFragment.setProductId((getProductLists().get(position)).getProductId());
			detailFragment.setListItemClickPosition(position);
			((FavouriteFragmentActivity) getActivity()).switchContent(detailFragment, null, true,
					String.valueOf(FRAG_NAME_FAVOURITE_PRODUCT_DETAIL));
		}
	}
}
