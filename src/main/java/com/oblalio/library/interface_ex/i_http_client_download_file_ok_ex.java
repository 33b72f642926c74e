package com.oblalio.library.interface_ex;

public interface i_http_client_download_file_ok_ex {
	void download_progress(long l_current, long l_total);

	void download_ok();

	void donwload_error();

	/** true asks the download to stop. */
	boolean download_kill_me();
}
