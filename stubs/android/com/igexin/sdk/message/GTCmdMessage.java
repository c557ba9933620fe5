// Stand-in for the Getui push SDK's GTCmdMessage (com.igexin.sdk.message; not served): a command result.
package com.igexin.sdk.message;

/**
 * This class is empty in this stub; the Getui SDK's command result also carries the command's
 * action and outcome.
 */
public class GTCmdMessage {
}
