/*
 * Runs the widget's setup screen, listing launchable apps with checkboxes so the user can choose
 * which ones the widget shows. Each time the screen resumes, a background task reloads and sorts
 * the apps and then calls setupList, which builds a fresh adapter over them. The adapter's search
 * filter, the select-all box and row clicks all read or change the same selection sets and flags,
 * and isSelected turns them into each row's check mark. OK writes the chosen apps to the favorites
 * database in the background and returns RESULT_OK with the widget id, while Cancel or Back leaves
 * the cancelled result set in onCreate.
 */
package com.quamelio.myapps;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.quamelio.myapps.cache.AppData;
import com.quamelio.myapps.cache.FavoriteAppsDatabase;
import com.quamelio.myapps.ads.WidgetUtils;
import com.quamelio.myapps.free.R;
import com.quamelio.myapps.gridwidget.GridWidgetUpdater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MyAppsConfigureActivity extends ListActivity {

    /**
     * Shows filteredApps, a subset of the outer apps list, and also acts as the SearchView
     * listener, so every change to the query rebuilds that subset.
     */
    private class AppListAdapter extends BaseAdapter
            implements SearchView.OnCloseListener,SearchView.OnQueryTextListener {

        private final Context context;
        /**
         * Icon size in pixels taken from the unit_60 dimension, used when scaling every row icon.
         */
        private final int iconSize;
        private final int bitmapRound;
        private String filterText = "";
        private List<AppData> filteredApps = new ArrayList<>();

        private AppListAdapter(Context context) {
            this.context = context;
            this.iconSize = context.getResources().getDimensionPixelOffset(R.dimen.unit_60);
            this.bitmapRound = WidgetUtils.getBitmapRound(context);
            // Copies the apps loaded so far; a later reload only appears in a new adapter or after
            // applyFilter runs again.
            filteredApps.addAll(apps);
        }

        /**
         * Case-insensitive substring match on the app name; a null or empty filter restores the
         * full list, and apps with a null name never match a non-empty filter. Example: "MA"
         * becomes "ma" and matches "Gmail".
         */
        private void applyFilter(String filter) {
            filteredApps.clear();
            if (TextUtils.isEmpty(filter)) {
                filteredApps.addAll(apps);
            } else {
                String lowerCaseFilter = filter.toLowerCase();
                for (AppData app : apps)
                    if (app.getAppName() != null && app.getAppName().toLowerCase(Locale.getDefault()).contains(lowerCaseFilter))
                        filteredApps.add(app);
            }
            // Needed so the ListView asks for a new count and rebinds its rows.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return filteredApps.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Position indexes the filtered list, not apps, so it stays correct while a search is
            // active.
            final AppData app = filteredApps.get(position);
            View v = convertView;
            if (app != null) {

                // Inflates and tags a new row only when no recycled view is offered; recycled rows
                // reuse the ViewHolder in their tag.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(android.R.layout.simple_list_item_checked, null);
                    final ViewHolder viewHolder = new ViewHolder();
                    viewHolder.checkedTextView = v.findViewById(android.R.id.text1);
                    // Overwritten again below on every bind, because recycled views move between
                    // apps and onListItemClick reads this field.
                    viewHolder.packageName = app.getPackageName();
                    v.setTag(viewHolder);
                }

                final ViewHolder holder = (ViewHolder) v.getTag();
                // Scales and rounds the icon again on every bind; this code keeps no icon cache.
                Bitmap bmp = WidgetUtils.getScaledAppIcon(context, app.getPackageName(), iconSize);

                bmp = WidgetUtils.makeBorderedRoundIcon(bmp, bitmapRound, context);
                BitmapDrawable bd = new BitmapDrawable(getResources(), bmp);

                holder.checkedTextView.setCompoundDrawablesWithIntrinsicBounds(bd, null, null, null);
                holder.checkedTextView.setText("   " + app.getAppName());
                holder.packageName = app.getPackageName();

                // The check mark comes from the selection model instead of the view, so a recycled
                // row never keeps the check of the app it showed before.
                if (isSelected(app.getPackageName())) {
                    holder.checkedTextView.setChecked(true);
                } else {
                    holder.checkedTextView.setChecked(false);
                }
            } else {
                v = new View(context);
            }
            return v;
        }

        @Override
        public Object getItem(int position) {
            return filteredApps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; no code here uses item ids.
            return 0;
        }

        @Override
        public boolean onClose() {
            // Returning false leaves closing to the SearchView's default handling.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submit is not handled, because filtering already happens on each text change.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Turns a null query into "" so applyFilter restores the full list.
            filterText = TextUtils.isEmpty(newText) ? "" : newText;
            applyFilter(filterText);
            return true;
        }
    }

    private static class ViewHolder {
        private CheckedTextView checkedTextView;
        private String packageName;
    }

    /**
     * The application context, used for resources, services and the database, not for dialogs.
     */
    private Context context;
    private CheckBox selectAllCheckBox;
    private SearchView searchView;
    /**
     * Stays 0 when the intent has no extras, and becomes INVALID_APPWIDGET_ID when the extras lack
     * the id.
     */
    private int widgetId;
    private AppListAdapter adapter;
    /**
     * Selection model: selectedPackages holds explicit picks; deselectedPackages holds exceptions
     * while selectAllExcept is on; selectAll is true only while the select-all box stays ticked.
     */
    private final Set<String> selectedPackages = new HashSet<>();
    private final Set<String> deselectedPackages = new HashSet<>();
    private boolean selectAll = false;
    private boolean selectAllExcept = false;
    private ProgressDialog progressDialog = null;
    /**
     * Empty until the first load in onResume finishes; that task replaces it as a whole.
     */
    private List<AppData> apps = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstance) {

        super.onCreate(savedInstance);
        setContentView(R.layout.configwidget);
        // Set before anything else so that leaving early, for example with Back, reports a
        // cancelled setup to the widget host.
        setResult(RESULT_CANCELED);

        context = getApplicationContext();

        final Intent intent = getIntent();
        final Bundle bundle;
        if (intent != null) {

            bundle = intent.getExtras();
            if (bundle != null) {
                widgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            }
            final Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // The cancelled result also carries the widget id, as the host expects from a
            // configure screen.
            setResult(RESULT_CANCELED, resultValue);

            // Resets the stored settings and draws the widget once before the user has chosen
            // anything.
            updateWidget();

            Button cancelButton = findViewById(R.id.button_Cancel);
            Button okButton = findViewById(R.id.button_OK);

            cancelButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Finishes with the cancelled result set above.
                    finish();
                }
            });

            okButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The screen finishes from saveSelection's post-execute step, after the write,
                    // not here.
                    saveSelection();
                }
            });
        }
    }

    /**
     * Called from the load task in onResume once apps is filled, so each resume binds the
     * select-all box again and sets a new adapter.
     */
    private void setupList() {

        selectAllCheckBox = findViewById(R.id.check_select_all);
        selectAllCheckBox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Ticking sets both flags and drops earlier exceptions. Unticking clears every
                // explicit pick and exception, so nothing stays selected.
                CheckBox cb = (CheckBox) v;
                if (cb.isChecked()) {
                    selectAll = true;
                    selectAllExcept = true;
                    deselectedPackages.clear();
                } else {
                    selectedPackages.clear();
                    deselectedPackages.clear();
                    selectAll = false;
                    selectAllExcept = false;
                }
                // Redraws the rows so they show the new isSelected results.
                adapter.notifyDataSetChanged();
            }
        });

        adapter = new AppListAdapter(context);
        setListAdapter(adapter);
        // Hook the adapter up to the SearchView if the menu has already created it
        if (searchView != null) {
            searchView.setOnQueryTextListener(adapter);
            searchView.setOnCloseListener(adapter);
            // Reapplies any query typed before this reload, so the new list starts out filtered
            // the same way.
            adapter.applyFilter(searchView.getQuery().toString());
        }
    }

    private boolean isSelected(String packageName) {

        // Example: with selectAllExcept true and "a.b" in deselectedPackages, "a.b" is unselected
        // unless selectAll is also true or it was picked again.
        return (selectedPackages.contains(packageName)
                || selectAll
                || (!deselectedPackages.contains(packageName) && selectAllExcept));
    }

    /**
     * Turns the selection model into a list of AppData on a background thread, passes it to
     * insertFavorites, then completes the setup on the UI thread.
     */
    private void saveSelection() {

        new AsyncTask<Void, Void, Void>() {

            private List<AppData> result;

            @Override
            protected void onPreExecute() {

                progressDialog = new ProgressDialog(MyAppsConfigureActivity.this);
                progressDialog.setTitle(R.string.processing);
                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {

                if (apps != null) {
                    // Select-all keeps the whole loaded list in the name order set by onResume.
                    if (selectAll) {
                        result = apps;
                    } else if (selectAllExcept) {
                        result = new ArrayList<>();
                        for (AppData app : apps) {
                            String packageName = app.getPackageName();
                            if (isSelected(packageName)) {
                                result.add(app);
                            }
                        }
                    } else {
                        // Only explicit picks are kept; a picked package missing from apps is
                        // dropped.
                        result = new ArrayList<>(selectedPackages.size());

                        for (AppData app : apps) {
                            String packageName = app.getPackageName();
                            if (selectedPackages.contains(packageName)) {
                                result.add(app);
                            }
                        }
                        // Null names sort first and the rest sort case-insensitively. Example:
                        // [null, "b", "A"] becomes [null, "A", "b"].
                        Collections.sort(result, new Comparator<AppData>() {

                            @Override
                            public int compare(AppData lhs, AppData rhs) {

                                int res = 0;

                                String name1 = lhs != null ? lhs.getAppName() : null;
                                String name2 = rhs != null ? rhs.getAppName() : null;

                                // The XOR is true when exactly one name is null; that name sorts
                                // before the other.
                                if (name1 == null ^ name2 == null) {

                                    res = name1 == null ? -1 : 1;

                                } else if (name1 == null && name2 == null) {
                                    res = 0;
                                } else {
                                    res = name1.compareToIgnoreCase(name2);
                                }
                                return res;
                            }
                        });
                    }
                    // The database write runs on the worker thread, not the UI thread.
                    FavoriteAppsDatabase favAppsDB = FavoriteAppsDatabase.getInstance(context);
                    favAppsDB.insertFavorites(result);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Runs on the UI thread only after insertFavorites has returned.
                finishConfiguration();
            }
        }.execute((Void[]) null);
    }

    /**
     * Shows the thank-you toast, returns RESULT_OK with the widget id and closes the screen.
     */
    private void finishConfiguration() {

        WidgetUtils.showToastWithDuration(context, context.getResources().getString(R.string.thank_you), Toast.LENGTH_LONG);

        final Intent intent = new Intent();
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Resets the widget's settings and draws this widget id through GridWidgetUpdater.
     */
    private void updateWidget() {

        WidgetUtils.resetSettings(context);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        GridWidgetUpdater.update(context, widgetId, appWidgetManager);
    }

    /**
     * Dismissing the dialog first keeps it from outliving the window when the screen closes during
     * a task.
     */
    @Override
    public void finish() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Also dismissed here when the window goes while the apps are still loading.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuItem item = menu.add(getResources().getString(R.string.search));
        item.setIcon(android.R.drawable.ic_menu_search);
        if (WidgetUtils.sdkVersion() > Build.VERSION_CODES.GINGERBREAD_MR1) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        searchView = new SearchView(this);
        searchView.setOnQueryTextListener(adapter);
        item.setActionView(searchView);
        // Assign event handler for close event
        searchView.setOnCloseListener(adapter);

        return true;
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        String packageName = viewHolder.packageName;

        CheckedTextView checkedView = (CheckedTextView) view;
        if (!checkedView.isChecked()) {
            checkedView.setChecked(true);
            // Removing it from the exceptions lets it count again under selectAllExcept.
            selectedPackages.add(packageName);
            deselectedPackages.remove(packageName);
        } else {
            checkedView.setChecked(false);
            selectedPackages.remove(packageName);
            deselectedPackages.add(packageName);
        }
        // Touching any row unticks select-all. selectAllExcept stays on, so the other rows remain
        // checked except for those deselected.
        if (selectAllCheckBox.isChecked()) {
            selectAllCheckBox.setChecked(false);
            selectAll = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {

                progressDialog = new ProgressDialog(MyAppsConfigureActivity.this);
                progressDialog.setTitle(R.string.processing);
                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                apps = WidgetUtils.getLaunchableApps(context);
                // Sorted on the worker thread before setupList builds the adapter, which gives the
                // list and the select-all result their order.
                Collections.sort(apps, WidgetUtils.appNameComparator());
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                setupList();
            }
        };
        task.execute((Void[]) null);
    }
}
