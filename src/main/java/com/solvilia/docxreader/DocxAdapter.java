/*
 * Backs a RecyclerView of documents. Each row shows a file name and a formatted date, opens the
 * reader activity on tap, and toggles a favourite star stored in the FAV_LISTT table. The
 * constructor keeps an unfiltered copy of the document list for the name filter. It also opens one
 * database handle that star clicks use for reads, inserts and deletes. A tap may first show an
 * interstitial ad, either the one held in HelperResizer.interstitialAd or one loaded with
 * SplashScreen.doclist as the unit id. Each branch ends by starting the reader with the same three
 * extras.
 */
package com.solvilia.docxreader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DocxAdapter extends RecyclerView.Adapter<DocxAdapter.MyDocxholder> implements Filterable {
    String TAG = "Docx Adapter";
    Context context;
    /**
     * List the rows are bound from. The filter replaces it with its result list, so positions
     * index the current filtered view.
     */
    ArrayList<DocxModel> docxModels;
    /**
     * Copy of the list taken in the constructor. Filtering always searches this copy, so an empty
     * query brings back every original row.
     */
    ArrayList<DocxModel> docpathfilter;
    /**
     * Favourite rows read from FAV_LISTT. Each star click clears and refills in place the list
     * object the caller passed in.
     */
    ArrayList<SQLiteModel> sqLiteModels;
    SQLiteHelperClass sqLiteHelper;
    /**
     * Opened once in the constructor and kept for the adapter's life. The star handler both
     * queries it and passes it to the helper's insert and delete.
     */
    SQLiteDatabase database;

    public DocxAdapter(ArrayList<DocxModel> docxModels, Context context, ArrayList<SQLiteModel> sqLiteModels) {
        this.docxModels = docxModels;
        this.context = context;
        this.sqLiteModels = sqLiteModels;
        this.docpathfilter = new ArrayList<>();
        docpathfilter.addAll(docxModels);
        this.sqLiteHelper = new SQLiteHelperClass(context);
        this.database = sqLiteHelper.getReadableDatabase();
    }

    @NonNull
    @Override
    public MyDocxholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyDocxholder(LayoutInflater.from(context).inflate(R.layout.activity_docx_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyDocxholder holder, final int position) {
        // Final so the star click handler can pass it to size() when it inserts a favourite.
        final float filesize = docxModels.get(position).getFilesize();
        Log.d(TAG, "onBindViewHolder: " + filesize);
        Log.d(TAG, "onBindViewHolder: " + docxModels.get(position).getFilename());
        // The stored date is a string of seconds since the epoch, and Long.parseLong needs it to
        // be numeric.
        Log.d(TAG, "onBindViewHolder: " + dateformat(Long.parseLong(docxModels.get(position).getDate())));
        holder.docx.setText(docxModels.get(position).getFilename());
        holder.date.setText(dateformat(Long.parseLong(docxModels.get(position).getDate())));

        holder.liner_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // Three paths: show the interstitial held in HelperResizer, load one on demand
                    // behind a progress dialog, or open the reader at once. The first two are
                    // skipped when SplashScreen.doclist equals "11", ignoring case.
                    if (HelperResizer.interstitialAd != null && !SplashScreen.doclist.equalsIgnoreCase("11")) {

                        // Set before show() and cleared in the dismiss and failure callbacks, so
                        // other code reading MyApplication.isShowingAd sees the ad as on screen.
                        MyApplication.isShowingAd = true;

                        // The reader opens only after the ad is dismissed or fails to show, so the
                        // user goes from the ad straight into the document.
                        HelperResizer.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {

                                MyApplication.isShowingAd = false;
                                HelperResizer.loadInterstitial(context);

                                String pathofdocx = docxModels.get(position).getDoc().toString();
                                Intent intent = new Intent(context, DocsReaderActivity.class);
                                intent.putExtra("nameofdocx", docxModels.get(position).getFilename());
                                intent.putExtra("pathofdocx", pathofdocx);
                                intent.putExtra("position", position);
                                context.startActivity(intent);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {

                                MyApplication.isShowingAd = false;
                                HelperResizer.loadInterstitial(context);

                                String pathofdocx = docxModels.get(position).getDoc().toString();
                                Intent intent = new Intent(context, DocsReaderActivity.class);
                                intent.putExtra("nameofdocx", docxModels.get(position).getFilename());
                                intent.putExtra("pathofdocx", pathofdocx);
                                intent.putExtra("position", position);
                                context.startActivity(intent);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Clears the held ad once it has been shown so the same object is
                                // not shown again. Later taps take the other branches until
                                // HelperResizer.interstitialAd is set again.
                                HelperResizer.interstitialAd = null;
                            }
                        });

                        // The context must be an Activity for this cast. If anything here throws,
                        // the catch block below opens the reader without an ad.
                        HelperResizer.interstitialAd.show((Activity) context);

                    } else if (!SplashScreen.doclist.equalsIgnoreCase("11") && SplashScreen.ads_loading_flg.equalsIgnoreCase("1")) {

                        // Not cancelable, so the user cannot tap again while the ad loads. It is
                        // dismissed on both load success and load failure.
                        final ProgressDialog progressDialog = new ProgressDialog(context);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("Please Wait...");
                        progressDialog.show();

                        // SplashScreen.doclist serves as the ad unit id, and the request object
                        // comes from ConsentSDK.getAdRequest.
                        InterstitialAd.load(context, SplashScreen.doclist, ConsentSDK.getAdRequest(context), new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {

                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {

                                        MyApplication.isShowingAd = false;
                                        HelperResizer.loadInterstitial(context);

                                        String pathofdocx = docxModels.get(position).getDoc().toString();
                                        Intent intent = new Intent(context, DocsReaderActivity.class);
                                        intent.putExtra("nameofdocx", docxModels.get(position).getFilename());
                                        intent.putExtra("pathofdocx", pathofdocx);
                                        intent.putExtra("position", position);
                                        context.startActivity(intent);
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {

                                        MyApplication.isShowingAd = false;
                                        HelperResizer.loadInterstitial(context);

                                        String pathofdocx = docxModels.get(position).getDoc().toString();
                                        Intent intent = new Intent(context, DocsReaderActivity.class);
                                        intent.putExtra("nameofdocx", docxModels.get(position).getFilename());
                                        intent.putExtra("pathofdocx", pathofdocx);
                                        intent.putExtra("position", position);
                                        context.startActivity(intent);
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {

                                    }
                                });

                                // Raised only once a load has succeeded, right before the ad is
                                // shown.
                                MyApplication.isShowingAd = true;
                                interstitialAd.show((Activity) context);

                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {

                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                // On a failed load the dialog closes and the reader opens at once.
                                HelperResizer.loadInterstitial(context);

                                String pathofdocx = docxModels.get(position).getDoc().toString();
                                Intent intent = new Intent(context, DocsReaderActivity.class);
                                intent.putExtra("nameofdocx", docxModels.get(position).getFilename());
                                intent.putExtra("pathofdocx", pathofdocx);
                                intent.putExtra("position", position);
                                context.startActivity(intent);
                            }
                        });

                    } else {

                        // Reached when no ad is held and either doclist is "11" or ads_loading_flg
                        // is not "1". The reader opens with no ad.
                        HelperResizer.loadInterstitial(context);

                        String pathofdocx = docxModels.get(position).getDoc().toString();
                        Intent intent = new Intent(context, DocsReaderActivity.class);
                        intent.putExtra("nameofdocx", docxModels.get(position).getFilename());
                        intent.putExtra("pathofdocx", pathofdocx);
                        intent.putExtra("position", position);
                        context.startActivity(intent);
                    }
                } catch (Exception e) {

                    // Any exception thrown in the ad paths above still ends with the document
                    // opening.
                    HelperResizer.loadInterstitial(context);

                    String pathofdocx = docxModels.get(position).getDoc().toString();
                    Intent intent = new Intent(context, DocsReaderActivity.class);
                    intent.putExtra("nameofdocx", docxModels.get(position).getFilename());
                    intent.putExtra("pathofdocx", pathofdocx);
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            }
        });
        // Picks the star icon by comparing each favourite's file URL with this row's path string,
        // stopping at the first match.
        for (SQLiteModel model : sqLiteModels)
        {

            if (model.getFileurl().equals(docxModels.get(position).getDoc().toString()))
            {
                holder.bookmark.setImageResource(R.drawable.star_press);
                break;
            } else {
                holder.bookmark.setImageResource(R.drawable.star_unfill);
            }
        }
        holder.bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads favourites from the table first, so the check below sees the stored rows
                // rather than the list as it was at bind time.
                sqLiteModels.clear();
                Cursor cursor = database.rawQuery("SELECT * FROM FAV_LISTT", new String[]{});
                if (cursor != null && cursor.moveToFirst())
                {
                    do {
                        // Columns 0 to 4 of each FAV_LISTT row go to the SQLiteModel constructor
                        // in column order.
                        sqLiteModels.add(new SQLiteModel(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)));
                    }while (cursor.moveToNext());
                }
                cursor.close();
                boolean isFavourite = false;
                for (SQLiteModel model : sqLiteModels)
                {
                    if (model.getFileurl().equals(docxModels.get(position).getDoc().toString()))
                    {
                        isFavourite = true;
                        break;
                    }
                }
                // A match removes the row from favourites. Otherwise it is inserted with its path,
                // name, the text from size() and the raw date string.
                if (isFavourite) {
                    //delete data
                    sqLiteHelper.deletedata(docxModels.get(position).getDoc().toString(), database);
                    holder.bookmark.setImageResource(R.drawable.star_unfill);
                } else {
                    //add data
                    sqLiteHelper.insertdata(docxModels.get(position).getDoc().toString(), docxModels.get(position).getFilename(), size(filesize), docxModels.get(position).getDate(), database);
                    holder.bookmark.setImageResource(R.drawable.star_press);
                }
                // After an insert or a delete the list is reloaded and every row is rebound, so
                // the stars match the table.
                sqLiteModels.clear();
                Cursor cursor1 = database.rawQuery("SELECT * FROM FAV_LISTT", new String[]{});
                if (cursor1 != null && cursor1.moveToFirst())
                {
                    do {
                        sqLiteModels.add(new SQLiteModel(cursor1.getString(0), cursor1.getString(1), cursor1.getString(2), cursor1.getString(3), cursor1.getString(4)));
                    }while (cursor1.moveToNext());
                }
                cursor1.close();
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Turns a byte count into text by dividing by 1024 until the value is below 1024, then
     * rounding to at most two decimals. Example: 1536 bytes gives 1.5 and returns "1.5kb". 3145728
     * bytes gives 3072, which is not below 1024, so it divides again to 3.0 and returns "3.0mb".
     */
    public String size(float size) {
        // The decimal point is fixed, so Float.valueOf reads the rounded value on any locale.
        DecimalFormat format = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
        float tempsize = size / 1024;
        float finalsize = Float.valueOf(format.format(tempsize));
        if (tempsize < 1024) {
            return finalsize + "kb";
        }

        tempsize = tempsize / 1024;
        finalsize = Float.valueOf(format.format(tempsize));
        if (tempsize < 1024) {
            return finalsize + "mb";
        }
        tempsize = tempsize / 1024;
        finalsize = Float.valueOf(format.format(tempsize));
        if (tempsize < 1024) {
            return finalsize + "gb";
        }
        // Past the gigabyte step nothing is checked, so any larger value is reported in tb, even
        // above 1024.
        return finalsize + "tb";

    }

    @Override
    public int getItemCount() {
        // Counts the current, possibly filtered list, not the copy kept for filtering.
        Log.d(TAG, "getItemCount: " + docxModels.size());
        return docxModels.size();
    }


    /**
     * Matches file names against the copy in docpathfilter. publishResults makes the result list
     * the new docxModels.
     */
    Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            if (constraint == null || constraint.length() == 0) {    // no query: show the full list
                results.count = docpathfilter.size();
                // With no query, docxModels ends up pointing at the docpathfilter list itself
                // rather than a new copy.
                results.values = docpathfilter;

            } else {
                ArrayList<DocxModel> filteredRows = new ArrayList<>();
                String query = constraint.toString();
                //filter according to filename
                for (DocxModel docxModel : docpathfilter) {
                    // Case-insensitive substring match: the query "rep" keeps both "Report.docx"
                    // and "PREP.docx".
                    if (docxModel.getFilename().toLowerCase().contains(query.toLowerCase())) {
                        filteredRows.add(docxModel);
                    }
                    results.count = filteredRows.size();
                    results.values = filteredRows;
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Does nothing when the original list was empty, leaving docxModels and the display as
            // they were.
            if (docpathfilter.size() != 0) {
                docxModels = (ArrayList<DocxModel>) results.values;
                notifyDataSetChanged();
            }
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Holds one row's views. HelperResizer sizes the icon, the star and the row layout once when
     * the holder is created, so recycled rows keep those sizes.
     */
    public class MyDocxholder extends RecyclerView.ViewHolder {
        ImageView rename, delete, share, im;
        TextView docx, date;
        ImageView bookmark;
        LinearLayout mainLay, liner_text;

        public MyDocxholder(@NonNull View itemView) {
            super(itemView);
            im = itemView.findViewById(R.id.imageview);
            docx = itemView.findViewById(R.id.textdocx);
            date = itemView.findViewById(R.id.date);
            bookmark = itemView.findViewById(R.id.fav);
            mainLay = itemView.findViewById(R.id.mainLay);
            liner_text = itemView.findViewById(R.id.lineartext);

            HelperResizer.setSize(im, 150, 150, true);
            HelperResizer.setSize(bookmark, 90, 90, true);
            HelperResizer.setSize(mainLay, 1008, 177, true);

        }
    }

    /**
     * Multiplies a time in seconds by 1000 for Date and formats it in the locale built from the
     * language code saved under "datekey" in MyPrefs. The pattern gives a 12-hour hour with no
     * AM/PM marker, then day, abbreviated month and four-digit year, and it ends with a space.
     */
    public String dateformat(long date) {
        SharedPreferences prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String language = prefs.getString("datekey", "");
        Locale locale = new Locale(language);
        Date dateofdocx = new Date(date * 1000);
        SimpleDateFormat format = new SimpleDateFormat("hh:mm dd-MMM-yyyy ", locale);
        return format.format(dateofdocx);
    }
}
