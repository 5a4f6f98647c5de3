/*
 * Activity that lets the user pick a feedback category and carries a screenshot path on to the
 * next screen. The path arrives in a nested Bundle under ACTIVITY_COMMUNICATION_BUNDLE_KEY, both
 * at creation and when a new intent is delivered, and is stored in SCREENSHOT_PATH for the
 * listeners. Picking position 7 opens the app list, and any other position opens
 * FeedbackEditorViewActivity with the category label, its key and the path. Cancel deletes the
 * screenshot file through Util and closes the screen.
 */
package com.melrolia.customerfeedback.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.melrolia.customerfeedback.R;
import com.melrolia.customerfeedback.debug.DBLog;
import com.melrolia.customerfeedback.utils.Util;

public class CategorySelectorViewActivity extends ActivityBase {
    private final String TAG = "CategorySelectorViewActivity";
    /**
     * Null when the launching intent had no communication bundle. It is then passed on as null to
     * the editor and to the delete call.
     */
    private String SCREENSHOT_PATH;
    // activity component
    private ListView CategoryListView = null;

    private Button CancelButton = null;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action-bar feature has to be requested before setContentView, which Android
        // enforces, and the getActionBar calls below depend on the action bar being present.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_category_selector_view);
        getActionBar().setTitle(getResources().getString(R.string.app_name));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Get screenshot path
        Bundle activity_communication_bundle = getIntent()
                .getBundleExtra("ACTIVITY_COMMUNICATION_BUNDLE_KEY");

        if (activity_communication_bundle != null) {
            SCREENSHOT_PATH = activity_communication_bundle
                    .getString("SCREENSHOT_PATH");
        }

        initComponents();
    }

    /**
     * Runs when an existing instance receives a new intent instead of being recreated. It resets
     * the layout, reads the new path and rewires the views; the title here uses category_selector
     * while onCreate uses app_name.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setContentView(R.layout.activity_category_selector_view);
        getActionBar().setTitle(getResources().getString(R.string.category_selector));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Get screenshot path
        Bundle activity_communication_bundle = intent
                .getBundleExtra("ACTIVITY_COMMUNICATION_BUNDLE_KEY");

        if (activity_communication_bundle != null) {
            SCREENSHOT_PATH = activity_communication_bundle
                    .getString("SCREENSHOT_PATH");
        }

        initComponents();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returning true without inflating anything gives an empty options menu, while the home arrow
     * is still handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Must run after setContentView because it looks up views in the current layout. Each call
     * builds a fresh adapter from the category_items array.
     */
    private void initComponents() {
        this.CategoryListView = (ListView) findViewById(R.id.CategoryListView);
        this.CancelButton = (Button) findViewById(R.id.CancelButton);

        // set the event listener for button
        this.CancelButton.setOnClickListener(CancelButtonClickListener);

        // get category list
        String[] category_items = getResources().getStringArray(
                R.array.category_items);
        this.CategoryListView.setAdapter(new CategorySelectorGridViewAdapter(
                this, category_items));

        // set item event listener
        this.CategoryListView
                .setOnItemClickListener(CategoryGridViewItemClickListener);
    }

    // activity Level function
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                DBLog.d(TAG, "Clicked Back Item on Action Bar");
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // event listener
    private View.OnClickListener CancelButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // delete screenshot file
            Util.delete_screenshotfile(SCREENSHOT_PATH,
                    getApplicationContext());

            // close current activity
            finish();
        }
    };

    /**
     * The position indexes both category_items and category_item_keys, so both arrays must keep
     * the same order and length as the adapter's rows. For example, tapping position 2 sends the
     * third label and the third key.
     */
    private AdapterView.OnItemClickListener CategoryGridViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            final Resources resources = getResources();
            final String CATEGORY_TYPE[] = resources
                    .getStringArray(R.array.category_items);
            final String CATEGORY_TYPE_KEY[] = resources
                    .getStringArray(R.array.category_item_keys);
            DBLog.d(TAG, "OnItemClickListener");
            // Position 7 matches the application-comment icon in the adapter. This branch starts
            // AppListView without passing the screenshot path.
            if(position == 7){//application commentary
                Intent intent = new Intent(CategorySelectorViewActivity.this, AppListView.class);
                startActivity(intent);
            }else{
                DBLog.d(TAG, "AppListView");
                Intent intent = new Intent(CategorySelectorViewActivity.this,
                        FeedbackEditorViewActivity.class);
                
              //initial communication bundle
                Bundle bundle = new Bundle();
                
            
                //add category 
                bundle.putString("CATEGORY_TYPE", CATEGORY_TYPE[position]);
				bundle.putString("CATEGORY_TYPE_KEY", CATEGORY_TYPE_KEY[position]);
				bundle.putString("SCREENSHOT_PATH", SCREENSHOT_PATH);
				intent.putExtra("ACTIVITY_COMMUNICATION_BUNDLE_KEY", bundle);
				
                startActivity(intent);
            }
        }
    };
}
