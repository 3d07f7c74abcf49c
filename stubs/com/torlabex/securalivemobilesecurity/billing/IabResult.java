// Stand-in for Google Play billing (in-app billing helper classes): the outcome of a billing call.
package com.torlabex.securalivemobilesecurity.billing;

public class IabResult {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /**
     * Returns the message as given; Google Play's helper adds the response description to it.
     */
    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
