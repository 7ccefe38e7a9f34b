/*
 * Loads the shop's categories and then its recently added products from web services, and shows
 * them as a row of category labels above a paged product list. The category request starts in
 * onCreate. Its completion builds the label row and chains into the first product request. Each
 * later product page is requested by onScroll when the list end is reached. Parsing runs in
 * doBackGround and fills categoriesList or parsedProductList, and onTaskComplete then updates the
 * views. Taps open a category's product list or a product's detail screen through the host
 * activity.
 */
package com.norbelor.dmoshop.fragment.home;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelor.dmoshop.ApplicationDMO;
import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.adapter.ProductListAdapter;
import com.norbelor.dmoshop.adapter.RecentlyAddedProductListAdapter;
import com.norbelor.dmoshop.fragment.activity.HomeFragmentActivity;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.model.ClsCategory;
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

/**
 * The fragment is its own click, item-click, scroll and async-task listener, and it casts
 * getActivity() to HomeFragmentActivity throughout, so it only works inside that activity.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, KeyInterface, AsyncTaskCompleteListener<ClsResponse>,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    private static final String TAG = HomeFragment.class.getSimpleName();
    // ##_______________________________________Widgets_____________________________________##//
    private LinearLayout linearCategoryView;
    private ListView lstRecentlyAddedProduct;
    private RecentlyAddedProductListAdapter mAdapter;
    private ProductListAdapter adapter;

    // ##_______________________________________Object_____________________________________##//
    private static final int CALL_CATEGORY_LIST = 101;
    /**
     * Request codes travel as the second execute argument and come back through
     * ClsResponse.getRequestCode, which picks both the parser in doBackGround and the branch in
     * onTaskComplete.
     */
    private static final int CALL_RECENTLY_ADDED_PRODUCT_LIST = 102;

    private ArrayList<ClsCategory> categoriesList = new ArrayList<ClsCategory>();
    /**
     * Both adapters are built on this same list object, so appending to it and notifying refreshes
     * whichever adapter is currently set.
     */
    private ArrayList<ClsProductList> productList = new ArrayList<ClsProductList>();
    // A page's rows, parsed off the main thread; onTaskComplete adds them to the shown list.
    private ArrayList<ClsProductList> parsedProductList = new ArrayList<ClsProductList>();
    /**
     * Starts false, so the first adapter set is the RecentlyAddedProductListAdapter with
     * transparent 10dp gaps.
     */
    private boolean isListMode = false;
    private LinearLayout linearFooter = null;
    private View footerView;
    /**
     * Page offset sent with each product request and overwritten by the server's "offset" value. A
     * value above zero allows more pages, and a negative value also lets the footer be removed.
     */
    public int offsetNo = 1;
    /**
     * True while a product request is pending, which keeps onScroll from sending a second request
     * for the same page.
     */
    boolean isRefreshing = false;
    /**
     * Measured once in initControl and compared in onScroll against the product count, so that
     * paging only starts once there are more products than that.
     */
    int visibleChildCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request starts before the view exists, so its result can arrive before or after
        // initControl. For that reason both initControl and onTaskComplete build the category row.
        callCategoryListWS();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utility.log(TAG, "onCreateView");
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initControl needs the inflated view, which getView() returns only after onCreateView has
        // run.
        initControl(getView());
    }

    // ##_______________________________________METHOD____________________________________##//
    private void initControl(View v) {
        ((HomeFragmentActivity) getActivity()).setButtonBackVisibility(false);
        ((HomeFragmentActivity) getActivity()).setButtonLogoVisibility(false);
        ((HomeFragmentActivity) getActivity()).setTextViewTextAndVisibility(true, getString(R.string.home));
        ((HomeFragmentActivity) getActivity()).setButtonShareVisibility(true, R.drawable.selector_list_mode);
        linearCategoryView = (LinearLayout) v.findViewById(R.id.linearCategoryView);
        lstRecentlyAddedProduct = (ListView) v.findViewById(R.id.lstRecentlyAddedProduct);

        // The footer is inflated once and reused. setFootviewVisibility adds it to the list only
        // when the list has no footer yet.
        footerView = getActivity().getLayoutInflater().inflate(R.layout.list_load_more_footer, null);
        linearFooter = (LinearLayout) footerView.findViewById(R.id.linearFooter);
        // Must follow the list lookup above, because setFootviewVisibility reads the list's footer
        // count before anything else.
        setFootviewVisibility(false);
        setRecentAddedAdapter();
        // Builds the row from whatever categories are already parsed. If the category response
        // hasn't arrived yet, this adds nothing, and onTaskComplete rebuilds the row later.
        addCategoryViewInLinearLayout();
        lstRecentlyAddedProduct.setOnItemClickListener(this);
        lstRecentlyAddedProduct.setOnScrollListener(this);
        // Read while the list may not have been laid out yet, and never updated afterwards.
        visibleChildCount = lstRecentlyAddedProduct.getLastVisiblePosition() - lstRecentlyAddedProduct.getFirstVisiblePosition() + 1;
    }

    private void setRecentAddedAdapter() {
        // List mode uses ProductListAdapter with a full separator. Card mode uses
        // RecentlyAddedProductListAdapter with a transparent 10dp divider. A new adapter is
        // created on each call.
        if (isListMode) {
            lstRecentlyAddedProduct.setDivider(getActivity().getResources().getDrawable(R.drawable.bg_seperator_full));
            // Re-applies the height the list reports once the new divider drawable has been set.
            lstRecentlyAddedProduct.setDividerHeight(lstRecentlyAddedProduct.getDividerHeight());
            adapter = new ProductListAdapter(getActivity(), this, getProductList());
            lstRecentlyAddedProduct.setAdapter(adapter);
        } else {
            lstRecentlyAddedProduct.setDivider(getActivity().getResources().getDrawable(R.drawable.list_transperent_divider));
            int heightInPixel = Utility.convetDipToPixel(getActivity(), 10);
            lstRecentlyAddedProduct.setDividerHeight(heightInPixel);
            mAdapter = new RecentlyAddedProductListAdapter(getActivity(), getProductList());
            lstRecentlyAddedProduct.setAdapter(mAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.txtCategoryName:
            // The tag is the label's index in categoriesList, set in
            // addCategoryViewInLinearLayout.
            int position = (Integer) v.getTag();
            Utility.log(TAG, "===>Category position :: " + position);
            // Index 0 is the "All" entry that parsingResponse prepends, so tapping it keeps this
            // screen. For example, tag 3 opens the list for the fourth entry, which is the third
            // category from the server.
            if (position != 0)
                switchProductListFragment(getCategoriesList().get(position).getCategoryId(), getCategoriesList().get(position).getCategoryName());

            break;

        default:
            break;
        }
    }

    @Override
    public void onStart() {
        // Runs on every start, including a return from the back stack, so the activity again
        // records home as its top fragment.
        super.onStart();
        ((HomeFragmentActivity) getActivity()).setCurrentTopFragment(FRAG_NAME_HOME);
    }

    private void switchProductListFragment(String categoryId, String categoryName) {
        // Id and name are set on the new fragment before switchContent hands it to the activity.
        ProductListFragment listFragment = new ProductListFragment();
        listFragment.setCategoryId(categoryId);
        listFragment.setCategoryName(categoryName);
        ((HomeFragmentActivity) getActivity()).switchContent(listFragment, null, true, String.valueOf(FRAG_NAME_PRODUCT_LIST));
    }

    // ##_______________________________________Server_Call_____________________________________##//
    /** Calling the webservice to get the category data */
    private void callCategoryListWS() {
        // If any exception is thrown while building or starting the request, it is printed and
        // swallowed, so no request goes out and no progress dialog appears.
        try {
            int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
            Hashtable<String, String> table = new Hashtable<String, String>();
            table.put("language_id", languageId + "");
            String json = Utility.createJson(table, "list_category");
            Utility.log(TAG, "Request : " + json);

            if (json != null && json.length() > 0) {
                BaseAsyncTask asyncTask = new BaseAsyncTask(getActivity());
                asyncTask.setGet(false);
                asyncTask.setmCallback(this);
                asyncTask.setParameters(Utility.getPairs(json));
                // The second element carries the request code as a string, and it returns on the
                // ClsResponse for routing.
                asyncTask.execute(new String[] { "https://www.storefront.example/iphone/webservice/listcategory/", String.valueOf(CALL_CATEGORY_LIST) });
                // The dialog stays open through the chained product request and is closed in the
                // product branches of onTaskComplete.
                Utility.showProgress(null, getActivity());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Calling the webservice to get the recently added product list data */
    public void callRecentlyAddedProductListWS() {
        Utility.log(TAG, "callRecentlyAddedProductListWS");

        try {
            int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
            // Hashtable.put throws NullPointerException on a null value. If either preference here
            // comes back null, the catch below swallows it, and no request is sent.
            String userId = ApplicationDMO.preferenceData.getValueFromKey("userid");
            String deviceId = ApplicationDMO.preferenceData.getValueFromKey("deviceId");

            Hashtable<String, String> table = new Hashtable<String, String>();
            table.put("language_id", languageId + "");
            table.put("userid", userId);
            table.put("deviceid", deviceId);
            table.put("offset", "" + offsetNo);

            String json = Utility.createJson(table, "recently_added_products");
            Utility.log(TAG, "Request : " + json);

            if (json != null && json.length() > 0) {
                // Set before execute and cleared only by onTaskComplete, so scrolling can't start
                // overlapping page loads.
                isRefreshing = true;
                BaseAsyncTask asyncTask = new BaseAsyncTask(getActivity());
                asyncTask.setGet(false);
                asyncTask.setmCallback(this);
                asyncTask.setParameters(Utility.getPairs(json));
                asyncTask.execute(new String[] { "https://www.storefront.example/iphone/webservice/getrecent/", String.valueOf(CALL_RECENTLY_ADDED_PRODUCT_LIST) });
                // The first page (offset 1) uses the progress dialog, while each later page shows
                // the load-more footer at the list end.
                if (offsetNo != 1)
                    setFootviewVisibility(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ClsResponse doBackGround(ClsResponse clsResponse) {
        // A successful response is replaced by the parser's result, which may flip it to failed.
        // An unknown code returns null, and onTaskComplete ignores null.
        if (clsResponse.getRequestCode() == CALL_CATEGORY_LIST) {
            if (clsResponse.isSuccess()) {
                clsResponse = parsingResponse(clsResponse);
            }
        } else if (clsResponse.getRequestCode() == CALL_RECENTLY_ADDED_PRODUCT_LIST) {
            if (clsResponse.isSuccess()) {
                clsResponse = parsingRecentlyAddedProductResponse(clsResponse);
            }
        } else
            clsResponse = null;
        return clsResponse;
    }

    @Override
    public void onTaskComplete(ClsResponse clsResponse) {
        if (clsResponse != null && clsResponse.isSuccess()) {
            if (clsResponse.getRequestCode() == CALL_CATEGORY_LIST) {
                addCategoryViewInLinearLayout();
                // Category success goes straight on to the first product page, so both requests
                // always run in sequence and never in parallel.
                callRecentlyAddedProductListWS();
                return;
            } else if (clsResponse.getRequestCode() == CALL_RECENTLY_ADDED_PRODUCT_LIST) {
                // Appends instead of replacing. For example, 10 rows shown plus a parsed page of
                // 10 gives 20 rows, and parsedProductList is replaced on the next parse.
                getProductList().addAll(parsedProductList);
                notifyRecentlyAddedList();
                setFootviewVisibility(false);
                isRefreshing = false;
                if (Utility.checkProgressOpen())
                    Utility.cancelProgress();

                return;
            }
        } else if (clsResponse != null && clsResponse.getDispMessage() != null) {
            // A failed category load still leads to product loading, with no alert. Only product
            // failures show the server message.
            if (clsResponse.getRequestCode() == CALL_CATEGORY_LIST)
                callRecentlyAddedProductListWS();
            else {
                // Clearing the flag lets a later scroll retry the same offset, since offsetNo was
                // not changed by a failed parse.
                isRefreshing = false;
                Utility.showAlert(clsResponse.getDispMessage(), getActivity());
                Utility.cancelProgress();
            }
            return;
        }

    }

    /**
     * Both adapters may exist after a mode toggle, so each one that was ever created is notified.
     */
    private void notifyRecentlyAddedList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    // ##_______________________________________PARSING_____________________________________##//
    public ClsResponse parsingResponse(ClsResponse clsResponse) {
        if (clsResponse != null && clsResponse.getResult_String() != null) {
            try {
                JSONObject jsnObj = new JSONObject(clsResponse.getResult_String());
                // optInt returns 0 when "success" is missing, which sends the response to the
                // failure branch with the server's "message".
                int success = jsnObj.optInt("success");
                if (success == 1) {
                    // == Categories Parsing == //
                    JSONArray jsnAryCateGory = jsnObj.getJSONArray("data");
                    // The shared list is emptied before parsing. If a JSONException occurs below,
                    // it stays empty instead of keeping the earlier categories.
                    setCategoriesList(new ArrayList<ClsCategory>());
                    ArrayList<ClsCategory> arrayListCategory = new ArrayList<ClsCategory>();
                    // Synthetic "All" entry with id -2 and an empty subcategory list, always at
                    // index 0, which onClick skips.
                    ClsCategory clsCategory = new ClsCategory();
                    clsCategory.setCategoryId("-2");
                    clsCategory.setCategoryName("All");
                    clsCategory.setSubCategoryList(new ArrayList<ClsSubCategory>());
                    arrayListCategory.add(clsCategory);

                    for (int i = 0; i < jsnAryCateGory.length(); i++) {
                        JSONObject jsnObjCategory = jsnAryCateGory.getJSONObject(i);

                        ClsCategory objCategory = new ClsCategory();
                        objCategory.setCategoryId(jsnObjCategory.optString("CategoryId"));
                        objCategory.setCategoryName(jsnObjCategory.optString("CategoryName"));

                        // == Sub-Categories Parsing == //
                        JSONArray jsnArySubCategory = jsnObjCategory.getJSONArray("SubCategory");
                        // getJSONArray throws when "SubCategory" is missing, which fails the whole
                        // response. An empty array leaves the category's subcategory list unset
                        // here.
                        if (jsnArySubCategory != null && jsnArySubCategory.length() > 0) {

                            ArrayList<ClsSubCategory> arrayListSubCategory = new ArrayList<ClsSubCategory>();
                            for (int j = 0; j < jsnArySubCategory.length(); j++) {
                                JSONObject jsnObjSubCategory = jsnArySubCategory.getJSONObject(j);

                                ClsSubCategory subCategory = new ClsSubCategory();
                                subCategory.setSubCategoryId(jsnObjSubCategory.optString("SubCategoryId"));
                                subCategory.setSubCategoryName(jsnObjSubCategory.optString("SubCategoryName"));
                                arrayListSubCategory.add(subCategory);
                            }
                            objCategory.setSubCategoryList(arrayListSubCategory);
                        }
                        arrayListCategory.add(objCategory);
                    }
                    setCategoriesList(arrayListCategory);
                    clsResponse.setSuccess(true);
                } else {
                    clsResponse.setSuccess(false);
                    clsResponse.setDispMessage(jsnObj.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Any JSON error is turned into a failed response by Utility.getJsonEx.
                clsResponse = Utility.getJsonEx(clsResponse);
            }
        } else {
            // With no result string, the response is marked failed with a fixed busy message.
            clsResponse.setSuccess(false);
            clsResponse.setDispMessage("Server is busy, Please try again.");
        }
        return clsResponse;
    }

    // == Product List Methods == //
    private int GetPixelFromDips(float dips) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale + 0.5f);
    }

    public ClsResponse parsingRecentlyAddedProductResponse(ClsResponse clsResponse) {
        if (clsResponse != null && clsResponse.getResult_String() != null) {
            try {
                JSONObject jsnObj = new JSONObject(clsResponse.getResult_String());
                int success = jsnObj.optInt("success");
                if (success == 1) {

                    // For example, a response offset of 2 makes the next request send 2. A missing
                    // offset gives 0, which stops onScroll paging without removing the footer.
                    offsetNo = jsnObj.optInt("offset");

                    // == Product Parsing == //
                    parsedProductList = new ArrayList<ClsProductList>();
                    ClsProductList clsProductList = null;
                    // optJSONArray returns null for a missing "data" key. That case still counts
                    // as success, with an empty page that appends nothing.
                    JSONArray jAryData = jsnObj.optJSONArray("data");
                    if (jAryData != null && jAryData.length() > 0) {
                        for (int i = 0; i < jAryData.length(); i++) {
                            JSONObject jsonObj = jAryData.getJSONObject(i);
                            clsProductList = new ClsProductList();
                            clsProductList.setProductId(jsonObj.optString("id"));
                            clsProductList.setProductName(jsonObj.optString("name"));
                            clsProductList.setProductSku(jsonObj.optString("sku"));
                            clsProductList.setProductThumb(jsonObj.optString("image"));
                            clsProductList.setProductDescription(jsonObj.optString("description"));
                            clsProductList.setProductPrice(jsonObj.optString("price"));
                            clsProductList.setProductSpecialPrice(jsonObj.optString("special_price"));
                            clsProductList.setProductHtmlurl(jsonObj.optString("product_url"));
                            clsProductList.setProductLike(jsonObj.optString("like"));
                            clsProductList.setIsLike(jsonObj.optString("isLike"));
                            clsProductList.setIsFavourite(jsonObj.optString("isFavourite"));
                            clsProductList.setCount(jsonObj.optString("count"));
                            parsedProductList.add(clsProductList);
                        }
                    }
                    clsResponse.setSuccess(true);
                } else {
                    clsResponse.setSuccess(false);
                    clsResponse.setDispMessage(jsnObj.optString("message"));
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

    public void updateListData(int sequence, ActionBar.LayoutParams layoutParams) {

    }

    public ArrayList<ClsProductList> getProductList() {
        return productList;
    }

    public void setProductList(ArrayList<ClsProductList> productList) {
        this.productList = productList;
    }

    /**
     * Copies the like, favourite and count state from a detail screen back into the row object in
     * place. position must be a valid productList index, or get throws IndexOutOfBoundsException,
     * and no adapter is notified here.
     */
    public void updateListData(int position, ClsProductDetail clsProductDetail) {
        Utility.log(TAG, "product list update called.");
        ClsProductList clsProductList = getProductList().get(position);
        clsProductList.setIsLike(clsProductDetail.getIsLike());
        clsProductList.setIsFavourite(clsProductDetail.getIsFavourite());
        clsProductList.setCount(clsProductDetail.getCount());
        clsProductList.setProductLike(clsProductDetail.getProductLike());
        getProductList().set(position, clsProductList);
        setProductList(getProductList());
    }

    @SuppressLint("NewApi")
    private void addCategoryViewInLinearLayout() {
        if (linearCategoryView != null) {
            // The row is rebuilt from scratch on each call, so the second call (after categories
            // load) doesn't duplicate labels.
            if (linearCategoryView.getChildCount() > 0) {
                linearCategoryView.removeAllViews();
            }

            if (getCategoriesList() != null && getCategoriesList().size() > 0) {
                for (int iCategory = 0; iCategory < getCategoriesList().size(); iCategory++) {
                    View inflatedLayout = LayoutInflater.from(getActivity()).inflate(R.layout.item_category_list, null, false);
                    LinearLayout linearItemView = (LinearLayout) inflatedLayout.findViewById(R.id.linearItemView);
                    TextView txtCategoryName = (TextView) inflatedLayout.findViewById(R.id.txtCategoryName);
                    View viewSelected = inflatedLayout.findViewById(R.id.viewSelected);
                    // Only the first label, the "All" entry, shows the selection marker.
                    viewSelected.setVisibility((iCategory == 0) ? View.VISIBLE : View.INVISIBLE);
                    
                    String categoryId = getCategoriesList().get(iCategory).getCategoryId();
                    // An id equal to -1 gets button styling, and every other id, including "All"
                    // with -2, gets a transparent background. A non-numeric id that passes
                    // nullCheck makes Float.parseFloat throw NumberFormatException.
                    if(Utility.nullCheck(categoryId) && (Float.parseFloat(categoryId) == -1.0F)) {
                    	linearItemView.setBackground(getActivity().getResources().getDrawable(R.drawable.selector_color_btn_create_account));
                    	txtCategoryName.setTextColor(getActivity().getResources().getColor(R.color.selector_white));
                    }
                    else {
                    	linearItemView.setBackgroundColor(getActivity().getResources().getColor(android.R.color.transparent));
                    	txtCategoryName.setTextColor(getActivity().getResources().getColor(R.color.text_color_dark_gray));
					}

                    ClsCategory clsCategory = getCategoriesList().get(iCategory);
                    txtCategoryName.setText((Utility.nullCheck(clsCategory.getCategoryName())) ? clsCategory.getCategoryName() : "");
                    // The index stored here is what onClick reads back to find the category.
                    txtCategoryName.setTag(iCategory);
                    txtCategoryName.setOnClickListener(this);
                    linearCategoryView.addView(inflatedLayout);
                }
            }
        }
    }

    public ArrayList<ClsCategory> getCategoriesList() {
        return categoriesList;
    }

    public void setCategoriesList(ArrayList<ClsCategory> categoriesList) {
        this.categoriesList = categoriesList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switchProductDetailFragment(position);
    }

    private void switchProductDetailFragment(int clickedPosition) {
        // Ignores positions past the products, such as the footer row. With 20 products, the
        // footer at position 20 fails 20 > 20 and is skipped.
        if (getProductList().size() > clickedPosition) {
            ProductDetailFragment detailFragment = new ProductDetailFragment();
            detailFragment.setProductId(getProductList().get(clickedPosition).getProductId());
            // The clicked index lets the detail screen's state be written back through
            // updateListData(int, ClsProductDetail).
            detailFragment.setListItemClickPosition(clickedPosition);
            ((HomeFragmentActivity) getActivity()).switchContent(detailFragment, null, true, String.valueOf(FRAG_NAME_PRODUCT_DETAIL));
        }
    }

    /** Show / hide footer */
    private void setFootviewVisibility(boolean isVisible) {
        Utility.log(TAG, "footer cnt" + lstRecentlyAddedProduct.getFooterViewsCount());
        // The footer is added only when none is attached, and then made visible. Hiding only sets
        // it to GONE unless paging has ended.
        if (linearFooter != null && isVisible) {
            if (lstRecentlyAddedProduct.getFooterViewsCount() <= 0)
                lstRecentlyAddedProduct.addFooterView(footerView);
            linearFooter.setVisibility(View.VISIBLE);
        }

        else if (linearFooter != null && !isVisible) {
            linearFooter.setVisibility(View.GONE);
            // Removal is tried only when offsetNo is negative, the same state in which onScroll
            // stops requesting pages. A ClassCastException from removeFooterView is caught and
            // printed.
            if (offsetNo < 0) {
                try {
                    lstRecentlyAddedProduct.removeFooterView(linearFooter);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /** Called on mode change click */
    public void listModeChangeOnClick() {
        // Flips the mode and sets a fresh adapter on the same productList, so the loaded rows
        // carry over to the new layout.
        isListMode = !isListMode;
        setRecentAddedAdapter();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, first visible 15, with 6 visible and 21 total items (including the footer),
        // gives 21 == 21, so the end of the list is on screen.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        // A request is sent only when the end of the list is shown, the products outnumber
        // visibleChildCount + 1, no request is pending, and the server's last offset was positive.
        if (lastInScreen == totalItemCount && getProductList().size() - 1 > visibleChildCount && !isRefreshing && offsetNo > 0) {
            callRecentlyAddedProductListWS();
        }

    }

}
