/*
 * Takes Beacon events from the default EventBus, which it joins in onCreate and leaves in
 * onDestroy, and asks the ConnectionManager singleton to connect to that beacon's MAC address,
 * repeating after a delay. Clients bind through LocalBinder to reach the service instance
 * directly.
 */
package com.melrelix.beaconset;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import app.core.ConnectionManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ConnectService extends Service {

    /**
     * Its getMacAddress() value is what each retry passes to connect.
     */
    private Beacon beacon;
    /**
     * Counts retryTask runs since the service was created, and the limit of 3 is checked against
     * this running total.
     */
    private int attempts;
    private ConnectionManager connectionManager;

    /**
     * Built with no looper argument during construction, so it uses the main looper and the
     * connect calls run on the main thread.
     */
    public Handler handler = new Handler();

    private void initConnectionManager() {
        connectionManager = ConnectionManager.getInstance();
    }


    @Override
    @Nullable
    public  IBinder onBind(Intent intent)
    {
        return new LocalBinder();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        EventBus.getDefault().register(this);
        initConnectionManager();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }

    @Subscribe
    public void onBeacon(Beacon beacon) {
        // Stored before posting so the first run uses this beacon, and a newer event changes the
        // address that any pending retry connects to.
        this.beacon = beacon;
        handler.post(retryTask);
    }

    // retries the connection every 5 seconds, up to 3 attempts
    Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            attempts++;
            Log.e("tag", "try again");
           connectionManager.connect(ConnectService.this, beacon.getMacAddress());
            if (attempts < 3) {
                handler.postDelayed(retryTask, 5000);
            }
        }
    };

    public class LocalBinder extends Binder {
        public ConnectService getService() {
            return ConnectService.this;
        }
    }

}
