/*
 * Apache HttpClient's HttpDelete cannot carry an entity, so this request extends the
 * entity-enclosing base and reports DELETE as its method, which lets a DELETE send a body.
 */
package com.norbelor.dmoshop.network;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {

    public static final String METHOD_NAME = "DELETE";

    public HttpDeleteWithBody(String url) {
        super();
        // URI.create throws IllegalArgumentException for a malformed URL.
        setURI(URI.create(url));
    }

    @Override
    public String getMethod() {
        return METHOD_NAME;
    }
}
