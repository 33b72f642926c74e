/*
 * Listener for friend add and delete outcomes, each given a string id.
 */
package com.oblalio.sdk.interfaces;

public interface IFriendBase
{
    void deleteFriendsFail(String uid);

    void addFriendFail(String from);

    void deleteFriendSuccess(String uid);

    void addFriendSuccess(String from);
}
