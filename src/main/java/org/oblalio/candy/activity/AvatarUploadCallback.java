/*
 * Handles the HTTP reply to an avatar upload. A reply containing the status-0 id-10 marker starts
 * the rename task on a new thread. Any other reply, a null one, or a network error reports
 * JavaCallCpp.uploadFlag(1).
 */
package org.oblalio.candy.activity;

import com.oblalio.library.interface_ex.i_http_client_post_ok;

import org.oblalio.candy.util.JavaCallCpp;

class AvatarUploadCallback implements i_http_client_post_ok {

    @Override
    public void hcpo_ok(String str_ok) {
        if (str_ok != null && str_ok.contains("{\"status\":0,\"id\":10")) {
            new Thread(new AvatarRenameTask(AvatarUploadCallback.this)).start();
        } else {
            JavaCallCpp.uploadFlag(1);
        }
    }

    @Override
    public void hcpo_error() {
        JavaCallCpp.uploadFlag(1);
    }

}
