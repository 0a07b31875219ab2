/*
 * Returns one fixed text string as text/plain to every request, adding CORS headers so pages on
 * other origins can fetch it.
 */
package com.elvanex.movie.app;

import fi.iki.elonen.NanoHTTPD;

public class SubtitleWebServer extends NanoHTTPD {
    String html = "Server Error";

    public SubtitleWebServer(int port) {
        super(port);
    }

    public SubtitleWebServer(int port, String html_param) {
        super(port);
        html = html_param;

    }

    public SubtitleWebServer(String hostname, int port) {
        super(hostname, port);
    }

    public Response resendhtml(String html) {
        return newFixedLengthResponse(html);
    }


    @Override
    public Response serve(IHTTPSession session) {

        Response res = newFixedLengthResponse(Response.Status.OK, "text/plain", html);
        // Exposes the origin and range headers to cross-origin scripts, and the wildcard origin
        // below lets any page read the body.
        res.addHeader("Access-Control-Expose-Headers", "origin, range");
        res.addHeader("Access-Control-Allow-Origin", "*");
        return res;
    }
}
