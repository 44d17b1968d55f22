/*
 * Checks ErrorCodes' two lookups: the message text for each known code, with a fallback for
 * unknown codes, and the response type taken from a code's thousands digit.
 */
package com.dallero.sdk.ADView.ADUtils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ErrorCodesTest {

    @Test
    public void eachConstantMapsToItsOwnMessage() {
        assertEquals("TOKEN NOT FOUND", ErrorCodes.serverCodeMapper(ErrorCodes.CODE_TOKEN_NOT_FOUND));
        assertEquals("NO Ad AVAILABLE", ErrorCodes.serverCodeMapper(ErrorCodes.CODE_NO_AD_AVAILABLE));
        assertEquals("NO Ad READY", ErrorCodes.serverCodeMapper(ErrorCodes.CODE_NO_AD_READY));
        assertEquals("NO NETWORK CONNECT", ErrorCodes.serverCodeMapper(ErrorCodes.CODE_NO_NETWORK_CONNECT));
        assertEquals("NO INTERNET ACCESS", ErrorCodes.serverCodeMapper(ErrorCodes.CODE_NO_INTERNET_ACCESS));
        // 2002 has no named constant here but maps to SUCCESS; 6001 is unknown.
        assertEquals("SUCCESS", ErrorCodes.serverCodeMapper(2002));
        assertEquals("UNKNOWN MESSAGE", ErrorCodes.serverCodeMapper(6001));
    }

    @Test
    public void responseTypeIsTheThousandsDigit() {
        assertEquals(ErrorCodes.RESPONSE_SUCCESS, ErrorCodes.serverResponseType(2001));
        assertEquals(ErrorCodes.RESPONSE_SYSTEM_ERROR, ErrorCodes.serverResponseType(3002));
        assertEquals(ErrorCodes.RESPONSE_USER_ERROR, ErrorCodes.serverResponseType(4003));
        assertEquals(ErrorCodes.RESPONSE_CLIENT_ERROR, ErrorCodes.serverResponseType(5002));
        // 999 has thousands digit 0, outside 2 to 5, so its type is unknown.
        assertEquals(ErrorCodes.RESPONSE_UNKNOWN, ErrorCodes.serverResponseType(999));
    }
}
