package com.college.ClockPro;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.JalriZo.LogUtils;

/**
 * Keeps UpdateService running on every broadcast and turns widget updates into one package-scoped
 * broadcast instead of drawing the widgets here.
 */
public class ClockWidgetProvider extends AppWidgetProvider {
	private static final String TAG = "Clock - AppWidgetProvider";

	public ClockWidgetProvider() {
		super();
		LogUtils.debug(TAG, "Creating a new ClockWidget");

	}

	/**
	 * Called when the widget is updated. Broadcasts the package's update
	 * action.
	 * 
	 * @param ctx
	 *            The context.
	 * @param appWidgetManager
	 *            The appWidgetManager.
	 * @param appWidgetIds
	 *            Array of appWidgetIds.
	 */
	@Override
	public void onUpdate(Context ctx, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(ctx, appWidgetManager, appWidgetIds);
		LogUtils.debug(TAG, "Updating ClockWidget");
		Intent in = new Intent();
		// The action is the package name followed by UpdateService.INTENT_UPDATE, so a receiver
		// must register that same string; appWidgetIds are not put on the intent.
		in.setAction(ctx.getPackageName() + UpdateService.INTENT_UPDATE);
		ctx.sendBroadcast(in);
	}

	/**
	 * Called when the widget is added to the homescreen for the first time.
	 * 
	 * @param ctx
	 *            The context.
	 */
	@Override
	public void onEnabled(Context ctx) {
		super.onEnabled(ctx);
		startService(ctx);
	}

	/**
	 * Called when the last widget is removed from the homescreen. Clean up.
	 * 
	 * @param ctx
	 *            The context.
	 */
	@Override
	public void onDisabled(Context ctx) {
		super.onDisabled(ctx);
		try {
			// Runs once, after the last widget is removed; a failure to stop is only logged.
			ctx.stopService(new Intent(ctx, UpdateService.class));
		} catch (Exception e) {
			LogUtils.warning(TAG, "Error onDisable.", e);
		}
	}

	/**
	 * Called for every widget broadcast. Makes sure the service is running and
	 * handles widget deletion itself; everything else goes to the default
	 * handler.
	 * 
	 * @param ctx
	 *            The context.
	 * @param intent
	 *            The intent generating this event.
	 * 
	 */
	@Override
	public void onReceive(Context ctx, Intent intent) {
		LogUtils.debug(TAG, "onReceived called with " + intent.getAction());
		// Check if service is running, make sure it is
		startService(ctx);

		
		// Deletion is handled here instead of by the default handler. A missing id falls back to
		// INVALID_APPWIDGET_ID and is ignored, and any exception is logged, not rethrown.
		try {
			String action = intent.getAction();

			if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
				int appWidgetId = intent.getExtras().getInt(
						AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID);
				if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
					this.onDeleted(ctx, new int[] { appWidgetId });
				}
			} else {
				super.onReceive(ctx, intent);
			}
		} catch (Exception e) {
			LogUtils.warning(TAG, "Error onReceive.", e);
		}
	}

	/** Starts {@link UpdateService}. */
	private void startService(Context ctx) {
		try {
			// Starting a service that is already running does not create a second instance; it
			// only delivers another start request.
			ctx.startService(new Intent(ctx, UpdateService.class));
		} catch (Exception e) {
			LogUtils.warning(TAG, "Error starting service.", e);
		}
	}
}
