package com.oblalio.sdk.interfaces;

/**
 * Both methods take the index of the affected single view.
 */
public interface IViewChangeListener
{
    /**
     * 当某个单个视图发生改变的时候,通知外部;
     * 
     * @param position
     */
    public void OnViewChange(int position);

    /**
     * 当某个单个视图被点击的时候,通知外部;
     * 
     * @param position
     */
    public void onClickListener(int position);
}
