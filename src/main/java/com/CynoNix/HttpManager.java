/*
 * Wraps one DefaultHttpClient that sends GET requests (establishStream) or form-encoded POSTs and
 * returns the response body as a stream, text or Drawable. Each request stores its request,
 * response, entity, stream, length and status code in fields, so one instance serves one request
 * at a time, and getContentLength or the status fields describe the latest request. The download
 * helpers call close in a finally block, which aborts the GET, closes the stream, consumes the
 * entity and shuts down the client's connection manager. getInputStream and POST leave the stream
 * open, so the caller calls close after reading. Failed requests are logged and return null.
 */
package com.CynoNix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.JalriZo.LogUtils;

import java.io.BufferedReader;
import java.io.FilterInputStream;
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This class manages HTTP connections to online sources.
 *
 */
public class HttpManager {

  private String CLASS_TAG= "HttpManager";
  private HttpPost postRequest = null;
  private HttpGet getRequest = null;
  private HttpResponse response = null;
  private DefaultHttpClient httpClient = null;
  private InputStream inputStream = null;
  private HttpEntity entity = null;
  private long content_length=0;
  /**
   * STATUS_CODE is set by GET requests and mStatusCode by POST requests.
   */
  public int STATUS_CODE,mStatusCode;

  public HttpManager()
  {
    httpClient = new DefaultHttpClient();
  }

  /**
   * This method disconnect all open connection to the server. It must be called after any operation
   * with an HttpManager
   */
  public void close()
  {
    // Each resource is released only if a request created it. Closing shuts down the connection
    // manager itself, not just this request's connection.
    try {
      if(getRequest != null)
        getRequest.abort();
      if(inputStream != null)
        inputStream.close();
      if(entity != null)
        entity.consumeContent();
      if(httpClient != null)
        httpClient.getConnectionManager().shutdown();
    }
    catch (IOException e) {
      LogUtils.warning(CLASS_TAG,"I/O error (close)", e);
    }
  }

  public long getContentLength() {
    return content_length;
  }

  /**
   * The returned stream stays open and may be null; release it with close once it has been read.
   */
  public InputStream getInputStream(String url) throws Exception {
    return establishStream(url);
  }

    public Drawable getDrawableFromUrl(String url) throws Exception
    {
        Drawable dr = null;
        try {
            // A null stream leaves dr null, and close still runs in the finally block.
            inputStream = establishStream(url);
            if(inputStream != null)
                dr = Drawable.createFromStream(new FlushedInputStream(inputStream),"src name");
        } finally {
            close();
        }
        return dr;
    }

  public Drawable getResizedDrawableFromUrl(String url, int targetSize, int maxSize) throws Exception
  {
    Drawable dr= null;
    try {
      inputStream = establishStream(url);
      LogUtils.debug(CLASS_TAG, "Download Image size : " + content_length);
      BitmapFactory.Options options = new BitmapFactory.Options();
      // Bodies over maxSize are dropped before decoding. A negative length, which HttpEntity
      // reports when the size is unknown, passes both size checks.
      if(content_length > maxSize) {
        close();
        return null;
      }
      // The scale is the largest power of two not above content_length/targetSize. For example,
      // 300000/100000 gives 3, log2(3) ≈ 1.58, floor 1, so the sample size is 2; 400000/100000
      // gives exactly 4.
      if(content_length > targetSize)
        options.inSampleSize = (int) Math.pow(2,Math.floor(Math.log(content_length/targetSize)/Math.log(2))); // inSampleSize MUST BE power of 2
      options.inPurgeable = true;
      options.inTempStorage = new byte[16*1024];
      options.inInputShareable = true;
      if(inputStream != null) {
        Bitmap img = BitmapFactory.decodeStream(new FlushedInputStream(inputStream), null, options);
        dr = new BitmapDrawable(img);
      }
    } finally {
      close();
    }
    return dr;
  }

  public String getTextFromUrl(String url) throws Exception
  {
    // An empty string is returned when any step fails, including a null stream, because the
    // exception is caught and only logged.
    String returned_text = "";
    BufferedReader reader= null;
    try
    {
      inputStream = establishStream(url);
      reader = new BufferedReader(new InputStreamReader(inputStream));
      StringBuilder sb = new StringBuilder();
      char[] buffer = new char[100];
      int read = 0;
      // Reads in 100-char chunks until read returns -1 at end of stream.
      while (read>=0)
      {
        read = reader.read(buffer);
        if(read>0)
          sb.append(buffer,0,read);
      }
      returned_text = sb.toString();
      LogUtils.debug(CLASS_TAG,"Stream: " + returned_text);
    }catch (Exception e) {
      LogUtils.warning(CLASS_TAG,"Error Downloading Text from: "+url,e);
    }finally {
      if(reader != null) reader.close();
      close();
    }
    return  returned_text;
  }

  /**
   * Posts the pairs as a UTF-8 form body. It returns the open body stream, or null if there is no
   * entity or the request fails, after aborting it.
   */
  public  InputStream POST(String url, List<NameValuePair> nameValuePairs) {

    try {

      postRequest = new HttpPost(url);

       postRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");
       postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
      response = httpClient.execute(postRequest);

      mStatusCode = response.getStatusLine().getStatusCode();
      entity = response.getEntity();
      if (entity != null) {
        content_length = entity.getContentLength();
        inputStream = entity.getContent();
        return inputStream;
      }
    }
    catch (IOException e) {
      if (postRequest != null) postRequest.abort();
      LogUtils.warning(CLASS_TAG,"I/O error while connecting to "+url,e);
    }
    catch (IllegalStateException e) {
      if (postRequest != null) postRequest.abort();
      LogUtils.warning(CLASS_TAG,"Incorrect URL: "+url,e);
    } catch (Exception e) {
      if (postRequest != null) postRequest.abort();
      LogUtils.warning(CLASS_TAG,"Exception Raised "+url,e);
    }
    return null;
  }



  /**
   * Returns the body stream, unzipped when Content-Encoding is gzip, or null when there is no
   * entity or an error is caught and logged.
   */
  private InputStream establishStream(String url) throws Exception
  {
    try {
      LogUtils.debug(CLASS_TAG,"establishing stream from "+url);
      getRequest = new HttpGet(url);
      response = httpClient.execute(getRequest);
      STATUS_CODE = response.getStatusLine().getStatusCode();

      // get content encoding: check whether the input stream is gzipped
      final Header contentEncoding = response.getFirstHeader("Content-Encoding");

      entity = response.getEntity();
      if(entity!=null) {
        inputStream = entity.getContent();
        content_length = entity.getContentLength();

        // check input stream for gzip
        if ((contentEncoding != null) && (contentEncoding.getValue().equalsIgnoreCase("gzip"))) {
          inputStream = new GZIPInputStream(inputStream);
          LogUtils.debug(CLASS_TAG,"Trying to parse a GZIPed file");
        }
        return inputStream;
      }
    }
    catch (IOException e) {
      getRequest.abort();
      LogUtils.warning(CLASS_TAG,"I/O error while connecting to "+url,e);
    }
    catch (IllegalStateException e) {
      getRequest.abort();
      LogUtils.warning(CLASS_TAG,"Incorrect URL: "+url,e);
    } catch (Exception e) {
      getRequest.abort();
      LogUtils.warning(CLASS_TAG,"Exception Raised "+url,e);
    }
    return null;
  }

  /**
   * Skips exactly n bytes unless the stream ends first, and decoders are given this wrapper around
   * the download stream.
   */
  static class FlushedInputStream extends FilterInputStream
  {
    public FlushedInputStream(InputStream inputStream)
    {
      super(inputStream);
    }
    @Override
    public long skip(long n) throws IOException
    {
      long totalBytesSkipped = 0L;
      while (totalBytesSkipped < n)
      {
          long bytesSkipped = in.skip(n - totalBytesSkipped);
          // A zero skip does not always mean end of stream, so one byte is read to tell: -1 stops
          // the loop, and any other value counts as one byte skipped.
          if (bytesSkipped == 0L){
              int b = read();
              if (b < 0)
              {
                break;  // we reached EOF
              } else
              {
                bytesSkipped = 1; // we read one byte
              }
          }
          totalBytesSkipped += bytesSkipped;
      }
      return totalBytesSkipped;
    }
  }
}
