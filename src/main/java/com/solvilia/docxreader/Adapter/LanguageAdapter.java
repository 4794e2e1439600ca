/*
 * Shows an array of language names as a RecyclerView list, one inflated language_row per entry,
 * and reports a tap on a row through the LanguageClick callback with that row's index. The adapter
 * keeps the caller's array, context and callback. Each holder calls
 * HelperResizer.getheightandwidth with that context before resizing its row.
 */
package com.solvilia.docxreader.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvilia.docxreader.HelperResizer;
import com.solvilia.docxreader.R;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.holder> {
    Context context;
    LanguageClick languageClick;
    String[] language;

    public LanguageAdapter(Context context, String[] languages, LanguageClick languageClick) {
        this.context = context;
        language = languages;
        this.languageClick = languageClick;
    }

    @Override
    public holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes false for attachToRoot because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_row, parent, false);
        return new holder(view);
    }

    @Override
    public void onBindViewHolder(holder holder, final int position) {
        holder.textView.setText(language[position]);
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the row's index in the language array, as captured when this row was
                // bound.
                languageClick.OnClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per array entry, so an empty array shows an empty list.
        return language.length;
    }

    public interface LanguageClick {
        void OnClick(int position);
    }

    /**
     * Non-static so the constructor can reach the adapter's context for resizing.
     */
    public class holder extends RecyclerView.ViewHolder {
        RelativeLayout relativeLayout;
        TextView textView;
        public holder(View itemView) {
            super(itemView);
            relativeLayout = itemView.findViewById(R.id.mainLay);
            textView = itemView.findViewById(R.id.name);
            HelperResizer.getheightandwidth(context);

            // Scale the row to the 1008x120 design size for this screen
            HelperResizer.setSize(relativeLayout, 1008, 120, true);
         }
    }
}
