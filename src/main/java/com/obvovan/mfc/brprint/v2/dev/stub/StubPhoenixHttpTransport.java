/*
 * Answers HTTP requests with canned replies built from bundled assets instead of going to the
 * network. buildRequest picks a builder by HTTP method, and each builder returns an anonymous
 * LowLevelHttpRequest that chooses its reply only when execute runs. The choice is made by
 * substring tests on the URL in a fixed order, so the first matching test wins. Headers are
 * discarded, unmatched URLs get 404, and methods other than POST and GET get 405. The fax index is
 * served from faxfeed.xml, the same asset that getFaxFeed parses and caches.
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

public class StubPhoenixHttpTransport extends HttpTransport {
    private static final String TAG = StubPhoenixHttpTransport.class.getSimpleName();
    private static final String CONTENT_TYPE_XML = "application/xml; charset=UTF-8";
    private static final String CONTENT_TYPE_TIFF = "image/tiff";
    private final Resources res;
    /**
     * Backs every asset-based reply; streams are opened per execute call, so a missing asset shows
     * up as an IOException from execute.
     */
    private AssetManager as;

    public StubPhoenixHttpTransport(Resources res) throws XmlPullParserException {
        this.res = res;
        // A null AssetManager from Resources stops construction with a NullPointerException
        // carrying this message.
        this.as = Preconditions.checkNotNull(res.getAssets(), "can't get AssetManager");
    }

    private FaxFeed faxFeed = null;
    /**
     * Lazily parses faxfeed.xml into a FaxFeed on first use and keeps it in faxFeed; later calls
     * reuse that object without reopening the asset.
     */
    private FaxFeed getFaxFeed() throws IOException {
        if (faxFeed == null) {
            faxFeed = new XmlObjectParser(FaxFeed.NAMESPACE_DICTIONARY).parseAndClose(this.as.open("stub.phoenix/faxfeed.xml"), Charset.forName("UTF-8"), FaxFeed.class);
        }
        return faxFeed;
    }

    /**
     * The method string must match "POST" or "GET" exactly, so a lower-case method gets the 405
     * request.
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
     * Serves any method other than POST and GET with status 405 and no body.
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
            // Headers are thrown away; no reply here reads them.
            @Override
            public void addHeader(String name, String value) throws IOException {

            }

            @Override
            public LowLevelHttpResponse execute() throws IOException {
                Log.d(TAG, "POST " + url.toString());
                // Substring tests run top to bottom, so the first match wins, and a URL naming
                // both create_session and session/delete is treated as a creation.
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
                    // Requires the posted content to be an XmlHttpContent holding a FaxFeed;
                    // otherwise a cast throws a ClassCastException.
                    FaxFeed fax = (FaxFeed)((XmlHttpContent)this.getStreamingContent()).getData();
                    Responses responses = new Responses();
                    List<Response> lresp = responses.getResponse();
                    // Each posted entry gets the next code starting at zero. For example, two
                    // entries give Response(0, 100) and Response(1, 100), and no entries give an
                    // empty list.
                    int code = 0;

                    for (FaxEntry entry : fax.getFaxEntryList()) {
                        lresp.add(new Response(code++, 100));
                    }

                    // Writes the list as XML under the root element Responses, then decodes the
                    // bytes as UTF-8 to match the charset declared in CONTENT_TYPE_XML.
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
                    // Other POST paths get a 404 with no body.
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
                // Returns getcapabilities.xml as is.
                if (url.contains("/capabilities")) {
                    MockLowLevelHttpResponse response = new MockLowLevelHttpResponse();
                    response.setStatusCode(200);
                    response.setContentType(CONTENT_TYPE_XML);
                    response.setContent(as.open("stub.phoenix/getcapabilities.xml"));
                    return response;
                } else if (url.contains("event/fetch")) {
                    // Event fetches always get 204 with no content, so each poll reports nothing.
                    MockLowLevelHttpResponse response = new MockLowLevelHttpResponse();
                    response.setStatusCode(204);
                    response.setContentType("text/html");
                    return response;
                } else if (url.contains("/faxes/rx/index")) {
                    // Uses the MockXmlHttpResponse subclass for the fax index.
                    MockXmlHttpResponse response = new MockXmlHttpResponse();
                    response.setStatusCode(200);
                    response.setContentType(CONTENT_TYPE_XML);
                    response.setContent(as.open("stub.phoenix/faxfeed.xml"));
                    return response;
                } else if (url.contains("/faxes/rx/images")) {
                    Uri uri = Uri.parse(url);
                    String imageIdStr = uri.getQueryParameter("image_id");
                    // A missing or empty image_id becomes 0. A non-numeric one makes parseInt
                    // throw a NumberFormatException from execute.
                    Integer imageId = imageIdStr == null || imageIdStr.length() <= 0 ? 0 : Integer.parseInt(imageIdStr);

                    MockLowLevelHttpResponse response = new MockLowLevelHttpResponse();
                    response.setStatusCode(200);
                    response.setContentType(CONTENT_TYPE_TIFF);

                    // Chooses the file by parity. For example, image_id=5 gives 5 % 2 = 1 and
                    // faximage99.tiff; -5 % 2 = -1 is also nonzero; image_id=2 or no id gives
                    // faximage.tiff.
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
                    // Unrecognised GET paths get a bare 404.
                    MockLowLevelHttpResponse response = new MockLowLevelHttpResponse();
                    response.setStatusCode(404);
                    return response;
                }
            }
        };
    }
}
