/*
 * Pairs an int height with a String activity name, both set by the constructor and kept in public
 * fields.
 */
package com.oblalio.sdk.bean.callback;

public class BeanReplayButtomHeightChangeCallback
{
    public int		i_height;
    public String	activity_name;
    
    public BeanReplayButtomHeightChangeCallback(int i_height, String activity_name)
    {
        super();
        this.i_height = i_height;
        this.activity_name = activity_name;
    }
    
}
