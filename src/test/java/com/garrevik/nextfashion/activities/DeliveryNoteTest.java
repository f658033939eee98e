package com.garrevik.nextfashion.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.Spinner;

import com.garrevik.nextfashion.HostSupport;
import com.garrevik.nextfashion.R;
import com.garrevik.nextfashion.activities.frontpage.FrontPageActivity;
import com.garrevik.nextfashion.activities.frontpage.FrontPageTest;
import com.garrevik.nextfashion.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import soapstub.SoapServerStub;

@RunWith(RobolectricTestRunner.class)
public class DeliveryNoteTest {

    /**
     * ScanActivity writes here and the viewer reads here; setUp deletes it, so its presence proves
     * the scan wrote it.
     */
    private static final File PDF = new File("/sdcard/test.pdf");
    private SoapServerStub server;

    @Before
    public void setUp() {
        HostSupport.startProcess();
        server = HostSupport.startServer();
        HostSupport.configureDevice(server);
        HostSupport.driverOnRoute();
        // The device's shared storage and its camera app.
        PDF.getParentFile().mkdirs();
        PDF.delete();
        // Without a resolvable camera app, launchCamera finds no handler and ScanActivity finishes
        // at once.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(HostSupport.context().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @After
    public void tearDown() {
        // Stopped after each test; startServer reuses the same port for the next one.
        server.stop();
    }

    private <T extends Activity> ActivityController<T> follow(Intent intent, Class<T> type) {
        // Checks that the intent names the expected activity, then builds that activity from the
        // same intent so its extras arrive.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The camera app's part: the photo written where the app asked for it. */
    private void takePhoto(ScanActivity scan) throws IOException {
        // Robolectric only records the startActivityForResult call and no camera runs, so this
        // method writes the photo itself.
        ShadowActivity.IntentForResult capture = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // createTempImageFile names its files with the "JPEG_" prefix in the external cache.
        File[] photos = scan.getExternalCacheDir().listFiles((dir, name) -> name.startsWith("JPEG_"));
        // A real 120 by 160 JPEG, because JPEGFactory parses the file when the PDF is built.
        Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(photos[photos.length - 1])) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers RESULT_OK to onActivityResult, which writes the PDF and starts the viewer in
        // the same call.
        shadowOf(scan).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void signedNoteIsScannedShownSentAndAttachedToTheNextOrderUpdate() throws IOException {
        FrontPageActivity front = Robolectric.buildActivity(FrontPageActivity.class).setup().get();
        ListView table = FrontPageTest.ordersShowing(front, "ENR,ENR,MEP,RER,RCR");
        // Row 1 opens the second order; swiping right then steps back to the first, P-1001.
        table.getAdapter().getView(1, null, table).findViewById(R.id.custom_grid_row).performClick();
        AlertDialog card = ShadowAlertDialog.getLatestAlertDialog();
        // Lets the dialog draw before touch events are sent to it.
        HostSupport.settle();
        FrontPageTest.swipe(card, R.id.ch_layout, false);
        assertEquals("P-1001", ((android.widget.TextView) card.findViewById(R.id.id_cita)).getText().toString());

        card.findViewById(R.id.photo_button).performClick();
        // The photo button stores the card's document number under "NDoc", which the attachment
        // name below is built from.
        assertEquals("P-1001", HostSupport.prefs().getString("NDoc", ""));
        ScanActivity scan = follow(shadowOf(front).getNextStartedActivity(), ScanActivity.class).get();
        takePhoto(scan);

        // The first five bytes of any PDF file are the "%PDF-" header.
        assertTrue(new String(Files.readAllBytes(PDF.toPath()), 0, 5, StandardCharsets.ISO_8859_1).equals("%PDF-"));
        PDFViewActivity viewer = follow(shadowOf(scan).getNextStartedActivity(), PDFViewActivity.class).get();
        // The viewer's title is the path followed by the page counter, 1 of 1 for the single
        // scanned page.
        assertEquals("/sdcard/test.pdf 1 / 1", viewer.getTitle().toString());

        viewer.findViewById(R.id.enviar).performClick();
        // The send runs off the main thread; waitFor keeps the looper going until "isattch" turns
        // "Y".
        HostSupport.waitFor("attachment", () -> "Y".equals(HostSupport.prefs().getString("isattch", "")));
        String attachment = HostSupport.prefs().getString("Path2", "");
        assertTrue(attachment.startsWith("/anexos/P-1001/Conforme Entrega PEDIDO N P-1001_"));
        assertEquals(attachment, server.value("//Anexos/Anexo/@Path"));

        ((Spinner) card.findViewById(R.id.spinner)).setSelection(4);
        HostSupport.settle();
        // The spinner change above gives the card a new state, so the OK button sends an update
        // rather than being refused.
        card.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HostSupport.waitFor("update", () -> "MEN".equals(server.value("//Ordenes/Servicio[DocEntry='101']/EstadoPedido")));
        // The order's AttachmentEntry proves the update carried the attachment stored by the send.
        assertEquals(attachment, server.value("//Ordenes/Servicio[DocEntry='101']/AttachmentEntry"));
    }

    /**
     * Writes the given bytes as the PDF and stores the document number and an earlier Path.
     * startProcess cleared Utils.context, so it is set here the way the earlier screens would set
     * it.
     */
    private PDFViewActivity viewerOf(byte[] file) throws IOException {
        Files.write(PDF.toPath(), file);
        HostSupport.prefs().edit().putString("NDoc", "P-1001").putString("Path", "/anexos/anterior/").commit();
        Utils.context = HostSupport.context();
        return Robolectric.buildActivity(PDFViewActivity.class).setup().get();
    }

    @Test
    public void refusedDocumentClearsThePath() throws IOException {
        // Bytes that are not a PDF at all.
        PDFViewActivity viewer = viewerOf("no es un pdf".getBytes(StandardCharsets.UTF_8));

        viewer.findViewById(R.id.enviar).performClick();

        HostSupport.waitFor("refusal", () -> HostSupport.prefs().getString("Path", "").isEmpty());
        assertEquals("", server.value("//Documentos/Documento/@File"));
    }

    @Test
    public void timeoutsAreRetriedOnceThenReported() throws Exception {
        // The smallest bytes with a PDF header and end marker.
        PDFViewActivity viewer = viewerOf("%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1));
        server.stop();
        Map<String, Integer> calls = new ConcurrentHashMap<>();
        HttpServer unreachable = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), server.port()), 0);
        unreachable.createContext(SoapServerStub.PATH, exchange -> {
            String action = exchange.getRequestHeaders().getFirst("SOAPAction");
            String method = action.substring(action.lastIndexOf('/') + 1).replace("\"", "");
            calls.merge(method, 1, Integer::sum);
            // Every method answers with a Result starting with "ERROR connect timed out".
            byte[] body = ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><" + method
                    + "Response><" + method + "Result>ERROR connect timed out</" + method + "Result></" + method
                    + "Response></s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        unreachable.start();
        try {
            viewer.findViewById(R.id.enviar).performClick();

            // Each method is expected twice: the first try and one retry.
            HostSupport.waitFor("retries", () -> calls.getOrDefault("GuardarDocumentoPDF", 0) == 2
                    && calls.getOrDefault("EliminarDocumentoPDF", 0) == 2);
            // After settling, the counts must still be exactly 2, so there was no third try.
            HostSupport.settle();
            assertEquals(2, (int) calls.get("GuardarDocumentoPDF"));
            assertEquals(2, (int) calls.get("EliminarDocumentoPDF"));
        } finally {
            // stop(0) frees the port at once, even when an assertion failed.
            unreachable.stop(0);
        }
    }
}
