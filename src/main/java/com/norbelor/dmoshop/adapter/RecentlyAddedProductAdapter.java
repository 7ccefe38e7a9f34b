/*
 * Feeds a ViewPager with one page per product from a shared list. Each page shows the name, price
 * and like count, plus like, favourite and cart icons that are highlighted according to the
 * product's flags. A tap on an icon goes through one click handler, which records the tapped index
 * in the position field and posts a JSON request, tagged with a request code, to the matching web
 * service. When the reply arrives, doBackGround routes it by request code to a parser that writes
 * the new flag or count into the product at that stored index. onTaskComplete then calls
 * notifyDataSetChanged so the pages are rebuilt with the new icons; a tap elsewhere on a page
 * opens the product detail screen.
 */
package com.norbelor.dmoshop.adapter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelor.dmoshop.ApplicationDMO;
import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.fragment.activity.FavouriteFragmentActivity;
import com.norbelor.dmoshop.fragment.activity.HomeFragmentActivity;
import com.norbelor.dmoshop.fragment.home.ProductDetailFragment;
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
 * Acts as its own click listener and as the completion listener for every request it starts, so
 * all three request types come back through doBackGround and onTaskComplete.
 */
public class RecentlyAddedProductAdapter extends PagerAdapter implements View.OnClickListener, KeyInterface, AsyncTaskCompleteListener< ClsResponse>{
	
	private static final String TAG = RecentlyAddedProductAdapter.class.getSimpleName();
	/**
	 * Used both for inflating and as the host screen: it is cast to Activity for alerts and
	 * progress, and to HomeFragmentActivity for navigation and the cart bubble, so the adapter
	 * must be built with such an activity.
	 */
	private Context contex;
	/**
	 * Held by reference and never copied here, so the parsers change items of the caller's own
	 * list in place.
	 */
	private ArrayList<ClsProductList> productLists = new ArrayList<ClsProductList>();
	ActionBar.LayoutParams params;
	
	/**
	 * Request codes passed as the second execute argument and compared against getRequestCode when
	 * a reply arrives; the three values must stay distinct.
	 */
	private int CALL_ADD_TO_CART = 102;
	private int CALL_ADD_TO_FAVOURITE = 103;
	private int CALL_PRODUCT_LIKE = 104;
	/**
	 * Index of the last tapped item, set in onClick and read later by the parsers to know which
	 * product to update; it stays -1 until the first icon tap.
	 */
	private int position = -1;
	
	LayoutInflater inflater;

	public RecentlyAddedProductAdapter(final Context context,
			ArrayList<ClsProductList> productLists) {
		setProductLists(productLists);
		contex =context;
		inflater = (LayoutInflater) contex.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * One page per product, counted from whichever list the adapter holds at call time.
	 */
	@Override
	public int getCount() {
		return getProductLists().size();
	}

	/**
	 * Each of the three icons carries its page index as a tag so the shared onClick can find the
	 * product, while the page itself gets a separate listener that captures the index for opening
	 * the detail screen.
	 */
	@Override
	public Object instantiateItem(View collection, final int position) {
		
		// Inflated without a parent and then added to the pager by hand at index 0, since this
		// form of instantiateItem must attach the view itself.
		View inflatedView = inflater.inflate(R.layout.item_recently_added_product_list_viewpager, null);
		TextView txtName = (TextView) inflatedView.findViewById(R.id.txtName);
		TextView txtPrice = (TextView) inflatedView.findViewById(R.id.txtPrice);
		TextView txtLike = (TextView) inflatedView.findViewById(R.id.txtLike);
		
		ImageView imgLike =(ImageView) inflatedView.findViewById(R.id.imgLike);
		ImageView imgFavourite =(ImageView) inflatedView.findViewById(R.id.imgFavourite);
		ImageView imgCart =(ImageView) inflatedView.findViewById(R.id.imgCart);
		
		ImageViewProgress imgThumb =(ImageViewProgress) inflatedView.findViewById(R.id.imgThumb);
		ImageView imgProgress = (ImageView) imgThumb.findViewById(R.id.imageviewprogress);
		imgProgress.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		imgLike.setTag(position);
		imgLike.setOnClickListener(this);
		
		imgFavourite.setTag(position);
		imgFavourite.setOnClickListener(this);
		
		imgCart.setTag(position);
		imgCart.setOnClickListener(this);
		
		inflatedView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				switchProductDetailFragment(position);
			}
		});
		
		// Missing fields fall back to defaults: an empty name, a price of 0 after the currency
		// symbol, and a like count of (0); a like count of 5 shows as (5).
		ClsProductList productList =  getProductLists().get(position);
		
		txtName.setText(Utility.nullCheck(productList.getProductName())? productList.getProductName():"");
		txtPrice.setText(contex.getString(R.string.currency_symbol) +
				(Utility.nullCheck(productList.getProductPrice())? productList.getProductPrice():"0") );
		
		txtLike.setText(Utility.nullCheck(productList.getProductLike())? "("+ productList.getProductLike() +")":"(0)");
		
		// Each flag is parsed as an integer, and any value above zero selects the highlighted
		// drawable. For example, isLike "1" shows the filled like icon, while "0" or a missing
		// value shows the plain one. Flags must be numeric strings when present, or parseInt
		// throws.
		imgLike.setImageResource( (Utility.nullCheck(productList.getIsLike())? (Integer.parseInt(productList.getIsLike()) > 0 ? R.drawable.ic_like_product_list_h : R.drawable.ic_like_product_list) : R.drawable.ic_like_product_list) );
		imgFavourite.setImageResource( (Utility.nullCheck(productList.getIsFavourite())? (Integer.parseInt(productList.getIsFavourite()) > 0 ? R.drawable.ic_star_product_list_h : R.drawable.ic_star_product_list) : R.drawable.ic_star_product_list) );
		imgCart.setImageResource( (Utility.nullCheck(productList.getCount())? (Integer.parseInt(productList.getCount()) > 0 ? R.drawable.ic_cart_product_list_h : R.drawable.ic_cart_product_list) : R.drawable.ic_cart_product_list) );

		// The thumbnail URL is set as the view tag before loading, and the image loader is created
		// once and then shared through ApplicationDMO by every page.
		imgThumb.setTag(productList.getProductThumb());
		if(ApplicationDMO.imageLoaderRecycler == null){
    		ApplicationDMO.imageLoaderRecycler = new ImageLoaderRecycler(contex);
    	}
    	ApplicationDMO.imageLoaderRecycler.displayImageFromUrl(productList.getProductThumb(), imgThumb, R.drawable.ic_default, false, 0);	
		
		((ViewPager) collection).addView(inflatedView, 0);
		return inflatedView;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public void finishUpdate(View arg0) {
		
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Returning POSITION_NONE makes the ViewPager treat every page as stale on
	 * notifyDataSetChanged, so the pages are destroyed and rebuilt through instantiateItem; this
	 * is how icon states changed by a reply reach the screen.
	 */
	@Override
	public int getItemPosition(Object object){
		return POSITION_NONE;
	}
	
	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}
	
	/**
	 * @return the productLists
	 */
	public ArrayList<ClsProductList> getProductLists() {
		return productLists;
	}

	/**
	 * @param productLists the productLists to set
	 */
	public void setProductLists(ArrayList<ClsProductList> productLists) {
		this.productLists = productLists;
	}
	
	/**
	 * Stores the tapped index in the position field before dispatching, because the reply parsers
	 * read it later. Favourite and like need a logged-in user, meaning the trimmed userid passes
	 * Utility.nullCheck and parses to a number above zero; otherwise a login alert is shown. Add
	 * to cart is sent whatever the user id.
	 */
	@Override
	public void onClick(View view) {
		String userId = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();
		position = (Integer) view.getTag();
		
		switch (view.getId()) {
		case R.id.imgFavourite:
			if (Utility.nullCheck(userId) && Integer.parseInt(userId) > 0) {
				callAddToFavouriteWS(getProductLists().get(position));
			}else{
				Utility.showAlert(contex.getString(R.string.please_login_first_),(Activity) contex);
			}
			break;

		case R.id.imgLike:
			if (Utility.nullCheck(userId) && Integer.parseInt(userId) > 0) {
				callProductLikeWS(getProductLists().get(position));
			}else{
				Utility.showAlert(contex.getString(R.string.please_login_first_),(Activity) contex);
			}
			break;
		case R.id.imgCart:
			callAddToCartWS(getProductLists().get(position));
			break;

		default:
			break;
		}
	}
	
	/**
	 * @param position
	 * switch to the product detail fragment for the item at this position
	 * of the list, if the position exists
	 */
	private void switchProductDetailFragment(int position){
		if (getProductLists().size() > position) {
			ProductDetailFragment productDetailFragment = new ProductDetailFragment();
			productDetailFragment.setProductId(getProductLists().get(position).getProductId());
			productDetailFragment.setListItemClickPosition(position);
			((HomeFragmentActivity) contex).switchContent(productDetailFragment, null, true, String.valueOf(FRAG_NAME_PRODUCT_DETAIL));
		}
	}
	
	/**
	 * call add to cart web service
	 */
	private void callAddToCartWS(ClsProductList productList){
		Utility.log(TAG, "call Add To Cart web service ");
		ApplicationDMO.preferenceData.setValueBoolean("reloadCartTab", true); //reload cart product list
		try {
			String deviceId = ApplicationDMO.preferenceData.getValueFromKey("deviceId");
			int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
			String userId = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();
			
			Hashtable<String, String> dataHeader = new Hashtable<String, String>();
			dataHeader.put("productid", productList.getProductId());
			dataHeader.put("userid", userId);
			dataHeader.put("deviceid", deviceId);
			dataHeader.put("language_id", ""+languageId);
			dataHeader.put("productqty", "1");
			
			String jsonRequest = Utility.createJson(dataHeader, "addtocart");			
			Utility.log(TAG, "Request : "+jsonRequest);
			if (jsonRequest != null && jsonRequest.length() > 0) {
				BaseAsyncTask asyncTask = new BaseAsyncTask(contex);
				asyncTask.setGet(false);
				asyncTask.setmCallback(this);
				asyncTask.setParameters(Utility.getPairs(jsonRequest.toString()));
				asyncTask.execute(new String[]{"https://www.store.example/iphone/webservice/addtocart/", String.valueOf(CALL_ADD_TO_CART)});
				Utility.showProgress(null,(Activity) contex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * call add to favourite web service
	 */
	private void callAddToFavouriteWS(ClsProductList productList){
		if(!(contex instanceof FavouriteFragmentActivity)){
			ApplicationDMO.preferenceData.setValueBoolean("reloadFavouriteTab", true); //reload favourite product list
		}
		Utility.log(TAG, "call Product add to favourite web service ");
		try {
			int isFavourite = Utility.nullCheck(productList.getIsFavourite())? Integer.parseInt(productList.getIsFavourite()) > 0 ? 0 : 1 : 1;
			
			String deviceId = ApplicationDMO.preferenceData.getValueFromKey("deviceId");
			int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
			String userId = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();
			
			Hashtable<String, String> dataHeader = new Hashtable<String, String>();
			dataHeader.put("productid", productList.getProductId());
			dataHeader.put("userid", userId);
			dataHeader.put("deviceid", deviceId);
			dataHeader.put("language_id", ""+languageId);
			dataHeader.put("isfavourite", isFavourite+"");
			
			String jsonRequest = Utility.createJson(dataHeader, "addtofavourite");			
			Utility.log(TAG, "Request : "+jsonRequest);
			if (jsonRequest != null && jsonRequest.length() > 0) {
				BaseAsyncTask asyncTask = new BaseAsyncTask(contex);
				asyncTask.setGet(false);
				asyncTask.setmCallback(this);
				asyncTask.setParameters(Utility.getPairs(jsonRequest.toString()));
				asyncTask.execute(new String[]{"https://www.store.example/iphone/webservice/addtofavourite/", String.valueOf(CALL_ADD_TO_FAVOURITE)});
				Utility.showProgress(null,(Activity) contex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * call Product Like web service
	 */
	private void callProductLikeWS(ClsProductList productList){
		Utility.log(TAG, "call Product Like web service ");
		try {
			int isLike = Utility.nullCheck(productList.getIsLike())? Integer.parseInt(productList.getIsLike()) > 0 ? 0 : 1 : 1;
			
			String deviceId = ApplicationDMO.preferenceData.getValueFromKey("deviceId");
			int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
			String userId = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();
			Utility.log(TAG, "deviceID languageId :: "+deviceId+ "  " + languageId);
			
			Hashtable<String, String> dataHeader = new Hashtable<String, String>();
			dataHeader.put("productid", productList.getProductId());
			dataHeader.put("userid", userId);
			dataHeader.put("deviceid", deviceId);
			dataHeader.put("language_id", ""+languageId);
			dataHeader.put("islike", isLike+"");
			
			String jsonRequest = Utility.createJson(dataHeader, "product_like");
			Utility.log(TAG, "Request : "+jsonRequest);
			if (jsonRequest != null && jsonRequest.length() > 0) {
				BaseAsyncTask asyncTask = new BaseAsyncTask(contex);
				asyncTask.setGet(false);
				asyncTask.setmCallback(this);
				asyncTask.setParameters(Utility.getPairs(jsonRequest.toString()));
				asyncTask.execute(new String[]{"https://www.store.example/iphone/webservice/productlike/", String.valueOf(CALL_PRODUCT_LIKE)});
				Utility.showProgress(null,(Activity) contex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only successful replies are parsed; a failed one is returned unchanged so onTaskComplete can
	 * show its message. An unknown request code yields null, which onTaskComplete treats as a
	 * failure with no alert.
	 */
	@Override
	public ClsResponse doBackGround(ClsResponse clsResponse) {
		if(clsResponse.getRequestCode() == CALL_ADD_TO_CART){
			if(clsResponse.isSuccess()){
				clsResponse = parsingAddToCartResponse(clsResponse);
			}
		}else if(clsResponse.getRequestCode() == CALL_ADD_TO_FAVOURITE){
			if(clsResponse.isSuccess()){
				clsResponse = parsingAddToFavouriteResponse(clsResponse);
			}
		}else if(clsResponse.getRequestCode() == CALL_PRODUCT_LIKE){
			if(clsResponse.isSuccess()){
				clsResponse = parsingProductLikeResponse(clsResponse);
			}
		}else{
			clsResponse = null;
		}
		
		return clsResponse;
	}
	
	/**
	 * @param clsResponse
	 * parsing add to cart web service response, return in ClsResponse object.
	 * "success" 1 means successful.
	 * any other value means not successful.
	 */
	public ClsResponse parsingAddToCartResponse(ClsResponse clsResponse) {
		if (clsResponse != null) {
			String responseString = clsResponse.getResult_String();
			if(responseString != null){
				try {
					JSONObject jObj = new JSONObject(responseString);
					int success = jObj.optInt("success");
					if (success == 1) {
						clsResponse.setDispMessage(jObj.optString("message"));
						jObj.optString("totalItemsInCart");
						jObj.optString("quote_id");
						jObj.optString("Subtotal");
						
						ClsProductList productList = getProductLists().get(position);
						productList.setCount(jObj.optString("count"));
						getProductLists().set(position, productList);
						setProductLists(getProductLists());
						
						String totalQuntityInCart = jObj.optString("totalQuntityInCart");
						totalQuntityInCart = Utility.nullCheck(totalQuntityInCart)? totalQuntityInCart.trim() : "0";
						ApplicationDMO.preferenceData.setValue("totalQuntityInCart", totalQuntityInCart);
						
						clsResponse.setSuccess(true);					
					}else{
						clsResponse.setSuccess(false);
						clsResponse.setDispMessage(jObj.optString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					clsResponse = Utility.getJsonEx(clsResponse);
		        }
			}else{
				clsResponse.setSuccess(false);
				clsResponse.setDispMessage("Server is busy, Please try again.");
			}
		}
		return clsResponse;
	}
	
	/**
	 * @param clsResponse
	 * parsing add to favourite web service response, return in ClsResponse object.
	 * "success" 1 means successful.
	 * any other value means not successful.
	 */
	public ClsResponse parsingAddToFavouriteResponse(ClsResponse clsResponse) {
		if (clsResponse != null) {
			String responseString = clsResponse.getResult_String();
			if(responseString != null){
				try {
					JSONObject jObj = new JSONObject(responseString);
					int success = jObj.optInt("success");
					if (success == 1) {
						clsResponse.setDispMessage(jObj.optString("message"));						
						ClsProductList productList = getProductLists().get(position);
						productList.setIsFavourite(jObj.optString("isFavourite"));
						getProductLists().set(position, productList);
						setProductLists(getProductLists());
						
						clsResponse.setSuccess(true);					
					}else{
						clsResponse.setSuccess(false);
						clsResponse.setDispMessage(jObj.optString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					clsResponse = Utility.getJsonEx(clsResponse);
		        }
			}else{
				clsResponse.setSuccess(false);
				clsResponse.setDispMessage("Server is busy, Please try again.");
			}
		}
		
		return clsResponse;
	}
	
	/**
	 * @param clsResponse
	 * parsing product like service response, return in ClsResponse object.
	 * "success" 1 means successful.
	 * any other value means not successful.
	 */
	public ClsResponse parsingProductLikeResponse(ClsResponse clsResponse) {
		if (clsResponse != null) {
			String responseString = clsResponse.getResult_String();
			if(responseString != null){
				try {
					JSONObject jObjMain = new JSONObject(responseString);
					int success = jObjMain.optInt("success");
					if (success == 1) {
						JSONArray jAryData = jObjMain.optJSONArray("data");
						if(jAryData != null && jAryData.length() > 0){
							JSONObject jObjData = jAryData.getJSONObject(0);
							ClsProductList productList = getProductLists().get(position);
							productList.setIsLike(jObjData.optString("islike"));
							productList.setProductLike(jObjData.optString("like"));
							
							getProductLists().set(position, productList);
							setProductLists(getProductLists());
						}
						
						clsResponse.setSuccess(true);					
					}else{
						clsResponse.setSuccess(false);
						clsResponse.setDispMessage(jObjMain.optString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					clsResponse = Utility.getJsonEx(clsResponse);
		        }
			}else{
				clsResponse.setSuccess(false);
				clsResponse.setDispMessage("Server is busy, Please try again.");
			}
		}
		
		return clsResponse;
	}

	
	/**
	 * On success, the progress indicator is cancelled and the pages are rebuilt; a cart reply
	 * first refreshes the host's cart bubble. On failure or a null response, the progress is
	 * cancelled too, and an alert appears only when there is a message to show.
	 */
	@Override
	public void onTaskComplete(ClsResponse clsResponse) {
		if(clsResponse != null && clsResponse.isSuccess()){
			if(clsResponse.getRequestCode() == CALL_ADD_TO_CART){
				((HomeFragmentActivity) contex).setCartBubble();
				notifyViewPager();
			}else if(clsResponse.getRequestCode() == CALL_ADD_TO_FAVOURITE){
				notifyViewPager();
			}else if(clsResponse.getRequestCode() == CALL_PRODUCT_LIKE){
				notifyViewPager();
			}
			
			Utility.cancelProgress();
		}else{
			Utility.cancelProgress();
			if(clsResponse != null && clsResponse.getDispMessage() != null){
				Utility.showAlert(clsResponse.getDispMessage(),(Activity) contex);
			}
		}
	}
	
	/**
	 * Calls the adapter's own notifyDataSetChanged; because getItemPosition returns POSITION_NONE,
	 * this recreates every page the pager currently holds.
	 */
	private void notifyViewPager(){
		RecentlyAddedProductAdapter.this.notifyDataSetChanged();
	}

}
