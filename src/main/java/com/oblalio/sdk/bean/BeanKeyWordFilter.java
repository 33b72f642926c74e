package com.oblalio.sdk.bean;

/**
 * One row of the weme_keyword table: a filtered keyword and its server idx.
 */
public class BeanKeyWordFilter {

	private int id;
	private String keyword;

	public BeanKeyWordFilter(int id, String keyword) {
		this.id = id;
		this.keyword = keyword;
	}

	public int getId() {
		return id;
	}

	public String getKeyword() {
		return keyword;
	}
}
