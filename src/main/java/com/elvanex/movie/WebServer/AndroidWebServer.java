/*
 * Answers every HTTP request with the one stored string, whatever its path or method; it stays
 * "Server Error" unless the port-and-text constructor sets it.
 */
package com.elvanex.movie.WebServer;

import fi.iki.elonen.NanoHTTPD;

public class AndroidWebServer extends NanoHTTPD {
	String html="Server Error";


    public AndroidWebServer(int port) {
        super(port);
    }
    public AndroidWebServer(String hostname, int port) {
        super(hostname, port);
    }

    public AndroidWebServer(int port,String html) {
        super(port);
        this.html = html;
    }

    /**
     * Only builds a response from the given text; nothing here sends it.
     */
    public Response resendhtml(String infojson){
        return newFixedLengthResponse(infojson);
    }

    @Override
    public Response serve(IHTTPSession session) {
        return newFixedLengthResponse(html);
    }

}
