/*
 * Request body for an avatar upload. The profile id is fixed at construction, and the image text
 * and its suffix are set afterwards.
 */
package cn.selnorex.netlib.bean.account;

import cn.selnorex.netlib.bean.base.BasePostBean;

/**
 * 上传头像，image 为 Base64 文本
 */
public class UpLoadIcon extends BasePostBean {
    int userInfoId;
    String image;
    String imageSuffix;

    public UpLoadIcon(int userInfoId) {
        this.userInfoId = userInfoId;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImageSuffix(String imageSuffix) {
        this.imageSuffix = imageSuffix;
    }
}
