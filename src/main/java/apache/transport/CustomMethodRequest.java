/*
 * An entity-enclosing HttpClient request whose method name is any string given at construction, so
 * a body may be attached whatever the verb.
 */
package apache.transport;

import com.google.api.client.util.Preconditions;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

final class CustomMethodRequest extends HttpEntityEnclosingRequestBase {

    private final String method;

    public CustomMethodRequest(String method, String url) {
        super();
        // A null method throws NullPointerException, and a malformed url makes URI.create throw
        // IllegalArgumentException.
        this.method = Preconditions.checkNotNull(method);
        setURI(URI.create(url));
    }

    public String getMethod() {
        return method;
    }

}
