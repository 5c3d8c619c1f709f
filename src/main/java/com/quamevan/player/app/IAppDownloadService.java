/*
 * Defines a binder interface of four calls, each taking one nullable RecAppInfo, with Stub as the
 * service side and Proxy as the client side. The Proxy writes the interface token and the app into
 * a parcel and makes a blocking transact. Stub.onTransact checks the token, rebuilds the app, runs
 * the matching method and writes back an exception header plus, only for getDownloadInfo, the
 * returned app. Both sides share the transaction codes and writeApp, so the parcel layout is
 * defined in one place.
 */
package com.quamevan.player.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The recommended apps' download service interface (RecommendAppManagerService). The Java the aidl
 * tool would make from IAppDownloadService.aidl, written by hand (no aidl tool here): Stub on the
 * service side, Proxy on the client side of a remote binder.
 */
public interface IAppDownloadService extends IInterface {
    void addNewDownloadTask(RecAppInfo app) throws RemoteException;

    void stopDownload(RecAppInfo app) throws RemoteException;

    void resumeDownload(RecAppInfo app) throws RemoteException;

    RecAppInfo getDownloadInfo(RecAppInfo app) throws RemoteException;

    abstract class Stub extends Binder implements IAppDownloadService {
        private static final String DESCRIPTOR = "com.quamevan.player.app.IAppDownloadService";
        /**
         * Codes start at FIRST_CALL_TRANSACTION and run in a row; the range check in onTransact
         * relies on them being consecutive.
         */
        static final int TRANSACTION_addNewDownloadTask = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_stopDownload = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_resumeDownload = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getDownloadInfo = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the service's own process, queryLocalInterface returns the Stub itself, so calls skip
         * parceling; any other binder is wrapped in a Proxy.
         */
        public static IAppDownloadService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAppDownloadService) {
                return (IAppDownloadService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's interface query with the descriptor, before the range check
            // runs.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface's range go to Binder's default handling.
            if (code < TRANSACTION_addNewDownloadTask || code > TRANSACTION_getDownloadInfo) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // Reads the presence flag that writeApp wrote: 0 means null, and anything else means
            // an app follows.
            RecAppInfo app = data.readInt() != 0 ? RecAppInfo.CREATOR.createFromParcel(data) : null;
            RecAppInfo result = null;
            if (code == TRANSACTION_addNewDownloadTask) {
                addNewDownloadTask(app);
            } else if (code == TRANSACTION_stopDownload) {
                stopDownload(app);
            } else if (code == TRANSACTION_resumeDownload) {
                resumeDownload(app);
            } else {
                result = getDownloadInfo(app);
            }
            // Written before the result, so the Proxy's readException finds the no-error header
            // first.
            reply.writeNoException();
            if (code == TRANSACTION_getDownloadInfo) {
                writeApp(reply, result);
            }
            return true;
        }

        /**
         * Writes 1 followed by the app's fields, or 0 alone for null; for example, getDownloadInfo
         * returning null puts just 0 after the reply header.
         */
        static void writeApp(Parcel parcel, RecAppInfo app) {
            if (app == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                app.writeToParcel(parcel, 0);
            }
        }

        private static class Proxy implements IAppDownloadService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private RecAppInfo call(int code, RecAppInfo app) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeApp(data, app);
                    // Flags of 0 make a two-way call that waits for the reply.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    // The three void calls read nothing after the header; only getDownloadInfo
                    // reads the flag and, when it is nonzero, the app.
                    return code == TRANSACTION_getDownloadInfo && reply.readInt() != 0
                            ? RecAppInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // Both parcels come from the shared pool and go back to it even when transact
                    // or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addNewDownloadTask(RecAppInfo app) throws RemoteException {
                call(TRANSACTION_addNewDownloadTask, app);
            }

            @Override
            public void stopDownload(RecAppInfo app) throws RemoteException {
                call(TRANSACTION_stopDownload, app);
            }

            @Override
            public void resumeDownload(RecAppInfo app) throws RemoteException {
                call(TRANSACTION_resumeDownload, app);
            }

            @Override
            public RecAppInfo getDownloadInfo(RecAppInfo app) throws RemoteException {
                return call(TRANSACTION_getDownloadInfo, app);
            }
        }
    }
}
