/*
 * Keeps one process-wide Dropbox client: init builds it from an access token only while none is
 * cached, so a new token takes effect only after clearDbxClientV2, and getDbxClientV2 throws
 * IllegalStateException instead of returning null.
 */
package com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.dropbox;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;

public class DbxClientV2Factory {
	private static DbxClientV2 sDbxClientV2;
	
	public static void init(String accessToken) {
		if (sDbxClientV2 == null) {
			// create request
			DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("com.obvovan.mfc.brprint")
					.withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient())).build();
			sDbxClientV2 = new DbxClientV2(requestConfig, accessToken);
		}
	}
	
	public static DbxClientV2 getDbxClientV2() {
		if (sDbxClientV2 == null) {
			throw new IllegalStateException("Client is null");
		}
		return sDbxClientV2;
	}
	
	public static void clearDbxClientV2() {
		sDbxClientV2 = null;
	}
}
