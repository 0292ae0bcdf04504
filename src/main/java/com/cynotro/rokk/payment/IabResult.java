package com.cynotro.rokk.payment;

/**
 * Represents the result of an in-app billing operation. A result is composed of a response code (an
 * integer) and a message (String).
 * */
public class IabResult {
    private int mResponseCode;
    private String mMessage;

    public IabResult(int response, String message) {
        mResponseCode = response;
        // A null or blank message is replaced by the response description. Otherwise the
        // description is appended, as in "msg (response: desc)".
        if (message == null || message.trim().length() == 0) {
            mMessage = IabHelper.getResponseDesc(response);
        } else {
            mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }
    public int getResponseCode() {
        return mResponseCode;
    }
    public String getMessage() {
        return mMessage;
    }
    // Response code 0 means success
    public boolean isSuccess() {
        return mResponseCode == 0;
    }
    /**
     * Any nonzero response code counts as failure.
     */
    public boolean isFailure() {
        return !isSuccess();
    }
    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
