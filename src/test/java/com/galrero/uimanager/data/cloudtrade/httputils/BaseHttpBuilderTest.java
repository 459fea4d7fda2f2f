/*
 * Checks that HttpBuilder appends its parameters to the url as a form-encoded query, in the map's
 * order.
 */
package com.galrero.uimanager.data.cloudtrade.httputils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

/** The url of a request built with query parameters. */
@RunWith(RobolectricTestRunner.class)
public class BaseHttpBuilderTest {

    @Test
    public void queryParametersAreUrlEncoded() {
        Map<String, String> params = new LinkedHashMap<>();
        // Space becomes +, & becomes %26, = becomes %3D, and the Chinese characters become their
        // UTF-8 bytes in percent form; LinkedHashMap keeps name before page.
        params.put("name", "沪铜 a&b=c");
        params.put("page", "1");
        assertEquals("http://127.0.0.1:18080/q?name=%E6%B2%AA%E9%93%9C+a%26b%3Dc&page=1",
                new HttpBuilder("http://127.0.0.1:18080/q", params).getUrl());
    }
}
