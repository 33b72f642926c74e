package com.oblalio.library.interface_ex;

/**
 * hcpo_ok gets every reply body, whatever its status; hcpo_error is a request that got no reply.
 */
public interface i_http_client_post_ok {
	void hcpo_ok(String str_ok);

	void hcpo_error();
}
