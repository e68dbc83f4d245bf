/*
 * Tests the ralvaNix activity under Robolectric, replacing its static native-layer entry points
 * with a recorder and capturing the Camera that the QR scanner opens. Each test gets a fresh
 * activity from start(), which first clears the recorded calls and registers the contacts provider
 * stub for both authorities. Photo tests start the capture intent, write or omit a JPEG at the
 * EXTRA_OUTPUT path, then deliver the result. Scan tests build the CaptureActivity from the intent
 * ralvaNix started, open its camera, and push preview frames through the camera shadow. Contacts
 * tests insert rows and compare the string that testContacts builds.
 */
package com.ralvaNix.vsang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.android.providers.contacts.ContactsProvider;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RalvaNixTest.ShadowRalvaNix.class, RalvaNixTest.ShadowOpenedCamera.class})
public class RalvaNixTest {
    /** Records the native calls, which the game library would receive. */
    @Implements(ralvaNix.class)
    public static class ShadowRalvaNix extends ShadowActivity {
        /**
         * Static so the static shadow methods can append to it. It holds "method path" strings in
         * call order and outlives a single test, so start() and the photo loop clear it before
         * each run.
         */
        static final List<String> calls = new ArrayList<>();

        /**
         * Each of these replaces a static method of ralvaNix and records its name and path instead
         * of reaching the game library.
         */
        @Implementation protected static void gotoEditMaterial(String path) { calls.add("gotoEditMaterial " + path); }
        @Implementation protected static void PhotoToMaterialLayer(String path) { calls.add("PhotoToMaterialLayer " + path); }
        @Implementation protected static void PhotoToPatternLayer(String path) { calls.add("PhotoToPatternLayer " + path); }
        @Implementation protected static void PhotoToHardwareLayer(String path) { calls.add("PhotoToHardwareLayer " + path); }
        @Implementation protected static void PhotoToBuySampleLayer(String path) { calls.add("PhotoToBuySampleLayer " + path); }
        @Implementation protected static void PhotoToCheckBoardLayer(String path) { calls.add("PhotoToCheckBoardLayer " + path); }
    }

    /** Keeps the camera that the scanner opens, so that the test can hand it frames. */
    @Implements(Camera.class)
    public static class ShadowOpenedCamera extends ShadowCamera {
        /**
         * Holds the camera from the most recent Camera.open by any activity. The scan test reads
         * it after scan() so its frames reach the scanner's preview callback.
         */
        static Camera opened;

        @Implementation
        protected static Camera open() {
            // Delegates to ShadowCamera.open, so the returned camera still behaves as
            // Robolectric's shadow camera and accepts invokePreviewCallback.
            return opened = ShadowCamera.open();
        }
    }

    private ralvaNix activity;

    @Before
    public void start() {
        ShadowRalvaNix.calls.clear();
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        Robolectric.setupContentProvider(ContactsProvider.class, "icc");
        // setup() runs create, start and resume, so the content view already exists when a test
        // inspects it.
        activity = Robolectric.buildActivity(ralvaNix.class).setup().get();
    }

    @Test
    public void startShowsTheGlViewAndKeepsTheContext() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The GL view must be the first child of the content frame.
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertSame(activity, Cocos2dxActivity.getContext());
    }

    @Test
    public void dialOpensTheDialer() {
        ralvaNix.gotoTelephone("tel:10086");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals(Uri.parse("tel:10086"), intent.getData());
    }

    @Test
    public void smsOpensTheComposer() {
        ralvaNix.gotoSms("smsto:10086");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals(Uri.parse("smsto:10086"), intent.getData());
    }

    @Test
    public void homeMovesTheTaskBack() {
        ralvaNix.gotoIdrawBack();
        // The task goes to the background but the activity is not finished, so moving back leaves
        // it alive.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void uuidIsNewAtEachCall() {
        String first = ralvaNix.getUUID();
        // Round-tripping through UUID.fromString requires the canonical lowercase, hyphenated
        // 36-character form. An uppercase or malformed value would not equal its own toString.
        assertEquals(first, UUID.fromString(first).toString());
        assertNotEquals(first, ralvaNix.getUUID());
    }

    // Starts the camera for the given type and checks request code 1 and the temp file name. It
    // recreates the output file (deleted, then optionally filled with an 800x600 JPEG) and
    // delivers resultCode to the activity. With written false no file exists, which stands for an
    // unreadable photo.
    private void takePhoto(String type, int resultCode, boolean written) throws Exception {
        ralvaNix.gotoTakePhoto(type);
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(1, camera.requestCode);
        File photo = new File(camera.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
        assertEquals("iDrawPhonetemp.jpg", photo.getName());
        // mkdirs lets the JPEG be written even if the storage folder is absent. delete ensures a
        // file from an earlier call cannot satisfy a later one.
        photo.getParentFile().mkdirs();
        photo.delete();
        if (written) {
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // Result data is null, so any photo the activity reads must come from the EXTRA_OUTPUT
        // file.
        shadowOf(activity).receiveResult(camera.intent, resultCode, null);
    }

    @Test
    public void photoGoesAtAnEighthToTheLayerItsTypeNames() throws Exception {
        // Each pair is a type passed to gotoTakePhoto and the native method it must reach.
        // SampleFollowLayer maps to gotoEditMaterial rather than a PhotoTo... method.
        String[][] layers = {{"SampleFollowLayer", "gotoEditMaterial"}, {"MaterialLayer", "PhotoToMaterialLayer"},
                {"PatternLayer", "PhotoToPatternLayer"}, {"HardwareLayer", "PhotoToHardwareLayer"},
                {"BuySampleLayer", "PhotoToBuySampleLayer"}, {"CheckBoardLayer", "PhotoToCheckBoardLayer"}};
        // Every type must hand on the same reduced file path, not the temp photo path.
        String mini = Environment.getExternalStorageDirectory() + "/ralvaNix.jpg";
        for (String[] layer : layers) {
            ShadowRalvaNix.calls.clear();
            takePhoto(layer[0], Activity.RESULT_OK, true);
            // Exactly one native call per photo, carrying the reduced file path.
            assertEquals(List.of(layer[1] + " " + mini), ShadowRalvaNix.calls);
        }
        // Only the bounds are decoded. For the last photo, 800x600 divided by 8 gives 100x75.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mini, bounds);
        assertEquals(100, bounds.outWidth);
        assertEquals(75, bounds.outHeight);
    }

    @Test
    public void unknownTypeCancelledCameraOrUnreadablePhotoHandsOnNothing() throws Exception {
        takePhoto("OtherLayer", Activity.RESULT_OK, true);
        takePhoto("MaterialLayer", Activity.RESULT_CANCELED, true);
        // With invalid data disallowed, Robolectric's BitmapFactory yields no bitmap for the
        // missing file instead of a fake one, so the third case really is unreadable.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        takePhoto("MaterialLayer", Activity.RESULT_OK, false);
        // The three cases must each produce no call: an unknown type with a good photo, a
        // cancelled camera with a good photo, and OK with no file.
        assertEquals(List.of(), ShadowRalvaNix.calls);
    }

    // Checks request code 0 and starts the scanner with the same intent. It then calls
    // surfaceCreated on every registered surface callback, which opens the camera and sets the
    // preview callback before the test sends frames.
    private CaptureActivity scan(String type) {
        ralvaNix.gotoScaneQRcode(type);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(0, started.requestCode);
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return scanner;
    }

    @Test
    public void qrScanReturnsTheTextAndTheType() throws Exception {
        CaptureActivity scanner = scan("SampleFollowLayer");
        // An NV21 640x480 frame has 640*480 luminance bytes plus half as many chroma bytes, 460800
        // in all. Zero-filled, it is all black, holds no code, and must leave the scanner running.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        shadowOf(ShadowOpenedCamera.opened).invokePreviewCallback(frame);
        assertFalse(scanner.isFinishing());

        // Only the luminance plane is set to white, since PlanarYUVLuminanceSource reads just the
        // first width*height bytes.
        Arrays.fill(frame, 0, 640 * 480, (byte) 255);
        BitMatrix code = new QRCodeWriter().encode("sample 42", BarcodeFormat.QR_CODE, 400, 400);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                if (code.get(x, y)) {
                    // The offsets centre the 400-pixel code: (640-400)/2 = 120 across and
                    // (480-400)/2 = 40 down. Dark modules become luminance 0.
                    frame[(y + 40) * 640 + x + 120] = 0;
                }
            }
        }
        shadowOf(ShadowOpenedCamera.opened).invokePreviewCallback(frame);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("sample 42", shadowOf(scanner).getResultIntent().getStringExtra("result"));
        // The type given to gotoScaneQRcode must come back unchanged beside the decoded text.
        assertEquals("SampleFollowLayer", shadowOf(scanner).getResultIntent().getStringExtra("qrType"));
    }

    @Test
    public void qrCancelButtonCancels() {
        CaptureActivity scanner = scan("MaterialLayer");
        scanner.findViewById(R.id.btn_cancel_scan).performClick();
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
    }

    // Takes alternating column and value arguments and returns the new row id, which the stub
    // appends as the last path segment. An odd argument count throws
    // ArrayIndexOutOfBoundsException at i + 1.
    private String insert(Uri uri, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        return activity.getContentResolver().insert(uri, values).getLastPathSegment();
    }

    @Test
    public void contactsListPhoneThenSimEntries() throws Exception {
        Uri contacts = Uri.parse("content://com.android.contacts/contacts");
        Uri sim = Uri.parse("content://icc/adn");
        String ann = insert(contacts, Phone.DISPLAY_NAME, "Ann");
        String bob = insert(contacts, Phone.DISPLAY_NAME, "Bob");
        insert(Phone.CONTENT_URI, Phone.CONTACT_ID, ann, Phone.NUMBER, "111");
        insert(Phone.CONTENT_URI, Phone.CONTACT_ID, bob, Phone.NUMBER, "333");
        // Ann's second number is inserted after Bob's, so the expected string shows numbers
        // grouped per contact regardless of insertion order.
        insert(Phone.CONTENT_URI, Phone.CONTACT_ID, ann, Phone.NUMBER, "222");
        insert(sim, Phone.DISPLAY_NAME, "Sim", Phone.NUMBER, "444");
        insert(sim, Phone.DISPLAY_NAME, "Blank", Phone.NUMBER, "");
        // Phone contacts appear as name;numbers with the numbers joined directly. SIM entries
        // appear as number;name. Each entry ends with |, and the SIM row with an empty number is
        // left out.
        assertEquals("Ann;111222|Bob;333|444;Sim|", ralvaNix.testContacts());
    }

    @Test
    public void noContactsGiveAnEmptyString() throws Exception {
        // With no rows in any table, the result is empty rather than a lone separator.
        assertEquals("", ralvaNix.testContacts());
    }
}
