/*
 * Callbacks through which an email page reports leaving or finishing, with the email.
 */
package com.oblalio.sdk.account;

import com.oblalio.sdk.fragment.BaseFragment;

public interface IEmailOperationListener {
    void onBack(BaseFragment fragment);
    void onDone(BaseFragment fragment, String newEmail);
}
