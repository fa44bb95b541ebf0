/*
 * Defines the binder protocol of the token service. Stub is the service side: it reads each call's
 * arguments from a Parcel and calls the matching method. Proxy is the client side: it writes the
 * same arguments in the same order and sends them under the same transaction code. asInterface
 * chooses between them, so a caller uses this interface whether the service runs in its own
 * process or in another. The transaction numbers and argument order form the wire format, and
 * changing either on one side alone breaks every peer built against the other.
 */
package com.teltario.service.AccountAuthenticator.helper;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/** The token service's binder interface, which TokenHelperService hands to client apps. */
public interface IAsusAccountHelper extends IInterface
{
	abstract class Stub extends Binder implements IAsusAccountHelper {
		/**
		 * Proxy writes this interface token first in every call and each Stub case checks it, so
		 * both sides must spell it the same way.
		 */
		private static final String DESCRIPTOR = "com.teltario.service.AccountAuthenticator.helper.IAsusAccountHelper";
		/**
		 * Codes count up from FIRST_CALL_TRANSACTION in declaration order, so inserting a method
		 * in the middle shifts the code of every later one.
		 */
		static final int TRANSACTION_isLogin = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_login = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getAuthToken = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_getAuthTokenByName = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_invalidateAuthToken = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_refreshAuthToken = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_refreshAuthTokenByName = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_removeCallback = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_getAvailableCloud = IBinder.FIRST_CALL_TRANSACTION + 8;

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			// Registering this object under DESCRIPTOR is what lets queryLocalInterface find it
			// for callers in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an
		 * com.teltario.service.AccountAuthenticator.helper.IAsusAccountHelper
		 * interface, generating a proxy if needed.
		 */
		public static IAsusAccountHelper asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// In the same process queryLocalInterface returns the Stub itself, so calls become
			// direct Java calls with no parceling; otherwise a Proxy wraps the remote binder.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IAsusAccountHelper))) {
				return ((IAsusAccountHelper) iin);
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
			// Answers the framework's descriptor query without running any method.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_isLogin: {
				// enforceInterface throws SecurityException when the caller's token differs from
				// DESCRIPTOR, so a mismatched client fails before any method runs.
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.isLogin(data.readString());
				reply.writeNoException();
				// A boolean crosses as the int 1 or 0, and Proxy reads any nonzero value as true.
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_login: {
				data.enforceInterface(DESCRIPTOR);
				String accountType = data.readString();
				String authTokenType = data.readString();
				// The callback binder is read last because Proxy writes it after the two strings.
				this.login(accountType, authTokenType,
						IAsusAccountCallback.Stub.asInterface(data.readStrongBinder()));
				// writeNoException comes before any result, matching the readException that Proxy
				// calls before it reads.
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getAuthToken: {
				data.enforceInterface(DESCRIPTOR);
				String accountType = data.readString();
				String authTokenType = data.readString();
				this.getAuthToken(accountType, authTokenType,
						IAsusAccountCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getAuthTokenByName: {
				data.enforceInterface(DESCRIPTOR);
				// The read order must mirror Proxy's write order: account name, type, token type,
				// then the callback.
				String authAccount = data.readString();
				String accountType = data.readString();
				String authTokenType = data.readString();
				this.getAuthTokenByName(authAccount, accountType, authTokenType,
						IAsusAccountCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_invalidateAuthToken: {
				data.enforceInterface(DESCRIPTOR);
				String accountType = data.readString();
				String authTokenType = data.readString();
				// No callback follows the two strings here, matching Proxy.invalidateAuthToken.
				this.invalidateAuthToken(accountType, authTokenType);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_refreshAuthToken: {
				data.enforceInterface(DESCRIPTOR);
				String accountType = data.readString();
				String authTokenType = data.readString();
				this.refreshAuthToken(accountType, authTokenType,
						IAsusAccountCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_refreshAuthTokenByName: {
				data.enforceInterface(DESCRIPTOR);
				String authAccount = data.readString();
				String accountType = data.readString();
				String authTokenType = data.readString();
				this.refreshAuthTokenByName(authAccount, accountType, authTokenType,
						IAsusAccountCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_removeCallback: {
				data.enforceInterface(DESCRIPTOR);
				this.removeCallback(IAsusAccountCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getAvailableCloud: {
				data.enforceInterface(DESCRIPTOR);
				List<String> result = this.getAvailableCloud();
				reply.writeNoException();
				// The list is written after the no-exception marker. Proxy rebuilds it with
				// createStringArrayList, which gives null when the service returned null.
				reply.writeStringList(result);
				return true;
			}
			}
			// Unknown codes fall through to Binder.onTransact, which handles the framework's own
			// transactions and otherwise returns false.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IAsusAccountHelper {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				// Returns the remote binder, so passing a Proxy onward sends the service's binder,
				// not a new one.
				return mRemote;
			}

			@Override
			public boolean isLogin(String accountType) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(accountType);
					// Flag 0 makes the call two-way: transact blocks until the service's
					// onTransact has filled the reply.
					mRemote.transact(Stub.TRANSACTION_isLogin, _data,
							_reply, 0);
					// readException rethrows an exception the service reported, before any result
					// is read.
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					// Recycling in finally returns both Parcels to the pool even when transact or
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void login(String accountType, String authTokenType,
					IAsusAccountCallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(accountType);
					_data.writeString(authTokenType);
					// A null callback is sent as a null binder rather than failing here.
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_login, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void getAuthToken(String accountType, String authTokenType,
					IAsusAccountCallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(accountType);
					_data.writeString(authTokenType);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_getAuthToken, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void getAuthTokenByName(String authAccount, String accountType,
					String authTokenType, IAsusAccountCallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(authAccount);
					_data.writeString(accountType);
					_data.writeString(authTokenType);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_getAuthTokenByName, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void invalidateAuthToken(String accountType,
					String authTokenType) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(accountType);
					_data.writeString(authTokenType);
					mRemote.transact(Stub.TRANSACTION_invalidateAuthToken, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void refreshAuthToken(String accountType, String authTokenType,
					IAsusAccountCallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(accountType);
					_data.writeString(authTokenType);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_refreshAuthToken, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void refreshAuthTokenByName(String authAccount,
					String accountType, String authTokenType,
					IAsusAccountCallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(authAccount);
					_data.writeString(accountType);
					_data.writeString(authTokenType);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_refreshAuthTokenByName, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void removeCallback(IAsusAccountCallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_removeCallback, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public List<String> getAvailableCloud() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<String> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getAvailableCloud, _data,
							_reply, 0);
					_reply.readException();
					// The list is built from the reply Parcel before it is recycled, so the
					// returned list outlives it.
					_result = _reply.createStringArrayList();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}

	/**
	 * Methods a service implements by extending Stub. Each may also be called through a Proxy,
	 * which is why all of them declare RemoteException.
	 */
	boolean isLogin(String accountType) throws RemoteException;

	/**
	 * The methods that take a callback return void, so any result they produce can only reach the
	 * client through that callback object.
	 */
	void login(String accountType, String authTokenType,
			IAsusAccountCallback callback) throws RemoteException;

	void getAuthToken(String accountType, String authTokenType,
			IAsusAccountCallback callback) throws RemoteException;

	void getAuthTokenByName(String authAccount, String accountType,
			String authTokenType, IAsusAccountCallback callback) throws RemoteException;

	void invalidateAuthToken(String accountType, String authTokenType) throws RemoteException;

	void refreshAuthToken(String accountType, String authTokenType,
			IAsusAccountCallback callback) throws RemoteException;

	void refreshAuthTokenByName(String authAccount, String accountType,
			String authTokenType, IAsusAccountCallback callback) throws RemoteException;

	void removeCallback(IAsusAccountCallback callback) throws RemoteException;

	/**
	 * The only method that returns an object across the binder.
	 */
	List<String> getAvailableCloud() throws RemoteException;
}
