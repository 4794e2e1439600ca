/*
 * Robolectric checks of the document list and the reader. setUp writes three small .docx files,
 * one in a subfolder, and a text file under external storage; each test then builds StartActivity
 * and reads its rows after laying the RecyclerView out at 1080x1920. The helpers find a row by its
 * name and read its texts or star image. The tests cover listing, opening, the permission path,
 * the wait for a list ad, favourites kept in SQLite, search, a file that is not a zip, and the
 * size text.
 */
package com.solvilia.docxreader;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void setUp() throws IOException {
        // With the permission granted up front, StartActivity lists during setup; the permission
        // test revokes it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // doclist is static, and it is set here and in tearDown so that a unit set by one test
        // does not carry into another.
        SplashScreen.doclist = "11";
        docx("Alpha.docx", "First line", "Second line");
        docx("Beta.docx", "Beta");
        // A file in a subfolder checks that the walk recurses, and readme.txt checks that only
        // .docx names are listed.
        docx("notes/Gamma.docx", "Gamma");
        writeFile("readme.txt", "not listed");
    }

    @After
    public void tearDown() {
        SplashScreen.doclist = "11";
    }

    private static File writeFile(String path, String text) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(UTF_8));
        }
        // Every file gets the same timestamp, so the date text is predictable.
        file.setLastModified(1600000000000L);
        return file;
    }

    /** A .docx of the given paragraphs under external storage, last modified on 13 Sep 2020. */
    static File docx(String path, String... paragraphs) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        // Paragraph text goes into the XML unescaped, so it must not contain < or &.
        StringBuilder xml = new StringBuilder("<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>");
        for (String paragraph : paragraphs) {
            xml.append("<w:p><w:r><w:t>").append(paragraph).append("</w:t></w:r></w:p>");
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // Only word/document.xml is written, the one entry the reader opens.
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write(xml.append("</w:body></w:document>").toString().getBytes(UTF_8));
        }
        file.setLastModified(1600000000000L);
        return file;
    }

    /** The rows on screen, once the list is laid out. */
    static List<View> rows(StartActivity activity) {
        // Idling first lets posted work, such as filter results, reach the adapter before layout.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Exact 1080x1920 specs make the RecyclerView create and bind the rows that fit, and only
        // those are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(StartActivity activity, String name) {
        for (View row : rows(activity)) {
            if (text(row, R.id.textdocx).equals(name)) {
                return row;
            }
        }
        // Fails the test when no laid-out row has that name.
        throw new AssertionError("no row " + name);
    }

    private static int star(StartActivity activity, String name) {
        // Robolectric records which drawable resource the star image was made from, which tells a
        // filled star from an empty one.
        return shadowOf(((ImageView) row(activity, name).findViewById(R.id.fav)).getDrawable()).getCreatedFromResId();
    }

    private static StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    @Test
    public void listsEveryDocxAndOpensOneInTheReader() {
        StartActivity activity = start();
        List<String> names = new ArrayList<>();
        for (View row : rows(activity)) {
            names.add(text(row, R.id.textdocx));
            // Each date text is expected to contain the month and year of the fixed timestamp.
            assertTrue(text(row, R.id.date), text(row, R.id.date).contains("-Sep-2020"));
        }
        assertEquals(new HashSet<>(Arrays.asList("Alpha.docx", "Beta.docx", "Gamma.docx")), new HashSet<>(names));

        row(activity, "Alpha.docx").findViewById(R.id.lineartext).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocsReaderActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Alpha.docx", open.getStringExtra("nameofdocx"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Alpha.docx").toString(), open.getStringExtra("pathofdocx"));
        // position is expected to be the row's index among the listed files.
        assertEquals(names.indexOf("Alpha.docx"), open.getIntExtra("position", -1));
        DocsReaderActivity reader = Robolectric.buildActivity(DocsReaderActivity.class, open).setup().get();
        assertEquals("Alpha.docx", reader.getTitle().toString());
        // Each paragraph ends with a newline, the last one included.
        assertEquals("First line\nSecond line\n", ((TextView) reader.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void listsOnlyOnceReadingStorageIsGranted() {
        // Denying first makes onCreate request the permission instead of listing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        StartActivity activity = start();
        assertTrue(rows(activity).isEmpty());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Calling the result handler directly replays the grant, which builds the list with all
        // three files.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(3, rows(activity).size());
    }

    @Test
    public void rowTapWaitsForTheListAdWhenDoclistIsSet() {
        SplashScreen.doclist = "unit";
        // With a list ad unit and this flag set, a row tap shows a wait dialog before opening the
        // reader.
        SplashScreen.ads_loading_flg = "1";
        StartActivity activity = start();
        row(activity, "Beta.docx").findViewById(R.id.lineartext).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog && wait.isShowing());
        // Nothing opens while the dialog is up; idling the looper ends the wait with no ad loaded.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wait.isShowing());
        assertEquals("Beta.docx", shadowOf(activity).getNextStartedActivity().getStringExtra("nameofdocx"));
    }

    @Test
    public void starTogglesTheFavouriteAndComesBackAfterARestart() {
        // A device whose decimal separator is a comma: the stored size must still parse.
        Locale.setDefault(Locale.GERMANY);
        StartActivity activity = start();
        // Beta starts unstarred; a tap stores it and fills its star while Alpha stays empty.
        assertEquals(R.drawable.star_unfill, star(activity, "Beta.docx"));
        row(activity, "Beta.docx").findViewById(R.id.fav).performClick();
        assertEquals(R.drawable.star_press, star(activity, "Beta.docx"));
        assertEquals(R.drawable.star_unfill, star(activity, "Alpha.docx"));

        // A new activity reads the table again, so Beta's star survives the restart.
        StartActivity restarted = start();
        assertEquals(R.drawable.star_press, star(restarted, "Beta.docx"));
        row(restarted, "Beta.docx").findViewById(R.id.fav).performClick();
        assertEquals(R.drawable.star_unfill, star(restarted, "Beta.docx"));
        // A later rebind (a search, a scroll) shows the star as the table has it.
        ((RecyclerView) restarted.findViewById(R.id.recyclerview)).getAdapter().notifyDataSetChanged();
        assertEquals(R.drawable.star_unfill, star(restarted, "Beta.docx"));
        // Un-starring deletes the row, which leaves the table empty.
        assertEquals(0, DatabaseUtils.queryNumEntries(new SQLiteHelperClass(restarted).getReadableDatabase(), "FAV_LISTT"));
    }

    @Test
    public void searchKeepsNamesContainingTheTextInAnyCase() throws Exception {
        StartActivity activity = start();
        EditText search = activity.findViewById(R.id.search);
        // Mixed-case "aLP" matches only Alpha.docx, so matching ignores case and looks anywhere in
        // the name.
        search.setText("aLP");
        // The filter publishes its result through the main looper after working elsewhere, so the
        // test waits for the row count to change.
        SplashScreenTest.waitUntil(() -> rows(activity).size() == 1);
        assertEquals("Alpha.docx", text(rows(activity).get(0), R.id.textdocx));
        // An empty query brings all three rows back.
        search.setText("");
        SplashScreenTest.waitUntil(() -> rows(activity).size() == 3);
        assertEquals(3, rows(activity).size());
        search.setText("zzz");
        SplashScreenTest.waitUntil(() -> rows(activity).isEmpty());
        assertTrue(rows(activity).isEmpty());
    }

    @Test
    public void aFileThatIsNoDocxOpensToAMessage() throws IOException {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DocsReaderActivity.class)
                .putExtra("nameofdocx", "Fake.docx")
                .putExtra("pathofdocx", writeFile("Fake.docx", "plain text").toString());
        DocsReaderActivity reader = Robolectric.buildActivity(DocsReaderActivity.class, open).setup().get();
        assertEquals(reader.getString(R.string.not_docx), ((TextView) reader.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void sizeNamesTheUnitOfTheRoundedValue() {
        DocxAdapter adapter = new DocxAdapter(new ArrayList<>(), RuntimeEnvironment.getApplication(), new ArrayList<>());
        // Sizes are divided by 1024 per unit and shown with one decimal: 1536 / 1024 = 1.5 gives
        // "1.5kb", and 5242880 / 1048576 = 5.0 gives "5.0mb".
        assertEquals("1.5kb", adapter.size(1536));
        assertEquals("5.0mb", adapter.size(5242880));
    }
}
