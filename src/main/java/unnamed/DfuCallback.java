/*
 * Binder IPC callback through which DFU errors, progress and state changes are reported across
 * processes. Stub is the receiving side: onTransact checks the interface token, unmarshals the
 * arguments and dispatches to the abstract methods. Proxy is the sending side: it writes the token
 * and arguments, calls transact with the matching code and rethrows any exception carried back in
 * the reply. Both sides must agree on the descriptor, the codes and the argument order.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.realsil.sdk.dfu.model.DfuProgressInfo;

public interface DfuCallback extends IInterface {
    void onError(int errorCode) throws RemoteException;

    void onProgress(DfuProgressInfo dfuProgressInfo) throws RemoteException;

    void onStateChange(int state) throws RemoteException;

    public abstract class Stub extends Binder implements DfuCallback {
        /**
         * Written as the interface token by the proxy and checked by enforceInterface on the stub;
         * it is also the key for attachInterface and queryLocalInterface.
         */
        private static final String DESCRIPTOR = "com.realsil.sdk.dfu.IRealsilDfuCallback";
        /**
         * Codes shared by Proxy and onTransact; if only one side changes, calls are routed to the
         * wrong method.
         */
        static final int TRANSACTION_onError = 2;
        static final int TRANSACTION_onProgress = 3;
        static final int TRANSACTION_onStateChange = 1;

        public static class Proxy implements DfuCallback {
            /**
             * Static fallback shared by all proxies, invoked when transact returns false; it is
             * null unless something assigns it.
             */
            public static DfuCallback sDefaultImpl;
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                // Both parcels come from a pool and are recycled in finally, even when transact or
                // readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(errorCode);

                    // Flags 0 makes this a synchronous call that waits for the reply. A false
                    // status with a fallback set delegates locally and returns without reading the
                    // reply.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onError(errorCode);
                        return;
                    }
                    // Rethrows any exception the remote side wrote into the reply; after
                    // writeNoException it returns normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onStateChange(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(state);

                    boolean _status = mRemote.transact(Stub.TRANSACTION_onStateChange, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onStateChange(state);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onProgress(DfuProgressInfo progressInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A leading int marks presence: 1 followed by the parcelled object, or 0 for
                    // null; onTransact reads the same marker.
                    if (progressInfo != null) {
                        _data.writeInt(1);
                        progressInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    boolean _status = mRemote.transact(Stub.TRANSACTION_onProgress, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onProgress(progressInfo);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object under the descriptor, so asInterface in the same process gets
            // it back directly without a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A same-process binder gives the local object, and anything
         * else is wrapped in a Proxy.
         */
        public static DfuCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof DfuCallback) {
                return (DfuCallback) iface;
            }
            return new Proxy(obj);
        }

        public static DfuCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION:
                    // Answers an interface query with the descriptor string.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onStateChange:
                    // Throws if the incoming token does not match, so parcels meant for another
                    // interface are never unmarshalled.
                    data.enforceInterface(DESCRIPTOR);
                    int state = data.readInt();
                    onStateChange(state);
                    // Signals success so the proxy's readException returns without throwing.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    int errorCode = data.readInt();
                    onError(errorCode);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onProgress:
                    data.enforceInterface(DESCRIPTOR);
                    DfuProgressInfo progressInfo;
                    if (data.readInt() != 0) {
                        progressInfo = DfuProgressInfo.CREATOR.createFromParcel(data);
                    } else {
                        progressInfo = null;
                    }
                    onProgress(progressInfo);
                    reply.writeNoException();
                    return true;
                default:
                    // Any unrecognised code is handed to the default Binder handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
