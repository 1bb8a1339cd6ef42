/*
 * Opens, uses and closes a Bluetooth RFCOMM link to a paired printer. open() finds the bonded
 * device whose address matches the setting, creates a socket, connects it and gets its streams;
 * openNoMacAddress does the same from a device the caller supplies. Each send or receive runs in a
 * worker thread (SendThread or ReceiveThread) that uses the shared streams and reports back
 * through mDoing, mSucceed, mCountReset and receivedSize, while a timer from the base class bounds
 * how long it may run. Failures go into the shared status's errorCode, mostly only when no error
 * is set yet, so the first failure is the one that stays.
 */
package com.obvovan.ptouch.sdk.connection;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;

import com.obvovan.ptouch.sdk.MessageHandler;
import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.PrinterInfo.Msg;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.ptouch.sdk.TimeoutSetting;
import com.obvovan.ptouch.sdk.util.Logger;
import com.obvovan.sdk.lmprinter.HttpConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class BluetoothConnection extends BaseConnect {
	private BluetoothSocket mBluetoothSocket;
	private static final UUID MY_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805f9b34fb");
	private BluetoothDevice mPrinterDevice;
	/**
	 * Connection settings; only macAddress is read here, to pick the paired device.
	 */
	private BluetoothConnectionSetting mSocket;
	private OutputStream mOutStream;
	private InputStream mInStream;

	/**
	 * Largest number of bytes that SendThread writes and flushes in one call.
	 */
	private static final int WRITE_SIZE_MAX_DEF = 1000;

	public BluetoothConnection(BluetoothConnectionSetting socket,
			PrinterStatus status, TimeoutSetting timeout) {
		super(status, timeout);
		mSocket = socket;
		receivedSize = 0;
	}

	/**
	 * Closes the input stream, then the output stream, then the socket, each in its own try block,
	 * so a failure in one still lets the later ones close. It returns false if any close threw.
	 */
	private boolean closeConnection() {
		String dTAG = "Brother Print SDK";
		Logger.f_d(dTAG, "closeConnection start");
		MessageHandler.sendMessage(Msg.MESSAGE_START_SOCKET_CLOSE);

		boolean ret = true;
		try {

			if (mEnabledInStream) {
				Logger.f_d(dTAG, "mInStream close");
				mInStream.close();
				mInStream = null;
				mEnabledInStream = false;
			}
		} catch (IOException e) {
			ret = false;
			if (mStatus.errorCode == ErrorCode.ERROR_NONE) {
				mStatus.errorCode = ErrorCode.ERROR_CLOSE_SOCKET_FAILED;
			}
		}
		try {
			if (mEnabledOutStream) {
				Logger.f_d(dTAG, "mOutStream close");
				mOutStream.close();
				mEnabledOutStream = false;
				mOutStream = null;
			}

		} catch (IOException e) {
			ret = false;
			if (mStatus.errorCode == ErrorCode.ERROR_NONE) {
				mStatus.errorCode = ErrorCode.ERROR_CLOSE_SOCKET_FAILED;
			}
		}
		try {
			if (mBluetoothSocket != null) {
				Logger.f_d(dTAG, "mBluetoothSocket close");
				mBluetoothSocket.close();
				mBluetoothSocket = null;
			}
		} catch (IOException e) {
			ret = false;
			if (mStatus.errorCode == ErrorCode.ERROR_NONE) {
				mStatus.errorCode = ErrorCode.ERROR_CLOSE_SOCKET_FAILED;
			}
		}
		mIsConnected = false;

		// Waits after closing: closeWaitMSec when no error is recorded, otherwise a fixed 3
		// seconds.
		try {
			if (mStatus.errorCode == ErrorCode.ERROR_NONE)
				Thread.sleep(mTimeout.closeWaitMSec);
			else
				Thread.sleep(3 * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		MessageHandler.sendMessage(Msg.MESSAGE_END_SOCKET_CLOSE);

		return ret;
	}

	/**
	 * Looks only among bonded devices and matches the address exactly, case included, so a device
	 * that is not paired is never found. An empty address, or no paired devices at all, ends with
	 * the not-found error code.
	 */
	private boolean getPrinterDevice() {
		BluetoothAdapter bluetoothAdapter = BluetoothConnectionSetting
				.getBluetoothAdapter();
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter
				.getBondedDevices();
		if (pairedDevices.size() > 0) {
			if (!mSocket.macAddress.equalsIgnoreCase("")) {
				for (BluetoothDevice device : pairedDevices) {
					if (device.getAddress().equals(mSocket.macAddress)) {
						mPrinterDevice = device;
						return true;
					}
				}

				mStatus.errorCode = ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
			} else {
				if (!mSocket.macAddress.equalsIgnoreCase("")) {
					for (BluetoothDevice device : pairedDevices) {
						if (device.getAddress().equals(mSocket.macAddress)) {
							mPrinterDevice = device;
							return true;
						}
					}
				}
			}
		}
		// Does not overwrite an error that an earlier step already recorded.
		if (mStatus.errorCode == ErrorCode.ERROR_NONE) {
			mStatus.errorCode = ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
		}
		return false;
	}

	/**
	 * Must run after startConnection has connected mBluetoothSocket. It reports success only when
	 * both streams are obtained, and then marks the link as connected.
	 */
	private boolean getStream() {

		try {
			// Some printers, picked by device name in shouldWaitAfterConnection, get a pause of
			// connectionWaitMSec before their streams are taken.
			if (this.shouldWaitAfterConnection()) {
				Thread.sleep(mTimeout.connectionWaitMSec);
			}

		} catch (InterruptedException e) {
		}

		try {
			mOutStream = mBluetoothSocket.getOutputStream();
			mEnabledOutStream = true;
		} catch (IOException e1) {
			// ERROR_GET_OUTPUT_STREAM_FAILED
			mStatus.errorCode = ErrorCode.ERROR_GET_OUTPUT_STREAM_FAILED;
			return false;
		}
		try {
			mInStream = mBluetoothSocket.getInputStream();
			mEnabledInStream = true;
		} catch (IOException e1) {
			// ERROR_GET_INPUT_STREAM_FAILED
			mStatus.errorCode = ErrorCode.ERROR_GET_INPUT_STREAM_FAILED;
			return false;
		}

		MessageHandler.sendMessage(Msg.MESSAGE_END_CONNECTED);
		mIsConnected = true;

		return true;
	}

	/**
	 * Resets the stream fields and flags so a failed earlier attempt leaves no stale streams, then
	 * creates an unconnected socket on mPrinterDevice. mPrinterDevice must already be set.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	private boolean prepareConnection() {
		mInStream = null;
		mOutStream = null;
		mEnabledInStream = false;
		mEnabledOutStream = false;

		// Create BT socket.
		try {

			// The three models listed here get an insecure socket; every other model gets the
			// secure variant.
			if (Printer.getUserPrinterInfo().printerModel == PrinterInfo.Model.PT_P300BT
					|| Printer.getUserPrinterInfo().printerModel == PrinterInfo.Model.PT_P710BT
					|| Printer.getUserPrinterInfo().printerModel == PrinterInfo.Model.PT_P715eBT) {
				mBluetoothSocket = mPrinterDevice
						.createInsecureRfcommSocketToServiceRecord(MY_UUID);
			} else {
				mBluetoothSocket = mPrinterDevice
						.createRfcommSocketToServiceRecord(MY_UUID);
			}

		} catch (IOException e) {
			// ERROR_CREATE_SOCKET_FAILED
			mStatus.errorCode = ErrorCode.ERROR_CREATE_SOCKET_FAILED;
			return false;
		}
		// Discovery is cancelled before connect() is called, because an ongoing scan slows
		// Bluetooth connections.
		BluetoothAdapter bluetoothAdapter = BluetoothConnectionSetting.getBluetoothAdapter();
		bluetoothAdapter.cancelDiscovery();

		return true;
	}

	/**
	 * Matches by substring, so any device name that contains one of these fragments qualifies.
	 * getName() is called without a null check, so the device must report a name.
	 */
	@SuppressLint("MissingPermission")
	private boolean shouldWaitAfterConnection() {
		String printerName = mPrinterDevice.getName();
		if (printerName.contains("MW-140BT")
				|| printerName.contains("MW-145BT")
				|| printerName.contains("MW-260")
				|| printerName.contains("MW-145MFi")
				|| printerName.contains("MW-260MFi")
				|| printerName.contains("PJ-5")
				|| printerName.contains("PJ-6")
				|| printerName.contains("PJ-7")
				|| printerName.contains("TD-2020")
				|| printerName.contains("TD-2120N")
				|| printerName.contains("TD-2130N")
				|| printerName.contains("TD-4100N")
				|| printerName.contains("TD-4000N")
				|| printerName.contains("QL-5")
				|| printerName.contains("QL-6")
				|| printerName.contains("QL-7")
				|| printerName.contains("PT-P300BT")
				|| printerName.contains("PT-E550W")
				|| printerName.contains("PT-P750W")) {
			return true;
		}

		return false;
	}

	/**
	 * Blocks until the socket connects or throws; a failure records ERROR_CONNECT_SOCKET_FAILED.
	 */
	private boolean startConnection() {
		MessageHandler.sendMessage(Msg.MESSAGE_START_CONNECT);

		// Connect the device through the socket. This will block until it
		// succeeds or throws an exception
		try {
			mBluetoothSocket.connect();
		} catch (IOException e1) {
			mStatus.errorCode = ErrorCode.ERROR_CONNECT_SOCKET_FAILED;
			e1.getMessage();
			return false;
		}
		return true;
	}

	/**
	 * Reads up to readByte bytes into readBuffer, starting at offset 0, and leaves the count (or
	 * -1 on failure) in the outer receivedSize.
	 */
	private class ReceiveThread extends ConnectionThread {
		int readByte;
		final byte[] readBuffer;
		final boolean mIsWait;

		public ReceiveThread(int readByte, byte[] readBuffer, boolean isWait) {
			this.readByte = readByte;
			this.readBuffer = readBuffer;
			mDoing = true;
			mCountReset = false;
			this.mIsWait = isWait;
		}

		public void run() {
			// Rejects a missing buffer, a buffer shorter than the requested count, or a closed
			// input stream, before anything is read.
			if (readBuffer == null || readBuffer.length < readByte
					|| mInStream == null) {
				mSucceed = false;
				mDoing = false;
				mStatus.errorCode = ErrorCode.ERROR_INTERNAL_ERROR;

				return;
			}

			mDoing = true;
			mSucceed = true;

			receivedSize = 0;

			int iSize = 0;

			while (receivedSize < readByte) {

				try {
					// Set before each blocking read so the watching timer can see that the thread
					// is still working.
					mCountReset = true;
					// Continue filling the buffer after the bytes already received.
					iSize = mInStream.read(readBuffer, receivedSize, readByte - receivedSize);
					if(iSize>0){
						receivedSize += iSize;
					}
				} catch (IOException e) {
					e.getMessage();
					if (mStatus.errorCode == ErrorCode.ERROR_NONE) {
						mStatus.errorCode = ErrorCode.ERROR_COMMUNICATION_ERROR;
					}
					receivedSize = -1;
					mSucceed = false;
					break;
				}
				// When not waiting, the first read that returns data ends the loop. For example,
				// asking for 32 bytes and getting 10 returns with receivedSize 10.
				if (mIsWait == false && receivedSize != 0){
					break;
				}
				// Any error recorded elsewhere other than a cancel stops the read and reports
				// failure.
				if (mStatus.errorCode != ErrorCode.ERROR_NONE
						&& mStatus.errorCode != ErrorCode.ERROR_CANCEL) {
					receivedSize = -1;
					mSucceed = false;
					break;
				}
			}

			Logger.i("Brother Print SDK", "receivedSize = " + receivedSize);

			mDoing = false;
		}

	}

	/**
	 * Writes sendSize bytes of sendBuffer in chunks, flushing after each chunk and reporting
	 * progress through sentDataNotify.
	 */
	private class SendThread extends ConnectionThread {
		private int sendSize;
		private final byte[] sendBuffer;

		public SendThread(int sendSize, byte[] sendBuffer) {
			this.sendSize = sendSize;
			this.sendBuffer = sendBuffer;
			mDoing = true;
			mSucceed = true;
			mCountReset = false;
		}

		public void run() {

			if (mOutStream == null) {
				mSucceed = false;
				mDoing = false;
				mStatus.errorCode = ErrorCode.ERROR_INTERNAL_ERROR;

				return;
			}
			mDoing = true;
			mSucceed = true;

			int iWriteSize = WRITE_SIZE_MAX_DEF;
			int iWriteByte = sendSize;
			int iWritePos = 0;
			Logger.f_d("Brother Print SDK", "iWriteByte = " + iWriteByte);
			try {
				// Full chunks are sent only while more than a chunk remains, and the last write
				// sends the rest. For example, 2500 bytes go out as 1000, 1000 and 500, while
				// exactly 1000 bytes go out in one write.
				while (iWriteSize < iWriteByte) {

					mCountReset = true;
					mOutStream.write(sendBuffer, iWritePos, iWriteSize);
					mOutStream.flush();

					sentDataNotify(iWriteSize);
					iWriteByte -= iWriteSize;
					iWritePos += iWriteSize;
				}
				mCountReset = true;
				mOutStream.write(sendBuffer, iWritePos, iWriteByte);
				mOutStream.flush();

				sentDataNotify(iWriteByte);
				Logger.f_d("Brother Print SDK", "iWriteByte = " + iWriteByte
						+ ", pos = " + iWritePos);

				// After a cancelled job, waits one second before the thread finishes.
				if (Printer.getResult().errorCode == ErrorCode.ERROR_CANCEL) {
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			} catch (IOException e) {
				e.getMessage();
				if (mStatus.errorCode == ErrorCode.ERROR_NONE)
					mStatus.errorCode = ErrorCode.ERROR_COMMUNICATION_ERROR;
				mSucceed = false;

			}
			System.gc();
			mDoing = false;

		}
	}

	@Override
	public boolean close() {
		// In multi mode a live connection is kept open, and close() reports success without
		// closing it.
		if (mIsMulti == true && mIsConnected == true) {
			return true;
		}
		return closeConnection();
	}

	@Override
	public int getReceivedSize() {
		return receivedSize;
	}

	/**
	 * Returns at once if already connected; otherwise runs the lookup, socket creation, connect
	 * and stream steps in order, stopping at the first failure. A user cancel is checked only
	 * after the first two steps.
	 */
	@Override
	public boolean open() {
		if (mIsConnected == true) {
			return true;
		}
		if (getPrinterDevice() == false || Printer.isCancel() == true) {
			return false;
		}

		if (prepareConnection() == false || Printer.isCancel() == true) {
			return false;
		}

		if (startConnection() == false) {
			return false;
		}

		boolean connected = getStream();
		if (connected) {
			mIsConnected = true;
		}
		return connected;
	}

	/**
	 * Same sequence as open(), but the caller supplies the device, so the paired-address lookup is
	 * skipped.
	 */
	public boolean openNoMacAddress(BluetoothDevice device) {
		if (mIsConnected == true) {
			return true;
		}

		mPrinterDevice = device;

		if (prepareConnection() == false || Printer.isCancel() == true) {
			return false;
		}

		if (startConnection() == false) {
			return false;
		}

		boolean connected = getStream();
		if (connected) {
			mIsConnected = true;
		}
		return connected;
	}

	/**
	 * Builds a ReceiveThread for maxSize bytes and hands it to countTimer with the timeout;
	 * countTimer's result is returned. Fails immediately when not connected.
	 */
	@Override
	public boolean receive(byte[] receiveData, int maxSize, int timeout,
			boolean isWait) {
		if (mIsConnected == false) {
			return false;
		}
		ConnectionThread proc = new ReceiveThread(maxSize, receiveData, isWait);
		return countTimer(timeout, proc);
	}

	@Override
	public boolean send(byte[] sendData, int sendSize, int timeout) {
		if (mIsConnected == false) {
			return false;
		}

		ConnectionThread proc = new SendThread(sendSize, sendData);
		return countTimer(timeout, proc);
	}

	/**
	 * Starts the send under a TimerThread and returns true without waiting, so the caller learns
	 * nothing here about whether the send worked.
	 */
	@Override
	public boolean sendAsynchronous(byte[] sendData, int sendSize, int timeout) {
		if (mIsConnected == false) {
			return false;
		}

		ConnectionThread proc = new SendThread(sendSize, sendData);
		TimerThread timerThread = new TimerThread(timeout, proc);
		timerThread.start();

		return true;
	}

	/**
	 * Does nothing and always reports success on this transport.
	 */
	@Override
	public boolean sendReceive(String rec, byte[] sRecvBuf, int bufSize,
			int timeout) {
		return true;
	}

	/**
	 * Closes both streams and clears their flags without touching the socket or mIsConnected.
	 * Clearing mIsMulti means a later close() runs the full closeConnection.
	 */
	@Override
	public void timeout() {

		if (mEnabledOutStream) {
			try {
				if (mOutStream != null) {
					mOutStream.close();
				}
			} catch (IOException e) {
				e.getMessage();
			}
			mEnabledOutStream = false;
		}
		if (mEnabledInStream) {
			try {
				if (mInStream != null) {
					mInStream.close();
				}
			} catch (IOException e) {
				e.getMessage();
			}
			mEnabledInStream = false;
		}
		mIsMulti = false;
	}

	/**
	 * Always returns an empty string on this transport.
	 */
	@Override
	public String sendReceive(String rec, int timeout) {
		return "";
	}

	/**
	 * Always returns null, because this transport has no HTTP connection.
	 */
	@Override
	public HttpConnection getHttpConnection() {
		return null;
	}

}
