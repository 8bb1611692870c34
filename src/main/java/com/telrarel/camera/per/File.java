package com.telrarel.camera.per;

/**
 * One file handed back to JS: its type ("image" or "video"), its path and, for a video, its
 * thumbnail's path.
 */
public class File {
    private String type;
    private String url;
    private String thumbUrl;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
