/*
 * Shows an exit screen with a five-star rating row and a submit button. Stars one to three set
 * rating to 0, stars four and five set it to 1, and -1 means nothing is chosen. Submitting with 1
 * opens the app's store listing, with 0 calls HelperResizer.mailto, and with -1 shows a toast. The
 * first two cases then reset the rating and empty the stars, and exit_click closes the task's
 * activities through finishAffinity.
 */
package com.solvilia.docxreader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class ExitActivity extends AppCompatActivity {


    ImageView star1,star2,star3,star4,star5,no,yes;
    /**
     * Stays -1 until a star is tapped, then is 0 for one to three stars and 1 for four or five.
     * The yes button branches on it.
     */
    int rating=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        // Locks portrait, keeps the screen on and hides the status bar while this screen is shown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        star1 = findViewById(R.id.star1);
        star2 = findViewById(R.id.star2);
        star3 = findViewById(R.id.star3);
        star4 = findViewById(R.id.star4);
        star5 = findViewById(R.id.star5);

        yes = findViewById(R.id.yes);

        star1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // One star counts the same as two or three: all of them lead to the mail branch on
                // submit.
                rating = 0;
                star1.setImageResource(R.drawable.star_fill);
                star2.setImageResource(R.drawable.star_unfill);
                star3.setImageResource(R.drawable.star_unfill);
                star4.setImageResource(R.drawable.star_unfill);
                star5.setImageResource(R.drawable.star_unfill);

            }
        });
        star2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rating = 0;
                star1.setImageResource(R.drawable.star_fill);
                star2.setImageResource(R.drawable.star_fill);
                star3.setImageResource(R.drawable.star_unfill);
                star4.setImageResource(R.drawable.star_unfill);
                star5.setImageResource(R.drawable.star_unfill);

            }
        });
        star3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rating = 0;
                star1.setImageResource(R.drawable.star_fill);
                star2.setImageResource(R.drawable.star_fill);
                star3.setImageResource(R.drawable.star_fill);
                star4.setImageResource(R.drawable.star_unfill);
                star5.setImageResource(R.drawable.star_unfill);

            }
        });
        star4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Four or five stars lead to the store branch on submit.
                rating = 1;
                star1.setImageResource(R.drawable.star_fill);
                star2.setImageResource(R.drawable.star_fill);
                star3.setImageResource(R.drawable.star_fill);
                star4.setImageResource(R.drawable.star_fill);
                star5.setImageResource(R.drawable.star_unfill);

            }
        });
        star5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rating = 1;
                star1.setImageResource(R.drawable.star_fill);
                star2.setImageResource(R.drawable.star_fill);
                star3.setImageResource(R.drawable.star_fill);
                star4.setImageResource(R.drawable.star_fill);
                star5.setImageResource(R.drawable.star_fill);

            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(rating==1)
                {
                    try
                    {
                        // The market scheme opens the store app. If no app handles it,
                        // ActivityNotFoundException is caught and the store's web page is opened
                        // instead.
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(marketIntent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                        startActivity(playStoreIntent);
                    }

                    // Reset after leaving for the store, so a new star choice is needed before
                    // submitting again.
                    rating = -1;
                    unfill();
                }
                else if(rating==0)
                {
                    HelperResizer.mailto(ExitActivity.this);
                    rating = -1;
                    unfill();
                }
                else
                {
                    // Shown when no star has been picked since the screen opened or since the last
                    // submit.
                    Toast.makeText(ExitActivity.this, "Please give rate before submitting", Toast.LENGTH_SHORT).show();
                }

            }
        });


        HelperResizer.getheightandwidth(this);
        HelperResizer.setSize(findViewById(R.id.img_exit),597,168,true);
        HelperResizer.setSize(findViewById(R.id.ratebox),1080,634,true);
        HelperResizer.setSize(findViewById(R.id.bottomlay),1080,390,true);

        HelperResizer.setSize(findViewById(R.id.yes),310,118,true);
        HelperResizer.setSize(findViewById(R.id.no),310,118,true);

        HelperResizer.setSize(findViewById(R.id.star1),87,84,true);
        HelperResizer.setSize(findViewById(R.id.star2),87,84,true);
        HelperResizer.setSize(findViewById(R.id.star3),87,84,true);
        HelperResizer.setSize(findViewById(R.id.star4),87,84,true);
        HelperResizer.setSize(findViewById(R.id.star5),87,84,true);

        HelperResizer.setMargin(findViewById(R.id.yes),0,0,20,0);
        HelperResizer.setMargin(findViewById(R.id.no),20,0,0,0);
        HelperResizer.setMargin(findViewById(R.id.ratelayout),0,30,0,30);

    }

    /**
     * Empties all five stars. Each successful submit calls it right after setting rating back to
     * -1.
     */
    private void unfill(){
        star1.setImageResource(R.drawable.star_unfill);
        star2.setImageResource(R.drawable.star_unfill);
        star3.setImageResource(R.drawable.star_unfill);
        star4.setImageResource(R.drawable.star_unfill);
        star5.setImageResource(R.drawable.star_unfill);
    }

    /**
     * Takes a View so it can be set as an onClick handler in the layout. finishAffinity finishes
     * this activity and those below it in the task that share its affinity.
     */
    public void exit_click(View view)
    {
        finishAffinity();
    }
}
