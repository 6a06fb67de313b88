/*
 * Robolectric tests of expense photos on the add-records page, which sit behind the licence check.
 * openExpensePage makes the package manager report a camera and an activity for
 * ACTION_IMAGE_CAPTURE, grants the camera and storage permissions, and opens the page with the
 * floating button. takePhoto stands in for the camera by writing PICTURE to the file named in the
 * capture intent and returning RESULT_OK. saveExpense saves an expense and reads back the picture
 * column of the last movement. The licence is granted through the BillingClient test purchase, and
 * @After clears it so each test starts unlicensed.
 */
package mic.app.gastosdiarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResolveInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.utils.PurchaseManager;

/**
 * J5: photos of an expense, behind the licence check. The camera is a device: the test answers
 * for it with a picture file and the activity result.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    /**
     * These fixed bytes are written as the camera's output file in takePhoto.
     */
    private static final byte[] PICTURE = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);

    @Rule
    public ServerRule server = new ServerRule("Monterrey", "MX");

    @After
    public void clearPurchase() {
        BillingClient.clearPurchasesForTest();
    }

    static ActivityAddRecords openExpensePage() {
        ActivityMain main = TestApp.start();
        PackageManager packageManager = main.getPackageManager();
        // Declares a camera and registers an activity that handles the capture intent, so the app
        // has something to launch.
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(packageManager).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                ShadowResolveInfo.newResolveInfo("Camera", "com.example.camera", "com.example.camera.Camera"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Opens the add-records page through the floating button and returns that activity.
        return AddRecordsTest.openAddRecords(main, ActivityMain.floatingActionButton);
    }

    @Test
    public void unlicensedCameraStopsAtTheLicenceDialog() {
        ActivityAddRecords activity = openExpensePage();
        AddRecordsTest.page(activity).findViewById(R.id.imageCamera).performClick();
        TestApp.idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.textBenefits));
        // No rewarded video is ever available here
        assertFalse(dialog.findViewById(R.id.textWatchVideo).isEnabled());
        // Drains every activity started for a result; none of them may be the image capture, so
        // the camera was never opened.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        }
    }

    @Test
    public void photoSavedWithTheExpenseAndRemovedOneNot() throws IOException {
        BillingClient.setPurchasedForTest(PurchaseManager.SKU_LICENSE_PRO);
        ActivityAddRecords activity = openExpensePage();
        View page = AddRecordsTest.page(activity);
        File pictures = new FileManager(activity).getFolderPictures();

        // The first photo is deleted from its thumbnail dialog before saving: the photo area
        // hides, the saved expense has an empty picture, and no file with that name is in the
        // pictures folder.
        String removed = takePhoto(activity);
        page.findViewById(R.id.imageView01).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDelete).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.layoutPhotos).getVisibility());
        assertEquals("", saveExpense(activity, "10"));
        assertFalse(new File(pictures, removed).exists());

        // The kept photo shows a real thumbnail instead of the image_not_found drawable, its name
        // is saved with the expense, and its file ends up in the pictures folder and no longer in
        // the temporary one.
        String name = takePhoto(activity);
        ImageView thumbnail = page.findViewById(R.id.imageView01);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        assertNotEquals(R.drawable.image_not_found, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
        assertEquals(name, saveExpense(activity, "20"));
        assertTrue(new File(pictures, name).exists());
        assertFalse(new File(new FileManager(activity).getFolderTemporary(), name).exists());
    }

    /** Taps the camera icon; the camera writes its picture where the intent says and returns OK. */
    private static String takePhoto(ActivityAddRecords activity) throws IOException {
        AddRecordsTest.page(activity).findViewById(R.id.imageCamera).performClick();
        TestApp.idle();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file name comes from the output Uri's last path segment, and the file is placed in
        // the temporary folder where the test expects the app to look.
        File photo = new File(new FileManager(activity).getFolderTemporary(), output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(PICTURE);
        }
        // Delivers the result with no data Intent, because the picture is already in the output
        // file.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        TestApp.idle();
        return photo.getName();
    }

    /** Saves an expense of the amount in the first category; returns its picture column. */
    private static String saveExpense(ActivityAddRecords activity, String amount) {
        View page = AddRecordsTest.page(activity);
        ((EditText) page.findViewById(R.id.editAmount)).setText(amount);
        page.findViewById(R.id.spinnerCategory).performClick();
        AddRecordsTest.pickFromList(0);
        page.findViewById(R.id.buttonSave).performClick();
        // Advances the main looper by one second so that work the save posts with a delay has run
        // before the database is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Cursor cursor = AddRecordsTest.movements(activity);
        cursor.moveToLast();
        // Strips a trailing ".0", so a stored "10.0" compares equal to the typed "10".
        assertEquals(amount, cursor.getString(cursor.getColumnIndex("amount")).replaceAll("\\.0+$", ""));
        return cursor.getString(cursor.getColumnIndex("picture"));
    }
}
