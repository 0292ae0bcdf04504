/*
 * Maps a few RTC engine error and warning codes to readable names for logging, and returns any
 * other code as its decimal number in text.
 */
package com.cynotro.rokk.rtc;

public class RtcErrorCodes {
    public static String errorName(int errorcode) {
        switch (errorcode) {
            case 0: {
                return "OK";
            }

            case 1: {
                return "ERR_FAILED";
            }

            case 2: {
                return "ERR_INVALID_ARGUMENT";
            }

            case 3: {
                return "ERR_NOT_READY";
            }

            case 18: {
                return "ERR_LEAVE_CHANNEL_REJECTED";
            }

            case 1003: {
                return "ERR_START_CAMERA";
            }

            case 16: {
                return "WARN_INIT_VIDEO";
            }
        }

        // Any code not listed above, such as 17, comes back as "17".
        return errorcode + "";
    }
}
