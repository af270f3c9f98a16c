/*
 * Binder IPC interface for driving an upload service from another process: starting uploads,
 * querying or listing tasks, setting a priority flag, enabling uploads, clearing tasks and
 * registering UploadCallback listeners. Each Proxy method writes the interface token and then its
 * arguments, and sends them under a fixed transaction code. Stub.onTransact reads the same fields
 * in the same order, calls the matching abstract method, and writes a no-exception header followed
 * by any result. Both processes must be built with the same codes and the same field order, or
 * calls decode the wrong data.
 */
package com.ss.android.article.ugc.upload;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public interface UploadManager extends IInterface {
    abstract class Stub extends Binder implements UploadManager {
        /**
         * Client side, used when the service lives in another process; every call blocks until the
         * remote onTransact returns.
         */
        private static class Proxy implements UploadManager {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder rather than this proxy, so it is what gets
                // passed on in later parcels.
                return remote;
            }

            @Override
            public void startUpload(UgcItemInfo itemInfo, String triggerId) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // Writes a presence flag of 1 followed by the item's own parcel form, or 0 for
                    // null; the startUpload case reads the int first to decide whether to call
                    // CREATOR.
                    if (itemInfo != null) {
                        parcel.writeInt(1);
                        itemInfo.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // triggerId comes after the item and may be null, because writeString accepts
                    // null and readString gives it back.
                    parcel.writeString(triggerId);
                    remote.transact(Stub.TRANSACTION_startUpload, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public UgcUploadTask queryTask(UgcItemInfo itemInfo) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    if (itemInfo != null) {
                        parcel.writeInt(1);
                        itemInfo.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    remote.transact(Stub.TRANSACTION_queryTask, parcel, reply, 0);
                    // readException has to run before the result is read, because the stub writes
                    // the exception header ahead of the return value.
                    reply.readException();
                    UgcUploadTask ret;
                    // Uses the same presence flag as the arguments: 0 means the service found no
                    // task for this item, and the result here is null.
                    if (reply.readInt() != 0) {
                        ret = UgcUploadTask.CREATOR.createFromParcel(reply);
                    } else {
                        ret = null;
                    }
                    return ret;
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public List<UgcUploadTask> listTasks() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_listTasks, parcel, reply, 0);
                    reply.readException();
                    // createTypedArrayList rebuilds the list written by writeTypedList, and a null
                    // list sent by the service comes back as null instead of empty.
                    return reply.createTypedArrayList(UgcUploadTask.CREATOR);
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void setTaskFlag(UgcItemInfo taskInfo, boolean topPriority) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    if (taskInfo != null) {
                        parcel.writeInt(1);
                        taskInfo.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // Booleans travel as ints, 1 for true and 0 for false, and the stub decodes
                    // any nonzero value as true.
                    parcel.writeInt(topPriority ? 1 : 0);
                    remote.transact(Stub.TRANSACTION_setTaskFlag, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void setUploadEnabled(boolean isEnabled) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(isEnabled ? 1 : 0);
                    remote.transact(Stub.TRANSACTION_setUploadEnabled, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void registerCallback(UploadCallback callback) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // The callback is sent as a binder reference rather than as data, so the
                    // service can call back into this process; a null callback sends a null
                    // binder.
                    parcel.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    remote.transact(Stub.TRANSACTION_registerCallback, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void unregisterCallback(UploadCallback callback) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    remote.transact(Stub.TRANSACTION_unregisterCallback, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void clearTasks() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_clearTasks, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }
        }

        /**
         * Written first in every call and checked by enforceInterface, so both sides must use
         * exactly the same string.
         */
        private static final String DESCRIPTOR = "com.ss.android.article.ugc.upload.IUploadManager";

        /**
         * Codes start at FIRST_CALL_TRANSACTION and rise by one per method. This numbering, not
         * the declaration order in the interface, is the wire contract: startUpload is declared
         * third but uses the first code.
         */
        private static final int TRANSACTION_startUpload = IBinder.FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_queryTask = IBinder.FIRST_CALL_TRANSACTION + 1;
        private static final int TRANSACTION_listTasks = IBinder.FIRST_CALL_TRANSACTION + 2;
        private static final int TRANSACTION_setTaskFlag = IBinder.FIRST_CALL_TRANSACTION + 3;
        private static final int TRANSACTION_setUploadEnabled = IBinder.FIRST_CALL_TRANSACTION + 4;
        private static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 5;
        private static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 6;
        private static final int TRANSACTION_clearTasks = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            // Attaching the descriptor lets queryLocalInterface return this Stub when the caller
            // is in the same process.
            attachInterface(this, DESCRIPTOR);
        }


        /**
         * Returns null for a null binder, the local Stub when it lives in this process, and
         * otherwise a new Proxy, so same-process callers skip parceling entirely.
         */
        public static UploadManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
                if (iface != null && iface instanceof UploadManager) {
                    return (UploadManager) iface;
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
            // Each case checks the token, decodes the arguments in the Proxy's order, calls the
            // implementation, and writes the no-exception header before any result.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's descriptor query, and no token check applies here.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_startUpload: {
                    data.enforceInterface(DESCRIPTOR);
                    UgcItemInfo itemInfo;
                    // When the flag is zero, itemInfo stays null and is passed to startUpload as
                    // it is.
                    if (data.readInt() != 0) {
                        itemInfo = UgcItemInfo.CREATOR.createFromParcel(data);
                    } else {
                        itemInfo = null;
                    }
                    String triggerId = data.readString();
                    this.startUpload(itemInfo, triggerId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryTask: {
                    data.enforceInterface(DESCRIPTOR);
                    UgcItemInfo itemInfo;
                    if (data.readInt() != 0) {
                        itemInfo = UgcItemInfo.CREATOR.createFromParcel(data);
                    } else {
                        itemInfo = null;
                    }
                    UgcUploadTask ret = this.queryTask(itemInfo);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells the task it is being written as a
                        // return value, so it may release resources it no longer needs.
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_listTasks: {
                    data.enforceInterface(DESCRIPTOR);
                    List<UgcUploadTask> ret = this.listTasks();
                    reply.writeNoException();
                    // Writes a count and then each task with its own presence flag, or -1 for a
                    // null list, which the Proxy's createTypedArrayList reverses.
                    reply.writeTypedList(ret);
                    return true;
                }
                case TRANSACTION_setTaskFlag: {
                    data.enforceInterface(DESCRIPTOR);
                    UgcItemInfo itemInfo;
                    if (data.readInt() != 0) {
                        itemInfo = UgcItemInfo.CREATOR.createFromParcel(data);
                    } else {
                        itemInfo = null;
                    }
                    boolean topPriority = 0 != data.readInt();
                    this.setTaskFlag(itemInfo, topPriority);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setUploadEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean isEnabled = 0 != data.readInt();
                    this.setUploadEnabled(isEnabled);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder yields the caller's binder, and asInterface turns it into a
                    // Proxy for a remote caller, into the original object for a same-process
                    // caller, or into null.
                    UploadCallback callback = UploadCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // Each call wraps the binder in a fresh Proxy, so the objects passed to
                    // registerCallback and unregisterCallback for the same remote callback differ;
                    // only their asBinder values match.
                    UploadCallback callback = UploadCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearTasks: {
                    data.enforceInterface(DESCRIPTOR);
                    this.clearTasks();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes go to Binder, which handles its own system transactions and
                    // returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

    }

    /**
     * May return null, which crosses the boundary as a zero flag and arrives as null.
     */
    UgcUploadTask queryTask(UgcItemInfo taskInfo) throws RemoteException;

    /**
     * A null list and an empty list stay distinct after the round trip.
     */
    List<UgcUploadTask> listTasks() throws RemoteException;

    /**
     * Both itemInfo and triggerId may be null on the wire.
     */
    void startUpload(UgcItemInfo itemInfo, String triggerId) throws RemoteException;

    void setTaskFlag(UgcItemInfo itemInfo, boolean topPriority) throws RemoteException;

    void setUploadEnabled(boolean isEnabled) throws RemoteException;

    /**
     * When registered from another process, the callback reaches the service as a Proxy.
     */
    void registerCallback(UploadCallback callback) throws RemoteException;

    void unregisterCallback(UploadCallback callback) throws RemoteException;

    void clearTasks() throws RemoteException;
}
