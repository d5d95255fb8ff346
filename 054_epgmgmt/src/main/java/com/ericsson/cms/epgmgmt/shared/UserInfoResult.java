/*
 * Reply wrapping one user info object, null after the no-arg constructor. setUserinfo returns this
 * so calls can chain.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UIUserInfo;

public class UserInfoResult implements Result
{
    private UIUserInfo userinfo;

    public UserInfoResult(){}

    public UserInfoResult(UIUserInfo userinfo)
    {
        this.userinfo = userinfo;
    }

    public UIUserInfo getUserinfo()
    {
        return userinfo;
    }

    public UserInfoResult setUserinfo(UIUserInfo userinfo)
    {
        this.userinfo = userinfo;
        return this;
    }
}
