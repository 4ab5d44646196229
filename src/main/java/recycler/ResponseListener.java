package recycler;

/** Receives the reply of a request made with network.ApiRequest or network.ApiFormRequest, on the main thread. */
public interface ResponseListener {

    /**
     * @param response    the reply body, or null when the request failed (no connection, unreadable reply)
     * @param requestCode the code the request was made with
     */
    void onResponse(String response, int requestCode);
}
