/*
 * Defines the callbacks a download side uses to report to a client over Binder, with both ends of
 * the transport. asInterface gives back the local Stub when caller and callee share a process, and
 * otherwise wraps the IBinder in DownloadClientProxy. Each proxy method writes the interface token
 * and its arguments, makes a blocking transact with its own code, and rethrows any exception the
 * remote side reported. onTransact reads the same fields in the same order and calls the matching
 * method. When a transaction goes unhandled and a default is registered, the proxy calls that
 * instead.
 */
package com.tormelin.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 客户端回调接口
 */
public interface IDownloadClient extends IInterface {
    public static abstract class Stub extends Binder implements IDownloadClient {
        /**
         * Both ends write and check this exact token, so every process using this interface must
         * carry the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.tormelin.download.DownloadClient";
        /**
         * Consecutive offsets from FIRST_CALL_TRANSACTION, one per callback; the proxy and
         * onTransact must agree on them, so inserting or reordering a code changes what a peer
         * using the old numbering would run.
         */
        static final int TRANSACTION_onStart = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onAllFinished = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onPause = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onResume = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onCancel = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_onSize = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_onProgress = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_onFinish = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_onFail = (IBinder.FIRST_CALL_TRANSACTION + 9);

        private static class DownloadClientProxy implements IDownloadClient {
            private android.os.IBinder mRemote;

            DownloadClientProxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }


            public void onStart(int id, String url, int len) throws RemoteException {
                // Parcels are taken from a shared pool and handed back in the finally block even
                // when transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written as int, string, int; the onStart case in onTransact reads in exactly
                    // this order, so changing one side alone misreads the data.
                    _data.writeInt(id);
                    _data.writeString(url);
                    _data.writeInt(len);
                    // Flag 0 makes this a two-way call, so the calling thread waits until the
                    // remote onStart has returned.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onStart, _data, _reply, 0);
                    // false means the remote side did not handle the code; a registered default
                    // then takes the call and no reply is read.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onStart(id, url, len);
                        return;
                    }
                    // Rethrows an exception the remote side wrote into the reply; after
                    // writeNoException it returns normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            public void onAllFinished() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Only the interface token is sent, since this callback has no arguments.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onAllFinished, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onAllFinished();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            public void onPause(int id, String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // onPause, onResume, onCancel, onFinish and onFail all write id then url,
                    // matching the read order of their cases in onTransact.
                    _data.writeInt(id);
                    _data.writeString(url);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onPause, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onPause(id, url);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            public void onResume(int id, String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    _data.writeString(url);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onResume, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onResume(id, url);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            public void onCancel(int id, String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    _data.writeString(url);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onCancel, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onCancel(id, url);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onError(int id, String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    // The message travels in the string slot; the receiving case reads it into
                    // _url and passes it on as the message argument.
                    _data.writeString(message);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onError(id, message);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            public void onSize(int id, String url, long len) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    _data.writeString(url);
                    // The length goes out as a long, unlike onStart's int length, and the
                    // receiving case reads it with readLong.
                    _data.writeLong(len);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onSize, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onSize(id, url, len);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            public void onProgress(int id, String url, long current, long total) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    _data.writeString(url);
                    // current is written before total; swapping the order on one side alone would
                    // swap the two values the client sees.
                    _data.writeLong(current);
                    _data.writeLong(total);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onProgress, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onProgress(id, url, current, total);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            public void onFinish(int id, String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    _data.writeString(url);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onFinish, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onFinish(id, url);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            public void onFail(int id, String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    _data.writeString(url);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onFail, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onFail(id, url);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Static, so one default is shared by every proxy in the process; it is set through
             * Stub.setDefaultImpl.
             */
            public static com.tormelin.download.IDownloadClient sDefaultImpl;

        }

        public Stub() {
            // attachInterface registers this object under DESCRIPTOR so that queryLocalInterface
            // can find it, which is how asInterface skips the proxy within one process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.tormelin.download.DownloadClient interface,
         * generating a proxy if needed.
         */
        public static IDownloadClient asInterface(android.os.IBinder obj) {
            // A null binder gives null rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Same process: the caller gets the Stub itself, and calls run directly without
            // parceling.
            if (((iin != null) && (iin instanceof IDownloadClient))) {
                return ((IDownloadClient) iin);
            }
            // Each call with a remote binder makes a new proxy.
            return new IDownloadClient.Stub.DownloadClientProxy(obj);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the standard descriptor query with this interface's token.
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onStart: {
                    // enforceInterface checks the token the proxy wrote and throws
                    // SecurityException on a mismatch before any argument is read.
                    data.enforceInterface(descriptor);
                    int _id = data.readInt();
                    String _url = data.readString();
                    int _len = data.readInt();
                    this.onStart(_id, _url, _len);
                    // Writes the no-exception marker that the proxy's readException consumes.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAllFinished: {
                    data.enforceInterface(descriptor);
                    this.onAllFinished();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPause: {
                    data.enforceInterface(descriptor);
                    int _id = data.readInt();
                    String _url = data.readString();
                    this.onPause(_id, _url);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onResume: {
                    data.enforceInterface(descriptor);
                    int _id = data.readInt();
                    String _url = data.readString();
                    this.onResume(_id, _url);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCancel: {
                    data.enforceInterface(descriptor);
                    int _id = data.readInt();
                    String _url = data.readString();
                    this.onCancel(_id, _url);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(descriptor);
                    int _id = data.readInt();
                    String _url = data.readString();
                    this.onError(_id, _url);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSize: {
                    data.enforceInterface(descriptor);
                    int _id = data.readInt();
                    String _url = data.readString();
                    long _len = data.readLong();
                    this.onSize(_id, _url, _len);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onProgress: {
                    data.enforceInterface(descriptor);
                    int _id = data.readInt();
                    String _url = data.readString();
                    long _current = data.readLong();
                    long _total = data.readLong();
                    // Arguments are read back in the proxy's write order: id, url, current, total.
                    this.onProgress(_id, _url, _current, _total);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFinish: {
                    data.enforceInterface(descriptor);
                    int _id = data.readInt();
                    String _url = data.readString();
                    this.onFinish(_id, _url);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFail: {
                    data.enforceInterface(descriptor);
                    int _id = data.readInt();
                    String _url = data.readString();
                    this.onFail(_id, _url);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes not listed here go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Returns true only when impl was stored; a null impl, or a default already present,
         * returns false and changes nothing.
         */
        public static boolean setDefaultImpl(com.tormelin.download.IDownloadClient impl) {
            // Only the first non-null implementation is kept.
            if (DownloadClientProxy.sDefaultImpl != null) {
                return false;
            }
            if (impl != null) {
                DownloadClientProxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static com.tormelin.download.IDownloadClient getDefaultImpl() {
            return IDownloadClient.Stub.DownloadClientProxy.sDefaultImpl;
        }

    }

    /**
     * Every callback is empty and asBinder returns null; once registered with setDefaultImpl,
     * proxy calls whose transact returns false end here and do nothing.
     */
    public class DefaultDownloadClient implements IDownloadClient {

        public void onStart(int id, String url, int len) throws RemoteException {
        }


        public void onAllFinished() throws RemoteException {
        }

        @Override
        public void onPause(int id, String url) throws RemoteException {

        }

        public void onResume(int id, String url) throws RemoteException {
        }


        public void onCancel(int id, String url) throws RemoteException {
        }

        @Override
        public void onError(int id, String message) throws RemoteException {

        }

        public void onSize(int id, String url, long len) throws RemoteException {
        }


        public void onProgress(int id, String url, long current, long total) throws RemoteException {
        }


        public void onFinish(int id, String url) throws RemoteException {
        }


        public void onFail(int id, String url) throws RemoteException {
        }


        public android.os.IBinder asBinder() {
            return null;
        }

    }


    /**
     * 下载开始
     *
     * @param len 下载的长度
     */
    public void onStart(int downId, String url, int len) throws RemoteException;

    /**
     * 所有下载任务完成
     *
     * @throws RemoteException
     */
    public void onAllFinished() throws RemoteException;

    /**
     * 暂停任务执行
     *
     * @throws RemoteException
     */
    public void onPause(int downId, String url) throws RemoteException;

    /**
     * 恢复任务执行
     *
     * @throws RemoteException
     */
    public void onResume(int downId, String url) throws RemoteException;

    /**
     * 停止任务执行
     *
     * @throws RemoteException
     */
    public void onCancel(int downId, String url) throws RemoteException;

    /**
     * 下载出现异常
     *
     * @throws RemoteException
     */
    public void onError(int downId, String message) throws RemoteException;

    /**
     * 下载长度回调
     */
    public void onSize(int downId, String url, long len) throws RemoteException;

    /**
     * 下载过程中回调
     *
     * @throws RemoteException
     */
    public void onProgress(int downId, String url, long current, long total) throws RemoteException;

    /**
     * 下载完成
     */
    public void onFinish(int downId, String url) throws RemoteException;

    /**
     * 下载失败
     */
    public void onFail(int downId, String url) throws RemoteException;
}
