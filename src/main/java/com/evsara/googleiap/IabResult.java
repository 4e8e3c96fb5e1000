package com.evsara.googleiap;

/**
 * The outcome of an in-app billing operation: a response code (Play's codes are 0 and up,
 * 0 being success; IabHelper's own codes are negative) and a message.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    /**
     * Package-private: results are made only inside this package.
     */
    IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
