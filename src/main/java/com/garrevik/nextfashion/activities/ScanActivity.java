/*
 * Takes a camera photo and turns it into a one-page PDF, then opens PDFViewActivity on that PDF.
 * onCreate starts the capture straight away into a temporary JPEG, and keeps its path in
 * mTempPhotoPath. onActivityResult reads that path back once the camera returns. On RESULT_OK,
 * writePdf builds the A4 page at the fixed PDF_PATH before the viewer is started, so the viewer
 * finds the file. Cancelled captures and successful ones both finish this screen; only a failed
 * PDF write keeps it open under an error dialog.
 */
package com.garrevik.nextfashion.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;

import com.garrevik.nextfashion.BitmapUtils;
import com.garrevik.nextfashion.utils.Utils;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes the photo of the signed delivery note with the camera, makes it the one-page PDF that
 * PDFViewActivity shows and sends, and opens PDFViewActivity.
 */
public class ScanActivity extends AppCompatActivity {

    /**
     * onActivityResult compares against this code, so only the camera's answer leads to a PDF.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * FileProvider.getUriForFile needs an authority matching a provider declared in the manifest,
     * or it throws IllegalArgumentException.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.example.android.fileprovider";
    /**
     * The same fixed path the tests read and PDFViewActivity shows; each scan overwrites it.
     */
    private static final String PDF_PATH = "/sdcard/test.pdf";

    /**
     * Written in launchCamera before the camera starts and read in onActivityResult, where the
     * camera has filled the file.
     */
    private String mTempPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No content view is set; the screen exists only to run the capture and PDF steps.
        launchCamera();
    }

    /**
     * Closes the screen when no app takes photos or the photo file cannot be created.
     */
    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = null;
        // resolveActivity returns null when no app handles the capture intent; photoFile then
        // stays null and the check below closes the screen.
        if (intent.resolveActivity(getPackageManager()) != null) {
            try {
                photoFile = BitmapUtils.createTempImageFile(this);
            } catch (IOException e) {
                // The exception is only logged; the null photoFile below is what ends the flow.
                e.printStackTrace();
            }
        }
        if (photoFile == null) {
            finish();
            return;
        }
        mTempPhotoPath = photoFile.getAbsolutePath();
        // The camera app gets a content URI rather than a raw file path, and the write grant below
        // lets it fill that cache file.
        Uri photoURI = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, photoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or any other request code skips the PDF and falls through to
        // finish().
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            try {
                writePdf(mTempPhotoPath, PDF_PATH);
                startActivity(new Intent(this, PDFViewActivity.class));
            } catch (IOException e) {
                e.printStackTrace();
                // showErrorDialog is handed this activity through the static Utils.context. The
                // return then skips finish() so the dialog keeps its window.
                Utils.context = this;
                Utils.showErrorDialog(e.getMessage());
                return;
            }
        }
        finish();
    }

    /**
     * One A4 page with the photo scaled to fit, turned by the orientation chosen on the front page.
     */
    private void writePdf(String photoPath, String pdfPath) throws IOException {
        // PDFBox on Android needs its resource loader set up with a context before documents are
        // built.
        PDFBoxResourceLoader.init(getApplicationContext());
        PDDocument document = new PDDocument();
        try {
            PDPage page = new PDPage(PDRectangle.A4);
            // The saved "orientacion" value, 0 by default and 90 after the menu choice in
            // FrontPageTest, sets the page's display rotation. The image itself is drawn
            // unrotated.
            page.setRotation(Utils.getSharedPreferences(this).getInt("orientacion", 0));
            document.addPage(page);
            PDImageXObject image;
            InputStream in = new FileInputStream(photoPath);
            try {
                // The JPEG bytes are embedded as they are; the finally block closes the stream
                // even when parsing fails.
                image = JPEGFactory.createFromStream(document, in);
            } finally {
                in.close();
            }
            PDRectangle box = page.getMediaBox();
            // Fits the whole image and keeps its aspect ratio. Example: an A4 box of about 595.28
            // by 841.89 points and a 120 by 160 photo give min(4.96, 5.26) = 4.96, so the image is
            // drawn at about 595.28 by 793.7.
            float scale = Math.min(box.getWidth() / image.getWidth(), box.getHeight() / image.getHeight());
            PDPageContentStream content = new PDPageContentStream(document, page);
            // PDF coordinates start at the bottom left, so y = page height minus drawn height puts
            // the image at the top; in the example y is about 48.2.
            content.drawImage(image, 0, box.getHeight() - image.getHeight() * scale,
                    image.getWidth() * scale, image.getHeight() * scale);
            // The content stream must be closed before saving, or the drawing operators are not
            // written into the page.
            content.close();
            document.save(new File(pdfPath));
        } finally {
            // Releases the document even when loading the image or saving fails.
            document.close();
        }
    }
}
