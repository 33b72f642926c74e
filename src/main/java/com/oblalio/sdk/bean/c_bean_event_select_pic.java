/*
 * Event object that carries the chosen picture paths and an activity name. eventType starts as
 * EVENT_CONFIRM unless a caller changes it.
 */
package com.oblalio.sdk.bean;

import java.util.ArrayList;

public class c_bean_event_select_pic {

	public static final int EVENT_BACK = 0;
	public static final int EVENT_CONFIRM = 1;

	public int eventType = EVENT_CONFIRM;

	public ArrayList<String> lits_pic;
	public String activity_name;

	public c_bean_event_select_pic(ArrayList<String> lits_pic,
			String activity_name) {
		super();
		this.lits_pic = lits_pic;
		this.activity_name = activity_name;
	}

}
