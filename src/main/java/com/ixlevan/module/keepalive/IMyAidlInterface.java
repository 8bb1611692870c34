/*
 * Defines a Binder interface with one call, basicTypes, that carries an int, long, boolean, float,
 * double and String across processes. Stub is the receiving side: asInterface hands callers either
 * the local object or a Proxy, and onTransact unpacks each incoming Parcel and dispatches to
 * basicTypes. Proxy is the calling side and writes the interface token and the six values in the
 * same order Stub reads them, so both sides must change together. Default is a no-op
 * implementation with no binder behind it.
 */
package com.ixlevan.module.keepalive;

import android.os.IBinder;

public interface IMyAidlInterface extends android.os.IInterface
{
    /** Default implementation for IMyAidlInterface. */
    class Default implements IMyAidlInterface
    {
        /**
         * Demonstrates some basic types that you can use as parameters
         * and return values in AIDL.
         */
        @Override public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, java.lang.String aString) throws android.os.RemoteException
        {
        }
        /**
         * Default is not backed by any Binder object, so it has no binder to hand back.
         */
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    /** Local-side IPC implementation stub class. */
    abstract class Stub extends android.os.Binder implements IMyAidlInterface
    {
        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            // Registering the stub under DESCRIPTOR lets queryLocalInterface return this object to
            // callers in the same process, so they skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an IMyAidlInterface interface,
         * generating a proxy if needed.
         */
        public static IMyAidlInterface asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // A non-null result means the binder lives in this process and can be called directly.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IMyAidlInterface))) {
                return ((IMyAidlInterface)iin);
            }
            // Otherwise the binder is remote, and calls must be marshalled through a Proxy.
            return new Proxy(obj);
        }
        @Override
        public android.os.IBinder asBinder()
        {
            return this;
        }
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            // Only user call codes carry the token from writeInterfaceToken; system codes such as
            // INTERFACE_TRANSACTION do not, so they skip the check.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code)
            {
                // Answers the framework's interface query with the descriptor string.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            switch (code)
            {
                case TRANSACTION_basicTypes:
                {
                    int _arg0;
                    _arg0 = data.readInt();
                    long _arg1;
                    _arg1 = data.readLong();
                    boolean _arg2;
                    // The boolean travels as an int, and any non-zero value reads as true,
                    // matching the 1/0 the Proxy writes.
                    _arg2 = (0!=data.readInt());
                    float _arg3;
                    _arg3 = data.readFloat();
                    double _arg4;
                    _arg4 = data.readDouble();
                    java.lang.String _arg5;
                    _arg5 = data.readString();
                    this.basicTypes(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    // Marks success so that readException on the Proxy side returns normally.
                    reply.writeNoException();
                    return true;
                }
                default:
                {
                    // Unknown codes fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        private static class Proxy implements IMyAidlInterface
        {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }
            @Override
            public android.os.IBinder asBinder()
            {
                return mRemote;
            }
            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            /**
             * Demonstrates some basic types that you can use as parameters
             * and return values in AIDL.
             */
            @Override public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, java.lang.String aString) throws android.os.RemoteException
            {
                // Both parcels come from the shared pool and must be recycled, which the finally
                // block does even when transact throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(anInt);
                    _data.writeLong(aLong);
                    _data.writeInt(((aBoolean)?(1):(0)));
                    _data.writeFloat(aFloat);
                    _data.writeDouble(aDouble);
                    _data.writeString(aString);
                    // Flags 0 make this a blocking call that waits for the reply parcel.
                    mRemote.transact(Stub.TRANSACTION_basicTypes, _data, _reply, 0);
                    // Rethrows any exception the remote side recorded in the reply.
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
        /**
         * The first method takes FIRST_CALL_TRANSACTION + 0; a method inserted before it would
         * shift the code and break callers built against the old numbering.
         */
        static final int TRANSACTION_basicTypes = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }
    /**
     * Both sides compare this exact string in the interface token and the local-interface lookup.
     */
    java.lang.String DESCRIPTOR = "com.ixlevan.module.keepalive.IMyAidlInterface";
    /**
     * Demonstrates some basic types that you can use as parameters
     * and return values in AIDL.
     */
    public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, java.lang.String aString) throws android.os.RemoteException;
}
