/*
 * Runnable that, when run, has the start activity rebuild its downloaded-city collections and then
 * wipe and reinitialize the map resources, in that order.
 */
package com.draledor.traveldoor;

import android.util.Log;

class RefreshMapRunnable implements Runnable
{
    final TravelDoorStartActivity activity;
    RefreshMapRunnable(TravelDoorStartActivity activity)
    {
        this.activity =  activity;
    }
    public void run()
    {
        Log.i("handler", "inside function handler");
        activity.getDownloadedCities();
        activity.updateSKMapResNCityMap();
    }
}
