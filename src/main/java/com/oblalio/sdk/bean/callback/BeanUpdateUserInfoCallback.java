/*
 * Pairs a String user id with a nickname; the constructor sets both and they stay public with no
 * checks.
 */
package com.oblalio.sdk.bean.callback;

public class BeanUpdateUserInfoCallback
{
    public String	_user_id;
    public String	nickname;
    
    public BeanUpdateUserInfoCallback(String _user_id, String nickname)
    {
        super();
        this._user_id = _user_id;
        this.nickname = nickname;
    }
    
}
