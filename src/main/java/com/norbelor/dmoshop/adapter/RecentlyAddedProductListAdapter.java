/*
 * Backs a list of recently added products, where each row shows a name, a price, a like count, a
 * thumbnail and three tappable icons for like, favourite and cart. A tap on an icon reads the
 * product's index from the view's tag and stores it in the shared `position` field. It then posts
 * a JSON request through `BaseAsyncTask`, with this adapter as the callback. `doBackGround` picks
 * a parser by request code, and the parser writes the server's values into the product at
 * `position`. `onTaskComplete` then redraws the rows and either closes the progress dialog or
 * shows the failure message. Because the parsers read `position` when the response arrives, a
 * newer tap before then redirects the update to that newer product.
 */
package com.norbelor.dmoshop.adapter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelor.dmoshop.ApplicationDMO;
import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.fragment.activity.FavouriteFragmentActivity;
import com.norbelor.dmoshop.fragment.activity.HomeFragmentActivity;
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

/**
 * @description Display the recently added product list
 */
public class RecentlyAddedProductListAdapter extends BaseAdapter implements View.OnClickListener, KeyInterface, AsyncTaskCompleteListener<ClsResponse>
{
	private static final String TAG = RecentlyAddedProductListAdapter.class.getSimpleName();
	private Context contex;
	LayoutInflater inflater;
	private ArrayList<ClsProductList> productLists = new ArrayList<ClsProductList>();
	/**
	 * Each request code is passed as the second `execute` argument and matched again in
	 * `doBackGround` and `onTaskComplete`, so the three values must stay distinct.
	 */
	private int CALL_ADD_TO_CART = 102;
	private int CALL_ADD_TO_FAVOURITE = 103;
	private int CALL_PRODUCT_LIKE = 104;

	/**
	 * Holds the index of the product whose icon was tapped last, and stays -1 until the first tap.
	 * All three parsers write into the product at this index.
	 */
	private int position = -1;

	ActionBar.LayoutParams params;
	public RecentlyAddedProductListAdapter(Context context, ArrayList<ClsProductList> productLists) 
	{
		// The caller's list is kept by reference, so the parsers' changes to its items also show
		// up in the caller's list.
		setProductLists(productLists);
		this.contex = context;
		inflater = (LayoutInflater) this.contex.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() 
	{
		return getProductLists().size();
	}
	@Override
	public Object getItem(int position) 
	{
		return position;		   
	}
	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{

		final Holder holder;

		if (convertView == null) {
			holder = new Holder();
			// The context must be an `Activity`, or this cast throws `ClassCastException`. The
			// same holds for the other `(Activity) contex` casts below.
			convertView = ((Activity) contex).getLayoutInflater().inflate(R.layout.item_recently_added_product_list_viewpager, null);
			holder.relativeItemView = (RelativeLayout) convertView.findViewById(R.id.relativeItemView);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
			holder.txtLike = (TextView) convertView.findViewById(R.id.txtLike);
			holder.imgLike = (ImageView) convertView.findViewById(R.id.imgLike);
			holder.imgFavourite = (ImageView) convertView.findViewById(R.id.imgFavourite);
			holder.imgCart = (ImageView) convertView.findViewById(R.id.imgCart);
			holder.imgThumb = (ImageViewProgress) convertView.findViewById(R.id.imgThumb);


			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// item takes 55% of the device height
		int height = Utility.getDeviceHeight((Activity)contex);
		// Keeps 55% of the height. For example, a height of 1920 gives 1920 - (45*1920)/100 = 1920
		// - 864 = 1056.
		int viewPageHeight = height - ((45*height)/100);
		Utility.log(TAG, "height : " + height + " " + viewPageHeight);
		ViewGroup.LayoutParams params = holder.relativeItemView.getLayoutParams();
		// Changes the height on the row's existing layout params object in place.
		params.height = viewPageHeight;
		
		// Rows are recycled, so the tags and listeners are set again on every bind. The tag is the
		// index that `onClick` uses to find the product.
		holder.imgLike.setTag(Integer.valueOf(position));
		holder.imgLike.setOnClickListener(this);

		holder.imgFavourite.setTag(Integer.valueOf(position));
		holder.imgFavourite.setOnClickListener(this);

		holder.imgCart.setTag(Integer.valueOf(position));
		holder.imgCart.setOnClickListener(this);

		ClsProductList productList = getProductLists().get(position);

		// When the check fails, the fallbacks are an empty name, price "0" and like count "(0)".
		// The currency symbol is always prefixed to the price.
		holder.txtName.setText(Utility.nullCheck(productList.getProductName()) == true ? productList.getProductName() : "");
		holder.txtPrice.setText(contex.getString(R.string.currency_symbol)+(Utility.nullCheck(productList.getProductPrice()) == true ? productList.getProductPrice() : "0"));
		holder.txtLike.setText(Utility.nullCheck(productList.getProductLike()) == true ? "("+productList.getProductLike()+")" : "(0)");

		// A value above 0 picks the highlighted icon, while 0, a negative value or a failed check
		// picks the plain one. `parseInt` throws `NumberFormatException` on non-numeric text. The
		// favourite and cart icons below follow the same rule.
		holder.imgLike.setImageResource(Utility.nullCheck(productList.getIsLike()) == true ? (Integer.parseInt(productList.getIsLike()) > 0 ? 
				R.drawable.ic_like_product_list_h : R.drawable.ic_like_product_list) : R.drawable.ic_like_product_list);

		holder.imgFavourite.setImageResource(Utility.nullCheck(productList.getIsFavourite()) == true ? (Integer.parseInt(productList.getIsFavourite()) > 0 ? 
				R.drawable.ic_star_product_list_h : R.drawable.ic_star_product_list) : R.drawable.ic_star_product_list);

		holder.imgCart.setImageResource(Utility.nullCheck(productList.getCount()) == true ? (Integer.parseInt(productList.getCount()) > 0 ? 
				R.drawable.ic_cart_product_list_h : R.drawable.ic_cart_product_list) : R.drawable.ic_cart_product_list);

		holder.imgThumb.setTag(productList.getProductThumb());

		ImageView img  = (ImageView)holder.imgThumb.findViewById(R.id.imageviewprogress);
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The image loader is a shared static that is created the first time any row is bound, and
		// later binds reuse it.
		if (ApplicationDMO.imageLoaderRecycler == null)
		{
			ApplicationDMO.imageLoaderRecycler = new ImageLoaderRecycler(contex);
		}
		ApplicationDMO.imageLoaderRecycler.displayImageFromUrl(productList.getProductThumb(), holder.imgThumb, 
				R.drawable.ic_default, false, 0);

		return convertView;
	}
	public ArrayList<ClsProductList> getProductLists() {
		return productLists;
	}
	public void setProductLists(ArrayList<ClsProductList> productLists) {
		this.productLists = productLists;
	}

	@Override
	public void onClick(View v) 
	{

		String userId = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();

		// Stores the tapped index in the field so the parser can find the product once the
		// response comes back.
		position = (Integer) v.getTag();
		switch (v.getId()) {
		case R.id.imgFavourite:
			// Favourite and like need a numeric user id above 0, and otherwise they show a login
			// alert. A non-numeric id makes `parseInt` throw. The cart branch makes no such check.
			if (Utility.nullCheck(userId) && Integer.parseInt(userId)> 0)
			{
				callAddToFavouriteWS(getProductLists().get(position));	
			}
			else
			{
				Utility.showAlert(contex.getString(R.string.please_login_first_), (Activity)contex);
			}

			break;
		case R.id.imgLike:

			if (Utility.nullCheck(userId) && Integer.parseInt(userId)> 0)
			{
				callProductLikeWS(getProductLists().get(position));	
			}
			else
			{
				Utility.showAlert(contex.getString(R.string.please_login_first_), (Activity)contex);
			}

			break;

		case R.id.imgCart:
			callAddToCartWS(getProductLists().get(position));
			break;

		}
	}
	/**
	 * @description call add to cart web service
	 */
	private void callAddToCartWS(ClsProductList cls) {

		Utility.log(TAG, "call Add To Cart web service ");

		// The reload flag is set before the request is built, so it stays set even when the call
		// fails.
		ApplicationDMO.preferenceData.setValueBoolean("reloadCartTab", true);
		
		try 
		{
			// get device id
			String deviceId = ApplicationDMO.preferenceData.getValueFromKey("deviceId");
			int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");

			String userid = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();

			Hashtable<String, String> param = new Hashtable<>();
			param.put("productid", cls.getProductId());
			param.put("userid", userid);
			param.put("deviceid", deviceId);
			param.put("language_id", ""+languageId);
			// Each cart tap adds a quantity of exactly 1.
			param.put("productqty", "1");

			String strRequest = Utility.createJson(param, "addtocart");

			Utility.log(TAG, "Request : " +strRequest);

			// Nothing is sent and no progress is shown when the built request is null or empty.
			if(strRequest != null && strRequest.length() > 0)
			{
				// call web service
				BaseAsyncTask asyncTask = new BaseAsyncTask(contex);
				asyncTask.setGet(false);
				asyncTask.setmCallback(this);
				asyncTask.setParameters(Utility.getPairs(strRequest.toString()));
				// The first element is the URL. The second is the request code, which
				// `doBackGround` uses to pick the parser.
				asyncTask.execute(new String[]{"https://www.store.example/iphone/webservice/addtocart/",String.valueOf(CALL_ADD_TO_CART)});

				// The progress dialog opens after the task starts and is closed in
				// `onTaskComplete` on both success and failure.
				Utility.showProgress(null, (Activity) contex);

			}
		} 
		catch (Exception e) {e.printStackTrace();}
	}
	/**
	 * @description call web service, Product add to favourite 
	 */
	private void callAddToFavouriteWS(ClsProductList cls) {
		
				
		// The favourite tab is flagged for reload only when the host is not the favourite screen
		// itself.
		if (!(contex instanceof FavouriteFragmentActivity))
		{
			ApplicationDMO.preferenceData.setValueBoolean("reloadFavouriteTab", true);
		}
		
		Utility.log(TAG, "call Product add to favourite web service ");

		try 
		{
			// Sends the toggled value. Null or a value of 0 or less becomes "1", and a value above
			// 0 becomes "0". For example, "1" is sent as "0". Only on success does the server's
			// value replace the local one.
			String isFavourite = Utility.nullCheck(cls.getIsFavourite()) == true ? (Integer.parseInt(cls.getIsFavourite()) <= 0 ? "1" : "0") : "1";

			// get device id
			String deviceId = ApplicationDMO.preferenceData.getValueFromKey("deviceId");
			int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");

			String userid = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();

			Hashtable<String, String> param = new Hashtable<>();
			param.put("productid", cls.getProductId());
			param.put("userid", userid);
			param.put("deviceid", deviceId);
			param.put("language_id", ""+languageId);
			param.put("isfavourite", isFavourite);

			String strRequest = Utility.createJson(param, "addtofavourite");

			Utility.log(TAG, "Request : " +strRequest);

			if(strRequest != null && strRequest.length() > 0)
			{
				// call web service
				BaseAsyncTask asyncTask = new BaseAsyncTask(contex);
				asyncTask.setGet(false);
				asyncTask.setmCallback(this);
				asyncTask.setParameters(Utility.getPairs(strRequest.toString()));
				asyncTask.execute(new String[]{"https://www.store.example/iphone/webservice/addtofavourite/",String.valueOf(CALL_ADD_TO_FAVOURITE)});

				Utility.showProgress(null, (Activity) contex);

			}
		} 
		catch (Exception e) {e.printStackTrace();}
	}
	/**
	 * @description call web service, Product Like
	 */
	private void callProductLikeWS(ClsProductList cls) {

		Utility.log(TAG, "call Product Like web service ");

		try 
		{
			// The toggle works like the favourite one. A null or non-positive value sends "1", and
			// a value above 0 sends "0", so "0" becomes "1".
			String isLike = Utility.nullCheck(cls.getIsLike()) == true ? (Integer.parseInt(cls.getIsLike()) <= 0 ? "1" : "0") : "1";

			// get device id
			String deviceId = ApplicationDMO.preferenceData.getValueFromKey("deviceId");
			int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");

			String userid = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();

			Utility.log(TAG, "deviceID languageId :: "+deviceId+"  "+languageId);
			
			Hashtable<String, String> param = new Hashtable<>();
			param.put("productid", cls.getProductId());
			param.put("userid", userid);
			param.put("deviceid", deviceId);
			param.put("language_id", ""+languageId);
			param.put("islike", isLike);

			String strRequest = Utility.createJson(param, "product_like");

			Utility.log(TAG, "Request : " +strRequest);

			if(strRequest != null && strRequest.length() > 0)
			{
				// call web service
				BaseAsyncTask asyncTask = new BaseAsyncTask(contex);
				asyncTask.setGet(false);
				asyncTask.setmCallback(this);
				asyncTask.setParameters(Utility.getPairs(strRequest.toString()));
				asyncTask.execute(new String[]{"https://www.store.example/iphone/webservice/productlike/",String.valueOf(CALL_PRODUCT_LIKE)});

				Utility.showProgress(null, (Activity) contex);

			}
		} 
		catch (Exception e) {e.printStackTrace();}
	}


	/**
	 * Caches the row's child views, which are looked up once per inflated row and then reused
	 * through the view tag.
	 */
	static class Holder
	{
		private RelativeLayout relativeItemView;
		private ImageView imgCart;
		private ImageView imgFavourite;
		private ImageView imgLike;
		private ImageViewProgress imgThumb;
		private TextView txtName;
		private TextView txtPrice;
		private TextView txtLike;

	}
	@Override
	public ClsResponse doBackGround(ClsResponse response) 
	{

		// Only successful responses are parsed, and a failed response goes back unchanged. An
		// unknown request code yields null, which `onTaskComplete` handles as a failure with no
		// alert.
		if(response.getRequestCode() == CALL_ADD_TO_CART)  // call Add To Cart WS
		{
			if (response.isSuccess())
			{
				response = parsingAddToCartResponse(response);
			}
		}
		else if(response.getRequestCode() == CALL_ADD_TO_FAVOURITE)  // call Product Favourite WS
		{
			if (response.isSuccess())
			{
				response = parsingAddToFavouriteResponse(response);
			}
		}
		else if(response.getRequestCode() == CALL_PRODUCT_LIKE)  // call Product Like WS
		{
			if (response.isSuccess())
			{
				response = parsingProductLikeResponse(response);
			}
		}
		else
		{
			response = null;
		}
		return response;
	}
	/**
	 * @description parsing Add To Cart response
	 */
	public ClsResponse parsingAddToCartResponse(ClsResponse response) {

		if (response != null && response.getResult_String() != null) 
		{
			JSONObject jObj;
			try 
			{
				jObj = new JSONObject(response.getResult_String());
				// `optInt` returns 0 when "success" is missing or not a number, so only an
				// explicit 1 counts as success.
				int success = jObj.optInt("success");

				if(success == 1)
				{

					response.setDispMessage(jObj.optString("message"));

					String totalItemsInCart = jObj.optString("totalItemsInCart");
					String quoteId = jObj.optString("quote_id");
					String subTotal = jObj.optString("Subtotal");

					// `position` may have changed since the request was sent if another icon was
					// tapped in the meantime.
					ClsProductList cls = getProductLists().get(position);
					cls.setCount(jObj.optString("count"));

					getProductLists().set(position, cls);
					setProductLists(getProductLists());
					
					String totalQuntityInCart = jObj.optString("totalQuntityInCart");
					// The trimmed total quantity is stored in preferences, or "0" when the check
					// fails.
					ApplicationDMO.preferenceData.setValue("totalQuntityInCart", Utility.nullCheck(totalQuntityInCart)==true?totalQuntityInCart.trim():"0");
					
					response.setSuccess(true);
				}
				else
				{
					response.setSuccess(false);
					response.setDispMessage(jObj.optString("message"));
				}

			} 
			catch (JSONException e)
			{
				e.printStackTrace();
				// Malformed JSON is handed to `Utility.getJsonEx` to build the response that is
				// returned.
				response = Utility.getJsonEx(response);
			}
		}
		else
		{
			response.setSuccess(false);
			// This branch is reached when the server returned no result string.
			response.setDispMessage("Server is busy, Please try again.");
		}
		return response;
	}
	/**
	 * @description Parsing Add To Favourite response
	 */
	public ClsResponse parsingAddToFavouriteResponse(ClsResponse response) {

		if (response != null && response.getResult_String() != null) 
		{
			JSONObject jObj;
			try 
			{
				jObj = new JSONObject(response.getResult_String());
				// As with the cart, only a "success" of exactly 1 updates the product.
				int success = jObj.optInt("success");

				if(success == 1)
				{
					response.setDispMessage(jObj.optString("message"));
					ClsProductList cls = getProductLists().get(position);
					// The server's value replaces the local one.
					cls.setIsFavourite(jObj.optString("isFavourite"));

					getProductLists().set(position, cls);
					setProductLists(getProductLists());
					response.setSuccess(true);

				}
				else
				{
					response.setSuccess(false);
					response.setDispMessage(jObj.optString("message"));
				}

			} 
			catch (JSONException e)
			{
				e.printStackTrace();
				response = Utility.getJsonEx(response);
			}
		}
		else
		{
			response.setSuccess(false);
			response.setDispMessage("Server is busy, Please try again.");
		}
		return response;
	}
	/**
	 * @description Parsing Product Like response
	 */
	public ClsResponse parsingProductLikeResponse(ClsResponse response) {

		if (response != null && response.getResult_String() != null) 
		{
			JSONObject jObj;
			try 
			{
				jObj = new JSONObject(response.getResult_String());
				int success = jObj.optInt("success");

				if(success == 1)
				{
					// Only the first element of "data" is used. A missing or empty array still
					// counts as success and keeps the local like value.
					JSONArray jAryData = jObj.optJSONArray("data");
					if (jAryData != null && jAryData.length() > 0) 
					{
						JSONObject jObjData = jAryData.getJSONObject(0);
						ClsProductList cls = getProductLists().get(position);
						// `optString` gives an empty string for a missing key, and that empty
						// string replaces the local like state and count.
						cls.setIsLike(jObjData.optString("islike"));
						cls.setProductLike(jObjData.optString("like"));

						getProductLists().set(position, cls);
						setProductLists(getProductLists());
					}
					// Success is set even when "data" was empty, which tells `onTaskComplete` to
					// redraw the rows anyway.
					response.setSuccess(true);
				}
				else
				{
					response.setSuccess(false);
					response.setDispMessage(jObj.optString("message"));
				}

			} 
			catch (JSONException e)
			{
				e.printStackTrace();
				response = Utility.getJsonEx(response);
			}
		}
		else
		{
			response.setSuccess(false);
			response.setDispMessage("Server is busy, Please try again.");
		}
		return response;
	}
	@Override
	public void onTaskComplete(ClsResponse result)
	{

		// A null result counts as a failure, and the progress dialog is closed on every path.
		if (result != null && result.isSuccess())
		{
			if (result.getRequestCode() == CALL_ADD_TO_CART)
			{	
				((HomeFragmentActivity)contex).setCartBubble();
				notifyViewPager();

			}
			else if (result.getRequestCode() == CALL_ADD_TO_FAVOURITE)
			{
				notifyViewPager();
			}
			else if (result.getRequestCode() == CALL_PRODUCT_LIKE)
			{
				notifyViewPager();
			}
			
			Utility.cancelProgress();	
		}
		else
		{
			Utility.cancelProgress();
			if (result != null && result.getDispMessage() != null) 
			{
				// The alert appears only when a message was set, so a null result closes the
				// progress without any alert.
				Utility.showAlert(result.getDispMessage(), (Activity)contex);
			}				
		}
	}
	private void notifyViewPager() 
	{
		// Rebinds the visible rows so they pick up the values the parsers wrote into the list.
		notifyDataSetChanged();
	}
}
