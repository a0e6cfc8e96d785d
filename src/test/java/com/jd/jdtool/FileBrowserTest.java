/*
 * Robolectric tests of the Manage file browser, run on files created in the app's external files
 * folder. Helpers make files and folders with set sizes and ages, measured from a now rounded to
 * the minute. Rows are read as the ListView draws them, after the main looper idles. The tests
 * check row text, icons and order, taps on folders and files, thumbnails built in the background,
 * and selection through checkboxes and the menu.
 */
package com.jd.jdtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.jd.jdtool.data.AppUtils;
import com.jd.jdtool.data.FileListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

    private final File home = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
    /**
     * Rounded down to the minute so that date(), which shows minutes, matches the modification
     * times exactly.
     */
    private final long now = System.currentTimeMillis() / 60000 * 60000;

    private File make(String path, long size, int hoursAgo) throws Exception {
        File file = new File(home, path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives a file of exactly size bytes without writing any data.
            out.setLength(size);
        }
        // The long literal makes the product a long. As an int, 597 hours or more (597 ×
        // 3,600,000) would pass 2,147,483,647 and wrap around.
        file.setLastModified(now - hoursAgo * 3600000L);
        return file;
    }

    private void folder(String name, int hoursAgo) {
        File dir = new File(home, name);
        dir.mkdirs();
        dir.setLastModified(now - hoursAgo * 3600000L);
    }

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // FileProvider caches the roots it read in a static map, while each Robolectric test has its own folders
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static FileListAdapter adapter(Manage manage) {
        return (FileListAdapter) manage.getListAdapter();
    }

    // the row as the screen shows it
    private static View row(Manage manage, int position) {
        // Runs the pending layout, so getChildAt returns the rows as they are now.
        shadowOf(Looper.getMainLooper()).idle();
        return manage.getListView().getChildAt(position);
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.lbl)).getText().toString();
    }

    private String date(int hoursAgo) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(now - hoursAgo * 3600000L);
    }

    private static Bitmap icon(View row) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.img)).getDrawable()).getBitmap();
    }

    @Test
    public void listsFilesNewestFirstThenFolders() throws Exception {
        make("small.txt", 5, 3);
        make("mega.bin", 1572864, 1);
        make("kilo.bin", 2048, 2);
        make("sub/one.txt", 1, 9);
        make("sub/two.txt", 1, 9);
        // Set after the folder's files are made, because adding entries changes a folder's
        // modification time.
        folder("sub", 4);
        folder("empty", 5);

        Manage manage = Robolectric.buildActivity(Manage.class).setup().get();

        assertEquals(5, adapter(manage).getCount());
        // 1572864 bytes is 1.5 × 1048576, shown as 1.5M. 2048 bytes shows as 2.0K, and 5 bytes
        // stays 5B. Files come first, newest first, then folders.
        assertEquals("mega.bin\n" + date(1) + "\t ，1.5M", text(row(manage, 0)));
        assertEquals("kilo.bin\n" + date(2) + "\t ，2.0K", text(row(manage, 1)));
        assertEquals("small.txt\n" + date(3) + "\t ，5B", text(row(manage, 2)));
        // Folders show how many entries they hold instead of a size, and have no tab.
        assertEquals("sub\n" + date(4) + " ，2项", text(row(manage, 3)));
        assertEquals("empty\n" + date(5) + " ，0项", text(row(manage, 4)));
        Resources res = manage.getResources();
        assertTrue(icon(row(manage, 0)).sameAs(BitmapFactory.decodeResource(res, R.raw.file)));
        assertTrue(icon(row(manage, 3)).sameAs(BitmapFactory.decodeResource(res, R.raw.folder)));

        // a folder that can't be listed, and a path that can't be made
        Files.createSymbolicLink(new File(home, "sub/gone").toPath(), new File(home, "nowhere").toPath());
        // sub now also holds a link that points nowhere. The test expects it listed third, after
        // the two files, showing 0 items.
        manage.b(new File(home, "sub").getPath());
        assertTrue(text(row(manage, 2)).endsWith(" ，0项"));
        // A path under a plain file can't be a folder. The test expects an empty list rather than
        // an exception.
        manage.b(new File(home, "small.txt/new").getPath());
        assertEquals(0, adapter(manage).getCount());
    }

    @Test
    public void tapOnFolderOpensItAndKeepsSelection() throws Exception {
        File ticked = make("a.txt", 1, 1);
        make("sub/b.txt", 1, 1);
        Manage manage = Robolectric.buildActivity(Manage.class).setup().get();

        row(manage, 0).findViewById(R.id.chk).performClick();
        // Row 1 is the folder sub, because files come before folders. Tapping its label opens it,
        // and the tick on a.txt must survive the move.
        row(manage, 1).findViewById(R.id.lbl).performClick();

        assertEquals(1, adapter(manage).getCount());
        assertTrue(text(row(manage, 0)).startsWith("b.txt\n"));
        assertEquals(Arrays.asList(ticked), adapter(manage).getSelectedFiles());
    }

    @Test
    public void tapOnFileViewsItThroughFileProviderUnlessItIsGone() throws Exception {
        File doc = make("doc.txt", 3, 1);
        Manage manage = Robolectric.buildActivity(Manage.class).setup().get();

        row(manage, 0).findViewById(R.id.lbl).performClick();
        // The test expects a content URI from the app's FileProvider with read permission granted,
        // not a file URI.
        Intent intent = shadowOf(manage).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content", intent.getData().getScheme());
        assertEquals("com.jd.jdtool.fileprovider", intent.getData().getAuthority());
        assertEquals("text/plain", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        View row = row(manage, 0);
        // The file is deleted after its row was drawn, so the tap finds it gone and starts
        // nothing.
        doc.delete();
        row.findViewById(R.id.img).performClick();
        assertNull(shadowOf(manage).getNextStartedActivity());
    }

    @Test
    public void imageGetsThumbnailThatOpensIt() throws Exception {
        // The upper-case extension checks that type detection lower-cases it.
        File png = new File(home, "pic.PNG");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        make("doc.txt", 1, 1);
        List<Runnable> tasks = new ArrayList<>();
        // Queued AsyncTask work is collected here instead of run, so the test decides when
        // thumbnails arrive.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        Manage manage = Robolectric.buildActivity(Manage.class).setup().get();
        // Drawing the rows queues the thumbnail task. The task is then run by hand before the row
        // is read again.
        row(manage, 0);
        tasks.forEach(Runnable::run);

        View row = row(manage, 0);

        // The thumbnail is 60 dp wide, converted with the same density the app uses.
        assertEquals(AppUtils.dpToPx(60), icon(row).getWidth());
        row.findViewById(R.id.img).performClick();
        assertEquals("image/png", shadowOf(manage).getNextStartedActivity().getType());

        // a row reused for another file before its thumbnail comes
        View reused = adapter(manage).getView(0, null, manage.getListView());
        // The view made for the image is reused for doc.txt before the image's thumbnail task
        // runs. That late result must not turn the row back into the image.
        adapter(manage).getView(1, reused, manage.getListView());
        tasks.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        reused.findViewById(R.id.img).performClick();
        assertEquals("text/plain", shadowOf(manage).getNextStartedActivity().getType());
    }

    @Test
    public void checkboxesSelectAllAndInvertChangeSelection() throws Exception {
        File c = make("c.txt", 1, 1);
        File b = make("b.txt", 1, 2);
        File a = make("a.txt", 1, 3);
        Manage manage = Robolectric.buildActivity(Manage.class).setup().get();

        // Row 1 is b.txt, because c is the newest file and a the oldest.
        row(manage, 1).findViewById(R.id.chk).performClick();
        assertEquals(Arrays.asList(b), adapter(manage).getSelectedFiles());
        CheckBox box = row(manage, 1).findViewById(R.id.chk);
        assertTrue(box.isChecked());
        box.performClick();
        assertTrue(adapter(manage).getSelectedFiles().isEmpty());

        // Menu ids 1 and 2 are Manage's select all and invert.
        shadowOf(manage).clickMenuItem(1);
        assertEquals(Arrays.asList(c, b, a), adapter(manage).getSelectedFiles());
        // After select all, unticking c leaves b and a selected. Inverting then leaves only c.
        row(manage, 0).findViewById(R.id.chk).performClick();
        shadowOf(manage).clickMenuItem(2);
        assertEquals(Arrays.asList(c), adapter(manage).getSelectedFiles());
        assertTrue(((CheckBox) row(manage, 0).findViewById(R.id.chk)).isChecked());
        assertFalse(((CheckBox) row(manage, 2).findViewById(R.id.chk)).isChecked());
    }
}
