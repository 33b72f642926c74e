package com.oblalio.sdk.bean;

/**
 * One report reason from endpoint 551: its id and the reason text.
 */
public class BeanReportInfo {

	private String id;
	private String item;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}
}
