package com.obvovan.ptouch.sdk.connection;

import com.obvovan.ptouch.sdk.MessageHandler;
import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.ptouch.sdk.TimeoutSetting;
import com.obvovan.ptouch.sdk.util.Logger;
import com.obvovan.sdk.lmprinter.HttpConnection;
import com.obvovan.sdk.lmprinter.PrinterEventMarker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

import jp.co.brother.adev.devicefinder.lib.FoundDevice;
import jp.co.brother.adev.devicefinder.lib.SnmpDeviceClient;

public class WifiConnection extends BaseConnect implements PrinterEventMarker {

	static final int WRITE_SIZE_MAX_DEF = 10000;

	private HttpConnection mHttpConnection;
	private Socket mSocket;
	private WifiConnectionSetting mInterfaceSetting;
	private final PrinterStatus mPrinterStatus;
	private OutputStream mOutStream;

	public WifiConnection(WifiConnectionSetting interfaceSetting, PrinterStatus status,
			TimeoutSetting timeout, HttpConnection httpConnection) {

		super(status, timeout);

		mInterfaceSetting = interfaceSetting;
		mPrinterStatus = status;
		receivedSize = 0;
		mHttpConnection = httpConnection;
		mHttpConnection.setDelegate(this);
	}

	/**
	 * Check address of device.
	 * @return True if addresses match, false if not.
	 */
	private boolean checkAddress() {
		try {
			// A missing IP or MAC address leaves nothing to cross-check, so the address is
			// accepted.
			if (mInterfaceSetting.ipAddr.equals("") || mInterfaceSetting.macAddr.equals("")) {
				return true;
			}
			else {
				SnmpDeviceClient device = new SnmpDeviceClient();
				String mac = device.getMibString(
						mInterfaceSetting.ipAddr,
						"1.3.6.1.2.1.2.2.1.6.1");
				if (mac.equalsIgnoreCase(mInterfaceSetting.macAddr)) {
					return true;
				}
				else {
					mPrinterStatus.errorCode = PrinterInfo.ErrorCode.ERROR_NOT_MATCH_ADDRESS;
					return false;
				}
			}
		} catch (Exception e) {
			// Only the first error is kept. A code set earlier is never overwritten by this
			// generic communication error.
			if (mPrinterStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
				mPrinterStatus.errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			return false;
		}
	}

	/**
	 * Disconnect device.
	 * @return True if disconnect succeeded, false if not.
	 */
	private boolean closeConnection() {
		MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_START_SOCKET_CLOSE);
		try {
			// The stream is closed before the socket. mOutStream is nulled so that a later send
			// fails through SendThread's null check.
			if (mEnabledOutStream) {
				mOutStream.close();
				mOutStream = null;
				mEnabledOutStream = false;
			}

			// Close socket
			if (mSocket != null) {
				mSocket.close();
				mSocket = null;
			}
			mIsConnected = false;
		}
		catch (IOException e) {
			// The check reads mStatus but the write goes to mPrinterStatus. The same object is
			// handed to both, so the first error still wins.
			if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
				mPrinterStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CLOSE_SOCKET_FAILED;
			}
			return false;
		}
		MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_END_SOCKET_CLOSE);

		return true;
	}

	/**
	 * Convert from MIB to bytes
	 * @param str Value of MIB
	 * @return Bytes
	 */
	private byte[] convertByteFromMIB(String str) {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			String hex = str.substring(2);	// Remove 0x
			hex = hex.replace(":", "");  // Remove :(Colon)
			for (int i = 0; i < hex.length(); i += 2) {
				// Convert to integer by hexadecimal, write one byte
				buf.write(Integer.parseInt(hex.substring(i, i + 2), 16));
			}
		}
		catch (IndexOutOfBoundsException e) {
			// A value without a hex prefix makes substring throw, so it is read as a decimal
			// number written as one byte. For example, "5" becomes {5}. A value over 255 keeps
			// only its low byte.
			try {
				buf.write(Integer.parseInt(str));
			}
			catch (NumberFormatException e2) {
				return new byte[0];
			}
		}
		catch (NumberFormatException e) {
			return new byte[0];
		}

		// Simply parse string in UTF-8
		byte[] resultByte = buf.toByteArray();
		// If nothing was decoded, the raw string is returned as its UTF-8 bytes.
		if (resultByte.length == 0) {
			try {
				resultByte = str.getBytes("UTF-8");
			}
			catch (UnsupportedEncodingException e) {
				resultByte = new byte[0];
			}
		}
		return resultByte;
	}

	private boolean ipAddressSearchMac() {
		// Search IP adress from MAC address.
		SnmpDeviceClient device = new SnmpDeviceClient();
		Vector<FoundDevice> deviceList = device.searchByMacAddress(
				mInterfaceSetting.macAddr,
				mInterfaceSetting.tethering
				);

		// Only the first device found for the MAC address is used. Its IP address replaces the
		// configured one, even when it is empty.
		if(deviceList.size() > 0) {
			// Acquisition of the top res
			FoundDevice printerInfo = deviceList.get(0);

			// Acquisition of the printer address
			mInterfaceSetting.ipAddr = printerInfo.getIpAddress();
			if (mInterfaceSetting.ipAddr.equals("")) {
				return false;
			}
		}
		else {
			return false;
		}
		return true;
	}

	/**
	 * Set output stream
	 * @return True if getting stream succeeded, false if if fails.
	 */
	private boolean setStream() {

		int timeout = 0;
		if (Printer.isCancel())
			return false;

		mEnabledOutStream = false;
		// Getting the output stream is retried every 10 ms until the summed wait reaches 500 ms.
		// Only failed attempts add to the total, and the sleep comes before every attempt,
		// including the first.
		while ( timeout < 500 ) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			try {
				mOutStream = mSocket.getOutputStream();
				mEnabledOutStream = true;
				break;
			}catch (IOException e) {
				timeout += 10;
			}
		}

		if (!mEnabledOutStream) {
			if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
				mPrinterStatus.errorCode = PrinterInfo.ErrorCode.ERROR_GET_OUTPUT_STREAM_FAILED;
			}
			mOutStream = null;
			return false;
		}
		else {
			MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_END_CONNECTED);
		}
		return true;
	}

	/**
	 * Start connection
	 * @return True if connection succeeded, false if not.
	 */
	private boolean startConnection() {

		// mSocket and mOutStream are reset here before a new attempt, together
		// with the stream flag.
		mSocket = null;
		mOutStream = null;
		mEnabledOutStream = false;

		if (Printer.isCancel())
			return false;

		MessageHandler.sendMessage(
				PrinterInfo.Msg.MESSAGE_START_CONNECT);

		if (mInterfaceSetting.ipAddr.equals("") && mInterfaceSetting.macAddr.equals("")) {
			if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
				mPrinterStatus.errorCode = PrinterInfo.ErrorCode.ERROR_NO_ADDRESS;
			}
			return false;
		}

		// 1st try, with IP address
		// Connect specified IP address
		if (!mInterfaceSetting.ipAddr.equals("")) {
			try {
				InetAddress ipAddr = InetAddress
						.getByName(mInterfaceSetting.ipAddr);
				InetSocketAddress ipSocketAddr = new InetSocketAddress(ipAddr,
						9100);

				// Socket
				mSocket = new Socket();
					mSocket.connect(ipSocketAddr, mTimeout.connectionTimeOutMilliSec);

				// A connect that returns without throwing ends startConnection. The MAC fallback
				// is tried only after an IOException.
				return mSocket.isConnected();
			} catch (java.io.IOException e) {
				if (mSocket != null) {
					try {
						mSocket.close();
						mSocket = null;
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				String socketErrorMsg = e.getMessage();
			}
		}

		if (Printer.isCancel())
			return false;
		/* 2nd try */
		/* MAC address specified, search IP address. */
		if (!mInterfaceSetting.macAddr.equals("")) {
			try {
				if (!mInterfaceSetting.macAddr.equals("")) {
					if (!ipAddressSearchMac()) {
						if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
							mPrinterStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CONNECT_SOCKET_FAILED;
						}
						return false;
					}
					else if (mStatus.errorCode == 	PrinterInfo.ErrorCode.ERROR_NOT_MATCH_ADDRESS) {
						mPrinterStatus.errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
					}
				}

				// Retry using the IP address acquired
				InetAddress ipAddr = InetAddress.getByName(mInterfaceSetting.ipAddr);
				InetSocketAddress ipSocketAddr = new InetSocketAddress(ipAddr, 9100);

				// Socket
				mSocket = new Socket();
				mSocket.connect(ipSocketAddr, mTimeout.connectionTimeOutMilliSec);

				// Check if connected or not
				return mSocket.isConnected();
			} catch (java.io.IOException e) {
				if (mSocket != null) {
					try {
						mSocket.close();
						mSocket = null;
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
					mPrinterStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CONNECT_SOCKET_FAILED;
				}
				String lastErrorMsg = e.getMessage();
			}
		}

		return false;
	}
	/**
	 * Close the wifi port.
	 */
	@Override
	public boolean close() {

		// In multi mode an open connection is kept for the next job. Returning true reports that
		// nothing was closed. Otherwise the socket is closed and false is returned, whatever
		// closeConnection reported.
		if (mIsMulti == true && mIsConnected == true) {
			return true;
		}

		closeConnection();

		return false;
	}

	public void dataSentProgress(int sentDataSize) {
		sentDataNotify(sentDataSize);
	}

	@Override
	public HttpConnection getHttpConnection() {
		return mHttpConnection;
	}

	/**
	 * Open a wireless port and connect with devices. 
	 */
	@Override
	public boolean open() {

		// open is idempotent: an existing connection is reused without reconnecting.
		if (mIsConnected == true) {
			return true;
		}

		// Connection
		if (startConnection() == false || Printer.isCancel()) {
			return false;
		}

		// Set stream
		if (setStream() == false || Printer.isCancel()) {
			return false;
		}

		mIsConnected = true;

		return true;
	}

	/**
	 * Restart processing.
	 */
	public boolean releaseRawPort() {
		return open();
	}

	/**
	 * Send data for print.
	 * @param buffer Print Data
	 * @param length Print size
	 * @param timeout Print timeout
	 */
	@Override
	public boolean send(byte[] buffer, int length, int timeout) {
		if (!mIsConnected) {
			return false;
		}

		return countTimer(timeout, new SendThread(length, buffer));
	}

	/**
	 * Send data to printer executing asynchronous processing.
	 * @param buffer  Print Data
	 * @param length  Print size    
	 * @param timeout Print timeout
	 */
	@Override
	public boolean sendAsynchronous(byte[] buffer, int length, int timeout) {
		if (!mIsConnected) {
			return false;
		}

		SendThread send = new SendThread(length, buffer);
		// Returns true as soon as the timer thread starts, so the outcome of the transfer is not
		// reflected in the return value.
		TimerThread timerTherad = new TimerThread(timeout, send);
		timerTherad.start();
		return true;
	}

	/**
	 * Send and receive data.
	 */
	@Override
	public String sendReceive(
			String pOid,
			int timeoutMilliSec) {
		String ret = "";
		if (!mIsConnected) {
			return ret;
		}

		SnmpDeviceClient device = new SnmpDeviceClient();
		device.setRetryCount(1);
		device.setTimeout(timeoutMilliSec);
		ret = device.getMibString(
				mInterfaceSetting.ipAddr, pOid);

		// A null or empty SNMP reply counts as a communication error. A cancel is checked only
		// after a reply has arrived.
		if(ret == null || "".equals(ret) ) {
			if (mPrinterStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
				mPrinterStatus.errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			return "";
		}
		if (Printer.isCancel()) {
			return "";
		}

		return ret;
	}

	@Override
	public boolean receive(byte[] buffer, int length,
			int timeout, boolean highSpeedFlag) {
		// This connection never reads raw data back, so receive always fails and getReceivedSize
		// is always 0.
		return false;
	}

	/**
	 * Set the suspension of communication so that other processing is possible repeatedly when the communication on the implementation.
	 */
	public boolean suspendRawPort() {

		return closeConnection();
	}

	/**
	 * Called on timeout; closes the output stream.
	 */
	@Override
	public void timeout() {
		// The stream is closed to unblock a write stuck in SendThread. The socket stays open, and
		// clearing mIsMulti lets the next close release it.
		if(mEnabledOutStream) {
			try {
				mOutStream.close();
			} catch (IOException e) {
				String ErrorMessage = e.getMessage();
			}
			mEnabledOutStream = false;
		}
		mIsMulti = false;

		return;
	}

	/**
	 * Handling the threads for data transmission.
	 * */
	private class SendThread extends ConnectionThread {
		private int sendSize;
		private final byte[] sendBuffer;

		public SendThread(int length, byte[] buffer) {

			sendSize = length;
			sendBuffer = buffer;

			mDoing = true;
			mSucceed = true;
			mCountReset = false;
		}

		@Override
		public void run() {

			// A send after the stream was closed, for example after a timeout, fails with an
			// internal error without touching the socket.
			if(mOutStream == null){
				mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
				mSucceed = false;
				mDoing = false;
				return;
			}

			mDoing = true;
			mSucceed = true;
			try {
				// Set length
				int iRemainByte = this.sendSize;
				// Set array
				int iPos = 0;
				
				Logger.f_d("Brother Print SDK", "iWriteByte = " + iRemainByte);

				// Data longer than WRITE_SIZE_MAX_DEF goes out in 10000-byte chunks, each flushed
				// and reported. For example, 25000 bytes are sent as 10000, 10000, then 5000 after
				// the loop.
				while (WRITE_SIZE_MAX_DEF < iRemainByte) {
					// Write contents of buffer to output stream.
					mCountReset = true;
					mOutStream.write(sendBuffer, iPos, WRITE_SIZE_MAX_DEF);
					mOutStream.flush();
					sentDataNotify(WRITE_SIZE_MAX_DEF);
					iRemainByte -= WRITE_SIZE_MAX_DEF;
					iPos += WRITE_SIZE_MAX_DEF;
					Logger.f_d("Brother Print SDK", "iWriteByte = " + iRemainByte + ", pos = " + iPos);
				}

				// The tail write always runs, even when zero bytes remain. A length of exactly
				// 10000 skips the loop and is sent here in one piece.
				mCountReset = true;
				mOutStream.write(sendBuffer, iPos, iRemainByte);
				mOutStream.flush();
				sentDataNotify(iRemainByte);
				mSucceed = true;
			}
			catch (IOException e) {
				String lastErrorMsg = e.getMessage();
				if (mPrinterStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
					mPrinterStatus.errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				}
				mSucceed = false;
			}

			// Send the request for GC
			System.gc();
			mDoing = false;
		}
	}

	/**
	 * SNMP send and receive data
	 */
	@Override
	public boolean sendReceive(
			String pOid,
			byte[] resData,
			int resLength,
			int timeoutMilliSec
			) {
		String ret = "";
		if (!mIsConnected) {
			return false;
		}

		SnmpDeviceClient device = new SnmpDeviceClient();
		device.setRetryCount(1);
		device.setTimeout(timeoutMilliSec);
		// Up to three SNMP reads are made, each with its own cancel check. A reply only counts
		// when its decoded length equals resLength exactly, so a short or long reply is retried
		// instead of being copied into resData.
		for (int i = 0; i < 3; i++) {

			if (Printer.isCancel()) {
				return false;
			}
			ret = device.getMibString(
					mInterfaceSetting.ipAddr, pOid);

			if(ret != null && !"".equals(ret) ) {
				byte[] byteRet = convertByteFromMIB(ret);
				if (byteRet.length == resLength) {
					System.arraycopy(byteRet, 0, resData, 0, byteRet.length);
					return true;
				}
			}
		}
		if (mPrinterStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
			mPrinterStatus.errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
		}
		return false;
	}

	@Override
	public int getReceivedSize() {
		return 0;
	}
}
