/*
 * Home screen that shows the favorite apps in a grid, with buttons to add, delete, sort, open
 * settings and share. When the home-shortcut flag is unset, it sets the flag, resets the settings
 * and adds the shortcut. reloadCursor opens a cursor over the favorites, and AppGridAdapter reads
 * it by position. onResume redraws the sort button from the sort direction and reloads the cursor
 * only when WidgetUtils.isDataChanged is set. Each menu click first updates the ad counter.
 */
package com.quamelio.myapps.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.quamelio.myapps.ads.AdUtils;
import com.quamelio.myapps.ads.WidgetUtils;
import com.quamelio.myapps.brrx.WidgetProvider;
import com.quamelio.myapps.cache.FavoriteAppsDatabase;
import com.quamelio.myapps.free.R;

public class MainActivity extends Activity {

    private FavoriteAppsDatabase database;
    private Cursor cursor;
    private AppGridAdapter gridAdapter;
    private Context context;

    /**
     * Closes the old cursor and database only when both exist, then opens a fresh database and
     * query; moveToFirst is skipped on an empty result.
     */
    private void reloadCursor(){
		if(cursor!=null && database!=null){
			cursor.close();
			database.close();
		}
		database = new FavoriteAppsDatabase(context);
		cursor = database.queryFavorites(database);
		if (cursor.getCount() > 0)
				cursor.moveToFirst();
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		context = getApplicationContext();

		// Runs only while the home-shortcut flag is unset; setting it first keeps this from
		// running again.
		if(!WidgetUtils.isHomeShortcut(context)){
			WidgetUtils.setHomeShortcut(context,true);
			WidgetUtils.resetSettings(context);
			WidgetUtils.addHomeShortcut(context);
		}

        setContentView(R.layout.activity_main);

		findViewById(R.id.menu_add_multi).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
        	AdUtils.updateAdCounter(context);
					WidgetProvider.openAddMulti(context);
				}
		});
		findViewById(R.id.menu_Delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
        	AdUtils.updateAdCounter(context);
					// The delete screen opens only when at least one app is stored; otherwise a
					// toast explains why.
					if(WidgetUtils.getAppCount(context)<=0) {
						WidgetUtils.showToast(context, context.getResources().getString(R.string.no_app_to_del_msg));
					}else{
						WidgetProvider.openDeleteMulti(context);
					}
				}
		});
		findViewById(R.id.menu_sort_apps).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AdUtils.updateAdCounter(context);
					// Sorting opens only with two or more apps; 112 is the action HelperActivity
					// handles. FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the
					// application context, not an activity.
					if(WidgetUtils.getAppCount(context)>1) {
						Intent startIntent = new Intent(context, HelperActivity.class);
						startIntent.putExtra(HelperActivity.class.getCanonicalName(), 112);
						startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(startIntent);
					}
				}
		});
		findViewById(R.id.menu_settings).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
            AdUtils.updateAdCounter(context);
					WidgetProvider.openSettings(context);
				}
		});
		findViewById(R.id.menu_share).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
            AdUtils.updateAdCounter(context);
					WidgetProvider.shareApp(context);
				}
		});
        reloadCursor();
        GridView gridview = findViewById(R.id.gridView);
        gridAdapter = new AppGridAdapter(context);
        gridview.setAdapter(gridAdapter);

    }
    @Override
    protected void onDestroy() {
        if(cursor!=null && database!=null){
            cursor.close();
            database.close();
        }
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        String color = "#FF9800";

		// Direction 1 shows descending on blue, 2 shows custom on purple, and any other value
		// shows ascending on the default orange.
		int sortDirection = WidgetUtils.getSortDirection(context);
		AppCompatImageView sortBTN = findViewById(R.id.menu_sort_apps);
		switch (sortDirection){
			case 1: {
				sortBTN.setImageResource(R.drawable.ic_sort_descending_white_24dp);
				color = "#03A9F4";
				break;
			}
			case 2: {
				sortBTN.setImageResource(R.drawable.ic_sort_custom_white);
				color = "#7B1FA2";
				break;
			}
			default: {
				sortBTN.setImageResource(R.drawable.ic_sort_ascending_white_24dp);

			}
		}
		sortBTN.setBackgroundColor(Color.parseColor(color));
		// Clearing the flag before reloading makes one change cause one reload.
		if(WidgetUtils.isDataChanged){
			WidgetUtils.isDataChanged = false;
			reloadCursor();
		}
        // Always redraws so grid cells re-read the cursor, even without a reload.
        gridAdapter.notifyDataSetChanged();
    }

    private static class ViewHolder {
		AppCompatImageView imageView;
		TextView nameView;
	}

	/**
	 * Reads the activity's shared cursor directly; getItem and getItemId return null and 0, so
	 * only getView uses positions.
	 */
	private class AppGridAdapter extends BaseAdapter {
	    private final Context context;

	    public AppGridAdapter(Context context) {
	        this.context = context;
	    }

	    public int getCount() {
	    	if(cursor!=null){
				return cursor.getCount();
			}else{
				return 0;
			}

	    }

	    public Object getItem(int position) {
	        return null;
	    }

	    public long getItemId(int position) {
	        return 0;
	    }

	    // builds the grid item (icon and name) for the app at this position
	    public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
	        // Positions past the cursor's rows get an empty placeholder view.
	        if (cursor == null || position >= cursor.getCount()) {
				return new View(MainActivity.this.context);
			}
	    	
	    	try {
	    		cursor.moveToPosition(position);
	    		
				String name = cursor.getString(cursor.getColumnIndex("app_name"));
				final String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
				int bitmapRound  = WidgetUtils.getBitmapRound(context);

				Bitmap appIcon = WidgetUtils.getScaledAppIcon(context, packageName, context.getResources().getDimensionPixelOffset(R.dimen.unit_70));

	        if (convertView == null) {
	            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            view      = li.inflate(R.layout.main_activity_grid_item, parent, false);

				ViewHolder holder = new ViewHolder();
	            holder.imageView = view.findViewById(R.id.image_photo_home);
	            holder.nameView = view.findViewById(R.id.text_name_home);
	            view.setTag(holder);
	        } else {
				view = convertView;
			}

			ViewHolder holder = (ViewHolder)view.getTag();

			Bitmap icon = WidgetUtils.makeBorderedRoundIcon(appIcon, bitmapRound, context);
			holder.imageView.setImageBitmap(icon);
			holder.imageView.setOnClickListener(new View.OnClickListener() {

	                @Override
	                public void onClick(View v) {
						// The popup gets the grid position, not the package name.
						WidgetProvider.openPopup(context, position);
	                }
	            });
	            holder.nameView.setText(name);
	            holder.nameView.setOnClickListener(new View.OnClickListener() {

	                @Override
	                public void onClick(View v) {
	                	// With direct action on, tapping the name launches the app; otherwise it
	                	// opens the same popup as the icon.
	                	if(WidgetUtils.isDirectAction(context)){
	                		WidgetUtils.launchApp(context, packageName);
	                	}else{
							WidgetProvider.openPopup(context, position);
	                	}
	                }
	            });
		
		} catch (Exception ignored) {}

	    	// If an exception is thrown before a view is chosen, an empty View is returned
	    	// instead.
	    	return (view==null) ? new View(MainActivity.this.context) :view;
	    }
	}
}
