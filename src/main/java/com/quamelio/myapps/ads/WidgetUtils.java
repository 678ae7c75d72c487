/*
 * Static helpers for a favourite-apps widget that build rounded, bordered app icons, read and
 * write widget settings, and launch apps, settings screens, the store, email and home shortcuts.
 * Every setting lives in one private SharedPreferences file, and each setter commits at once, so a
 * getter called afterwards sees the new value. Icon styling runs as a chain: makeBorderedRoundIcon
 * calls roundCorners, then addStrokeBorder, then drawRoundedBorder, each drawing into a new bitmap
 * of the same size. toggleSortOrder reads the favourites from FavoriteAppsDatabase, sorts them,
 * writes their order back and refreshes the widgets.
 */
package com.quamelio.myapps.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quamelio.myapps.activity.MainActivity;
import com.quamelio.myapps.brrx.WidgetProvider;
import com.quamelio.myapps.cache.AppData;
import com.quamelio.myapps.cache.FavoriteAppsDatabase;
import com.quamelio.myapps.free.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WidgetUtils {
	
	/**
	 * Cached DisplayMetrics for the application.
	 */
	private static DisplayMetrics cachedMetrics;

	public static boolean isDataChanged;
	
	
	public static int sdkVersion() {
		return Build.VERSION.SDK_INT;
	}
	
	

	/**
	 * Copies the bitmap shifted right and down by curBorderW, so the rightmost and bottom
	 * curBorderW pixels of the source are cut off. It then strokes a rounded rectangle inset by
	 * padding on all four sides. The input bitmap is left as it is and a new one is returned.
	 */
	private static Bitmap addStrokeBorder(Bitmap bitmap, float curBorderW, int borderColor, int curIconRound, float padding) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		canvas.drawBitmap(bitmap, curBorderW, curBorderW, null);

		Paint paint = new Paint();

		paint.setColor(borderColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(curBorderW);
		paint.setAntiAlias(true);

		RectF rect = new RectF(padding, padding, output.getWidth() - padding, output.getHeight() - padding);
		canvas.drawRoundRect(rect, curIconRound, curIconRound, paint);

		return output;
	}

	/**
	 * Paints the bitmap through a clamped shader into a rounded rectangle anchored at the
	 * top-left. The rectangle is shortened by border plus shadowSize on the right and bottom edges
	 * only, so those strips stay transparent. The input bitmap is recycled, so the caller must not
	 * use it after this call.
	 */
	private static Bitmap roundCorners(Bitmap bitmap, int rnd, float border, float shadowSize) {
		float r = rnd;
		Shader sh;
		Paint paint;
		RectF rectF;
		Bitmap output;
		paint = new Paint();
		sh = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint.setAntiAlias(true);
		paint.setShader(sh);

		// Construct a bitmap for the rounded corner
		output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(output);
		rectF = new RectF(0, 0, output.getWidth() - border - shadowSize, output.getHeight() - border - shadowSize);
		c.drawRoundRect(rectF, r, r, paint);

		// Return the bitmap
		if (bitmap != output)
			bitmap.recycle();
		return output;
	}

	/**
	 * The corner radius is bitmapRound percent of half the diagonal. For a 100x100 icon with
	 * bitmapRound 15, the diagonal is about 141.42, half is 70.71, and 15 percent of that
	 * truncates to 10. A bitmapRound of 0 gives square corners. The passed bitmap is recycled
	 * during the chain, so callers must not reuse it.
	 */
	public static Bitmap makeBorderedRoundIcon(Bitmap icon_bitmap, int bitmapRound, Context context) {
		float borderDp = 0.5f;
		float shadowSizeDp = 1;
		float paddingDp = 1.5f;
		float borderW = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderDp, getDisplayMetrics(context));
		float shadowSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, shadowSizeDp, getDisplayMetrics(context));
		float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp, getDisplayMetrics(context));
		// Unlike the three values above, this reads the metrics from the context each time instead
		// of the cached copy.
		float strokeW = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());

		double diag = Math.sqrt(icon_bitmap.getWidth() * icon_bitmap.getWidth() + icon_bitmap.getHeight() * icon_bitmap.getHeight());
		int curIconRound = (int) (diag / 2 * bitmapRound / 100);
		// Padding is passed as the border argument and borderW as the shadow argument, so the
		// right and bottom inset is padding plus borderW.
		Bitmap output = roundCorners(icon_bitmap, curIconRound, padding, borderW);

		int curBorderColor = Color.parseColor("#737373");
		output = addStrokeBorder(output, strokeW, curBorderColor, curIconRound, padding);

		curBorderColor = Color.WHITE;
		// The white stroke is inset by shadowSize on all sides, and the fill here also clips the
		// content to that inset rectangle.
		output = drawRoundedBorder(output, strokeW, curBorderColor, curIconRound, shadowSize);

		return output;
	}
	
	
	
	/**
	 * Only the first context passed is ever consulted. If the display configuration changes later,
	 * the cached values are not refreshed.
	 */
	public static DisplayMetrics getDisplayMetrics(Context ctx) {
		if (cachedMetrics == null)
			cachedMetrics = ctx.getResources().getDisplayMetrics();
		return cachedMetrics;
	}
	

  /**
   * Uses the application context's inflater with no parent view, then hands the inflated view to
   * the builder as its custom title.
   */
  public static void setDialogTitle(Activity parent,int text, Drawable image, AlertDialog.Builder builder) {
     LayoutInflater inflater = (LayoutInflater) parent.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
     View layout = inflater.inflate(R.layout.alert_title, null, false);
     TextView title = layout.findViewById(R.id.titleText);
     title.setText(text);
     ImageView imageView = layout.findViewById(R.id.title_image);
     imageView.setImageDrawable(image);
     builder.setCustomTitle(layout);    
  }
	
	
	/**
	 * commit writes synchronously on the calling thread and its success result is ignored. The
	 * same holds for every setter below.
	 */
	public static void setTransparency(Context context, int percent) {
		final SharedPreferences settings =  context.getSharedPreferences("com.quamelio.myapps.widget", Context.MODE_PRIVATE);
		final SharedPreferences.Editor edit = settings.edit();
		edit.putInt("config_transparent", percent);
		edit.commit();
	}
	
	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	
	public static void showToastWithDuration(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}
	
	public static void setDirectAction(Context context, boolean enable) {
		final SharedPreferences settings = context.getSharedPreferences("com.quamelio.myapps.widget", Context.MODE_PRIVATE);
		final SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean("config_direct_action", enable);
		edit.commit();
	}
	
	/**
	 * A BitmapDrawable hands back its own bitmap. Any other drawable is rendered into a new bitmap
	 * at its intrinsic size. For an unknown package the method returns the default icon.
	 */
	public static Bitmap getAppIcon(Context context, String packageName) {
		Bitmap appIcon = null;
		try {
			final PackageManager manager = context.getPackageManager();
			final Drawable app = manager.getApplicationIcon(packageName);
			if (app instanceof BitmapDrawable) {
				appIcon = ((BitmapDrawable)app).getBitmap();
			}
			else {
				appIcon = Bitmap.createBitmap(app.getIntrinsicWidth(), app.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(appIcon);
				app.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				app.draw(canvas);
			}
		}
		catch (PackageManager.NameNotFoundException e) {
			appIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.appdefaulticon);
		}
		return appIcon;
	}
	
	/**
	 * Returns null when the package name or the context is null. Otherwise the result is always a
	 * square iconSize by iconSize bitmap, scaled with filtering.
	 */
	public static Bitmap getScaledAppIcon(Context context, String packageName, int iconSize) {
		if(packageName != null && context != null){
			Bitmap bitmap = getAppIcon(context, packageName);
			return Bitmap.createScaledBitmap(bitmap, iconSize, iconSize,true);
		}
		return null;
	}
	
	/**
	 * Clips the content to a rounded rectangle inset by bp on every side and recycles the input.
	 * It then strokes the outline of that same rectangle on the new bitmap, reusing the canvas.
	 */
	private static Bitmap drawRoundedBorder(Bitmap bitmap, float borderW, int borderColor, int curIconRound, float bp) {
		Paint paint;
		Shader sh;
		paint = new Paint();
		sh = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint.setAntiAlias(true);
		paint.setShader(sh);

		// Construct a bitmap for the rounded corner
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(output);

		RectF rectF = new RectF(bp, bp, bitmap.getWidth() - bp, bitmap.getHeight() - bp);
		c.drawRoundRect(rectF, curIconRound, curIconRound, paint);

		if (bitmap != output)
			bitmap.recycle();

		paint = new Paint();
		paint.setColor(borderColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(borderW);
		rectF = new RectF(bp, bp, output.getWidth() - bp, output.getHeight() - bp);
		c.drawRoundRect(rectF, curIconRound, curIconRound, paint);
		return output;
	}
	
	/**
	 * Orders apps by name without regard to case. A null app or null name sorts before any named
	 * app, and two missing names compare equal.
	 */
	public static Comparator<AppData> appNameComparator() {
		return new Comparator<AppData>() {
			
			private int compareNames(AppData object1, AppData object2) {
				final String name1 = object1 != null ? object1.getAppName() : null;
				final String name2 = object2 != null ? object2.getAppName() : null;
				int res = 0;
				// This XOR is true when exactly one name is null. In that case the null side is
				// placed first.
				if (name1 == null ^ name2 == null) {
					res = name1 == null ? -1 : 1;
				}
				else if (!(name1 == null && name2 == null)) {
					res = name1.compareToIgnoreCase(name2);
				}
				return res;
			}

			@Override
			public int compare(AppData lhs, AppData rhs) {
				return compareNames(lhs, rhs);
			}
			
		};
	}
	
	public static void setBitmapRound(Context context, int round) {
		final SharedPreferences settings = context.getSharedPreferences("com.quamelio.myapps.widget", Context.MODE_PRIVATE);
		final SharedPreferences.Editor edit = settings.edit();
		edit.putInt("config_bitmap_round", round);
		edit.commit();
	}
	
	public static void setHomeShortcut(Context context, boolean enable) {
		final SharedPreferences settings = context.getSharedPreferences("com.quamelio.myapps.widget", Context.MODE_PRIVATE);
		final SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean("config_home_shortcut", enable);
		edit.commit();
	}
	
	public static boolean isDirectAction(Context context) {
		final SharedPreferences settings = context.getSharedPreferences("com.quamelio.myapps.widget", Context.MODE_PRIVATE);
		return settings.getBoolean("config_direct_action", false);
	}
	
	public static int getTransparency(Context context) {
		final SharedPreferences settings = context.getSharedPreferences("com.quamelio.myapps.widget", Context.MODE_PRIVATE);
		// The fallback of 10 differs from the 255 that resetSettings writes, so values before and
		// after a reset can differ.
		return settings.getInt("config_transparent", 10);
	}
	
	/**
	 * Returns "(unknown)" when the package is not installed, instead of throwing.
	 */
	public static String getAppLabel(Context context, String packageName) {
		final PackageManager manager = context.getPackageManager();
		ApplicationInfo appInfo = null;
		try {
			appInfo = manager.getApplicationInfo(packageName, 0);
		}
		catch (PackageManager.NameNotFoundException e) {
			// Application not found, output that the name is unknown
		}
		String appName = "(unknown)";
		if (appInfo != null) {
			appName = manager.getApplicationLabel(appInfo).toString();
		}
		return appName;
	}
	
	public static void setSortDirection(Context context, int direction) {
		final SharedPreferences settings = context.getSharedPreferences("com.quamelio.myapps.widget", Context.MODE_PRIVATE);
		final SharedPreferences.Editor edit = settings.edit();
		edit.putInt("apps_sort_direction", direction);
		edit.commit();
	}
	
	public static Drawable getAppIconOrDefault(Context context, String packageName) {
		final PackageManager manager = context.getPackageManager();
		Drawable drawable = null;
		try {
			drawable = manager.getApplicationIcon(packageName);
		}
		catch (PackageManager.NameNotFoundException e) {
			drawable = ContextCompat.getDrawable(context, R.drawable.appdefaulticon);
		}
		return drawable;
	}
	
	/**
	 * Returns null when no app is stored at the index, where the database answers an empty AppData.
	 */
	public static AppData getAppAt(Context context, int index) {
		final FavoriteAppsDatabase db = FavoriteAppsDatabase.getInstance(context);
		final AppData app = db.getFavoriteAt(index);
		// A null AppData from the database would throw here, since only an empty package name is
		// treated as missing.
		return app.getPackageName().isEmpty() ? null : app;
	}
	
	public static boolean isHomeShortcut(Context context) {
		final SharedPreferences settings = context.getSharedPreferences("com.quamelio.myapps.widget", Context.MODE_PRIVATE);
		return settings.getBoolean("config_home_shortcut", false);
	}
	
	public static int getBitmapRound(Context context) {
		final SharedPreferences settings = context.getSharedPreferences("com.quamelio.myapps.widget", Context.MODE_PRIVATE);
		return settings.getInt("config_bitmap_round", 0);
	}
	
	/**
	 * With no launch intent, for example when the package is gone or has no launcher activity, the
	 * method opens the store page instead. NEW_TASK is needed because the context may not be an
	 * activity.
	 */
	public static void launchApp(Context context, String packageName) {
		Intent toLaunch = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (toLaunch != null) {
			toLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(toLaunch);
		}
		else {
			openInStore(context, packageName);
		}
	}
	
	public static int getSortDirection(Context context) {
		final SharedPreferences settings = context.getSharedPreferences("com.quamelio.myapps.widget", Context.MODE_PRIVATE);
		return settings.getInt("apps_sort_direction", 0);
	}
	
	/**
	 * Opens this package's details screen, and falls back to the general app list when no activity
	 * handles that action.
	 */
	public static void openAppSettings(Context context, String packageName) {
		try {
			final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("package:" + packageName));
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException e) {
			final Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
	public static int getAppCount(Context context) {
		final FavoriteAppsDatabase db = FavoriteAppsDatabase.getInstance(context);
		return db.getFavoriteCount();
	}
	
	/**
	 * Tries the store app's market scheme first, then the store web page in a browser. If neither
	 * can be handled, the second startActivity throws.
	 */
	public static void openInStore(Context context, String packageName) {
		try {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("market://details?id=" + packageName));
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException e) {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
			context.startActivity(intent);
		}
	}
	
	/**
	 * Keeps only packages that have a launcher intent. Labels are loaded one at a time, and the
	 * list stays in the package manager's order, unsorted.
	 */
	public static List<AppData> getLaunchableApps(Context context) {
		final List<AppData> apps = new ArrayList<AppData>();
		final PackageManager pm = context.getPackageManager();
		final List<PackageInfo> installedApp = pm.getInstalledPackages(0);
		for (int i = 0; i < installedApp.size(); i++) {
			final PackageInfo p = installedApp.get(i);
			if (pm.getLaunchIntentForPackage(p.packageName) != null) {
				final AppData data = new AppData();
				data.setAppName(p.applicationInfo.loadLabel(pm).toString());
				data.setPackageName(p.packageName);
				apps.add(data);
			}
		}
		return apps;
	}
	
	public static void composeEmail(Context context, String address) {
		if (address != null) {
	    	Intent email = new Intent(Intent.ACTION_SEND);
	    	email.putExtra(Intent.EXTRA_EMAIL, new String[]{address});		  
	    	email.putExtra(Intent.EXTRA_SUBJECT, "Subject");
	    	email.putExtra(Intent.EXTRA_TEXT, "Hi " + address.split("@")[0]);

	    	//need this to prompts email client only
	    	email.setType("message/rfc822");

		    Intent cIntent = Intent.createChooser(email, context.getResources().getString(R.string.choose_em_client));
		    cIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    context.startActivity(cIntent);
		}
	}
	
	/**
	 * An empty favourites list is left alone, and the stored direction is not flipped. Otherwise
	 * the list is sorted, the direction flag is flipped, the new order is stored as priorities and
	 * the widgets are redrawn, in that order, so the widgets show the new order.
	 */
	public static void toggleSortOrder(Context context) {
		final FavoriteAppsDatabase db = FavoriteAppsDatabase.getInstance(context);
		final List<AppData> apps = db.getFavoriteList();
		if (!apps.isEmpty()) {
			switch (getSortDirection(context)) {
			// Direction 0 (the default) sorts Z to A. Because the names are swapped, an entry with
			// a missing name goes last. The flag is then set to 1, so the next call sorts the
			// other way.
			case 0:
				Collections.sort(apps, new Comparator<AppData>() {

					private int compareNames(AppData lhs, AppData rhs) {
						final String name1 = rhs != null ? rhs.getAppName() : null;
						final String name2 = lhs != null ? lhs.getAppName() : null;
						int res = 0;
						if (name1 == null ^ name2 == null) {
							res = name1 == null ? -1 : 1;
						}
						else if (!(name1 == null && name2 == null)) {
							res = name1.compareToIgnoreCase(name2);
						}
						return res;
					}

					@Override
					public int compare(AppData lhs, AppData rhs) {
						return compareNames(lhs, rhs);
					}
					
				});
				setSortDirection(context, 1);
				break;
			// Any other stored direction sorts A to Z with missing names first, matching
			// appNameComparator, and stores 0.
			default:
				Collections.sort(apps, new Comparator<AppData>() {

					private int compareNames(AppData lhs, AppData rhs) {
						final String name1 = lhs != null ? lhs.getAppName() : null;
						final String name2 = rhs != null ? rhs.getAppName() : null;
						int res = 0;
						if (name1 == null ^ name2 == null) {
							res = name1 == null ? -1 : 1;
						}
						else if (!(name1 == null && name2 == null)) {
							res = name1.compareToIgnoreCase(name2);
						}
						return res;
					}

					@Override
					public int compare(AppData lhs, AppData rhs) {
						return compareNames(lhs, rhs);
					}
					
				});
				setSortDirection(context, 0);
				break;
			}
			db.updatePriorities(apps);
			WidgetProvider.refreshWidgets(context, false);
		}
	}
	
	/**
	 * Sends the launcher's install-shortcut broadcast with an intent that opens MainActivity,
	 * using the app label and logo. The "duplicate" extra set to false asks the launcher not to
	 * add a second copy.
	 */
	public static void addHomeShortcut(Context context){
		Intent shortcutIntent = new Intent(context, MainActivity.class);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Intent putShortCutIntent = new Intent();
		putShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		putShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getApplicationInfo().loadLabel(context.getPackageManager()));
		putShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.mipmap.logo));
		putShortCutIntent.putExtra("duplicate", false);
		putShortCutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		context.sendBroadcast(putShortCutIntent);
	}
	
	
	/**
	 * Writes the reset values in four separate commits: direct action on, transparency 255, corner
	 * round 15 percent and direction 0. The next toggleSortOrder call therefore sorts Z to A.
	 */
	public static void resetSettings(Context context) {
		setDirectAction(context, true);
		setTransparency(context, 255);
		setBitmapRound(context, 15);
		setSortDirection(context, 0);
	}

}
