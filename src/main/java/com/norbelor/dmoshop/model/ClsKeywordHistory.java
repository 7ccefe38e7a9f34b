/*
 * Plain holder pairing a search keyword with the row id it was stored under.
 */
package com.norbelor.dmoshop.model;

public class ClsKeywordHistory {
	private String keyword;
	private String rawId;

	public String getRawId() {
		return rawId;
	}

	public void setRawId(String rawId) {
		this.rawId = rawId;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

}
