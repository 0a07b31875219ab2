/*
 * Answers every HTTP request with the stored text as a 200 text/plain body, adding CORS headers so
 * pages from other origins can read it.
 */
package com.elvanex.movie.WebServer;

import fi.iki.elonen.NanoHTTPD;

public class SubtitleWebServer extends NanoHTTPD {
	String html="Server Error";


    public SubtitleWebServer(int port) {
        super(port);
    }
    public SubtitleWebServer(String hostname, int port) {
        super(hostname, port);
    }

    public SubtitleWebServer(int port,String html) {
        super(port);
        this.html = html;
    }

    public Response resendhtml(String infojson){
        return newFixedLengthResponse(infojson);
    }

    @Override
    public Response serve(IHTTPSession session) {
        Response response = newFixedLengthResponse(Response.Status.OK,"text/plain",html);
        // Lets cross-origin scripts read the origin and range headers; the wildcard below lets any
        // origin fetch the body.
        response.addHeader("Access-Control-Expose-Headers","origin, range");
        response.addHeader("Access-Control-Allow-Origin","*");
        return  response;
    }

}
