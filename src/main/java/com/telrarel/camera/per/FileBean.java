package com.telrarel.camera.per;

import java.util.List;

/**
 * The picked files with the description the user typed.
 */
public class FileBean {
    private String text;
    private List<File> file;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<File> getFile() {
        return file;
    }

    public void setFile(List<File> file) {
        this.file = file;
    }
}
