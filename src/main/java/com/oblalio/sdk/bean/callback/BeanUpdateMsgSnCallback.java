/*
 * Pairs a String message serial with an int id; the constructor sets both and they stay public and
 * reassignable.
 */
package com.oblalio.sdk.bean.callback;

public class BeanUpdateMsgSnCallback
{
    public String	message_sn;
    public int		n_id;
    
    public BeanUpdateMsgSnCallback(String message_sn, int n_id)
    {
        super();
        this.message_sn = message_sn;
        this.n_id = n_id;
    }
    
}
