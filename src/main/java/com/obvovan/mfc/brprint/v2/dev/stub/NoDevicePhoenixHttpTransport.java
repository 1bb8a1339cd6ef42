/*
 * Serves canned replies from bundled assets in place of a network transport. buildRequest routes
 * each request by HTTP method to a builder that returns an anonymous LowLevelHttpRequest. The
 * reply is only chosen when execute runs, by substring tests on the URL in a fixed order, so the
 * first matching test wins. Headers are dropped, unmatched URLs get 404, and methods other than
 * POST and GET get 405. A GET on the fax index serves faxfeed_nodevice.xml, while a POST to the
 * same path answers with one Response per posted fax entry.
 */
package com.obvovan.mfc.brprint.v2.dev.stub;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;

import com.obvovan.mfc.brprint.generic.Log;
import com.obvovan.mfc.phoenix.fax.FaxEntry;
import com.obvovan.mfc.phoenix.fax.FaxFeed;
import com.obvovan.mfc.phoenix.vcards.Response;
import com.obvovan.mfc.phoenix.vcards.Responses;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.http.xml.XmlHttpContent;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.google.api.client.xml.XmlObjectParser;
import com.google.common.base.Preconditions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class NoDevicePhoenixHttpTransport extends HttpTransport {
    private static final String TAG = NoDevicePhoenixHttpTransport.class.getSimpleName();
    private static final String CONTENT_TYPE_XML = "application/xml; charset=UTF-8";
    private static final String CONTENT_TYPE_TIFF = "image/tiff";
    private final Resources res;
    /**
     * Source of every file-backed reply; each execute call opens a fresh asset stream, so a
     * missing asset surfaces as an IOException from execute rather than from construction.
     */
    private AssetManager as;

    public NoDevicePhoenixHttpTransport(Resources res) throws XmlPullParserException {
        this.res = res;
        // Fails at construction with a NullPointerException carrying the given message if
        // Resources returns no AssetManager.
        this.as = Preconditions.checkNotNull(res.getAssets(), "can't get AssetManager");
    }

    private FaxFeed faxFeed = null;
    /**
     * Parses faxfeed.xml on the first call and caches the result in faxFeed, so later calls return
     * the same object without reading the asset again.
     */
    private FaxFeed getFaxFeed() throws IOException {
        if (faxFeed == null) {
            faxFeed = new XmlObjectParser(FaxFeed.NAMESPACE_DICTIONARY).parseAndClose(this.as.open("stub.phoenix/faxfeed.xml"), Charset.forName("UTF-8"), FaxFeed.class);
        }
        return faxFeed;
    }

    /**
     * Method names are compared case-sensitively, so a request with method "get" falls through to
     * the 405 request.
     */
    @Override
    protected LowLevelHttpRequest buildRequest(final String method, final String url) throws IOException {
        if ("POST".equals(method)) {
            return buildPostRequest(url);
        } else if ("GET".equals(method)) {
            return buildGetRequest(url);
        } else {
            return buildNullRequest();
        }
    }

    /**
     * Handles every method other than POST and GET; its reply has status 405, no body and no
     * content type.
     */
    private LowLevelHttpRequest buildNullRequest() {
        return new LowLevelHttpRequest() {
            @Override
            public void addHeader(String name, String value) throws IOException {

            }

            @Override
            public LowLevelHttpResponse execute() throws IOException {
                MockLowLevelHttpResponse response = new MockLowLevelHttpResponse();
                response.setStatusCode(405);
                return response;
            }
        };
    }

    private LowLevelHttpRequest buildPostRequest(final String url) {
        return new LowLevelHttpRequest() {
            // Headers are ignored; none of the replies below depend on them.
            @Override
            public void addHeader(String name, String value) throws IOException {

            }

            @Override
            public LowLevelHttpResponse execute() throws IOException {
                Log.d(TAG, "POST " + url.toString());
                // Tests run in order on substrings, so a URL containing both create_session and
                // /faxes/rx/index is answered as a session creation.
                if (url.contains("create_session")) {
                    MockLowLevelHttpResponse response = new MockLowLevelHttpResponse();
                    response.setStatusCode(200);
                    response.setContentType("application/x-www-form-urlencoded");
                    response.setContent("session_id=7");
                    return response;
                } else if (url.contains("session/delete")) {
                    MockLowLevelHttpResponse response = new MockLowLevelHttpResponse();
                    response.setStatusCode(200);
                    response.setContentType("application/x-www-form-urlencoded");
                    response.setContent("session_id=7");
                    return response;
                } else if (url.contains("/faxes/rx/index")) {
                    // The request body must be an XmlHttpContent whose data is a FaxFeed; any
                    // other content makes one of the casts throw a ClassCastException.
                    FaxFeed fax = (FaxFeed)((XmlHttpContent)this.getStreamingContent()).getData();
                    Responses responses = new Responses();
                    List<Response> lresp = responses.getResponse();
                    // Codes count up from zero, one per posted entry. For example, three entries
                    // produce Response(0, 100), Response(1, 100) and Response(2, 100), and an
                    // empty entry list produces an empty Responses element.
                    int code = 0;

                    for (FaxEntry entry : fax.getFaxEntryList()) {
                        lresp.add(new Response(code++, 100));
                    }

                    // Serializes the list under the root element Responses and decodes the bytes
                    // as UTF-8, which matches the charset named in CONTENT_TYPE_XML.
                    XmlHttpContent xc = new XmlHttpContent(Responses.NAMESPACE_DICTIONARY, "Responses", responses);
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    xc.writeTo(os);
                    String resp = new String(os.toByteArray(), "UTF-8");
                    MockLowLevelHttpResponse response = new MockLowLevelHttpResponse();
                    response.setStatusCode(200);
                    response.setContentType(CONTENT_TYPE_XML);
                    response.setContent(resp);
                    return response;
                } else {
                    // Any other POST path is answered with a bare 404.
                    MockLowLevelHttpResponse response = new MockLowLevelHttpResponse();
                    response.setStatusCode(404);
                    return response;
                }
            }
        };
    }

    public LowLevelHttpRequest buildGetRequest(final String url) throws IOException {
        return new LowLevelHttpRequest() {
            @Override
            public void addHeader(String name, String value) throws IOException {

            }

            @Override
            public LowLevelHttpResponse execute() throws IOException {
                Log.d(TAG, "GET " + url.toString());
                // Capabilities are read unchanged from getcapabilities.xml.
                if (url.contains("/capabilities")) {
                    MockLowLevelHttpResponse response = new MockLowLevelHttpResponse();
                    response.setStatusCode(200);
                    response.setContentType(CONTENT_TYPE_XML);
                    response.setContent(as.open("stub.phoenix/getcapabilities.xml"));
                    return response;
                } else if (url.contains("event/fetch")) {
                    // Event fetches always get 204 with no body, so a poller receives no events.
                    MockLowLevelHttpResponse response = new MockLowLevelHttpResponse();
                    response.setStatusCode(204);
                    response.setContentType("text/html");
                    return response;
                } else if (url.contains("/faxes/rx/index")) {
                    // Uses the MockXmlHttpResponse subclass and serves faxfeed_nodevice.xml, not
                    // faxfeed.xml.
                    MockXmlHttpResponse response = new MockXmlHttpResponse();
                    response.setStatusCode(200);
                    response.setContentType(CONTENT_TYPE_XML);
                    response.setContent(as.open("stub.phoenix/faxfeed_nodevice.xml"));
                    return response;
                } else if (url.contains("/faxes/rx/images")) {
                    Uri uri = Uri.parse(url);
                    String imageIdStr = uri.getQueryParameter("image_id");
                    // A missing or empty image_id becomes 0. A non-numeric value makes parseInt
                    // throw a NumberFormatException out of execute.
                    Integer imageId = imageIdStr == null || imageIdStr.length() <= 0 ? 0 : Integer.parseInt(imageIdStr);

                    MockLowLevelHttpResponse response = new MockLowLevelHttpResponse();
                    response.setStatusCode(200);
                    response.setContentType(CONTENT_TYPE_TIFF);

                    // Picks the image by parity. For example, image_id=3 gives 3 % 2 = 1 and
                    // faximage99.tiff; -3 % 2 = -1 is also nonzero; image_id=4 or a missing id
                    // gives faximage.tiff.
                    if (0 != imageId % 2)
                        response.setContent(as.open("stub.phoenix/faximage99.tiff"));
                    else
                        response.setContent(as.open("stub.phoenix/faximage.tiff"));

                    return response;
                } else if (url.contains("/address_book/dials") && url.contains("speed")) {
                    MockLowLevelHttpResponse response = new MockLowLevelHttpResponse();
                    response.setStatusCode(200);
                    response.setContentType(CONTENT_TYPE_XML);
                    response.setContent(as.open("stub.phoenix/speeddial.xml"));
                    return response;
                } else {
                    // Unmatched GET paths get a bare 404 with no content type.
                    MockLowLevelHttpResponse response = new MockLowLevelHttpResponse();
                    response.setStatusCode(404);
                    return response;
                }
            }
        };
    }
}
