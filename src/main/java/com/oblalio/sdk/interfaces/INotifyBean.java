/*
 * Read-only view of a notification item, giving its time and title as strings.
 */
package com.oblalio.sdk.interfaces;

public interface INotifyBean
{
	String getTime();
	String getTitle();
}
