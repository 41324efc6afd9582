/*
 * Runs beacon ranging as a started service and republishes the results as local broadcasts. The
 * first start command initialises the BeaconManager singleton, installs a listener whose range
 * callback swaps in a fresh list of BeaconModel objects, registers a Bluetooth state receiver and
 * starts scanning, while a stop command ends the service. On a dedicated handler thread a task
 * sends the latest list and Bluetooth flag under ACTION_UPDATE_NEW_BEACON_LIST, first after one
 * second and then every five seconds. After onCreate, beaconList and bluetoothOn are read and
 * written only under lock, because the callbacks and that thread share them.
 */
package com.miraria.punch_native_plugin.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miraria.punch_native_plugin.model.BeaconModel;
import com.melrelix.beaconset.Beacon;
import com.melrelix.beaconset.BeaconManager;
import com.melrelix.beaconset.BeaconManagerListener;
import com.melrelix.beaconset.BluetoothState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.core.DeviceSupportUtil;
import app.core.LogUtil;

public class BeaconService extends Service {

    private HandlerThread handlerThread;
    private Handler handler;

    /**
     * Set once the listener, receiver and BeaconManager init have run; onStartCommand checks it
     * and onDestroy clears it.
     */
    private boolean started;
    private boolean bluetoothOn;
    /**
     * Replaced as a whole by onRangeBeacons and never changed in place, so a reference copied out
     * under lock keeps the same contents while it is broadcast.
     */
    private ArrayList<BeaconModel> beaconList;

    private final Object lock = new Object();
    /**
     * A single instance, so onDestroy can remove exactly this task from the handler.
     */
    private final BeaconBroadcastTask broadcastTask = new BeaconBroadcastTask(this);

    @Override
    public void onCreate() {
        super.onCreate();

        started = false;
        // Seeds the flag from the adapter's current state, and after this only the receiver
        // updates it.
        bluetoothOn = DeviceSupportUtil.isBluetoothEnabled(this);
        beaconList = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogUtil.debug("BeaconService", "onDestroy");
        started = false;

        // The calls share one guard, so a failure here still lets the handler thread stop and the
        // receiver be unregistered below.
        try{
            BeaconManager.getInstance(this).setListener(null);

            BeaconManager.getInstance(this).stopScan();
            BeaconManager.getInstance(this).release();
        }catch (Exception e){
            e.printStackTrace();
        }
        /* stop computing */
        if (handlerThread != null) {

            // Drops the pending broadcast, and with handler set to null below, scheduleBroadcast
            // stops posting new ones.
            handler.removeCallbacks(broadcastTask);

            handlerThread.quit();
            handlerThread = null;
            handler = null;

            LogUtil.info("BeaconService", "onDestroyDestroy handler");
        }

        // unregisterReceiver throws IllegalArgumentException if the receiver was never registered,
        // as when the service ends before any start action, so it gets its own guard.
        try {
            unregisterBluetoothReceiver();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        LogUtil.info("BeaconService", "onStartCommand"+intent);
        if(intent == null){
            // in case android restarts this service
            return START_STICKY;
        }

        // On an unsupported device the service stops at once, though the return value is still
        // START_STICKY.
        if(!DeviceSupportUtil.isSupported(this)){
            stopSelf(); return START_STICKY;
        }

        String action = intent.getAction();

        if("ACTION_START_BEACON_SERVICE".equals(action)){
            startHandlerThread();

            // This guard keeps the listener and receiver from being registered twice on repeated
            // start commands. The startScan() call below still runs on every start.
            if(!started){
                started = true;

                BeaconManager.getInstance(this).init();
                startBeaconScan();

                registerBluetoothReceiver();
            }
            BeaconManager.getInstance(this).startScan();
        }


        else if ("ACTION_STOP_BEACON_SERVICE".equals(action)) {
            stopSelf();
        }

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startHandlerThread(){

        // Later start commands reuse the running thread, so only one broadcast loop is ever
        // scheduled from here.
        if(handlerThread != null){ return; }

        // Start up the thread running the service. Note that we create a
        // separate thread because the service normally runs in the process's
        // main thread, which we don't want to block.
        handlerThread = new HandlerThread("LocationTrackingServiceHandler");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper());
        // The first broadcast goes out after one second, and BeaconBroadcastTask then reschedules
        // itself every five seconds.
        handler.postDelayed(broadcastTask,1000);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, BeaconService.class);
        Bundle bundle = new Bundle();
        intent.setAction("ACTION_START_BEACON_SERVICE");
        intent.putExtras(bundle);
        context.startService(intent);
    }
    public static void stop(Context context) {
        Intent intent = new Intent(context, BeaconService.class);
        intent.setAction("ACTION_STOP_BEACON_SERVICE");
        // Sent as a start command, so the service is created if needed and then ends itself
        // through stopSelf in onStartCommand.
        context.startService(intent);
    }

    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            LogUtil.debug("BeaconService", "receiver :: "+action);
            if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {

                // A missing extra counts as STATE_OFF, while states such as turning on or off
                // match neither branch and are ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);

                if (state == BluetoothAdapter.STATE_ON) {

                    synchronized (lock) {
                        bluetoothOn = true;

                        BeaconManager.getInstance(context).startScan();
                        LogUtil.debug("BeaconService", "receiver :: MinewBeaconManager - startScan");
                    }
                }
                else if (state == BluetoothAdapter.STATE_OFF) {
                    synchronized (lock) {
                        bluetoothOn = false;
                        // send empty data to notify
                        Intent emptyListIntent = new Intent("ACTION_UPDATE_NEW_BEACON_LIST");
                        // Sends an empty list at once rather than waiting up to five seconds for
                        // the periodic task. beaconList is not cleared here, so receivers tell the
                        // off state from the flag.
                        emptyListIntent.putParcelableArrayListExtra("BUNDLE_EXT_BEACON_DETECTED", new ArrayList<>());
                        emptyListIntent.putExtra("BUNDLE_EXT_BLUETOOTH_STATE", bluetoothOn);
                        LocalBroadcastManager.getInstance(BeaconService.this).sendBroadcast(emptyListIntent);

                        BeaconManager.getInstance(context).stopScan();
                    }
                }
            }
        }
    };

    private void startBeaconScan(){
        // Only onRangeBeacons feeds data into the service; the state callback just logs and the
        // other two callbacks are empty.
        BeaconManager.getInstance(this).setListener(new BeaconManagerListener() {
            @Override
            public void onUpdateBluetoothState(BluetoothState bluetoothState) {
                LogUtil.debug("BeaconService", "bluetooth state: "+bluetoothState);
            }
            @Override
            public void b(List<Beacon> list) { }

            @Override
            public void c(List<Beacon> list) { }

            @Override
            public void onRangeBeacons(List<Beacon> list) {
                synchronized (lock) {
                    // The lock makes this swap atomic with respect to the task's read of both
                    // fields, whatever thread BeaconManager calls back on.
                    beaconList = toBeaconModels(list);
                }
            }
        });
    }

    /**
     * Each model gets the distance computed in Beacon, read through getDistance().
     */
    private ArrayList<BeaconModel> toBeaconModels(List<Beacon> list) {
        ArrayList<BeaconModel> beaconModels = new ArrayList<>();

        for (Beacon beacon : list) {
            BeaconModel beaconModel = new BeaconModel(beacon);
            beaconModel.setRealRange(beacon.getDistance());
            beaconModels.add(beaconModel);
        }
        return beaconModels;
    }

    private void scheduleBroadcast(long delay){
        // Once onDestroy has cleared handler this posts nothing, which ends the five-second loop.
        if(handler != null) handler.postDelayed(broadcastTask, delay);
    }

    private static class BeaconBroadcastTask implements Runnable {

        /**
         * Held weakly so the posted task does not keep a destroyed service reachable, and run
         * returns early when it is gone.
         */
        private final WeakReference<BeaconService> serviceRef;
        public BeaconBroadcastTask(BeaconService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void run() {

            BeaconService service = serviceRef.get();
            if(service == null) return;

            try {

                ArrayList<BeaconModel> beaconList = null;
                boolean bluetoothState = false;

                synchronized (service.lock) {
                    beaconList = service.beaconList;
                    bluetoothState = service.bluetoothOn;
                    LogUtil.debug("BeaconService", "list filter beacon in range: " + beaconList.size());
                }
                LogUtil.debug("BeaconService", "Send BroadCast");

                Intent intent = new Intent("ACTION_UPDATE_NEW_BEACON_LIST");
                intent.putParcelableArrayListExtra("BUNDLE_EXT_BEACON_DETECTED", beaconList);
                intent.putExtra("BUNDLE_EXT_BLUETOOTH_STATE", bluetoothState);
                LocalBroadcastManager.getInstance(service).sendBroadcast(intent);

                service.scheduleBroadcast(5000);

            }catch (Exception e){
                e.printStackTrace();
                // Reschedules after an error too, so one failed send does not end the periodic
                // broadcast.
                service.scheduleBroadcast(5000);
            }
        }
    }

    private void registerBluetoothReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothReceiver, filter);
    }
    private void unregisterBluetoothReceiver(){
        unregisterReceiver(bluetoothReceiver);
    }
}
