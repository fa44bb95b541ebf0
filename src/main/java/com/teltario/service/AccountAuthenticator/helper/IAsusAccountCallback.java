/*
 * Hand-written Binder plumbing for a one-method cross-process callback that delivers a Map result.
 * The receiver extends Stub. asInterface returns the object itself in the same process; otherwise
 * it wraps the binder in a Proxy. Proxy writes the descriptor token and the map into a Parcel and
 * transacts; Stub.onTransact checks the token, reads the map back and calls onTokenResult. Both
 * sides must agree on the descriptor, the transaction code and the order of parcel fields.
 */
package com.teltario.service.AccountAuthenticator.helper;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IAsusAccountCallback extends IInterface
{
	abstract class Stub extends Binder implements IAsusAccountCallback {
		private static final String DESCRIPTOR = "com.teltario.service.AccountAuthenticator.helper.IAsusAccountCallback";
		/**
		 * Any added method needs its own code above this one.
		 */
		static final int TRANSACTION_onTokenResult = IBinder.FIRST_CALL_TRANSACTION;

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an
		 * com.teltario.service.AccountAuthenticator.helper.IAsusAccountCallback
		 * interface, generating a proxy if needed.
		 */
		public static IAsusAccountCallback asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// Same-process callers get the object directly, with no parcel marshalling.
			if (((iin != null) && (iin instanceof IAsusAccountCallback))) {
				return ((IAsusAccountCallback) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch (code) {
			// Answers the framework's descriptor query.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onTokenResult: {
				// Throws SecurityException if the caller wrote a different interface token.
				data.enforceInterface(DESCRIPTOR);
				// This class loader is used to rebuild any Parcelable values inside the map.
				final ClassLoader cl = this.getClass().getClassLoader();
				Map resultMap = data.readHashMap(cl);
				this.onTokenResult(resultMap);
				// Marks success so the proxy's readException returns normally.
				reply.writeNoException();
				return true;
			}
			}
			// Unknown codes fall back to the Binder default.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IAsusAccountCallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void onTokenResult(Map data) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeMap(data);
					// Flag 0 makes a blocking call that waits for the reply parcel.
					mRemote.transact(Stub.TRANSACTION_onTokenResult, _data,
							_reply, 0);
					// Rethrows on this side any exception the remote side wrote into the reply.
					_reply.readException();
				} finally {
					// The finally block returns both parcels to the pool even when transact or
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	void onTokenResult(Map data) throws RemoteException;
}
