/*
 * Lets the user tick several launchable apps in a searchable list and stores the ticked ones as
 * favorites. onResume loads and sorts the apps on a background task behind a progress dialog, then
 * setupList builds the adapter and connects the select-all box and any search view that already
 * exists. Selection is kept in two package sets and two flags; row clicks, the select-all box and
 * the save task change or read them, and isSelected combines them. Saving matches the selection
 * against the loaded list off the main thread, inserts the result as favorites, refreshes the
 * widgets and closes the window.
 */
package com.quamelio.myapps.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SearchView;

import com.quamelio.myapps.ads.WidgetUtils;
import com.quamelio.myapps.brrx.WidgetProvider;
import com.quamelio.myapps.cache.AppData;
import com.quamelio.myapps.cache.FavoriteAppsDatabase;
import com.quamelio.myapps.free.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AddMultiActivity extends ListActivity {
    private Context appContext;
    private SearchView searchView;
    private AppFilterAdapter adapter;
    /**
     * Packages ticked by hand. Row clicks move a package between this set and deselectedPackages,
     * so after clicks a package is in at most one of them.
     */
    private final Set<String> selectedPackages = new HashSet<>();
    private final Set<String> deselectedPackages = new HashSet<>();
    /**
     * True only while the select-all box is ticked, and cleared by any row click. selectAllExcept
     * outlives row clicks and is cleared only by unticking the box.
     */
    private boolean selectAll = false;
    private boolean selectAllExcept = false;
    private CheckBox selectAllBox;
    private ProgressDialog progressDialog = null;
    /**
     * Replaced by the background load in onResume. The adapter copies from it when it is built, so
     * the load has to finish before setupList runs.
     */
    private List<AppData> apps = new ArrayList<>();

    /**
     * A row counts as selected if it was ticked by hand, if select-all is on, or if select-all was
     * on and then broken by row clicks that did not untick this package. selectAll wins over
     * deselectedPackages, while selectAllExcept respects it.
     */
    private boolean isSelected(String pkg) {
        // Example: tick select-all, then click row "a". selectAll is now false, selectAllExcept is
        // true and deselectedPackages is {a}, so "a" reads unselected and "b" reads selected.
        return selectedPackages.contains(pkg) ||
                selectAll ||
                (!deselectedPackages.contains(pkg) && selectAllExcept);
    }

    /**
     * Runs from the load task's post-execute step, so every resume builds a new adapter over the
     * newly loaded list. The two selection sets are not reset here, so earlier ticks carry over.
     */
    private void setupList() {
        selectAllBox = findViewById(R.id.check_select_all);
        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // Checking sets both flags and drops earlier exceptions. A later row click drops
                // selectAll, but every other row stays selected through selectAllExcept.
                // Unchecking wipes all state, so nothing stays selected.
                if (((CheckBox) button).isChecked()) {
                    selectAll = true;
                    selectAllExcept = true;
                    deselectedPackages.clear();
                } else {
                    selectedPackages.clear();
                    deselectedPackages.clear();
                    selectAll = false;
                    selectAllExcept = false;
                }
                // Redraws the visible rows so their ticks follow the new flags through isSelected.
                adapter.notifyDataSetChanged();
            }
        });

        // The adapter copies apps at construction, which is why it is created here after the load
        // and not in onCreate.
        adapter = new AppFilterAdapter(appContext);
        setListAdapter(adapter);

        // The options menu can be created before the adapter exists, and then the search view got
        // a null listener. The adapter is attached here once it exists, filtered by the query
        // that the search view still shows.
        if (searchView != null) {
            searchView.setOnQueryTextListener(adapter);
            searchView.setOnCloseListener(adapter);
            adapter.filterApps(searchView.getQuery().toString());
        }
    }

    /**
     * Shows a dialog that the back key cannot dismiss, builds the chosen list on a worker thread,
     * then finishes the activity. Only apps in the loaded list can be saved, so a ticked package
     * that is missing from apps is dropped.
     */
    private void saveSelection() {
        new AsyncTask<Void, Void, Void>() {
            private Collection<AppData> chosen;

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(AddMultiActivity.this);
                progressDialog.setTitle(R.string.processing);
                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                if (apps != null) {
                    if (selectAll) {
                        // With select-all on, the whole loaded list is passed as it is, not a
                        // copy.
                        chosen = apps;
                    } else if (selectAllExcept) {
                        chosen = new ArrayList<>();
                        for (AppData info : apps) {
                            String pkg = info.getPackageName();
                            if (isSelected(pkg)) {
                                chosen.add(info);
                            }
                        }
                    } else {
                        // Only hand-ticked packages. The capacity is sized to that set, because
                        // only those can match.
                        chosen = new ArrayList<>(selectedPackages.size());
                        for (AppData info : apps) {
                            String pkg = info.getPackageName();
                            if (selectedPackages.contains(pkg)) {
                                chosen.add(info);
                            }
                        }
                    }

                    // The database insert runs on the worker thread, and onPostExecute only runs
                    // after it returns.
                    FavoriteAppsDatabase.getInstance(appContext).insertFavorites(chosen);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // The widgets are refreshed only once the insert is done, so they read the new
                // favorites.
                WidgetProvider.refreshWidgets(getApplicationContext(), false);
                AddMultiActivity.this.finish();
            }
        }.execute();
    }

    /**
     * Dismisses the dialog before closing, so no dialog is left on a finishing window. This covers
     * cancel, the save task and the system back path.
     */
    @Override
    public void finish() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.finish();
    }

    /**
     * The window also goes without finish, for example on rotation while the apps still load.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    /**
     * Only connects the buttons. The app list is built later in onResume, once the apps are
     * loaded.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setTitle(getResources().getString(R.string.add));
        setContentView(R.layout.configwidget);
        appContext = getApplicationContext();
        Button buttonCancel = findViewById(R.id.button_Cancel);
        Button buttonSave = findViewById(R.id.button_OK);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSelection();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem itemSearch = menu.add(getResources().getString(R.string.search));
        itemSearch.setIcon(android.R.drawable.ic_menu_search);
        // setShowAsAction exists only from API level 11.
        if (WidgetUtils.sdkVersion() > Build.VERSION_CODES.GINGERBREAD_MR1) {
            itemSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        // A new SearchView is made each time the menu is built. The field is kept so setupList can
        // attach the adapter later, because adapter may still be null here.
        searchView = new SearchView(AddMultiActivity.this);
        searchView.setOnQueryTextListener(adapter);
        itemSearch.setActionView(searchView);
        searchView.setOnCloseListener(adapter);
        return true;
    }

    /**
     * Toggles the row based on how it looks now. getView keeps that look in line with isSelected,
     * so the two agree. The package comes from the row's holder, which getView rewrites each time
     * it binds, so a reused row reports its current app.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        AddItemHolder hold = (AddItemHolder) view.getTag();
        String pkg = hold.packageName;
        CheckedTextView cb = (CheckedTextView) view;

        if (!cb.isChecked()) {
            cb.setChecked(true);
            selectedPackages.add(pkg);
            deselectedPackages.remove(pkg);
        } else {
            cb.setChecked(false);
            selectedPackages.remove(pkg);
            deselectedPackages.add(pkg);
        }

        // setChecked does not call the box's click listener, so the state wipe in setupList does
        // not run. Only selectAll is dropped, and selectAllExcept keeps the other rows ticked.
        if (selectAllBox.isChecked()) {
            selectAllBox.setChecked(false);
            selectAll = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the apps each time the activity comes to the front, then rebuilds the list in
        // setupList.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(AddMultiActivity.this);
                progressDialog.setTitle(R.string.processing);
                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                apps = WidgetUtils.getLaunchableApps(appContext);
                // Sorted by name before the adapter copies it, so both the full and the filtered
                // list keep this order.
                Collections.sort(apps, WidgetUtils.appNameComparator());
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                setupList();
            }
        }.execute();
    }

    /**
     * Holds the rows currently shown, filtered from apps. It also serves as the search view's
     * listener, so every text change refilters.
     */
    private class AppFilterAdapter extends BaseAdapter implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {
        private List<AppData> filteredApps;
        private final Context context;
        private final int iconSize;
        private final int bitmapRound;
        /**
         * The latest search text, with null or empty stored as "".
         */
        private String query = "";

        private AppFilterAdapter(Context context) {
            this.filteredApps = new ArrayList<>();
            this.context = context;
            iconSize = context.getResources().getDimensionPixelOffset(R.dimen.unit_60);
            bitmapRound = WidgetUtils.getBitmapRound(context);
            filteredApps.addAll(apps);
        }

        /**
         * Rebuilds the shown rows from apps using a case-insensitive substring match on the app
         * name. Example: "cal" matches "Calendar". An empty filter shows every app, and apps with
         * no name are left out whenever a filter is set.
         */
        private void filterApps(String filterString) {
            filteredApps.clear();
            if (TextUtils.isEmpty(filterString)) {
                filteredApps.addAll(apps);
            } else {
                String filterLower = filterString.toLowerCase();
                for (AppData checkApp : apps) {
                    if (checkApp.getAppName() != null && checkApp.getAppName().toLowerCase(Locale.getDefault()).contains(filterLower)) {
                        filteredApps.add(checkApp);
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return filteredApps.size();
        }

        @Override
        public Object getItem(int position) {
            return filteredApps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses recycled rows. The package and tick are set again on every bind, so a recycled
         * row never keeps another app's package or tick.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View retView;
            AppData app = filteredApps.get(position);

            if (app != null) {
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    retView = inflater.inflate(android.R.layout.simple_list_item_checked, null);
                    AddItemHolder ho = new AddItemHolder();
                    ho.label = retView.findViewById(android.R.id.text1);
                    ho.packageName = app.getPackageName();
                    retView.setTag(ho);
                } else {
                    retView = view;
                }

                AddItemHolder hold = (AddItemHolder) retView.getTag();
                Bitmap icon = WidgetUtils.getScaledAppIcon(context, app.getPackageName(), iconSize);
                icon = WidgetUtils.makeBorderedRoundIcon(icon, bitmapRound, context);
                BitmapDrawable iconDrawable = new BitmapDrawable(getResources(), icon);
                hold.label.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
                // The leading spaces put a gap between the icon and the name.
                hold.label.setText("   " + app.getAppName());
                hold.packageName = app.getPackageName();

                if (isSelected(app.getPackageName())) {
                    hold.label.setChecked(true);
                } else {
                    hold.label.setChecked(false);
                }
            } else {
                // A null entry gets a plain, untagged view.
                retView = new View(context);
            }
            return retView;
        }

        @Override
        public boolean onClose() {
            // Returning false lets the SearchView carry out its own close handling.
            return false;

        }

        @Override
        public boolean onQueryTextChange(String newText) {
            query = TextUtils.isEmpty(newText) ? "" : newText;
            filterApps(query);
            // Marks the change as handled after the list has been refiltered.
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit to the SearchView's default action. Filtering already
            // happens on every change.
            return false;
        }
    }

    /**
     * Stores a row's checked text view and the package it currently shows.
     */
    private static class AddItemHolder {
        private CheckedTextView label;
        private String packageName;
    }
}
