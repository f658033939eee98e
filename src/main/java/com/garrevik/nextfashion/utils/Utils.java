/*
 * Static helpers for an Android app: modal dialogs, a progress indicator, menu visibility,
 * shared-preference storage, random digit strings, date-string conversion and quantity formatting.
 * Every dialog helper, the progress overloads and most preference helpers read the static context
 * field, so it must be assigned before they are called. The three showProgress overloads share one
 * static ProgressDialog that is built on demand and cleared when dismissed. The date converters
 * try fixed patterns in a set order and return "" when none parse.
 */
package com.garrevik.nextfashion.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garrevik.nextfashion.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.xmlpull.v1.XmlPullParserFactory;

public class Utils {

    /**
     * Read by every dialog, progress and preference helper except getSharedPreferences(Context);
     * dialogs are built against whatever context is stored at call time.
     */
    public static Context context;
    /**
     * The single progress dialog shared by all showProgress overloads; null means none has been
     * built yet or the last one was dismissed.
     */
    public static ProgressDialog dialog;
    /**
     * Digits only and no zero, so getRandomString output never contains '0'.
     */
    private static final String ALLOWED_CHARACTERS ="123456789";
    private XmlPullParserFactory xmlFactoryObject;

    public Utils() {
        super();
    }

    /**
     * Builds the list dialog but does not show it, so the caller must call show(). resources is an
     * array resource id whose entries become the items, and the listener receives the tapped
     * index. Returns null if building throws.
     */
    public static AlertDialog showPickerDialog(int resources, DialogInterface.OnClickListener listener) {
        AlertDialog ret = null;
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle("Seleccionar").setItems(resources, listener);
            ret = dialog.create();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    public static void showProgress(boolean show) {
        if (show)
            Log.d("Progress", "VISIBLE");
        else
            Log.d("Progress", "GONE");
        try {
            // Built lazily. A hide call when no dialog exists still builds one here and keeps it
            // stored unshown, ready for the next show.
            if (dialog == null) {
                dialog = new ProgressDialog(context);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }
            if (show) {
                dialog.show();
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    // Clearing the field makes the next show build a fresh dialog instead of
                    // re-showing a dismissed one.
                    dialog = null;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike the first overload, the message is applied on every call. Calling with show=true and
     * new text changes the text of a dialog that is already visible.
     */
    public static void showProgress(boolean show, String message) {
        if (show)
            Log.d("Progress", "VISIBLE");
        else
            Log.d("Progress", "GONE");
        try {
            if (dialog == null) {
                dialog = new ProgressDialog(context);
                dialog.setMessage(message);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            } else {
                dialog.setMessage(message);
            }
            if (show) {
                dialog.show();
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The resource string is resolved only when the dialog is created; if one already exists, it
     * keeps its current message. This overload writes no log line.
     */
    public static void showProgress(boolean show, int messageId) {
        try {
            if (dialog == null) {
                dialog = new ProgressDialog(context);
                dialog.setMessage(context.getResources().getString(messageId));
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }
            if (show){
                dialog.show();
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logs the resolved text at error level before showing. The title is the literal "error" and
     * the OK listener is empty, so the button only closes the dialog.
     */
    public static void showErrorDialog(int messageId) {
        try {
            Log.e("Error", context.getString(messageId));
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle("error");
            dialog.setMessage(messageId).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.create().show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The caller's listener runs on OK; a null listener gives an OK button that only closes the
     * dialog.
     */
    public static void showInfoDialog(int messageId, DialogInterface.OnClickListener listener) {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle("info");
            dialog.setMessage(messageId).setPositiveButton(android.R.string.ok, listener);
            dialog.create().show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as the overload above, but the title comes from a resource id and the message is plain
     * text.
     */
    public static void showInfoDialog(int titleId, String message, DialogInterface.OnClickListener listener) {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(titleId);
            dialog.setMessage(message).setPositiveButton(android.R.string.ok, listener);
            dialog.create().show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The title is the app-name resource, unlike the fixed "error" title of the int overload, and
     * nothing is logged.
     */
    public static void showErrorDialog(String message) {
        try {

            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(R.string.app_name);
            dialog.setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.create().show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Puts a single-line text field in a vertical LinearLayout as the dialog's custom view, below
     * the message. The dialog is not cancelable, so a back press does not close it; only the
     * buttons do.
     */
    public static void showInputDialog(int title, int message, int positive, DialogInterface.OnClickListener listener) {
        try {
            EditText input = new EditText(context);
            // The listener finds the typed text through the dialog by this id.
            input.setId(android.R.id.edit);
            input.setSingleLine(true);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            int mar = 10;
            // Margins are raw pixels, so the 10-pixel side inset is not scaled for screen density.
            lp.setMargins(mar, 0, mar, 0);
            input.setLayoutParams(lp);
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            LinearLayout mylayout = new LinearLayout(context);
            mylayout.setOrientation(LinearLayout.VERTICAL);
            mylayout.addView(input, lp);
            dialog.setTitle(title);
            dialog.setCancelable(false);
            // The negative label is the literal "Cancelar" and its listener is empty. The caller's
            // listener is attached only to the positive button.
            dialog.setMessage(message).setPositiveButton(positive, listener).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.setView(mylayout);
            dialog.create().show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows no text field. Both button labels and both listeners come from the caller, and a back
     * press does not close the dialog.
     */
    public static void showInputYNDialog(int title,String message, int positive, int negative, DialogInterface.OnClickListener positiveClick, DialogInterface.OnClickListener negativeClick) {
        try {

            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(title);
            dialog.setCancelable(false);
            dialog.setMessage(message).setPositiveButton(positive, positiveClick).setNegativeButton(negative, negativeClick);
            dialog.create().show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as the int-message overload, except that the message is a String.
     */
    public static void showInputDialog(int title,String message, int positive, DialogInterface.OnClickListener listener) {
        try {
            EditText input = new EditText(context);
            // The listener finds the typed text through the dialog by this id.
            input.setId(android.R.id.edit);
            input.setSingleLine(true);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            int mar = 10;
            lp.setMargins(mar, 0, mar, 0);
            input.setLayoutParams(lp);
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            LinearLayout mylayout = new LinearLayout(context);
            mylayout.setOrientation(LinearLayout.VERTICAL);
            mylayout.addView(input, lp);
            dialog.setTitle(title);
            dialog.setCancelable(false);
            dialog.setMessage(message).setPositiveButton(positive, listener).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.setView(mylayout);
            dialog.create().show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * There is no try/catch here, unlike the other dialog helpers, so exceptions reach the caller.
     * The dialog is shown at once, and the listener receives the tapped item's index.
     */
    public static void showPickerDialog(int title, CharSequence[] resources, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title).setItems(resources, listener);
        dialog.create().show();
    }

    /**
     * The caller supplies the positive label and listener, while "Cancelar" only closes the
     * dialog. A back press does not dismiss it.
     */
    public static void showYesNotDialog(int title,String message, int positive, DialogInterface.OnClickListener listener) {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(title);
            dialog.setCancelable(false);
            dialog.setMessage(message).setPositiveButton(positive, listener).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.create().show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The tag is the simple class name of the object passed in, and the message is logged at
     * verbose level; the String overload logs at debug level instead.
     */
    public static void debugMsg(Object classHeader, String data) {
        Log.v(classHeader.getClass().getSimpleName(), data);
    }

    public static void debugMsg(String classHeader, String data) {
        Log.d(classHeader, data);
    }

    public static void showTopItemMenu(int item, Menu menu, MenuInflater inflater, int itemId) {
    }

    /**
     * Hides every item, then shows the listed ids, so the result depends only on items and not on
     * earlier visibility. Example: a menu holding ids A, B and C with items {B} leaves only B
     * visible. An id absent from the menu makes findItem return null, which throws
     * NullPointerException after the hide pass has already run.
     */
    public static void showMenu(Menu menu, MenuInflater inflater, int... items) {

        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
        for (int i = 0; i < items.length; i++) {
            menu.findItem(items[i]).setVisible(true);
        }
    }

    /**
     * Uses the same private-mode (0) file "PREFERENCES_KEY" that loadPreference and the unnamed
     * getSharedPreferences overloads read. commit() writes synchronously before returning.
     */
    public static void savePreference(String key, String value) {
        SharedPreferences pref = Utils.context.getSharedPreferences("PREFERENCES_KEY", 0);
        SharedPreferences.Editor ednew = pref.edit();
        ednew.putString(key, value);
        ednew.commit();
    }

    public static String loadPreference(String key) {
        SharedPreferences pref = Utils.context.getSharedPreferences("PREFERENCES_KEY", 0);
        // Returns null when the key was never saved.
        return pref.getString(key, null);
    }


    public static SharedPreferences getSharedPreferences() {
        SharedPreferences pref = Utils.context.getSharedPreferences("PREFERENCES_KEY", 0);
        return pref;
    }

    /**
     * Reaches the shared file through the given context, so the static context need not be set.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        SharedPreferences pref = context.getSharedPreferences("PREFERENCES_KEY", 0);
        return pref;
    }

    /**
     * Opens private-mode preferences under any file name, separate from the "PREFERENCES_KEY"
     * file.
     */
    public static SharedPreferences getSharedPreferences(String keyname) {
        SharedPreferences pref = Utils.context.getSharedPreferences(keyname, 0);
        return pref;
    }

    /**
     * Each character is picked independently from the nine digits with non-cryptographic Random.
     * Length 3 allows 9^3 = 729 outcomes, and length 0 returns "". A negative length makes the
     * StringBuilder constructor throw NegativeArraySizeException.
     */
    public static String getRandomString(int stringLength){
        Random rand = new Random();
        StringBuilder sb = new StringBuilder(stringLength);

        for(int i = 0; i < stringLength; i++){
            int randIndex = rand.nextInt(ALLOWED_CHARACTERS.length());
            sb.append(ALLOWED_CHARACTERS.charAt(randIndex));
        }
        return sb.toString();
    }


    public static void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // A forced show keeps the keyboard up until it is hidden explicitly.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }


    /**
     * Tries three input patterns in a fixed order: ISO with a time part, then dd/MM/yyyy, then
     * dd-MM-yyyy, and always writes yyyy-MM-dd. The first pattern that parses wins, so reordering
     * them changes the results. parse() stops once the pattern is satisfied, so trailing text
     * after the seconds is ignored. The first two patterns are lenient, so out-of-range fields roll
     * over instead of failing; dd-MM-yyyy is strict, so a date-only ISO "2026-12-17" gives "".
     */
    public static String getFechaStringSubmitMode(String fecha){

        String ret = "";
        // Null or empty input returns "" without any parsing.
        if (fecha!=null && fecha.length()!=0){
            // Only dates with separators are converted; anything else yields ""
            if (fecha.contains("-") || fecha.contains("/")){
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    Date date = format.parse(fecha);
                    format.applyPattern("yyyy-MM-dd");
                    ret = format.format(date);

                }catch (ParseException ex){
                    try {
                        // This step is lenient: "31/02/2020" rolls over to the 2nd of March (2020
                        // has a 29-day February) and is returned as "2020-03-02".
                        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                        Date date = format.parse(fecha);
                        format.applyPattern("yyyy-MM-dd");
                        ret = format.format(date);

                    }catch (ParseException ex1){
                        try {
                            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                            format.setLenient(false);
                            Date date = format.parse(fecha);
                            format.applyPattern("yyyy-MM-dd");
                            ret = format.format(date);

                        }catch (ParseException ex2){
                        }
                    }
                }

            }
        }else {ret = "";}

        return ret;
    }

    /**
     * Uses the same fallback chain as getFechaStringSubmitMode but writes dd-MM-yyyy, and it also
     * accepts compact digits without separators. Example: "2020-01-31T10:00:00" gives
     * "31-01-2020", and "31/01/2020" fails the first pattern at '/' and also gives "31-01-2020".
     */
    public static String getFechaString(String fecha){
        String ret = "";
        if (fecha!=null && fecha.length()!=0){
            if (fecha.contains("-") || fecha.contains("/")){
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    Date date = format.parse(fecha);
                    format.applyPattern("dd-MM-yyyy");
                    ret = format.format(date);

                }catch (ParseException ex){
                    try {
                        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                        Date date = format.parse(fecha);
                        format.applyPattern("dd-MM-yyyy");
                        ret = format.format(date);

                    }catch (ParseException ex1){
                        try {
                            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                            // Strict for the same reason as in getFechaStringSubmitMode: a
                            // date-only ISO string such as "2020-01-31" fails here and yields "".
                            format.setLenient(false);
                            Date date = format.parse(fecha);
                            format.applyPattern("dd-MM-yyyy");
                            ret = format.format(date);

                        }catch (ParseException ex2){
                        }
                    }
                }

            }else{
                // Without separators, ddMMyy is tried first. The two-digit year is placed in a
                // window running from 80 years before to 20 years after the current date, so
                // "310120" gives "31-01-2020".
                try {
                    SimpleDateFormat format = new SimpleDateFormat("ddMMyy");
                    Date date = format.parse(fecha);
                    format.applyPattern("dd-MM-yyyy");
                    ret = format.format(date);

                }catch (ParseException ex){
                    try {
                        // Reached only when ddMMyy throws; if this also fails, the method returns
                        // "".
                        SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy");
                        Date date = format.parse(fecha);
                        format.applyPattern("dd-MM-yyyy");
                        ret = format.format(date);

                    }catch (ParseException ex1){
                    }
                }
            }
        }else {ret = "";}

        return ret;
    }

    /**
     * The output pattern comes from the caller. An invalid pattern makes applyPattern throw
     * IllegalArgumentException, which is not caught because only ParseException is handled.
     */
    public static String getFechaString(String fecha, String format){
        String ret = "";
        if (fecha!=null && fecha.length()!=0){
            if (fecha.contains("-") || fecha.contains("/")){
                try {
                    SimpleDateFormat f1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    Date date = f1.parse(fecha);
                    f1.applyPattern(format);
                    ret = f1.format(date);

                }catch (ParseException ex){
                    try {
                        SimpleDateFormat f1 = new SimpleDateFormat("dd/MM/yyyy");
                        Date date = f1.parse(fecha);
                        f1.applyPattern(format);
                        ret = f1.format(date);

                    }catch (ParseException ex1){
                        try {
                            // setLenient(false) is not called here, unlike the other two
                            // converters. A date-only ISO string such as "2020-01-31" therefore
                            // parses with its fields rolled over instead of giving "".
                            SimpleDateFormat f1 = new SimpleDateFormat("dd-MM-yyyy");
                            Date date = f1.parse(fecha);
                            f1.applyPattern(format);
                            ret = f1.format(date);

                        }catch (ParseException ex2){
                        }
                    }
                }

            }else{
                try {
                    SimpleDateFormat f1 = new SimpleDateFormat("ddMMyy");
                    Date date = f1.parse(fecha);
                    f1.applyPattern(format);
                    ret = f1.format(date);

                }catch (ParseException ex){
                    try {
                        SimpleDateFormat f1 = new SimpleDateFormat("ddMMyyyy");
                        Date date = f1.parse(fecha);
                        f1.applyPattern(format);
                        ret = f1.format(date);

                    }catch (ParseException ex1){
                    }
                }
            }
        }else {ret = "";}

        return ret;
    }

    /**
     * Commas become dots so "3,5" parses. Text that is not numeric makes parseFloat throw
     * NumberFormatException, which is not caught.
     */
    public static String qtyFormat(String value){
        String ret = "";
        if (value!=null && value.length()>0){
            Float stockfloat = Float.parseFloat(value.replace(",","."));
            String stockfs = "";
            // Whole values print without decimals, so "4,0" gives "4". Other values get exactly
            // two rounded decimals, so "3,456" gives "3.46" and "3,5" gives "3.50".
            if (stockfloat % 1 == 0){
                DecimalFormat df = new DecimalFormat("0");
                df.setMaximumFractionDigits(0);
                stockfs = df.format(stockfloat);
            }else{
                DecimalFormat df = new DecimalFormat("0.00");
                df.setMaximumFractionDigits(2);
                stockfs = df.format(stockfloat);
            }
            // DecimalFormat uses the default locale, which may print a comma separator; it is
            // turned back into a dot here.
            ret = ""+stockfs.replace(",",".");
        }

        return ret;
    }

    /**
     * Example: 4.0f gives "4", and 2.5f gives "2.5" via %s. Values outside int range fail the
     * check because the cast saturates, so 3e9f gives "3.0E9".
     */
    public static String qtyFormat(float qty){
        String ret = "";
        if (qty== (int)qty)
            ret = String.format("%d",(long)qty);
        else
            ret = String.format("%s",qty);
        return ret;
    }

}
