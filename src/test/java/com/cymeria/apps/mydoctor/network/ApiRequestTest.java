/*
 * Checks which ApiRequest callback fires. TestSupport.call reports a failure as text starting
 * "error: ", both with no server running and for a path the server does not serve. A request
 * cancelled right after execute must reach onCancelled and nothing else. The server is stopped
 * after each test, whether or not the test started one.
 */
package com.cymeria.apps.mydoctor.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymeria.apps.mydoctor.TestSupport;
import com.cymeria.apps.mydoctor.listeners.ApiCallback;
import com.cymeria.apps.mydoctor.models.AppVersionsResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    @After
    public void stopServer() {
        TestSupport.stopServer();
    }

    @Test
    public void aServerThatIsDownOrAnswersAnErrorReachesOnError() throws Exception {
        // No server has been started yet in this test, so the request can only fail.
        assertTrue(TestSupport.call(ApiConfig.APP_VERSIONS, null, null, AppVersionsResponse.class).toString().startsWith("error: "));
        TestSupport.startServer(1);
        assertTrue(TestSupport.call("nowhere", null, null, AppVersionsResponse.class).toString().startsWith("error: HTTP 404"));
    }

    @Test
    public void aCancelledRequestReachesOnCancelledOnly() throws Exception {
        TestSupport.startServer(1);
        StringBuilder outcome = new StringBuilder();
        ApiRequest<AppVersionsResponse> request = new ApiRequest<>(ApiConfig.BASE_URL, ApiConfig.APP_VERSIONS,
                AppVersionsResponse.class, new ApiCallback<AppVersionsResponse>() {
                    public void onSuccess(AppVersionsResponse response, String url) {
                        outcome.append("success");
                    }

                    public void onError(String message) {
                        outcome.append("error");
                    }

                    public void onCancelled() {
                        outcome.append("cancelled");
                    }
                });
        request.execute();
        // Cancel follows execute at once. The outcome must read exactly "cancelled", so a success
        // or error reported as well would show up appended to it.
        request.cancel();
        TestSupport.waitFor(() -> outcome.length() > 0);
        assertEquals("cancelled", outcome.toString());
    }
}
