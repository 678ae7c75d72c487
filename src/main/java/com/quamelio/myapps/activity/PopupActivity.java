/*
 * Shows a popup list of actions for one app, chosen by a position passed in the launching intent.
 * onCreate looks up the AppData at the "view_position" extra, fills the icon and name header, and
 * installs an adapter over buildMenuItems. getView stores each row's action key in a ViewHolder
 * tag, and onListItemClick reads that key back to open the app, show its settings, share it, view
 * it in the store or uninstall it. appInfo is set in onCreate and read by the click handler, and
 * the activity finishes itself once it is stopped.
 */
package com.quamelio.myapps.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamelio.myapps.ads.WidgetUtils;
import com.quamelio.myapps.cache.AppData;
import com.quamelio.myapps.free.R;

import java.util.ArrayList;
import java.util.List;

public class PopupActivity extends ListActivity {

	/**
	 * Adapter over the menu rows; it is created in onCreate only when the intent is not null.
	 */
	private PopupListAdapter adapter;

	private Context context;

	/**
	 * App the popup acts on; it is assigned only when the lookup in onCreate succeeds, and every
	 * menu action reads its package name.
	 */
	AppData appInfo;

	/**
	 * Each entry pairs an action key at index 0 with a localized label at index 1; the keys must
	 * match the case labels in onListItemClick, and list order is display order.
	 */
	private List<String[]> buildMenuItems() {
		List<String[]> menuItems = new ArrayList<String[]>();

		menuItems.add(new String[]{"OPEN", getResources().getString(R.string.open)});
		menuItems.add(new String[]{"APP_INFO", getResources().getString(R.string.app_info)});
		menuItems.add(new String[]{"SHARE", getResources().getString(R.string.share)});
		menuItems.add(new String[]{"VIEW_IN_PLAY_STORE", getResources().getString(R.string.view_in_playstore)});
		menuItems.add(new String[]{"UNINSTALL", getResources().getString(R.string.uninstal)});

		return menuItems;
	}

	/**
	 * The OK button fires ACTION_DELETE on a "package:" URI, for example
	 * "package:com.example.app", which hands the removal to the system; Cancel only dismisses.
	 */
	private void showUninstallDialog(final String packageName) {
		Drawable icon = WidgetUtils.getAppIconOrDefault(context, packageName);
		WidgetUtils.getAppLabel(context, packageName);

		// The builder takes the activity rather than the stored application context, because an
		// AlertDialog needs an activity window to attach to.
		AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.theme_popup2);
		alert.setMessage(context.getResources().getString(R.string.uninstal_confirmation_msg))
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						final Uri packageUri = Uri.parse("package:" + packageName);
						Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
						startActivity(uninstallIntent);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		WidgetUtils.setDialogTitle(this, R.string.uninstal, icon, alert);
		AlertDialog popup = alert.create();
		popup.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application context is kept in a field for the helper calls, the adapter and the
		// click handler.
		context = getApplicationContext();

		// Must run before setContentView, or Android throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra falls back to position 0, the first app.
			final int viewPosition = intent.getIntExtra("view_position", 0);
			AppData appData = WidgetUtils.getAppAt(context, viewPosition);
			// When no app is found at the position, there is nothing to act on and the popup
			// closes.
			if (appData != null) {
				appInfo = appData;
				setContentView(R.layout.popup);

				Window window = this.getWindow();
				// Applied after setContentView so the popup spans the full width while its height
				// wraps its content.
				window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

				// Set App's details
				// Draw icon:-
				ImageView img_photo = findViewById(R.id.img_photo);

				// The icon is scaled to the unit_110 dimension in pixels, then rounded by the
				// percentage that SettingsActivity saves through setBitmapRound.
				Bitmap icon = WidgetUtils.getScaledAppIcon(context,
						appData.getPackageName(), context.getResources()
								.getDimensionPixelOffset(R.dimen.unit_110));
				int bitmapRound = WidgetUtils.getBitmapRound(context);
				Bitmap roundedIcon = WidgetUtils.makeBorderedRoundIcon(icon, bitmapRound,
						context);

				img_photo.setImageBitmap(roundedIcon);
				// Name:
				TextView text_name = findViewById(R.id.text_name);
				text_name.setText(appData.getAppName());
			} else {
				finish();
			}

			// Rows come from the overridden getView, which inflates popup_list_item itself.
			adapter = new PopupListAdapter(context, android.R.id.list,
					buildMenuItems());
			setListAdapter(adapter);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, final int position,
			long id) {
		super.onListItemClick(l, v, position, id);

		// The action comes from the ViewHolder that getView bound to this row, not from the
		// position.
		ViewHolder viewHolder = (ViewHolder) v.getTag();
		String action = viewHolder.action;
		// A key with no matching case does nothing, so a new entry in buildMenuItems needs a case
		// here.
		switch (action) {
			case "OPEN":
				WidgetUtils.launchApp(context, appInfo.getPackageName());
				break;
			case "APP_INFO":
				WidgetUtils.openAppSettings(context, appInfo.getPackageName());
				break;
			case "UNINSTALL":
				showUninstallDialog(appInfo.getPackageName());
				break;
			case "VIEW_IN_PLAY_STORE":
				WidgetUtils.openInStore(context, appInfo.getPackageName());
				break;
			case "SHARE":
				try {
					// The shared text is the store page URL for the package, for example
					// "...details?id=com.example.app".
					String playStoreUrl = "https://play.google.com/store/apps/details?id=" + appInfo.getPackageName();
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, WidgetUtils.getAppLabel(context, appInfo.getPackageName()) + getResources().getString(R.string.app_share_msg));
					sendIntent.putExtra(Intent.EXTRA_TEXT, playStoreUrl);
					// NEW_TASK is added because the chooser is started with this intent from the
					// popup.
					sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// If no activity can take the chooser, ActivityNotFoundException is caught and
					// the click has no effect.
					startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_via)));
				} catch (ActivityNotFoundException e) {

				}
				break;
		}
	}

	// maps attributes to views
	private class PopupListAdapter extends ArrayAdapter<String[]> {

		/**
		 * The same list is given to the superclass and is the one read by getCount and getView.
		 */
		List<String[]> items;

		public PopupListAdapter(Context context, int res, List<String[]> items) {
			super(context, res, items);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public int getViewTypeCount() {
			// With a single view type, every recycled convertView is a popup_list_item row that
			// already carries a ViewHolder tag.
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String[] row = items.get(position);

			View rowView = convertView;
			// reuse views
			if (rowView == null) {
				// A row is inflated and given a ViewHolder only when no recycled view is supplied,
				// so findViewById runs once per row view.
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				rowView = inflater.inflate(R.layout.popup_list_item, null);

				// configure view holder
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.nameView = rowView.findViewById(R.id.popup_appName_text);
				rowView.setTag(viewHolder);
			}

			// fill data
			ViewHolder holder = (ViewHolder) rowView.getTag();
			// The action is rebound on every call because a recycled row may still hold another
			// row's key.
			holder.action = row[0];
			holder.nameView.setText(row[1]);

			return rowView;
		}
	}

	/**
	 * Per-row cache of the label view and the action key that onListItemClick switches on.
	 */
	private static class ViewHolder {
		private TextView nameView;
		private String action;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing on stop closes the popup once it is hidden, for example after the chosen app
		// opens, instead of leaving it in the back stack.
		finish();
	}

}
