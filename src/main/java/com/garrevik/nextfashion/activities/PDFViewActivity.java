/*
 * Shows a PDF read from a fixed storage path and, when the send button is pressed, uploads it as
 * Base64 and asks for a named file to be deleted. init wires the button and calls
 * displayFromSdcard, which reads the bytes, fills base64Pdf and loads the viewer; the page and
 * load listeners then update the title and log bookmarks. Pressing send starts deleteFichero and
 * then sendFotoRequeste. A successful send parses the reply into attachments, whose first entry
 * getAtachment needs. State passes between these steps through the attachments field and
 * SharedPreferences entries NDoc, atras, Path, Path2 and isattch.
 */
package com.garrevik.nextfashion.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.garrevik.nextfashion.Constantes;
import com.garrevik.nextfashion.R;
import com.garrevik.nextfashion.communication.api.ApiEliminarFichero;
import com.garrevik.nextfashion.communication.api.ApiGetAttach;
import com.garrevik.nextfashion.communication.api.ApiSendPDF;
import com.garrevik.nextfashion.communication.interfaces.OnTaskCompleted;
import com.garrevik.nextfashion.communication.parser.ParserAttch;
import com.garrevik.nextfashion.communication.parser.PdfAtch;
import com.garrevik.nextfashion.utils.Utils;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.shockwave.pdfium.PdfDocument;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class PDFViewActivity extends AppCompatActivity implements OnPageChangeListener, OnLoadCompleteListener {

    PDFView pdfView;
    String filePath;
    /**
     * Zero-based page shown first on load, updated by onPageChanged.
     */
    Integer currentPage = 0;

    Button sendButton;
    /**
     * Base64 text of the PDF bytes, set by displayFromSdcard and uploaded when the button is
     * pressed.
     */
    String base64Pdf;
    /**
     * Parsed reply of the send request; getAtachment reads its first entry, so sendFotoRequeste
     * must have filled it first.
     */
    ArrayList<PdfAtch> attachments;
    String logTag = "PDFViewActivity";

    /**
     * Taken from the launching intent's position extra; stays -1 when the extra is absent.
     */
    int position = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfview);

        init();

    }

    private void init() {
        pdfView =findViewById(R.id.pdfview);

        sendButton = findViewById(R.id.enviar);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences myPrefs = Utils.getSharedPreferences();
                // File name built from the stored NDoc: with NDoc "123" this is "Conforme Entrega
                // PEDIDO N 123", and with no NDoc the name ends in a space.
                String file = "Conforme Entrega PEDIDO N "+myPrefs.getString("NDoc", "");

                // commit writes atras=Y synchronously before either request starts.
                SharedPreferences.Editor prefsEdit = myPrefs.edit();
                prefsEdit.putString("atras", "Y");
                prefsEdit.commit();
                // The delete request starts first, then the upload; a successful delete calls
                // onBackPressed.
                deleteFichero(file, 0);
                sendFotoRequeste(base64Pdf, 0);
            }
        });

        Intent i = getIntent();
        position = i.getIntExtra("position", -1);

        displayFromSdcard();
    }

    // Always encodes an empty buffer; the file is not read
    private String encodeImage(File filepath) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    private void displayFromSdcard() {
        // The path is fixed; nothing from the intent selects the file.
        filePath = "/sdcard/test.pdf";

        File file = new File(filePath);

        Path path = Paths.get(filePath);

        byte[] data = new byte[0];

        // If the read throws, data keeps its empty initial array, so base64Pdf becomes the
        // encoding of zero bytes.
        try {
            data = Files.readAllBytes(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            Files.write(path, data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        base64Pdf = Base64.encodeToString(data, Base64.DEFAULT);

        Log.e("File path",file.getAbsolutePath());
        // The viewer loads the file itself, not base64Pdf; this activity receives the page-change
        // and load-complete events, and paging is vertical.
        pdfView.fromFile(file)
                .defaultPage(currentPage)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(new DefaultScrollHandle(this))
                .load();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        this.currentPage = page;
        // page is zero-based, so page 0 of 5 shows as "/sdcard/test.pdf 1 / 5".
        setTitle(String.format("%s %s / %s", filePath, page + 1, pageCount));
    }

    @Override
    public void loadComplete(int nbPages) {
        pdfView.getDocumentMeta();

        // Logs the whole outline once the document has loaded, with top-level entries prefixed by
        // one dash.
        printBookmarksTree(pdfView.getTableOfContents(), "-");

    }

    /**
     * Walks the outline depth-first, and each level adds a dash to sep: a child of a top-level
     * bookmark logs with "--", a grandchild with "---". An empty list logs nothing.
     */
    public void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep) {
        for (PdfDocument.Bookmark b : tree) {

            Log.e(logTag, String.format("%s %s, p %d", sep, b.getTitle(), b.getPageIdx()));

            if (b.hasChildren()) {
                printBookmarksTree(b.getChildren(), sep + "-");
            }
        }
    }

    private void sendFotoRequeste(final String base64Pdf, final int attemp) {

        ApiSendPDF tokenRequest = new ApiSendPDF(this, new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(Object result) {

                Utils.debugMsg(this, "onTaskFail id_message_error");
                Utils.showProgress(false);

                // Strips the PDF tags from the reply: "<PDF>abc</PDF>" becomes "abc", which is
                // stored as Path.
                String portlineanueva = result.toString().replaceAll("</PDF>", "");
                String lportlineanueva = portlineanueva.replaceAll("<PDF>","");

                SharedPreferences myPrefs = Utils.getSharedPreferences();
                String docNumber =  myPrefs.getString("NDoc", "");

                SharedPreferences.Editor prefsEdit = myPrefs.edit();
                // The parser gets the raw reply with its tags still in place.
                ParserAttch parser = new ParserAttch(result.toString());
                attachments = parser.parse();

                prefsEdit.putString("Path", lportlineanueva);
                prefsEdit.putString("atras", "Y");
                prefsEdit.commit();
                // The first attachment is read without a size check, so an empty parse result
                // throws here; the attachment for the NDoc document is fetched only when its
                // enviar flag is not N.
                if(!attachments.get(0).getEnviar().equals("N")) {
                    getAtachment(docNumber, 0);

                }
                // Shown after every successful send, whether or not the attachment is fetched.
                Utils.showErrorDialog("No olvide enviar la linea");
            }

            @Override
            public void onTaskFail(Context context, int id_message_error) {
                Utils.debugMsg(this, "onTaskFail id_message_error");
                Utils.showProgress(false);
                Utils.showErrorDialog(id_message_error);

                SharedPreferences myPrefs = Utils.getSharedPreferences();
                SharedPreferences.Editor prefsEdit = myPrefs.edit();
                // Clears Path on failure so no value from an earlier send remains.
                prefsEdit.putString("Path", "");
                prefsEdit.commit();

            }

            @Override
            public void onTaskFail(Context context, String customError) {
                Utils.debugMsg(this, "onTaskFail customError");
                Utils.showProgress(false);
                Utils.showErrorDialog(customError);

                SharedPreferences myPrefs = Utils.getSharedPreferences();
                SharedPreferences.Editor prefsEdit = myPrefs.edit();
                prefsEdit.putString("Path", "");
                prefsEdit.commit();
            }

            @Override
            public void onTaskTimeout(int attempt, Context context, ArrayList<String> params) {
                // With MAX_TIMEOUTS at 1, a timeout at attempt 0 resends once at attempt 1, and a
                // timeout on that resend shows the timeout dialog.
                if (attempt < Constantes.MAX_TIMEOUTS) {
                    sendFotoRequeste(base64Pdf, attempt + 1);
                } else {
                    Utils.showErrorDialog(context.getString(R.string.timeout));
                    Utils.showProgress(false);
                }
            }
        }, base64Pdf, attemp);

        tokenRequest.execute();
    }
    /**
     * The request is built from the first attachment's file and path, so this runs only after a
     * successful send has filled attachments; the file argument here is the NDoc number.
     */
    private void getAtachment(final String file, final int attemp) {

        ApiGetAttach tokenRequest = new ApiGetAttach(this, new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(Object result) {

                Utils.debugMsg(this, "onTaskFail id_message_error");
                Utils.showProgress(false);
                String res = result.toString();
                // The first two characters hold the status, so a reply shorter than two characters
                // makes substring throw.
                String body = res.substring(0,2);
                SharedPreferences myPrefs = Utils.getSharedPreferences();
                SharedPreferences.Editor prefsEdit = myPrefs.edit();
                int tot = res.length();
                if (body.equals("OK")) {
                    // Skips the status and one separator character: "OK|abc" gives "abc". A reply
                    // of exactly "OK" throws, since index 3 is past its length.
                    String portlineanueva =res.substring(3, tot);

                    prefsEdit.putString("Path2", portlineanueva);
                    prefsEdit.putString("isattch", "Y");
                }else{
                    // Any other status clears Path2 and leaves isattch unchanged.
                    prefsEdit.putString("Path2", "");
                }
                prefsEdit.commit();
            }

            @Override
            public void onTaskFail(Context context, int id_message_error) {
                Utils.debugMsg(this, "onTaskFail id_message_error");
                Utils.showProgress(false);
                Utils.showErrorDialog(id_message_error);

                SharedPreferences myPrefs = Utils.getSharedPreferences();
                SharedPreferences.Editor prefsEdit = myPrefs.edit();
                // Failures here clear Path, not Path2.
                prefsEdit.putString("Path", "");
                prefsEdit.commit();

            }

            @Override
            public void onTaskFail(Context context, String customError) {
                Utils.debugMsg(this, "onTaskFail customError");
                Utils.showProgress(false);

                SharedPreferences myPrefs = Utils.getSharedPreferences();
                SharedPreferences.Editor prefsEdit = myPrefs.edit();
                prefsEdit.putString("Path", "");
                prefsEdit.commit();
                String not_atch="AVISO No hay imagenes para guardar.";

                // The no-images notice is dropped silently; any other message is shown as an
                // error.
                if(customError.equals(not_atch)) {

                } else {
                    Utils.showErrorDialog(customError);
                }

            }

            @Override
            public void onTaskTimeout(int attempt, Context context, ArrayList<String> params) {
                if (attempt < Constantes.MAX_TIMEOUTS) {
                    // Same retry rule as the send request, with the same document number.
                    getAtachment(file, attempt + 1);
                } else {
                    Utils.showErrorDialog(context.getString(R.string.timeout));
                    Utils.showProgress(false);
                }
            }
        }, file, attachments.get(0).getFile(), attachments.get(0).getPath(), attemp);

        tokenRequest.execute();
    }
    /**
     * Asks for deletion of the given file name. On success the activity closes through
     * onBackPressed; failures show a dialog, except for the no-images notice.
     */
    private void deleteFichero(final String file, final int attemp) {

        ApiEliminarFichero tokenRequest = new ApiEliminarFichero(this, new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(Object result) {

                onBackPressed();
            }

            @Override
            public void onTaskFail(Context context, int id_message_error) {
                Utils.debugMsg(this, "onTaskFail id_message_error");
                Utils.showProgress(false);
                Utils.showErrorDialog(id_message_error);

            }

            @Override
            public void onTaskFail(Context context, String customError) {
                Utils.debugMsg(this, "onTaskFail customError");
                Utils.showProgress(false);
                String not_atch="AVISO No hay imagenes para guardar.";

                if(customError.equals(not_atch)) {

                } else {
                    Utils.showErrorDialog(customError);
                }

            }

            @Override
            public void onTaskTimeout(int attempt, Context context, ArrayList<String> params) {
                if (attempt < Constantes.MAX_TIMEOUTS) {
                    // Retries under the same MAX_TIMEOUTS rule, with the same file name.
                    deleteFichero(file, attempt + 1);
                } else {
                    Utils.showErrorDialog(context.getString(R.string.timeout));
                    Utils.showProgress(false);
                }
            }
        }, file, attemp);

        tokenRequest.execute();
    }
}
