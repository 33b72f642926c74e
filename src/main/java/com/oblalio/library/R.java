package com.oblalio.library;

public final class R {
	public static final class color {
		public static final int c_user_chat_windows_background = 0x7f060040;
		public static final int gray = 0x7f06003e;
		public static final int transparent = 0x7f06003f;
	}
	public static final class drawable {
		public static final int weme_logo_s = 0x7f0200da;
		public static final int weme_team_head = 0x7f020113;
	}
	public static final class id {
		public static final int id_nofify_time = 0x7f0a003d;
		public static final int id_notify_left_container = 0x7f0a003a;
		public static final int id_notify_right_container = 0x7f0a003c;
		public static final int id_notify_user_content = 0x7f0a003f;
		public static final int id_notify_user_picture = 0x7f0a003b;
		public static final int id_notify_user_title = 0x7f0a003e;
	}
	public static final class layout {
		public static final int notify = 0x7f03000d;
	}
}
