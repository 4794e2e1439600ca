/*
 * Opens the zip path passed in the intent and feeds its word/document.xml entry to a pull parser.
 * It builds one string by appending each w:t run's text and a newline at every closing w:p, and it
 * takes the screen title from the name extra. Any exception while opening or parsing replaces the
 * whole text with the not_docx string, so a partly read file is never shown.
 */
package com.solvilia.docxreader;

import android.os.Bundle;
import android.util.Xml;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.xmlpull.v1.XmlPullParser;

import java.util.zip.ZipFile;

/** Shows the text of the .docx at "pathofdocx", one paragraph a line. */
public class DocsReaderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_docs_reader);
        setTitle(getIntent().getStringExtra("nameofdocx"));
        TextView textView = findViewById(R.id.text);
        // A .docx is a zip whose word/document.xml holds paragraphs (w:p) of text runs (w:t).
        try (ZipFile zip = new ZipFile(getIntent().getStringExtra("pathofdocx"))) {
            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, tag names keep their prefix, so the checks below
            // compare against "w:t" and "w:p" literally.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(zip.getInputStream(zip.getEntry("word/document.xml")), "UTF-8");
            StringBuilder text = new StringBuilder();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("w:t")) {
                    // nextText returns the run's text and leaves the parser on its end tag, so the
                    // loop's next() moves past it; runs of one paragraph join with no separator.
                    text.append(parser.nextText());
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals("w:p")) {
                    // Every paragraph ends in a newline, including the last and empty ones: two
                    // paragraphs give "First line\nSecond line\n".
                    text.append('\n');
                }
            }
            textView.setText(text);
        } catch (Exception e) {
            textView.setText(R.string.not_docx);
        }
    }
}
