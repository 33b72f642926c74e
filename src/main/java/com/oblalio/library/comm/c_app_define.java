/*
 * Two fixed separator strings that the code uses to join strings.
 */
package com.oblalio.library.comm;

public class c_app_define {
	/** 字符串拼接连接线
     */
    public final static String define_string_spliter = "____";
    public final static String define_string_spliter_a = "a___a";

}
