/*
 * Holds one found file with its name, its byte length as a float and its modification time as a
 * string.
 */
package com.solvilia.docxreader;

import java.io.File;

/** One .docx file of the list; date is its last-modified time in seconds since the epoch. */
public class DocxModel {
    File doc;
    String filename;
    float filesize;
    String date;

    public DocxModel(File doc, String filename, float filesize, String date) {
        this.doc = doc;
        this.filename = filename;
        this.filesize = filesize;
        // The date is the millisecond time divided by 1000 and turned into text: 1600000000000
        // becomes "1600000000".
        this.date = date;
    }

    public File getDoc() {
        return doc;
    }

    public String getFilename() {
        return filename;
    }

    public float getFilesize() {
        return filesize;
    }

    public String getDate() {
        return date;
    }
}
