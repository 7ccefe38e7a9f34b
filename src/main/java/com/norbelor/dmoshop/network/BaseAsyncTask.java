/*
 * Runs one web-service call on an Android AsyncTask worker thread and hands the outcome to a
 * listener. The caller sets the verb flags and the parameter list, then executes the task with a
 * URL and a numeric request code. doInBackground checks connectivity and sends the request through
 * RestClient in callWithParameter. On success it lets the listener's doBackGround post-process the
 * response, and onPostExecute then delivers the result to onTaskComplete on the main thread.
 * Failures come back as a ClsResponse with success false, the request code and a display message
 * rather than as an exception.
 */
package com.norbelor.dmoshop.network;

import android.content.Context;
import android.os.AsyncTask;

import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.utility.Utility;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class BaseAsyncTask extends AsyncTask<String, Void, ClsResponse> implements KeyInterface {
    /**
     * Taken from the constructor's Context when that Context implements the listener. Otherwise it
     * must be set with setmCallback before execute, because both doInBackground and onPostExecute
     * call it.
     */
    private AsyncTaskCompleteListener<ClsResponse> mCallback;
    private Context mContext = null;
    /**
     * RestClient receives this same list object, not a copy. An empty list means GET, POST and PUT
     * requests carry no parameters.
     */
    private ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
    /**
     * The verb flags are read only in callWithParameter. If several are true, the first match in
     * the order delete-with-body, put, delete, get wins; with none set, the request is a POST.
     */
    private boolean isGet = false;
    private boolean isDelete = false;
    private boolean isDeleteBody = false;
    private boolean isPut = false;

    public BaseAsyncTask(Context pContext) {
        this.mContext = pContext;
        try {
            // When the cast fails the exception is caught, so mCallback stays null until
            // setmCallback is called.
            mCallback = (AsyncTaskCompleteListener<ClsResponse>) pContext;
        } catch (ClassCastException e) {
            Utility.log("Static call back to fragment used otherwise check ", "Ignore this");
        }

    }

    public AsyncTaskCompleteListener<ClsResponse> getmCallback() {
        return mCallback;
    }

    public void setmCallback(AsyncTaskCompleteListener<ClsResponse> mCallback) {
        this.mCallback = mCallback;
    }


    public boolean isPut() {
        return isPut;
    }

    public void setPut(boolean isput) {
        this.isPut = isput;
    }

    public boolean isDeleteBody() {
        return isDeleteBody;
    }

    public void setDeleteBody(boolean isDeleteBody) {
        this.isDeleteBody = isDeleteBody;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public boolean isGet() {
        return isGet;
    }

    public void setGet(boolean isGet) {
        this.isGet = isGet;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(ClsResponse result) {
        // Runs on the main thread with whatever doInBackground returned, for success and failure
        // alike.
        mCallback.onTaskComplete(result);
    }

    @Override
    protected ClsResponse doInBackground(String... pParams) {
        // pParams[0] is the URL and pParams[1] is the request code as decimal integer text, for
        // example "12". The code is copied into every response so the listener can tell calls
        // apart.
        ClsResponse objClsResponse = new ClsResponse();
        try {
            if (Utility.isNetworkAvailable(mContext)) {
                objClsResponse = callWithParameter(pParams[0], pParams[1]);
                if (objClsResponse.isSuccess()) {
                    // Runs on the worker thread, so the listener can parse the body here without
                    // blocking the UI; the object it returns replaces the response.
                    objClsResponse = mCallback.doBackGround(objClsResponse);
                } else {
                    //cancel Progress
                    Utility.cancelProgress();
                }

            } else {
                // When offline no request is made, and the failure carries the request code and a
                // message from the string resources.
                objClsResponse.setSuccess(false);
                objClsResponse.setRequestCode(Integer.valueOf(pParams[1]));
                objClsResponse.setDispMessage(mContext.getResources().getString(R.string.check_your_internet_connection));
            }
        } catch (Exception e) {
            // Any exception, whether from the request or from the listener's doBackGround, ends
            // here as a generic failure.
            e.printStackTrace();
            objClsResponse.setSuccess(false);
            objClsResponse.setRequestCode(Integer.valueOf(pParams[1]));
            objClsResponse.setDispMessage("Server is busy, Please try again.");
        }
        return objClsResponse;
    }

    private ClsResponse callWithParameter(String url, String requestCode) {
        ClsResponse objClsResponse = new ClsResponse();
        // Parsed here before the try block, so a request code that is not an integer throws to
        // doInBackground instead of being turned into a message.
        objClsResponse.setRequestCode(Integer.valueOf(requestCode));
        try {
            if (Utility.isNetworkAvailable(mContext)) {
                RestClient client = new RestClient(url, requestCode);
                client.setParams(parameters);
                objClsResponse.setSuccess(true);
                // Example: with setGet(true) and setDelete(true) both set, the DELETE branch runs
                // because it is tested before GET. Each branch maps to one of the five constants
                // that RestClient.execute handles.
                if (isDeleteBody) {
                    objClsResponse = client.execute(RestClient.DELETE_BODY);
                } else if (isPut) {
                    objClsResponse = client.execute(RestClient.PUT);
                } else if (isDelete) {
                    objClsResponse = client.execute(RestClient.DELETE);
                } else if (isGet) {
                    objClsResponse = client.execute(RestClient.GET);
                } else {
                    objClsResponse = client.execute(RestClient.POST);
                }
            } else {
                objClsResponse.setSuccess(false);
                objClsResponse.setDispMessage(mContext.getResources().getString(R.string.check_your_internet_connection));
            }

        } catch (UnsupportedEncodingException e) {
            // Raised by URL or form encoding inside RestClient.execute.
            e.printStackTrace();
            objClsResponse.setSuccess(false);
            objClsResponse.setDispMessage("Encoding not supported");
        } catch (Exception e) {
            // Catches other thrown failures, such as a DELETE or DELETE_BODY call with an empty
            // parameter list, where RestClient reads the first parameter and gets an index error.
            e.printStackTrace();
            objClsResponse.setSuccess(false);
            objClsResponse.setDispMessage("Server is busy, Please try again.");
        }
        return objClsResponse;
    }

    public ArrayList<NameValuePair> getParameters() {
        return parameters;
    }

    public void setParameters(ArrayList<NameValuePair> parameters) {
        this.parameters = parameters;
    }

}
