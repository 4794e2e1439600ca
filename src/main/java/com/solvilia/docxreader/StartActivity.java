/*
 * On create it caches the screen size and wires the language button. Once reading storage is
 * allowed, it walks external storage for .docx files, loads the favourites table and hands both to
 * DocxAdapter. Typing in the search box filters through the adapter, coming back from another
 * screen redraws the rows, and Back opens the exit screen instead of closing. Until the permission
 * is granted nothing is listed and adapter stays null.
 */
package com.solvilia.docxreader;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

/** The document list: every .docx under external storage, with search, favourites and language. */
public class StartActivity extends AppCompatActivity {
    /**
     * Filled by findDocx in the order the directory walk meets the files.
     */
    ArrayList<DocxModel> docxModels = new ArrayList<>();
    DocxAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Must run before any HelperResizer sizing, which scales from the cached width and height.
        HelperResizer.getheightandwidth(this);
        findViewById(R.id.language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, LanguageActivity.class));
            }
        });
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            showList();
        } else {
            // Request code 1; the answer arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked; an empty result from a cancelled request, or a denial,
        // leaves the list unbuilt.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showList();
        }
    }

    private void showList() {
        findDocx(Environment.getExternalStorageDirectory());
        ArrayList<SQLiteModel> favourites = new ArrayList<>();
        // SELECT * returns columns in table order, so indexes 0 to 4 map to id, fileurl, filename,
        // filesize and date.
        Cursor cursor = new SQLiteHelperClass(this).getReadableDatabase().rawQuery("SELECT * FROM FAV_LISTT", null);
        while (cursor.moveToNext()) {
            favourites.add(new SQLiteModel(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)));
        }
        cursor.close();
        adapter = new DocxAdapter(docxModels, this, favourites);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        ((EditText) findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke filters the adapter's list; android.widget.Filter works off the
                // main thread, so the rows change a moment after the text does.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void findDocx(File dir) {
        // listFiles returns null for an unreadable directory, which quietly ends that branch.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Recursion descends into every subdirectory, so notes/Gamma.docx is found as well as
            // top-level files.
            if (file.isDirectory()) {
                findDocx(file);
            } else if (file.getName().toLowerCase().endsWith(".docx")) {
                // file.length() is in bytes, widened to float; lastModified is in milliseconds and
                // is turned into whole seconds as text.
                docxModels.add(new DocxModel(file, file.getName(), file.length(), String.valueOf(file.lastModified() / 1000)));
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the language screen: the dates are shown again in the language just chosen.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not close this screen; the exit screen decides what
        // happens next.
        startActivity(new Intent(this, ExitActivity.class));
    }
}
