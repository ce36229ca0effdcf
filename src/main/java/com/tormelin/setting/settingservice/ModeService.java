/*
 * Defines a Binder interface with two calls: registerClient is code 1 and carries a ModeClient
 * binder, and unregisterClient is code 2 with no arguments. The interface is split into a
 * receiving stub and a sending proxy. On the sending side the client is flattened to its binder
 * with writeStrongBinder. On the receiving side it is rebuilt with ModeClientStub.asInterface,
 * which gives back the same object when both ends share a process and a ModeClient proxy
 * otherwise; that rebuilt client is the one the service later pings. As in ModeClient, a default
 * implementation can be set once and is used only when transact returns false. NullModeService
 * accepts both calls and does nothing.
 */
package com.tormelin.setting.settingservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ModeService extends IInterface {
    void registerClient(ModeClient modeClient) throws RemoteException;

    void unregisterClient() throws RemoteException;

    public static abstract class ModeServiceStub extends Binder implements ModeService {
        private static final String DESCRIPTOR = "com.tormelin.setting.settingservice.ModeService";
        static final int TRANSACTION_registerClient = 1;
        static final int TRANSACTION_unregisterClient = 2;

        public ModeServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The first non-null implementation wins. Once set, it cannot be replaced or cleared
         * through this method.
         */
        public static boolean setDefaultImpl(ModeService impl) {
            if (ModeServiceProxy.defaultImpl == null && impl != null) {
                ModeServiceProxy.defaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ModeService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && (iInterface instanceof ModeService)) {
                return (ModeService) iInterface;
            }
            return new ModeServiceProxy(obj);
        }

        public static ModeService getDefaultImpl() {
            return ModeServiceProxy.defaultImpl;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Dispatch order is: 1 registers, 2 unregisters, 1598968902 returns the descriptor,
            // and any other code goes to Binder.onTransact.
            if (code != 1) {
                if (code != 2) {
                    if (code == 1598968902) {
                        reply.writeString(DESCRIPTOR);
                        return true;
                    }
                    return super.onTransact(code, data, reply, flags);
                }
                data.enforceInterface(DESCRIPTOR);
                unregisterClient();
                reply.writeNoException();
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            // A null binder read here gives a null client, because asInterface returns null for
            // null. registerClient then receives null.
            registerClient(ModeClient.ModeClientStub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        private static class ModeServiceProxy implements ModeService {
            public static ModeService defaultImpl;
            private IBinder remote;

            ModeServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return ModeServiceStub.DESCRIPTOR;
            }

            @Override // com.tormelin.setting.settingservice.ModeService
            public void registerClient(ModeClient mc) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ModeServiceStub.DESCRIPTOR);
                    // A null client is sent as a null binder rather than raising an error.
                    IBinder iBinder = null;
                    if (mc != null) {
                        iBinder = mc.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    boolean _status = this.remote.transact(1, _data, _reply, 0);
                    // The fallback passes the original client object rather than its binder,
                    // because the default implementation runs locally.
                    if (!_status && ModeServiceStub.getDefaultImpl() != null) {
                        ModeServiceStub.getDefaultImpl().registerClient(mc);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.tormelin.setting.settingservice.ModeService
            public void unregisterClient() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ModeServiceStub.DESCRIPTOR);
                    // Only the interface token is sent. Unregistering therefore carries no
                    // identity, so it is not tied to the particular client that registered.
                    boolean _status = this.remote.transact(2, _data, _reply, 0);
                    if (!_status && ModeServiceStub.getDefaultImpl() != null) {
                        ModeServiceStub.getDefaultImpl().unregisterClient();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    class NullModeService implements ModeService {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.tormelin.setting.settingservice.ModeService
        public void registerClient(ModeClient mc) throws RemoteException {
        }

        @Override // com.tormelin.setting.settingservice.ModeService
        public void unregisterClient() throws RemoteException {
        }
    }
}
