/*
 * Listener for group update, read and remove events. Each event class carries only a public
 * groupId string, and each callback takes its matching event class.
 */
package com.oblalio.sdk.interfaces;

public interface IGroupEventCallback {
	public class EventUpdateGroup {
		public String groupId;
	}

	public class EventReadGroup {
		public String groupId;
	}

	public class EventRemoveGroup {
		public String groupId;
	}

	public void onUpdateGroupItem(EventUpdateGroup update);

	public void onReadGroupItem(EventReadGroup read);

	public void onRemoveGroupItem(EventRemoveGroup remove);
}
