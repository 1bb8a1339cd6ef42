/*
 * Bundles a job ticket and content for an adapter's submit; chained setters build it in one
 * expression.
 */
package app.evlatra;

import com.obvovan.mfc.gcp.descriptor.CJT;
import com.google.api.client.http.HttpContent;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class SubmitParams {

	public CJT.CloudJobTicket cloudJobTicket;
	
	public HttpContent content;
}
