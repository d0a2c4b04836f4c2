/*
 * Request body for editing a profile. The profile id is fixed at construction, and the name,
 * birthday, height, weight, their units and sex are set before sending. getAge derives an age from
 * the birthday through UserInfoBean.ageOf.
 */
package cn.selnorex.netlib.bean.account;

import cn.selnorex.netlib.bean.base.BasePostBean;

/**
 * 修改个人信息
 */
public class AccountEdit extends BasePostBean {
    int userInfoId;
    String userName;
    String birthday;
    float height;
    int heightUnit;
    float weight;
    int weightUnit;
    int sex;

    /**
     * userInfoId has no setter, so it is assigned only here.
     */
    public AccountEdit(int userInfoId) {
        this.userInfoId = userInfoId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setHeightUnit(int heightUnit) {
        this.heightUnit = heightUnit;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setWeightUnit(int weightUnit) {
        this.weightUnit = weightUnit;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * 根据生日计算年龄，生日无效时为 0
     */
    public int getAge() {
        // ageOf returns -1 for an unreadable or null birthday, and max clamps that to 0; for
        // example, "abc" gives 0.
        return Math.max(UserInfoBean.ageOf(birthday), 0);
    }
}
