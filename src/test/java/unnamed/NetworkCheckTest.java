/*
 * Without the site, booting leaves gateway mode on; once the site runs, a new SplashCanvas repeats
 * the check, whose index request goes through directly and turns gateway mode off.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NetworkCheckTest {
    @Test
    public void gatewayModeWithoutTheSiteDirectWithIt() throws Exception {
        Phone.boot("unnamed.Main");
        Phone.waitFor(() -> Phone.current() instanceof Screen, "the main menu");
        assertTrue(HttpFetcher.useProxy);

        Phone.startSite();
        new SplashCanvas();
        Phone.waitFor(() -> !HttpFetcher.useProxy, "the check to find the site");
        assertEquals("http://wap.novel-site.example/Wap/Index.aspx", Phone.lastRequest().url);
    }
}
