/*
 * Defines a one-call Binder interface, ping, with the usual stub and proxy pair. ModeClientStub
 * receives transactions in the process that implements ping, and ModeClientProxy turns a call from
 * another process into transaction code 1, with the interface descriptor written first as a token.
 * asInterface chooses between the local object and a new proxy, so callers use one ModeClient type
 * either way. A process-wide default implementation can be set once, and it takes over a call only
 * when the remote transact reports that the call was not handled. NullModeClient is a no-op
 * implementation whose binder is null.
 */
package com.tormelin.setting.settingservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ModeClient extends IInterface {
    void ping() throws RemoteException;

    public static abstract class ModeClientStub extends Binder implements ModeClient {
        private static final String DESCRIPTOR = "com.tormelin.setting.settingservice.ModeClient";
        static final int TRANSACTION_ping = 1;

        public ModeClientStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Only the first non-null implementation is stored. Later calls return false and leave it
         * unchanged, and null is always rejected.
         */
        public static boolean setDefaultImpl(ModeClient impl) {
            if (ModeClientProxy.defaultImpl == null && impl != null) {
                ModeClientProxy.defaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ModeClient asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns the object the stub constructor attached under
            // DESCRIPTOR when the binder lives in this process, so same-process callers skip
            // parcel marshalling. Every other caller goes through a proxy.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && (iInterface instanceof ModeClient)) {
                return (ModeClient) iInterface;
            }
            return new ModeClientProxy(obj);
        }

        public static ModeClient getDefaultImpl() {
            return ModeClientProxy.defaultImpl;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1 runs ping. Code 1598968902 is answered with the descriptor string and ping is
            // not called. Any other code falls through to Binder's default handling.
            if (code != 1) {
                if (code == 1598968902) {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            }
            // enforceInterface checks the token that the proxy wrote with writeInterfaceToken, so
            // both sides must keep the same parcel order: token first, then the arguments, of
            // which ping has none.
            data.enforceInterface(DESCRIPTOR);
            ping();
            reply.writeNoException();
            return true;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        private static class ModeClientProxy implements ModeClient {
            public static ModeClient defaultImpl;
            private IBinder remote;

            ModeClientProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return ModeClientStub.DESCRIPTOR;
            }

            @Override // com.tormelin.setting.settingservice.ModeClient
            public void ping() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ModeClientStub.DESCRIPTOR);
                    // transact returns false when the remote side did not handle the code. Only in
                    // that case, and only if a default implementation is set, is ping rerouted to
                    // it instead of reading the reply.
                    boolean _status = this.remote.transact(1, _data, _reply, 0);
                    if (!_status && ModeClientStub.getDefaultImpl() != null) {
                        ModeClientStub.getDefaultImpl().ping();
                        return;
                    }
                    // readException rethrows any exception the remote side wrote into the reply,
                    // so it has to run before finally recycles the parcels.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    class NullModeClient implements ModeClient {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            // A null binder means that ModeServiceProxy.registerClient sends a null binder for
            // this client, and the receiving side sees a null client.
            return null;
        }

        @Override // com.tormelin.setting.settingservice.ModeClient
        public void ping() throws RemoteException {
        }
    }
}
