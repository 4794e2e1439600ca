/*
 * Holds one favourites row as strings; only the path has a getter, and the other values are
 * package-visible fields.
 */
package com.solvilia.docxreader;

/** One row of FAV_LISTT, in its column order. */
public class SQLiteModel {
    String id;
    String fileurl;
    String filename;
    String filesize;
    String date;

    /**
     * The parameter order matches the table's column indexes 0 to 4, the order in which
     * StartActivity fills it.
     */
    public SQLiteModel(String id, String fileurl, String filename, String filesize, String date) {
        this.id = id;
        this.fileurl = fileurl;
        this.filename = filename;
        this.filesize = filesize;
        this.date = date;
    }

    public String getFileurl() {
        return fileurl;
    }
}
