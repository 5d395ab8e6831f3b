/*
 * Volley request for a JSON object sent as a zlib-compressed body. parseNetworkResponse inflates
 * the bytes, decodes them as UTF-8 and parses a JSONObject, turning any failure into a ParseError.
 * Volley then passes a success to deliverResponse, which calls successListener, and an error to
 * deliverError, which calls errorListener.
 */
package currency.exchange.freecurrencyconverter;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import org.json.JSONException;
import org.json.JSONObject;

class InflatedJsonRequest extends Request<JSONObject>  {
    private final Response.Listener<JSONObject> successListener;
    private final Response.ErrorListener errorListener;

	public InflatedJsonRequest(int method, String url, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
		// The error listener goes to the base Request as well as into the field used by
		// deliverError.
		super(method, url, errorListener);
        this.successListener = successListener;
        this.errorListener = errorListener;
	}
	
    @Override
    protected VolleyError parseNetworkError(VolleyError error) {
		// The base result is ignored and the original error is passed on unchanged.
		super.parseNetworkError(error);
        return error;
    }
	
    @Override
    public String getBodyContentType() { return CONTENT_TYPE; }
	
	@Override
    public Map<String, String> getHeaders() throws AuthFailureError {
		if(headers == null)	
		{
          return super.getHeaders();
		}

		return headers;
    }
	
    /**
     * Resolves to "application/json; charset=utf-8", returned as the body content type.
     */
    private static final String CONTENT_TYPE = String.format("application/json; charset=%s", "utf-8"); 
	
	/**
	 * Always null, so getHeaders() always falls through to super.getHeaders().
	 */
	private final Map<String, String> headers = null;
	
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {

            Log.d("a", "Inflate...");

            // the response body is zlib-compressed JSON
            ByteArrayInputStream bais = new ByteArrayInputStream(response.data);
            // A default InflaterInputStream expects the zlib header. Raw deflate or gzip data
            // raises a ZipException, which the IOException handler below reports as a ParseError.
            InflaterInputStream iis = new InflaterInputStream(bais);
            // Both start at 8 KiB; the output stream grows as needed, so bodies of any size are
            // read in 8 KiB chunks.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024 * 8);
            byte[] buffer = new byte[1024 * 8];
            int length = 0;
            try {
                while ((length = iis.read(buffer)) != -1) {
                    baos.write(buffer, 0, length);
                }
            } catch (java.io.IOException ioe) {
                System.out.println(ioe.toString());
                ioe.printStackTrace();
                return Response.error(new ParseError(ioe));
            } finally {
                // Closes the inflater stream whether the read finished or failed.
                iis.close();
            }

            // Decoded once the whole body is inflated, so no character is split between reads.
            String json = baos.toString("UTF-8");

            Log.d("a", "Inflate done");

            Log.d("a", "Parse JSON...");
            JSONObject obj = null;
            try {
                obj = new JSONObject(json);

            } catch (JSONException e) {
                e.printStackTrace();
                return Response.error(new ParseError(e));
            }
            Log.d("a", "Parse JSON done");
            // Cache entry is derived from the response headers, so Volley's caching follows what
            // the server sent.
            return Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception je) {

            // Catches anything not handled above, such as a failing close or charset decode, and
            // reports it as a ParseError.
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject obj) {
        // call listener on completion
        successListener.onResponse(obj);
    }

    @Override
    public void deliverError(VolleyError error) {
        errorListener.onErrorResponse(error);
    }
}
