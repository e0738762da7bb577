/*
 * Sends HTTP GET and POST requests and multipart uploads through one shared Apache
 * DefaultHttpClient, and turns each response into either the body text or one of the error strings
 * defined here. The static client is built when the class loads; shutdownClient releases it and
 * sets it to null, so initClient must run before the next request. StartRquset and UpLoadFile work
 * on a new thread and post the outcome to myHandler, which passes it to the subclass's
 * requestSucess or requestError. StartHttpRquset and UpLoadHttpFile block the caller and return
 * the string directly.
 */
package com.calvenex.isommelier.http;

import android.os.Handler;
import android.os.Message;

import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.CustomMultiPartEntity;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.util.StreamUtil;
import com.telbevan.telbevan.common.HostSetting;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * The Class HttpUtil.
 */
public abstract class HttpUtil {
	
	/**
	 * Prefix for urls that do not start with "http" in getHttpEntity and getEntity; the upload
	 * methods never add it.
	 */
	public static final String BASE_URL = "http://....";
	/** The Constant DEBUG_HTTP. */
	public static final boolean DEBUG_HTTP = true;
	/** The Constant HTTP_ERROR_READ. */
	public static final String HTTP_ERROR_READ = "Read Data Exception";
	/** The Constant HTTP_ERROR_REQUSET. */
	public static final String HTTP_ERROR_REQUSET = "Request Timeout";
	/** The Constant HTTP_EXCEPTION. */
	public static final String HTTP_EXCEPTION = "Exception";
	/** The Constant METHOD_GET. */
	public static final int METHOD_GET = 0x01;
	/** The Constant METHOD_POST. */
	public static final int METHOD_POST = 0x02;
	/** The Constant REGIST_OK. */
	public static final String REGIST_OK = "1";
	
	public static final String NEW_REGIST_OK = "200";
	/** The Constant REGIST_ERROR. */
	public static final String REGIST_ERROR = "0";	
	private static final String CHARSET = "UTF-8";
	/**
	 * In milliseconds (25000); used both as the wait for a pooled connection and as the connect
	 * timeout.
	 */
	private static final int REQUEST_TIMEOUT = 25 * 1000;// 设置请求超时25秒钟
	/**
	 * Socket read timeout: a response that goes silent for 25000 ms fails with an IOException.
	 */
	private static final int SO_TIMEOUT = 25 * 1000; // 设置等待数据超时25秒钟
	/**
	 * mHttpClient is still null while its own initializer runs, so initSaveHttpClient builds the
	 * client here at class load.
	 */
	static DefaultHttpClient mHttpClient = initSaveHttpClient();
 

	
	/**
	 * Synchronized on the class, so two threads racing after a shutdown cannot both build a
	 * client; if a client exists it is returned unchanged.
	 */
	public static synchronized DefaultHttpClient initSaveHttpClient() {
		if (mHttpClient == null) {
			LogHelper.i("aaaaa", "create DefaultHttpClient!!!!!!!!!!!!!!!!");

			BasicHttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, CHARSET);
			// POSTs send "Expect: 100-continue" and wait for the server's go-ahead before sending
			// the body.
			HttpProtocolParams.setUseExpectContinue(params, true);
			// 设置User-Agent
			String ua = "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; CIBA;"
					+ " .NET CLR 2.0.50727; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)";

			HttpProtocolParams.setUserAgent(params, ua);
			ConnManagerParams.setTimeout(params, REQUEST_TIMEOUT);
			HttpConnectionParams.setConnectionTimeout(params, REQUEST_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);

			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));
                             
			// The thread-safe pool lets the background threads started by StartRquset and
			// UpLoadFile share this one client.
			ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(
					params, schReg);
			mHttpClient = new DefaultHttpClient(connManager, params);
			// Retries an I/O failure up to 5 times, including requests that were already sent, so
			// a POST may reach the server more than once.
			DefaultHttpRequestRetryHandler    handler	= new DefaultHttpRequestRetryHandler(5, true);
			mHttpClient.setHttpRequestRetryHandler( handler);
		}
		return mHttpClient;	  
	}
	/**
	 * Closes every pooled connection. Until initClient runs again, a request that reaches execute
	 * on the null client throws a NullPointerException.
	 */
	public static void shutdownClient(){
		if(mHttpClient != null)
		{
			mHttpClient.getConnectionManager().shutdown(); 
			mHttpClient = null;
			LogHelper.i("aaaaa", "shutdown DefaultHttpClient");
		}
		 
	}
	public static void initClient(){
		if(mHttpClient == null)
		{
			LogHelper.i("aaaaa", "init DefaultHttpClient");
			initSaveHttpClient();
		}
	}
	 
	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that constructs
	 * this instance, and the callbacks run on that thread.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x01:
				String result = (String) msg.obj;
				// A response body exactly equal to one of the three error strings is routed to
				// requestError.
				if (  HTTP_EXCEPTION.equals(msg.obj)
						|| HTTP_ERROR_REQUSET.equals(msg.obj)
						|| HTTP_ERROR_READ.equals(msg.obj) ) {
					requestError(result);
				} else {
					requestSucess(result);
				}
				break;
			default:
				break;
			}
		};
	};

	protected abstract void requestSucess(String result);
	protected abstract void requestError(String result); 
	
	/**
	 * Executes the request and returns the entity of a 200 response, or null
	 * otherwise. Relative urls are prefixed with BASE_URL.
	 */
	private static HttpEntity getHttpEntity(String url,
			List<BasicNameValuePair> param, int method) throws IOException {
		// HostSetting.cloudUrl rewrites the url first; the "http" test and the BASE_URL prefix
		// apply to the rewritten value.
		url = HostSetting.cloudUrl(url);
		HttpResponse httpResponse;
		HttpEntity httpEntity = null;
		try {
			HttpUriRequest hrb = null;
			switch (method) {
			case METHOD_GET:
				StringBuffer sb = null;
				// Matches both "http" and "https". For example, "user/login" becomes BASE_URL +
				// "user/login".
				if(url.indexOf("http")==0){
					sb  = new StringBuffer(url);
				}else{
					sb = new StringBuffer(BASE_URL + url);
				}
				 
				// For params [a=1, b=2] this builds "?a=1&b=2&", and the deleteCharAt below
				// removes the trailing "&". Names and values are appended exactly as given, with
				// no encoding.
				if (param != null&&!param.isEmpty()) {
					sb.append("?");
					for (BasicNameValuePair bnp : param) {
						sb.append(bnp.getName()).append("=")
								.append(bnp.getValue()).append("&");
					}
					sb.deleteCharAt(sb.length() - 1);
				}
				 
				hrb = new HttpGet(sb.toString());
				break;
			case METHOD_POST:
				if(url.indexOf("http")==0){
					hrb  = new HttpPost(url);
				}else{
					hrb = new HttpPost(BASE_URL + url);
				}
				
				// The parameters are sent as an application/x-www-form-urlencoded body in UTF-8;
				// with no parameters the POST has no body.
				if (param != null &&!param.isEmpty()) {
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
							param, CHARSET);
					((HttpPost) hrb).setEntity(entity);				 
				}
				break;
			}
			// add header
			hrb.addHeader("Accept-Language", App.Accept_Language);
			// create request
			httpResponse = mHttpClient.execute(hrb);
			// Only status 200 yields an entity. For any other status the body is consumed so the
			// pooled connection is released, and null is returned.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// get the content from the response
				httpEntity = httpResponse.getEntity();
			} else if (httpResponse.getEntity() != null) {
				httpResponse.getEntity().consumeContent();
			}
		} catch (UnsupportedEncodingException e) {
			if (DEBUG_HTTP)
				e.printStackTrace();
		} catch (ClientProtocolException e) {
			if (DEBUG_HTTP)
				e.printStackTrace();
		}
		return httpEntity;
	}

	/**
	 * Same steps as getHttpEntity, but it is an instance method taking an ArrayList; StartRquset
	 * uses it.
	 */
	final HttpEntity getEntity(String url,
			ArrayList<BasicNameValuePair> param, int method) throws IOException {
		url = HostSetting.cloudUrl(url);
		HttpResponse httpResponse;
		HttpEntity httpEntity = null;
		try {
			HttpUriRequest hrb = null;
			switch (method) {
			case METHOD_GET:
				StringBuffer sb = null;
				if(url.indexOf("http")==0){
					sb  = new StringBuffer(url);
				}else{
					sb = new StringBuffer(BASE_URL + url);
				}
				 
				if (param != null&&!param.isEmpty()) {
					sb.append("?");
					for (BasicNameValuePair bnp : param) {
						sb.append(bnp.getName()).append("=")
								.append(bnp.getValue()).append("&");
					}
					sb.deleteCharAt(sb.length() - 1);
				}
				 
				hrb = new HttpGet(sb.toString());
				break;
			case METHOD_POST:
				if(url.indexOf("http")==0){
					hrb  = new HttpPost(url);
				}else{
					hrb = new HttpPost(BASE_URL + url);
				}
				
				if (param != null &&!param.isEmpty()) {
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
							param, CHARSET);
					((HttpPost) hrb).setEntity(entity);				 
				}
				break;
			}
			// add header
			hrb.addHeader("Accept-Language", App.Accept_Language);
			// create request
			httpResponse = mHttpClient.execute(hrb);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// get the content from the response
				httpEntity = httpResponse.getEntity();
			} else if (httpResponse.getEntity() != null) {
				httpResponse.getEntity().consumeContent();
			}
		} catch (UnsupportedEncodingException e) {
			if (DEBUG_HTTP)
				e.printStackTrace();
		} catch (ClientProtocolException e) {
			if (DEBUG_HTTP)
				e.printStackTrace();
		}
		return httpEntity;
	}

	/**
	 * Starts the request on a background thread; the result is passed to
	 * requestSucess or requestError.
	 *   
	 * @param uri
	 * @param para
	 * @param method
	 */
	public void StartRquset(final String uri,
			final ArrayList<BasicNameValuePair> para, final int method) {
		// Parameters are logged only when they are non-null.
		if (DEBUG_HTTP && para != null) {
			LogHelper.i("test", "uri: " + uri);
			LogHelper.i("test", para.toString());
		}
		// Each call starts its own thread; a request cannot be cancelled once started.
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream is = null;
				try {
					HttpEntity httpEntity = getEntity(uri, para, method);
					// A null entity covers non-200 responses as well as errors swallowed in
					// getEntity.
					if (httpEntity == null) {
						myHandler.obtainMessage(0x01, HTTP_ERROR_REQUSET)
								.sendToTarget();
					} else {
						is = httpEntity.getContent();
						if (is == null) {
							myHandler.obtainMessage(0x01, HTTP_ERROR_READ)
									.sendToTarget();
						} else {
							String result = StreamUtil.readDataInputStream(is);
							// An empty body counts as a read error here. StartHttpRquset instead
							// returns an empty body unchanged.
							if (result == null || result.equals("")) {
								myHandler.obtainMessage(0x01, HTTP_ERROR_READ)
										.sendToTarget();
							} else {
								myHandler.obtainMessage(0x01, result)
										.sendToTarget();
							}
						}
					}
				} catch (IllegalStateException e) {
					if (DEBUG_HTTP)
						e.printStackTrace();
					myHandler.obtainMessage(0x01, HTTP_ERROR_REQUSET)
							.sendToTarget();
				} catch (IOException e) {
					if (DEBUG_HTTP)
						e.printStackTrace();
					myHandler.obtainMessage(0x01, HTTP_ERROR_REQUSET)
							.sendToTarget();
				} catch (Exception e) {
					if (DEBUG_HTTP)
						e.printStackTrace();
					myHandler.obtainMessage(0x01, HTTP_EXCEPTION)
							.sendToTarget();
				} finally {
					// Closing the content stream releases the connection back to the pool.
					if (is != null)
						try {
							is.close();
						} catch (IOException e) {
							if (DEBUG_HTTP)
								e.printStackTrace();
						}
				}
			}
		}).start();
	}
	
	/**
	 * Uploads the multipart entity on a background thread; the result is
	 * passed to requestSucess or requestError.
	 *   
	 * @param uri
	 * @param entity
	 */
	public void UpLoadFile(final String uri, final CustomMultiPartEntity entity) {
	 
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream is = null;
				try {
					// Only cloudUrl is applied with no BASE_URL prefix, so uri must already be
					// absolute after that mapping.
					HttpPost httpPost  = new HttpPost(HostSetting.cloudUrl(uri)); 
					httpPost.setEntity(entity);
					
					HttpResponse httpResponse = mHttpClient.execute(httpPost);
					// The error is posted before the body is consumed; the finally block still
					// runs after the early return.
					if (httpResponse.getStatusLine().getStatusCode() != 200) {
						myHandler.obtainMessage(0x01, HTTP_ERROR_REQUSET)
						.sendToTarget();
						if (httpResponse.getEntity() != null) {
							httpResponse.getEntity().consumeContent();
						}
						return;
					}	
					
					HttpEntity httpEntity = httpResponse.getEntity();
					if (httpEntity == null) {
						myHandler.obtainMessage(0x01, HTTP_ERROR_REQUSET)
								.sendToTarget();
						return;
					} else {
						is = httpEntity.getContent();
						if (is == null) {
							myHandler.obtainMessage(0x01, HTTP_ERROR_READ)
									.sendToTarget();
						} else {
							String result = StreamUtil.readDataInputStream(is);
							if (BaseUtil.isNull(result)) {
								myHandler.obtainMessage(0x01, HTTP_ERROR_READ)
										.sendToTarget();
							} else {
								myHandler.obtainMessage(0x01, result)
										.sendToTarget();
							}
						}
					}
				} catch(ClientProtocolException e) { 
					if (DEBUG_HTTP)
						e.printStackTrace();
					myHandler.obtainMessage(0x01, HTTP_ERROR_REQUSET)
					.sendToTarget();
				}  catch (IllegalStateException e) {
					if (DEBUG_HTTP)
						e.printStackTrace();
					myHandler.obtainMessage(0x01, HTTP_ERROR_REQUSET)
							.sendToTarget();
				} catch (IOException e) {
					if (DEBUG_HTTP)
						e.printStackTrace();
					myHandler.obtainMessage(0x01, HTTP_ERROR_REQUSET)
							.sendToTarget();
				} catch (Exception e) {
					if (DEBUG_HTTP)
						e.printStackTrace();
					myHandler.obtainMessage(0x01, HTTP_ERROR_REQUSET)
							.sendToTarget();
				} finally {
					if (is != null)
						try {
							is.close();
						} catch (IOException e) {
							if (DEBUG_HTTP)
								e.printStackTrace();
						}
				}
			}
		}).start();
	}
	
	/**
	 * Uploads the multipart entity and returns the response body or an
	 * error string.
	 *   
	 * @param uri
	 * @param entity
	 */
	public static String UpLoadHttpFile(String uri, CustomMultiPartEntity entity) {
	 
	
				// Runs on the caller's thread and may block through the timeouts and up to 5
				// retries.
				InputStream is = null;
				String result = null;
				try {
					HttpPost httpPost  = new HttpPost(HostSetting.cloudUrl(uri)); 
					httpPost.setEntity(entity);
					
					HttpResponse httpResponse = mHttpClient.execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() != 200) {
						if (httpResponse.getEntity() != null) {
							httpResponse.getEntity().consumeContent();
						}
 						return HTTP_ERROR_REQUSET;
					}	
					
					HttpEntity httpEntity = httpResponse.getEntity();
					if (httpEntity == null) {
						return HTTP_ERROR_REQUSET;
					} else {
						is = httpEntity.getContent();
						if (is == null) {						
							// A null content stream returns HTTP_ERROR_REQUSET here, whereas the
							// other methods use HTTP_ERROR_READ.
							return HTTP_ERROR_REQUSET;
						} else {
							result = StreamUtil.readDataInputStream(is);
							if (BaseUtil.isNull(result)) { 
								return HTTP_ERROR_READ;
							} else {
								return result;
							}
						}
					}
				} catch(Exception e) {					 
					if (DEBUG_HTTP)
						e.printStackTrace();
 					return HTTP_ERROR_REQUSET;
				} finally {
					if (is != null)
						try {
							is.close();
						} catch (IOException e) {
							// ignored
						}
				} 
	}
	
	/**
	 * Synchronous form of StartRquset: it returns the body or an error string, and every failure
	 * path returns instead of throwing.
	 */
	public static String StartHttpRquset(String url, List<BasicNameValuePair> param, int method) {
		if (DEBUG_HTTP && param != null) {
			LogHelper.i("aaaaa", "Param=="+param.toString());
		}
		
		InputStream is = null;
			try {
				HttpEntity httpEntity = getHttpEntity(url, param, method);
				if (httpEntity == null) {
					return HTTP_ERROR_REQUSET;
				} else {
					is = httpEntity.getContent();
					if (is == null) {
						return HTTP_ERROR_READ;
					} else {
						// Whatever readDataInputStream returns, including an empty string, goes
						// back to the caller unchecked.
						return StreamUtil.readDataInputStream(is);
					}
				}
			} catch (IllegalStateException e) {
				if (DEBUG_HTTP)
					e.printStackTrace();
				return HTTP_ERROR_REQUSET;
			} catch (IOException e) {
				if (DEBUG_HTTP)
					e.printStackTrace();
				return HTTP_ERROR_REQUSET;
			} catch (Exception e) {
				if (DEBUG_HTTP)
					e.printStackTrace();
				return HTTP_EXCEPTION;
			} finally {
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
						// ignored
					}
			}  
	}
}
