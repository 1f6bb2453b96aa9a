/*
 * Drives the gallery screens end to end under Robolectric: logging in, opening a class archive,
 * paging its grid by pulling past the end, picking pictures or videos through the system picker,
 * saving them under a title, then opening, deleting and playing them, plus server failures,
 * offline retries and leaving mid-load. Glide is rebuilt before each test so its loads run on the
 * calling thread, and it is torn down after. The activity lives in main, which logIn or openClass
 * sets, and grid, title and the pick helpers all read from it, so one of those must run first. A
 * picker result flows through pick, which checks the requested type, then answer, which hands back
 * the dialog the app shows.
 */
package com.norsalix.schoolmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.executor.GlideExecutor;
import com.google.common.util.concurrent.MoreExecutors;
import com.norsalix.schoolmanager.standin.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;

/** The gallery: a class's archive of pictures and videos, its pages, uploads and deletes, against the stand-in. */
public class GalleryTest extends AppTest
{
    /**
     * Each test gets a fresh directory that is deleted afterwards, so tests can reuse names like
     * red.png. Within one test a name can be used only once, because newFile throws if the file
     * already exists.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new instance for each test, so this starts null every time until logIn or
     * openClass sets it.
     */
    private MainActivity main;

    /** Glide's loads run at once too, their results delivered by idle() (its executor over an ExecutorService is
     *  package-private, kept for tests). */
    @Before
    public void glideAtOnce() throws Exception
    {
        // The wanted constructor is not public, so it is found with getDeclaredConstructor and
        // opened with setAccessible before newInstance can call it.
        Constructor<GlideExecutor> executor = GlideExecutor.class.getDeclaredConstructor(ExecutorService.class);
        executor.setAccessible(true);
        // Guava's direct executor service runs each task on the thread that submits it. One
        // instance serves as the source, disk-cache and animation executor, so a load's work is
        // done by the time the call that started it returns.
        GlideExecutor atOnce = executor.newInstance(MoreExecutors.newDirectExecutorService());
        // Glide.init replaces the global instance. It has to run before any activity loads an
        // image, which is why it sits in a @Before method rather than in each test.
        Glide.init(app, new GlideBuilder().setSourceExecutor(atOnce).setDiskCacheExecutor(atOnce).setAnimationExecutor(atOnce));
    }

    @After
    public void glideAsBefore()
    {
        // Clears the global Glide so the next test's init starts fresh and the direct executor
        // does not stay in place for other test classes.
        Glide.tearDown();
    }

    @Test
    public void classArchiveShowsTheNewestPageAndLoadsOlderItemsWhenPulledPastItsEnd()
    {
        main = logIn();
        click(main.findViewById(R.id.menuGallery));
        // The logged-in manager's school lists three classes.
        assertEquals(3, ((LinearLayout) main.findViewById(R.id.ClassList)).getChildCount());
        openClass("شکوفه");
        assertEquals("آرشیو عکس و فیلم کلاس شکوفه", text(main.findViewById(R.id.mainContent), R.id.titleTxt));
        // The first page holds 15 items. Position 0 is the newest item and position 14 the oldest
        // on that page.
        assertEquals(15, grid().getCount());
        assertEquals("جشن پاییز", title(0));
        assertEquals("عکس شماره 4", title(14));

        pullPastEnd();
        // The pull fetched one more page of 3 items: 15 + 3 = 18. Since 3 is fewer than a full
        // page of 15, that page is the last.
        assertEquals(18, grid().getCount());
        assertEquals("عکس شماره 1", title(17));
        // The video's tile, scrolled away, is not reused for a picture
        scrollToEnd();
        // After scrolling to the end, only the laid-out children near the end exist. Each must
        // carry the picture colour, so a view that once showed the video was rebound correctly.
        for (int i = 0; i < grid().getChildCount(); i++)
            assertTileColor(R.color.galleryPictureTile, grid().getChildAt(i));

        // The last page was short: paging stopped
        int loads = ShadowDialog.getShownDialogs().size();
        // With no more pages the pull must change nothing: the count stays 18 and no new dialog
        // appears.
        pullPastEnd();
        assertEquals(18, grid().getCount());
        assertEquals(loads, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void picturesPickedTogetherAreSavedUnderTheirTitleAndListedFirst() throws Exception
    {
        openClass("شکوفه");
        IntentForResult pick = pick(R.id.fab2, "image/*");
        // The started activity is a chooser. The inner intent in EXTRA_INTENT must allow multiple
        // selection, or the picker could not return two pictures.
        assertTrue(((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // newRawUri with an empty label makes a ClipData holding the first picture; addItem below
        // adds the second, as pickPictures does.
        ClipData pictures = ClipData.newRawUri("", Uri.fromFile(picture("red.png", 0xFFE53935)));
        pictures.addItem(new ClipData.Item(Uri.fromFile(picture("blue.png", 0xFF1E88E5))));
        Intent picked = new Intent();
        picked.setClipData(pictures);
        Dialog dialog = answer(pick, picked);
        // Accept and Close fit under the preview on a small screen
        assertTrue(dialog.findViewById(R.id.acceptBtn).getGlobalVisibleRect(new Rect()));
        assertTrue(dialog.findViewById(R.id.closeBtn).getGlobalVisibleRect(new Rect()));

        // Accepting with no title is refused with a toast asking for the information first.
        click(dialog.findViewById(R.id.acceptBtn));
        assertEquals("لطفاً ابتدا اطلاعات را وارد کنید", toast());

        type(dialog.getWindow().getDecorView(), R.id.imgVideoTitle, "اردوی بهاری");
        click(dialog.findViewById(R.id.acceptBtn));
        assertEquals("فایل با موفقیت ذخیره شد", toast());
        // Both pictures saved under one title go to the front, ahead of the item that was newest
        // before.
        assertEquals("اردوی بهاری", title(0));
        assertEquals("اردوی بهاری", title(1));
        assertEquals("جشن پاییز", title(2));
        assertTileColor(R.color.galleryPictureTile, grid().getChildAt(0));
    }

    @Test
    public void videoIsUploadedOverFtpListedAndPlayedFromItsAddress() throws Exception
    {
        openClass("شکوفه");
        File big = folder.newFile("big-video.mp4");
        // setLength makes a sparse file without writing its contents. 51 × 1024 × 1024 =
        // 53,477,376 bytes, just over the 50-megabyte limit the toast names.
        try (RandomAccessFile file = new RandomAccessFile(big, "rw"))
        {
            file.setLength(51L * 1024 * 1024);
        }
        Dialog dialog = pickVideo(big);
        type(dialog.getWindow().getDecorView(), R.id.imgVideoTitle, "فیلم بزرگ");
        click(dialog.findViewById(R.id.acceptBtn));
        assertEquals("حجم ویدئو بیشتر از 50 مگابایت است", toast());
        // The refused dialog is closed before the next pick opens its own.
        click(dialog.findViewById(R.id.closeBtn));

        File video = folder.newFile("class-video.mp4");
        // The bytes are kept so the file downloaded from the served address can be compared
        // against them.
        byte[] content = "a short stand-in video".getBytes(StandardCharsets.UTF_8);
        Files.write(video.toPath(), content);
        dialog = pickVideo(video);
        type(dialog.getWindow().getDecorView(), R.id.imgVideoTitle, "جشن تولد");
        click(dialog.findViewById(R.id.acceptBtn));
        assertEquals("فایل با موفقیت ذخیره شد", toast());
        assertEquals("جشن تولد", title(0));
        // A video tile gets its own background colour, unlike the picture tiles checked elsewhere.
        assertTileColor(R.color.galleryVideoTile, grid().getChildAt(0));

        click(grid().getChildAt(0));
        VideoView player = ShadowDialog.getLatestDialog().findViewById(R.id.video_gallery);
        String address = shadowOf(player).getVideoURIString();
        // The address is passed as the assertion message so a failure shows it. It must be an
        // https address under files/video with a numeric name and .mp4 ending.
        assertTrue(address, address.matches("https://schoolapp\\.example/files/video/\\d+\\.mp4"));
        // Reading the address back and comparing every byte shows the whole upload reached the
        // server and is served unchanged.
        try (InputStream in = new URL(address).openStream())
        {
            assertArrayEquals(content, in.readAllBytes());
        }
    }

    @Test
    public void pictureOpensFullScreenAndIsDeletedAfterConfirmingThenPagingWorksAgain()
    {
        openClass("شکوفه");
        // After a pull loads the last page and the grid scrolls to its end, the last child is the
        // oldest item, which has the lowest number.
        pullPastEnd();
        scrollToEnd();
        click(grid().getChildAt(grid().getChildCount() - 1));
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertEquals("عکس شماره 1", text(viewer.getWindow().getDecorView(), R.id.ImageTitle));
        // A non-null drawable shows that Glide loaded the picture before the click returned.
        assertNotNull(((ImageView) viewer.findViewById(R.id.img_gallery)).getDrawable());

        click(viewer.findViewById(R.id.deleteBtn));
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals("حذف فایل", text(question.getWindow().getDecorView(), R.id.txt_title));
        click(question.findViewById(R.id.acceptBtn));
        assertEquals("فایل با موفقیت حذف شد", toast());
        // The delete reloads from the first page: 18 − 1 = 17 items remain, and 15 of them come
        // back as the first page.
        assertEquals(15, grid().getCount());

        pullPastEnd();
        // Paging starts over after the reload: the pull adds the last 2 items, giving 17. The
        // oldest item is now number 2, since number 1 was deleted.
        assertEquals(17, grid().getCount());
        assertEquals("عکس شماره 2", title(16));
    }

    @Test
    public void aVideoWhoseUploadFailsIsNotSaved() throws Exception
    {
        openClass("شکوفه");
        File video = folder.newFile("class-video.mp4");
        Files.write(video.toPath(), "a short stand-in video".getBytes(StandardCharsets.UTF_8));
        Dialog dialog = pickVideo(video);
        type(dialog.getWindow().getDecorView(), R.id.imgVideoTitle, "جشن تولد");
        // No FTP server answers there
        System.setProperty("ftp.host", "127.0.0.2");
        // The finally block restores the host even if the click throws, so later tests in the same
        // run go back to the usual address.
        try
        {
            click(dialog.findViewById(R.id.acceptBtn));
        }
        finally
        {
            System.setProperty("ftp.host", "127.0.0.1");
        }
        assertEquals("ارتباط شما با اینترنت قطع شده است", toast());
        // The previous newest item is still first, so the failed upload added nothing to the grid.
        assertEquals("جشن پاییز", title(0));
    }

    @Test
    public void picturesLeftWithBackAreNotSavedWithTheNextOnes() throws Exception
    {
        openClass("شکوفه");
        // The first dialog is dismissed with Back, and idle() lets the dismissal finish before the
        // next pick.
        pickPictures(picture("red.png", 0xFFE53935), picture("blue.png", 0xFF1E88E5)).onBackPressed();
        idle();
        Dialog dialog = pickPictures(picture("green.png", 0xFF43A047));
        type(dialog.getWindow().getDecorView(), R.id.imgVideoTitle, "اردوی بهاری");
        click(dialog.findViewById(R.id.acceptBtn));
        assertEquals("فایل با موفقیت ذخیره شد", toast());
        assertEquals("اردوی بهاری", title(0));
        // Only the one new picture is listed ahead of the old newest item. The two pictures
        // abandoned with Back did not ride along.
        assertEquals("جشن پاییز", title(1));
    }

    @Test
    public void aPictureFromAProviderWhoseAddressNamesNoTypeIsOffered() throws Exception
    {
        openClass("شکوفه");
        // The field is static and query reads it, so it must be set before the provider is asked
        // for the path.
        Picks.file = picture("red.png", 0xFFE53935);
        // Registers the provider under the authority used by the address below.
        Robolectric.buildContentProvider(Picks.class).create("picks.example");
        // The address has no file extension. The app has to learn the type and path by asking the
        // provider, through getType and a query for the DATA column.
        Dialog dialog = answer(pick(R.id.fab2, "image/*"), new Intent().setData(Uri.parse("content://picks.example/item/7")));
        type(dialog.getWindow().getDecorView(), R.id.imgVideoTitle, "اردوی بهاری");
        click(dialog.findViewById(R.id.acceptBtn));
        assertEquals("فایل با موفقیت ذخیره شد", toast());
        assertEquals("اردوی بهاری", title(0));
    }

    @Test
    public void aFailedSaveOrDeleteIsNotReportedAsDone() throws Exception
    {
        openClass("شکوفه");
        Dialog dialog = pickPictures(picture("red.png", 0xFFE53935));
        type(dialog.getWindow().getDecorView(), R.id.imgVideoTitle, "اردوی بهاری");
        click(dialog.findViewById(R.id.acceptBtn));
        assertEquals("فایل با موفقیت ذخیره شد", toast());
        click(grid().getChildAt(0));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.deleteBtn));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.acceptBtn));
        assertEquals("فایل با موفقیت حذف شد", toast());

        // The flag is static and shared across the run. This test sets it back to false further
        // down before finishing.
        SchoolServer.failing = true;
        dialog = pickPictures(picture("blue.png", 0xFF1E88E5));
        type(dialog.getWindow().getDecorView(), R.id.imgVideoTitle, "جشن زمستان");
        click(dialog.findViewById(R.id.acceptBtn));
        assertEquals("ارتباط شما با اینترنت قطع شده است", toast());
        // Clears recorded toasts so the next assertion sees only the delete's toast, not the
        // earlier save failure.
        ShadowToast.reset();
        // The failed save left the grid unchanged, so position 1 is an item that was already
        // there.
        click(grid().getChildAt(1));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.deleteBtn));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.acceptBtn));
        assertEquals("ارتباط شما با اینترنت قطع شده است", toast());

        // The unsaved picture does not go with the next one
        SchoolServer.failing = false;
        dialog = pickPictures(picture("green.png", 0xFF43A047));
        type(dialog.getWindow().getDecorView(), R.id.imgVideoTitle, "جشن زمستان");
        click(dialog.findViewById(R.id.acceptBtn));
        // Only the green picture is added ahead of the old newest item. The blue picture from the
        // failed save is not sent with it.
        assertEquals("جشن زمستان", title(0));
        assertEquals("جشن پاییز", title(1));
    }

    @Test
    public void aFailedPageIsNotAddedTwiceAndComesWithTheNextPull()
    {
        openClass("شکوفه");
        SchoolServer.failing = true;
        pullPastEnd();
        assertEquals("ارتباط شما با اینترنت قطع شده است", toast());
        // A failed page leaves the grid at its 15 first-page items.
        assertEquals(15, grid().getCount());

        SchoolServer.failing = false;
        pullPastEnd();
        // After recovery the pull brings exactly the missing 3 items (15 + 3 = 18), not 21. The
        // failed page was neither added twice nor skipped.
        assertEquals(18, grid().getCount());
        assertEquals("عکس شماره 1", title(17));
    }

    @Test
    public void withoutANetworkTheGalleryAndAClassArchiveOfferARetry()
    {
        main = logIn();
        offline();
        click(main.findViewById(R.id.menuGallery));
        // While offline, the class list stays empty until a retry succeeds.
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.ClassList)).getChildCount());
        retryOnline();
        assertEquals(3, ((LinearLayout) main.findViewById(R.id.ClassList)).getChildCount());

        offline();
        openClass("شکوفه");
        // An archive opened offline shows no tiles, and after the retry it shows the full first
        // page of 15.
        assertEquals(0, grid().getCount());
        retryOnline();
        assertEquals(15, grid().getCount());
    }

    @Test
    public void leavingWhileTheGalleryLoadsOrSavesIsSafe() throws Exception
    {
        main = logIn();
        // Leaving the gallery before its class list arrives must not crash. The null ClassList
        // confirms the screen was left.
        leaveWhileLoading(main, main.findViewById(R.id.menuGallery));
        assertNull(main.findViewById(R.id.ClassList));

        click(main.findViewById(R.id.menuGallery));
        openClass("شکوفه");
        Dialog dialog = pickPictures(picture("red.png", 0xFFE53935));
        type(dialog.getWindow().getDecorView(), R.id.imgVideoTitle, "اردوی بهاری");
        // Leaving while a save is in progress takes the user back to the class list, which still
        // shows three classes.
        leaveWhileLoading(main, dialog.findViewById(R.id.acceptBtn));
        assertNull(main.findViewById(R.id.galleryList));
        assertEquals(3, ((LinearLayout) main.findViewById(R.id.ClassList)).getChildCount());
    }

    @Test
    public void classWithoutItemsShowsAnEmptyArchive()
    {
        openClass("پروانه");
        assertEquals(0, grid().getCount());
        // An empty archive is not treated as an error: the grid has no tiles and no toast is
        // shown.
        assertNull(ShadowToast.getLatestToast());
    }

    private void openClass(String name)
    {
        // Logs in and opens the gallery only when no test step has done so yet, so tests may also
        // prepare main themselves.
        if (main == null)
        {
            main = logIn();
            click(main.findViewById(R.id.menuGallery));
        }
        LinearLayout classes = main.findViewById(R.id.ClassList);
        // Every row whose name matches is clicked, since there is no break. A name that matches no
        // row clicks nothing and leaves the screen as it was.
        for (int i = 0; i < classes.getChildCount(); i++)
            if (text(classes.getChildAt(i), R.id.className).equals(name))
                click(classes.getChildAt(i));
    }

    private GridView grid()
    {
        // The grid is the first child of the galleryList container, not the container itself.
        return (GridView) ((ViewGroup) main.findViewById(R.id.galleryList)).getChildAt(0);
    }

    private String title(int position)
    {
        // Passing null as convertView makes the adapter build a fresh view, so any position can be
        // read even when it is not on screen, such as position 17.
        return text(grid().getAdapter().getView(position, null, grid()), R.id.gameName);
    }

    private void assertTileColor(int color, View tile)
    {
        // The tile background must be a ColorDrawable or the cast throws. The colour resource is
        // resolved against the activity's theme before comparing.
        assertEquals(main.getColor(color), ((ColorDrawable) tile.getBackground()).getColor());
    }

    private void scrollToEnd()
    {
        // Selecting the last position scrolls the grid to its end, and idle() lets the layout run
        // so the end tiles exist.
        grid().setSelection(grid().getCount() - 1);
        idle();
    }

    /** Scrolls the grid to its end, and drags it further up. */
    private void pullPastEnd()
    {
        scrollToEnd();
        View list = main.findViewById(R.id.galleryList);
        // All events share one timestamp. The finger goes down at y = 200, the loop moves it to
        // 180, 100 and 20, and it lifts at 20: a 180-pixel drag upward past the last row.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        for (int y = 180; y >= 20; y -= 80)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 20, 0));
        idle();
    }

    /** Opens the add menu and taps one of its buttons: the app asks for files of the type. */
    private IntentForResult pick(int button, String type)
    {
        // The first FAB opens the add menu, and the given button then starts the picker for
        // result.
        click(main.findViewById(R.id.fab));
        click(main.findViewById(button));
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The type is read from the intent wrapped in the chooser, not from the chooser itself.
        assertEquals(type, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        return pick;
    }

    /** The picker answers with the files; returns the dialog the app shows for them. */
    private Dialog answer(IntentForResult pick, Intent picked)
    {
        // Delivers the picked data back as RESULT_OK, as if the picker had answered. idle() lets
        // the app build and show its dialog.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private Dialog pickPictures(File... pictures)
    {
        // The first file is required: an empty array throws here. Further files are added as extra
        // ClipData items.
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(pictures[0]));
        for (int i = 1; i < pictures.length; i++)
            picked.addItem(new ClipData.Item(Uri.fromFile(pictures[i])));
        Intent data = new Intent();
        data.setClipData(picked);
        return answer(pick(R.id.fab2, "image/*"), data);
    }

    private Dialog pickVideo(File video)
    {
        // Videos use fab1 and come back as a single data address rather than ClipData.
        IntentForResult pick = pick(R.id.fab1, "video/*");
        return answer(pick, new Intent().setData(Uri.fromFile(video)));
    }

    private File picture(String name, int color) throws Exception
    {
        // A 40 × 30 bitmap filled with one opaque colour gives each picture distinct, valid PNG
        // content. PNG is lossless, so the quality of 100 makes no difference.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A provider whose addresses name no media type, as a downloads folder's do; it gives its picture's path. */
    public static class Picks extends ContentProvider
    {
        /**
         * Static because Robolectric builds the provider instance itself. The test sets the file
         * before the app's query arrives.
         */
        static File file;

        @Override
        public boolean onCreate()
        {
            return true;
        }

        @Override
        public String getType(Uri uri)
        {
            // The address itself carries no type, so the type is supplied only by this answer.
            return "image/png";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
        {
            // A one-row cursor with only the DATA column holds the picture's file path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{file.getPath()});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            // The provider is read-only: insert returns null, and delete and update below report
            // zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs)
        {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
        {
            return 0;
        }
    }
}
