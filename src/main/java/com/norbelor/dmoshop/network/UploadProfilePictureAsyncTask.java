/*
 * Uploads one image file together with the user, language and product ids as a multipart POST on
 * an AsyncTask worker thread. The server's reply text and a numeric outcome code go to a
 * WebServiceCallBack on the main thread. fileUpload builds the request and reads the whole reply
 * body into one string. It records resultCode 1 on success, or 2 to 6 depending on which exception
 * stopped it, and leaves the body empty on failure. The endpoint is fixed and passes through
 * RestClient.serverUrl, so the same server override applies here.
 */
package com.norbelor.dmoshop.network;

import android.os.AsyncTask;

import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.interfaces.WebServiceCallBack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class UploadProfilePictureAsyncTask extends AsyncTask<Void, Void, String> implements KeyInterface {
    String url = "", filePath = "", userId = "", productid = "", languageId = "";
    WebServiceCallBack callBack;
    /**
     * Stays 0 until fileUpload runs. It is written on the worker thread and read in onPostExecute,
     * after the work is done.
     */
    int resultCode = 0;

    public UploadProfilePictureAsyncTask(String productid, String userId, String languageId, String filePath, WebServiceCallBack callBack) {
        this.callBack = callBack;
        this.filePath = filePath;
        this.userId = userId;
        this.productid = productid;
        this.languageId = languageId;
        // Passed through serverUrl so the "dmoshop.server" property redirects uploads too.
        url = RestClient.serverUrl("https://www.shop.example/iphone/webservice/uploadimage/");
    }

    @Override
    protected String doInBackground(Void... params) {

        return fileUpload();
    }

    @Override
    protected void onPostExecute(String result) {

        // The result is "" whenever resultCode is not 1.
        callBack.getResponse(result, resultCode);
        super.onPostExecute(result);
    }

    private String fileUpload() {
        HttpParams httpParams = new BasicHttpParams();
        String strRes = "";
        httpParams.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
        // A new client is made for each upload and shut down at the end of fileUpload.
        DefaultHttpClient mHttpClient = new DefaultHttpClient(httpParams);
        try {
            HttpPost httppost = new HttpPost(url);
            httppost.addHeader("enctype", "multipart/form-data");
            Charset.forName("utf-8");
            MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            File filebody = new File(filePath);
            // FileBody reads the file only when the request is sent. A missing file therefore
            // surfaces from execute as FileNotFoundException, which gives code 2.
            multipartEntity.addPart("image", new FileBody(filebody));
            multipartEntity.addPart("userid", new StringBody(userId));
            multipartEntity.addPart("language_id", new StringBody(languageId));
            multipartEntity.addPart("productid", new StringBody(productid));
            httppost.setEntity(multipartEntity);
            HttpResponse httpResponse = mHttpClient.execute(httppost);
            BufferedReader in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
            StringBuffer returnFromServer = new StringBuffer();
            String line;
            // Lines are joined with no separator, so a reply of "a\nb" becomes "ab".
            while ((line = in.readLine()) != null) {
                returnFromServer.append(line);
            }
            in.close();
            strRes = returnFromServer.toString();
            // Set only after the whole body has been read, so a failure while reading leaves an
            // earlier error code in place.
            resultCode = 1;

        } catch (FileNotFoundException e) {
            // FileNotFoundException and MalformedURLException are subclasses of IOException, so
            // they must be caught first to get codes 2 and 3 instead of 4.
            resultCode = 2;
        } catch (MalformedURLException ex) {
            resultCode = 3;
        } catch (IOException ex) {
            resultCode = 4;
        } catch (ArrayIndexOutOfBoundsException e) {
            resultCode = 5;
        } catch (Exception e) {
            // Any other exception gives code 6, and strRes stays "".
            resultCode = 6;
        }
        // Runs on every path, because each exception above is caught rather than rethrown.
        mHttpClient.getConnectionManager().shutdown();
        return strRes;
    }

}
