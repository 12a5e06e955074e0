/*
 * Reads the bundled world_mobile.json asset, parses it with LocationParser.parseInner and checks
 * its name-to-code maps: getChild maps cities and getGrandson maps districts. Every name in
 * AreaNameContants.Area_Names from index 1 on must resolve to a district code.
 */
package com.lorsalia.module.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lorsalia.constant.AreaNameContants;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.lorsalia.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class LocationParserTest {

    @Test
    public void shippedRegionsLookUpCodesByName() throws Exception {
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("world_mobile.json");
        // The \A delimiter makes the Scanner return the whole stream as a single token.
        String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        LocationInfo info = new LocationParser().parseInner(json);
        assertEquals("110100", info.getChild().get("北京市"));
        assertEquals("110105", info.getGrandson().get("朝阳区"));
        for (int i = 1; i < AreaNameContants.Area_Names.length; i++) {
            // The assertion message is the area name, so a failure names the entry that has no
            // code.
            assertNotNull(AreaNameContants.Area_Names[i], info.getGrandson().get(AreaNameContants.Area_Names[i]));
        }
    }
}
