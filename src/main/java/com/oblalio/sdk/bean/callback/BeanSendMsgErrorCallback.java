/*
 * Carries the long id of a failed message in a public field that the constructor sets and that
 * stays reassignable.
 */
package com.oblalio.sdk.bean.callback;

public class BeanSendMsgErrorCallback
{
    public long	message_n_id;
    
    public BeanSendMsgErrorCallback(long message_n_id)
    {
        super();
        this.message_n_id = message_n_id;
    }
    
}
