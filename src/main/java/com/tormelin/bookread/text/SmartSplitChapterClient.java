/*
 * Binder callback interface with two calls, onChapterSplit and onSplitComplete, each carrying one
 * int. Stub is the receiving side: onTransact checks the interface token, reads the int and calls
 * the abstract method. Proxy2 is the sending side and writes the same token and int into a Parcel
 * before transact. asInterface picks between the two, and DefaultImpl is an implementation that
 * does nothing.
 */
package com.tormelin.bookread.text;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SmartSplitChapterClient extends IInterface {
    void onChapterSplit(int i) throws RemoteException;

    void onSplitComplete(int i) throws RemoteException;

    abstract class Stub extends Binder implements SmartSplitChapterClient {
        private static final String DESCRIPTOR = "com.tormelin.bookread.text.SmartSplitChapterClient";
        static final int TRANSACTION_onChapterSplit = 1;
        static final int TRANSACTION_onSplitComplete = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static boolean setDefaultImpl(SmartSplitChapterClient impl) {
            // Only the first non-null implementation is kept, and the call returns true; later
            // calls return false and leave it unchanged.
            if (Proxy2.sDefaultImpl == null && impl != null) {
                Proxy2.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static SmartSplitChapterClient asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Inside the same process the local Stub is returned and called directly without
            // parceling; otherwise calls go through a Proxy2 wrapping the remote binder.
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof SmartSplitChapterClient) {
                return (SmartSplitChapterClient) iin;
            }
            return new Proxy2(binder);
        }

        public static SmartSplitChapterClient getDefaultImpl() {
            return Proxy2.sDefaultImpl;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 and 2 must match the TRANSACTION constants and the order Proxy2 writes,
            // token then int; changing one side alone breaks the call.
            if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                onChapterSplit(data.readInt());
                reply.writeNoException();
                return true;
            } else if (code == 2) {
                data.enforceInterface(DESCRIPTOR);
                onSplitComplete(data.readInt());
                reply.writeNoException();
                return true;
            } else if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy2 implements SmartSplitChapterClient {
            private IBinder mRemote;
            public static SmartSplitChapterClient sDefaultImpl;

            Proxy2(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public void onChapterSplit(int chapterIndex) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(chapterIndex);
                    // Flags 0 make this a two-way call, so the caller blocks until the reply
                    // arrives.
                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    // When transact returns false and a default implementation is set, the call
                    // runs locally on it. Otherwise readException rethrows any exception the
                    // receiver wrote into the reply.
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().onChapterSplit(chapterIndex);
                    }
                } finally {
                    // Both parcels are recycled in finally, so they return to the pool even if
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSplitComplete(int pageCount) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(pageCount);
                    boolean _status = this.mRemote.transact(2, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().onSplitComplete(pageCount);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Every method does nothing and asBinder returns null, so this class can serve as the fallback
     * that setDefaultImpl accepts.
     */
    class DefaultImpl implements SmartSplitChapterClient {

        @Override
        public void onChapterSplit(int chapterIndex) throws RemoteException {
        }

        @Override
        public void onSplitComplete(int pageCount) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
