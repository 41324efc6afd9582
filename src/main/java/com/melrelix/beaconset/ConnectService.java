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
     * Its f() value is what each retry passes to connect.
     */
    private com.melrelix.beaconset.b m;
    private int o_3;
    private ConnectionManager l;

    public Handler n = new Handler();

    private void e() {
        l = ConnectionManager.getInstance();
    }


    @Override
    @Nullable
    public  IBinder onBind(Intent intent)
    {
        return new b();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        EventBus.getDefault().register(this);
        e();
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
    public void a(com.melrelix.beaconset.b beacon) {
        m = beacon;
        n.post(p);
    }

    // retries the connection every 5 seconds, up to 3 attempts
    Runnable p = new Runnable() {
        @Override
        public void run() {
            o_3++;
            Log.e("tag", "try again");
           l.connect(ConnectService.this, m.f());
            if (o_3 < 3) {
                n.postDelayed(p, 5000);
            }
        }
    };

    public class b extends Binder {
        public ConnectService a() {
            return ConnectService.this;
        }
    }

}
