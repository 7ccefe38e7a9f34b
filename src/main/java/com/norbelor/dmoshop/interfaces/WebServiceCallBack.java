package com.norbelor.dmoshop.interfaces;

/** 
 * Interface to handle result fetched from server 
 *  
 */
public interface WebServiceCallBack {
	/**
	 * for getting response from server
	 * 
	 * @param response
	 *            response from server
	 * @param requestCode
	 *            request code to identify request type
	 */
	void getResponse(Object response, int requestCode);
}
