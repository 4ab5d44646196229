/*
 * Sends a form-encoded request through ApiRequest, whose constructor starts it at once. This class
 * only turns the parameter map into the body and picks the method and content type.
 */
package network;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import recycler.ResponseListener;

/** An HTTP request with a form body (application/x-www-form-urlencoded), POST unless a method is given. */
public class ApiFormRequest extends ApiRequest {

    public ApiFormRequest(Context context, String url, Map<String, String> params, int requestCode,
                          ResponseListener listener, String method) {
        // A null method means POST even for an empty form, unlike ApiRequest's JSON constructor,
        // which picks GET for a null body.
        super(url, method != null ? method : "POST", encode(params), "application/x-www-form-urlencoded; charset=utf-8",
                requestCode, listener);
    }

    private static String encode(Map<String, String> params) {
        StringBuilder form = new StringBuilder();
        // A null map gives an empty but non-null body, so the request still carries a form content
        // type.
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Keys and values are URL-encoded in UTF-8 and joined with '&', so {"a": "x y",
                // "b": null} becomes "a=x+y&b=", in the map's iteration order.
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this catch is not normally reached.
            throw new IllegalStateException(e);
        }
        return form.toString();
    }
}
