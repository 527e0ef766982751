/*
 * Checks that TextResponse keeps the raw body text as its result and reports success with code
 * "0", even when the body carries its own code "9".
 */
package com.dornemex.api.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextResponseTest {

    @Test
    public void keepsBodyTextAndReportsSuccess() {
        ResponseData<String> response = new TextResponse();
        response.toObjectFromJson("{\"code\":\"9\"}");

        assertEquals("{\"code\":\"9\"}", response.getResultData());
        assertTrue(response.getStatus());
        assertEquals("0", response.getCode());
    }
}
