/*
 * Tests binder proxies and stubs against in-process Binder objects under Robolectric. remote wraps
 * a lambda in a Binder that first checks the interface token, so each proxy call also proves the
 * right descriptor was written. The lambda then decodes arguments per transaction code and records
 * them, or writes a reply. transact plays the remote caller for stubs: it writes the token and
 * argument and reads the reply's exception header. The tests cover outgoing calls, replies, remote
 * exceptions, dead-binder failures, and stub dispatch with unknown codes and wrong tokens.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.Cap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RoundCap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Proxies marshal calls to a remote binder; stubs unmarshal a remote's transactions.
 */
@RunWith(RobolectricTestRunner.class)
public class BinderPiecesTest {
    /**
     * Descriptors the proxies must write as their token; enforceInterface in remote throws
     * SecurityException when the written token differs.
     */
    private static final String POLYLINE = "com.google.android.gms.maps.model.internal.IPolylineDelegate";
    private static final String MAP_VIEW = "com.google.android.gms.maps.internal.IMapViewDelegate";

    /** The remote side's handling of one transaction. */
    interface Remote {
        void onCall(int code, Parcel data, Parcel reply, int flags) throws RemoteException;
    }

    /** A binder standing for the remote object: it checks the token, then hands the call on. */
    private static IBinder remote(String descriptor, Remote remote) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Reads past the token so onCall starts at the first argument; a mismatch throws
                // SecurityException before onCall runs.
                data.enforceInterface(descriptor);
                remote.onCall(code, data, reply, flags);
                // Every code counts as handled, so an unknown code shows up as an "unexpected"
                // entry rather than a failed transact.
                return true;
            }
        };
    }

    @Test
    public void polylineDelegateSendsCallsAndReadsAnswers() throws Exception {
        List<String> calls = new ArrayList<>();
        IBinder other = new Binder();
        PolylineDelegate polyline = new PolylineDelegate(remote(POLYLINE, (code, data, reply, flags) -> {
            // The flag is recorded only for code 9, so "width 4.5 oneway" in the expected list
            // requires setWidth to transact with FLAG_ONEWAY.
            String oneWay = flags == IBinder.FLAG_ONEWAY ? " oneway" : "";
            switch (code) {
                case 9:
                    calls.add("width " + data.readFloat() + oneWay);
                    break;
                case 7:
                    // toHexString(0xff00ff00) gives "ff00ff00", the same value setColor was given.
                    calls.add("color " + Integer.toHexString(data.readInt()));
                    break;
                case 3:
                    calls.add("points " + data.createTypedArrayList(LatLng.CREATOR));
                    break;
                case 21:
                    // ParcelUtils.readParcelable must undo the proxy's write; the entry reads
                    // "startCap true" only if the Cap read back equals a new RoundCap.
                    calls.add("startCap " + new RoundCap().equals(ParcelUtils.readParcelable(data, Cap.CREATOR)));
                    break;
                case 17:
                    calls.add("visible " + ParcelUtils.readBoolean(data));
                    break;
                case 1:
                    calls.add("remove");
                    break;
                case 15:
                    // Calls that return a value get the no-exception header first, and the proxy
                    // reads it before the value.
                    reply.writeNoException();
                    // Answers true only when the binder the proxy sent is the very object other,
                    // which is how isSameAs is decided.
                    ParcelUtils.writeBoolean(reply, data.readStrongBinder() == other);
                    break;
                case 16:
                    reply.writeNoException();
                    reply.writeInt(0xff336699);
                    break;
                case 2:
                    reply.writeNoException();
                    reply.writeString("pl7");
                    break;
                default:
                    calls.add("unexpected " + code);
            }
        }));

        polyline.setWidth(4.5f);
        polyline.setColor(0xff00ff00);
        polyline.setPoints(List.of(new LatLng(37.5, 127.0)));
        polyline.setStartCap(new RoundCap());
        polyline.setVisible(false);
        polyline.remove();
        // The list must match in order, so the proxy sends each call as it is made; the points
        // text depends on LatLng.toString.
        assertEquals(List.of("width 4.5 oneway", "color ff00ff00", "points [lat/lng: (37.5,127.0)]",
                "startCap true", "visible false", "remove"), calls);

        // isSameAs sends the other delegate's binder, and the remote compares by identity, so a
        // fresh Binder gives false.
        assertTrue(polyline.isSameAs(new PolylineDelegate(other)));
        assertFalse(polyline.isSameAs(new PolylineDelegate(new Binder())));
        // 0xff336699 is a negative int, so the proxy must return the reply's int unchanged.
        assertEquals(0xff336699, polyline.getColor());
        assertEquals("pl7", polyline.getId());
    }

    @Test
    public void mapViewDelegateSendsCallsAndReadsAnswers() throws Exception {
        List<String> calls = new ArrayList<>();
        IBinder view = new Binder();
        IBinder callback = new Binder();
        MapViewDelegate mapView = new MapViewDelegate(remote(MAP_VIEW, (code, data, reply, flags) -> {
            switch (code) {
                case 2:
                    // The Bundle from onCreate crosses the parcel, and its zoom of 15 is read on
                    // the far side.
                    calls.add("create " + ParcelUtils.readParcelable(data, Bundle.CREATOR).getInt("zoom"));
                    break;
                case 9:
                    // getMapAsync is given a lambda that returns callback, so this is true only if
                    // the proxy writes the binder that lambda returns.
                    calls.add("getMapAsync " + (data.readStrongBinder() == callback));
                    break;
                case 12:
                    calls.add("start");
                    break;
                case 8:
                    reply.writeNoException();
                    reply.writeStrongBinder(view);
                    break;
                case 7:
                    Bundle in = ParcelUtils.readParcelable(data, Bundle.CREATOR);
                    Bundle saved = new Bundle();
                    saved.putString("camera", "seoul");
                    // Echoes the caller's key, showing that the outgoing Bundle arrived.
                    saved.putString("in", in.getString("key"));
                    reply.writeNoException();
                    // A non-zero int before the Bundle marks it present, so the proxy reads that
                    // marker and then the Bundle.
                    reply.writeInt(1);
                    saved.writeToParcel(reply, 0);
                    break;
                default:
                    calls.add("unexpected " + code);
            }
        }));
        Bundle created = new Bundle();
        created.putInt("zoom", 15);
        mapView.onCreate(created);
        mapView.getMapAsync(() -> callback);
        mapView.onStart();
        assertEquals(List.of("create 15", "getMapAsync true", "start"), calls);

        // getView wraps the returned binder, and asBinder must give back that same object.
        assertSame(view, mapView.getView().asBinder());
        Bundle outState = new Bundle();
        outState.putString("key", "value");
        // onSaveInstanceState must merge the reply into outState in place: the remote's camera
        // entry and the echoed key both end up in the caller's Bundle.
        mapView.onSaveInstanceState(outState);
        assertEquals("seoul", outState.getString("camera"));
        assertEquals("value", outState.getString("in"));
    }

    @Test
    public void remoteErrorsReachTheCaller() {
        // Every call replies with an exception. readException on the proxy side rethrows it with
        // the same type and message.
        PolylineDelegate failing = new PolylineDelegate(remote(POLYLINE, (code, data, reply, flags) ->
                reply.writeException(new IllegalStateException("polyline removed"))));
        IllegalStateException error = assertThrows(IllegalStateException.class, failing::getId);
        assertEquals("polyline removed", error.getMessage());

        PolylineDelegate dead = new PolylineDelegate(remote(POLYLINE, (code, data, reply, flags) -> {
            throw new DeadObjectException();
        }));
        // DeadObjectException is a checked RemoteException. getColor passing
        // assertThrows(RuntimeException) means it wraps the failure, while setColor lets the
        // DeadObjectException itself out.
        assertThrows(RuntimeException.class, dead::getColor);
        assertThrows(DeadObjectException.class, () -> dead.setColor(1));
    }

    @Test
    public void stubsTurnTransactionsIntoCalls() throws Exception {
        List<Object> received = new ArrayList<>();
        // Both stubs add to one list, so the order across the two stubs is checked too.
        MapClickListenerStub clicks = new MapClickListenerStub() {
            @Override
            public void onMapClick(LatLng latLng) {
                received.add(latLng);
            }
        };
        BundleReceiverStub bundles = new BundleReceiverStub() {
            @Override
            public void receiveBundle(Bundle bundle) {
                received.add(bundle.getString("event"));
            }
        };
        Bundle bundle = new Bundle();
        bundle.putString("event", "punch_in");

        // Code 1 carries one Parcelable; the stub reads it, calls its callback, and transact
        // returns true.
        assertTrue(transact(clicks.asBinder(), "com.google.android.gms.maps.internal.IOnMapClickListener", 1,
                new LatLng(35.1, 129.0)));
        assertTrue(transact(bundles.asBinder(), "com.google.android.gms.measurement.api.internal.IBundleReceiver",
                1, bundle));
        assertEquals(List.of(new LatLng(35.1, 129.0), "punch_in"), received);

        // transact returns false for these codes and nothing is added, which the final size of 2
        // confirms.
        assertFalse(transact(clicks.asBinder(), "com.google.android.gms.maps.internal.IOnMapClickListener", 2, null));
        assertFalse(transact(bundles.asBinder(), "com.google.android.gms.measurement.api.internal.IBundleReceiver", 5,
                null));
        // A token other than the stub's descriptor is refused with SecurityException before any
        // callback runs.
        assertThrows(SecurityException.class, () -> transact(clicks.asBinder(), "other.Token", 1, null));
        assertEquals(2, received.size());
    }

    /** What a remote caller does: writes the token and the argument, transacts, reads the reply. */
    private static boolean transact(IBinder binder, String token, int code, android.os.Parcelable argument)
            throws RemoteException {
        // Parcels come from a pool; the finally block recycles both even when transact throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(token);
            ParcelUtils.writeParcelable(data, argument);
            boolean handled = binder.transact(code, data, reply, 0);
            if (handled) {
                // Rethrows any exception the stub wrote into the reply. It is read only when the
                // call was handled.
                reply.readException();
            }
            return handled;
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
