/*
 * Base fragment for the spreadsheet screens. It swaps fragments into the activity's content area,
 * shows a blocking OK/Cancel dialog titled with the app name, and builds bold single-line header
 * cells sized from a SpreadSheetColumn.
 */
package com.garrevik.nextfashion.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrevik.nextfashion.R;

public class BaseSpreadSheetFragment extends Fragment {
    String className = getClass().getSimpleName();
    private String title="";

    /**
     * Super is not called and the bundle is left untouched, so this class adds nothing to the
     * saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        // do nothing
    }

    public void openFragment( Fragment fragment, boolean addToStack ) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // android.R.id.content is the activity's root content container, so the new fragment
        // replaces whatever fragments were added there.
        fragmentTransaction.replace( android.R.id.content, fragment );
        // Without the back stack entry, Back cannot undo the replace.
        if( addToStack ) fragmentTransaction.addToBackStack( null );
        fragmentTransaction.commit();
    }

    //Getter & Setter
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    
    public void showMsg( String msg, DialogInterface.OnClickListener diclOnOkClick, DialogInterface.OnClickListener diclOnCancelClick) {
        AlertDialog.Builder b = new AlertDialog.Builder(getContext());
        b.setTitle(R.string.app_name);
        b.setMessage(msg);
        // The dialog closes only through its buttons; a null listener still dismisses it without
        // other action.
        b.setCancelable(false);

        b.setPositiveButton(android.R.string.ok, diclOnOkClick);
        b.setNegativeButton(android.R.string.cancel, diclOnCancelClick);

        b.show();
    }

    protected TextView createTitleView(LayoutInflater li, SpreadSheetColumn ssc) {
        TextView title = new TextView( li.getContext() );
        title.setBackgroundResource( R.drawable.box_title_cell );
        title.setTextColor( getResources().getColor( R.color.spreadsheet_title_cell_font) );
        title.setTypeface( title.getTypeface(), Typeface.BOLD);
        title.setPadding( 5, 5, 5, 5 );

        // Width is the column's computed width in pixels; height follows the text.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams( ssc.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.setMargins( 0, 0, 0, 0);
        llp.gravity = Gravity.LEFT;
        title.setLayoutParams( llp );

        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        title.setText( ssc.getTitle() );

        return title;
    }    
}
