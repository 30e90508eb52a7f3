/*
 * Parses handwritten property lists through NSDictionary and checks the values and lookups they
 * yield. The parse helper wraps a body in the XML declaration, the doctype and the plist element,
 * then parses it with a null context. One test walks nested dictionaries, arrays and typed values,
 * and another expects an IOException for each malformed body.
 */
package com.hg.android.CoreTypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NSDictionaryTest {

    private static NSDictionary parse(String body) throws IOException {
        String doc = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
                + "<plist version=\"1.0\">" + body + "</plist>";
        return NSDictionary.dictionaryWithInputStream(null,
                new ByteArrayInputStream(doc.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void parsesNestedValues() throws IOException {
        NSDictionary dict = parse("<dict><key>weights</key><dict><key>admob</key><integer>4</integer>"
                + "<key>text</key><string>12</string><key>bad</key><string>x</string></dict>"
                + "<key>list</key><array><string>a</string><real>1.5</real><true/></array>"
                + "<key>off</key><false/><key>empty</key><dict/></dict>");

        NSDictionary weights = dict.objectForKey(NSDictionary.class, "weights");
        // Keys come back in the order the document lists them.
        assertEquals(Arrays.asList("admob", "text", "bad"), Arrays.asList(weights.getKeys().toArray()));
        assertEquals(4, weights.getIntValue("admob"));
        // getIntValue also parses a string value, so "12" gives 12, while "x" throws
        // NumberFormatException.
        assertEquals(12, weights.getIntValue("text"));
        try {
            weights.getIntValue("bad");
            fail("a string that is no number");
        } catch (NumberFormatException expected) {
        }
        // An array becomes a List of plain Java values: a String, a Double 1.5 and a Boolean true.
        assertEquals(Arrays.asList("a", 1.5, true), (List<?>) dict.objectForKey("list"));
        // A false element reads back through getStringValue as the text "false".
        assertEquals("false", dict.getStringValue("off"));
        assertTrue(dict.objectForKey("empty") instanceof NSDictionary);
        // A typed lookup whose value is of another type gives null, not a ClassCastException.
        assertNull(dict.objectForKey(NSDictionary.class, "off"));
        assertNull(dict.getStringValue("missing"));
    }

    @Test
    public void refusesAMalformedDocument() {
        // The four bodies are an unclosed dict, an array instead of a dict at the root, an integer
        // with non-numeric text, and a value without a key.
        for (String body : new String[] { "<dict><key>a</key><integer>1</integer>", "<array/>",
                "<dict><key>a</key><integer>one</integer></dict>", "<dict><string>no key</string></dict>" }) {
            try {
                parse(body);
                fail("accepted " + body);
            } catch (IOException expected) {
            }
        }
    }
}
