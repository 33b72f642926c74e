/*
 * Gallery UI refresh hook, with an UPDATELIST constant equal to 0.
 */
package com.oblalio.sdk.interfaces;

public interface IGalleryUIinterface
{
    public void updateUI();

    public static final int UPDATELIST = 0;
}
