/*
 * Serializable record of a member's account fields plus creation, expiry and trial dates.
 */
package com.jd.jdtool.data;

import java.io.Serializable;
import java.util.Date;

public class Member implements Serializable {

    //会员信息实体类
    public String uid;
    public String pwd;
    public String imei;
    public Date createDate;
    public Date expireDate;
    public Date trialDate;

}
