/*
 * Download callback that adds current and total progress as longs, plus a downloadKillMe boolean
 * answered by the listener.
 */
package com.oblalio.sdk.interfaces;

public interface IHttpClientDownloadFileEx
{
	public void downloadProgress( long current, long total );
    public void downloadOk();
    public void donwloadError();
    public boolean downloadKillMe();
}
