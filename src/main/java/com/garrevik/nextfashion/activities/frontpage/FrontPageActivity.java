/*
 * Builds the main screen: a toolbar that shows the app logo instead of a title, and a tab strip
 * bound to a pager with an orders tab and a travels tab. Creation first stores the activity in the
 * static Utils context, then wires the pager and the tabs. Selecting any tab after the first
 * expands the app bar. The options menu starts a maintenance screen, asks before closing the whole
 * app, or lets the user pick a photo orientation saved in shared preferences. disableTabs and
 * enableTabs swallow or release touches on each tab, and back presses are ignored.
 */
package com.garrevik.nextfashion.activities.frontpage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.garrevik.nextfashion.R;
import com.garrevik.nextfashion.activities.frontpage.tabs.OrdersFragment;
import com.garrevik.nextfashion.activities.frontpage.tabs.TravelsFragment;
import com.garrevik.nextfashion.utils.Utils;

public class FrontPageActivity extends AppCompatActivity{

    private static final String TAG = "FRONT_PAGE_ACT";

    private SectionsPageAdapter sectionsPageAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager viewPager;

    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any Utils call made from this screen, so those calls see this activity in
        // Utils.context.
        Utils.context = this;
        setContentView(R.layout.activity_front_page);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The action bar is the toolbar installed just above, so these calls rely on
        // setSupportActionBar having run first. The logo takes the title's place, and the title is
        // hidden a few lines below.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.nextfashion_logo100);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nextfashion_logo100);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        sectionsPageAdapter = new SectionsPageAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.container);

        tabLayout = findViewById(R.id.tabs);

        // The adapter has to be on the pager before setupWithViewPager, which builds one tab per
        // page from the adapter's page titles.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is orders and position 1 is travels. Moving to travels expands the
                // app bar with animation, so a toolbar collapsed by scrolling comes back into
                // view.
                if (tab.getPosition() > 0) {
                    ((AppBarLayout) findViewById(R.id.appbar)).setExpanded(true, true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_front_page, menu);

        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The super result is ignored; the switch below decides whether the item was handled.
        super.onOptionsItemSelected(item);

        int id = item.getItemId();

        switch (id) {
            case R.id.action_setting:
                // Starts MaintenanceFragment through an explicit intent and passes the boolean
                // extra "mantenimiento" set to true.
                Intent intent=new Intent(FrontPageActivity.this, MaintenanceFragment.class);
                intent.putExtra("mantenimiento", true);
                startActivity(intent);
                return true;

            case R.id.action_token:

                // Builds a confirmation dialog: the positive button closes the app, and the
                // negative one only dismisses the dialog.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle("Desea salir de la aplicación");
                dialogBuilder.setPositiveButton("Salir", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finishAffinity closes this task's activities, and System.exit then ends
                        // the process.
                        finishAffinity();
                        System.exit(0);
                    }
                });
                dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                final AlertDialog dialog = dialogBuilder.create();

                // The dialog's buttons exist only once it is shown, so their colour is set in the
                // show listener rather than right after create().
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).
                                setTextColor(getResources().getColor(R.color.primaryDarkColor));
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).
                                setTextColor(getResources().getColor(R.color.primaryDarkColor));
                    }
                });
                dialog.show();
                return true;
            case R.id.photo_setting:
                // The tapped index maps to degrees. For example, tapping "180º" gives which = 2,
                // which stores 180, and index 0 keeps the default 0.
                final CharSequence[] opciones = {"0º", "90º", "180º", "270º"};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Selecciona una orientación");
                builder.setItems(opciones, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int orientacion = 0;
                        if (which == 3){
                            orientacion = 270;
                        } else if (which == 2){
                            orientacion = 180;
                        } else if (which == 1){
                            orientacion = 90;
                        }
                        SharedPreferences.Editor pref = Utils.getSharedPreferences().edit();
                        pref.putInt("orientacion", orientacion);
                        // commit writes the preference synchronously before the click handler
                        // returns.
                        pref.commit();
                    }
                });
                Utils.getSharedPreferences().getInt("orientacion", 0);
                builder.show();
                return true;

            default:
                // Unhandled menu ids return false, so other handlers may still process them.
                return false;
        }
    }

    /**
     * Adds tabs to the viewPager.
     * @param viewPager pager that receives the tab adapter
     */
    private void setupViewPager(ViewPager viewPager) {
        // The order of addFragment calls fixes the tab positions (orders 0, travels 1) that the
        // tab-selected listener depends on.
        SectionsPageAdapter adapter = new SectionsPageAdapter(getSupportFragmentManager());
        adapter.addFragment(new OrdersFragment(), getString(R.string.orders_title));
        adapter.addFragment(new TravelsFragment(), getString(R.string.travels_title));
        viewPager.setAdapter(adapter);
    }

    // Back navigation is disabled on this screen.
    @Override
    public void onBackPressed() {
    }

    /**
     * The tab strip is the TabLayout's first child, holding one view per tab. Each tab view gets a
     * touch listener that returns true, which consumes taps so they no longer select the tab.
     */
    public void disableTabs() {
        LinearLayout tabStrip = ((LinearLayout)tabLayout.getChildAt(0));
        for(int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    /**
     * Replaces each tab's listener with one that returns false, so touches reach the tab's own
     * handling again.
     */
    public void enableTabs() {
        LinearLayout tabStrip = ((LinearLayout)tabLayout.getChildAt(0));
        for(int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }
    }
}
