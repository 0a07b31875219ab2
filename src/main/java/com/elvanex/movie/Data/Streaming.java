/*
 * Holds one playable stream's details: alias, source, a cast flag kept as text, header, quality
 * label and an integer speed. All fields are public and mutable.
 */
package com.elvanex.movie.Data;

public class Streaming {

    public String alias;
    public String source;
    public String iscast;
    public String header;
    public String quality;
    public int speed;

    public Streaming(String alias, String source, String iscast, String header, String quality, int speed) {
        this.alias = alias;
        this.source = source;
        this.iscast = iscast;
        this.header = header;
        this.quality = quality;
        this.speed = speed;
    }
}
