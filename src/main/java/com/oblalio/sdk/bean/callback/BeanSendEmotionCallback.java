/*
 * Carries one String status value in a public field that the constructor sets, with no parsing.
 */
package com.oblalio.sdk.bean.callback;

public class BeanSendEmotionCallback
{
    public String	send_ok;
    
    public BeanSendEmotionCallback(String send_ok)
    {
        super();
        this.send_ok = send_ok;
    }
    
}
