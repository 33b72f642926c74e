/*
 * Mutable holder pairing an int id with a boolean flag; until their setters run they read as 0 and
 * false.
 */
package com.oblalio.sdk.bean.callback;

public class BeanIsShowImputCallback
{
    private int id;
    private boolean isShowImpt;
    public int getId()
    {
        return id;
    }
    public void setId(int id)
    {
        this.id = id;
    }
    public boolean isShowImpt()
    {
        return isShowImpt;
    }
    public void setShowImpt(boolean isShowImpt)
    {
        this.isShowImpt = isShowImpt;
    }
    
}
