/*
 * Ties the 4x1 widget's lifecycle to UpdateService_4x1. The service is started when the first
 * widget is enabled and again on every broadcast this provider receives, and it is stopped when
 * the last widget is disabled. onUpdate broadcasts the service's UPDATE_ACTION. onReceive handles
 * a deleted widget itself and leaves all other actions to the superclass, which dispatches to the
 * lifecycle methods here.
 */
package com.ixletro.providers;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.ixletro.services.UpdateService_4x1;
import com.ixletro.utils.LogUtils;

public class WidgetProvider_4x1 extends AppWidgetProvider {
	private static final String CLASS_LOG_TAG = "WidgetView_4x1";

	public WidgetProvider_4x1() {
		super();

		LogUtils.debug(CLASS_LOG_TAG, "Construct Widget()");
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		LogUtils.debug(CLASS_LOG_TAG, "Widget onDelete()");
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		LogUtils.debug(CLASS_LOG_TAG, "Widget onDisabled()");
		try {
			context.stopService(new Intent(context, UpdateService_4x1.class));
		} catch (Exception e) {
			LogUtils.debug(CLASS_LOG_TAG, "ERROR in onDisabled(): " + e);
		}

	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		LogUtils.debug(CLASS_LOG_TAG, "Widget onEnabled()");
		startService(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.debug(CLASS_LOG_TAG, "Widget onReceive()"
				+ intent.getAction());
		// The start comes before dispatch, so on a disable broadcast onDisabled's stopService runs
		// afterwards and the service ends stopped.
		startService(context);

		try {
			String action = intent.getAction();
			if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
				// If a deleted broadcast has no extras, getExtras returns null; the exception that
				// follows is caught and logged below.
				final int appWidgetId = intent.getExtras().getInt(
						AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID);
				// Only a valid id is passed on, wrapped in a one-element array to match onDeleted.
				if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
					this.onDeleted(context, new int[] { appWidgetId });
				}
			} else {
				super.onReceive(context, intent);
			}
		} catch (Exception e) {
			LogUtils.debug(CLASS_LOG_TAG, "ERROR in onReceive(): " + e);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		context.sendBroadcast(new Intent(UpdateService_4x1.UPDATE_ACTION));
		LogUtils.debug(CLASS_LOG_TAG, "Widget onUpdate()");
	}

	private void startService(Context context) {
		try {
			LogUtils.debug(CLASS_LOG_TAG, "Atempting to start the service");
			context.startService(new Intent(context, UpdateService_4x1.class));
		} catch (Exception e) {
			LogUtils.debug(CLASS_LOG_TAG, "ERROR in onEnabled(): " + e);
		}
	}
}
