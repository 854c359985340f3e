/*
 * Checks that JsonUtils reads controller properties whether a value arrives as JSON text or as a
 * JSON number or boolean, and that a null or absent key gives null from the get methods. It runs
 * under Robolectric with the app's App class.
 */
package com.ralmefen.backend.helpers;

import com.ralmefen.tablet.App;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class JsonUtilsTest {

    @Test
    public void controllerPropertiesReadAsTextOrAsJsonValues() throws Exception {
        JSONObject properties = new JSONObject(
                "{\"armDeviceID\":\"12\",\"deviceIcon\":7,\"armed\":\"true\",\"alarm\":false,\"lastBreached\":\"1700000000\",\"value2\":null}");

        // The text "12" and the number 7 on the next line both come back as the same Integer type.
        assertEquals(Integer.valueOf(12), JsonUtils.getInteger("armDeviceID", properties));
        assertEquals(Integer.valueOf(7), JsonUtils.getInteger("deviceIcon", properties));
        // A JSON null is treated like a missing key, so the result is null rather than zero.
        assertNull(JsonUtils.getInteger("value2", properties));
        assertNull(JsonUtils.getInteger("missing", properties));
        assertTrue(JsonUtils.getBoolean("armed", properties));
        assertFalse(JsonUtils.getBoolean("alarm", properties));
        assertNull(JsonUtils.getBoolean("missing", properties));
        // Unlike getBoolean, optBoolean turns an absent key into false instead of null.
        assertFalse(JsonUtils.optBoolean("missing", properties));
        // The text "1700000000" is read as a Long.
        assertEquals(Long.valueOf(1700000000L), JsonUtils.getLong("lastBreached", properties));
    }
}
