/*
 * Answers HTTP requests with canned responses so that device features run with no printer
 * attached. buildRequest sends POST and GET to request builders that match the URL by substring,
 * first match winning, and gives any other method 405. GET responses come from assets under
 * stub.phoenix. POST answers session calls with a fixed body and builds a fax index reply from the
 * posted FaxFeed. The routes match StubTransport's, except that the GET fax index reads
 * faxfeed_nodevice.xml. Unmatched URLs get 404.
 */
package app.stub;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;

import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.phoenix.fax.FaxEntry;
import com.obvovan.mfc.phoenix.fax.FaxFeed;
import com.obvovan.mfc.phoenix.vcards.Response;
import com.obvovan.mfc.phoenix.vcards.Responses;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.http.xml.AbstractXmlHttpContent;
import com.google.api.client.http.xml.XmlHttpContent;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.google.common.base.Preconditions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * プリンターが接続されていない状態を模すスタブの HttpTransport。
 * FAX受信一覧には faxfeed_nodevice.xml を返す。
 */
public class NoDeviceStubTransport extends HttpTransport {

	private static final String TAG = "c";
	private FaxFeed faxFeed = null;
	private final Resources resources;
	private AssetManager assets;
	
	public NoDeviceStubTransport(final Resources r) {
		this.resources = r;
		
		// Fails at construction with a NullPointerException carrying this message, so execute can
		// later open assets without a null check.
		assets = Preconditions.checkNotNull(r.getAssets(), "can't get AssetManager");
	}

	@Override
	protected LowLevelHttpRequest buildRequest(final String method, final String url) {
		// The comparison is exact and case sensitive, so "post" gets the 405 response.
		if("POST".equals(method)) {
			return createPostRequest(url);
		} 
		else if("GET".equals(method)) {
			return createGetRequest(url);
		}
		else {
			return createMethodNotAllowedRequest();
		}
	}

	// ----------------------------------------------
	
	private LowLevelHttpRequest createMethodNotAllowedRequest() {
		// Headers are ignored, and every request built here answers 405 with no body.
		return new LowLevelHttpRequest() {

			@Override
			public void addHeader(String name, String value) {
			}

			@Override
			public LowLevelHttpResponse execute() {
				final MockLowLevelHttpResponse res = new MockLowLevelHttpResponse();
				res.setStatusCode(HttpURLConnection.HTTP_BAD_METHOD);
				return res;
			}
		};
	}

	private LowLevelHttpRequest createPostRequest(final String url) {
		return new LowLevelHttpRequest() {

			@Override
			public void addHeader(String name, String value) {
			}

			@Override
			public LowLevelHttpResponse execute() throws IOException {
				AppLog.log(TAG, "POST " + url.toString());

				// The first matching substring wins, so a URL containing both "create_session" and
				// "/faxes/rx/index" gets the session reply.
				if(url.contains("create_session")) {
					final MockLowLevelHttpResponse res = new MockLowLevelHttpResponse();
					res.setStatusCode(HttpURLConnection.HTTP_OK);
					res.setContentType("application/x-www-form-urlencoded");
					// Creating and deleting a session both return the same form-encoded session_id
					// body.
					res.setContent("session_id=7");
					return res;
				}
				else if(url.contains("session/delete")) {
					final MockLowLevelHttpResponse res = new MockLowLevelHttpResponse();
					res.setStatusCode(HttpURLConnection.HTTP_OK);
					res.setContentType("application/x-www-form-urlencoded");
					res.setContent("session_id=7");
					return res;
				}
				else if(url.contains("/faxes/rx/index")) {
					// 送られたFaxFeedを読み取り
					final XmlHttpContent streamingXmlContent = (XmlHttpContent) getStreamingContent();
					final FaxFeed ff = (FaxFeed) streamingXmlContent.getData();

					final Responses resps = new Responses();
					final List<Response> respList = resps.getResponse();
					// Builds one Response per posted FaxEntry, numbered by a counter from 0. For
					// example, three entries give responses 0, 1 and 2, each with page count 100.
					int i = 0;
					for(FaxEntry fe : ff.getFaxEntryList()) {
						final Response r = new Response(i++, 100);	// PageCountは分からないので100固定に
						respList.add(r);
					}

					// レスポンスxmlを返答
					final AbstractXmlHttpContent c = 
							new XmlHttpContent(
									Responses.NAMESPACE_DICTIONARY,
									"Responses",
									resps
							);

					final ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// Serialized to bytes and decoded as UTF-8, to match the charset declared in
					// the content type.
					c.writeTo(bos);
					final String xml = new String(bos.toByteArray(), "UTF-8");

					final MockLowLevelHttpResponse res = new MockLowLevelHttpResponse();
					res.setStatusCode(HttpURLConnection.HTTP_OK);
					res.setContentType("application/xml; charset=UTF-8");
					res.setContent(xml);
					return res;
				}

				// その他未対応リクエストの場合はエラーを返す
				{
					// Any other POST URL gets 404 with no body.
					final MockLowLevelHttpResponse res = new MockLowLevelHttpResponse();
					res.setStatusCode(HttpURLConnection.HTTP_NOT_FOUND);
					return res;
				}
			}
		};
	}

	public LowLevelHttpRequest createGetRequest(final String url) {
		return new LowLevelHttpRequest() {

			@Override
			public void addHeader(String name, String value) {
			}

			@Override
			public LowLevelHttpResponse execute() throws IOException {
				AppLog.log(TAG, "GET " + url.toString());
				
				// GET routes are tested in this order, and the first substring that matches picks
				// the reply.
				if(url.contains("/capabilities")) {
					final MockLowLevelHttpResponse res = new MockLowLevelHttpResponse();
					res.setStatusCode(HttpURLConnection.HTTP_OK);
					res.setContentType("application/xml; charset=UTF-8");
					
					res.setContent(assets.open("stub.phoenix/getcapabilities.xml"));
					
					return res;
				}
				else if(url.contains("event/fetch")) {
					final MockLowLevelHttpResponse res = new MockLowLevelHttpResponse();
					// 204 with no body, so a client polling for events always finds none.
					res.setStatusCode(HttpURLConnection.HTTP_NO_CONTENT);
					res.setContentType("text/html");
					return res;
				}
				else if(url.contains("/faxes/rx/index")) {
					final MockLowLevelHttpResponse res = new StubHttpResponse();
					res.setStatusCode(HttpURLConnection.HTTP_OK);
					res.setContentType("application/xml; charset=UTF-8");
					
					// index
					
					res.setContent(assets.open("stub.phoenix/faxfeed_nodevice.xml"));
					
					return res;
				}
				else if(url.contains("/faxes/rx/images")) {
					final Uri uri = Uri.parse(url);
					// A missing or empty image_id gives 0, and a non-numeric one throws
					// NumberFormatException.
					final String idStr = uri.getQueryParameter("image_id");
					final int imageId = 
						(idStr != null) && (idStr.length() > 0) ?
							Integer.parseInt(idStr)
							: 0;
					
					final MockLowLevelHttpResponse res = new MockLowLevelHttpResponse();
					res.setStatusCode(HttpURLConnection.HTTP_OK);
					res.setContentType("image/tiff");
					
					// FaxImage
					
					if(imageId % 2 != 0) {
						res.setContent(assets.open("stub.phoenix/faximage99.tiff"));
					}
					else {
						res.setContent(assets.open("stub.phoenix/faximage.tiff"));
					}

					return res;
				}
				else if(url.contains("/address_book/dials") && url.contains("speed")) {
					final MockLowLevelHttpResponse res = new MockLowLevelHttpResponse();
					res.setStatusCode(HttpURLConnection.HTTP_OK);
					res.setContentType("application/xml; charset=UTF-8");

					res.setContent(assets.open("stub.phoenix/speeddial.xml"));

					return res;
				}
				else {
					final MockLowLevelHttpResponse res = new MockLowLevelHttpResponse();
					res.setStatusCode(HttpURLConnection.HTTP_NOT_FOUND);
					return res;
				}
			}
		};
	}
}
