/*
 * Shows a product's ratings and reviews: a header with the product's name, price, average rating
 * and review count, a paged list of comments, and a dialog for posting a new review. onCreate
 * sends the first getcomments request before any view exists. doBackGround parses each reply into
 * clsProductDetail and parsedCommentLists, and onTaskComplete then fills the header and appends
 * the page to the list. offsetNo carries the next page number from one reply to the next request,
 * and isRefreshing keeps onScroll from sending another request while one is pending. Callers must
 * set the product id and product detail before the fragment is created, because the first request
 * and its parsing use both.
 */
package com.norbelor.dmoshop.fragment.home;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelor.dmoshop.ApplicationDMO;
import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.adapter.RatingListAdapter;
import com.norbelor.dmoshop.fragment.activity.FavouriteFragmentActivity;
import com.norbelor.dmoshop.fragment.activity.HomeFragmentActivity;
import com.norbelor.dmoshop.fragment.activity.MoreFragmentActivity;
import com.norbelor.dmoshop.fragment.activity.SearchFragmentActivity;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.model.ClsCommentList;
import com.norbelor.dmoshop.model.ClsProductDetail;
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
 * Acts as its own click, scroll, web-service and alert-button listener, so every callback below
 * shares the fields of one instance.
 */
public class ProductRatingFragment extends Fragment implements View.OnClickListener, KeyInterface, AsyncTaskCompleteListener<ClsResponse>, AbsListView.OnScrollListener, OnDialogClick{
	
	/**
	 * Sent as "productid" in both the list request and the add-comment request; it must be set
	 * before onCreate runs.
	 */
	private String productId;
	private final static String TAG = ProductRatingFragment.class.getSimpleName();
	
	// Field
	int visibleChildCount  = 0;
	/**
	 * Holds every page loaded so far; the adapter is built on this list, and onTaskComplete
	 * appends each new page to it.
	 */
	private ArrayList<ClsCommentList> commentLists = new ArrayList<ClsCommentList>();
	// A page's comments, parsed off the main thread; onTaskComplete adds them to the shown list.
	private ArrayList<ClsCommentList> parsedCommentLists = new ArrayList<ClsCommentList>();
	private RatingListAdapter adapter = null;
	private ListView lstComment = null;
	private TextView txtProductName = null, txtProductPrice = null, txtRating = null;
	private RatingBar ratingBarHeader = null;
	private TextView txtUserReviewsCnt = null, txtDialogSend = null;
	private EditText edtDialogThoughts = null, edtDialogNickName = null, edtDialogSummery = null;
	private RatingBar ratingbarDialog = null;
	/**
	 * Request code that onDialogPositiveClick answers by sending the host activity back.
	 */
	private static final int DIALOG_CODE_WS_RESPONSE = 1001;
	
	/**
	 * offsetNo starts at 1, which marks the first page; each successful list reply replaces it
	 * with the server's "offset". The other two values are request codes sent with each call and
	 * matched against getRequestCode in the callbacks.
	 */
	private int offsetNo = 1, CALL_COMMENT_LIST = 101, CALL_ADD_COMMENT = 102;
	/**
	 * Inflated once, but attached to the list only when a later page starts loading.
	 */
	private View footerView = null;
	private LinearLayout linearFooter = null;
	/**
	 * True from the moment a request is sent until its reply is handled; onScroll sends nothing
	 * while it is set.
	 */
	boolean isRefreshing = false;
	/**
	 * Written by parsingResponse and read by setHeaderValue; it must be non-null before the first
	 * list reply is parsed.
	 */
	private ClsProductDetail clsProductDetail = null;
	
	/**
	 * The add-comment dialog currently shown, kept so the send click can dismiss it.
	 */
	private Dialog dialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Sent before the view exists; offsetNo is still 1 here, so only the full-screen progress
		// is shown and the list views are not touched.
		callCommentListsWS();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_rating_and_review, container, false);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The view hierarchy from onCreateView is ready here, so the controls can be looked up and
		// bound.
		initControl(getView());
	}
	
	private void initControl(View v){
		
		// Sets up the title bar of whichever of the four host activities holds this fragment; any
		// other host is left unchanged.
		if(getActivity() instanceof HomeFragmentActivity){
			((HomeFragmentActivity)getActivity()).setButtonBackVisibility(true);
			((HomeFragmentActivity)getActivity()).setButtonLogoVisibility(false);
			((HomeFragmentActivity)getActivity()).setButtonShareVisibility(false, R.drawable.selector_share);
			((HomeFragmentActivity)getActivity()).setTextViewTextAndVisibility(true, getActivity().getResources().getString(R.string.ratings_reviews));
		}else if(getActivity() instanceof SearchFragmentActivity){
			((SearchFragmentActivity)getActivity()).setButtonBackVisibility(true);
			((SearchFragmentActivity)getActivity()).setButtonLogoVisibility(false);
			((SearchFragmentActivity)getActivity()).setButtonShareVisibility(false);
			((SearchFragmentActivity)getActivity()).setTextViewTextAndVisibility(true, getActivity().getResources().getString(R.string.ratings_reviews));
			((SearchFragmentActivity)getActivity()).setAdvancedSearchTextViewVisibility(false, "");
		}else if(getActivity() instanceof FavouriteFragmentActivity){
			((FavouriteFragmentActivity)getActivity()).setButtonBackVisibility(true);
			((FavouriteFragmentActivity)getActivity()).setButtonLogoVisibility(false);
			((FavouriteFragmentActivity)getActivity()).setButtonShareVisibility(false);
			((FavouriteFragmentActivity)getActivity()).setTextViewTextAndVisibility(true, getActivity().getResources().getString(R.string.ratings_reviews));
		}else if(getActivity() instanceof MoreFragmentActivity){
			((MoreFragmentActivity)getActivity()).setButtonBackVisibility(true);
			((MoreFragmentActivity)getActivity()).setButtonLogoVisibility(false);
			((MoreFragmentActivity)getActivity()).setButtonShareVisibility(false);
			((MoreFragmentActivity)getActivity()).setTextViewTextAndVisibility(true, getActivity().getResources().getString(R.string.ratings_reviews));
			((MoreFragmentActivity)getActivity()).setUploadImageVisibility(false);
		}
		
		lstComment = (ListView) v.findViewById(R.id.lstComment);
		RelativeLayout relativeAddComments = (RelativeLayout) v.findViewById(R.id.relativeAddComments);
		relativeAddComments.setOnClickListener(this);
		
		//Adapter and added the adapter to list view
		adapter = new RatingListAdapter(getActivity(), getCommentLists());
		// The header is added before setAdapter, which older ListView versions require.
		addHeaderView();
		addFooterView();
		// linearFooter exists at this point, so hiding it is safe; the footer is not yet part of
		// the list.
		setFootviewVisibility(false);
		lstComment.setAdapter(adapter);
		lstComment.setOnScrollListener(this);
		// Taken once, right after the adapter is set, and used by onScroll as the minimum list
		// size before another page is requested.
		visibleChildCount = lstComment.getLastVisiblePosition() - lstComment.getFirstVisiblePosition() + 1;
	}
	
	// Add footer view
	private void addFooterView(){
		
		// Inflated with no parent; setFootviewVisibility attaches it when a later page is
		// requested.
		footerView = getActivity().getLayoutInflater().inflate(R.layout.list_load_more_footer, null);
		linearFooter = (LinearLayout) footerView.findViewById(R.id.linearFooter);
	}
	
	// Add header view
	private void addHeaderView(){
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated against lstComment with attach false, so the header gets list layout params
		// without being added twice.
		final ViewGroup header = (ViewGroup) inflater.inflate(R.layout.rating_and_reviw_header, lstComment, false);
		
		txtProductName = (TextView) header.findViewById(R.id.txtProductName);
		txtProductPrice = (TextView) header.findViewById(R.id.txtProductPrice);
		txtRating = (TextView) header.findViewById(R.id.txtRating);
		ratingBarHeader = (RatingBar) header.findViewById(R.id.ratingBarHeader);
		txtUserReviewsCnt = (TextView) header.findViewById(R.id.txtUserReviewsCnt);
		
		// Passing false makes the header row not selectable, so taps on it do nothing.
		lstComment.addHeaderView(header, null, false);
	}
	
	
	@Override
	public void onStart() {
		super.onStart();

		// Tells the host which fragment is on top; each host type has its own name constant for
		// this screen.
		if(getActivity() instanceof HomeFragmentActivity){
			((HomeFragmentActivity)getActivity()).setCurrentTopFragment(FRAG_NAME_PRODUCT_RATING_AND_REVIEW);
		}else if(getActivity() instanceof SearchFragmentActivity){
			((SearchFragmentActivity)getActivity()).setCurrentTopFragment(FRAG_NAME_SEARCH_PRODUCT_RATING_AND_REVIEW);
		}else if(getActivity() instanceof FavouriteFragmentActivity){
			((FavouriteFragmentActivity)getActivity()).setCurrentTopFragment(FRAG_NAME_FAVOURITE_PRODUCT_RATING_AND_REVIEW);
		}else if(getActivity() instanceof MoreFragmentActivity) {
			((MoreFragmentActivity)getActivity()).setCurrentTopFragment(FRAGMENT_NAME_MY_PRODUCT_RATING_AND_REVIEW);
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.txtDialogSend:
			// The dialog closes only when every field passes; otherwise it stays open with a toast
			// explaining what is missing.
			if (checkValidation()) {
				dialog.dismiss();
				callAddCommentWS();
			}
			break;
			
		case R.id.relativeAddComments:
			// A new dialog is built on each tap, and the dialog fields are rebound to its views,
			// so sending always reads the dialog on screen.
			dialog = initializeAddCommentDialog();
			dialog.show();
			break;

		default:
			break;
		}
	}
	
	// To show write a comment option
	private Dialog initializeAddCommentDialog(){
		
		Dialog dialog = new Dialog(getActivity());
		// Must come before setContentView; Android rejects a window feature request once content
		// has been added.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_add_comment);
		
		ratingbarDialog = (RatingBar) dialog.findViewById(R.id.ratingbarDialog);
		edtDialogThoughts = (EditText) dialog.findViewById(R.id.edtDialogThoughts);
		edtDialogSummery = (EditText) dialog.findViewById(R.id.edtDialogSummery);
		edtDialogNickName = (EditText) dialog.findViewById(R.id.edtDialogNickName);
		// The nickname is prefilled from the stored first and last name, in an order that depends
		// on the stored language.
		int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
		String firstName = ApplicationDMO.preferenceData.getValueFromKey("firstname");
		String lastName = ApplicationDMO.preferenceData.getValueFromKey("lastname");
		// Language 1 shows the first name first, others the last name first
		edtDialogNickName.setText(languageId == LANGUAGE_ENGLISH ? firstName + " " + lastName : lastName + " " + firstName);
		txtDialogSend = (TextView) dialog.findViewById(R.id.txtDialogSend);
		txtDialogSend.setOnClickListener(this);

		return dialog;
	}
	
	// Call comment lists web service
	private void callCommentListsWS() {
		
		try {
			// The parameters from createRequest are wrapped as a "getcomments" JSON request;
			// nothing is sent if that yields null or an empty string.
			String json = Utility.createJson(createRequest(), "getcomments");
			Utility.log(TAG, "Request : " + json);
			if (json != null && json.length() > 0) {
				// Set before execute so scroll events arriving while the request is pending cannot
				// send a duplicate.
				isRefreshing = true;
				BaseAsyncTask asyncTask = new BaseAsyncTask(getActivity());
				asyncTask.setGet(false);
				asyncTask.setmCallback(this);
				asyncTask.setParameters(Utility.getPairs(json.toString()));
				asyncTask.execute(new String[] { "https://api.example/iphone/webservice/getcomments/", 
						String.valueOf(CALL_COMMENT_LIST) });
				
				// The first page shows a blocking progress; later pages show the list footer
				// instead, since the list is already visible.
				if(offsetNo == 1)
					Utility.showProgress(null, getActivity());
				else
					setFootviewVisibility(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//create request parameter for request
	private Hashtable<String, String> createRequest(){
		// deviceId is read only for the log line; it is not sent.
		String deviceId = ApplicationDMO.preferenceData.getValueFromKey("deviceId");
		int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
		String userId = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();
		
		Utility.log(TAG, "deviceID languageId :: "+ deviceId + "  " + languageId);
		
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("productid", getProductId());
		params.put("userid", userId);
		params.put("language_id", ""+languageId);
		// offsetNo selects the page; 1 asks for the first page, later values come from the
		// previous reply.
		params.put("offset", ""+offsetNo);
		return params;
	}

	@Override
	public ClsResponse doBackGround(ClsResponse clsResponse) {
		
		// Each reply is routed by the request code it was sent with; a failed reply is passed on
		// unparsed so onTaskComplete takes its error branch.
		if (clsResponse.getRequestCode() == CALL_COMMENT_LIST) {
			//Json Parsing
			if (clsResponse.isSuccess()) {
				clsResponse = parsingResponse(clsResponse);
			}
		} else if (clsResponse.getRequestCode() == CALL_ADD_COMMENT) {
			//Json Parsing
			if (clsResponse.isSuccess()) {
				clsResponse = parsingAddCommentResponse(clsResponse);
			}
		} else {
			// An unknown request code yields null, which onTaskComplete treats as a failure: the
			// progress is cancelled and isRefreshing is cleared.
			clsResponse = null;
		}
		return clsResponse;
	}

	@Override
	public void onTaskComplete(ClsResponse clsResponse) {
		setFootviewVisibility(false);
		// callAddCommentWS sets the paging flag too; its reply clears it.
		if (clsResponse != null && clsResponse.getRequestCode() == CALL_ADD_COMMENT)
			isRefreshing = false;
		if (clsResponse != null && clsResponse.isSuccess()) {
			if (clsResponse.getRequestCode() == CALL_COMMENT_LIST) {
				// set header values after parsing response
				setHeaderValue();
				//and after parsing comment list to set list view
				getCommentLists().addAll(parsedCommentLists);
				// The adapter is given the same list again and told to redraw, so the new page
				// appears below the rows already shown.
				adapter.setArrayList(getCommentLists());
				adapter.notifyDataSetChanged();
				isRefreshing = false;
			} else if (clsResponse.getRequestCode() == CALL_ADD_COMMENT) {
				Utility.showAlert(clsResponse.getDispMessage(), getActivity());
			}
			Utility.cancelProgress();
		} else {
			// On failure, a pending footer is already hidden above and the progress is cancelled
			// here, whatever the request was.
			Utility.cancelProgress();
			// Cleared after the list's pending layout, so that layout does not ask for the failed
			// page again at once; the next scroll does.
			lstComment.post(new Runnable() {
				@Override
				public void run() {
					isRefreshing = false;
				}
			});
			// Even after a failed page, the header is refreshed from whatever the product detail
			// already holds.
			if (clsProductDetail != null) {
				// set header values after parsing response
				setHeaderValue();
			}
			if (clsResponse != null && clsResponse.getDispMessage() != null) {
				// Failed list requests stay silent; only a failed add-comment reply shows its
				// message.
				if(clsResponse.getRequestCode() == CALL_ADD_COMMENT)
					Utility.showAlert(clsResponse.getDispMessage(), getActivity());
			}
		}
	}
	
	//set header values
	private void setHeaderValue() {
		
		// Missing name or price fields show as empty text, and missing ratings as "0"; for
		// example, an average of "3.5" shows "3.5/5" and sets the bar to 3.5 stars.
		txtProductName.setText(Utility.nullCheck(clsProductDetail.getProductName()) ? clsProductDetail.getProductName().trim() : "");
		txtProductPrice.setText(getActivity().getResources().getString(R.string.currency_symbol) + 
				(Utility.nullCheck(clsProductDetail.getProductPrice()) ? clsProductDetail.getProductPrice().trim() : "") );
		txtRating.setText((Utility.nullCheck(clsProductDetail.getProductAverageRatings()) ? clsProductDetail.getProductAverageRatings().trim() : "0" )
				+ "/5");
		ratingBarHeader.setRating(Utility.nullCheck(clsProductDetail.getProductAverageRatings()) ? 
				Float.parseFloat(clsProductDetail.getProductAverageRatings().trim()) : 0);
		txtUserReviewsCnt.setText(getActivity().getResources().getString(R.string.user_reviews) + 
				" (" + (Utility.nullCheck(clsProductDetail.getProductTotalRatings()) ? clsProductDetail.getProductTotalRatings().trim() : "0") + ")");
	}
	
	/**
	 * Parses a getcomments reply: on "success" 1 it stores the product fields and the new page;
	 * otherwise it marks the response failed with the server's "message".
	 */
	public ClsResponse parsingResponse(ClsResponse response) {

		if(response != null && response.getResult_String() != null){
			try {
				JSONObject jsonObject = new JSONObject(response.getResult_String());
				
				int success = jsonObject.optInt("success");
				if (success == 1) {
					// optInt returns 0 when "offset" is missing, and 0 stops paging because
					// onScroll needs a positive value.
					offsetNo = jsonObject.optInt("offset");
					
					//Parsing Product Information
					clsProductDetail.setProductName(jsonObject.optString("Product_Name"));
					clsProductDetail.setProductPrice(jsonObject.optString("Product_Price"));
					clsProductDetail.setProductTotalRatings(jsonObject.optString("Total_Reviews"));
					clsProductDetail.setProductAverageRatings(jsonObject.optString("Average_Ratings"));
					// A fresh list per reply, so a page is never appended twice; an empty or
					// missing "data" array gives an empty page.
					parsedCommentLists = new ArrayList<ClsCommentList>();
					JSONArray jAryData = jsonObject.optJSONArray("data");
					if (jAryData != null && jAryData.length() > 0) {
						ClsCommentList clsComment;

						// Parsing array
						for (int index = 0; index < jAryData.length(); index++) {
							JSONObject jsonObj = jAryData.getJSONObject(index);
							clsComment = new ClsCommentList();
							// Name, title and detail go through Utility.decodeString; the review
							// value and date are stored as received.
							clsComment.setName(Utility.decodeString(jsonObj.optString("name")));
							clsComment.setTitle(Utility.decodeString(jsonObj.optString("title")));
							clsComment.setDetail(Utility.decodeString(jsonObj.optString("detail")));
							clsComment.setCustomerReview(jsonObj.optString("customer_review"));
							clsComment.setCreatedAt(jsonObj.optString("created_at"));
							parsedCommentLists.add(clsComment);
						}
					}
					response.setSuccess(true);
				} else {
					response.setSuccess(false);
					response.setDispMessage(jsonObject.optString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Malformed JSON is handed to Utility.getJsonEx, which produces the response
				// returned to the caller.
				response = Utility.getJsonEx(response);
			}
		}else{
			// A reply with no body is turned into a failure with a fixed retry message.
			response.setSuccess(false);
			response.setDispMessage("Server is busy, Please try again.");
		}
		return response;
	}
	
	/**
	 * Parses an addcomment reply; both outcomes carry the server's "message", and only the success
	 * flag differs.
	 */
	public ClsResponse parsingAddCommentResponse(ClsResponse response) {

		if(response != null && response.getResult_String() != null){
			try {
				JSONObject jsonObject = new JSONObject(response.getResult_String());
				
				int success = jsonObject.optInt("success");
				if (success == 1) {
					response.setSuccess(true);
					response.setDispMessage(jsonObject.optString("message"));
				} else {
					response.setSuccess(false);
					response.setDispMessage(jsonObject.optString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				response = Utility.getJsonEx(response);
			}
		}else{
			response.setSuccess(false);
			response.setDispMessage("Server is busy, Please try again.");
		}
		return response;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// is change only when last item of the screen
		int lastInScreen = firstVisibleItem + visibleItemCount;
				
		// Fires when the last row, counting the header and any footer, is on screen; for example
		// first 5 plus 6 visible equals a total of 11.
		if(lastInScreen == totalItemCount){
			// to check there is more item to load
			if (getCommentLists().size() - 1 > visibleChildCount && !isRefreshing) {
				// Paging stops once the server's offset is zero or negative; for example, with 10
				// comments and a visibleChildCount of 6, 9 > 6 lets the next page load.
				if (offsetNo > 0)
					callCommentListsWS();
			}
		}
	}
	
	/**
	 * Scroll state changes are not used; paging is driven entirely by onScroll.
	 */
	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}
	
	//to show footer view when list scroll to down and it run or not depend on offset no
	private void setFootviewVisibility(boolean isVisible) {
		// Logs how many footers the list holds before the change.
		Utility.log(TAG, "footer cnt"
				+ lstComment.getFooterViewsCount());
		
				if (linearFooter != null && isVisible) {
					// The footer is added at most once; later calls only toggle its visibility.
					if(lstComment.getFooterViewsCount() <= 0)
						lstComment.addFooterView(footerView);
					linearFooter.setVisibility(View.VISIBLE);
				} else if (linearFooter != null && !isVisible) {
					linearFooter.setVisibility(View.GONE);
					// A negative offset is treated as having no further pages, so the footer is
					// taken out of the list after hiding it.
					if (offsetNo < 0) {
						lstComment.removeFooterView(linearFooter);
					}
				}
	}
	
	// Call add comment web service
	private void callAddCommentWS() {
		
		try {
			String deviceId = ApplicationDMO.preferenceData.getValueFromKey("deviceId");
			int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
			String userId = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();
			
			Utility.log(TAG, "deviceID languageId :: "+ deviceId + "  " + languageId);
			
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("productid", getProductId());
			params.put("userid", userId);
			// The rating is sent as a float string, such as "4.0"; the three texts are trimmed and
			// then encoded with Utility.encodString.
			params.put("rating", ""+ratingbarDialog.getRating());
			params.put("nickname", Utility.encodString(edtDialogNickName.getText().toString().trim()));
			params.put("title", Utility.encodString(edtDialogSummery.getText().toString().trim()));
			params.put("comment", Utility.encodString(edtDialogThoughts.getText().toString().trim()));
			params.put("language_id", ""+languageId);
			
			String json = Utility.createJson(params, "addcomment");
			Utility.log(TAG, "Request : " + json);
			if (json != null && json.length() > 0) {
				// Also blocks paging; onTaskComplete clears the flag as soon as the add-comment
				// reply arrives.
				isRefreshing = true;
				BaseAsyncTask asyncTask = new BaseAsyncTask(getActivity());
				asyncTask.setGet(false);
				asyncTask.setmCallback(this);
				asyncTask.setParameters(Utility.getPairs(json.toString()));
				asyncTask.execute(new String[] { "https://api.example/iphone/webservice/addcomment/", 
						String.valueOf(CALL_ADD_COMMENT) });
					// Progress is always shown for a new comment, whatever the current page.
					Utility.showProgress(null, getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//check validation of comment dialog
	private boolean checkValidation(){
		boolean isValid = false;
		
		// Checks run in a fixed order (rating, thoughts, summary, nickname), and only the first
		// failure is reported; a zero-star rating counts as missing.
		if(ratingbarDialog.getRating() < 1){
			Utility.toast(getActivity(), getActivity().getResources().getString(R.string.please_give_rating));
		}else if(edtDialogThoughts.getText().toString().trim().length() <= 0){
			Utility.toast(getActivity(), getActivity().getResources().getString(R.string.please_enter_your_thoughts));
		}else if(edtDialogSummery.getText().toString().trim().length() <= 0){
			Utility.toast(getActivity(), getActivity().getResources().getString(R.string.please_enter_your_review));
		}else if(edtDialogNickName.getText().toString().trim().length() <= 0){
			Utility.toast(getActivity(), getActivity().getResources().getString(R.string.please_enter_your_nickname));
		}else{
			isValid = true;
		}
		return isValid;
	}

	@Override
	public void onDialogPositiveClick(int requestCode) {
		// Other request codes are ignored; for this one the fragment leaves through the host
		// activity's back handling.
		if (requestCode == DIALOG_CODE_WS_RESPONSE) {

			if(getActivity() instanceof HomeFragmentActivity)
				((HomeFragmentActivity)getActivity()).onBackPressed();
			else if(getActivity() instanceof SearchFragmentActivity)
				((SearchFragmentActivity)getActivity()).onBackPressed();
			else if(getActivity() instanceof FavouriteFragmentActivity)
				((FavouriteFragmentActivity)getActivity()).onBackPressed();
			else if(getActivity() instanceof MoreFragmentActivity) 
				((MoreFragmentActivity)getActivity()).onBackPressed();
		}
	}

	/**
	 * @return the commentLists
	 */
	public ArrayList<ClsCommentList> getCommentLists() {
		// Returns the live list the adapter shows, not a copy.
		return commentLists;
	}

	/**
	 * @param commentLists the commentLists to set
	 */
	public void setCommentLists(ArrayList<ClsCommentList> commentLists) {
		// Replaces the field only; an adapter built on the previous list keeps that list until
		// setArrayList is called.
		this.commentLists = commentLists;
	}
	
	/**
	 * @return the clsProductDetail
	 */
	public ClsProductDetail getClsProductDetail() {
		return clsProductDetail;
	}

	/**
	 * @param clsProductDetail the clsProductDetail to set
	 */
	public void setClsProductDetail(ClsProductDetail clsProductDetail) {
		// Must be called before the first list reply is parsed, because parsingResponse writes
		// into this object without a null check.
		this.clsProductDetail = clsProductDetail;
	}
}
