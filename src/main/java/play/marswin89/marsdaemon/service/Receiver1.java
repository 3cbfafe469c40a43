/*
 * Receives broadcasts and does nothing with them, because its onReceive body is empty.
 */
package play.marswin89.marsdaemon.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver1 extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
