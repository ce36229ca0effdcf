/*
 * Checks that ActionUrlParser splits an "ndaction:" link into its action and its URL-decoded
 * parameter text, and that an ordinary http link yields no action.
 */
package app.pay.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionUrlParserTest {
    @Test
    public void splitsActionAndDecodedParams() {
        ActionUrlParser parser = new ActionUrlParser();
        parser.parse("ndaction:result(a%2Bb,c)");
        assertEquals("ndaction:result", parser.getAction());
        // %2B decodes to "+", and the comma stays inside the single parameter string.
        assertEquals("a+b,c", parser.getParams());

        ActionUrlParser other = new ActionUrlParser();
        other.parse("http://example.org/x(1)");
        assertNull(other.getAction());
    }
}
