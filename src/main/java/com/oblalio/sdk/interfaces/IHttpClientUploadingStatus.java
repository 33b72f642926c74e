/*
 * Upload callback whose methods all pass back an untyped sendMessage object, along with progress
 * as Long values or the URL on completion.
 */
package com.oblalio.sdk.interfaces;

public interface IHttpClientUploadingStatus
{
    void hcusUploading(Long more, Long total, Object sendMessage);
    void hcusUploadingCompleted(String url, Object sendMessage);
    void hcusUploadingError(Object sendMessage);
}
