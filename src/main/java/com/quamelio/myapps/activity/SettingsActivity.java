/*
 * Settings screen for the widgets: a toggle for direct action, a transparency slider limited to
 * 13–255, a roundness slider from 0 to 100, and rows that open the arrange screen, store pages or
 * an email. The toggle saves its value at once, refreshes the widgets and closes the screen. The
 * sliders only update the transparency and roundness fields and their labels. onPause saves both
 * fields and refreshes the widgets, so slider changes are stored whenever the screen is left,
 * including after any of the finish calls.
 */
package com.quamelio.myapps.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quamelio.myapps.ads.WidgetUtils;
import com.quamelio.myapps.brrx.WidgetProvider;
import com.quamelio.myapps.free.R;

public class SettingsActivity extends Activity{
	
	/**
	 * Alpha value, kept within 13–255 after onCreate; saved in onPause.
	 */
	private int transparency;
	/**
	 * Icon corner roundness in percent, 0–100; saved in onPause.
	 */
	private int roundness;
	/**
	 * Captured in onCreate so onPause can save and refresh without the final local.
	 */
	private Context appContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings_item);
		Window window=this.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        final Context context=getApplicationContext();
        this.appContext=context;
        
        ToggleButton toggle = findViewById(R.id.switch1);
        // The checked state is set before the listener is attached, so this initial setChecked
        // does not save, toast or close the screen.
        if (WidgetUtils.isDirectAction(context)) {
        	toggle.setChecked(true);
		}
        
        toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Either branch saves the flag, refreshes the widgets with false, shows a toast
				// and then finishes, which leads to onPause saving the sliders as well.
				if (isChecked) {
					WidgetUtils.setDirectAction(context,true);
					WidgetProvider.refreshWidgets(context, false);
					WidgetUtils.showToast(context, context.getResources().getString(R.string.dirActionOn));
				}
				else {
					WidgetUtils.setDirectAction(context,false);
					WidgetProvider.refreshWidgets(context, false);
					WidgetUtils.showToast(context, context.getResources().getString(R.string.dirActionOff));
				}
				finish();
			}
		});
        this.transparency = WidgetUtils.getTransparency(context);
        // A stored value outside 13–255 becomes 128, which is shown as 128*100/255 = 12800/255 =
        // 50 in integer arithmetic, so "50%".
        if (this.transparency<13 || this.transparency>255 ) {
			this.transparency=128;
		}
        final TextView view=findViewById(R.id.text_transparent);
        view.setText(String.valueOf(Math.round(this.transparency*100/255)) +"%");
       
        SeekBar transparent=findViewById(R.id.seekBar_Transparent);
        // The maximum is set before the progress because a SeekBar defaults to a maximum of 100,
        // which would clamp a value such as 200.
        transparent.setMax(255);
        transparent.incrementProgressBy(12);
        transparent.setProgress(this.transparency);
        transparent.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Do nothing				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				//Do nothing				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Values of 12 or less are raised to 13 and the bar is moved back, which calls
				// this method again with 13 and takes the else branch; the label then reads
				// 1300/255 = 5, "5%".
				if (progress <= 12) {
					SettingsActivity.this.transparency = 13;
					seekBar.setProgress(SettingsActivity.this.transparency);
				} else {
					SettingsActivity.this.transparency = progress;
				}
				view.setText(String.valueOf(Math.round(SettingsActivity.this.transparency*100/255))+"%");
			}
		});
        this.roundness=WidgetUtils.getBitmapRound(context);
        final TextView roundNessView=findViewById(R.id.text_bitmap_round);
        roundNessView.setText(String.valueOf(this.roundness)+"%");
        SeekBar round=findViewById(R.id.seekBar_BitmapRound);
        // With a maximum of 100, the progress is shown directly as the percentage.
        round.setMax(100);
        round.setProgress(this.roundness);
        round.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				// Do nothing				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				// Do nothing				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				SettingsActivity.this.roundness=progress;
				roundNessView.setText(String.valueOf(SettingsActivity.this.roundness)+"%");				
			}
		});
        
        View arrangeLayout = findViewById(R.id.settingsSortLayout);
        arrangeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The activity is started from the application context, which Android allows only
				// with FLAG_ACTIVITY_NEW_TASK.
				Intent arrange = new Intent(context, ArrangeActivity.class);
				arrange.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(arrange);
				SettingsActivity.this.finish();
				
			}
		});
        View buyLayout = findViewById(R.id.settingsBuyLayout);
        buyLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The premium store page comes from replacing ".free" with ".premium" in this
				// app's package, for example com.quamelio.myapps.free becomes
				// com.quamelio.myapps.premium; unlike the other rows, this one leaves the screen
				// open.
				String packageName = SettingsActivity.this.getApplicationContext().getPackageName();
	            packageName = packageName.replaceAll(".free", ".premium");
	            WidgetUtils.openInStore(context, packageName);
				
			}
		});
        
        View rateLayout = findViewById(R.id.settingsRateLayout);
        rateLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String packageName = SettingsActivity.this.getApplicationContext().getPackageName();
	            // Opens this app's own store page, then closes settings.
	            WidgetUtils.openInStore(context, packageName);				
	            SettingsActivity.this.finish();
			}
		});
        
        View contactUsLayout = findViewById(R.id.settingsContactusLayout);
        contactUsLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String address = "support@mail.example";
	            // Opens an email to the support address, then closes settings.
	            WidgetUtils.composeEmail(context, address);				
	            SettingsActivity.this.finish();
			}
		});
        
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Runs every time the screen is left, so both slider values are written and the widgets
		// redrawn even if neither slider moved.
		WidgetUtils.setTransparency(appContext, this.transparency);		
		WidgetUtils.setBitmapRound(appContext, this.roundness);
		WidgetProvider.refreshWidgets(appContext, false);
	}

}
