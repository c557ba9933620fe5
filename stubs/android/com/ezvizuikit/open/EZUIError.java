// Stand-in for EZUIKit's EZUIError (com.ezvizuikit.open; not served): why a play failed.
package com.ezvizuikit.open;

public class EZUIError {

    public static final String UE_ERROR_ACCESSTOKEN_ERROR_OR_EXPIRED = "UE_ERROR_ACCESSTOKEN_ERROR_OR_EXPIRED";
    public static final String UE_ERROR_PARAM_ERROR = "UE_ERROR_PARAM_ERROR";

    private final String errorString;

    public EZUIError(String errorString) {
        this.errorString = errorString;
    }

    public String getErrorString() {
        return errorString;
    }
}
