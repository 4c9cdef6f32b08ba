/*
 * Wraps the Apache HTTP client for GET, POST, PUT and DELETE calls, keeping the current request,
 * response, entity and stream in fields so that close() can release them afterwards. Two clients
 * are used: mClient belongs to each instance, while the static mSessionClient is created on first
 * need and shared by every instance for registration, login, reporting, resending the confirmation
 * e-mail, PUT and DELETE. GET and DELETE return the live, gzip-unwrapped response stream; the
 * drawable and text helpers read it and then call close(), while post and put_Method read the
 * whole body as a string first.
 */
package com.smart.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.ixletro.globals.Globals;
import com.ixletro.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpManager
{
    private String      CLASS_TAG        = "HttpManager";
    private HttpPost    mPostRequest     = null;
    private HttpPut     mPutRequest        = null;
    private HttpGet     mGetRequest       = null;
    private HttpDelete mDeleteRequest = null;
    private HttpResponse mResponse       = null;
    public DefaultHttpClient mClient       = null;
    /**
     * Shared by all instances and left running by close(), so every request sent through it goes
     * through one client; whichever method first needs it creates it.
     */
    public static DefaultHttpClient mSessionClient = null;
    /**
     * Last opened response stream, possibly wrapped in a GZIPInputStream; close() closes it.
     */
    private InputStream mStream         = null;
    private HttpEntity mEntity         = null;

    /**
     * Set from the entity's declared length by establishStream and delete_Method; -1 when the
     * server sends no length, and left over from the previous request when no entity came back.
     */
    private long     content_length = 0;
    /**
     * Status of the last executed request, for callers to read after post, put_Method,
     * delete_Method or a GET helper returns.
     */
    public int mStatusCode ;

    public HttpManager()
    {
        // Each instance has its own client, and close() shuts down its connection manager.
        mClient = new DefaultHttpClient();
    }

    /**
     * Closes any open streams and connections
     */
    public void close()
    {
        // Releases resources in order: aborts the GET, PUT and DELETE requests, closes the stream,
        // consumes what is left of the entity, then shuts down this instance's connection manager.
        // An IOException is logged and skips the steps after it.
        try
        {
            if (mGetRequest != null)
                mGetRequest.abort();
            if (mPutRequest != null)
                mPutRequest.abort();
            if(mDeleteRequest != null)
                mDeleteRequest.abort();
            if (mStream != null) 
                mStream.close();
            if (mEntity  != null) 
                mEntity.consumeContent();
            if (mClient != null) 
                mClient.getConnectionManager().shutdown();
        }
        catch (IOException e)
        {
            LogUtils.warning(CLASS_TAG, "I/O error (close)", e);
        }
    }

    /**
     * Returns the content-length of the downloaded file
     */
    public long getContentLength()
    {
        return content_length;
    }

    /**
     * Return an input stream for the downloaded file
     * @param url
     * @throws Exception
     */
    public InputStream getInputStream(String url) throws Exception
    {
        // Returns the live stream without closing anything, so the caller must read it and then
        // call close().
        return establishStream(url);
    }
    
    /**
     * Return an input stream for the response of a DELETE request
     * @param url
     * @throws Exception
     */
    public InputStream getInputStream_Delete_Post(String url ) throws Exception
    {
        // Sends a DELETE through the session client and returns its stream; the caller reads it
        // and then calls close().
        return delete_Method(url);
    }

    /**
     * Return a drawable from the specified URL
     * @param url
     * @throws Exception 
     */
    public Drawable getDrawableFromUrl(String url) throws Exception
    {
        Drawable d = null;

        try {
            // The stream is decoded before the finally block's close() releases it; a null stream
            // leaves the result null.
            mStream = establishStream(url);
            if (mStream != null)
            {
                d = Drawable.createFromStream(mStream, "src name");
            }
        }
        finally {
            close();
        }
        return d;
    }

    /**
     * Return a drawable from the specified URL with downsampling of the downloaded image, if needed
     * @param url
     * @throws Exception 
     */
    public Drawable getResizedDrawableFromUrl(String url, int targetFileSize, int abortFileSize) throws Exception
    {
        Drawable d = null;
        Bitmap bitmap = null;
        try {
            mStream = establishStream(url);
            LogUtils.debug(CLASS_TAG, "Download Image size : " + content_length);
            BitmapFactory.Options options = new BitmapFactory.Options();
            
            // Images larger than abortFileSize are dropped and null is returned. An unknown length
            // of -1 passes both size checks, so such an image is decoded at full size.
            if ( content_length > abortFileSize )
            {
                close();
                return null;
            }
            
            if ( content_length > targetFileSize )
            {
                // Picks the largest power of two not above length / target, with integer division
                // done first. Example: 500000 bytes with a 100000-byte target gives 5, log2 5 ≈
                // 2.32, floor 2, so inSampleSize is 4 and width and height are each quartered.
                options.inSampleSize = (int)Math.pow(2,Math.floor(Math.log(content_length/targetFileSize) / Math.log(2)));
            }
            
            // Purgeable, input-shareable bitmap with a 16 KB scratch buffer for the decoder.
            options.inPurgeable = true;
            options.inTempStorage = new byte[16384];
            options.inInputShareable = true;
            if (mStream != null)
            {
                 // decodeStream returns null when the data cannot be decoded.
                 bitmap = BitmapFactory.decodeStream(mStream, null, options);
                 d = new BitmapDrawable(bitmap);
            }
        }
        finally {
            close();
        }
        return d;
    }

    /**
     * Returns a string from the specified URL
     * @param url
     * @throws Exception 
     */
    public String getTextFromUrl(String url) throws Exception
    {
        String result = "";
        BufferedReader inStream = null;

        try {
            mStream = establishStream(url);
            // The reader decodes with the platform default charset.
            inStream = new BufferedReader(new InputStreamReader(mStream));
            StringBuilder buffer = new StringBuilder();
            int charsRead;
            char[] buf = new char[100];
            // Reads 100 characters at a time until read returns -1 at the end of the stream.
            while ((charsRead = inStream.read(buf)) > 0)
            {
                buffer.append(buf, 0, charsRead);
            }
            result = buffer.toString();
            LogUtils.debug(CLASS_TAG, "Stream: " + result);
        }
        catch (Exception e)
        {
            // Any failure, including a null stream from establishStream, is logged and becomes an
            // empty string rather than an exception.
            LogUtils.warning(CLASS_TAG,"Error Downloading Text from: " + url,e);
            result = "";
        }
        finally {
            // Closing the reader also closes mStream; close() then releases the request, entity
            // and client.
            if (inStream != null) 
                inStream.close();
            close();
        }
        return result;
    }

    
    /**
     * Sends a form-encoded POST and returns the whole response body as a string, or null when
     * there is no body or any exception occurs; the status stays in mStatusCode.
     */
    public String post(String url, List<NameValuePair> nameValuePairs)
    {
        try {
        	
        	// Registration, like reporting, resending the e-mail and login below, goes through the
        	// shared session client; every other URL uses this instance's client. URLs are
        	// compared without regard to case.
        	if(url.equalsIgnoreCase(Globals.REGISTER_URL)){//registering the user
        	if (mSessionClient == null)
                mSessionClient = new DefaultHttpClient();
            mPostRequest = new HttpPost(url);
        	mPostRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");
            if (nameValuePairs != null)
            {
                // Pairs are URL-encoded as UTF-8; a null list sends the POST with no body.
                mPostRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            }
            mResponse = mSessionClient.execute(mPostRequest);
        	}else if(url.equalsIgnoreCase(Globals.REPORT_THIS_URL) || url.equalsIgnoreCase(Globals.RESEND_CONF_EMAIL_URL) || url.equalsIgnoreCase(Globals.LOGIN_URL) ){//reporting an offence, resending the e-mail or logging in
        		if (mSessionClient == null)
                    mSessionClient = new DefaultHttpClient();
                mPostRequest = new HttpPost(url);
            	mPostRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");
                if (nameValuePairs != null)
                {
                    mPostRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                }
                mResponse = mSessionClient.execute(mPostRequest);
        	}else{
        	mPostRequest = new HttpPost(url);
        	mPostRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");
            if (nameValuePairs != null)
            {
                mPostRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            }
            mResponse = mClient  .execute(mPostRequest);
        	}
                mStatusCode = mResponse.getStatusLine().getStatusCode();
                // Registration counts only on 201 and login only on 200; either sets the global
                // flag to the string "true", and other codes leave it unchanged.
                if(url.equalsIgnoreCase(Globals.REGISTER_URL) && mStatusCode == 201 ){//for registration
               	 Globals.USER_LOGGED_IN_OR_NOT = "true";
               }
                if(url.equalsIgnoreCase(Globals.LOGIN_URL) && mStatusCode == 200){//for login
                	Globals.USER_LOGGED_IN_OR_NOT = "true";
                }
            mEntity = mResponse.getEntity();
            if (mEntity != null)
            {
                // The body is read into a string here, before the finally block's close() consumes
                // the entity.
                return EntityUtils.toString(mEntity);
            }
            else
                return null;
        }
        catch (IOException e)
        {
            // Every failure aborts the request, is logged, and falls through to return null.
            mPostRequest.abort();
            LogUtils.warning(CLASS_TAG,"Post: I/O error while connecting to " + url,e);
        }
        catch (IllegalStateException e)
        {
            mPostRequest.abort();
            LogUtils.warning(CLASS_TAG,"Post: Incorrect URL: " + url,e);
        }
        catch (Exception e)
        {
            mPostRequest.abort();
            LogUtils.warning(CLASS_TAG,"Post: Error occured: " + url,e);
        }
        finally 
        {
            close();
        }
        return null;
    }
    
    
    /**
     * Sends a form-encoded PUT through the shared session client, logs the request and its URI,
     * and returns the body as a string, or null when there is no body or any exception occurs.
     */
    public String put_Method(String url,List<NameValuePair> nameValuePairs)
    {
        try {
            
            if ( mSessionClient == null)
                mSessionClient = new DefaultHttpClient();
                mPutRequest = new HttpPut(url);
                mPutRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");
                if ( nameValuePairs != null )
                {
                	mPutRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                }
                
                Log.i("req", mPutRequest.toString());
                Log.i("PUT URI", mPutRequest.getURI().toString());
                
                
                mResponse = mSessionClient.execute(mPutRequest);
                mStatusCode = mResponse.getStatusLine().getStatusCode();
                
            mEntity = mResponse.getEntity();
            if (mEntity != null)
            {
            	
                return EntityUtils.toString(mEntity);
            }
            else
                return null;
        }
        catch (IOException e)
        {
        	mPutRequest.abort();
            LogUtils.warning(CLASS_TAG,"Put: I/O error while connecting to " + url,e);
        }
        catch (IllegalStateException e)
        {
        	mPutRequest.abort();
            LogUtils.warning(CLASS_TAG,"Put: Incorrect URL: " + url,e);
        }
        catch (Exception e)
        {
        	mPutRequest.abort();
            LogUtils.warning(CLASS_TAG,"Put: Error occured: " + url,e);
        }
        finally 
        {
            close();
        }
        return null;
    }
    
    /**
     * Sends a DELETE through the shared session client and returns the response stream, unwrapped
     * from gzip when Content-Encoding says so. Only I/O and illegal-state errors are logged and
     * turned into null; other exceptions reach the caller.
     */
    public InputStream delete_Method(String url ) throws Exception
    {
        try {
            
            if ( mSessionClient == null)
                mSessionClient = new DefaultHttpClient();
            LogUtils.debug(CLASS_TAG, "establishing stream from " + url);
            
                mDeleteRequest =  new HttpDelete(url);
                
                mResponse = mSessionClient.execute(mDeleteRequest);
                mStatusCode = mResponse.getStatusLine().getStatusCode();
                
            Header encoding = mResponse.getFirstHeader("Content-Encoding");
            mEntity = mResponse.getEntity();
            if (mEntity != null)
            {
                mStream = mEntity.getContent();
                content_length = mEntity.getContentLength();
                // Only gzip is unwrapped; any other encoding is returned as raw bytes.
                if ( encoding != null && encoding.getValue().equalsIgnoreCase("gzip"))
                {
                    mStream = new GZIPInputStream(mStream);
                    LogUtils.debug(CLASS_TAG, "Trying to parse a GZIPed file");
                }
                return mStream;
            }
            else
                return null;
        }
        catch (IOException e)
        {
        	mDeleteRequest.abort();
            LogUtils.warning(CLASS_TAG,"I/O error while connecting to " + url,e);
        }
        catch (IllegalStateException e)
        {
        	mDeleteRequest.abort();
            LogUtils.warning(CLASS_TAG,"Incorrect URL: " + url,e);
        }
        return null;
    }

    /**
     * Executes a GET and returns the entity stream without closing it; callers must call close()
     * when done.
     */
    private InputStream establishStream(String url) throws Exception
    {
        try {
        	// A URL counts as a login call when it starts with LOGIN_URL up to its first '=', or
        	// with the whole of LOGIN_URL if it has none; such calls use the shared session client
        	// and others use this instance's client.
        	if(url.startsWith(Globals.LOGIN_URL.split("=")[0])){
        		if (mSessionClient == null)
                    mSessionClient = new DefaultHttpClient();
                LogUtils.debug(CLASS_TAG, "establishing stream from " + url);
                mGetRequest = new HttpGet(url);
                mResponse = mSessionClient.execute(mGetRequest);
        	}
        	else{
        LogUtils.debug(CLASS_TAG, "establishing stream from " + url);
        mGetRequest = new HttpGet(url);
        mResponse = mClient.execute(mGetRequest);
        	}
        mStatusCode = mResponse.getStatusLine().getStatusCode();
        // A 200 on the login prefix sets the global logged-in flag.
        if( url.startsWith(Globals.LOGIN_URL.split("=")[0]) && mStatusCode == 200){//for login
        	Globals.USER_LOGGED_IN_OR_NOT = "true";
        }
            Header encoding = mResponse.getFirstHeader("Content-Encoding");
            mEntity = mResponse.getEntity();
            if (mEntity != null)
            {
                mStream = mEntity.getContent();
                content_length = mEntity.getContentLength();
                if ( encoding != null && encoding.getValue().equalsIgnoreCase("gzip"))
                {
                    mStream = new GZIPInputStream(mStream);
                    LogUtils.debug(CLASS_TAG, "Trying to parse a GZIPed file");
                }
                return mStream;
            }
            else
                return null;
        }
        catch (IOException e)
        {
            // Only I/O and illegal-state errors become a logged null; other exceptions propagate
            // to the caller.
            mGetRequest.abort();
            LogUtils.warning(CLASS_TAG,"I/O error while connecting to " + url,e);
        }
        catch (IllegalStateException e)
        {
            mGetRequest.abort();
            LogUtils.warning(CLASS_TAG,"Incorrect URL: " + url,e);
        }
        return null;
    }
}
