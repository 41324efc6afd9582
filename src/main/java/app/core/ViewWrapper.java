/*
 * Binder interface for a wrapped object under a fixed descriptor; Stub is the local side, and
 * asInterface picks a direct reference or a RemoteProxy-based Proxy.
 */
package app.core;

import android.os.IBinder;
import android.os.IInterface;

/**
 * 以 binder 传递的视图
 */
public interface ViewWrapper extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

    abstract class Stub extends ParcelStub implements ViewWrapper {
        public Stub() {
            super(DESCRIPTOR);
        }

        /**
         * 本地对象直接返回，远程 binder 包装成代理
         */
        public static ViewWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Non-null when the binder is a local object attached under DESCRIPTOR, such as a
            // Stub; that object is returned without parceling.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ViewWrapper) {
                return (ViewWrapper) local;
            }
            return new Proxy(binder);
        }

        private static final class Proxy extends RemoteProxy implements ViewWrapper {
            Proxy(IBinder binder) {
                super(binder, DESCRIPTOR);
            }
        }
    }
}
