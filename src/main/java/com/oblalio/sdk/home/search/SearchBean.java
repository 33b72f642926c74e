/*
 * Holds one search-result section: typeIndex is one of the five TYPE_ constants, typeName is the
 * header text and childData holds its rows.
 */
package com.oblalio.sdk.home.search;

import java.util.List;

public class SearchBean {

	public static final int TYPE_CONTACT = 0;
	public static final int TYPE_GROUP = 1;
	public static final int TYPE_GROUP_CONTENT = 2;
	public static final int TYPE_SESSION = 3;
	public static final int TYPE_SESSION_CONTENT = 4;

	public int typeIndex;
	public String typeName;
	public List<?> childData;
	/**
	 * <p>Title: isLoaded</p>
	 * <p>Description: 标志二级列表对应数据加载情况</p>
	 */
	public boolean isLoaded;
	
}
