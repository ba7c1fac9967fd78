/*
 * Tablet-only screen that hosts the discounts content fragment under a custom action bar with
 * breadcrumbs. onCreate closes the activity on phones, then sets up the layout and action bar and
 * keeps the breadcrumb view. onPostResume installs a DiscountsTabletFragment in the content
 * container unless one is already there, and sets the breadcrumb base to the discounts string.
 * Back presses pop fragment back-stack entries before the default behaviour runs, and the home
 * button finishes outright. On tablets, both setTitle overloads write into the custom action-bar
 * text.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.ui.FragmentBreadCrumbs;
import ru.raltenor.discounts.ux.base.BaseDashbordActivity;

public class DiscountsTabletActivity extends BaseDashbordActivity {

    public static void start(Context context){
        context.startActivity(new Intent(context,DiscountsTabletActivity.class));
    }

    private static final String TAG = DiscountsTabletActivity.class.getSimpleName();

    private FragmentBreadCrumbs breadCrumbs;

    @Override
    public void onBackPressed(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Nested fragment screens are undone one entry at a time; the activity closes only when
        // the back stack is empty.
        if(fragmentManager.getBackStackEntryCount()>0){
            fragmentManager.popBackStack();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return after finishWithMessage keeps the layout and action bar setup from running
        // for an activity that is finishing.
        if(isPhone()) {
            finishWithMessage("Is not phone activity");
            return;
        }
        setContentView(R.layout.activity_discountstablet);
        getSupportActionBar().setCustomView(R.layout.actionbar_dashbord_items);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_empty);
        // Re-setting the current title routes it through the overridden setTitle below, so on
        // tablets it lands in the custom view set just above.
        setTitle(getTitle());

        // Kept for onPostResume, which sets its base item when the default fragment is installed.
        breadCrumbs = (FragmentBreadCrumbs)findViewById(R.id.fragmentBreadCrumbs);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onHomeClicked() {
        finish();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                FragmentManager fragmentManager = getSupportFragmentManager();

                //Set default discounts fragment
                if(!(fragmentManager.findFragmentById(R.id.fragment_Content) instanceof  DiscountsTabletFragment)){
                    // The instanceof check keeps an existing discounts fragment, for example one
                    // restored by the fragment manager, from being replaced on every resume.
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    DiscountsTabletFragment discountsTabletFragment = DiscountsTabletFragment.newInstance();
                    fragmentTransaction.replace(R.id.fragment_Content,discountsTabletFragment);
                    fragmentTransaction.commit();
                    breadCrumbs.setBaseItemName(R.string.skidki);
                }
            }
        });


    }

    @Override
    public void setTitle(CharSequence title) {
        if(isTablet()){
            // The custom view comes from the layout set in onCreate; if it lacks this text view,
            // the title is silently dropped.
            TextView tvActionBarProgress = (TextView)getSupportActionBar().getCustomView().findViewById(R.id.tv_actionBarProgress);
            if(tvActionBarProgress!=null){
                tvActionBarProgress.setText(title);
            }
        }else {
            super.setTitle(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        if(isTablet()){
            TextView tvActionBarProgress = (TextView)getSupportActionBar().getCustomView().findViewById(R.id.tv_actionBarProgress);
            if(tvActionBarProgress!=null){
                tvActionBarProgress.setText(titleId);
            }
        }else {
            super.setTitle(titleId);
        }
    }
}
