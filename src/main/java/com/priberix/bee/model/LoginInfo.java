/*
 * Deserialized login response; userInfo carries the user's stores along with the profile.
 */
package com.priberix.bee.model;

/**
 * Login answer: the session token and the user.
 */
public class LoginInfo extends BaseDto {
    public String token;
    public UserInfo userInfo;
}
