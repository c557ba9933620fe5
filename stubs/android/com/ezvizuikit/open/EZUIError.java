// Stand-in for EZUIKit's EZUIError (com.ezvizuikit.open; not served): why a play failed.
package com.ezvizuikit.open;

public class EZUIError {
}
