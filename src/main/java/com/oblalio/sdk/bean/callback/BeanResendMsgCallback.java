/*
 * Carries a single long message id in a public field that the constructor sets and that stays
 * reassignable.
 */
package com.oblalio.sdk.bean.callback;

public class BeanResendMsgCallback
{
    public long	message_n_id;
    
    public BeanResendMsgCallback(long message_n_id)
    {
        super();
        this.message_n_id = message_n_id;
    }
    
}
