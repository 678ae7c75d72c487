/*
 * Exercises WidgetProvider and WidgetService together, as a home screen would use them. The shadow
 * widget manager creates a widget, which makes the provider draw the toolbar, and WidgetService's
 * factory supplies one RemoteViews per favourite for the grid. Tests check the toolbar's icons,
 * colours and alpha against the stored sort direction and transparency, and the refresh alarm
 * across enable, disable and boot. They also click toolbar buttons or grid items to see which
 * intent or toast follows. widgetId is shared state, so factory and tapGridItem work only after
 * placeWidget has run in the same test.
 */
package com.quamelio.myapps.brrx;

import static com.quamelio.myapps.TestApps.context;
import static com.quamelio.myapps.TestApps.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.quamelio.myapps.TestApps;
import com.quamelio.myapps.activity.AddMultiActivity;
import com.quamelio.myapps.activity.DeleteMultiActivity;
import com.quamelio.myapps.activity.HelperActivity;
import com.quamelio.myapps.activity.PopupActivity;
import com.quamelio.myapps.activity.SettingsActivity;
import com.quamelio.myapps.ads.WidgetUtils;
import com.quamelio.myapps.free.R;
import com.quamelio.myapps.service.WidgetService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

    private AppWidgetManager widgets;
    /**
     * Stays 0 until placeWidget runs, and before that factory() would ask WidgetService for widget
     * 0.
     */
    private int widgetId;

    @Before
    public void setUp() throws ReflectiveOperationException {
        TestApps.setUpDevice();
        widgets = AppWidgetManager.getInstance(context());
    }

    /** Places a widget: the host asks WidgetProvider for its first update. */
    private View placeWidget() {
        widgetId = shadowOf(widgets).createWidget(WidgetProvider.class, R.layout.main);
        return shadowOf(widgets).getViewFor(widgetId);
    }

    private RemoteViewsService.RemoteViewsFactory factory() {
        // A fresh service is set up on each call, and the widget id reaches the factory through
        // EXTRA_APPWIDGET_ID, as in the intent a host would bind with.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(WidgetService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        // A host calls onCreate before asking a RemoteViewsFactory for counts or views, so the
        // tests do the same.
        factory.onCreate();
        return factory;
    }

    /** Fills the widget's grid from WidgetService as the host does, then taps a view of one item. */
    private void tapGridItem(int position, int viewId) {
        final RemoteViewsService.RemoteViewsFactory factory = factory();
        GridView grid = shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.gridView);
        // A plain BaseAdapter over the factory stands in for the host's remote adapter, so the
        // real grid can create item views.
        grid.setAdapter(new BaseAdapter() {
            public int getCount() {
                return factory.getCount();
            }

            public Object getItem(int position) {
                return null;
            }

            public long getItemId(int position) {
                return factory.getItemId(position);
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews item = factory.getViewAt(position);
                // Android applies fill-in click intents only to collection children. Without this
                // flag, the item's click extras would not be merged into the grid's pending-intent
                // template, and the tap would start nothing.
                item.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return item.apply(parent.getContext(), parent);
            }
        });
        // Measuring and laying out the grid at 1000 by 1000 pixels makes it create its child
        // views; without layout, getChildAt would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 1000);
        grid.getChildAt(position).findViewById(viewId).performClick();
        TestApps.idle();
    }

    private void tap(View widget, int viewId) {
        widget.findViewById(viewId).performClick();
        TestApps.idle();
    }

    @Test
    public void updateDrawsToolbarAndGridOfFavourites() {
        TestApps.favourites("org.example.zebra|Zebra", "org.example.apple|Apple");
        WidgetUtils.setSortDirection(context(), 1);
        WidgetUtils.setTransparency(context(), 200);

        View widget = placeWidget();

        ImageView sort = widget.findViewById(R.id.menu_sort_apps);
        // Sort direction 1, stored above, selects the descending icon.
        assertEquals(R.drawable.ic_sort_descending_white_24dp, shadowOf(sort.getDrawable()).getCreatedFromResId());
        // The alpha byte C8 is 200, the stored transparency, applied to the sort button's
        // background colour.
        assertEquals(Color.parseColor("#C803A9F4"), ((ColorDrawable) sort.getBackground()).getColor());
        for (int button : new int[]{R.id.menu_add_multi, R.id.menu_Delete, R.id.menu_sort_apps,
                R.id.menu_settings, R.id.menu_refresh, R.id.menu_share}) {
            ImageView view = widget.findViewById(button);
            assertTrue(view.getDrawable() != null && view.hasOnClickListeners());
            assertEquals(200, view.getImageAlpha());
        }
        RemoteViewsService.RemoteViewsFactory factory = factory();
        assertEquals(2, factory.getCount());
        View item = factory.getViewAt(0).apply(context(), null);
        TextView name = item.findViewById(R.id.text_name_home);
        assertEquals("Zebra", name.getText().toString());
        // Grid names are white, with the stored transparency as their alpha.
        assertEquals(Color.argb(200, 255, 255, 255), name.getCurrentTextColor());
        assertTrue(((ImageView) item.findViewById(R.id.image_photo_home)).getDrawable() != null);
    }

    @Test
    public void toolbarKeepsAFloorOfTransparencyThatTheGridDoesNot() {
        TestApps.favourites("org.example.zebra|Zebra");
        WidgetUtils.setTransparency(context(), 20);

        View widget = placeWidget();

        // With transparency 20, the toolbar still uses alpha 65 for its images and background
        // (0x41 in the colour), while the grid text below keeps 20.
        assertEquals(65, ((ImageView) widget.findViewById(R.id.menu_share)).getImageAlpha());
        assertEquals(Color.parseColor("#41E91E63"),
                ((ColorDrawable) widget.findViewById(R.id.menu_share).getBackground()).getColor());
        TextView name = factory().getViewAt(0).apply(context(), null).findViewById(R.id.text_name_home);
        assertEquals(20, Color.alpha(name.getCurrentTextColor()));
    }

    @Test
    public void firstWidgetSchedulesTheRefreshLastCancelsItAndBootRestoresIt() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(AlarmManager.class));
        Intent provider = new Intent(context(), WidgetProvider.class);

        // ENABLED goes straight to the provider, as when the first widget is placed, and must
        // schedule a repeating alarm every 15 minutes, that is 900000 ms.
        context().sendBroadcast(new Intent(provider).setAction(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        TestApps.idle();
        assertEquals(15 * 60 * 1000, alarms.getNextScheduledAlarm().interval);

        context().sendBroadcast(new Intent(provider).setAction(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        TestApps.idle();
        // Disabling, as when the last widget is removed, must leave no alarm scheduled.
        assertNull(alarms.getNextScheduledAlarm());

        // The boot broadcast is implicit, so it reaches whatever receiver the manifest declares
        // for it, and the 15-minute alarm must come back.
        context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestApps.idle();
        assertEquals(15 * 60 * 1000, alarms.getNextScheduledAlarm().interval);
    }

    @Test
    public void gridIconOpensPopupAndNameLaunchesOrOpensPopupByDirectAction() {
        TestApps.favourites("org.example.zebra|Zebra", "org.example.apple|Apple");
        placeWidget();

        // An icon tap starts PopupActivity with the item's grid position in view_position, the
        // extra PopupActivityTest also passes.
        tapGridItem(1, R.id.image_photo_home);
        Intent popup = nextStarted();
        assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(1, popup.getIntExtra("view_position", -1));

        WidgetUtils.setDirectAction(context(), true);
        // With direct action on, a tap on the name launches the app at that position instead of
        // the popup.
        tapGridItem(1, R.id.text_name_home);
        assertEquals("org.example.apple", nextStarted().getComponent().getPackageName());

        WidgetUtils.setDirectAction(context(), false);
        // With direct action off again, the name tap opens the popup too, here for position 0.
        tapGridItem(0, R.id.text_name_home);
        assertEquals(0, nextStarted().getIntExtra("view_position", -1));
    }

    @Test
    public void deleteNeedsOneFavouriteAndSortNeedsTwo() {
        // The widget is placed with no favourites, and later favourites calls must add to the
        // store, since sort at the end sees two apps.
        View widget = placeWidget();

        tap(widget, R.id.menu_Delete);
        assertEquals(context().getString(R.string.no_app_to_del_msg), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        TestApps.favourites("org.example.zebra|Zebra");
        tap(widget, R.id.menu_sort_apps);
        // With one favourite, sort still starts nothing, while delete now opens
        // DeleteMultiActivity.
        assertNull(nextStarted());
        tap(widget, R.id.menu_Delete);
        assertEquals(DeleteMultiActivity.class.getName(), nextStarted().getComponent().getClassName());

        TestApps.favourites("org.example.apple|Apple");
        tap(widget, R.id.menu_sort_apps);
        Intent sort = nextStarted();
        assertEquals(HelperActivity.class.getName(), sort.getComponent().getClassName());
        // The extra's key is HelperActivity's canonical class name, so moving or renaming that
        // class changes the key the widget must send.
        assertEquals(112, sort.getIntExtra(HelperActivity.class.getCanonicalName(), 0));
    }

    @Test
    public void addSettingsShareAndRefresh() {
        View widget = placeWidget();

        tap(widget, R.id.menu_add_multi);
        assertEquals(AddMultiActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(widget, R.id.menu_settings);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(widget, R.id.menu_share);
        Intent chooser = nextStarted();
        // Share is a chooser wrapping a text intent that holds the web store link for this
        // package.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.quamelio.myapps.free",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        tap(widget, R.id.menu_refresh);
        // shownToastCount counts every toast since the test began, so a count of 1 also shows that
        // add, settings and share showed none.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aNameTapOnASlotWithNoAppStartsNothing() {
        TestApps.favourites("org.example.zebra|Zebra");
        WidgetUtils.setDirectAction(context(), true);
        // A grid name tap is imitated by hand for position 1 while only one favourite exists, so
        // that slot holds no app.
        context().sendBroadcast(new Intent(context(), WidgetProvider.class)
                .setAction("com.quamelio.myapps.widget.GRID_ITEM_ACTION")
                .putExtra("com.quamelio.myapps.widget.ITEM_POSITION", 1)
                .putExtra("com.quamelio.myapps.widget.EXTRA_ITEM_APP_NAME", "com.quamelio.myapps.widget.EXTRA_ITEM_APP_NAME"));
        TestApps.idle();

        // Even with direct action on, an empty slot must start neither an app nor the popup.
        assertNull(nextStarted());
    }
}
