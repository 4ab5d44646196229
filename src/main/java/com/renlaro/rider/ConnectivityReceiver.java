/*
 * Passes system connectivity and location-provider change broadcasts on to the one static
 * listener. The value it passes is the current state read through AppUtils, not anything carried
 * in the intent. When no listener is set, both kinds of broadcast are ignored, and any other
 * action falls through the switch.
 */
package com.renlaro.rider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import util.AppUtils;

public class ConnectivityReceiver extends BroadcastReceiver
{    
    @Override
    public void onReceive(Context context, Intent intent) 
    {
    	
        switch (intent.getAction()) 
        {        
            case ConnectivityManager.CONNECTIVITY_ACTION: 
            	if(listener != null)
            	{
            		listener.onConnectivityChanged(AppUtils.isNetworkAvailable(context));
            	}
                break;
            case LocationManager.PROVIDERS_CHANGED_ACTION:
            	if(listener != null)
            	{
            		listener.onLocationChanged(AppUtils.isLocationEnabled(context));
            	}
            	break;
        }
    }
    
    public interface ConnectivityListener
    {
    	void onConnectivityChanged(boolean isConnected);
    	void onLocationChanged(boolean isEnabled);
    }
    
    /**
     * A single static slot: each assignment replaces the previous listener, so only the one set
     * last is told of changes.
     */
    public static ConnectivityListener listener;
}
