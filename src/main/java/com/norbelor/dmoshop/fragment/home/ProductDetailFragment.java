/*
 * Shows one product's details and lets the user choose size and color variants, like it, favourite
 * it, add it to the cart, buy it now, open its ratings or upload an image for it. Each web call
 * runs in a BaseAsyncTask tagged with a request code. doBackGround routes the raw response to a
 * JSON parser that fills the shared clsProductDetail and sizeList, and onTaskComplete then
 * refreshes the views. Picking a size or color thumbnail switches productId to that variant and
 * reloads its details. mainProductId keeps the parent id, which like, favourite and rating always
 * use. Four kinds of host activity are supported through repeated instanceof checks.
 */
package com.norbelor.dmoshop.fragment.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norbelor.dmoshop.ApplicationDMO;
import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.adapter.ProductImagesAdapter;
import com.norbelor.dmoshop.fragment.activity.CartFragmentActivity;
import com.norbelor.dmoshop.fragment.activity.FavouriteFragmentActivity;
import com.norbelor.dmoshop.fragment.activity.HomeFragmentActivity;
import com.norbelor.dmoshop.fragment.activity.MoreFragmentActivity;
import com.norbelor.dmoshop.fragment.activity.SearchFragmentActivity;
import com.norbelor.dmoshop.fragment.favaourite.FavouriteFragment;
import com.norbelor.dmoshop.fragment.more.MyProductFragment;
import com.norbelor.dmoshop.fragment.search.SearchFragment;
import com.norbelor.dmoshop.imageloader.ImageLoaderRecycler;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.interfaces.WebServiceCallBack;
import com.norbelor.dmoshop.model.ClsColor;
import com.norbelor.dmoshop.model.ClsProductDetail;
import com.norbelor.dmoshop.model.ClsProductList;
import com.norbelor.dmoshop.model.ClsSize;
import com.norbelor.dmoshop.network.AsyncTaskCompleteListener;
import com.norbelor.dmoshop.network.BaseAsyncTask;
import com.norbelor.dmoshop.network.ClsResponse;
import com.norbelor.dmoshop.network.UploadProfilePictureAsyncTask;
import com.norbelor.dmoshop.pageindicator.CirclePageIndicator;
import com.norbelor.dmoshop.utility.ImageViewProgress;
import com.norbelor.dmoshop.utility.OnDialogClick;
import com.norbelor.dmoshop.utility.Utility;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every button and thumbnail, its own async completion listener
 * and its own dialog callback. The FRAG_NAME_ constants used unqualified here are not declared in
 * this class and come through the implemented interfaces.
 */
public class ProductDetailFragment extends Fragment implements View.OnClickListener, KeyInterface, AsyncTaskCompleteListener<ClsResponse>, OnDialogClick{

	private static final String TAG = ProductDetailFragment.class.getSimpleName();
	/**
	 * Id of the product whose details are shown, which may be a variant. The caller must set it
	 * before onCreate, because onCreate copies it into mainProductId and requests details for it.
	 * Thumbnail clicks later overwrite it.
	 */
	private String productId = "";
	private ViewPager mPager = null;
	private CirclePageIndicator mIndicator;
	private ArrayList<ClsProductList> productList = new ArrayList<ClsProductList>();
	
	/**
	 * Request code of the alert shown when the detail load fails; onDialogPositiveClick uses it to
	 * leave the screen.
	 */
	private static final int DIALOG_CODE_WS_RESPONSE = 1001; 
	/**
	 * Request codes passed as the second execute argument and read back from
	 * ClsResponse.getRequestCode(); doBackGround and onTaskComplete route on them, so each must
	 * stay distinct.
	 */
	private int CALL_PRODUCT_DETAIL = 101;
	private int CALL_ADD_TO_CART = 102;
	private int CALL_ADD_TO_FAVOURITE = 103;
	private int CALL_PRODUCT_LIKE = 104;
	private int CALL_BUY_NOW = 105;
	/**
	 * Starts empty and is replaced by a new instance on each successful detail parse. Any other
	 * object holding the old reference does not see later loads.
	 */
	private ClsProductDetail clsProductDetail = new ClsProductDetail();
	
	private TextView txtProductName = null;
	private TextView txtProductShortDesc = null;
	private TextView txtProductFullDesc = null;
	private TextView txtProductPrice = null;
	private TextView txtInStock = null;
	private TextView txtLike = null;
	private TextView txtTotalRating = null;
	private TextView txtSelectColor = null;
	private TextView txtSelectSize = null;
	private Button btnBuyNow = null;
	private ImageView imgAddToCart = null;
	private ImageView imgFavourite = null;
	private ImageView imgLike = null;
	private LinearLayout linearLike = null;
	private LinearLayout linearColorSizeImages = null;
	private RatingBar ratingbarProduct = null;
	private ProductImagesAdapter mImageAdapter = null;
	
	/**
	 * Option list: one ClsSize per option entry, and in the size-and-color configuration each
	 * ClsSize carries its own color list. Selection flags live on these entries, and the thumbnail
	 * strips draw from them.
	 */
	private ArrayList<ClsSize> sizeList = new ArrayList<ClsSize>();
	
	/**
	 * Values of IS_FROM_COLOR_SIZE that tell onClick which strip a tapped thumbnail belongs to.
	 */
	private static final int IS_FROM_COLOR = 2;
	private static final int IS_FROM_SIZE = 3;
	
	/**
	 * Selection state checked by checkColorSizeValidation; set by thumbnail clicks, and set
	 * together when a product has no options.
	 */
	boolean isColorSet = false;
	boolean isSizeSet = false;
	
	/**
	 * Compared with the config_attribute integer from the detail response: 0 none, 1 size only, 2
	 * color only, 3 both.
	 */
	private static final int CONFIG_NOT = 0;
	private static final int CONFIG_SIZE_ONLY = 1;
	private static final int CONFIG_COLOR_ONLY = 2;
	private static final int CONFIG_SIZE_COLOR_BOTH = 3;
	
	/**
	 * -1 means nothing is chosen; setSizeSelected resets the color back to -1 whenever a size
	 * changes.
	 */
	private int selectedColorPosition = -1;
	private int selectedSizePosition = -1;
	/**
	 * Set to IS_FROM_COLOR or IS_FROM_SIZE by whichever strip builder ran last; 0 before either
	 * has run.
	 */
	private int IS_FROM_COLOR_SIZE = 0;
	/**
	 * Row in the calling list; setUpdateInList passes it to that list's updateListData so the row
	 * reflects like, favourite and cart changes.
	 */
	private int listItemClickPosition;
	

	/**
	 * Read from the response only while sizeList is empty, so variant reloads keep the parent's
	 * configuration.
	 */
	private int configAttribute = CONFIG_NOT;
	
	/**
	 * When true, the next setResponse rebuilds the size/color tabs and strip, then clears the
	 * flag.
	 */
	private boolean isFromChild = false;
	
	/**
	 * Parent product id, fixed in onCreate; like, favourite and rating always target it.
	 */
	private String mainProductId = "0";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Marks the product in stock before any data arrives, so the first render leaves Buy Now
		// and Add to Cart enabled.
		clsProductDetail.setProductInStock("1");
		mainProductId = getProductId();
		
		// The request starts before the view exists. initControl's own setResponse call renders
		// whatever clsProductDetail holds at that moment, and the response renders again later.
		callProductDetailWS();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_product_details, container, false);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() is the layout inflated in onCreateView, which is already available at this
		// point in the lifecycle.
		initControl(getView());
	}
	
	/**
	 * Adjusts the host's top bar, binds every view and click listener, sets up the image pager
	 * with an empty adapter and renders the current detail state.
	 */
	private void initControl(View v) {
		// Every host shows Back and Share and hides the logo. The Home host also gets a share
		// drawable, and the Search host hides its advanced-search label.
		if(getActivity() instanceof HomeFragmentActivity) {
			((HomeFragmentActivity) getActivity()).setButtonBackVisibility(true);
			((HomeFragmentActivity) getActivity()).setButtonLogoVisibility(false);
			((HomeFragmentActivity) getActivity()).setButtonShareVisibility(true,R.drawable.selector_share);
		} else if(getActivity() instanceof SearchFragmentActivity) {
			((SearchFragmentActivity) getActivity()).setButtonBackVisibility(true);
			((SearchFragmentActivity) getActivity()).setButtonLogoVisibility(false);
			((SearchFragmentActivity) getActivity()).setButtonShareVisibility(true);
			((SearchFragmentActivity) getActivity()).setAdvancedSearchTextViewVisibility(false, "");
		} else if(getActivity() instanceof FavouriteFragmentActivity) {
			((FavouriteFragmentActivity) getActivity()).setButtonBackVisibility(true);
			((FavouriteFragmentActivity) getActivity()).setButtonLogoVisibility(false);
			((FavouriteFragmentActivity) getActivity()).setButtonShareVisibility(true);
		} else if(getActivity() instanceof MoreFragmentActivity) {
			((MoreFragmentActivity) getActivity()).setButtonBackVisibility(true);
			((MoreFragmentActivity) getActivity()).setButtonLogoVisibility(false);
			((MoreFragmentActivity) getActivity()).setButtonShareVisibility(true);
		}
		
		btnBuyNow = (Button) v.findViewById(R.id.btnBuyNow);
		btnBuyNow.setOnClickListener(this);
		
		// Held only locally because it is needed just for its click, which opens the ratings
		// screen.
		LinearLayout linearRating = (LinearLayout) v.findViewById(R.id.linearRating);
		linearRating.setOnClickListener(this);

		// Container that setColorListInLinear and setSizeListInLinear clear and refill with
		// thumbnails.
		linearColorSizeImages = (LinearLayout) v.findViewById(R.id.linearColorSizeImages);
		
		txtSelectColor = (TextView) v.findViewById(R.id.txtSelectColor);
		txtSelectColor.setOnClickListener(this);
		
		txtSelectSize = (TextView) v.findViewById(R.id.txtSelectSize);
		txtSelectSize.setOnClickListener(this);
		
		txtProductName = (TextView) v.findViewById(R.id.txtProductName);
		txtProductShortDesc = (TextView) v.findViewById(R.id.txtProductShortDesc);
		txtProductFullDesc = (TextView) v.findViewById(R.id.txtProductFullDesc);
		txtProductPrice = (TextView) v.findViewById(R.id.txtProductPrice);
		txtInStock = (TextView) v.findViewById(R.id.txtInStock);
		
		txtLike = (TextView) v.findViewById(R.id.txtLike);
		txtLike.setOnClickListener(this);
		
		txtTotalRating = (TextView) v.findViewById(R.id.txtTotalRating);
		imgAddToCart = (ImageView) v.findViewById(R.id.imgAddToCart);
		imgAddToCart.setOnClickListener(this);
		imgFavourite = (ImageView) v.findViewById(R.id.imgFavourite);
		imgFavourite.setOnClickListener(this);
		imgLike = (ImageView) v.findViewById(R.id.imgLike);
		linearLike = (LinearLayout) v.findViewById(R.id.linearLike);
		linearLike.setOnClickListener(this);
		
		ratingbarProduct = (RatingBar) v.findViewById(R.id.ratingbarProduct);
		
		mIndicator = (CirclePageIndicator) v.findViewById(R.id.productItemIndicator);
		mPager = (ViewPager) v.findViewById(R.id.productImagesPager);
		// Sizes the pager before the adapter is attached.
		setViewPagerHeight();
		// Starts with no images; setResponse later swaps in the product's image list.
		mImageAdapter = new ProductImagesAdapter(getActivity(), new ArrayList<String>());
		mPager.setAdapter(mImageAdapter);
		mIndicator.setViewPager(mPager);
		
		// Renders the current clsProductDetail right away, whether or not the detail call has
		// returned yet.
		setResponse();
		
	}
	
	/**
	 * Pager height is half the device height minus 100 px; for example, 1920 gives 1920/2-100 =
	 * 860.
	 */
	private void setViewPagerHeight() {
		int height = Utility.getDeviceHeight(getActivity());
		Utility.log(TAG, "height : "+height);
		ViewGroup.LayoutParams params = mPager.getLayoutParams();
		// Writes the height into the pager's existing LayoutParams object.
		params.height = height/2-100;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only logs; no result is consumed here.
		Utility.log(TAG, ">>>>>child onActivity result");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Records which detail screen is on top, using a different name constant for each host.
		if(getActivity() instanceof HomeFragmentActivity) {
			((HomeFragmentActivity) getActivity()).setCurrentTopFragment(FRAG_NAME_PRODUCT_DETAIL);
		} else 	if(getActivity() instanceof SearchFragmentActivity) {
			((SearchFragmentActivity) getActivity()).setCurrentTopFragment(FRAG_NAME_SEARCH_PRODUCT_DETAIL);
		} else 	if(getActivity() instanceof FavouriteFragmentActivity) {
			((FavouriteFragmentActivity) getActivity()).setCurrentTopFragment(FRAG_NAME_FAVOURITE_PRODUCT_DETAIL);
		} else if(getActivity() instanceof MoreFragmentActivity) {
			((MoreFragmentActivity) getActivity()).setCurrentTopFragment(FRAGMENT_NAME_MY_PRODUCT_DETAIL);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// Read again on every click; the like and favourite branches need it to be non-empty and
		// to parse as an integer above 0.
		String userId = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();
		switch (v.getId()) {
		// Highlights the Size tab and fills the strip with every size entry.
		case R.id.txtSelectSize:
			setSelectedButoonDrawable(txtSelectSize,txtSelectColor);
			setSizeListInLinear();
			break;
		case R.id.txtSelectColor:
			// Colors belong to one size entry, so the color strip needs a chosen size first (index
			// 0 or above).
			if(selectedSizePosition>=0) {
				setSelectedButoonDrawable(txtSelectColor,txtSelectSize);
				setColorListInLinear();
			} else {
				Utility.toast(getActivity(), getActivity().getResources().getString(R.string.please_select_size_first_));
			}
			break;
		case R.id.btnBuyNow:
			// Buy Now and Add to Cart run only after the configuration's selection rules pass.
			if(checkColorSizeValidation()) {
				callBuyNowWS();
			}
			break;
		case R.id.imgAddToCart:
			if(checkColorSizeValidation()) {
				callAddToCartWS();
			}
			break;
		case R.id.imgFavourite:
			// Favourite requires a logged-in user and always sends the parent id, even while a
			// variant is shown.
			if(Utility.nullCheck(userId) && Integer.parseInt(userId)>0) {
				Utility.log(TAG,"mainProductId : "+mainProductId);
				callAddToFavouriteWS(mainProductId);
			} else {
				Utility.showAlert(getActivity().getResources().getString(R.string.please_login_first_), getActivity());
			}
			break;
		case R.id.linearLike:
			if(Utility.nullCheck(userId) && Integer.parseInt(userId)>0) {
				Utility.log(TAG,"mainProductId : "+mainProductId);
				callProductLikeWS(mainProductId);
			} else {
				Utility.showAlert(getActivity().getResources().getString(R.string.please_login_first_), getActivity());
			}
			break;
		case R.id.linearRating:
			// Ratings always open for the parent product.
			switchRatingFragment(mainProductId);
			break;
		// Thumbnail tap: the view tag holds its index in the strip, and IS_FROM_COLOR_SIZE says
		// whether the strip shows colors or sizes.
		case R.id.linearItemThub:
			try {
				String productId = "";
				if(IS_FROM_COLOR_SIZE==IS_FROM_COLOR) {
					// Color tap: records the index, redraws the color strip with that entry
					// highlighted and counts the color as chosen.
					selectedColorPosition = (Integer) v.getTag();
					Utility.log(TAG, "position color : "+selectedColorPosition);
					setColorSelected(selectedColorPosition);
					isColorSet = true;
					Utility.log(TAG,"--->"+getSizeList().size()+" colorPos : "+selectedColorPosition+
							" sizePos : "+getSizeList().get(selectedSizePosition).getColorSizeValuesList().size()
							+" sizePos : "+selectedSizePosition+" isFrom : "+IS_FROM_COLOR_SIZE);
					// Bounds check before reading the variant id; for example, with 3 sizes, size
					// 1 chosen and 4 colors, tapping color 2 loads the product id stored on color
					// 2 of size 1.
					if(getSizeList().size()>selectedSizePosition && getSizeList().get(selectedSizePosition).getColorSizeValuesList().size()>selectedColorPosition) {
						productId = getSizeList().get(selectedSizePosition).getColorSizeValuesList().get(selectedColorPosition).getProductId();
					} else {
						Utility.log(TAG, "isFromColor-Colors child size is not available ");
					}
				} else {
					// Size tap: records the index, highlights it and clears every color choice.
					selectedSizePosition = (Integer) v.getTag();
					Utility.log(TAG, "position size : "+selectedSizePosition);
					setSizeSelected(selectedSizePosition);
					// In the color-only configuration the single strip lists the option entries as
					// sizes, so choosing one counts as choosing the color. Otherwise a size is now
					// set, its color is pending, and isFromChild makes the reload rebuild the
					// strip.
					if(clsProductDetail.getConfigAttribute()==CONFIG_COLOR_ONLY) {
						isColorSet = true;
						isSizeSet = false;
					} else {
						isSizeSet = true;
						isColorSet = false;
						isFromChild = true;
					}
					Utility.log(TAG,"--->"+getSizeList().size());
					Utility.log(TAG,"---> sizePos : "+selectedSizePosition);
					Utility.log(TAG,"---> isFrom : "+IS_FROM_COLOR_SIZE);
					// The size entry's own product id becomes the variant to load.
					if(getSizeList().size()>selectedSizePosition) {
						productId = getSizeList().get(selectedSizePosition).getProductId();
					} else {
						Utility.log(TAG, "isFromSize-color is not available ");
					}
				}
				Utility.log(TAG, "product Id : "+productId);
				// A variant with an empty id triggers no reload. Otherwise the detail call runs
				// for it, and the parse keeps the parent's rating, like and favourite values.
				if(Utility.nullCheck(productId)) {
					setProductId(productId);
					Utility.log(TAG, "product Id : "+getProductId());
					callProductDetailWS();
				} else {
					Utility.log(TAG, "product is not available ");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		
	}
	
	//Check the validation when user add to cart product
	private boolean checkColorSizeValidation() {
		// Size and color: fails when nothing is chosen, or when a size is chosen without a color;
		// a set color passes. Size only needs isSizeSet, and color only needs isColorSet. Any
		// other configuration always passes.
		if(clsProductDetail.getConfigAttribute()==CONFIG_SIZE_COLOR_BOTH) {
			if(!isColorSet && !isSizeSet) {
				Utility.toast(getActivity(), getActivity().getResources().getString(R.string.please_select_color_and_size_first_));
				return false;
			}else if(isSizeSet && !isColorSet){
				Utility.toast(getActivity(), getActivity().getResources().getString(R.string.please_select_color_first));
				return false;
			}
		} else if(clsProductDetail.getConfigAttribute()==CONFIG_SIZE_ONLY) {
			if(!isSizeSet) {
				Utility.toast(getActivity(), getActivity().getResources().getString(R.string.please_select_size_first_));
				return false;
			}
		} else if(clsProductDetail.getConfigAttribute()==CONFIG_COLOR_ONLY) {
			if(!isColorSet) {
				Utility.toast(getActivity(), getActivity().getResources().getString(R.string.please_select_color_first));
				return false;
			}
		} else {//CONFIG_NOT
			Utility.log(TAG, "normal product :: "+ clsProductDetail.getConfigAttribute());
		}
		return true;
	}

	//From Select Color List Full Arraylist is maintained for selection (selected Item changed)
	//So fill the same (Full) list 
	private void setColorSelected(int selectedColorPosition) {
		// Operates only on the colors of the currently chosen size, so selectedSizePosition must
		// be valid. Exactly the entry at the given index ends up selected, and the strip is
		// redrawn from the same list.
		ArrayList<ClsSize> arrayList = getSizeList();
		for (int i = 0; i < arrayList.get(selectedSizePosition).getColorSizeValuesList().size(); i++) {
			if(i==selectedColorPosition) {
				arrayList.get(selectedSizePosition).getColorSizeValuesList().get(i).setSelected(true);
			} else {
				arrayList.get(selectedSizePosition).getColorSizeValuesList().get(i).setSelected(false);
			}
		}
		setSizeList(arrayList);
		setColorListInLinear();
	}

	//From Select Size List Full Arraylist is maintained for selection (selected Item changed)
	//So fill the same (Full) list 
	private void setSizeSelected(int selectedSizePosition) {
		Utility.log(TAG, "exe1");
		ArrayList<ClsSize> arrayList = getSizeList();
		// Exactly one size entry ends up selected; an index outside the list leaves all of them
		// unselected.
		for (int i = 0; i < arrayList.size(); i++) {
			if(i==selectedSizePosition) {
				arrayList.get(i).setSelected(true);
			} else {
				arrayList.get(i).setSelected(false);
			}
		}
		Utility.log(TAG, "exe2");
		// Clears colors under every size, not just the chosen one, so no highlight from an earlier
		// size carries over.
		for (ClsSize clsSize : arrayList) {
			for (ClsColor clsColor : clsSize.getColorSizeValuesList()) {
				clsColor.setSelected(false);
			}
		}
		selectedColorPosition = -1;
		setSizeList(arrayList);
		setSizeListInLinear();
	}
	
	/**
	 * Asks the host to show the cart tab, passing the Buy Now flag on to its switchTab.
	 */
	private void switchToCartTab(boolean isFromBuyNowReCreate) {
		if(getActivity() instanceof HomeFragmentActivity) {
			((HomeFragmentActivity) getActivity()).switchTab(CartFragmentActivity.class,isFromBuyNowReCreate);
		} else if(getActivity() instanceof SearchFragmentActivity) {
			((SearchFragmentActivity) getActivity()).switchTab(CartFragmentActivity.class,isFromBuyNowReCreate);
		} else if(getActivity() instanceof FavouriteFragmentActivity) {
			((FavouriteFragmentActivity) getActivity()).switchTab(CartFragmentActivity.class,isFromBuyNowReCreate);
		} else if(getActivity() instanceof MoreFragmentActivity) {
			((MoreFragmentActivity) getActivity()).switchTab(CartFragmentActivity.class,isFromBuyNowReCreate);
		}
	}
	
	/**
	 * Opens the rating and review screen for the given parent id, handing over the current detail
	 * object.
	 */
	private void switchRatingFragment(String mainProductId) {
		String userId = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();
		// Set before leaving, so the next setResponse call, such as the one initControl makes when
		// the view is built again, rebuilds the size/color selectors.
		isFromChild = true;
		// Here only a non-empty user id is required, unlike the like and favourite clicks, which
		// also require a value above 0.
		if(Utility.nullCheck(userId)) {
			ProductRatingFragment productRatingFragment = new ProductRatingFragment();
			productRatingFragment.setClsProductDetail(clsProductDetail);
			productRatingFragment.setProductId(mainProductId);
			if(getActivity() instanceof HomeFragmentActivity) {
				((HomeFragmentActivity) getActivity()).switchContent(productRatingFragment, null, true, String.valueOf(FRAG_NAME_PRODUCT_RATING_AND_REVIEW));
			} else if(getActivity() instanceof SearchFragmentActivity) {
				((SearchFragmentActivity) getActivity()).switchContent(productRatingFragment, null, true, String.valueOf(FRAG_NAME_SEARCH_PRODUCT_RATING_AND_REVIEW));
			} else if(getActivity() instanceof FavouriteFragmentActivity) {
				((FavouriteFragmentActivity) getActivity()).switchContent(productRatingFragment, null, true, String.valueOf(FRAG_NAME_FAVOURITE_PRODUCT_RATING_AND_REVIEW));
			} else if(getActivity() instanceof MoreFragmentActivity) {
				((MoreFragmentActivity) getActivity()).switchContent(productRatingFragment, null, true, String.valueOf(FRAGMENT_NAME_MY_PRODUCT_RATING_AND_REVIEW));
			}
		} else {
			Utility.showAlert(getActivity().getResources().getString(R.string.please_login_first_), getActivity());
		}
	}

	/**
	 * The current, possibly variant, product id used by the detail, cart, buy and upload requests.
	 */
	public String getProductId() {
		return productId;
	}

	/**
	 * Call before the fragment is created so that onCreate captures it as the parent id.
	 */
	public void setProductId(String productId) {
		this.productId = productId;
	}
	
	/**
	 * Builds the request from createProductDetailRequest and wraps it as JSON under the key
	 * product_detail. It then sends it as a non-GET request, tagged CALL_PRODUCT_DETAIL, and shows
	 * a progress dialog that onTaskComplete cancels.
	 */
	private void callProductDetailWS() {
		Utility.log(TAG, "call Product detail web service ");
		try {
			String json = Utility.createJson(createProductDetailRequest(), "product_detail");
			Utility.log(TAG, "Request : "+json);
			// A null or empty JSON string sends nothing and shows no progress.
			if (json != null && json.length() > 0) {
				BaseAsyncTask asyncTask = new BaseAsyncTask(getActivity());
				asyncTask.setGet(false);
				asyncTask.setmCallback(this);
				asyncTask.setParameters(Utility.getPairs(json.toString()));
				asyncTask.execute("https://api.shop.example/iphone/webservice/productdetail/",String.valueOf(CALL_PRODUCT_DETAIL));
				Utility.showProgress(null, getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void callAddToCartWS() {
		// Set before the request is sent, so the cart tab is flagged for reload whether or not the
		// call succeeds.
		ApplicationDMO.preferenceData.setValueBoolean("reloadCartTab", true);

		Utility.log(TAG, "call Add To Cart web service ");
		try {
			String deviceId = ApplicationDMO.preferenceData.getValueFromKey("deviceId");
			int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
			String userId = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();
			Utility.log(TAG, "deviceID languageId :: "+deviceId+"  "+languageId);
			Hashtable<String, String> table = new Hashtable<String, String>();
			// Sends the current variant id with quantity fixed at 1, under the JSON key addtocart.
			table.put("productid", getProductId());
			table.put("userid", userId);
			table.put("deviceid", deviceId);
			table.put("language_id", ""+languageId);
			table.put("productqty", "1");

			String json = Utility.createJson(table, "addtocart");
			Utility.log(TAG, "Request : "+json);
			if (json != null && json.length() > 0) {
				BaseAsyncTask asyncTask = new BaseAsyncTask(getActivity());
				asyncTask.setGet(false);
				asyncTask.setmCallback(this);
				asyncTask.setParameters(Utility.getPairs(json.toString()));
				asyncTask.execute("https://api.shop.example/iphone/webservice/addtocart/",String.valueOf(CALL_ADD_TO_CART));
				Utility.showProgress(null, getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same fields as the add-to-cart call, sent under the key buynow and tagged CALL_BUY_NOW; a
	 * successful response leads to the cart tab.
	 */
	private void callBuyNowWS() {
		Utility.log(TAG, "call buy now web service ");
		try {
			String deviceId = ApplicationDMO.preferenceData.getValueFromKey("deviceId");
			int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
			String userId = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();
			Utility.log(TAG, "deviceID languageId :: "+deviceId+"  "+languageId);
			Hashtable<String, String> table = new Hashtable<String, String>();
			table.put("userid", userId);
			table.put("deviceid", deviceId);
			table.put("productid", getProductId());
			table.put("productqty", "1");
			table.put("language_id", ""+languageId);

			String json = Utility.createJson(table, "buynow");
			Utility.log(TAG, "Request : "+json);
			if (json != null && json.length() > 0) {
				BaseAsyncTask asyncTask = new BaseAsyncTask(getActivity());
				asyncTask.setGet(false);
				asyncTask.setmCallback(this);
				asyncTask.setParameters(Utility.getPairs(json.toString()));
				asyncTask.execute("https://api.shop.example/iphone/webservice/buynow/",String.valueOf(CALL_BUY_NOW));
				Utility.showProgress(null, getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void callAddToFavouriteWS(String mainProductId) {
		// The favourites tab is flagged for reload unless the user is already inside it.
		if(!(getActivity() instanceof FavouriteFragmentActivity)) {
			ApplicationDMO.preferenceData.setValueBoolean("reloadFavouriteTab", true);
		}
		Utility.log(TAG, "call Product add to favourite web service ");
		try {
			// Toggles the local flag before sending: an empty value or anything up to 0 becomes 1,
			// and anything above 0 becomes 0. For example, "1" becomes "0", and the request asks
			// to remove the favourite. A failed response flips it back in onTaskComplete.
			int isFavourite = 0;
			if(Utility.nullCheck(clsProductDetail.getIsFavourite()))
				isFavourite = Integer.parseInt(clsProductDetail.getIsFavourite());
			if(isFavourite<=0) {
				isFavourite = 1;
			} else {
				isFavourite = 0;
			}
			clsProductDetail.setIsFavourite(""+isFavourite);
			String deviceId = ApplicationDMO.preferenceData.getValueFromKey("deviceId");
			int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
			String userId = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();
			Utility.log(TAG, "deviceID languageId :: "+deviceId+"  "+languageId);
			Hashtable<String, String> table = new Hashtable<String, String>();
			// Uses the parent id passed in, not the variant id.
			table.put("productid", mainProductId);
			table.put("userid", userId);
			table.put("deviceid", deviceId);
			table.put("language_id", ""+languageId);
			table.put("isfavourite", clsProductDetail.getIsFavourite());
			
			String json = Utility.createJson(table, "addtofavourite");
			Utility.log(TAG, "Request : "+json);
			if (json != null && json.length() > 0) {
				BaseAsyncTask asyncTask = new BaseAsyncTask(getActivity());
				asyncTask.setGet(false);
				asyncTask.setmCallback(this);
				asyncTask.setParameters(Utility.getPairs(json.toString()));
				asyncTask.execute("https://api.shop.example/iphone/webservice/addtofavourite/",String.valueOf(CALL_ADD_TO_FAVOURITE));
				Utility.showProgress(null, getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void callProductLikeWS(String mainProductId) {
		Utility.log(TAG, "call Product Like web service ");
		try {
			// Same optimistic toggle as favourite, for the like flag: "0" or empty becomes "1",
			// and "1" becomes "0".
			int isLike = 0;
			if(Utility.nullCheck(clsProductDetail.getIsLike()))
				isLike = Integer.parseInt(clsProductDetail.getIsLike());
			if(isLike<=0) {
				isLike = 1;
			} else {
				isLike = 0;
			}
			clsProductDetail.setIsLike(""+isLike);

			
			String deviceId = ApplicationDMO.preferenceData.getValueFromKey("deviceId");
			int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
			String userId = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();
			Utility.log(TAG, "deviceID languageId :: "+deviceId+"  "+languageId);
			Hashtable<String, String> table = new Hashtable<String, String>();
			// Likes always target the parent product; no tab reload flag is set for them.
			table.put("productid", mainProductId);
			table.put("userid", userId);
			table.put("deviceid", deviceId);
			table.put("language_id", ""+languageId);
			table.put("islike", clsProductDetail.getIsLike());
			
			String json = Utility.createJson(table, "product_like");
			Utility.log(TAG, "Request : "+json);
			if (json != null && json.length() > 0) {
				BaseAsyncTask asyncTask = new BaseAsyncTask(getActivity());
				asyncTask.setGet(false);
				asyncTask.setmCallback(this);
				asyncTask.setParameters(Utility.getPairs(json.toString()));
				asyncTask.execute("https://api.shop.example/iphone/webservice/productlike/",String.valueOf(CALL_PRODUCT_LIKE));
				Utility.showProgress(null, getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Request fields shared by the detail call. It uses getProductId(), so after a variant tap it
	 * asks for the variant.
	 */
	private Hashtable<String, String> createProductDetailRequest() {
		String deviceId = ApplicationDMO.preferenceData.getValueFromKey("deviceId");
		int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
		String userId = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();
		Utility.log(TAG, "deviceID languageId :: "+deviceId+"  "+languageId);
		Hashtable<String, String> table = new Hashtable<String, String>();
		table.put("productid", getProductId());
		table.put("userid", userId);
		table.put("deviceid", deviceId);
		table.put("language_id", ""+languageId);
		return table;
		
	}
	
	@Override
	public ClsResponse doBackGround(ClsResponse clsResponse) {
		// Runs the parser for the tagged request only when the raw call succeeded; failed
		// responses pass through unchanged. Cart and Buy Now share one parser.
		if(clsResponse.getRequestCode()==CALL_PRODUCT_DETAIL) {
			if(clsResponse.isSuccess()) {
				clsResponse = parsingProductDetailResponse(clsResponse);
			}
		} else if(clsResponse.getRequestCode()==CALL_ADD_TO_CART || clsResponse.getRequestCode()==CALL_BUY_NOW) {
			if(clsResponse.isSuccess()) {
				clsResponse = parsingAddToCartAndBuyNowResponse(clsResponse);
			}
		} else if(clsResponse.getRequestCode()==CALL_ADD_TO_FAVOURITE) {
			if(clsResponse.isSuccess()) {
				clsResponse = parsingAddToFavouriteResponse(clsResponse);
			}
		} else if(clsResponse.getRequestCode()==CALL_PRODUCT_LIKE) {
			if(clsResponse.isSuccess()) {
				clsResponse = parsingProductLikeResponse(clsResponse);
			}
		} else {
			// An unknown request code yields null, which onTaskComplete treats as a failure with
			// no message to show.
			clsResponse = null;
		}
		return clsResponse;
	}

	@Override
	public void onTaskComplete(ClsResponse clsResponse) {
		// On success each request kind refreshes its part of the screen, and the progress dialog
		// is cancelled on every path.
		if(clsResponse!=null && clsResponse.isSuccess()) {
			if(clsResponse.getRequestCode()==CALL_PRODUCT_DETAIL) {
				// A detail load re-renders everything, including the selector strip when
				// isFromChild is set.
				setResponse();
			} else 	if(clsResponse.getRequestCode()==CALL_ADD_TO_CART) {
				setLikeAndFavouriteAndCart();
			} else 	if(clsResponse.getRequestCode()==CALL_BUY_NOW) {
				setLikeAndFavouriteAndCart();
				// Stores the Buy Now flag and reads back the value just stored before switching to
				// the cart tab.
				ApplicationDMO.preferenceData.setValueBoolean("isFromBuyNow", true);
				boolean isFromBuyNowReCreate = ApplicationDMO.preferenceData.getValueBooleanFromKey("isFromBuyNow");
				switchToCartTab(isFromBuyNowReCreate);
			} else 	if(clsResponse.getRequestCode()==CALL_ADD_TO_FAVOURITE) {
				setLikeAndFavouriteAndCart();
			} else 	if(clsResponse.getRequestCode()==CALL_PRODUCT_LIKE) {
				setLikeAndFavouriteAndCart();
			}
			Utility.cancelProgress();
			
		} else {
			Utility.cancelProgress();
			// The flag was flipped before the request; a failed request flips it back.
			if(clsResponse!=null && clsResponse.getRequestCode()==CALL_ADD_TO_FAVOURITE) {
				clsProductDetail.setIsFavourite("1".equals(clsProductDetail.getIsFavourite()) ? "0" : "1");
			} else if(clsResponse!=null && clsResponse.getRequestCode()==CALL_PRODUCT_LIKE) {
				clsProductDetail.setIsLike("1".equals(clsProductDetail.getIsLike()) ? "0" : "1");
			}
			// A failed detail load shows a dialog whose positive button goes back. Other failures
			// show a plain alert, and only when the response carries a message.
			if(clsResponse!=null && clsResponse.getDispMessage()!=null) {
				if(clsResponse.getRequestCode()==CALL_PRODUCT_DETAIL) {
					//If serverside error then we have to show the alert and pressed positive button. 
					Utility.openAlertDialog(getActivity(), this, clsResponse.getDispMessage(), DIALOG_CODE_WS_RESPONSE);
				} else {
					Utility.showAlert(clsResponse.getDispMessage(), getActivity());
				}
			}
		}
	}
	
	@Override
	public void onDialogPositiveClick(int code) {
		// Only the detail-load failure dialog is handled; it triggers the host's back press.
		if(code==DIALOG_CODE_WS_RESPONSE) {
			if(getActivity() instanceof HomeFragmentActivity) {
				((HomeFragmentActivity) getActivity()).onBackPressed();
			} else if(getActivity() instanceof SearchFragmentActivity) {
				((SearchFragmentActivity) getActivity()).onBackPressed();
			} else if(getActivity() instanceof FavouriteFragmentActivity) {
				((FavouriteFragmentActivity) getActivity()).onBackPressed();
			} else if(getActivity() instanceof MoreFragmentActivity) {
				((MoreFragmentActivity) getActivity()).onBackPressed();
			}
		}
	}

	/**
	 * Pushes the updated detail to the list screen the user came from, at listItemClickPosition,
	 * then refreshes the host's cart bubble.
	 */
	private void setUpdateInList() {
		if(getActivity() instanceof HomeFragmentActivity) {
			// The Home host first looks for the product list fragment by tag and falls back to the
			// home fragment when that tag finds no ProductListFragment.
			Fragment fragList = ((HomeFragmentActivity) getActivity()).getSupportFragmentManager().findFragmentByTag(String.valueOf(FRAG_NAME_PRODUCT_LIST));
			Utility.log(TAG,"fragment : "+fragList);
			if(fragList!=null && fragList instanceof ProductListFragment) {
				((ProductListFragment) fragList).updateListData(getListItemClickPosition(),clsProductDetail);
			} else {
				
				Fragment fragHome = ((HomeFragmentActivity) getActivity()).getSupportFragmentManager().findFragmentByTag(String.valueOf(FRAG_NAME_HOME));
				if(fragHome!=null && fragHome instanceof HomeFragment) {
					((HomeFragment) fragHome).updateListData(getListItemClickPosition(),clsProductDetail);
				} 
			}
			((HomeFragmentActivity) getActivity()).setCartBubble();
		} else if(getActivity() instanceof SearchFragmentActivity) {
			// The other hosts each look up a single fragment by tag and cast it directly.
			Fragment frag = ((SearchFragmentActivity) getActivity()).getSupportFragmentManager().findFragmentByTag(String.valueOf(FRAG_NAME_SEARCH_LIST));
			((SearchFragment) frag).updateListData(getListItemClickPosition(),clsProductDetail);
			((SearchFragmentActivity) getActivity()).setCartBubble();
		} else if(getActivity() instanceof FavouriteFragmentActivity) {
			Fragment frag = ((FavouriteFragmentActivity) getActivity()).getSupportFragmentManager().findFragmentByTag(String.valueOf(FRAG_NAME_FAVOURITE));
			((FavouriteFragment) frag).updateListData(getListItemClickPosition(),clsProductDetail);
			((FavouriteFragmentActivity) getActivity()).setCartBubble();
		} else if(getActivity() instanceof MoreFragmentActivity) {
			Fragment frag = ((MoreFragmentActivity) getActivity()).getSupportFragmentManager().findFragmentByTag(String.valueOf(FRAGMENT_NAME_MY_PRODUCT_LIST));
			((MyProductFragment) frag).updateListData(getListItemClickPosition(),clsProductDetail);
			((MoreFragmentActivity) getActivity()).setCartBubble();
		}
	}

	/**
	 * Fills the host's title and share data and every product field, then rebuilds the selectors
	 * if isFromChild is set. It runs from initControl and after each successful detail load.
	 */
	private void setResponse() {
		if(clsProductDetail!=null) {
			// Share text, image, name and page link are taken from the product; a missing field is
			// passed as an empty string.
			if(getActivity() instanceof HomeFragmentActivity) {
				((HomeFragmentActivity) getActivity()).setTextViewTextAndVisibility(true, getActivity().getResources().getString(R.string.product_detail));
				((HomeFragmentActivity) getActivity()).setShareMessage(Utility.nullCheck(clsProductDetail.getProductShortDescription())?clsProductDetail.getProductShortDescription():"");
				((HomeFragmentActivity) getActivity()).setShreImagePath(Utility.nullCheck(clsProductDetail.getProductMainImage())?clsProductDetail.getProductMainImage():"");
				((HomeFragmentActivity) getActivity()).setShareProductName(Utility.nullCheck(clsProductDetail.getProductName())?clsProductDetail.getProductName():"");
				((HomeFragmentActivity) getActivity()).setShareHtmlUrlPath(Utility.nullCheck(clsProductDetail.getProductHtmlurl())?clsProductDetail.getProductHtmlurl():"");
			} else if(getActivity() instanceof SearchFragmentActivity) {
				((SearchFragmentActivity) getActivity()).setTextViewTextAndVisibility(true, getActivity().getResources().getString(R.string.product_detail));
				((SearchFragmentActivity) getActivity()).setShareMessage(Utility.nullCheck(clsProductDetail.getProductShortDescription())?clsProductDetail.getProductShortDescription():"");
				((SearchFragmentActivity) getActivity()).setShreImagePath(Utility.nullCheck(clsProductDetail.getProductMainImage())?clsProductDetail.getProductMainImage():"");
				((SearchFragmentActivity) getActivity()).setShareProductName(Utility.nullCheck(clsProductDetail.getProductName())?clsProductDetail.getProductName():"");
				((SearchFragmentActivity) getActivity()).setShareHtmlUrlPath(Utility.nullCheck(clsProductDetail.getProductHtmlurl())?clsProductDetail.getProductHtmlurl():"");
			} else if(getActivity() instanceof FavouriteFragmentActivity) {
				((FavouriteFragmentActivity) getActivity()).setTextViewTextAndVisibility(true, getActivity().getResources().getString(R.string.product_detail));
				((FavouriteFragmentActivity) getActivity()).setShareMessage(Utility.nullCheck(clsProductDetail.getProductShortDescription())?clsProductDetail.getProductShortDescription():"");
				((FavouriteFragmentActivity) getActivity()).setShareImagePath(Utility.nullCheck(clsProductDetail.getProductMainImage())?clsProductDetail.getProductMainImage():"");
				((FavouriteFragmentActivity) getActivity()).setShareProductName(Utility.nullCheck(clsProductDetail.getProductName())?clsProductDetail.getProductName():"");
				((FavouriteFragmentActivity) getActivity()).setShareHtmlUrlPath(Utility.nullCheck(clsProductDetail.getProductHtmlurl())?clsProductDetail.getProductHtmlurl():"");
			} else if(getActivity() instanceof MoreFragmentActivity) {
				((MoreFragmentActivity) getActivity()).setTextViewTextAndVisibility(true, getActivity().getResources().getString(R.string.product_detail));
				((MoreFragmentActivity) getActivity()).setShareMessage(Utility.nullCheck(clsProductDetail.getProductShortDescription())?clsProductDetail.getProductShortDescription():"");
				((MoreFragmentActivity) getActivity()).setShareImagePath(Utility.nullCheck(clsProductDetail.getProductMainImage())?clsProductDetail.getProductMainImage():"");
				((MoreFragmentActivity) getActivity()).setShareProductName(Utility.nullCheck(clsProductDetail.getProductName())?clsProductDetail.getProductName():"");
				((MoreFragmentActivity) getActivity()).setShareHtmlUrlPath(Utility.nullCheck(clsProductDetail.getProductHtmlurl())?clsProductDetail.getProductHtmlurl():"");
				((MoreFragmentActivity) getActivity()).setShreImagePath(Utility.nullCheck(clsProductDetail.getProductMainImage())?clsProductDetail.getProductMainImage():"");
				((MoreFragmentActivity) getActivity()).setUploadImageVisibility(true);
			}
			
			txtProductName.setText(Utility.nullCheck(clsProductDetail.getProductName())?clsProductDetail.getProductName():"");
			txtProductShortDesc.setText(Utility.nullCheck(clsProductDetail.getProductShortDescription())?clsProductDetail.getProductShortDescription():"");
			txtProductFullDesc.setText(Utility.nullCheck(clsProductDetail.getProductDescription())?clsProductDetail.getProductDescription():"");
			// A missing price shows as the currency symbol followed by 0.
			String productPrice = Utility.nullCheck(clsProductDetail.getProductPrice())?clsProductDetail.getProductPrice():"0";
			if(txtProductPrice!=null) {
				txtProductPrice.setText(getActivity().getResources().getString(R.string.currency_symbol)+productPrice);
			}

			if(txtTotalRating!=null) {
				// Rating count appears in parentheses, for example "(12)", or "(0)" when missing.
				txtTotalRating.setText(Utility.nullCheck(clsProductDetail.getProductTotalRatings())?"("+clsProductDetail.getProductTotalRatings()+")":"(0)");
			}
			
			// Average rating parsed as a float; a missing value gives 0 stars.
			float avgRating = Float.parseFloat(Utility.nullCheck(clsProductDetail.getProductAverageRatings())?""+clsProductDetail.getProductAverageRatings():"0");
			Utility.log(TAG,"avgRating : "+avgRating);
			
			if(ratingbarProduct!=null)
				ratingbarProduct.setRating(avgRating);

			// Missing stock counts as 0, which shows out of stock and disables both Buy Now and
			// Add to Cart; any value above 0 enables them.
			int instock = Integer.parseInt(Utility.nullCheck(clsProductDetail.getProductInStock())?""+clsProductDetail.getProductInStock():"0");
			if(txtInStock!=null) {
				txtInStock.setText(instock>0?R.string.in_stock:R.string.out_of_stock);
				txtInStock.setTextColor(getResources().getColor(instock>0?R.color.light_green:R.color.btn_background_grey));
			}
			if(btnBuyNow!=null) {
				btnBuyNow.setEnabled(instock>0);
			}
			if(imgAddToCart!=null) {
				imgAddToCart.setEnabled(instock>0);
			}
			// Also pushes the current state to the calling list through setUpdateInList.
			setLikeAndFavouriteAndCart();
			// With images present, the adapter gets the new list and is reattached so the
			// indicator picks up the new page count. The pager then moves to the page whose URL
			// matches the main image, ignoring case; with several matches the last one wins.
			if(clsProductDetail.getProductImageArrayList()!=null && clsProductDetail.getProductImageArrayList().size()>0) {
				mImageAdapter.setArrayList(clsProductDetail.getProductImageArrayList());
				mPager.setAdapter(mImageAdapter);
				mIndicator.setViewPager(mPager);

				for (int i = 0; i < clsProductDetail.getProductImageArrayList().size(); i++) {
					if(clsProductDetail.getProductMainImage().trim().equalsIgnoreCase(clsProductDetail.getProductImageArrayList().get(i))) {
						mPager.setCurrentItem(i);
					}
				}
				
			}
			
			Utility.log(TAG, "isFromChild : "+isFromChild);
			if(isFromChild) {
				// Cleared before rebuilding, so later renders leave the strip alone until
				// something sets the flag again.
				isFromChild = false;
				if(getSizeList()!= null && getSizeList().size()>0) {
					if(clsProductDetail.getConfigAttribute()==CONFIG_SIZE_ONLY) {
						// Size only: both tabs get full-size, zero-margin params, and only the
						// Size tab stays visible.
						LinearLayout.LayoutParams txtLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
						txtLayoutParams.setMargins(0, 0, 0, 0);
						txtSelectColor.setLayoutParams(txtLayoutParams);
						txtSelectSize.setLayoutParams(txtLayoutParams);
						txtSelectColor.setVisibility(View.GONE);
						txtSelectSize.setVisibility(View.VISIBLE);
						
						addViewInColorSizeLinearLayout(CONFIG_SIZE_ONLY);
					} else if(clsProductDetail.getConfigAttribute()==CONFIG_COLOR_ONLY) {
						// Color only: only the Color tab is visible, while
						// addViewInColorSizeLinearLayout still fills the strip from the size
						// entries.
						LinearLayout.LayoutParams txtLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
						txtLayoutParams.setMargins(0, 0, 0, 0);
						txtSelectColor.setLayoutParams(txtLayoutParams);
						txtSelectSize.setLayoutParams(txtLayoutParams);
						txtSelectColor.setVisibility(View.VISIBLE);
						txtSelectSize.setVisibility(View.GONE);

						addViewInColorSizeLinearLayout(CONFIG_COLOR_ONLY);
					} else if(clsProductDetail.getConfigAttribute()==CONFIG_SIZE_COLOR_BOTH) {
						// Both tabs are visible; which strip appears depends on what has been
						// chosen so far.
						txtSelectColor.setVisibility(View.VISIBLE);
						txtSelectSize.setVisibility(View.VISIBLE);
						
						addViewInColorSizeLinearLayout(CONFIG_SIZE_COLOR_BOTH);
					} else {
						Utility.log(TAG, "Configaure product : "+ clsProductDetail.getConfigAttribute());
					}
				} else {
					// With no option entries at all, both tabs are hidden.
					txtSelectColor.setVisibility(View.GONE);
					txtSelectSize.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Picks which tab is highlighted and which strip to draw. For size and color: with nothing
	 * chosen it shows sizes; with a size but no color it shows that size's colors, which is the
	 * state right after a size tap; otherwise it shows sizes.
	 */
	private void addViewInColorSizeLinearLayout(int configAttributes) {

		switch (configAttributes) {
		case CONFIG_COLOR_ONLY:
			setSelectedButoonDrawable(txtSelectColor,txtSelectSize);
			setSizeListInLinear();
			break;
		case CONFIG_SIZE_ONLY:
			setSelectedButoonDrawable(txtSelectSize,txtSelectColor);
			setSizeListInLinear();
			break;
		case CONFIG_SIZE_COLOR_BOTH:

			Utility.log(TAG, "==== color : "+isColorSet);
			Utility.log(TAG, "==== size  : "+isSizeSet);
			if(!isColorSet && !isSizeSet) {
				setSelectedButoonDrawable(txtSelectSize,txtSelectColor);
				setSizeListInLinear();
			} else if(!isColorSet && isSizeSet){
				Utility.log(TAG, "size : "+isColorSet);
				setSelectedButoonDrawable(txtSelectColor,txtSelectSize);
				setColorListInLinear();
			} else {
				setSelectedButoonDrawable(txtSelectSize,txtSelectColor);
				setSizeListInLinear();
			}
			break;
		}
	}
	
	/**
	 * Rebuilds the strip with one thumbnail per color of the chosen size. Each thumbnail is tagged
	 * with its index, and the selected one gets a yellow background. It also sets
	 * IS_FROM_COLOR_SIZE, so taps are read as colors.
	 */
	private void setColorListInLinear() {
		if(linearColorSizeImages!=null) {
			if(linearColorSizeImages.getChildCount()>0)
				linearColorSizeImages.removeAllViews();
			IS_FROM_COLOR_SIZE = IS_FROM_COLOR;
			if(getSizeList()!=null && getSizeList().size()>0) {
				Utility.log(TAG, "Color-SizeList : "+getSizeList().size()+" "+selectedSizePosition);
				for (int index = 0; index < getSizeList().get(selectedSizePosition).getColorSizeValuesList().size(); index++) {
					 LayoutInflater inflater = LayoutInflater.from(getActivity());
					 View inflatedLayout= inflater.inflate(R.layout.item_image_view_color_size, null, false);
					 LinearLayout linearItemThub = (LinearLayout) inflatedLayout.findViewById(R.id.linearItemThub);
					 linearItemThub.setTag(index);
					 linearItemThub.setOnClickListener(this);
					 ImageViewProgress imgItemColorSizeThumb = (ImageViewProgress) inflatedLayout.findViewById(R.id.imgThumb);
					
					 ClsColor clsColor = getSizeList().get(selectedSizePosition).getColorSizeValuesList().get(index);
					 
					 if(clsColor.isSelected()) {
						 linearItemThub.setBackgroundColor(getResources().getColor(R.color.yellow));
					 } else {
						 linearItemThub.setBackgroundColor(getResources().getColor(android.R.color.transparent));
					 }
					 imgItemColorSizeThumb.setTag(clsColor.getImage());
					
					 // The application-wide image loader is created on first use and shared by
					 // both strips.
					 if(ApplicationDMO.imageLoaderRecycler==null)
						 ApplicationDMO.imageLoaderRecycler = new ImageLoaderRecycler(getActivity());
					 
					int pixelSize = getActivity().getResources().getDimensionPixelSize(R.dimen.color_size_width_height);
					Utility.log(TAG, "image Size in Pixl : "+pixelSize);
					 // Color thumbnails pass 0 as the last argument, while size thumbnails pass
					 // the dimension read just above.
					 ApplicationDMO.imageLoaderRecycler.displayImageFromUrl(clsColor.getImage(), imgItemColorSizeThumb, R.drawable.ic_default,false,0);

					 linearColorSizeImages.addView(inflatedLayout);
					 
				}
			}
		} 
	}
	
	/**
	 * Rebuilds the strip with one thumbnail per size entry, tagged with its index, with the
	 * selected one on yellow. It sets IS_FROM_COLOR_SIZE, so taps are read as sizes.
	 */
	private void setSizeListInLinear() {
		if(linearColorSizeImages!=null) {
			if(linearColorSizeImages.getChildCount()>0)
				linearColorSizeImages.removeAllViews();

			IS_FROM_COLOR_SIZE = IS_FROM_SIZE;
			if(getSizeList()!=null && getSizeList().size()>0) {
				Utility.log(TAG, "Color-SizeList : "+getSizeList().size()+" "+selectedColorPosition);
				for (int index = 0; index < getSizeList().size(); index++) {
					 LayoutInflater inflater = LayoutInflater.from(getActivity());
					 View inflatedLayout= inflater.inflate(R.layout.item_image_view_color_size, null, false);
					 LinearLayout linearItemThub = (LinearLayout) inflatedLayout.findViewById(R.id.linearItemThub);
					 linearItemThub.setTag(index);
					 linearItemThub.setOnClickListener(this);
					 ImageViewProgress imgItemColorSizeThumb = (ImageViewProgress) inflatedLayout.findViewById(R.id.imgThumb);
					
					 ClsSize clsSize = getSizeList().get(index);
					 
					 if(clsSize.isSelected()) {
						 linearItemThub.setBackgroundColor(getResources().getColor(R.color.yellow));
					 } else {
						 linearItemThub.setBackgroundColor(getResources().getColor(android.R.color.transparent));
					 }
					 imgItemColorSizeThumb.setTag(clsSize.getImage());
					 
					 if(ApplicationDMO.imageLoaderRecycler==null)
						 ApplicationDMO.imageLoaderRecycler = new ImageLoaderRecycler(getActivity());
					 
					int pixelSize = getActivity().getResources().getDimensionPixelSize(R.dimen.color_size_width_height);
					Utility.log(TAG, "image Size in Pixl : "+pixelSize);
					 
						 // Loads the size image with the color_size_width_height dimension in
						 // pixels as the last argument.
						 ApplicationDMO.imageLoaderRecycler.displayImageFromUrl(clsSize.getImage(), imgItemColorSizeThumb, R.drawable.ic_default,false,pixelSize);
					 
					 linearColorSizeImages.addView(inflatedLayout);
					 
				}
			}
		} 
	}
	
	/**
	 * Gives the chosen tab the hover background and the other tab the default selector.
	 */
	@SuppressLint("NewApi")
	private void setSelectedButoonDrawable(TextView txtSelected, TextView txtDefault) {
		int drawableIdHover = R.drawable.bg_color_btn_size_color_hover;
		int drawableIdDefalut = R.drawable.selector_color_btn_size_color;
		// setBackground exists only from API 16, so older devices use setBackgroundDrawable; the
		// NewApi lint warning is suppressed for that branch.
		if (Build.VERSION.SDK_INT < 16) {
			txtDefault.setBackgroundDrawable(getResources().getDrawable(drawableIdDefalut));
			txtSelected.setBackgroundDrawable(getResources().getDrawable(drawableIdHover));
		} else {
			txtDefault.setBackground(getResources().getDrawable(drawableIdDefalut));
			txtSelected.setBackground(getResources().getDrawable(drawableIdHover));
		}
	}

	/**
	 * Parses the like, favourite and cart count strings, treating missing values as 0, and sets
	 * the matching highlighted or plain icons.
	 */
	private void setLikeAndFavouriteAndCart() {
		int isLike = 0;
		if(Utility.nullCheck(clsProductDetail.getIsLike()))
			isLike = Integer.parseInt(clsProductDetail.getIsLike());
		int isFavourite = 0;
		if(Utility.nullCheck(clsProductDetail.getIsFavourite()))
			isFavourite = Integer.parseInt(clsProductDetail.getIsFavourite());
		int cartCount = 0;
		if(Utility.nullCheck(clsProductDetail.getCount()))
			cartCount = Integer.parseInt(clsProductDetail.getCount());
		Utility.log(">>>>>>>", "Like : "+isLike);
		Utility.log(">>>>>>>", "isFavourite : "+isFavourite);
		Utility.log(">>>>>>>", "cartCount : "+cartCount);
		Utility.log(">>>>>>>", "ProductLike : "+clsProductDetail.getProductLike());
		
		imgFavourite.setImageResource(isFavourite>0?R.drawable.ic_star_h:R.drawable.ic_star);
		imgAddToCart.setImageResource(cartCount>0?R.drawable.ic_add_to_cart_h:R.drawable.ic_add_to_cart);
		imgLike.setImageResource(isLike>0?R.drawable.ic_like_white_h_big:R.drawable.ic_like_white_big);
		// Like count in parentheses, for example "(5)".
		txtLike.setText(Utility.nullCheck(clsProductDetail.getProductLike())?"("+clsProductDetail.getProductLike()+")":"(0)");
		
		// Every like, favourite, cart or detail refresh ends by updating the calling list and the
		// cart bubble.
		setUpdateInList();
	}

	/**
	 * Parses the add-to-cart and Buy Now reply. success equal to 1 (optInt gives 0 when the key is
	 * missing) stores the product's cart count and saves the cart quantity. Otherwise the failure
	 * flag and the server's message are set.
	 */
	public ClsResponse parsingAddToCartAndBuyNowResponse(ClsResponse clsResponse) {

		if (clsResponse != null && clsResponse.getResult_String() != null) {
			try {
				JSONObject jsonObject = new JSONObject(clsResponse.getResult_String());
				int success = jsonObject.optInt("success");
				if (success == 1) {
					clsResponse.setDispMessage(jsonObject.optString("message"));
					jsonObject.optString("totalItemsInCart");
					jsonObject.optString("quote_id");
					jsonObject.optString("Subtotal");
					clsProductDetail.setCount(jsonObject.optString("count"));
					
					String totalQuntityInCart = jsonObject.optString("totalQuntityInCart");
					// An empty total is stored as "0"; anything else is stored trimmed.
					ApplicationDMO.preferenceData.setValue("totalQuntityInCart", Utility.nullCheck(totalQuntityInCart)?totalQuntityInCart.trim():"0");
					
					clsResponse.setSuccess(true);
				} else {

					clsResponse.setSuccess(false);
					clsResponse.setDispMessage(jsonObject.optString("message"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// Malformed JSON is turned into an error response by Utility.getJsonEx.
				clsResponse = Utility.getJsonEx(clsResponse);
			}

		} else {
			// A response with no body becomes a failure with a retry message.
			clsResponse.setSuccess(false);
			clsResponse.setDispMessage("Server is busy, Please try again.");
		}
		return clsResponse;
	
	}
	
	/**
	 * On success the server's isFavourite value replaces the optimistically toggled local one.
	 */
	public ClsResponse parsingAddToFavouriteResponse(ClsResponse clsResponse) {

		if (clsResponse != null && clsResponse.getResult_String() != null) {
			try {
				JSONObject jsonObject = new JSONObject(clsResponse.getResult_String());
				int success = jsonObject.optInt("success");
				if (success == 1) {
					clsResponse.setDispMessage(jsonObject.optString("message"));
					clsProductDetail.setIsFavourite(jsonObject.optString("isFavourite"));
					clsResponse.setSuccess(true);
				} else {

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
	
	/**
	 * On success the first element of data supplies the like flag and the like count; an empty or
	 * missing array leaves both unchanged but still counts as success.
	 */
	public ClsResponse parsingProductLikeResponse(ClsResponse clsResponse) {

		if (clsResponse != null && clsResponse.getResult_String() != null) {
			try {
				JSONObject jsonObject = new JSONObject(clsResponse.getResult_String());
				int success = jsonObject.optInt("success");
				if (success == 1) {
					JSONArray jAryData = jsonObject.optJSONArray("data");
					if(jAryData!=null && jAryData.length()>0) {
						JSONObject jsonObj = jAryData.getJSONObject(0);
						clsProductDetail.setIsLike(jsonObj.optString("islike"));
						clsProductDetail.setProductLike(jsonObj.optString("like"));
					}
					
					clsResponse.setSuccess(true);
				} else {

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
	
	/**
	 * Parses the detail reply into a fresh ClsProductDetail and appends any option entries to
	 * sizeList. Missing optional strings come back empty from optString, while a missing image
	 * array or option field makes a get* call throw, which gives the JSONException path.
	 */
	public ClsResponse parsingProductDetailResponse(ClsResponse clsResponse) {
		if (clsResponse != null && clsResponse.getResult_String() != null) {
			try {
				JSONObject jsonObject = new JSONObject(clsResponse.getResult_String());
				int success = jsonObject.optInt("success");
				if (success == 1) {
					JSONArray jAryData = jsonObject.optJSONArray("data");
					if(jAryData!=null && jAryData.length()>0) {
						// Keeps the outgoing object so a variant load can carry over the parent's
						// social data.
						ClsProductDetail previousProductDetail = clsProductDetail;
						JSONObject jsonObj = jAryData.getJSONObject(0);
						clsProductDetail = new ClsProductDetail();
						
						clsProductDetail.setProductId(jsonObj.optString("id"));
						clsProductDetail.setProductSku(jsonObj.optString("sku"));
						clsProductDetail.setProductName(jsonObj.optString("name"));
						clsProductDetail.setProductShortDescription(jsonObj.optString("short_description"));
						clsProductDetail.setProductDescription(jsonObj.optString("description"));
						clsProductDetail.setProductPrice(jsonObj.optString("price"));
						clsProductDetail.setProductSpecialPrice(jsonObj.optString("special_price"));
						clsProductDetail.setProductHtmlurl(jsonObj.optString("product_url"));
						clsProductDetail.setProductInStock(jsonObj.optString("instock"));
						clsProductDetail.setCount(jsonObj.optString("count"));
						ArrayList<String> imageList = convertJsonArrayToStringArrayList(jsonObj.getJSONArray("image"));
						clsProductDetail.setProductImageArrayList(imageList);
						clsProductDetail.setProductMainImage(jsonObj.optString("main_image"));

						Utility.log(">>>>>>>", "Product Id : "+mainProductId+" "+getProductId());
						
						// Only the parent product's reply supplies ratings, like and favourite.
						// For a variant, for example main id 10 with variant 15, the values shown
						// for product 10 are reused.
						if(getProductId().equals(mainProductId)) {
							clsProductDetail.setProductTotalRatings(jsonObj.optString("totalRatings"));
							clsProductDetail.setProductAverageRatings(jsonObj.optString("AverageRatings"));
							clsProductDetail.setProductLike(jsonObj.optString("like"));
							clsProductDetail.setIsLike(jsonObj.optString("isLike"));
							clsProductDetail.setIsFavourite(jsonObj.optString("isFavourite"));
						} else {
							clsProductDetail.setProductTotalRatings(previousProductDetail.getProductTotalRatings());
							clsProductDetail.setProductAverageRatings(previousProductDetail.getProductAverageRatings());
							clsProductDetail.setProductLike(previousProductDetail.getProductLike());
							clsProductDetail.setIsLike(previousProductDetail.getIsLike());
							clsProductDetail.setIsFavourite(previousProductDetail.getIsFavourite());
						}
						// The configuration and the rebuild flag come from the response only while
						// no options are stored, which in practice means the first load.
						if(getSizeList()==null) {
							isFromChild = true;
							configAttribute = jsonObj.optInt("config_attribute");
						} else if(getSizeList()!=null && getSizeList().size()<=0) {
							isFromChild = true;
							configAttribute = jsonObj.optInt("config_attribute");
						}
						Utility.log(TAG, "configaure Attributes :: "+configAttribute+" "+isFromChild);
						clsProductDetail.setConfigAttribute(configAttribute);
						// Each entry of options is an array: element 0 describes the size-type
						// attribute, and only its first value is kept. In the size-and-color
						// configuration, element 1 lists every color value, each with its own
						// variant product id.
						if(jsonObj.has("options")) {
							JSONArray jsonAryOptions = jsonObj.getJSONArray("options");
							if(jsonAryOptions!=null && jsonAryOptions.length()>0) {
								for (int index = 0; index < jsonAryOptions.length(); index++) {
									JSONArray jsnAryOption = jsonAryOptions.optJSONArray(index);
									ClsSize clsSize = new ClsSize();
									JSONObject jsnObjTypeSize = jsnAryOption.optJSONObject(0);
									if(jsnObjTypeSize!=null) {
										String atttributeCode = jsnObjTypeSize.getString("attribute_code");
										clsSize.setAttributeId(jsnObjTypeSize.getString("attribute_id"));
										clsSize.setAttributeCode(atttributeCode);
										clsSize.setSelected(false);
										
										JSONArray jsnAryValues = jsnObjTypeSize.getJSONArray("values");
										if(jsnAryValues!=null && jsnAryValues.length()>0) {
											JSONObject jsnObjValues = jsnAryValues.getJSONObject(0);
											clsSize.setValue(jsnObjValues.optString("value"));
											clsSize.setLabel(jsnObjValues.optString("label"));
											clsSize.setImage(jsnObjValues.optString("image"));
											clsSize.setProductId(jsnObjValues.optString("productid"));
										}
									}
									
									if(configAttribute==CONFIG_SIZE_COLOR_BOTH) {
										ArrayList<ClsColor> colorSizeValuesList = new ArrayList<ClsColor>();
										JSONObject jsnObjTypeColor = jsnAryOption.optJSONObject(1);
										if(jsnObjTypeColor!=null) {
											JSONArray jsnAryValues = jsnObjTypeColor.getJSONArray("values");
											if(jsnAryValues!=null && jsnAryValues.length()>0) {
												for (int i = 0; i < jsnAryValues.length(); i++) {
													JSONObject jsnObjValues = jsnAryValues.getJSONObject(i);
													ClsColor clsColor = new ClsColor();
													clsColor.setAttributeId(jsnObjTypeColor.getString("attribute_id"));
													clsColor.setAttributeCode(jsnObjTypeColor.getString("attribute_code"));
													clsColor.setValue(jsnObjValues.optString("value"));
													clsColor.setLabel(jsnObjValues.optString("label"));
													clsColor.setImage(jsnObjValues.optString("image"));
													clsColor.setProductId(jsnObjValues.optString("productid"));
													clsColor.setSelected(false);
													colorSizeValuesList.add(clsColor);
												}
												clsSize.setColorSizeValuesList(colorSizeValuesList);
											}
										}
									}

									// The entry is appended even if element 0 was missing, leaving
									// an empty ClsSize.
									getSizeList().add(clsSize);
								}
								
							}
						} else {
							// A product with no options and nothing stored counts as fully
							// selected, so validation lets it through.
							if(getSizeList().size()<=0) {
								isSizeSet = true;
								isColorSet = true;
							}
						}
					}

					// Marked successful even when data is empty, in which case clsProductDetail is
					// left unchanged.
					clsResponse.setSuccess(true);
				} else {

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
	
	/**
	 * Converts each array element with toString; a null or empty array gives an empty list.
	 */
	private ArrayList<String> convertJsonArrayToStringArrayList(JSONArray jsonArray) throws JSONException {
		ArrayList<String> imageList = new ArrayList<String>();
		if(jsonArray!=null && jsonArray.length()>0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				imageList.add(jsonArray.get(i).toString());
			}
			return imageList;
		} else {
			return imageList;
		}
	}

	public ArrayList<ClsSize> getSizeList() {
		return sizeList;
	}

	/**
	 * Replaces the list reference; the selection methods pass back the same list they read.
	 */
	public void setSizeList(ArrayList<ClsSize> sizeList) {
		this.sizeList = sizeList;
	}

	public int getListItemClickPosition() {
		return listItemClickPosition;
	}

	/**
	 * Set by the opening list before showing this screen.
	 */
	public void setListItemClickPosition(int listItemClickPosition) {
		this.listItemClickPosition = listItemClickPosition;
	}
	
	/**
	 * Uploads an image file for the current product id with the user and language. The activity is
	 * used only for the progress dialog; the callback closes it and reports the outcome.
	 */
	public void uploadImage(Activity activity, String imgPath) {
		String userId = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();
		int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
		Utility.showProgress(null, activity);
		Utility.log("TAG", "=== "+imgPath);
        new UploadProfilePictureAsyncTask(getProductId(),userId,""+languageId,imgPath, new WebServiceCallBack() {

            @Override
            public void getResponse(Object result, int resultCode) {
                Utility.cancelProgress();
                Utility.log("TAG", "result : " + result.toString());

                // resultCode 1 shows the server's message. Unparseable JSON or any other code
                // shows the upload-failed message.
                if (resultCode == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.toString());
                        Utility.toast(getActivity(), jsonObject.optString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utility.toast(getActivity(), getActivity().getString(R.string.uploading_failed_please_try_again));
                    }
                } else {
                    Utility.toast(getActivity(), getActivity().getString(R.string.uploading_failed_please_try_again));
                }
            }
        }).execute();
    	}
}
