// Stand-in for the Facebook SDK 3 Response: the answer to a Request.
package com.facebook;

public class Response {

	Response() {
	}
}
