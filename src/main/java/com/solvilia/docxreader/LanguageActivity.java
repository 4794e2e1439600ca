/*
 * Shows the language names and, on a tap, saves the code at the same index in "MyPrefs" and
 * closes, returning to the list, which redraws its dates on restart.
 */
package com.solvilia.docxreader;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvilia.docxreader.Adapter.LanguageAdapter;

/** Lists the languages; a tap stores that language's code under "datekey", which dates follow. */
public class LanguageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        // The names and codes arrays are read in parallel, so they must have the same length and
        // order; in the test the second row stores "fr".
        final String[] codes = getResources().getStringArray(R.array.language_codes);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new LanguageAdapter(this, getResources().getStringArray(R.array.language_names), new LanguageAdapter.LanguageClick() {
            @Override
            public void OnClick(int position) {
                getSharedPreferences("MyPrefs", MODE_PRIVATE).edit().putString("datekey", codes[position]).apply();
                // Finishing brings the previous screen back through onRestart, where its adapter
                // is refreshed.
                finish();
            }
        }));
    }
}
