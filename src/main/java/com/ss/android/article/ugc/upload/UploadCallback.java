/*
 * Binder IPC interface with a single call that delivers an UgcUploadTask from one process to
 * another. Proxy is the sending side: it writes the interface token and the task into a Parcel and
 * makes a blocking transact. Stub is the receiving side: onTransact decodes the same fields in the
 * same order and calls onUploadTask. asInterface picks between them, so a caller in the same
 * process gets the object itself and a remote caller gets a Proxy.
 */
package com.ss.android.article.ugc.upload;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UploadCallback extends IInterface {
    abstract class Stub extends Binder implements UploadCallback {
        private static class Proxy implements UploadCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onUploadTask(UgcUploadTask task) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // A leading int of 1 or 0 marks whether a task follows, which lets null cross
                    // the boundary; the Stub reads this flag before deciding to call CREATOR.
                    if (task != null) {
                        parcel.writeInt(1);
                        task.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // Flags of 0 make this a synchronous call, and readException rethrows any
                    // exception the receiving side recorded in the reply.
                    remote.transact(Stub.TRANSACTION_onUploadTask, parcel, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels are recycled in finally, so they return to the pool even when
                    // transact throws.
                    _reply.recycle();
                    parcel.recycle();
                }
            }
        }

        private static final String DESCRIPTOR = "com.ss.android.article.ugc.upload.IUploadCallback";

        private static final int TRANSACTION_onUploadTask = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface in asInterface find this
            // object for callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }


        public static UploadCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
                // The local Stub is returned directly and no parceling happens; any other binder
                // is wrapped in a new Proxy.
                if (iface != null && iface instanceof UploadCallback) {
                    return (UploadCallback) iface;
                } else {
                    return new Proxy(obj);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onUploadTask: {
                    // Throws if the token written by writeInterfaceToken does not match this
                    // descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    UgcUploadTask task;
                    if (data.readInt() != 0) {
                        task = UgcUploadTask.CREATOR.createFromParcel(data);
                    } else {
                        task = null;
                    }
                    this.onUploadTask(task);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

    }

    void onUploadTask(UgcUploadTask task) throws RemoteException;
}
