/*
 * Completion callback for a file download, with one success method and one error method.
 */
package com.oblalio.sdk.interfaces;

public interface IHttpClientDownloadFile
{
    void downloadOK();
    void donwloadError();
}
