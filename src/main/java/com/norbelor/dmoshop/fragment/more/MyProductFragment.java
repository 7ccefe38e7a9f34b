/*
 * Shows the signed-in user's products in a paged list that loads more as the user scrolls.
 * onCreate starts the first request before any view exists, and callMyProductListWS posts the user
 * id, offset, language and device id. The background task hands the reply to doBackGround, which
 * parses it off the main thread into parsedProductLists. onTaskComplete then appends that page to
 * productLists on the main thread, refreshes the adapter and clears isRefreshing. onScroll asks
 * for the next page, using the offset the server returned, when the last row comes into view;
 * tapping a row opens its detail screen, and updateListData writes like and favourite changes back
 * into one row.
 */
package com.norbelor.dmoshop.fragment.more;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norbelor.dmoshop.ApplicationDMO;
import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.adapter.ProductListAdapter;
import com.norbelor.dmoshop.fragment.activity.MoreFragmentActivity;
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

public class MyProductFragment extends Fragment implements KeyInterface, View.OnClickListener, AsyncTaskCompleteListener<ClsResponse>, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private static final String TAG = MyProductFragment.class.getSimpleName();
    /**
     * Request code given to the task with each call, and compared in doBackGround and
     * onTaskComplete to recognise this fragment's reply.
     */
    private int CALL_MY_PRODUCT = 101;
    /**
     * Page offset sent with each request; it starts at 1 and is replaced by the server's "offset"
     * after each successful page. A value of 0 or below stops onScroll from paging, and a negative
     * value also lets setFootviewVisibility remove the footer.
     */
    private int offsetNo = 1;
    /**
     * Visible row count taken once in initControls, as the last visible position minus the first
     * plus one; onScroll pages only while the list holds more than this many rows plus one.
     */
    int visibleChildCount = 0;
    /**
     * Set just before a request starts and cleared when the request completes, shown or failed.
     * It keeps onScroll from starting a second request while one is running.
     */
    boolean isRefreshing = false;
    /**
     * Load-more footer, inflated once in initControls and attached to the list only when a later
     * page starts loading.
     */
    private View footerView;

    private ArrayList<ClsProductList> productLists = new ArrayList<ClsProductList>();
    // A page's rows, parsed off the main thread; onTaskComplete adds them to productLists.
    private ArrayList<ClsProductList> parsedProductLists = new ArrayList<ClsProductList>();

    private ProductListAdapter adapter = null;

    private LinearLayout linearFooter = null;
    private ListView lstProductList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callMyProductListWS();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MoreFragmentActivity) getActivity()).setCurrentTopFragment(FRAGMENT_NAME_MY_PRODUCT_LIST);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_product_list, container, false);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initControls(getView());
    }

    private void initControls(View root) {

        root.findViewById(R.id.relativeSort).setVisibility(View.GONE);

        ((MoreFragmentActivity) getActivity()).setButtonBackVisibility(true);
        ((MoreFragmentActivity) getActivity()).setButtonLogoVisibility(false);
        ((MoreFragmentActivity) getActivity()).setTextViewTextAndVisibility(true, getActivity().getString(R.string.my_products));
        ((MoreFragmentActivity) getActivity()).setButtonShareVisibility(false);
        ((MoreFragmentActivity) getActivity()).setUploadImageVisibility(false);

        lstProductList = (ListView) root.findViewById(R.id.lstProductList);

        // The adapter is built over the same productLists instance that onTaskComplete appends to.
        adapter = new ProductListAdapter(getActivity(), this, getProductLists());

        // Inflated without a parent, so it gets layout params only when addFooterView attaches it.
        footerView = getActivity().getLayoutInflater().inflate(R.layout.list_load_more_footer, null);
        linearFooter = (LinearLayout) footerView.findViewById(R.id.linearFooter);
        // Only hides the footer's inner layout here; the footer is not attached yet, so nothing is
        // added or removed.
        setFootviewVisibility(false);

        lstProductList.setAdapter(adapter);
        lstProductList.setOnItemClickListener(this);
        lstProductList.setOnScrollListener(this);
        visibleChildCount = (lstProductList.getLastVisiblePosition() - lstProductList.getFirstVisiblePosition()) + 1;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            default:
                break;
        }
    }

    /**
     * Showing attaches the footer at most once, when the list has no footer yet, and makes its
     * inner layout visible. Hiding makes the inner layout gone but detaches it only when offsetNo
     * is negative; otherwise it stays attached, taking no space, ready for the next page.
     */
    private void setFootviewVisibility(boolean isVisible) {
        if (linearFooter != null && isVisible) {
            if (lstProductList.getFooterViewsCount() <= 0)
                lstProductList.addFooterView(footerView);
            linearFooter.setVisibility(View.VISIBLE);
        } else if (linearFooter != null && !isVisible) {
            linearFooter.setVisibility(View.GONE);
            if (offsetNo < 0) {
                try {
                    lstProductList.removeFooterView(linearFooter);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // product list webservice
    private void callMyProductListWS() {
        try {

            // All three come from app preferences; "languageId" is read as an int and sent as
            // text.
            String deviceId = ApplicationDMO.preferenceData.getValueFromKey("deviceId");
            int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
            String userId = ApplicationDMO.preferenceData.getValueFromKey("userid");

            Utility.log(TAG, "deviceID languageId :: " + deviceId + "  " + languageId + " " + userId);

            Hashtable<String, String> ht = new Hashtable<>();

            ht.put("userid", userId);
            ht.put("offset", "" + offsetNo);
            ht.put("language_id", languageId + "");
            ht.put("Deviceid", deviceId);

            String request = Utility.createJson(ht, "myproducts");
            Utility.log(TAG, "Request : " + request);

            // Only a non-empty request starts the task, and isRefreshing is set before execute so
            // scroll events during the call cannot start a second one.
            if (request != null && request.length() > 0) {
                isRefreshing = true;
                BaseAsyncTask asyncTask = new BaseAsyncTask(getActivity());
                asyncTask.setGet(false);
                asyncTask.setmCallback(this);
                asyncTask.setParameters(Utility.getPairs(request.toString()));
                // The request code travels as the second argument so the reply can be matched
                // later.
                asyncTask.execute("https://www.store.example/iphone/webservice/myproducts/", String.valueOf(CALL_MY_PRODUCT));

                // first page shows the progress dialog, later pages the list footer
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

    @Override
    public ClsResponse doBackGround(ClsResponse response) {
        if (response.getRequestCode() == CALL_MY_PRODUCT) {

            if (response.isSuccess()) {
                return parsingResponse(response);
            }
        } else
            return null;

        return response;
    }

    @Override
    public void onTaskComplete(ClsResponse response) {

        // Runs for every outcome; when the server's last offset was negative this also detaches
        // the footer.
        setFootviewVisibility(false);

        if (response != null && response.isSuccess()) {

            if (response.getRequestCode() == CALL_MY_PRODUCT) {
                // Appends rather than replaces, so pages build up in arrival order;
                // parsedProductLists holds only the newest page.
                getProductLists().addAll(parsedProductLists);
                adapter.setArrayList(getProductLists());
                adapter.notifyDataSetChanged();
                isRefreshing = false;
            }
            Utility.cancelProgress();
        } else {
            // Failures and null replies also clear isRefreshing, so the next scroll to the end can
            // retry; an alert appears only when a message exists and the fragment is attached.
            isRefreshing = false;
            Utility.cancelProgress();
            if (response != null && response.getDispMessage() != null && getActivity() != null)
                Utility.showAlert(response.getDispMessage(), getActivity());
        }
    }

    /**
     * Gathers one ClsProductList per "data" element for onTaskComplete to add to productLists. A
     * missing or empty array adds
     * nothing and still counts as success. JSON errors are handed to Utility.getJsonEx.
     */
    public ClsResponse parsingResponse(ClsResponse response) {
        try {

            if (response == null || response.getResult_String() == null) {

                response.setSuccess(false);
                response.setDispMessage("Server is busy, Please try again.");
                return response;
            }

            JSONObject jResult = new JSONObject(response.getResult_String());

            // optInt gives 0 when "success" is missing or not a number, so such replies fail and
            // report "message", which is an empty string if absent.
            int success = jResult.optInt("success");
            String message = jResult.optString("message");

            if (success == 1) {

                // The server sets the next offset; a missing key gives 0, which stops further
                // paging. Example: a reply with offset 2 makes the next request send "2".
                offsetNo = jResult.optInt("offset");
                // A fresh list for each successful reply, so onTaskComplete adds only this page's
                // rows.
                parsedProductLists = new ArrayList<ClsProductList>();

                JSONArray jAryData = jResult.optJSONArray("data");

                int length;
                if (jAryData != null && jAryData.length() > 0) {

                    length = jAryData.length();

                    for (int i = 0; i < length; i++) {
                        // getJSONObject throws JSONException for an element that is not an object,
                        // which sends the whole reply to Utility.getJsonEx.
                        JSONObject jObjData = jAryData.getJSONObject(i);

                        ClsProductList productList = new ClsProductList();

                        // Every field is read with optString, so a missing key becomes an empty
                        // string rather than an error.
                        productList.setProductId(jObjData.optString("id"));
                        productList.setProductName(jObjData.optString("name"));
                        productList.setProductDescription(jObjData.optString("description"));
                        productList.setProductPrice(jObjData.optString("price"));
                        productList.setProductLike(jObjData.optString("like"));
                        productList.setProductThumb(jObjData.optString("image"));
                        productList.setProductSpecialPrice(jObjData.optString("special_price"));
                        productList.setProductSku(jObjData.optString("sku"));
                        productList.setIsLike(jObjData.optString("isLike"));
                        productList.setIsFavourite(jObjData.optString("isFavourite"));
                        productList.setCount(jObjData.optString("count"));

                        parsedProductLists.add(productList);
                    }
                }

                response.setSuccess(true);
            } else {
                response.setSuccess(false);
                response.setDispMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            response = Utility.getJsonEx(response);
        }
        return response;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index just past the last visible row, counting footer rows in totalItemCount. Example:
        // first 5 with 8 visible gives 13, so a total of 13 means the end is on screen.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        if (lastInScreen == totalItemCount) {
            // Pages only when the list has more than visibleChildCount plus one rows, no request
            // is running and the last offset is positive.
            if (((productLists.size() - 1) > visibleChildCount) && !isRefreshing && offsetNo > 0) {
                callMyProductListWS();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Utility.log(TAG, "product list item click");

        // Positions at or past the end of productLists, such as the footer row, are ignored.
        if (getProductLists().size() > position) {
            ProductDetailFragment productDetailFragment = new ProductDetailFragment();
            productDetailFragment.setProductId(getProductLists().get(position).getProductId());
            // The detail screen is given the row index, the same index updateListData takes.
            productDetailFragment.setListItemClickPosition(position);

            ((MoreFragmentActivity) getActivity()).switchContent(productDetailFragment, null, true, String.valueOf(FRAGMENT_NAME_MY_PRODUCT_DETAIL));
        }
    }

    public ArrayList<ClsProductList> getProductLists() {
        return productLists;
    }

    public void setProductLists(ArrayList<ClsProductList> productLists) {
        this.productLists = productLists;
    }

    /**
     * Copies the like flag, favourite flag, count and like count from a detail into the row at
     * position; a position outside productLists makes get throw IndexOutOfBoundsException. The row
     * is changed in place, so set stores the same instance again, and the adapter is not notified
     * here.
     */
    public void updateListData(int position, ClsProductDetail productDetail) {
        Utility.log(TAG, "search product list update called.");
        ClsProductList productList = getProductLists().get(position);
        productList.setIsLike(productDetail.getIsLike());
        productList.setIsFavourite(productDetail.getIsFavourite());
        productList.setCount(productDetail.getCount());
        productList.setProductLike(productDetail.getProductLike());

        getProductLists().set(position, productList);
        setProductLists(getProductLists());
    }
}
