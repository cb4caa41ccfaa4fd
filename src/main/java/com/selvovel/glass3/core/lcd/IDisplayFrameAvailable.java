/*
 * Binder interface that carries two frame events across processes: onFrameCreated with a
 * shared-memory descriptor and a size, and onFrameAvailable with no arguments. Stub is the
 * receiving side and turns each incoming transaction into a call of the matching abstract method.
 * Proxy writes the same fields in the same order and sends them through the remote binder.
 * asInterface returns a local object when one is registered in this process, and otherwise wraps
 * the binder in a Proxy. Both calls are one-way, so the sender does not wait and gets no reply.
 */
package com.selvovel.glass3.core.lcd;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.selvovel.glxss.common.memory.SharedMemoryDescriptor;

public interface IDisplayFrameAvailable extends IInterface {
    void onFrameCreated(SharedMemoryDescriptor descriptor, int size) throws RemoteException;

    void onFrameAvailable() throws RemoteException;

    abstract class Stub extends Binder implements IDisplayFrameAvailable {
        /**
         * Written as the interface token by Proxy and checked by Stub, so both ends must use the
         * same string.
         */
        private static final String DESCRIPTOR = "com.selvovel.glass3.core.lcd.IDisplayFrameAvailable";
        static final int TRANSACTION_onFrameCreated = IBinder.FIRST_CALL_TRANSACTION;
        /**
         * Proxy and Stub must map each method to the same code; onFrameAvailable takes the one
         * after onFrameCreated.
         */
        static final int TRANSACTION_onFrameAvailable = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface finds it within the
            // same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDisplayFrameAvailable asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null result means the implementation lives in this process and is called
            // directly without marshalling.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if ((iInterface != null) && (iInterface instanceof IDisplayFrameAvailable)) {
                return ((IDisplayFrameAvailable) iInterface);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers an interface query with the descriptor.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onFrameCreated:
                    data.enforceInterface(DESCRIPTOR);
                    SharedMemoryDescriptor descriptor = null;
                    // A leading 0 means a null descriptor and nonzero means one follows; for
                    // example, a Proxy call with null writes 0 then the size, so the size is the
                    // next int read.
                    if (0 != data.readInt()) {
                        descriptor = SharedMemoryDescriptor.CREATOR.createFromParcel(data);
                    }
                    // The size is read after the descriptor, matching the order Proxy writes them.
                    onFrameCreated(descriptor, data.readInt());
                    return true;
                case TRANSACTION_onFrameAvailable:
                    data.enforceInterface(DESCRIPTOR);
                    onFrameAvailable();
                    return true;
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDisplayFrameAvailable {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onFrameCreated(SharedMemoryDescriptor descriptor, int size) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (descriptor != null) {
                        data.writeInt(1);
                        descriptor.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(size);
                    // FLAG_ONEWAY with a null reply makes transact return without waiting, so no
                    // result or remote exception comes back.
                    mRemote.transact(TRANSACTION_onFrameCreated, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the parcel returns to the pool even when transact
                    // throws.
                    data.recycle();
                }
            }

            @Override
            public void onFrameAvailable() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onFrameAvailable, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
