/*
 * Sends one GET request per execute call and keeps the body, status code, status message and
 * returned ETag in fields read afterwards through the getters. The stored eTag goes out as
 * If-None-Match, so passing getResponseETag() back through setETag lets the server answer 304 when
 * nothing changed.
 */
package us.elrotro.colormatch.android.tools;

import com.github.kevinsawicki.http.HttpRequest;

public class RestClient
{
    public static enum RequestMethod { GET, POST, DELETE, PUT };
    private String url;
    private String response;
    private String eTag;
    private int responseCode;
    /**
     * Connect timeout in milliseconds, 40 seconds, shared by every instance since it is static.
     */
    public static int CONNECTION_TIMEOUT = 40000;
    private String responseETag;
    private String message;

    public String getResponse() { return response; }
    public String getErrorMessage() { return message; }
    public int getResponseCode() { return responseCode; }
    public String getResponseETag() {return responseETag; }

    public void setURL(String url) {this.url = url; }
    public void setETag(String eTag) {this.eTag = eTag; }
    
    public RestClient(String url, String eTag)
    {
        this.url = url;
        this.eTag = eTag;
    }

    public void execute(RequestMethod method) throws Exception
    {
        switch(method) {
            case GET:
            {
            	// A null tag becomes an empty string, so ifNoneMatch always receives a value.
            	if (eTag == null) {
            		eTag = "";
            	}
                // The false argument keeps the URL unencoded; with the gzip flags, a compressed
                // reply comes back already decompressed from body().
                HttpRequest request = HttpRequest.get(url, false).acceptGzipEncoding().uncompress(true).connectTimeout(CONNECTION_TIMEOUT).ifNoneMatch(eTag);
                response = request.body();
                responseCode = request.code();
                responseETag = request.eTag();
                message = request.message();
                break;
            }
        }
    }
    
}
