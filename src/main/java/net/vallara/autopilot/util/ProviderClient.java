/*
 * Wraps ContentResolver.call with a short retry loop so a provider that returns null gets a few
 * more chances, and offers a fire-and-forget variant on a new thread.
 */
package net.vallara.autopilot.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * <br> Description: Calls a ContentProvider method, retrying a few times while it returns null.
 */
public class ProviderClient
{

	public static Bundle callProvider(Context context, Uri uri, String method, String arg, Bundle extras)
    {
        Bundle bundle = null;
		if(context != null && uri != null)
		{
			try
            {
                // Up to three attempts 3 ms apart, then a fourth whose result is returned even if
                // null, so a provider that never answers costs four calls.
                for (int i=0; i<3; ++i) {
                    bundle = context.getApplicationContext().getContentResolver().call(uri, method, arg, extras);
                    if (bundle != null) {
                        return bundle;
                    }

                    try {
                        Thread.sleep(3);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                bundle = context.getApplicationContext().getContentResolver().call(uri, method, arg, extras);
			} catch (SecurityException | IllegalArgumentException e)
			{
				bundle = null;
			}
		}

        return bundle;
	}

	public static void callProviderAsync(final Context context, final Uri uri, final String method, final String arg, final Bundle extras)
	{
		// Each call starts a new thread, and the provider's result is dropped.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				ProviderClient.callProvider(context, uri, method, arg, extras);
			}
		}).start();
	}
}
