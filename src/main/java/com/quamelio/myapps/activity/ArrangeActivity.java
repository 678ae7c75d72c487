/*
 * Lets the user drag favorite apps into a new order in a grid and saves that order back as
 * priorities. onResume loads the favorite entries into order on a background task, and the adapter
 * shows each entry as icon, label and index text. A long press records the source index and starts
 * a platform drag. Dropping on another cell moves the entry within order through moveItem and
 * redraws the grid. Save writes order to the database and, only if something moved, sets the sort
 * direction and refreshes the widgets.
 */
package com.quamelio.myapps.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamelio.myapps.ads.WidgetUtils;
import com.quamelio.myapps.brrx.WidgetProvider;
import com.quamelio.myapps.cache.FavoriteAppsDatabase;
import com.quamelio.myapps.free.R;

public class ArrangeActivity extends Activity implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, View.OnDragListener {
    private ProgressDialog progressDialog;
    private ArrangeAdapter adapter = null;
    private GridView gridView;
    private Context appContext;
    /**
     * Entries in display order. Each is split on "|" into a package and a label. The adapter,
     * moveItem and the save task all share this array.
     */
    private String[] order;
    /**
     * Index of the cell that was long-pressed, read back at drop time.
     */
    private int dragPosition;
    /**
     * Set by any move that changes the order. It controls whether save sets the sort direction and
     * refreshes the widgets.
     */
    private boolean orderChanged = false;

    /**
     * Moves one entry and shifts the ones between. Example with A,B,C,D: from 3 to 1 copies B,C
     * one step right and puts D at 1, giving A,D,B,C. From 0 to 2 copies B,C one step left and
     * puts A at 2, giving B,C,A,D. When from equals to, nothing changes and orderChanged is left
     * as it is.
     */
    private void moveItem(int from, int to) {
        String temp;
        if (from > to) {
            orderChanged = true;
            temp = order[from];
            System.arraycopy(order, to, order, to + 1, from - to);
            order[to] = temp;
        } else if (from < to) {
            orderChanged = true;
            temp = order[from];
            System.arraycopy(order, from + 1, order, from, to - from);
            order[to] = temp;
        }
    }

    /**
     * Grows the cell to 1.3 times around its centre and fades it to half opacity. Fill-after keeps
     * that look until a drop or exit clears the animation.
     */
    private void startDragAnimation(View dragView) {
        ScaleAnimation growAnimation = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AnimationSet dragAnimSet = new AnimationSet(true);
        dragAnimSet.setInterpolator(new LinearInterpolator());
        dragAnimSet.addAnimation(growAnimation);

        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.5f);
        alphaAnim.setDuration(200);
        dragAnimSet.addAnimation(alphaAnim);

        dragAnimSet.setFillEnabled(true);
        dragAnimSet.setFillAfter(true);
        dragView.clearAnimation();
        dragView.startAnimation(dragAnimSet);
        dragView.setOnDragListener(this);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        appContext = getApplicationContext();
        setTitle(getResources().getString(R.string.arrange));
        setContentView(R.layout.arrange);
        Button buttonCancel = findViewById(R.id.button_Cancel);
        Button buttonSave = findViewById(R.id.button_OK);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ArrangeActivity.this.finish();
            }
        });

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        progressDialog = new ProgressDialog(ArrangeActivity.this);
                        progressDialog.setTitle(R.string.processing);
                        progressDialog.setMessage(getResources().getString(R.string.please_wait));
                        progressDialog.setCancelable(false);
                        progressDialog.setIndeterminate(true);
                        progressDialog.show();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // The whole order array is passed in, even when no move took place.
                        FavoriteAppsDatabase.getInstance(appContext).updatePrioritiesFromStrings(order);
                        if (orderChanged) {
                            // The sort direction is set to 2 only when a move happened.
                            WidgetUtils.setSortDirection(appContext, 2);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void v) {
                        if (orderChanged) {
                            WidgetProvider.refreshWidgets(appContext, false);
                        }
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        ArrangeActivity.this.finish();
                    }
                }.execute();
            }
        });
    }

    /**
     * Every cell listens for drag events. The target index comes from the cell's index text, which
     * getView sets on each bind.
     */
    @Override
    public boolean onDrag(View view, DragEvent event) {
        int gridHeight;
        float y;
        int listDragBorder = 200;
        TextView textView;

        switch (event.getAction()) {
            case DragEvent.ACTION_DROP:
                textView = view.findViewById(R.id.text_position);
                int viewPosition = Integer.valueOf(String.valueOf(textView.getText()));
                view.clearAnimation();
                // Dropping on the cell the drag started from leaves the order unchanged.
                if (dragPosition != viewPosition) {
                    moveItem(dragPosition, viewPosition);
                    adapter.notifyDataSetChanged();
                }
                break;

            case DragEvent.ACTION_DRAG_ENTERED:
                // Autoscroll. An entered event carries no coordinate, so y is the middle of the
                // entered cell in the grid. If it is within listDragBorder of the grid's measured
                // height, it scrolls down. The else test reduces to y < listDragBorder and scrolls
                // up. Example: with height 1000 and y 850, 150 < 200, so it scrolls down.
                gridHeight = gridView.getMeasuredHeight();
                y = view.getY() + view.getHeight() / 2f;
                if (gridHeight - y < listDragBorder) {
                    gridView.smoothScrollByOffset(10);
                    // After the small scroll, the grid also scrolls toward four cells past the
                    // last visible one.
                    gridView.smoothScrollToPosition((gridView.getLastVisiblePosition()) + 4);
                } else if (gridHeight - y > gridHeight - listDragBorder) {
                    gridView.smoothScrollByOffset(-10);
                }
                // Highlights the cell under the drag. An exit or drop on it removes the highlight.
                startDragAnimation(view);
                break;

            case DragEvent.ACTION_DRAG_EXITED:
                view.clearAnimation();
                break;

            default:
                break;
        }
        // Returning true for every event keeps this listener getting the rest of the drag.
        return true;
    }

    /**
     * Saves the pressed cell's index, then starts a drag with empty clip data and the view as
     * local state. startDragAndDrop is used from API level 24 and startDrag before that. Returning
     * true consumes the long press.
     */
    @Override
    public boolean onLongClick(View view) {
        TextView textView = view.findViewById(R.id.text_position);
        int viewPosition = Integer.valueOf(String.valueOf(textView.getText()));

        dragPosition = viewPosition;

        ClipData dragData = ClipData.newPlainText("", "");
        View.DragShadowBuilder viewShadow = new View.DragShadowBuilder(view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.startDragAndDrop(dragData, viewShadow, view, 0);
        } else {
            view.startDrag(dragData, viewShadow, view, 0);
        }
        startDragAnimation(view);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads order from the database on every resume. This replaces the array and any moves
        // that were not saved.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(ArrangeActivity.this);
                progressDialog.setTitle(R.string.processing);
                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                FavoriteAppsDatabase db = FavoriteAppsDatabase.getInstance(appContext);
                order = db.getFavoriteStrings();
                return null;
            }

            @Override
            protected void onPostExecute(Void voids) {
                // getCount reads the order field, so the adapter always counts the current array.
                adapter = new ArrangeAdapter(appContext, android.R.layout.simple_list_item_1, order);
                gridView = findViewById(R.id.arrange_gridView);
                gridView.setAdapter(adapter);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        // The window can go while the order still loads, for example on rotation.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false lets the view's own touch handling run, which the long press depends on.
        return false;
    }

    private static class ArrangeItemHolder {
        private ImageView icon;
        private TextView label;
        private TextView positionText;
    }

    /**
     * Binds cells from the activity's order array, not from a copy of its own.
     */
    private class ArrangeAdapter extends ArrayAdapter {
        private final Context context;
        private final int iconSize;
        private final int bitmapRound;

        public ArrangeAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            iconSize = context.getResources().getDimensionPixelOffset(R.dimen.unit_80);
            bitmapRound = WidgetUtils.getBitmapRound(context);
        }

        @Override
        public int getCount() {
            return order.length;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View retView = null;
            String pkg;
            String label;
            Bitmap icon;

            try {
                // The bar is escaped because split takes a regular expression.
                String[] parts = order[position].split("\\|");
                pkg = parts[0];
                label = parts[1];
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    retView = inflater.inflate(R.layout.arrange_item, parent, false);
                    ArrangeItemHolder ho = new ArrangeItemHolder();
                    ho.icon = retView.findViewById(R.id.img_arrange);
                    ho.label = retView.findViewById(R.id.text_arrange);
                    ho.positionText = retView.findViewById(R.id.text_position);
                    retView.setTag(ho);
                } else {
                    retView = view;
                }

                ArrangeItemHolder hold = (ArrangeItemHolder) retView.getTag();
                icon = WidgetUtils.getScaledAppIcon(context, pkg, iconSize);
                icon = WidgetUtils.makeBorderedRoundIcon(icon, bitmapRound, context);
                hold.icon.setImageBitmap(icon);
                hold.label.setText(label);
                // Written on every bind, so a recycled cell reports its current index to the drag
                // handlers.
                hold.positionText.setText(String.valueOf(position));
                retView.setOnClickListener(ArrangeActivity.this);
                retView.setOnLongClickListener(ArrangeActivity.this);
                retView.setOnTouchListener(ArrangeActivity.this);
                retView.setOnDragListener(ArrangeActivity.this);
            } catch (SQLiteException s) {

            }
            return retView;
        }
    }
}
