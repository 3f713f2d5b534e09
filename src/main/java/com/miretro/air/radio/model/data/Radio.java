package com.miretro.air.radio.model.data;

import java.util.List;

/**
 * A station as the radio directory returns it; only the first stream is played.
 */
public class Radio {

    private String id;
    private String title;
    private String image;
    private List<Stream> streams;

    public static class Stream {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public List<Stream> getStreams() {
        return streams;
    }
}
