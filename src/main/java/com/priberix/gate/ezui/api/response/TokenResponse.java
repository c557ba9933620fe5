/*
 * Field-only holder for a token reply; data and accessToken stay null unless assigned.
 */
package com.priberix.gate.ezui.api.response;

/**
 * Reply of the camera cloud's token/get call; only the access token is read.
 */
public class TokenResponse {

    public Data data;

    public static class Data {
        public String accessToken;
    }
}
