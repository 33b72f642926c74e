package com.oblalio.sdk.bean;

/**
 * A group notification, as returned by i_group_db.getNotifies and getNotify.
 */
public class BeanNotifyConterMsg {
}
