/*
 * Fetches remote content over HTTP and returns it either as raw streams or as byte arrays held
 * fully in memory. Most paths go through getInputStreamFromUrl, which checks the application's
 * network flag, builds a time-limited Apache HttpClient GET with a fixed User-Agent and returns
 * the response body. downloadBytesFromUrl drains that stream into memory, and downloadFeed repairs
 * ampersands in ISO-8859-2 feeds on top of it. Failures are logged and turned into a null return
 * rather than thrown, so callers must check for null. One shared instance is kept in a static
 * field.
 */
package com.telronor.framework.loaders;

import android.os.Handler;
import android.util.Log;

import com.telronor.framework.CUrlDocking;
import com.telronor.framework.application.MMAFApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DataLoader {
    private Handler messageHandler = null;
    protected static final String TAG = "DataLoader";
    private static DataLoader instance = null;

    protected DataLoader(Handler messageHandler) {
        this.messageHandler = messageHandler;
    }

    /**
     * The instance is created on the first call, and the handler passed on any later call is
     * ignored, so the first caller's handler is the one kept.
     */
    public static DataLoader getInstance(Handler messageHandler) {
        if (instance == null) {
            instance = new DataLoader(messageHandler);
        }
        return instance;
    }

    /**
     * The returned stream reads from the byte array CUrlDocking hands back, so the whole page is
     * already in memory before reading starts.
     */
    public InputStream curlGetInputStreamFromUrl(String myURL) {
        return new ByteArrayInputStream(CUrlDocking.getWebpageAsBytes(myURL));
    }

    public int curlGetWebDataFromUrl(String myURL) {
        return CUrlDocking.getWebData(myURL);
    }

    /**
     * Returns the response body stream, or null when there is no application context, the network
     * is reported down, or a URL, URI, I/O or null-pointer failure occurs. Timeouts are in
     * milliseconds, as HttpConnectionParams expects. The caller owns the stream and should close
     * it, as downloadBytesFromUrl does.
     */
    public InputStream getInputStreamFromUrl(String myURL, int timeoutConnection, int timeoutSocket) {
        InputStream ips = null;
        if (MMAFApplication.appContext != null && MMAFApplication.appContext.isNetworkAvailable()) {
            try {
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                HttpClient client = new DefaultHttpClient(httpParameters);

                HttpGet request = new HttpGet();
                // Parsing with URL first splits the raw string into protocol, authority, path and
                // query, so the URI constructor below can quote each part by its own rules.
                URL url = new URL(myURL);
                // The constructor quotes every "%" again; undoing that keeps the URL's own escapes,
                // such as the %20 of search terms, while other characters a URI bars stay quoted.
                URI uri = new URI(new URI(url.getProtocol(), url.getAuthority(), url.getPath(), url.getQuery(), null).toString().replace("%25", "%"));
                request.setHeader("User-Agent", "curl/7.15.5 (i686-redhat-linux-gnu) libcurl/7.15.5 OpenSSL/0.9.8b zlib/1.2.3 libidn/0.6.5");

                request.setURI(uri);
                HttpResponse response = client.execute(request);

                // A response with no entity makes getEntity return null; the NullPointerException
                // branch below turns that into a null result.
                ips = response.getEntity().getContent();
            } catch (MalformedURLException e) {
                Log.i("DataLoader Bad URL", e.getLocalizedMessage());
            } catch (IOException e) {
                Log.i("DataLoader Bad IO", e.getLocalizedMessage());
            } catch (URISyntaxException e) {
                Log.i("DataLoader Bad URI", e.getLocalizedMessage());
            } catch (java.lang.NullPointerException e) {
                Log.i("DataLoader Corrupted Feed", e.toString());
                ips = null;
            }
        }
        return ips;
    }

    /**
     * Runs a GET on a new thread and returns at once. The response body is thrown away, and no
     * outcome reaches the caller except through the log. No thread is started when the application
     * context is missing or the network is reported down.
     */
    public void asyncGetRequest(final String myURL, final int timeoutConnection, final int timeoutSocket) {
        if (MMAFApplication.appContext != null && MMAFApplication.appContext.isNetworkAvailable()) {
            Thread asyncRequest = new Thread() {
                @Override
                public void run() {
                    try {
                        HttpParams httpParameters = new BasicHttpParams();
                        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                        HttpClient client = new DefaultHttpClient(httpParameters);

                        HttpGet request = new HttpGet();
                        URL url = new URL(myURL);
                        URI uri = new URI(new URI(url.getProtocol(), url.getAuthority(), url.getPath(), url.getQuery(), null).toString().replace("%25", "%"));
                        request.setHeader("User-Agent", "curl/7.15.5 (i686-redhat-linux-gnu) libcurl/7.15.5 OpenSSL/0.9.8b zlib/1.2.3 libidn/0.6.5");

                        request.setURI(uri);

                        client.execute(request);
                        client.getConnectionManager().shutdown();
                        Log.e("AsyncHttpRequest", "executed");
                    } catch (MalformedURLException e) {
                        Log.i("DataLoader Bad URL", e.getLocalizedMessage());
                    } catch (IOException e) {
                        Log.i("DataLoader Bad IO", e.getLocalizedMessage());
                    } catch (URISyntaxException e) {
                        Log.i("DataLoader Bad URI", e.getLocalizedMessage());
                    } catch (java.lang.NullPointerException e) {
                        Log.i("DataLoader Corrupted Feed", e.getLocalizedMessage());
                    }
                }
            };
            asyncRequest.start();
        }
    }

    /**
     * Buffers the whole feed. When its XML declaration names ISO-8859-2, the text is decoded as
     * Latin-2, stray ampersands are escaped and the text is encoded again, so the DOM parser
     * accepts it. Any other feed passes through unchanged. Returns null when the download fails.
     */
    public InputStream downloadFeed(String feedUrl) {
        InputStream ips = null;
        try {
            byte buff[] = this.downloadBytesFromUrl(feedUrl);
            if (buff != null) {
                // Decoded with the platform default charset only to inspect the declaration; the
                // bytes used later still come from buff.
                String text = new String(buff);
                byte bytes[] = null;
                // Up to eight characters may come before "xml", so a prolog like <?xml
                // version="1.0" encoding="ISO-8859-2"?> matches, with "<?" using two of them. The
                // version value may be at most six characters.
                if (text.matches("(?s).?.?.?.?.?.?.?.?xml version=\".?.?.?.?.?.?\" encoding=\"ISO-8859-2\".*")) {
                    String latin2Text = new String(buff, "ISO-8859-2");
                    // escape bare ampersands that do not start an entity reference
                    latin2Text = latin2Text.replaceAll("&(?!...?.?.?;)", "&amp;");
                    bytes = latin2Text.getBytes("ISO-8859-2");
                } else {
                    bytes = buff;
                }
                if (bytes != null) {
                    ips = new ByteArrayInputStream(bytes);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ips;
    }

    @Deprecated
    public InputStream downloadFromUrl(String url) {
        InputStream response = null;
        try {
            URLConnection connection = new URL(url).openConnection();
            response = connection.getInputStream();
        } catch (IOException e) {
            Log.i("DataLoader", e.getMessage());
        }
        return response;
    }

    /**
     * headers must be non-null. Each entry is applied before getInputStream connects, since a
     * URLConnection refuses new request properties once it is connected. Returns null on I/O
     * failure.
     */
    public InputStream downloadFromUrlWithHeaders(String url, Map<String, String> headers){
        InputStream response = null;
        try {
            URLConnection connection = new URL(url).openConnection();
            for( Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> currHeader = it.next();
                connection.setRequestProperty(currHeader.getKey(), currHeader.getValue());
            }
            response = connection.getInputStream();
        } catch (IOException e) {
            Log.i("DataLoader", e.getMessage());
        }
        return response;
    }

    /**
     * Reads the body in 16 KB chunks with 10-second timeouts. Returns the bytes, an empty array
     * for an empty body, or null when no stream was obtained or a read failed. The stream is
     * closed in every case.
     */
    public byte[] downloadBytesFromUrl(String url) {
        InputStream is = getInputStreamFromUrl(url, 10000, 10000);
        if (is == null) return null;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int nRead;
        byte[] data = new byte[16384];
        try {
            while ((nRead = is.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }
            buffer.flush();
        } catch (IOException e1) {
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException e2) {
            }
        }
        return buffer.toByteArray();
    }

    /**
     * Same as getInputStreamFromUrl with 4-second timeouts. A failure still comes back as null,
     * not as the declared IOException.
     */
    public InputStream downloadConfigurationStream(String url) throws IOException {
        return getInputStreamFromUrl(url, 4000, 4000);
    }

    private String printTrace(StackTraceElement[] stackTrace) {
        StringBuffer sb = new StringBuffer();
        for (StackTraceElement el : stackTrace) {
            sb.append(el.toString());
            sb.append("\n");
        }
        return sb.toString();
    }
}
