/*
 * Carries a single int emotion id in a public field that the constructor sets and that stays
 * reassignable.
 */
package com.oblalio.sdk.bean.callback;

public class BeanSelectEmotionCallback
{
    public int	emotion_id;
    
    public BeanSelectEmotionCallback(int emotion_id)
    {
        super();
        this.emotion_id = emotion_id;
    }
    
}
