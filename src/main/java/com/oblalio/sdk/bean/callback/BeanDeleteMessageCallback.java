/*
 * Holds the int id of one message in a public field that the constructor fills and any code can
 * later reassign.
 */
package com.oblalio.sdk.bean.callback;

public class BeanDeleteMessageCallback
{
    public int	message_n_id;
    
    public BeanDeleteMessageCallback(int message_n_id)
    {
        super();
        this.message_n_id = message_n_id;
    }
}
