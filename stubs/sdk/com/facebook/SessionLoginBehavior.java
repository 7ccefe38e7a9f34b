// Stand-in for the Facebook SDK 3 SessionLoginBehavior.
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK
}
