/*
 * Lists the rows of the favorite_apps table as a checked list so the user can pick apps to remove,
 * then deletes them off the UI thread and refreshes the widgets. The inner adapter is also the
 * loader callback and the search listener: each search change restarts loader 0, whose cursor is
 * stored in the activity's shared cursor field and swapped into the list. Selection lives in
 * selectedPackages plus the selectAll flag, and isSelected reads both whenever a row is drawn. OK
 * and Cancel stay hidden until the first load arrives, and both close the cursor and finish.
 */
package com.quamelio.myapps.activity;

import android.app.ListActivity;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;

import com.quamelio.myapps.ads.WidgetUtils;
import com.quamelio.myapps.brrx.WidgetProvider;
import com.quamelio.myapps.cache.FavoriteAppsDatabase;
import com.quamelio.myapps.free.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Select the apps to remove from home
 */
public class DeleteMultiActivity extends ListActivity {

	/**
	 * Package names the user ticked; being a set, ticking the same package twice keeps one entry.
	 */
	private final Set<String> selectedPackages = new HashSet<>();

	private AppListAdapter adapter = null;
	/**
	 * Shared by the activity and the adapter: set in onCursorLoaded, read in getView and by the
	 * select-all box, and closed on Cancel, after a deletion and in onDestroy.
	 */
	private Cursor cursor;
	private Context context;
	private ProgressDialog progressDialog;
	/**
	 * While true, OK deletes every favorite regardless of the set, and isSelected reports every
	 * row as ticked.
	 */
	private boolean selectAll = false;

	private CheckBox selectAllCheck;
	private Button cancelButton;
	private Button okButton;

	private void setButtonsVisibility(int visibility){
		if(okButton!=null && cancelButton!=null){
			okButton.setVisibility(visibility);
			cancelButton.setVisibility(visibility);
		}
	}
	/**
	 * selectAll overrides the set, so with it on even a package never added reports true.
	 */
	private boolean isSelected(String pname){return selectedPackages.contains(pname) || selectAll;}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getApplicationContext();

		setTitle(getResources().getString(R.string.delete));
		setContentView(R.layout.configwidget);

		cancelButton = findViewById(R.id.button_Cancel);
		okButton = findViewById(R.id.button_OK);

		// Hidden so nothing can be confirmed before the list has rows; onCursorLoaded shows them
		// on the first load.
		setButtonsVisibility(View.INVISIBLE);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(progressDialog!=null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				if(cursor!=null){
					cursor.close();
				}
				finish();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// onPreExecute shows the dialog on the UI thread, doInBackground runs work off it,
				// and onPostExecute runs onWorkDone back on the UI thread. Example: selectAll
				// false and set {a, b} calls removeFavorites({a, b}), changed becomes true and the
				// widgets are refreshed.
				new AsyncTask<Void, Void, Void>() {
					// Written in the background and read in onWorkDone; it stays false when
					// nothing was picked, so the widgets are left alone.
					boolean changed = false;

					protected Void work(Void... params) {
						FavoriteAppsDatabase database = FavoriteAppsDatabase.getInstance(context);
						// selectAll is checked first and wins over the set; with selectAll false
						// and an empty set nothing is deleted.
						if (selectAll) {
							database.deleteAllFavorites();
							changed = true;
						} else if (selectedPackages.size() > 0) {
							database.removeFavorites(selectedPackages);
							changed = true;
						}

						return null;
					}

					protected void onWorkDone(Void result) {

						if (changed)
							WidgetProvider.refreshWidgets(context, false);
						if (progressDialog != null)
							progressDialog.dismiss();
						if (cursor != null) {
							cursor.close();
						}
						finish();
					}

					@Override
					protected Void doInBackground(Void[] params) {
						return work(params);
					}

					@Override
					protected void onPostExecute(Void result) {
						onWorkDone(result);
					}

					@Override
					protected void onPreExecute() {
						progressDialog = new ProgressDialog(DeleteMultiActivity.this);
						progressDialog.setTitle(R.string.processing);
						progressDialog.setMessage(getResources().getString(R.string.please_wait));
						// Not cancelable, so the back key cannot dismiss it while the deletion
						// runs.
						progressDialog.setCancelable(false);
						progressDialog.setIndeterminate(true);
						progressDialog.show();
					}

				}.execute((Void[])null);

			}
		});
		selectAllCheck = findViewById(R.id.check_select_all);
		selectAllCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every package in the current cursor, if it is loaded and has rows, is copied into
				// the set. That way, unticking one row later keeps the other rows selected.
				if (selectAllCheck.isChecked()) {
					selectAll = true;
					if (cursor != null && cursor.moveToFirst()) {
						do {
							// Copying every package means a later untick of one row still leaves
							// the others in the set.
							selectedPackages.add(cursor.getString(cursor.getColumnIndex("package_name")));
						} while (cursor.moveToNext());
					}
				} else {
					// Unticking clears every choice, including rows ticked one by one before
					// select-all.
					selectedPackages.clear();
					selectAll = false;
				}
				// Redraws visible rows so each checkmark follows the new state through isSelected.
				adapter.notifyDataSetChanged();
			}
		});

		getLoaderManager();

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem menuSearchItem = menu.add(getResources().getString(R.string.search));
		menuSearchItem.setIcon(android.R.drawable.ic_menu_search);
		// Action-bar placement is only requested on SDK versions above GINGERBREAD_MR1.
		if(WidgetUtils.sdkVersion()>Build.VERSION_CODES.GINGERBREAD_MR1){
			menuSearchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		SearchView mSearchView = new SearchView(this);
		// Typing reaches the adapter's onQueryTextChange, which restarts loader 0 with the new
		// filter.
		mSearchView.setOnQueryTextListener(adapter);
		menuSearchItem.setActionView(mSearchView);
		mSearchView.setOnCloseListener(adapter);
		return true;
	}
 
	@Override
	public void onDestroy() {
		if(this.cursor != null){
			cursor.close();
		}
		
		super.onDestroy();
	}
 
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// The list item is the cursor itself, already moved to the clicked row.
    	Cursor clicked = (Cursor)l.getItemAtPosition(position);
        String pname = clicked.getString(clicked.getColumnIndex("package_name"));

        CheckedTextView item = (CheckedTextView)v;
    	
    	if(selectedPackages.contains(pname)){
    		item.setChecked(false);
    		selectedPackages.remove(pname);
    	}else{
    		item.setChecked(true);
    		selectedPackages.add(pname);
    	}
        // With select-all on, the click turns it off and the clicked row ends up unticked and out
        // of the set. Example: rows A, B, C ticked by select-all give set {A, B, C}; clicking B
        // removes B, clears selectAll and leaves {A, C}.
        if(selectAllCheck.isChecked()){
            selectAll = false;
            selectAllCheck.setChecked(false);
            item.setChecked(false);
            selectedPackages.remove(pname);
        }
    }
    
    @Override
	protected void onResume() {
		super.onResume();
        String[] dbColumns = new String[] {"app_name"};
		int[] toLayoutIDs = new int[] {R.id.text};
        // The adapter is built on the first resume only, as the search view keeps driving it, and
        // loader 0 is restarted on each resume so the list is queried again.
        if (adapter == null)
            adapter = new AppListAdapter(context, android.R.id.list, null, dbColumns, toLayoutIDs, 0);
		setListAdapter(adapter);

		// Restarting rather than initializing reruns the query on every resume with the current
		// filter.
		getLoaderManager().restartLoader(0, null, adapter);

	}

    private static class ViewHolder {
        private CheckedTextView label;
    }
    /**
     * Extends SimpleCursorAdapter but builds its own checked rows in getView from the activity's
     * shared cursor, not the cursor passed to the constructor.
     */
    private class AppListAdapter extends SimpleCursorAdapter implements LoaderManager.LoaderCallbacks, SearchView.OnCloseListener, SearchView.OnQueryTextListener {
		private final Context context;
        /**
         * Search filter; empty gives the pattern "%%", which matches every row.
         */
        private String query = "";
		private final int iconSize, bitmapRound;
		/**
		 * Ensures the buttons are made visible only once, on the first load.
		 */
		private boolean loaded = false;

        private AppListAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
            this.context = context;
            final Resources resources = context.getResources();
            iconSize = resources.getDimensionPixelOffset(R.dimen.unit_60);
			bitmapRound = WidgetUtils.getBitmapRound(context);
        }
		public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
			cursor = data;
			// A cursor that has already been closed is kept out of the adapter.
			if(!cursor.isClosed()){
				swapCursor(data);
			}
			if(!loaded){
				loaded = true;
				setButtonsVisibility(View.VISIBLE);
			}
		}
		@Override
		public View getView(final int pos, View view, ViewGroup parent) {
			if (cursor == null || cursor.isClosed()) return null;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(android.R.layout.simple_list_item_checked, null);

                ViewHolder holder = new ViewHolder();
				holder.label = view.findViewById(android.R.id.text1);
				view.setTag(holder);
			}
			try {
	    		// The cursor is shared and its position moves, so it is positioned for every row
	    		// drawn.
	    		cursor.moveToPosition(pos);
				final String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                String app_name = cursor.getString(cursor.getColumnIndex("app_name"));

                if(packageName==null){
                    notifyDataSetChanged();
                }

                ViewHolder holder = (ViewHolder)view.getTag();
                holder.label.setText("   "+app_name);

				Bitmap icon = WidgetUtils.getScaledAppIcon(context, packageName,iconSize);

                icon = WidgetUtils.makeBorderedRoundIcon(icon, bitmapRound, context);
                Drawable icon_draw = new BitmapDrawable(getResources(), icon);
				holder.label.setCompoundDrawablesWithIntrinsicBounds(icon_draw,null, null, null);

				// Set both ways because recycled views may still carry another row's check state.
				if(isSelected(packageName)){
					holder.label.setChecked(true);
				}else{
					holder.label.setChecked(false);
				}
			} catch (SQLiteException e) {}
			
			return view;
		}

		/**
		 * Filters app_name with LIKE and sorts by it. Example: query "cal" gives the argument
		 * "%cal%", matching "Calendar" and "Calculator" (SQLite LIKE ignores ASCII case).
		 */
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			String[] columns = {"_id", "package_name", "app_name"};
			StringBuilder where = new StringBuilder("((").append("app_name").append("  LIKE ?").append("))");
			String[] whereArgs = {"%" + query + "%"};

			// The URI is null because loadInBackground queries the database directly; the
			// projection, selection, arguments and sort order given here are read back through the
			// getters.
			return new CursorLoader(this.context, null, columns, where.toString(), whereArgs, "app_name"){
				@Override
				public Cursor loadInBackground() {
					SQLiteDatabase db = FavoriteAppsDatabase.getInstance(context).getReadableDatabase();
					return db.query("favorite_apps",
							getProjection(), getSelection(), getSelectionArgs(), null, null,
							getSortOrder(), null);
				}
			};
		}
		@Override
		public void onLoadFinished(Loader loader, Object data) {
			onCursorLoaded(loader, (Cursor)data);
		}
		@Override
		public void onLoaderReset(Loader loader) {
			// Drops the loader's cursor from the adapter; the activity's cursor field is left as
			// it was.
			swapCursor(null);
		}
		@Override
		public boolean onClose() {
			return false;
		}
		@Override
		public boolean onQueryTextChange(String search) {
			// Null and empty searches both become "", which lists every row.
			query = TextUtils.isEmpty(search) ? "" : search;
			getLoaderManager().restartLoader(0, null, this);
			return true;
		}
		@Override
		public boolean onQueryTextSubmit(String search) {
			// Filtering already follows each change, so submit is left to the search view's
			// default handling.
			return false;
		}
		
	}
}
