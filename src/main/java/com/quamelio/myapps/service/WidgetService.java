/*
 * Gives each widget binding request a new AppGridRemoteViewsFactory, built from the application
 * context and the binding intent.
 */
package com.quamelio.myapps.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.widget.RemoteViewsService;

import com.quamelio.myapps.widget.AppGridRemoteViewsFactory;

@SuppressLint("NewApi")
public class WidgetService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new AppGridRemoteViewsFactory(this.getApplicationContext(),
				intent);
	}
}
