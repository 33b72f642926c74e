/*
 * Holds one shared group database object; the nested holder class is loaded, and its instance
 * built, only on the first get_group_db call.
 */
package com.oblalio.sdk.group;

import com.oblalio.sdk.db.dao.c_group_db;
import com.oblalio.sdk.interfaces.i_group_db;

public class c_group_data {
	private static class c_group_dber{
		private static i_group_db instance = new c_group_db();
	}
	
	private c_group_data(){
		
	}
	
	public static i_group_db get_group_db(){
		return c_group_dber.instance;
	}
}
