/*
 * Binds a list of product records to list rows, showing name, description, price, like count,
 * like, favourite and cart icons, and a thumbnail loaded through a shared image loader. A tap on
 * one of the three icons reads the row index from the view tag and stores it in the position
 * field. It then posts a request through BaseAsyncTask, with this adapter as the callback.
 * doBackGround routes the reply by request code to a parser that updates the product at the stored
 * position. onTaskComplete then refreshes the list, updates the host activity's cart badge, or
 * shows an alert. The context must be an Activity, since the constructor and the click and reply
 * handlers cast it.
 */
package com.norbelor.dmoshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelor.dmoshop.ApplicationDMO;
import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.fragment.activity.FavouriteFragmentActivity;
import com.norbelor.dmoshop.fragment.activity.HomeFragmentActivity;
import com.norbelor.dmoshop.fragment.activity.SearchFragmentActivity;
import com.norbelor.dmoshop.fragment.favaourite.FavouriteFragment;
import com.norbelor.dmoshop.fragment.home.ProductListFragment;
import com.norbelor.dmoshop.fragment.search.SearchFragment;
import com.norbelor.dmoshop.imageloader.ImageLoaderRecycler;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.model.ClsProductList;
import com.norbelor.dmoshop.network.AsyncTaskCompleteListener;
import com.norbelor.dmoshop.network.BaseAsyncTask;
import com.norbelor.dmoshop.network.ClsResponse;
import com.norbelor.dmoshop.utility.ImageViewProgress;
import com.norbelor.dmoshop.utility.Utility;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListAdapter extends BaseAdapter implements KeyInterface, View.OnClickListener,
		AsyncTaskCompleteListener<ClsResponse> {

	/**
	 * Must be an Activity: it is cast for the inflater, the alerts, the progress dialog and the
	 * cart badge calls.
	 */
	private Context contex = null;
	private Fragment fragment;
	private static final String TAG = ProductListAdapter.class.getSimpleName();
	private ArrayList<ClsProductList> productLists = new ArrayList<ClsProductList>();
	private LayoutInflater inflater = null;
	/**
	 * Row index of the most recently tapped icon, -1 until the first tap; the parsers and
	 * onTaskComplete apply each reply to this row.
	 */
	private int position = -1;
	/**
	 * Request codes are passed as the second execute argument and come back through
	 * getRequestCode, which selects the parser and the completion branch.
	 */
	private int CALL_ADD_TO_CART = 102;
	private int CALL_ADD_TO_FAVOURITE = 103;
	private int CALL_PRODUCT_LIKE = 104;

	public ProductListAdapter(Context ctx, Fragment fragment, ArrayList<ClsProductList> productLists) {
		this.contex = ctx;
		this.fragment = fragment;
		this.productLists = productLists;
		// A context that is not an Activity throws ClassCastException here.
		inflater = ((Activity) contex).getLayoutInflater();
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated; the
	 * holder is stored as the row's tag.
	 */
	public class ViewHolder {
		TextView txtName = null;
		TextView txtDescription = null;
		TextView txtPrice = null;
		TextView txtLike = null;
		ImageViewProgress imgThumb = null;
		ImageView imgLike = null;
		ImageView imgFavourite = null;
		ImageView imgCart = null;
	}

	@Override
	public int getCount() {
		return productLists.size();
	}

	@Override
	public Object getItem(int position) {
		return productLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Always 0, so the list has no stable per-item ids.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse their cached holder; only new rows are inflated and looked up.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_product_list, null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.txtDescription = (TextView) convertView.findViewById(R.id.txtDesc);
			holder.txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
			holder.txtLike = (TextView) convertView.findViewById(R.id.txtLike);
			holder.imgLike = (ImageView) convertView.findViewById(R.id.imgLike);
			holder.imgFavourite = (ImageView) convertView.findViewById(R.id.imgFavourite);
			holder.imgCart = (ImageView) convertView.findViewById(R.id.imgCart);
			holder.imgThumb = (ImageViewProgress) convertView.findViewById(R.id.imgThumb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The position tag is reset on every bind because recycled rows move between positions;
		// onClick reads it back to find the product.
		holder.imgLike.setTag(position);
		holder.imgLike.setOnClickListener(this);

		holder.imgFavourite.setTag(position);
		holder.imgFavourite.setOnClickListener(this);

		holder.imgCart.setTag(position);
		holder.imgCart.setOnClickListener(this);

		ClsProductList clsProductList = productLists.get(position);

		// Each field falls back when Utility.nullCheck rejects it: empty text, price "0", like
		// count "(0)". For example, a like count of "5" is shown as "(5)".
		holder.txtName.setText(Utility.nullCheck(clsProductList.getProductName()) ? clsProductList.getProductName() : "");
		holder.txtDescription.setText(Utility.nullCheck(clsProductList.getProductDescription()) ? clsProductList
				.getProductDescription() : "");
		holder.txtPrice.setText(contex.getString(R.string.currency_symbol)
				+ (Utility.nullCheck(clsProductList.getProductPrice()) ? clsProductList.getProductPrice() : "0"));
		holder.txtLike.setText(Utility.nullCheck(clsProductList.getProductLike()) ? "(" + clsProductList.getProductLike() + ")"
				: "(0)");

		// Set Like , Favourite Icon
		holder.imgLike.setImageResource(Utility.nullCheck(clsProductList.getIsLike()) ? (Integer.parseInt(clsProductList.getIsLike()) > 0 ? R.drawable.ic_like_product_list_h
				: R.drawable.ic_like_product_list)
				: R.drawable.ic_like_product_list);
		// The highlighted drawable is chosen when the flag parses to an integer above zero, so "1"
		// highlights and "0" does not. A non-numeric string that passes the check makes
		// Integer.parseInt throw NumberFormatException.
		holder.imgFavourite.setImageResource(Utility.nullCheck(clsProductList.getIsFavourite()) ? (Integer.parseInt(clsProductList
				.getIsFavourite()) > 0 ? R.drawable.ic_star_product_list_h : R.drawable.ic_star_product_list)
				: R.drawable.ic_star_product_list);
		// The cart icon is highlighted when the product's count parses above zero, for example
		// "2".
		holder.imgCart.setImageResource(Utility.nullCheck(clsProductList.getCount()) ? (Integer.parseInt(clsProductList.getCount()) > 0 ? R.drawable.ic_cart_product_list_h
				: R.drawable.ic_cart_product_list) : R.drawable.ic_cart_product_list);

		// The thumbnail URL is kept as the view's tag.
		holder.imgThumb.setTag(clsProductList.getProductThumb());
		// Reaches the inner image view inside ImageViewProgress to set its scale type.
		ImageView imgView_progress = (ImageView) holder.imgThumb.findViewById(R.id.imageviewprogress);
		imgView_progress.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// The shared loader on ApplicationDMO is created lazily by the first bind and then reused
		// by every later row.
		if (ApplicationDMO.imageLoaderRecycler == null) {
			ApplicationDMO.imageLoaderRecycler = new ImageLoaderRecycler(contex);
		}

		// Pixel width from the dimension resource, passed to the loader as the target thumbnail
		// size.
		int img_width = contex.getResources().getDimensionPixelSize(R.dimen.thumb_image_width);
		Utility.log(TAG, "image Size in Pixl : " + img_width);

		// R.drawable.ic_default is passed as the placeholder image.
		ApplicationDMO.imageLoaderRecycler.displayImageFromUrl(clsProductList.getProductThumb(), holder.imgThumb,
				R.drawable.ic_default, false, img_width);

		return convertView;
	}

	public ArrayList<ClsProductList> getArrayList() {
		return productLists;
	}

	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for the rows to
	 * redraw.
	 */
	public void setArrayList(ArrayList<ClsProductList> productLists) {
		this.productLists = productLists;
	}

	@Override
	public void onClick(View v) {
		String userid = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();

		// Saved so the reply handlers know which product the request was for.
		position = (Integer) v.getTag();
		switch (v.getId()) {

		case R.id.imgLike:
			// Like and favourite need a userid that parses to a positive integer; otherwise a
			// login alert is shown. The cart branch below sends no such check and uses whatever
			// userid holds.
			if (Utility.nullCheck(userid) && Integer.parseInt(userid) > 0) {
				callProductLikeWS(getArrayList().get(position));
			} else {
				Utility.showAlert(contex.getString(R.string.please_login_first_), (Activity) contex);
			}
			break;

		case R.id.imgFavourite:
			if (Utility.nullCheck(userid) && Integer.parseInt(userid) > 0) {
				callAddToFavouriteWS(getArrayList().get(position));
			} else {
				Utility.showAlert(contex.getString(R.string.please_login_first_), (Activity) contex);
			}
			break;

		case R.id.imgCart:
			callAddToCartWS(getArrayList().get(position));
			break;

		default:
			break;
		}
	}

	private void callAddToCartWS(ClsProductList clsProductList) {
		Utility.log(TAG, "call Add To Cart web service ");
		// The cart tab reload flag is set before the request is built, so it stays set even if the
		// request is never sent.
		ApplicationDMO.preferenceData.setValueBoolean("reloadCartTab", true);

		try {
			String deviceId = ApplicationDMO.preferenceData.getValueFromKey("deviceId");
			int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
			String userId = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();
			Utility.log(TAG, "deviceID languageId :: " + deviceId + "  " + languageId);

			// Each tap sends productqty "1", so repeated taps add one unit at a time.
			Hashtable<String, String> hashtable = new Hashtable<String, String>();
			hashtable.put("productid", clsProductList.getProductId());
			hashtable.put("userid", userId);
			hashtable.put("deviceid", deviceId);
			hashtable.put("language_id", languageId + "");
			hashtable.put("productqty", "1");

			// The parameters become a JSON request under the "addtocart" method name, and
			// Utility.getPairs turns that into the task's parameters.
			String requestData = Utility.createJson(hashtable, "addtocart");
			Utility.log(TAG, "Request : " + requestData);

			if (requestData != null && requestData.length() > 0) {
				BaseAsyncTask baseAsyncTask = new BaseAsyncTask(contex);
				// The task is sent as a non-GET request, and its reply returns to doBackGround and
				// onTaskComplete.
				baseAsyncTask.setGet(false);
				baseAsyncTask.setmCallback(this);
				baseAsyncTask.setParameters(Utility.getPairs(requestData.toString()));
				String url = "https://www.store.example/iphone/webservice/addtocart/";
				// Arguments are the URL followed by the request code as a string.
				baseAsyncTask.execute(new String[] { url, String.valueOf(CALL_ADD_TO_CART) });

				// The progress dialog is shown only when a request was started; onTaskComplete
				// cancels it.
				Utility.showProgress(null, (Activity) contex);
			}

		} catch (Exception ex) {
			// Any exception while building or starting the request is only printed, and no
			// progress dialog appears.
			ex.printStackTrace();
		}

	}

	private void callAddToFavouriteWS(ClsProductList clsProductList) {

		// The favourites tab reload flag is skipped when the host is already the favourites
		// activity.
		if (!(contex instanceof FavouriteFragmentActivity)) {
			ApplicationDMO.preferenceData.setValueBoolean("reloadFavouriteTab", true);
		}

		Utility.log(TAG, "call Product add to favourite web service ");

		try {

			// Sends the opposite of the current state: a stored "1" sends "0", while "0" or an
			// empty value sends "1".
			String isFavourite = Utility.nullCheck(clsProductList.getIsFavourite()) ? (Integer.parseInt(clsProductList.getIsFavourite()) > 0 ? "0"
							: "1")
							: "1";

			String deviceId = ApplicationDMO.preferenceData.getValueFromKey("deviceId");
			int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
			String userId = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();
			Utility.log(TAG, "deviceID languageId :: " + deviceId + "  " + languageId);

			Hashtable<String, String> hashtable = new Hashtable<String, String>();
			hashtable.put("productid", clsProductList.getProductId());
			hashtable.put("userid", userId);
			hashtable.put("deviceid", deviceId);
			hashtable.put("language_id", languageId + "");
			hashtable.put("isfavourite", isFavourite);

			String requestData = Utility.createJson(hashtable, "addtofavourite");
			Utility.log(TAG, "Request : " + requestData);

			if (requestData != null && requestData.length() > 0) {
				BaseAsyncTask baseAsyncTask = new BaseAsyncTask(contex);
				baseAsyncTask.setGet(false);
				baseAsyncTask.setmCallback(this);
				baseAsyncTask.setParameters(Utility.getPairs(requestData.toString()));
				String url = "https://www.store.example/iphone/webservice/addtofavourite/";
				baseAsyncTask.execute(new String[] { url, String.valueOf(CALL_ADD_TO_FAVOURITE) });

				Utility.showProgress(null, (Activity) contex);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void callProductLikeWS(ClsProductList clsProductList) {
		Utility.log(TAG, "call Product Like web service ");

		try {
			// Same toggle as for favourites: a liked product (value above zero) sends "0" to
			// unlike, otherwise "1".
			String isLike = Utility.nullCheck(clsProductList.getIsLike()) ? (Integer.parseInt(clsProductList.getIsLike()) > 0 ? "0"
					: "1") : "1";

			String deviceId = ApplicationDMO.preferenceData.getValueFromKey("deviceId");
			int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
			String userId = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();
			Utility.log(TAG, "deviceID languageId :: " + deviceId + "  " + languageId);

			Hashtable<String, String> hashtable = new Hashtable<String, String>();
			hashtable.put("productid", clsProductList.getProductId());
			hashtable.put("userid", userId);
			hashtable.put("deviceid", deviceId);
			hashtable.put("language_id", languageId + "");
			hashtable.put("islike", isLike);

			String requestData = Utility.createJson(hashtable, "product_like");
			Utility.log(TAG, "Request : " + requestData);

			if (requestData != null && requestData.length() > 0) {
				BaseAsyncTask baseAsyncTask = new BaseAsyncTask(contex);
				baseAsyncTask.setGet(false);
				baseAsyncTask.setmCallback(this);
				baseAsyncTask.setParameters(Utility.getPairs(requestData.toString()));
				String url = "https://www.store.example/iphone/webservice/productlike/";
				baseAsyncTask.execute(new String[] { url, String.valueOf(CALL_PRODUCT_LIKE) });

				Utility.showProgress(null, (Activity) contex);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public ClsResponse doBackGround(ClsResponse response) {

		// Each parser runs only for a successful response. An unknown request code yields null,
		// which onTaskComplete treats as a failure without an alert.
		if (response.getRequestCode() == CALL_ADD_TO_CART) {
			if (response.isSuccess()) {
				response = parsingAddToCartResponse(response);
			}
		} else if (response.getRequestCode() == CALL_ADD_TO_FAVOURITE) {
			if (response.isSuccess()) {
				response = parsingAddToFavouriteResponse(response);
			}
		} else if (response.getRequestCode() == CALL_PRODUCT_LIKE) {
			if (response.isSuccess()) {
				response = parsingProductLikeResponse(response);
			}
		} else {
			response = null;
		}

		return response;
	}

	/**
	 * Method for parsing addToCart web service response
	 */
	public ClsResponse parsingAddToCartResponse(ClsResponse response) {

		// A missing result string marks the response failed and sets a generic busy message.
		if (response != null && response.getResult_String() != null) {
			try {
				JSONObject jObj = new JSONObject(response.getResult_String());
				// optInt returns 0 for a missing or non-numeric key, so only an explicit success
				// of 1 is a success.
				int success = jObj.optInt("success");

				if (success == 1) {
					/* getting response */
					response.setDispMessage(jObj.optString("message"));
					// jsonData Tag
					String totalItemsInCart = jObj.optString("totalItemsInCart");
					String quote_id = jObj.optString("quote_id");
					String subTotal = jObj.optString("Subtotal");

					// The count returned by the server replaces the count of the product at the
					// stored position, which drives the cart icon on the next bind.
					ClsProductList clsProductList = getArrayList().get(position);
					clsProductList.setCount(jObj.optString("count"));
					getArrayList().set(position, clsProductList);
					setArrayList(getArrayList());

					String totalQuntityInCart = jObj.optString("totalQuntityInCart");
					// Total cart quantity is stored in preferences, falling back to "0" when it is
					// empty.
					ApplicationDMO.preferenceData.setValue("totalQuntityInCart",
							Utility.nullCheck(totalQuntityInCart) ? totalQuntityInCart.trim() : "0");

					response.setSuccess(true);
				} else {
					response.setSuccess(false);
					response.setDispMessage(jObj.optString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed JSON body is replaced by the response that Utility.getJsonEx builds.
				response = Utility.getJsonEx(response);
			}
		} else {
			response.setSuccess(false);
			response.setDispMessage("Server is busy, Please try again.");
		}

		return response;
	}

	/**
	 * Method for parsing addToFavourite web service response
	 */
	public ClsResponse parsingAddToFavouriteResponse(ClsResponse response) {

		if (response != null && response.getResult_String() != null) {
			try {
				JSONObject jObj = new JSONObject(response.getResult_String());
				int success = jObj.optInt("success");

				if (success == 1) {
					response.setDispMessage(jObj.optString("message"));
					// jsonData Tag
					ClsProductList clsProductList = getArrayList().get(position);
					// The server's isFavourite value replaces the local flag, which sets both the
					// star icon and the value the next tap toggles to.
					clsProductList.setIsFavourite(jObj.optString("isFavourite"));
					getArrayList().set(position, clsProductList);
					setArrayList(getArrayList());

					response.setSuccess(true);
				} else {
					response.setSuccess(false);
					response.setDispMessage(jObj.optString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				response = Utility.getJsonEx(response);
			}
		} else {
			response.setSuccess(false);
			response.setDispMessage("Server is busy, Please try again.");
		}

		return response;
	}

	/**
	 * Method for parsing productLike web service response
	 */
	public ClsResponse parsingProductLikeResponse(ClsResponse response) {

		if (response != null && response.getResult_String() != null) {
			try {
				JSONObject jObj = new JSONObject(response.getResult_String());
				int success = jObj.optInt("success");

				if (success == 1) {
					/* jsonData tag */
					JSONArray jAryData = jObj.optJSONArray("data");
					// Only the first element of data is used; an empty or missing array still
					// reports success but leaves the product unchanged.
					if (jAryData != null && jAryData.length() > 0) {
						// getJSONObject throws JSONException if the first element is not an
						// object, which the catch below handles.
						JSONObject jsonObj = jAryData.getJSONObject(0);
						ClsProductList clsProductList = getArrayList().get(position);
						clsProductList.setIsLike(jsonObj.optString("islike"));
						clsProductList.setProductLike(jsonObj.optString("like"));
						getArrayList().set(position, clsProductList);
						setArrayList(getArrayList());
					}
					response.setSuccess(true);
				} else {
					response.setSuccess(false);
					response.setDispMessage(jObj.optString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				response = Utility.getJsonEx(response);
			}
		} else {
			response.setSuccess(false);
			response.setDispMessage("Server is busy, Please try again.");
		}

		return response;
	}

	@Override
	public void onTaskComplete(ClsResponse response) {
		if (response != null && response.isSuccess()) {

			if (response.getRequestCode() == CALL_ADD_TO_CART) {
				// The cart badge is updated through the host activity, and the cast is picked by
				// fragment type. The context must be the activity that matches the fragment, or
				// the cast throws.
				if (fragment instanceof ProductListFragment) {
					((HomeFragmentActivity) contex).setCartBubble();
				} else if (fragment instanceof SearchFragment) {
					((SearchFragmentActivity) contex).setCartBubble();
				} else if (fragment instanceof FavouriteFragment) {
					((FavouriteFragmentActivity) contex).setCartBubble();
				}
				notifyDataSetChanged();

			} else if (response.getRequestCode() == CALL_ADD_TO_FAVOURITE) {

				// On the favourites screen the toggled product is removed from the list at the
				// stored position, so it disappears on the refresh.
				if (fragment instanceof FavouriteFragment) {
					getArrayList().remove(position);
				}
				notifyDataSetChanged();

			} else if (response.getRequestCode() == CALL_PRODUCT_LIKE) {
				notifyDataSetChanged();
			}
			// The progress dialog is cancelled on both success and failure paths.
			Utility.cancelProgress();
		} else {
			Utility.cancelProgress();
			// An alert is shown only when a display message exists, so a null response just closes
			// the dialog.
			if (response != null && response.getDispMessage() != null) {
				Utility.showAlert(response.getDispMessage(), (Activity) contex);
			}
		}
	}
}
