// Stand-in for China Mobile's analytics agent (part of the MM SMS billing SDK, not here). It sends
// nothing anywhere.
package com.chinaMobile;

import android.content.Context;

public class MobileAgent {

	public static void init(Context context, String appKey, String channel) {
	}
}
