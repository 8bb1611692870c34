package com.telrarel.camera.per;

/**
 * The answer handed to JS: {data: {text, file: [{type, url, thumbUrl}]}}.
 */
public class FileDataBean {
    private FileBean data;

    public FileBean getData() {
        return data;
    }

    public void setData(FileBean data) {
        this.data = data;
    }
}
