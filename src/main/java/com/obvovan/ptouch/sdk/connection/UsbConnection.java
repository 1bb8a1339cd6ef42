/*
 * Sends and receives bytes to a USB printer through bulk endpoints on Android. open() picks an
 * attached device whose vendor ID equals VENDORID_BROTHER, then setDevice() finds the bulk
 * endpoints on interface 0, opens the device and claims that interface. send() and receive() wrap
 * each transfer in a SendThread or ReceiveThread and run it through countTimer, while
 * sendAsynchronous() starts a TimerThread and returns at once. The shared isTimeout flag, cleared
 * by open() and set by close() and timeout(), makes running transfer loops stop. Errors go into
 * the shared mStatus.errorCode, usually only while it still holds ERROR_NONE, so an earlier error
 * is kept.
 */
package com.obvovan.ptouch.sdk.connection;

import android.annotation.TargetApi;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.obvovan.ptouch.sdk.MessageHandler;
import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.PrinterInfo.Msg;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.ptouch.sdk.TimeoutSetting;
import com.obvovan.ptouch.sdk.util.ByteQueue;
import com.obvovan.ptouch.sdk.util.Logger;
import com.obvovan.sdk.lmprinter.HttpConnection;

import java.util.HashMap;
import java.util.Set;

/**
 * 使用 USB 連接通訊的類。
 * <p>例如，啟動列印機和發送列印數據等的時機是通過制定 open()，send()， close() 等處理。
 *
 */

@TargetApi(12)
public class UsbConnection extends BaseConnect {
	/**
	 * Bulk endpoints chosen by setDevice(); either stays null if interface 0 has no bulk endpoint
	 * in that direction.
	 */
	private UsbEndpoint mEndPointIn;
	private UsbEndpoint mEndPointOut;
	private UsbDeviceConnection mConnection;
	private UsbConnectionSetting mInterfaceSetting;
	/**
	 * Polled by the transfer loops between bulkTransfer calls, so setting it ends a send or
	 * receive at its next check.
	 */
	private boolean isTimeout = false;
	/**
	 * Bytes read but not yet handed out; it outlives one receive() call, so surplus from one bulk
	 * read is returned by the next call.
	 */
	ByteQueue readQueue = new ByteQueue(1024);

	private static final int VENDORID_BROTHER = 0x04F9;

	/**
	 * 構造函數。透過指定連接用配置進行填充進行初始化。
	 *
	 * @param usbConnectionSetting usb連接用配置
	 * @param status 印表機狀態
	 * @param timeoutSetting 超時配置
	 */
	public UsbConnection(UsbConnectionSetting usbConnectionSetting,
			PrinterStatus status, TimeoutSetting timeoutSetting) {
		super(status, timeoutSetting);
		mInterfaceSetting = usbConnectionSetting;
		this.receivedSize = 0;
	}

	/**
	 * 取得 USB 設備。
	 *
	 * @param usbManager USB管理器
	 * @return 設備
	 */
	public static UsbDevice getUsbDevice(UsbManager usbManager) {
		// Returns the first matching device in the map's iteration order, so with several matching
		// devices the choice is not fixed.
		if (usbManager == null)
			return null;

		HashMap<String, UsbDevice> mDeviceList = usbManager.getDeviceList();

		Set<String> keys = mDeviceList.keySet();
		for (String key : keys) {
			UsbDevice device = mDeviceList.get(key);
			if (isBrotherPrinter(device)) {
				return device;
			}
		}
		return null;
	}

	/**
	 * 確認是否為 Brother USB 設備的判斷。
	 *
	 * @param device 設備
	 * @return <code>true</code>：Brother USB 設備
	 */
	private static boolean isBrotherPrinter(UsbDevice device) {
		if (device == null)
			return false;

		// 廠商ID 1273 (0x04F9) 是 BROTHER
		if (device.getVendorId() == VENDORID_BROTHER)

			return true;
		return false;
	}

	/**
	 * USB 設備的設置
	 */
	private boolean setDevice() {

		// An existing connection is reused as is, so a second open() never reclaims the
		// interface.
		if (mConnection != null) {
			return true;
		}

		MessageHandler.sendMessage(Msg.MESSAGE_START_CONNECT);
		// Endpoints are reset so that values from an earlier device never survive a new setup.
		mConnection = null;
		mEndPointOut = null;
		mEndPointIn = null;

		/* Usb 設備的確認 */
		if (mInterfaceSetting.mDevice == null
				|| UsbConnectionSetting.getUsbManager() == null) {
			return false;
		}
		// Only interface 0 is used; a device reporting no interfaces fails the setup.
		if (mInterfaceSetting.mDevice.getInterfaceCount() == 0) {
			return false;
		}
		UsbInterface vInterface = mInterfaceSetting.mDevice.getInterface(0);
		// If several bulk endpoints share a direction, the last one scanned is kept.
		for (int iLoop = 0; iLoop < vInterface.getEndpointCount(); iLoop++) {
			UsbEndpoint tmpEndpoint = vInterface.getEndpoint(iLoop);
			if (tmpEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
				// 確認 USB 設備的端子類型。如果它是Bulk類型則通信實行
				if (tmpEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
					mEndPointOut = tmpEndpoint;
				} else {
					mEndPointIn = tmpEndpoint;
				}
			}
		}

		if (mInterfaceSetting == null
				|| UsbConnectionSetting.getUsbManager() == null) {
			return false;
		}
		mConnection = UsbConnectionSetting.getUsbManager().openDevice(
				mInterfaceSetting.mDevice);

		// On a failed open or claim, close() releases any handle and leaves mConnection null.
		if (mConnection == null
				|| !mConnection.claimInterface(vInterface, true)) {
			close();
			return false;
		}

		MessageHandler.sendMessage(Msg.MESSAGE_END_CONNECTED);

		return true;

	}

	@Override
	public boolean close() {

		boolean flg = true;

		// In multi mode a live link is kept open; timeout() clears mIsMulti so a later close()
		// really closes.
		if (mIsMulti && mIsConnected) {
			return flg;
		}

		MessageHandler.sendMessage(Msg.MESSAGE_START_SOCKET_CLOSE);
		if (mConnection != null) {
			mConnection.close();
			mConnection = null;
		}
		MessageHandler.sendMessage(Msg.MESSAGE_END_SOCKET_CLOSE);
		// Setting isTimeout here stops any transfer thread still running on this link.
		isTimeout = true;
		mIsConnected = false;
		return flg;
	}

	@Override
	public int getReceivedSize() {
		return this.receivedSize;
	}

	@Override
	public boolean open() {
		boolean flg = true;

		if (mIsConnected) {
			return flg;
		}

		Logger.f_d("Brother Print SDK", "open");

		flg = false;
		// The device is looked up again on every open, replacing whatever mDevice the setting
		// held.
		mInterfaceSetting.mDevice = getUsbDevice(UsbConnectionSetting
				.getUsbManager());
		if (mInterfaceSetting.mDevice == null) {
			// Only the first failure is recorded; an error already set by the caller is left
			// alone.
			if (mStatus.errorCode == ErrorCode.ERROR_NONE){
				mStatus.errorCode = ErrorCode.ERROR_CREATE_SOCKET_FAILED;}
			return flg;
		}

		if (Printer.isCancel()) {
			if (mStatus.errorCode == ErrorCode.ERROR_NONE){
			mStatus.errorCode = ErrorCode.ERROR_CREATE_SOCKET_FAILED;}
			return flg;
		}

		// Cancellation is checked both before and after the device setup.
		if (!setDevice() || Printer.isCancel()) {
			if (mStatus.errorCode == ErrorCode.ERROR_NONE){
			mStatus.errorCode = ErrorCode.ERROR_CREATE_SOCKET_FAILED;}
			return flg;
		}

		mIsConnected = true;
		isTimeout = false;
		return true;
	}

	@Override
	public boolean receive(byte[] readBuff, int readSize, int miliseconds,
			boolean isWait) {

		ReceiveThread receiveThread;
		boolean flg = true;

		if (!mIsConnected) {
			return false;
		}

		// The result is whatever countTimer reports for the thread; readBuff and receivedSize are
		// filled by ReceiveThread.
		receiveThread = new ReceiveThread(readSize, readBuff, isWait);
		flg = countTimer(miliseconds, receiveThread);

		return flg;
	}

	@Override
	public boolean send(byte[] sendbuffer, int iWriteAllByte, int miliseconds) {
		SendThread sendThread;
		boolean flg = true;

		if (!mIsConnected) {
			return false;
		}

		sendThread = new SendThread(iWriteAllByte, sendbuffer);
		flg = countTimer(miliseconds, sendThread);
		return flg;
	}

	@Override
	public boolean sendAsynchronous(byte[] sendbuffer, int iWriteAllByte,
			int miliseconds) {
		SendThread sendThread;
		TimerThread timerThread;
		boolean flg = true;

		if (!mIsConnected) {
			return false;
		}

		// The caller gets true as soon as the timer thread starts; the transfer outcome only shows
		// later in mStatus.
		sendThread = new SendThread(iWriteAllByte, sendbuffer);
		timerThread = new TimerThread(miliseconds, sendThread);
		timerThread.start();
		return flg;
	}

	@Override
	public boolean sendReceive(String command, byte[] receiveBuffer,
			int miliseconds, int num) {
		return true;
	}

	@Override
	public void timeout() {
		// The handle is closed but mConnection and mIsConnected are not cleared; setting isTimeout
		// makes transfer loops return.
		if (mConnection != null) {
			mConnection.close();
		}
		isTimeout = true;
		mIsMulti = false;
	}
	
	@Override
	public String sendReceive(String command, int miliseconds) {
		return "";
	}

	@Override
	public HttpConnection getHttpConnection() {
		return null;
	}
	
	private class SendThread extends ConnectionThread {
		private final byte[] sendBuffer;
		private int iWriteAllByte;

		public SendThread(int iWriteAllByte, byte[] sendbuffer) {
			this.sendBuffer = sendbuffer;
			mDoing = true;
			mSucceed = true;
			mCountReset = false;
			this.iWriteAllByte = iWriteAllByte;
		}

		@Override
		public void run() {
			int iPos = 0;
			int iWriteByte = 0;
			// Data goes out in chunks of at most 10000 bytes, each copied into this buffer with a
			// 60000 ms transfer timeout.
			byte[] sendData = new byte[10000];

			if (mConnection == null) {
				mStatus.errorCode = ErrorCode.ERROR_INTERNAL_ERROR;
				mSucceed = false;
				mDoing = false;
				return;
			}

			Logger.e("Brother Print SDK","SendThread start iWriteAllByte = " + this.iWriteAllByte);
			// Example: 25000 bytes sends 10000, then 10000, leaving 5000 for the final transfer
			// below; a short write advances iPos by the actual count, so the rest is retried.
			while (this.iWriteAllByte > 10000) {
				System.arraycopy(sendBuffer, iPos, sendData, 0, 10000);
				mCountReset = true;
				iWriteByte = mConnection.bulkTransfer(mEndPointOut, sendData,
						10000, 60000);
				sentDataNotify(iWriteByte);
				// A negative count is a failed transfer; it records a communication error, which
				// ends the loop at the check below.
				if (iWriteByte >= 0) {
					this.iWriteAllByte -= iWriteByte;
					iPos += iWriteByte;
				} else {
					Logger.e("Brother Print SDK","error iWriteByte = " + iWriteByte);
					if (mStatus.errorCode == ErrorCode.ERROR_NONE) {
						mStatus.errorCode = ErrorCode.ERROR_COMMUNICATION_ERROR;
					}
				}
				if (isTimeout) {
					mSucceed = false;
					mDoing = false;
					Logger.e("Brother Print SDK","isTimeout");
					return;
				}
				if (mStatus.errorCode != ErrorCode.ERROR_NONE) {
					break;
				}
				Logger.e("Brother Print SDK","iWriteByte = " + iWriteByte);
			}

			// ERROR_CANCEL does not count as a failure here, so sending goes on to the final
			// chunk.
			if (mStatus.errorCode != ErrorCode.ERROR_NONE
					&& mStatus.errorCode != ErrorCode.ERROR_CANCEL) {
				Logger.e("Brother Print SDK","mStatus.errorCode = " + mStatus.errorCode);
				mSucceed = false;
				mDoing = false;
				return;
			}

			mCountReset = true;
			// False only when the loop broke on ERROR_CANCEL with over 10000 bytes left, and then
			// the remainder is not sent.
			if (this.iWriteAllByte <= 10000) {

				System.arraycopy(sendBuffer, iPos, sendData, 0, this.iWriteAllByte);
				iWriteByte = mConnection.bulkTransfer(mEndPointOut, sendData,
						this.iWriteAllByte, 60000);

				sentDataNotify(iWriteByte);

				// Any short final write, including a negative result, counts as a communication
				// error.
				if (iWriteByte != this.iWriteAllByte) {
					Logger.e("Brother Print SDK","iWriteByte != iWriteAllByte");
					if (mStatus.errorCode == ErrorCode.ERROR_NONE) {
						mStatus.errorCode = ErrorCode.ERROR_COMMUNICATION_ERROR;
					}
				}

			}
			mDoing = true;
			ErrorCode errorCode = mStatus.errorCode;
			// A cancelled send still reports success.
			mSucceed = (errorCode == ErrorCode.ERROR_NONE || errorCode == ErrorCode.ERROR_CANCEL);
			mDoing = false;
		}
	}

	private class ReceiveThread extends ConnectionThread {
		int readSize;
		final byte[] readBuff;
		final boolean mIsWait;

		/**
		 * This is the receiveThread a constructer
		 * 
		 * @param readSize
		 *            Receiving size
		 * @param readbuff
		 *            Receiving data
		 */
		public ReceiveThread(int readSize, byte[] readbuff, boolean isWait) {
			this.readSize = readSize;
			this.readBuff = readbuff;
			mDoing = true;
			mCountReset = false;
			mIsWait = isWait;
			mSucceed = true;
		}

		@Override
		public void run() {

			// The caller's buffer must hold readSize bytes, since up to readSize bytes are copied
			// into it.
			if (this.readBuff == null || this.readBuff.length < readSize
					|| mConnection == null) {
				mStatus.errorCode = ErrorCode.ERROR_INTERNAL_ERROR;
				mSucceed = false;
				mDoing = false;
				Logger.f_d("Brother Print SDK","ReceiveThread readBuff.length "
						+ (this.readBuff == null ? 0 : this.readBuff.length) + ",readSize = "
						+ readSize);
				return;
			}

			if (mEndPointIn == null) {
				mSucceed = false;
				mDoing = false;
				return;
			}

			// Each read asks for one max-size packet with a 10000 ms timeout; bytes arrive into
			// tempReadBuff and are queued in copies of the exact length.
			int iBufferByte = mEndPointIn.getMaxPacketSize();

			byte[] tempReadBuff = new byte[iBufferByte];
			byte[] dsbuff = null;
			int iReadByte = 0;

			// Receiving size is unsatisfy than Of the data
			while (readQueue.getLength() < readSize) {
				// receiving
				iReadByte = mConnection.bulkTransfer(mEndPointIn, tempReadBuff, iBufferByte,
										10000);
				Logger.f_d("SDK","readQueue.getLength()=" + readQueue.getLength()  + "iReadByte=" + iReadByte
						+ ",readSize=" + readSize +"readBuff[0]" + readBuff[0] );
				// A zero-byte read queues nothing and falls through to the wait checks.
				if(iReadByte>0){
					dsbuff = new byte[iReadByte];
					System.arraycopy(tempReadBuff, 0, dsbuff, 0, iReadByte);
					readQueue.enqueue(dsbuff);
				}
				if (readQueue.getLength() >= readSize) {
					mSucceed = true;
					break;
				}
				if (iReadByte < 0) {
					if (mStatus.errorCode == ErrorCode.ERROR_NONE) {
						mStatus.errorCode = ErrorCode.ERROR_COMMUNICATION_ERROR;
					}
					mSucceed = false;
					Logger.f_d("Brother Print SDK","iReadByte < 0");
					break;
				}
				if (isTimeout) {
					Logger.f_d("Brother Print SDK","isTimeout");
					mSucceed = false;
					return;
				}
				// Without mIsWait, any queued data ends the read early: with readSize 32 and a
				// 20-byte packet, 20 bytes are returned. With mIsWait, or while nothing is queued,
				// reading repeats until readSize is met or an error is set.
				if (mIsWait || readQueue.getLength() == 0) {
					if (mStatus.errorCode != ErrorCode.ERROR_NONE
							&& mStatus.errorCode != ErrorCode.ERROR_CANCEL) {
						Logger.f_d("Brother Print SDK","ReceiveThread mStatus.errorCode " + mStatus.errorCode);
						// This -1 stays because mSucceed is false, so the copy below is skipped.
						receivedSize = -1;
						mSucceed = false;
						break;
					}
					continue;
				}
				mSucceed = true;
				break;
			}

			mDoing = false;
			if (mSucceed == true) {
				// Example: 40 bytes queued and readSize 32 copies 32 into readBuff and leaves 8
				// queued for the next call.
				int returnSize = Math.min(readQueue.getLength(), readSize);
				receivedSize = returnSize;
				if (returnSize > 0) {
					dsbuff = readQueue.dequeue(returnSize);
					System.arraycopy(dsbuff, 0, readBuff, 0, returnSize);
				}
			}
		}
	}
}
