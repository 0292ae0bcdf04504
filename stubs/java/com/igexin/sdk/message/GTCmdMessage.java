// Stand-in for the Getui push SDK's GTCmdMessage (com.igexin.sdk.message), which is not served: the
// result of an SDK command. The app reads none of its members.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
