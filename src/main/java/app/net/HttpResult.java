/*
 * Immutable holder: all three fields are final and set once in the constructor, and nothing here
 * checks body or code for null.
 */
package app.net;

import org.json.JSONObject;

/** One HTTP exchange: status (-1 when the server was not reached), the JSON body and its "code". */
public final class HttpResult {
    public final int status;
    public final JSONObject body;
    public final String code;

    public HttpResult(int status, JSONObject body, String code) {
        this.status = status;
        this.body = body;
        this.code = code;
    }
}
