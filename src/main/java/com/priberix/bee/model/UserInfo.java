/*
 * Plain profile of the signed-in user, with public fields and no logic; stores lists the StoreInfo
 * entries the user belongs to and stays null unless the response fills it.
 */
package com.priberix.bee.model;

import java.util.List;

/**
 * The signed-in user, as the server sends it and UserConfig keeps it.
 */
public class UserInfo extends BaseDto {
    public String depId;
    public String jobsId;
    public int orgId;
    public String badgeNo;
    public String userId;
    public String phoneNo;
    public String userName;
    public int userStatus;
    public int userType;
    public String gender;
    public String birthday;
    public String realName;
    public String sjCardNum;
    public String maritalStatus;
    public String userImg;
    public String email;
    public String yn;
    public List<StoreInfo> stores;
}
