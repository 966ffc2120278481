/*
 * Single-method callback carried by Request2; onResponse takes a JSONObject.
 */
package app.command;

import org.json.JSONObject;

public interface ResponseCallback {
    void onResponse(JSONObject response);
}
