/*
 * Builds and sends one HTTP request with Apache HttpClient and wraps the outcome in a ClsResponse.
 * The constructor passes the URL through serverUrl and keeps the request code. Callers then supply
 * parameters and headers, and execute picks the verb and places the parameters as a query string,
 * form body, path suffix or JSON body before handing the request to executeRequest. executeRequest
 * builds a fresh client with the timeouts, treats only status 200 as success, and stores the
 * status, reason and body in fields. It shuts the client's connection manager down before
 * returning, and it turns transport errors into failure responses with a message rather than
 * throwing them.
 */
package com.norbelor.dmoshop.network;

import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.utility.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class RestClient implements KeyInterface {
    byte[] data = null;
    /**
     * Verb codes accepted by execute; any other value makes execute return null.
     */
    public static final int GET = 0;
    public static final int POST = 1;
    public static final int DELETE = 2;
    public static final int DELETE_BODY = 3;
    public static final int PUT = 4;
    /**
     * 2 * 60000 ms is 120000 ms, or two minutes. It is applied as the socket read timeout, the
     * longest wait for data once the connection is open.
     */
    public static final int TIMEOUT_SOCKET = 2 * 60000;
    /**
     * 5 * 60000 ms is 300000 ms, or five minutes, allowed for establishing the connection.
     */
    public static final int TIMEOUT_CONNECTION = 5 * 60000;
    private String url = null;
    private String requestCode = null;
    /**
     * responseCode, message and response are filled by executeRequest once a status line arrives.
     * Until then they hold 0, null and null, which is what the getters return.
     */
    private int responseCode;
    private String message;
    private String response;

    private InputStream instream = null;
    private ArrayList<NameValuePair> params;
    /**
     * Every verb copies these headers onto its request in insertion order. HttpClient's addHeader
     * appends, so two entries with the same name are both sent.
     */
    private ArrayList<NameValuePair> headers;

    public RestClient(String pUrl, String pCode) {
        this.url = serverUrl(pUrl);
        // Later parsed with Integer.valueOf in executeRequest, so it must be decimal integer text.
        this.requestCode = pCode;
        params = new ArrayList<NameValuePair>();
        headers = new ArrayList<NameValuePair>();
    }


    /**
     * The setting "dmoshop.server" (a system property such as http://127.0.0.1:8099), when set,
     * takes the place of the scheme, host and port that a web-service URL names.
     */
    public static String serverUrl(String pUrl) {
        String server = System.getProperty("dmoshop.server");
        return server == null ? pUrl : pUrl.replaceFirst("^https?://[^/]+", server);
    }

    public String getResponse() {
        return response;
    }

    public String getErrorMessage() {
        return message;
    }

    public int getResponseCode() {
        return responseCode;
    }


    public void addParam(String name, String value) {
        // Appends to whatever list is current; after setParams, that is the caller's own list.
        params.add(new BasicNameValuePair(name, value));
    }

    public void addHeader(String name, String value) {
        headers.add(new BasicNameValuePair(name, value));
    }

    public void setParams(ArrayList<NameValuePair> pParams) {
        // Stores the reference and discards any parameters added earlier with addParam.
        this.params = pParams;
    }

    public ClsResponse execute(int method) throws Exception {
        switch (method) {
            case GET: {
                //add parameters
                String combinedParams = "";
                // Example: params (q, "a b") and (p, "1") give "?q=a+b&p=1". Only values are
                // URL-encoded, not names.
                if (!params.isEmpty()) {
                    combinedParams += "?";
                    for (NameValuePair p : params) {
                        String paramString = p.getName() + "=" + URLEncoder.encode(p.getValue(), "UTF-8");
                        // A length above 1 means at least one pair already follows the "?", so an
                        // "&" separator is needed.
                        if (combinedParams.length() > 1) {
                            combinedParams += "&" + paramString;
                        } else {
                            combinedParams += paramString;
                        }
                    }
                }

                // The query is appended directly, so the URL is expected to carry no query of its
                // own.
                HttpGet request = new HttpGet(url + combinedParams);

                //add headers
                for (NameValuePair h : headers) {
                    request.addHeader(h.getName(), h.getValue());
                }

                return executeRequest(request);
            }
            case POST: {

                HttpPost request = new HttpPost(url);
                //add headers
                for (NameValuePair h : headers) {
                    request.addHeader(h.getName(), h.getValue());
                }

                // With an empty list the POST is sent with no body.
                if (!params.isEmpty()) {

                    // The form entity encodes both names and values as form-urlencoded UTF-8,
                    // unlike GET, which encodes values only.
                    request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

                }

                return executeRequest(request);
            }
            case DELETE: {

                // Only the first parameter's value is used. It is appended to the URL with no
                // separator, so a value of "a/b" becomes "a%2Fb" right after the URL's last
                // character. An empty list throws an index error to the caller.
                String deleteLinks = URLEncoder.encode(params.get(0).getValue(), "UTF-8");

                HttpDelete httpDelete = new HttpDelete(url + deleteLinks);
                for (NameValuePair h : headers) {
                    httpDelete.addHeader(h.getName(), h.getValue());
                }

                return executeRequest(httpDelete);

            }
            case DELETE_BODY: {

                HttpDeleteWithBody httpDelete = new HttpDeleteWithBody(url);
                // The first parameter's value is sent verbatim as the body, so it must already be
                // JSON text; all other parameters are ignored.
                StringEntity se = new StringEntity(params.get(0).getValue(), "UTF-8");

                se.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
                se.setContentType("application/json");
                httpDelete.setEntity(se);
                for (NameValuePair h : headers) {
                    httpDelete.addHeader(h.getName(), h.getValue());
                }

                return executeRequest(httpDelete);
            }
            case PUT: {

                HttpPut httpPut = new HttpPut(url);
                for (NameValuePair h : headers) {
                    httpPut.addHeader(h.getName(), h.getValue());
                }
                // Same body rule as POST: form-encoded parameters, or no body when the list is
                // empty.
                if (!params.isEmpty()) {
                    httpPut.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                }

                return executeRequest(httpPut);
            }
        }
        // Reached only for a method value that is not one of the five constants.
        return null;
    }

    /**
     * To receive Server's Response
     */
    private ClsResponse executeRequest(HttpUriRequest request) {
        // The request code is set first, so every return path, including each failure, carries it.
        ClsResponse objClsResponse = new ClsResponse();
        objClsResponse.setRequestCode(Integer.valueOf(requestCode));
        HttpClient client = null;

        try {
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
            HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);
            // Each call builds its own client, which is shut down at the end of this method.
            client = getHttpClient(httpParameters);

            HttpResponse httpResponse = client.execute(request);
            // The status code and reason are stored in the fields before the 200 check, so the
            // getters report them on failures too.
            responseCode = httpResponse.getStatusLine().getStatusCode();
            message = httpResponse.getStatusLine().getReasonPhrase();
            Utility.log("===== Status code ", "==>" + responseCode);
            // Only exactly 200 counts as success; a 201 or 204 is reported as a failure with the
            // busy message.
            if (responseCode == 200) {
                HttpEntity entity = httpResponse.getEntity();
                // With a 200 and no entity, neither success nor result is set here, so the
                // response keeps its initial values.
                if (entity != null) {
                    instream = entity.getContent();
                    response = convertStreamToString(instream);
                    objClsResponse.setSuccess(true);
                    Utility.log("===== Response  ", "=F=>" + response);
                    objClsResponse.setResult_String(response);
                    // Closing the input stream will trigger connection release
                    instream.close();
                }
            } else {
                objClsResponse.setSuccess(false);
                objClsResponse.setDispMessage("Server is busy, Please try again.");
            }


        } catch (ConnectTimeoutException e) {
            // Raised when no connection is made within TIMEOUT_CONNECTION.
            objClsResponse.setSuccess(false);
            objClsResponse.setDispMessage("Connection timeout. Please try again later.");
        } catch (UnsupportedEncodingException e) {
            objClsResponse.setSuccess(false);
            objClsResponse.setDispMessage("Encoding not supported");
        } catch (ClientProtocolException e) {
            objClsResponse.setSuccess(false);
            objClsResponse.setDispMessage("Client Protocol Exception");
        } catch (SocketTimeoutException e) {
            // A read that waits longer than TIMEOUT_SOCKET for data gets the same timeout message
            // as a connect timeout.
            e.printStackTrace();
            objClsResponse.setSuccess(false);
            objClsResponse.setDispMessage("Connection timeout. Please try again later.");
        } catch (Exception e) {
            objClsResponse.setSuccess(false);
            e.printStackTrace();
            objClsResponse.setDispMessage("Problem in network connection");
        } catch (Throwable e) {
            // errors are ignored; the response keeps its current state
        }

        /*
         * Dont forget to shutdown connection manager.
		 */
        if (client != null) {
            // This runs after success and after every caught failure, releasing the connections of
            // this one-use client.
            client.getConnectionManager().shutdown();
        }

        return objClsResponse;
    }

    private static String convertStreamToString(InputStream is)
            throws IOException {
        // The reader uses the platform default charset. readLine drops the line terminators and
        // each line is given a "\n", so "a\r\nb" becomes "a\nb\n", and an empty stream gives "".
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } finally {
            try {
                // Closed in the finally block, so the stream is closed even if reading fails
                // partway.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }


    public static HttpClient getHttpClient(HttpParams httpParameters) {
        HttpClient client;
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            // Sets HTTP/1.1 and a UTF-8 content charset on the same params object the caller
            // passed in, which also carries the timeouts.
            HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");

            client = new DefaultHttpClient(httpParameters);
        } catch (Exception e) {
            // If any setup step above throws, a client is still built on the same params.
            client = new DefaultHttpClient(httpParameters);
        }
        return client;
    }

}
