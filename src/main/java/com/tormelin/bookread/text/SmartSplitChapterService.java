/*
 * A Binder interface in the standard Android AIDL shape for controlling chapter splitting:
 * registering a client callback, and starting, pausing and stopping the split. Stub is the
 * receiving side: onTransact checks the interface token and maps each transaction code to the
 * matching method. SmartSplitChapterProxy is the calling side: it writes the token and arguments
 * into a Parcel and calls transact synchronously. If transact returns false and a default
 * implementation is set, the call goes to that default instead. Both sides rely on the same
 * DESCRIPTOR string and the same order of transaction codes.
 */
package com.tormelin.bookread.text;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface SmartSplitChapterService extends IInterface {
    void registerCallback(SmartSplitChapterClient callback) throws RemoteException;

    void startSplitting() throws RemoteException;

    void pauseSplitting() throws RemoteException;

    void stopSplitting() throws RemoteException;

    /**
     * Every method is a no-op and asBinder returns null, so an instance cannot be sent across
     * processes.
     */
    public class SmartSplitChapterAdapter implements SmartSplitChapterService {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void registerCallback(SmartSplitChapterClient callback) throws RemoteException {
        }

        @Override
        public void startSplitting() throws RemoteException {
        }

        @Override
        public void pauseSplitting() throws RemoteException {
        }

        @Override
        public void stopSplitting() throws RemoteException {
        }
    }

    /**
     * Subclass and implement the four methods to serve calls that arrive as Binder transactions.
     */
    public static abstract class Stub extends Binder implements SmartSplitChapterService {
        private static final String DESCRIPTOR = "com.tormelin.bookread.text.SmartSplitChapterService";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // After this, queryLocalInterface with DESCRIPTOR returns this object, which
            // asInterface uses to skip parceling in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a SmartSplitChapterService interface,
         * generating a proxy if needed.
         */
        public static SmartSplitChapterService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null local result means the binder lives in this process, and it is returned
            // as is.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof SmartSplitChapterService))) {
                return ((SmartSplitChapterService) iin);
            }
            // Otherwise calls are marshalled through a new proxy around the remote binder.
            return new SmartSplitChapterService.Stub.SmartSplitChapterProxy(obj);
        }

        /**
         * Returns this local Binder object.
         */
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Each known code checks the token, calls the method and writes an empty reply header.
         * Codes it does not handle go to Binder's default handling.
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers the system's interface query with the descriptor string.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }

                case TRANSACTION_registerCallback: {
                    // Throws SecurityException when the caller wrote a different interface token.
                    data.enforceInterface(descriptor);
                    // The callback arrives as a raw binder and is wrapped by the client's
                    // Stub.asInterface, so it is local or proxied as needed.
                    this.registerCallback(SmartSplitChapterClient.Stub.asInterface(data.readStrongBinder()));
                    // Written so the proxy's readException finds a reply header.
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_startSplitting: {
                    data.enforceInterface(descriptor);
                    this.startSplitting();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_pauseSplitting: {
                    data.enforceInterface(descriptor);
                    this.pauseSplitting();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_stopSplitting: {
                    data.enforceInterface(descriptor);
                    this.stopSplitting();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Only the first non-null implementation is kept; later calls leave it and return false.
         */
        public static boolean setDefaultImpl(SmartSplitChapterService impl) {
            if (Stub.SmartSplitChapterProxy.sDefaultImpl == null && impl != null) {
                Stub.SmartSplitChapterProxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static SmartSplitChapterService getDefaultImpl() {
            return Stub.SmartSplitChapterProxy.sDefaultImpl;
        }

        /**
         * These numbers are the wire protocol, so the order must match between stub and proxy.
         */
        static final int TRANSACTION_registerCallback = android.os.IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_startSplitting = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_pauseSplitting = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_stopSplitting = android.os.IBinder.FIRST_CALL_TRANSACTION + 3;

        private static class SmartSplitChapterProxy implements SmartSplitChapterService {
            private android.os.IBinder mRemote;

            SmartSplitChapterProxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void registerCallback(SmartSplitChapterClient callback) throws android.os.RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // Flag 0 makes this a blocking two-way call that waits for the reply.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    // A false return sends the call to the default implementation, if one is set,
                    // and skips reading the reply.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().registerCallback(callback);
                        return;
                    }
                    // Rethrows an exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startSplitting() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_startSplitting, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().startSplitting();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void pauseSplitting() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_pauseSplitting, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().pauseSplitting();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopSplitting() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_stopSplitting, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().stopSplitting();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Shared by all proxies and set only through Stub.setDefaultImpl.
             */
            public static SmartSplitChapterService sDefaultImpl;
        }
    }
}
