/*
 * One test feeds a small JSON object into RealmJsonImporter. It checks which value types `getId`
 * turns into string ids, and how `parseStringIfPresentInJson` treats a missing key and an explicit
 * null.
 */
package com.zenririx.android.minutapominute.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.zenririx.android.minutapominute.AppTestRunner;

@RunWith(AppTestRunner.class)
public class RealmJsonImporterTest {

    @Test
    public void idsOfTheServerBecomeStringsAndOtherTypesAreRefused() throws Exception {
        RealmJsonImporter importer = new RealmJsonImporter(new JSONObject(
                "{\"int\":430,\"text\":\"tag-7\",\"long\":3000000000,\"flag\":true,\"nothing\":null}"));
        assertEquals("430", importer.getId("int"));
        assertEquals("tag-7", importer.getId("text"));
        // 3000000000 is above Integer.MAX_VALUE (2147483647), so unlike 430 it gives null. So do a
        // boolean and a missing key.
        assertNull(importer.getId("long"));
        assertNull(importer.getId("flag"));
        assertNull(importer.getId("missing"));
        assertEquals("default", importer.parseStringIfPresentInJson("missing", "default"));
        // An explicit JSON null gives null; only an absent key falls back to the default.
        assertNull(importer.parseStringIfPresentInJson("nothing", "default"));
    }
}
