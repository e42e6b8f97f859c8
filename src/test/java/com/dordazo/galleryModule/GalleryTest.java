/*
 * Tests one album's screen: uploading photos picked from device storage, and sharing photos from
 * the full-screen slider. The picture helper copies seed images from the test resources into a
 * storage folder, so the file picker can list them and the slider can find one locally. The upload
 * test goes from the album list through the photo selection screen and the picker, back to the
 * album, and compares the uploaded file's bytes with what the server serves. The slider test
 * checks which file each page shares, both before the pager has laid out and after paging. The
 * shared helper presses the share item and reads the stream out of the chooser's inner intent.
 */
package com.dordazo.galleryModule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dordazo.R;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.galleryModule.slider.ImageViewPager;
import com.dordazo.testsupport.Backend;

import droidninja.filepicker.FilePickerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Before
    public void setUp() {
        Backend.start().store().reset();
    }

    /** Opens an album from the album list. */
    private static Gallery openAlbum(GalleryList albums, String album) {
        Intent intent = Backend.clickRow(albums.gvGalleryList, album);
        Gallery gallery = Robolectric.buildActivity(Gallery.class, intent).setup().get();
        // Photos load from the server, so the album is returned only once its grid has an adapter.
        Backend.await(() -> gallery.gvGallery.getAdapter() != null);
        return gallery;
    }

    /** Copies a small PNG of the seed into a folder of the device's storage. */
    private static File picture(File folder, String name, String seedPicture) throws Exception {
        // Creates the folder if needed; an existing file of the same name is overwritten.
        folder.mkdirs();
        File file = new File(folder, name);
        // Seed images are read from the classpath under backend/uploads, the same pictures the
        // stub server serves.
        try (InputStream in = GalleryTest.class.getClassLoader().getResourceAsStream("backend/uploads/" + seedPicture)) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        return file;
    }

    @Test
    public void twoPhotosAreUploadedAndShownInTheAlbum() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        picture(pictures, "prizes.png", "gallery_science_1.png");
        File stage = picture(pictures, "stage.png", "gallery_annual_1.png");
        GalleryList albums = GalleryListTest.openAlbums("9000000001", "admin123");
        Gallery gallery = openAlbum(albums, "Annual Day 2026");
        // Annual Day 2026 starts with two seeded photos.
        assertEquals(2, gallery.gvGallery.getAdapter().getCount());

        shadowOf(gallery).clickMenuItem(R.id.action_add_photos);
        GallerySelectPictures select = Robolectric.buildActivity(GallerySelectPictures.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
        select.btGallerySelectPicturesImage.performClick();
        Intent pick = shadowOf(select).getNextStartedActivity();
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick).setup().get();
        // The picker's root view is read by child index: child 0 is the file list and child 2 is
        // tapped to finish the selection.
        ViewGroup screen = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        Backend.clickRow((ListView) screen.getChildAt(0), "prizes.png");
        Backend.clickRow((ListView) screen.getChildAt(0), "stage.png");
        screen.getChildAt(2).performClick();
        // The picker's result is delivered to the selection screen by hand with the request intent
        // it started with.
        shadowOf(select).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(2, select.lvGallerySelectPictures.getAdapter().getCount());

        shadowOf(select).clickMenuItem(R.id.action_done);
        // Choosing Done uploads both files; the album grid, still open beneath, must grow from 2
        // to 4.
        Backend.await(() -> gallery.gvGallery.getAdapter().getCount() == 4);
        // The album list, also still open, must show the new count "(4)" on its first row.
        Backend.await(() -> Backend.rowTexts(albums.gvGalleryList, R.id.tvElementGalleryTotalMaterial).get(0).equals("(4)"));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The upload posts a notification under id 4, whose text names the file count and the
        // album.
        assertEquals("2 files added to Annual Day 2026", shadowOf(notifications).getNotification(4).extras.getString("android.text"));
        // stage.png was picked second, so it is the last of the four items; its served bytes must
        // match the local file.
        String url = ((JSONObject) gallery.gvGallery.getAdapter().getItem(3)).optString("name");
        try (InputStream served = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(stage.toPath()), served.readAllBytes());
        }
    }

    @Test
    public void theSliderSharesThePhotoOnShow() throws Exception {
        Gallery gallery = openAlbum(GalleryListTest.openAlbums("9000000003", "student123"), "Annual Day 2026");
        // The first photo is on the device already; the slider downloads the second.
        File album = new File(CommonUtil.getGalleryPath(gallery), "Annual Day 2026");
        picture(album, "gallery_annual_1.png", "gallery_annual_1.png");
        gallery.gvGallery.performItemClick(null, 0, 0);
        ActivityController<ImageViewPager> controller = Robolectric.buildActivity(ImageViewPager.class, shadowOf(gallery).getNextStartedActivity());
        // Only onCreate runs, so the share check below happens before any layout or page-change
        // callback.
        ImageViewPager slider = controller.create().get();
        // shared before the pager's first layout and page callback
        assertEquals(new File(album, "gallery_annual_1.png").getPath(), shared(slider).getPath());

        // The rest of the lifecycle is run so the pager lays out and reports page changes.
        controller.start().resume().visible();
        ((ViewPager) slider.findViewById(R.id.pager)).setCurrentItem(1, false);
        // The title shows the 1-based page and the page count; three pages means two photos plus
        // one more page.
        assertEquals("2/3", slider.getSupportActionBar().getTitle().toString());
        // The second photo was not copied to the device, so the shared path is where the slider
        // stores its download.
        assertEquals(new File(album, "gallery_annual_2.png").getPath(), shared(slider).getPath());
        // the ad page after it has nothing to share
        ((ViewPager) slider.findViewById(R.id.pager)).setCurrentItem(2, false);
        shadowOf(slider).clickMenuItem(R.id.exam_share);
        // Sharing on the last page starts no activity at all.
        assertNull(shadowOf(slider).getNextStartedActivity());
    }

    private static Uri shared(ImageViewPager slider) {
        shadowOf(slider).clickMenuItem(R.id.exam_share);
        Intent chooser = shadowOf(slider).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
    }
}
