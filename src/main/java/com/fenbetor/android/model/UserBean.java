/*
 * Wraps a UserTokenInfo in its data field, on top of whatever BaseBean holds, with a plain getter
 * and setter.
 */
package com.fenbetor.android.model;

import com.fenbetor.android.base.BaseBean;

public class UserBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    private UserTokenInfo data;

    public UserTokenInfo getData() {

        return data;

    }

    public void setData(UserTokenInfo data) {

        this.data = data;

    }


}
