/*
 * Two-way outcome callback: success carries a result string, error carries no detail.
 */
package com.oblalio.sdk.listener;

public interface post_commit_interface {

	public void success( String result );
	public void error();
}
