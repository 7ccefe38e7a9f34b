package com.norbelor.dmoshop.interfaces;

/**
 * Key Interface to keep all the label and key together.
 * 
 */
public interface KeyInterface {

	/**
	 * Interface fields are implicitly public static final constants that callers copy in when
	 * compiled, so rebuild every reader after changing one. Fragment ids go by tens per tab: 1x
	 * home, 2x search, 3x favourite, 4x cart, 5x and 6x more.
	 */
	int FRAG_NAME_HOME = 11;
	int FRAG_NAME_PRODUCT_LIST = 13;
	/**
	 * A separate set from the fragment ids; 1 and 2 recur in several sets below, so compare a
	 * value only against its own set.
	 */
	int IS_FROM_BILLING_ADDRESS = 1;
	int IS_FROM_SHIPPING_ADDRESS = 2;
	int FRAG_NAME_PRODUCT_DETAIL = 14;
	int FRAG_NAME_IMAGE_FULL_VIEW = 15;
	int FRAG_NAME_PRODUCT_RATING_AND_REVIEW = 16;
	/**
	 * A new fragment id must not reuse any number in this list, since a switch over them would not
	 * compile with a repeated case.
	 */
	int FRAG_NAME_ADVANCED_SEARCH = 24;
	int FRAG_NAME_SEARCH_LIST = 21;
	int FRAG_NAME_SEARCH_PRODUCT_DETAIL = 22;
	int FRAG_NAME_SEARCH_PRODUCT_RATING_AND_REVIEW = 23;
	/**
	 * Same values as the billing and shipping pair above; the two pairs cannot be told apart by
	 * value.
	 */
	int IS_FROM_NORMAL_CATEGORY = 1;
	int IS_FROM_SEARCH_CATEGORY = 2;
	int FRAG_NAME_ADVANCED_SEARCH_CATEGORY = 25;
	int FRAG_NAME_ADVANCED_SEARCH_AGE = 26;
	int FRAG_NAME_ADVANCED_SEARCH_PRICE = 27;
	int FRAG_NAME_FAVOURITE = 31;
	int FRAG_NAME_FAVOURITE_PRODUCT_DETAIL = 32;
	int FRAG_NAME_FAVOURITE_PRODUCT_RATING_AND_REVIEW = 33;
	int FRAGMENT_NAME_MYSHOPPING_CART = 41;
	int FRAGMENT_NAME_CHECKOUT_INFO = 42;
	int FRAGMENT_NAME_BILLING_INFO = 43;
	int FRAGMENT_NAME_PAYMENT_INFO = 44;
	int FRAGMENT_NAME_GOOGLE_MAP = 45;
	int FRAGMENT_NAME_CART_SIGN_UP = 46;
	// Exit confirmation
	String EXIT = "EXIT";

	/**
	 * 111 lies outside every two-digit range used by the other fragment ids.
	 */
	int FRAG_NAME_SIGN_UP = 111;

	// Selected tabs
	int SELECT_TAB_HOME = 1;
	/**
	 * Tabs run 1 to 5, and the tens digit of each fragment id above matches its tab number.
	 */
	int SELECT_TAB_SEARCH = 2;
	int SELECT_TAB_FAVOURITE = 3;
	int SELECT_TAB_CART = 4;
	int SELECT_TAB_MORE = 5;

	// User types
	int USER_TYPE_NORMAL = 1;
	/**
	 * No user type uses 0.
	 */
	int USER_TYPE_PROMOTIONAL = 2;
	int USER_TYPE_BUSINESS = 3;

	// Error Messages
	String ERROR_RESPONSE = "Server is busy, Please try again.";
	String ERROR = "error";
	String ERROR_PROBLEM_IN_NETWORK = "Problem in network connection";
	String ERROR_CLIENT_PROTOCOL_EXCEPTION = "Client Protocol Exception";
	String ERROR_UNSUPPORTED_ENCODING_EXCEPTION = "Encoding not supported";
	String ERROR_IO_EXCEPTION = "Connection timeout. Please try again later.";
	/**
	 * Same text as ERROR_RESPONSE, and the IO and timeout messages also share one text, so the
	 * message alone cannot tell these causes apart. These literals read the same whatever language
	 * id is chosen.
	 */
	String ERROR_JSON_EXCEPTION = "Server is busy, Please try again.";

	String ERROR_CONN_TIMEOUT_EXCEPTION = "Connection timeout. Please try again later.";

	// Static Keys
	String SUCCESS = "success";
	String DATA = "data";
	String MESSAGE = "message";

	// Common request keys
	String REQ_NAME = "name";
	String REQ_BODY = "body";
	String REQ_USER_ID = "userid";
	String REQ_LANGUAGE_ID = "language_id";

	// Methods

	String METHOD_LOGIN = "user_validate_login";
	/**
	 * Values do not follow the constant names, e.g. METHOD_NEW_EDIT_ADDRESS is "newaddress" and
	 * METHOD_UPDATE_PROFILE is "update_profile_login"; copy each exact string, underscores
	 * included.
	 */
	String METHOD_LOGOUT = "user_validate_logout";
	String METHOD_FORGOT_PASSWORD = "forgotpassword";
	String METHOD_PRODUCT_LIST = "product_list";
	String METHOD_LIST_CATEGORY = "list_category";
	String METHOD_PRODUCT_DETAIL = "product_detail";
	String METHOD_ADD_TO_FAVOURITE = "addtofavourite";
	String METHOD_LIST_OF_FAVOURITE = "listoffavourite";
	String METHOD_PRODUCT_LIKE = "product_like";
	String METHOD_RECENTLY_ADDED_PRODUCTS = "recently_added_products";
	String METHOD_SEARCH_PRODUCTS = "search_products";
	String METHOD_ADVANCE_SEARCH_PRODUCTS = "advance_search_products";
	String METHOD_ADVANCE_SEARCH_LIST_CATEGORY_WITH_IDS = "list_category_with_ids";
	String METHOD_ADD_COMMENT = "addcomment";
	String METHOD_GET_COMMENTS = "getcomments";

	// new server keys
	String METHOD_LIST_OF_CART_PRODUCTS = "listofcartproducts";
	String METHOD_DELETE_CART = "deletecart";
	String METHOD_UPDATE_CART = "updatecart";
	String METHOD_PROCEED_TO_CHECKOUT = "proceedtocheckout";
	String METHOD_ADD_TO_CART = "addtocart";
	String METHOD_BUY_NOW = "buynow";
	String METHOD_BILLING_ADDRESS = "billing_address";
	String METHOD_DELETE_ADDRESS = "deleteaddress";
	String METHOD_NEW_EDIT_ADDRESS = "newaddress";
	String METHOD_UPDATE_ADDRESS = "update_address";
	String METHOD_SHIPPING_METHOD_LIST = "shipping_method_list";
	String METHOD_CONTINUE_WITH_BILLING_SHIPPING_ADDRESS = "continue_with_billing_shipping_address";
	String METHOD_CONTINUE_WITH_SHIPPING_METHOD = "continue_with_shipping_method";
	String METHOD_CONTINUE_WITH_PAYMENT_METHOD = "continue_with_payment_method";
	String METHOD_ORDER_CREATE_METHOD = "order_create";
	String METHOD_LIST_COUNTRY = "list_country";
	String METHOD_APPLY_COUPON = "apply_coupon";
	String METHOD_REMOVE_COUPON = "remove_coupon";
	String METHOD_INFO = "info";
	String METHOD_CONTACT_US = "contactus";
	String METHOD_NOTIFICATION_LIST = "notification_list";
	String METHOD_NEW_USER_SIGN_UP = "new_user_details";
	String METHOD_PUSH_NOTIFICATION = "push_notification";
	String METHOD_MY_PRODUCTS = "myproducts";
	String METHOD_ORDER_REPLACE_FORM = "order_replace_form";
	String METHOD_UPDATE_PROFILE = "update_profile_login";
	String METHOD_HELP = "help";
	String METHOD_TERMS_CONDITION = "terms_condition";
	String METHOD_PRIVACY_POLICY = "privacy_policy";

	// Locale Language Values
	int LANGUAGE_ENGLISH = 1;
	/**
	 * Language ids start at 1; a new language takes the next free number.
	 */
	int LANGUAGE_ARABIC = 2;

	// for sorting
	String SORT_BY_NAME = "name";
	/**
	 * Same string as REQ_NAME and ASLR_NAME.
	 */
	String SORT_BY_POSITION = "position";
	String SORT_BY_PRICE = "price";

	/**
	 * Upper case, unlike every key name in this file.
	 */
	String SORT_DIRECTION_ASC = "ASC";
	String SORT_DIRECTION_DESC = "DESC";

	// **************** User Registration Request parameters --Start -- **********
	// Key's for Requests

	String UR_DEVICE_ID = "Deviceid";
	/**
	 * The Deviceid key just above has a capital D, unlike every other device-id key, so the two
	 * spellings are different strings.
	 */
	String UR_LABEL_FIRST_NAME = "firstname";
	String UR_LABEL_LASTNAME = "lastname";
	String UR_LABEL_CONTACT = "contact";
	String UR_LABEL_EMAIL = "email";
	/**
	 * Despite the OLD in its name it holds "password", the same key as the sign-up and login
	 * passwords.
	 */
	String UR_LABEL_OLD_PASSWORD = "password";
	String UR_LABEL_NEW_PASSWORD = "newpassword";
	String UR_LABEL_CONFIRM_PASSWORD = "confirmpassword";
	String UR_LABEL_CHANGE_PASSWORD = "change_password";

	// **************** User Registration Request parameters --End -- **********

	// **************** Login Request parameters --Start -- **********
	String LR_DEVICE_ID = "deviceid";
	String LR_DEVICE_TYPE = "devicetype";
	// **************** Login Request parameters --End -- **********

	// *****************************START**********************************
	// **************** Logout Request parameters --Start -- **********
	String LOR_DEVICE_ID = "deviceid";
	String LOR_DEVICE_TYPE = "devicetype";
	// **************** Logout Request parameters --End -- **********

	// *****************************START**********************************
	// **************** Forgot Password Request parameters --Start -- **********

	String FPR_LABEL_USERNAME = "username";
	String FPR_LABEL_MODE = "mode";

	// **************** Forgot Password Request parameters --End -- **********

	// **************** Sign Up Request parameters --Start -- **********

	String SR_DEVICE_ID = "deviceid";
	String SR_LABEL_CUSTOMER_GROUP = "customergroup";
	String SR_LABEL_FIRST_NAME = "firstname";
	String SR_LABEL_LASTNAME = "lastname";
	String SR_LABEL_EMAIL = "email";
	String SR_LABEL_PASSWORD = "password";
	String SR_LABEL_CONFIRM_PASSWORD = "confirmpassword";
	String SR_MOBILE = "mobile";
	String SR_COUNTRY = "country";
	String SR_LABEL_SIGNUP_FOR_NEWS = "signUpForNews";

	// **************** Sign Up Request parameters --End -- **********
	// *****************************START**********************************
	// **************** Product List Request parameters --Start -- **********

	// Required key's
	String PLR_LABEL_DEVICE_ID = "deviceid";
	String PLR_LABEL_CATEGORY_ID = "categoryid";
	/**
	 * The paging keys in the product list, notification, recently added and search blocks all hold
	 * "offset".
	 */
	String PLR_LABEL_OFFSET = "offset";

	// Extra key's available
	String PLR_LABEL_SORT_BY = "sortby";
	String PLR_LABEL_DIRECTION = "direction";

	// **************** Product List Request parameters --End -- **********

	// *****************************START**********************************
	// **************** Product Detail Request parameters --Start -- **********

	String PDR_LABEL_DEVICE_ID = "deviceid";
	String PDR_LABEL_PRODUCT_ID = "productid";
	/**
	 * The LR prefix recurs here inside the product-detail block, so a prefix does not show which
	 * request a key belongs to.
	 */
	String LR_LABEL_DEVICE_ID = "deviceid";
	String LR_LABEL_EMAIL = "email";
	String LR_LABEL_PASSWORD = "password";
	String LR_LABEL_IS_LIKE = "islike";
	String LR_LABEL_PRODUCT_ID = "productid";

	// **************** Product Detail Request parameters --End -- **********

	// *****************************START**********************************
	// **************** Add To Favourite Request parameters --Start -- **********

	String ATFR_LABEL_DEVICE_ID = "deviceid";
	String ATFR_LABEL_PRODUCT_ID = "productid";
	String ATFR_LABEL_IS_FAVOURITE = "isfavourite";

	// **************** Add To Favourite Request parameters --End -- **********
	// *****************************START**********************************
	// **************** Add To Cart Request parameters --Start -- **********

	String ATCR_LABEL_DEVICE_ID = "deviceid";
	String ATCR_LABEL_PRODUCT_ID = "productid";
	String ATCR_LABEL_PRODUCT_QTY = "productqty";

	// **************** Add To Cart Request parameters --End -- **********
	// *****************************START**********************************
	// **************** Buy Now Request parameters --Start -- **********

	String BN_DEVICE_ID = "deviceid";
	String BN_PRODUCT_ID = "productid";
	String BN_PRODUCT_QTY = "productqty";

	// **************** Buy Now Request parameters --End -- **********
	// *****************************START**********************************
	// **************** Add Product Rating And Comment Request parameters
	// --Start -- **********

	String AC_LABEL_DEVICE_ID = "deviceid";
	/**
	 * The coupon key sits in the rating block, and its AC prefix is distinct from ACR.
	 */
	String AC_LABEL_COUPON_CODE = "coupon_code";
	String ACR_LABEL_RATING = "rating";
	String ACR_LABEL_NICK_NAME = "nickname";
	String ACR_LABEL_TITLE = "title";
	String ACR_LABEL_COMMENT = "comment";

	// **************** Add Product Rating And Comment parameters --End -- **********
	// *****************************START**********************************
	// **************** Notification List Request parameters --Start -- **********

	String NLR_DEVICE_TYPE = "devicetype";
	String NLR_DEVICE_ID = "deviceid";
	String NLR_LABEL_OFFSET = "offset";

	// **************** Notification List Request parameters --End -- **********
	// *****************************START**********************************
	// **************** Fetch Product Rating And Comment Request parameters
	// --Start -- **********

	String RC_LABEL_DEVICE_ID = "deviceid";
	// Other key's are same as above

	// **************** Fetch Product Rating And Comment Request parameters
	// --End -- **********

	// *****************************START**********************************
	// **************** Get Country Request parameters --Start -- **********

	String LABEL_COUNTRY_POSITION = "country_position";
	String LABEL_COUNTRY_NAME = "country_name";
	String LABEL_COUNTRY_CODE = "country_code";

	// **************** Get Country Request parameters --End -- **********
	// *****************************START**********************************
	// **************** Recently Added Request parameters --Start -- **********

	String RAP_LABEL_OFFSET = "offset";
	String ASLR_LABEL_OFFSET = "offset";
	String SLR_LABEL_OFFSET = "offset";
	String SLR_LABEL_SEARCH_TEXT = "searchtext";
	String SLR_LABEL_DEVICE_ID = "deviceid";
	String ASLR_LABEL_DEVICE_ID = "deviceid";

	// **************** Recently Added Request parameters --End -- **********

	// *****************************START**********************************
	// **************** List Of Favourite Request parameters --Start -- **********

	// Other key's are same as above

	// **************** List Of Favourite Request parameters --End -- **********
	// **************** Category List Request parameters --Start -- **********

	// Other key's are same as above

	// **************** Category List Request parameters --End -- **********
	// *****************************START**********************************
	// **************** List Of Cart Products Request parameters --Start -- **********/

	// Key's using from Product Request parameters, APIS (Product List , Add To
	// Favourite , List Of Favourite , Product Detail)
	String LOCP_LABEL_DEVICE_ID = "deviceid";

	// **************** List Of Cart Products Request parameters --End -- **********/
	// *****************************END**********************************/

	// *****************************START**********************************/
	// **************** Cart Request parameters --Start -- **********/
	String CR_DEVICE_ID = "deviceid";

	// **************** Cart Request parameters --End -- **********/
	// *****************************END**********************************/

	// *****************************START**********************************/
	// **************** Proceed To Checkout Request parameters --Start -- **********/
	String PTC_LABEL_DEVICE_ID = "deviceid";

	// **************** Proceed To Checkout Request parameters --End -- **********/
	// *****************************END**********************************/

	// *****************************START**********************************/
	// **************** Order Info Request parameters --Start -- **********/
	String ORF_ORDER_ID = "orderid";
	String ORF_COMMENT = "comment";

	// **************** Order Info Request parameters --End -- **********/
	// *****************************END**********************************/

	// *****************************START**********************************/
	// **************** Update Address Request parameters --Start -- **********/
	String UA_DEVICE_ID = "deviceid";
	String UA_ORDER_ID = "orderid";
	String UA_LATITUDE = "latitude";
	String UA_LONGITUDE = "longitude";
	// **************** Update Address Request parameters --End -- **********/

	// *****************************START**********************************/
	// **************** Continue With Billing And Shipping Address Request
	// parameters --Start -- **********/

	String PO_DEVICE_ID = "deviceid";
	String PO_PAY_ID = "payid";
	String PO_STATE = "state";
	String CASH_ON_DELIVERY_MATRIXRATE_MATRIXRATE_2438 = "matrixrate_matrixrate_2438";

	/**
	 * Same strings as ANAR_IS_SAME_SHIP_ADDRESS and ANAR_CONTINUE_FROM further down.
	 */
	String CWBSA_IS_SAME_SHIP_ADDRESS = "issameshipaddress";
	String CWBSA_CONTINUE_FROM = "continuefrom";

	// **************** Continue With Billing And Shipping Address Request
	// parameters --End -- **********/

	// *****************************START**********************************/
	// **************** Shipping Method List Request parameters --Start -- **********/

	String SML_DEVICE_ID = "deviceid";

	// **************** Shipping Method List Request parameters --End -- **********/

	// *****************************START**********************************/
	// **************** Continue With Shipping Method Request parameters
	// --Start -- **********/

	String CWSM_DEVICE_ID = "deviceid";
	String CWSM_SHIPPING_CODE = "shippingcode";
	String CWSM_COMMENT = "comment";
	String CWSM_DELIVERY_DATE = "deliverydate";
	// **************** Continue With Shipping Method Request parameters --End
	// -- **********/

	// *****************************START**********************************/
	// **************** Continue With Payment Method Request parameters
	// --Start -- **********/

	String CWPIM_DEVICE_ID = "deviceid";
	String CWPIM_PAYMENT_METHOD_CODE = "paymentcode";

	// **************** Continue With Payment Method Request parameters --End
	// -- **********/

	// All List Keys
	String Z_PK = "id";

	// keyword history
	String TABLE_KEYWORD_HISTORY = "keyword_history";
	String TB_KEYWORD = "keyword";
	/**
	 * Table and column names are written into the SQL literally, so renaming
	 * TABLE_KEYWORD_HISTORY, TB_KEYWORD or Z_PK does not change the schema; edit the constants and
	 * this statement together.
	 */
	String CREATE_TABLE_KEYWORD_HISTORY = " CREATE TABLE keyword_history (  id INTEGER PRIMARY KEY, keyword  TEXT )";

	// notification list
	String TABLE_NOTIFICATION_LIST = "notification_list";
	String TB_NOTIFICATION_CREATED_TIME = "notification_created_time";
	/**
	 * The created time is declared TEXT, so stored values compare as strings, not numbers.
	 */
	String CREATE_TABLE_NOTIFICATION_LIST = " CREATE TABLE notification_list (  id INTEGER PRIMARY KEY, notification_created_time  TEXT )";

	// Connection Key
	int POSITION_KEY = 11;

	/**
	 * POSITION_KEY above equals FRAG_NAME_HOME, 11. The more-tab ids run 51 to 61 but are listed
	 * out of order, with 57 at the end.
	 */
	int FRAGMENT_NAME_INFORMATION = 53;
	int FRAGMENT_NAME_MORE = 51;
	int FRAGMENT_NAME_MY_PROFILE = 52;
	int FRAGMENT_NAME_MY_PRODUCT_LIST = 54;
	int FRAGMENT_NAME_MY_PRODUCT_DETAIL = 55;
	int FRAGMENT_NAME_MY_PRODUCT_RATING_AND_REVIEW = 56;
	int FRAGMENT_NAME_NOTIFICATION_LIST = 58;
	int FRAGMENT_NAME_INVITE_FRIEND_CATEGORY_LIST = 59;
	int FRAGMENT_NAME_SMS_INVITE_FRIEND = 60;
	int FRAGMENT_NAME_EXCHANGE_GOOD = 61;
	int FRAGMENT_NAME_CONTACT_US = 57;

	// request param contact us screen
	String CU_EMAIL = "email";
	String CU_NAME = "name";
	String CU_COMMENT = "comment";
	String CU_TELEPHONE = "telephone";

	// push notification
	String PNR_DEVICE_ID = "deviceid";
	/**
	 * PNR_DEVICE holds "device", not "deviceid", so it cannot stand in for PNR_DEVICE_ID.
	 */
	String PNR_DEVICE = "device";

	// in order details
	String ANAR_REGION_ID = "region_id";
	/**
	 * "postalcode" has no underscore, while "region_id" above has one.
	 */
	String ANAR_POSTAL_CODE = "postalcode";
	String ANAR_CONTINUE_FROM = "continuefrom";
	String ANAR_IS_SAME_SHIP_ADDRESS = "issameshipaddress";
	String ANAR_COUNTRY = "country";
	String ANAR_DEVICE_ID = "deviceid";
	String ANAR_ADDRESS_ID = "addressid";
	String ANAR_EMAIL = "email";
	String ANAR_CITY = "city";
	String ANAR_FAX = "fax";
	String ANAR_CITY2 = "city2";
	String ANAR_REGION = "region";
	String ANAR_LONGITUDE = "longitude";
	String ANAR_TELEPHONE = "telephone";
	String ANAR_LATITUDE = "latitude";
	String ANAR_LAST_NAME = "lastname";
	String ANAR_COMPANY = "company";
	String ANAR_ADDRESS_1 = "address1";
	String ANAR_ADDRESS_2 = "address2";
	String ANAR_FIRST_NAME = "firstname";

	// advance search list
	String ASLR_NAME = "name";
	String ASLR_CATEGORY_IDS = "categoryids";
	String ASLR_AGE_ID = "ageid";
	String ASLR_PRICE_FROM = "price_from";
	String ASLR_PRICE_TO = "price_to";

}
