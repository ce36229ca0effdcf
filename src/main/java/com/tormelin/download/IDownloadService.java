/*
 * Defines a Binder interface for controlling downloads, most calls naming one by an int code and a
 * URL, together with both ends of its transport. Stub.asInterface gives a client the local Stub
 * when the binder lives in the same process, otherwise a Proxy2 that writes the interface token
 * and arguments into a Parcel and sends a numbered transaction. On the service side
 * Stub.onTransact checks the token, reads the arguments back in the same order, calls the abstract
 * method and writes the reply. A process-wide default implementation, settable once, takes calls
 * the remote side does not handle.
 */
package com.tormelin.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Extending IInterface means every implementation must also supply asBinder, which is what
 * Parcel.writeStrongBinder and asInterface work with.
 */
public interface IDownloadService extends IInterface {
    void addTask(int code, String url, String name, String md5) throws RemoteException;

    void cancel(int code, String url) throws RemoteException;

    void delete(int code, String url) throws RemoteException;

    boolean exists(String url) throws RemoteException;

    void pause(int code, String url) throws RemoteException;

    /**
     * The service side receives this through IDownloadClient.Stub.asInterface applied to the
     * binder read in onTransact.
     */
    void registerCallback(IDownloadClient cb) throws RemoteException;

    void registerStatusListener(IDownloadData loader) throws RemoteException;

    void start(int code, String url) throws RemoteException;

    /**
     * Service-side base: a service subclasses Stub, implements the eight methods and hands the
     * Stub out as its binder; onTransact turns incoming transactions into calls on those methods.
     */
    public static abstract class Stub extends Binder implements IDownloadService {
        /**
         * Interface token written by every proxy call and checked by enforceInterface; both sides
         * must use the same string, otherwise enforceInterface throws and the call is rejected.
         */
        private static final String DESCRIPTOR = "com.tormelin.download.DownloadService";
        /**
         * Transaction codes sent by Proxy2 and dispatched by onTransact.
         */
        static final int TRANSACTION_addTask = 5;
        static final int TRANSACTION_cancel = 4;
        static final int TRANSACTION_delete = 6;
        static final int TRANSACTION_exists = 8;
        static final int TRANSACTION_pause = 3;
        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_registerStatusListener = 7;
        static final int TRANSACTION_start = 2;

        /**
         * Registers this object as the local implementation for DESCRIPTOR, which lets asInterface
         * find it through queryLocalInterface in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Only the first non-null implementation is accepted; later calls, and any call with null,
         * return false and keep the stored one.
         */
        public static boolean setDefaultImpl(IDownloadService impl) {
            if (Proxy2.defaultImpl != null || impl == null) {
                return false;
            }
            Proxy2.defaultImpl = impl;
            return true;
        }

        /**
         * Null binder gives null, a binder from this process gives the local object itself, and
         * any other binder gets a new Proxy2 that marshals each call.
         */
        public static IDownloadService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IDownloadService)) {
                return new Proxy2(obj);
            }
            return (IDownloadService) iin;
        }

        /**
         * Read by every proxy method to decide whether a failed transaction falls back to it.
         */
        public static IDownloadService getDefaultImpl() {
            return Proxy2.defaultImpl;
        }

        /**
         * Each case must read arguments in exactly the order the matching Proxy2 method writes
         * them, after enforceInterface has consumed the token; writeNoException comes before any
         * result so the proxy's readException succeeds.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query without an interface token check.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_registerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    registerCallback(IDownloadClient.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_start:
                    data.enforceInterface(DESCRIPTOR);
                    start(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pause:
                    data.enforceInterface(DESCRIPTOR);
                    pause(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_cancel:
                    data.enforceInterface(DESCRIPTOR);
                    cancel(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_addTask:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads code, url, name, md5 in the order the proxy writes them; swapping two
                    // reads would silently swap the strings.
                    addTask(data.readInt(), data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_delete:
                    data.enforceInterface(DESCRIPTOR);
                    delete(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerStatusListener:
                    data.enforceInterface(DESCRIPTOR);
                    registerStatusListener(IDownloadData.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_exists:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = exists(data.readString());
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false, read back by
                    // Proxy2.exists.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                default:
                    // Any other code is left to Binder.onTransact, which returns false for codes
                    // it does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * A Stub is its own binder, so handing it to a client lets the framework route
         * transactions back into onTransact.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy2 implements IDownloadService {
            /**
             * Process-wide fallback shared by all proxies, set only through Stub.setDefaultImpl.
             */
            public static IDownloadService defaultImpl;
            private IBinder remote;

            Proxy2(IBinder remote2) {
                this.remote = remote2;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so passing a proxy across processes again refers to
                // the real service object.
                return this.remote;
            }

            @Override // com.tormelin.download.IDownloadService
            public void registerCallback(IDownloadClient cb) throws RemoteException {
                // Both parcels come from the shared pool and are recycled in finally, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A null callback is written as a null binder rather than failing on
                    // cb.asBinder().
                    IBinder iBinder = null;
                    if (cb != null) {
                        iBinder = cb.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    // transact returns false when the remote side did not handle the code; only
                    // then, and only if a default implementation exists, is the call rerouted to
                    // it. Otherwise readException rethrows any exception the service recorded in
                    // the reply.
                    if (!this.remote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerCallback(cb);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.tormelin.download.IDownloadService
            public void start(int code, String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // This write order is the wire format that the start case in onTransact reads
                    // back.
                    _data.writeInt(code);
                    _data.writeString(url);
                    if (!this.remote.transact(Stub.TRANSACTION_start, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().start(code, url);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.tormelin.download.IDownloadService
            public void pause(int code, String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(code);
                    _data.writeString(url);
                    if (!this.remote.transact(Stub.TRANSACTION_pause, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().pause(code, url);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.tormelin.download.IDownloadService
            public void cancel(int code, String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(code);
                    _data.writeString(url);
                    if (!this.remote.transact(Stub.TRANSACTION_cancel, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().cancel(code, url);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.tormelin.download.IDownloadService
            public void addTask(int code, String url, String name, String md5) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(code);
                    _data.writeString(url);
                    _data.writeString(name);
                    _data.writeString(md5);
                    if (!this.remote.transact(Stub.TRANSACTION_addTask, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().addTask(code, url, name, md5);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.tormelin.download.IDownloadService
            public void delete(int code, String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(code);
                    _data.writeString(url);
                    if (!this.remote.transact(Stub.TRANSACTION_delete, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().delete(code, url);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.tormelin.download.IDownloadService
            public void registerStatusListener(IDownloadData loader) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    IBinder iBinder = null;
                    if (loader != null) {
                        iBinder = loader.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    if (!this.remote.transact(Stub.TRANSACTION_registerStatusListener, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerStatusListener(loader);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.tormelin.download.IDownloadService
            public boolean exists(String url) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(url);
                    boolean found = false;
                    // Same rule as the void methods with the test inverted: the reply is read when
                    // the remote handled the call or no default exists, otherwise the default
                    // answers.
                    if (this.remote.transact(Stub.TRANSACTION_exists, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // Any non-zero int counts as true.
                        if (_reply.readInt() != 0) {
                            found = true;
                        }
                        _result = found;
                    } else {
                        _result = Stub.getDefaultImpl().exists(url);
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation: every void method ignores its arguments, exists always reports false,
     * and asBinder returns null, so it has no binder to send to another process.
     */
    public static class DefaultImpl implements IDownloadService {
        @Override // com.tormelin.download.IDownloadService
        public void registerCallback(IDownloadClient cb) throws RemoteException {
        }

        @Override // com.tormelin.download.IDownloadService
        public void start(int code, String url) throws RemoteException {
        }

        @Override // com.tormelin.download.IDownloadService
        public void pause(int code, String url) throws RemoteException {
        }

        @Override // com.tormelin.download.IDownloadService
        public void cancel(int code, String url) throws RemoteException {
        }

        @Override // com.tormelin.download.IDownloadService
        public void addTask(int code, String url, String name, String md5) throws RemoteException {
        }

        @Override // com.tormelin.download.IDownloadService
        public void delete(int code, String url) throws RemoteException {
        }

        @Override // com.tormelin.download.IDownloadService
        public void registerStatusListener(IDownloadData loader) throws RemoteException {
        }

        @Override // com.tormelin.download.IDownloadService
        public boolean exists(String url) throws RemoteException {
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
