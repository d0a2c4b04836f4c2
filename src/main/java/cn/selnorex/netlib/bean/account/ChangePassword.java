/*
 * Request body for a password change. The login name is fixed at construction; old and new
 * passwords are set afterwards and stay null until then.
 */
package cn.selnorex.netlib.bean.account;

import cn.selnorex.netlib.bean.base.BasePostBean;

/**
 * 修改密码
 */
public class ChangePassword extends BasePostBean {
    String loginName;
    String oldPassword;
    String newPassword;

    public ChangePassword(String loginName) {
        this.loginName = loginName;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
