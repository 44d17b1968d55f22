/*
 * Turns four-digit server response codes into a response class and a short text message. The
 * thousands digit selects the class (2 success, 3 system error, 4 user error, 5 client error), and
 * the remainder modulo 1000 selects the message within that class. serverCodeMapper sends a code
 * to one private helper per class, while serverResponseType returns only the class. A code whose
 * class or remainder has no case falls back to UNKNOWN MESSAGE or RESPONSE_UNKNOWN.
 */
package com.dallero.sdk.ADView.ADUtils;

public class ErrorCodes {

    /**
     * These are user-error codes. Their remainders 1, 2 and 3 match the cases in userError, so
     * 4001 maps to TOKEN NOT FOUND.
     */
    public static final int CODE_TOKEN_NOT_FOUND = 4001;
    public static final int CODE_NO_AD_AVAILABLE = 4002;
    public static final int CODE_NO_AD_READY = 4003;


    /**
     * By its thousands digit 5001 counts as a client error, but clientError has no case for
     * remainder 1, so serverCodeMapper(5001) gives UNKNOWN MESSAGE.
     */
    public static final int CODE_NO_INTERNET_ACCESS = 5003;
    public static final int CODE_HAS_INTERNET_ACCESS = 5001;

    /**
     * Class values are compared with code / 1000; for example 3002 / 1000 is 3, which is
     * RESPONSE_SYSTEM_ERROR.
     */
    public static final int RESPONSE_SUCCESS = 2;
    public static final int RESPONSE_SYSTEM_ERROR = 3;
    public static final int RESPONSE_USER_ERROR = 4;
    public static final int RESPONSE_CLIENT_ERROR = 5;
    public static final int RESPONSE_UNKNOWN = -1;

    public static final int CODE_NO_NETWORK_CONNECT = 5002;


    private static final String TOKEN_NOT_FOUND = "TOKEN NOT FOUND";
    private static final String NO_Ad_AVAILABLE = "NO Ad AVAILABLE";
    private static final String NO_Ad_READY = "NO Ad READY";


    private static final String NO_INTERNET_ACCESS = "NO INTERNET ACCESS";
    private static final String SUCCESS_MESSEGE = "SUCCESS";
    private static final String NO_NETWORK_CONNECT = "NO NETWORK CONNECT";


    private static final String DB_NOT_AVAILABLE = "DB NOT AVAILABLE";
    private static final String BAD_REQUEST = "BAD REQUEST";
    private static final String DEVICE_ID_NOT_FOUND = "DEVICE Id NOT FOUND";


    private static final String AD_IS_VALID = "CHECK VALID";
    private static final String TOKEN_EXPIRED = "TOKEN_EXPIRED";
    private static final String AD_UNIT_NOT_FOUND = "AD_UNIT_NOT_FOUND";
    private static final String AD_REFERENCE_ERROR = "AD_REFERENCE_ERROR";
    private static final String AD_UNIT_DISABLED = "AD_UNIT_DISABLED";
    private static final String APPLICATION_NOT_FOUND = "APPLICATION_NOT_FOUND";
    private static final String EXCEPTION_ERROR = "EXCEPTION_ERROR";
    private static final String SPAM_DETECTOR = "SPAM_DETECTOR";
    private static final String TOKEN_NOT_USED = "TOKEN_NOT_USED";


    private static final String UNKNOWN_MESSAGE = "UNKNOWN MESSAGE";


    /**
     * Handles 4xxx codes by their last three digits. 4002 % 1000 is 2, which gives NO Ad
     * AVAILABLE, while any other remainder, such as that of 4005, gives UNKNOWN MESSAGE.
     */
    private static String userError(int code) {
        String errorMessage;
        int type = code % 1000;
        switch (type) {
            case 1:
                errorMessage = TOKEN_NOT_FOUND;
                break;
            case 2:
                errorMessage = NO_Ad_AVAILABLE;
                break;
            case 3:
                errorMessage = NO_Ad_READY;
                break;
            default:
                errorMessage = UNKNOWN_MESSAGE;
        }
        return errorMessage;
    }

    /**
     * Uses the same scheme for 3xxx codes: 3003 % 1000 is 3, which gives DEVICE Id NOT FOUND.
     */
    private static String systemError(int code) {
        String errorMessage;
        int type = code % 1000;
        switch (type) {
            case 1:
                errorMessage = DB_NOT_AVAILABLE;
                break;
            case 2:
                errorMessage = BAD_REQUEST;
                break;
            case 3:
                errorMessage = DEVICE_ID_NOT_FOUND;
                break;
            default:
                errorMessage = UNKNOWN_MESSAGE;
        }
        return errorMessage;
    }

    /**
     * Maps remainders 2 and 3, as CODE_NO_NETWORK_CONNECT (5002) and CODE_NO_INTERNET_ACCESS (5003).
     */
    private static String clientError(int code) {
        String errorMessage;
        int type = code % 1000;
        switch (type) {
            case 2:
                errorMessage = NO_NETWORK_CONNECT;
                break;
            case 3:
                errorMessage = NO_INTERNET_ACCESS;
                break;
            default:
                errorMessage = UNKNOWN_MESSAGE;
        }
        return errorMessage;
    }

    /**
     * The code is ignored, so every 2xxx code, including 2001 and 2002, maps to SUCCESS.
     */
    private static String successResponse(int code) {
        return SUCCESS_MESSEGE;
    }


    public static String serverCodeMapper(int code) {

        // Integer division truncates toward zero, so codes such as 999 or 6001 match no case, and
        // a negative code like -4002 gives -4 and also stays unknown.
        int type = code / 1000;

        // This value is kept as the result when no case below matches.
        String errorMessage = UNKNOWN_MESSAGE;

        switch (type) {

            case RESPONSE_SUCCESS:

                errorMessage = successResponse(code);

                break;
            case RESPONSE_SYSTEM_ERROR:
                errorMessage = systemError(code);
                break;
            case RESPONSE_USER_ERROR:
                errorMessage = userError(code);
                break;
            case RESPONSE_CLIENT_ERROR:
                errorMessage = clientError(code);
                break;

        }

        return errorMessage;
    }

    /**
     * Returns RESPONSE_UNKNOWN for any code outside 2000–5999. For example, 4003
     * gives 4, which is RESPONSE_USER_ERROR.
     */
    public static int serverResponseType(int code) {
        int type = code / 1000;

        int responseType = RESPONSE_UNKNOWN;

        switch (type) {

            case RESPONSE_SUCCESS:
                responseType = RESPONSE_SUCCESS;
                break;
            case RESPONSE_SYSTEM_ERROR:
                responseType = RESPONSE_SYSTEM_ERROR;
                break;
            case RESPONSE_USER_ERROR:
                responseType = RESPONSE_USER_ERROR;
                break;
            case RESPONSE_CLIENT_ERROR:
                responseType = RESPONSE_CLIENT_ERROR;
                break;
        }
        return responseType;
    }
}
