/*
 * Connects to a printer over Bluetooth LE GATT and gives the base connection class blocking send
 * and receive over it. The connect chain runs in GATT callbacks: a connected state requests the
 * MTU, onMtuChanged starts service discovery, and onServicesDiscovered releases the connect latch.
 * After that, open picks the write and read characteristics and turns on notifications for them,
 * and runs forcePairing when the write-without-response characteristic exists. Each blocking call
 * creates a CountDownLatch, starts the GATT operation and waits. The callback stores the status or
 * data in mStatus or mReadQueue, then counts the latch down.
 */
package com.obvovan.ptouch.sdk.connection;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import com.obvovan.ptouch.sdk.MessageHandler;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.ptouch.sdk.TimeoutSetting;
import com.obvovan.ptouch.sdk.util.ByteQueue;
import com.obvovan.sdk.lmprinter.HttpConnection;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@TargetApi(21)
public class BLEConnection extends BaseConnect {
    /**
     * Holds state that GATT callbacks write and the waiting thread reads after its latch is
     * released. The constructor creates one instance, and it lives as long as the connection
     * object.
     */
    static class BLEStatus{
        /**
         * Negotiated MTU. Each write chunk is mMTU minus WRITE_REQUEST_HEADER_SIZE bytes, so the
         * default 23 gives 18-byte chunks.
         */
        int mMTU = DEFAULT_MTU;
        /**
         * Set by readAtOnce to the bytes it copied and by readPerSize to the total over all
         * blocks; getReceivedSize returns it.
         */
        int mReceivedSize = 0;
        int mWriteStatus = BluetoothGatt.GATT_SUCCESS;
        int mReadStatus = BluetoothGatt.GATT_SUCCESS;
        int mPairingStatus = BluetoothGatt.GATT_SUCCESS;
        /**
         * Chooses the branch in onConnectionStateChange, and gattClose only closes the GATT while
         * this is false.
         */
        boolean mIsOpen = false;
    }

    /**
     * isConnectedTarget requires this service, and getCharacteristic looks up every characteristic
     * below inside it.
     */
    private static final UUID TARGET_SERVICE_UUID = UUID.fromString("a76eb9e0-f3ac-4990-84cf-3a94d2426b2b");
    private static final UUID READ_CHARACTERISTIC_UUID = UUID.fromString("a76eb9e1-f3ac-4990-84cf-3a94d2426b2b");
    private static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("a76eb9e2-f3ac-4990-84cf-3a94d2426b2b");
    /**
     * Read source tried first. Its notifications go into mReadQueue. When it is absent,
     * READ_CHARACTERISTIC_UUID is used and polled with read requests.
     */
    private static final UUID NOTIFY2_CHARACTERISTIC_UUID = UUID.fromString("a76eb9e4-f3ac-4990-84cf-3a94d2426b2b");
    /**
     * Write target tried first. When present it is set to write-without-response, its
     * notifications go to mBLEWriteWithoutResponseModule, and open runs forcePairing.
     */
    private static final UUID WRITE_WOR_NOTIFY1_CHARACTERISTIC_UUID = UUID.fromString("a76eb9e3-f3ac-4990-84cf-3a94d2426b2b");

    /**
     * Descriptor that setNotifyForCharacteristic writes with ENABLE_NOTIFICATION_VALUE.
     */
    private static final UUID UUID_NOTIFY = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int DEFAULT_MTU = 23;
    /**
     * MTU requested after connecting; also the capacity of mReadQueue.
     */
    private static final int MAX_MTU = 512;
    private static final int WRITE_REQUEST_HEADER_SIZE = 5;
    private static final int QUEUE_SIZE = MAX_MTU;
    /**
     * Block size used by receive for each readAtOnce call.
     */
    private static final int READ_MAXSIZE = 32;
    private static final int CONNECT_RETRY_MAXCOUNT = 3;
    /**
     * Status in onCharacteristicRead that triggers another read request instead of handing over
     * the value.
     */
    private static final int NO_DATA_STATUS = 128;
    /**
     * Lower bound on the connect wait: a configured 2000 ms connection timeout still waits 5000
     * ms.
     */
    private static final int MIN_CONNECTION_WAIT_MILLISECONDS = 5000;

    private final BLEConnectionSetting settings;
    /**
     * Each latch is created just before the operation it waits on and set to null afterwards. A
     * callback that finds it null just skips countDown.
     */
    private CountDownLatch mConnectCountDownLatch;
    private CountDownLatch mWriteCountDownLatch;
    private CountDownLatch mReadCountDownLatch;
    private CountDownLatch mChangeDescriptorCountDownLatch;
    private CountDownLatch mPairingCountDownLatch;
    /**
     * Compared in onDescriptorWrite so that only the descriptor being written releases the wait.
     */
    private BluetoothGattDescriptor mChangingDescriptor;
    private BLEStatus mStatus;
    private BluetoothDevice mDevice;
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mWriteCharacteristic;
    private BluetoothGattCharacteristic mReadCharacteristic;
    /**
     * Filled by the notify and read callbacks and drained by readAtOnce.
     */
    private ByteQueue mReadQueue;
    /**
     * Created anew on each send over the write-without-response path. Notifications on that
     * characteristic are passed to the current instance.
     */
    BLEWriteWithoutResponseModule mBLEWriteWithoutResponseModule;

    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        /*
        onConnectionStateChange
         -> onMtuChanged -> onServicesDiscovered
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Before open succeeds, only a connect (or a disconnect during pairing) matters. Once
            // open, a disconnect closes the GATT.
            if (!mStatus.mIsOpen) {
                super.onConnectionStateChange(gatt, status, newState);
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        // Set before requestMtu so later state changes take the else branch. The
                        // connect chain continues in onMtuChanged.
                        mStatus.mIsOpen = true;
                        requestMtu(gatt);
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        // A disconnect while forcePairing is waiting releases its latch.
                        if (mPairingCountDownLatch != null) {
                            mStatus.mPairingStatus = newState;
                            mPairingCountDownLatch.countDown();
                            break;
                        }
                        break;
                }
            } else {
                super.onConnectionStateChange(gatt, status, newState);
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Must be cleared first because gattClose does nothing while mIsOpen is true.
                    mStatus.mIsOpen = false;
                    gattClose();
                    if (mPairingCountDownLatch != null) {
                        // Makes a pending forcePairing see a failure and return false.
                        mStatus.mPairingStatus = BluetoothGatt.GATT_FAILURE;
                        mPairingCountDownLatch.countDown();
                    }
                }
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            // On failure the default MTU is kept, so writes fall back to 18-byte chunks. Discovery
            // is started either way.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mStatus.mMTU = mtu;
            } else {
                mStatus.mMTU = DEFAULT_MTU;
            }
            discoverServices(gatt);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // connect is released only here, after discovery, so isConnectedTarget can find the
            // service. The status is not checked; connect decides success from getService instead.
            if (mConnectCountDownLatch != null) {
                mConnectCountDownLatch.countDown();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The descriptor status is not checked; setNotifyForCharacteristic only waits for the
            // callback to arrive.
            if (mChangeDescriptorCountDownLatch != null && mChangingDescriptor.getUuid().equals(descriptor.getUuid())) {
                mChangeDescriptorCountDownLatch.countDown();
            }
        }

        /*
        write:onCharacteristicWrite
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // Saved before the countDown so writeAtOnce reads the new value once await returns.
            mStatus.mWriteStatus = status;
            if (mWriteCountDownLatch != null) {
                mWriteCountDownLatch.countDown();
            }
            // While forcePairing is waiting, any write completion releases it; forcePairing does
            // not check mWriteStatus.
            if (mPairingCountDownLatch !=null){
                mPairingCountDownLatch.countDown();
            }
        }

        /*
        read:onCharacteristicChanged
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notified data is always taken as a successful read. It is queued before the reader
            // is released so the reader finds it.
            if(NOTIFY2_CHARACTERISTIC_UUID  .equals(characteristic.getUuid())) {
                mStatus.mReadStatus = BluetoothGatt.GATT_SUCCESS;
                byte[] data = characteristic.getValue();
                mReadQueue.enqueue(data);
                // Copied to a local because readAtOnce may set the field to null between the check
                // and countDown.
                CountDownLatch latch = mReadCountDownLatch;
                if (latch != null) {
                    latch.countDown();
                }
            } else if (WRITE_WOR_NOTIFY1_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                // Responses on the write-without-response characteristic go to the module driving
                // the current send, not to mReadQueue.
                byte[] data = characteristic.getValue();
                mBLEWriteWithoutResponseModule.notifyResponse(data);
            }
            super.onCharacteristicChanged(gatt, characteristic);
        }

        /*
        read:onCharacteristicRead
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if(READ_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                boolean readRequired = false;
                // No data yet: request another read before handing the value over
                if (status == NO_DATA_STATUS) {
                    // readRequired is true when the new request was accepted; then the value is
                    // held back until the next callback.
                    readRequired = mGatt.readCharacteristic(characteristic);
                }
                // The value is delivered unless a re-read is pending. If the re-read was refused,
                // the reader is released with status 128, and readAtOnce stops waiting because of
                // it.
                if (status != NO_DATA_STATUS || (status == NO_DATA_STATUS && !readRequired)) {
                    mStatus.mReadStatus = status;
                    byte[] data = characteristic.getValue();
                    mReadQueue.enqueue(data);
                    CountDownLatch latch = mReadCountDownLatch;
                    if (latch != null) {
                        latch.countDown();
                    }
                }
            }
        }
    };

    public BLEConnection(BLEConnectionSetting bleConnectionSettings, PrinterStatus status, TimeoutSetting timeoutSetting){
        super(status, timeoutSetting);
        this.settings = bleConnectionSettings;
        mStatus = new BLEStatus();
        // Queue capacity is MAX_MTU, 512 bytes.
        mReadQueue = new ByteQueue(QUEUE_SIZE);
    }

    @Override
    public HttpConnection getHttpConnection() {
        return null;
    }

    @Override
    public void timeout() {
    }

    @Override
    public boolean open() {
        // Reset so that a connected-state callback from this attempt starts the MTU and discovery
        // chain.
        mStatus.mIsOpen = false;
        MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_START_CONNECT);
        boolean connected = false;
        // Makes up to three connect attempts. A failed attempt clears mIsOpen first so gattClose
        // really closes that GATT before the next try.
        for (int i = 0; i < CONNECT_RETRY_MAXCOUNT; i++) {
            connected = openConnection();
            if (connected) {
                // Runs only once the target service is found. Enabling notifications here can
                // block up to 5 s per characteristic.
                initWriteCharacteristic();
                initReadCharacteristic();
                break;
            }
            mStatus.mIsOpen = false;
            gattClose();
        }
        if (connected) {
            BluetoothGattCharacteristic characteristic = getWriteCharacteristic();
            // Pairing is needed only on the write-without-response path. It may wait up to 60 s,
            // and on failure the GATT is closed.
            if (WRITE_WOR_NOTIFY1_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                connected = forcePairing(60000);
                if (!connected) {
                    mStatus.mIsOpen = false;
                    gattClose();
                }
            }
        }
        // Sent whether or not the connection succeeded.
        MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_END_CONNECTED);
        return connected;
    }

    @Override
    public int getReceivedSize(){
        return mStatus.mReceivedSize;
    }

    @Override
    public boolean close() {
        // Returns true even when nothing was open. The end message is sent only when a device was
        // set.
        MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_START_SOCKET_CLOSE);
        if(mDevice != null) {
            // Disconnects first. If mIsOpen is still true, gattClose skips the close and the
            // disconnect callback closes the GATT instead.
            gattDisconnect();
            gattClose();
            mDevice = null;
            MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_END_SOCKET_CLOSE);
            return true;
        }else {
            return true;
        }
    }

    @Override
    public boolean sendReceive(String data, byte[] buffer, int length, int timeout) {
        return false;
    }

    @Override
    public String sendReceive(String data, int port){
        return null;
    }

    @Override
    public boolean send(byte[] data, int length, int timeout) {
        // mGatt becomes null after gattClose, so this fails once the link has dropped.
        if(mDevice == null || mGatt == null){
            return false;
        }
        BluetoothGattCharacteristic characteristic = getWriteCharacteristic();
        if(WRITE_WOR_NOTIFY1_CHARACTERISTIC_UUID.equals(characteristic.getUuid())){
            // Larger payloads get a longer retry timeout: 1500 bytes gives 10000 ms, 1000 bytes
            // gives 3000 ms.
            int retryAvailableTimeout = data.length > 1024 ? 10000 : 3000;
            // Payload bytes per write. For example, MTU 185 gives 180 here and 1436 as the second
            // constructor argument.
            int maxByteCount = mStatus.mMTU - WRITE_REQUEST_HEADER_SIZE;
            mBLEWriteWithoutResponseModule = new BLEWriteWithoutResponseModule(
                    retryAvailableTimeout, maxByteCount * 8 - 4, maxByteCount,
                    buffer -> {
                        if (characteristic == null) {
                            return Boolean.FALSE;
                        }
                        byte[] byteArray = buffer.array();
                        if (byteArray.length <= mStatus.mMTU - WRITE_REQUEST_HEADER_SIZE) {
                            return writeAtOnce(characteristic, byteArray, timeout, TimeUnit.MILLISECONDS);
                        } else {
                            return writePerSize(characteristic, byteArray, mStatus.mMTU - WRITE_REQUEST_HEADER_SIZE, timeout, TimeUnit.MILLISECONDS);
                        }
                    }
            );
            BLEWriteWithoutResponseModule.Result result = mBLEWriteWithoutResponseModule.writeWithoutResponse(data);
            return result == BLEWriteWithoutResponseModule.Result.success;
        } else if (!WRITE_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
            return false;
        } else {
            // Example at MTU 512 (507-byte chunks): 400 bytes go in one write, and 1200 bytes go
            // as 507, 507 and 186.
            if (data.length <= mStatus.mMTU - WRITE_REQUEST_HEADER_SIZE){
                return writeAtOnce(characteristic, data, timeout, TimeUnit.MILLISECONDS);
            } else {
                return writePerSize(characteristic, data, mStatus.mMTU - WRITE_REQUEST_HEADER_SIZE, timeout, TimeUnit.MILLISECONDS);
            }
        }
    }

    @Override
    public boolean sendAsynchronous(byte[] data, int length, int timeout) {
        return send(data, length, timeout);
    }

    @Override
    public boolean receive(byte[] buffer, int length, int timeout, boolean exactly){
        if(mDevice == null || mGatt == null){
            return false;
        }
        // Reset so a failed receive reports 0 unless some blocks were copied before the failure.
        mStatus.mReceivedSize = 0;
        BluetoothGattCharacteristic characteristic = getReadCharacteristic();
        if (characteristic == null) {
            return false;
        }
        // Reads in 32-byte blocks, whichever read characteristic was chosen.
        return readPerSize(characteristic, buffer, length, READ_MAXSIZE, timeout, TimeUnit.MILLISECONDS, exactly);
    }

    private boolean readAtOnce(BluetoothGattCharacteristic characteristic, byte[] buffer, int length, long timeout, TimeUnit unit, boolean exactly){
        // The polled characteristic needs a read request for each block. The notify characteristic
        // relies only on data arriving in the queue.
        if(READ_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
            boolean readRequest = mGatt.readCharacteristic(characteristic);
            if (!readRequest) {
                return false;
            }
        }
        mReadCountDownLatch = new CountDownLatch(1);
        boolean countReadOk = false;
        byte[] queueBuffer = null;
        try {
            int count = mReadQueue.getLength();
            // Served from the queue without waiting when enough bytes are there, or when a partial
            // result is allowed and any bytes are there.
            if (count >= length) {
                queueBuffer = mReadQueue.dequeue(length);
            } else if (!exactly && count > 0) {
                queueBuffer = mReadQueue.dequeue(count);
            } else {
                // Waits at most three times, each for up to timeout. It stops early on enough
                // data, on a timeout, or on a failed read status.
                for (int i = 0; i < 3; i++) {
                    countReadOk = mReadCountDownLatch.await(timeout, unit);
                    count = mReadQueue.getLength();
                    if (count >= length) {
                        queueBuffer = mReadQueue.dequeue(length);
                        break;
                    }
                    if (!exactly && count > 0) {
                        queueBuffer = mReadQueue.dequeue(count);
                        break;
                    }
                    if (!countReadOk) {
                        break;
                    }
                    if (mStatus.mReadStatus != BluetoothGatt.GATT_SUCCESS) {
                        break;
                    }
                    queueBuffer = null;
                    // A new latch for the next wait, because the previous one has already been
                    // counted down.
                    mReadCountDownLatch = new CountDownLatch(1);
                }
            }
            if (queueBuffer == null) {
                return false;
            }
        }catch (InterruptedException ignored){
            return false;
        } finally {
            // Cleared in every case so later callbacks do not count down a stale latch.
            mReadCountDownLatch = null;
        }
        // With exactly false the dequeued block can be shorter than length; mReceivedSize records
        // the real count.
        int copySize = Math.min(length, queueBuffer.length);
        System.arraycopy(queueBuffer, 0, buffer, 0, copySize);
        mStatus.mReceivedSize = copySize;
        return true;
    }

    /**
     * Splits length into size-byte blocks plus a remainder. Example: length 70, size 32 gives two
     * 32-byte blocks and a 6-byte rest. Any failed block fails the whole call.
     */
    private boolean readPerSize(BluetoothGattCharacteristic characteristic, byte[] buffer, int length, int size, long timeout, TimeUnit unit, boolean exactly){
        if (length <= 0) {
            return false;
        }
        boolean result = false;
        byte[] buf = new byte[size];
        int loops = length / buf.length;
        int received = 0;
        for (int i = 0; i < loops; i++) {
            result = readAtOnce(characteristic, buf, buf.length, timeout, unit, exactly);
            if (!result) {
                return false;
            }
            // Copies only what readAtOnce delivered, which can be under 32 when exactly is false,
            // so each block is packed right after the previous one.
            System.arraycopy(buf, 0, buffer, received, mStatus.mReceivedSize);
            received += mStatus.mReceivedSize;
        }
        int rest = length % buf.length;
        if (rest > 0) {
            int readCount;
            // A polled read asks for a full block but copies only rest bytes. The notify path asks
            // for only rest bytes, e.g. 6 of 70.
            if(READ_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                readCount = size;
            }else{
                readCount = Math.min(rest, buf.length);
            }
            result = readAtOnce(characteristic, buf, readCount, timeout, unit, exactly);
            if (!result) {
                return false;
            }
            System.arraycopy(buf, 0, buffer, received, Math.min(rest, mStatus.mReceivedSize));
            received += Math.min(rest, mStatus.mReceivedSize);
        }
        // Reports the sum of bytes actually copied out over all blocks.
        mStatus.mReceivedSize = received;
        return result;
    }

    private boolean connect(Context context, final BluetoothDevice device, long timeout, TimeUnit unit)  {
        mConnectCountDownLatch = new CountDownLatch(1);
        // A new GATT gets its own characteristics; those of an earlier GATT are not reused.
        mWriteCharacteristic = null;
        mReadCharacteristic = null;
        // connectGatt is invoked on the main looper thread. From another thread it is posted and
        // not awaited, so mGatt is assigned later.
        if (isMainThread(context)) {
            mGatt = device.connectGatt(context, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            runOnMainThread(context, new Runnable() {
                @Override
                public void run() {
                    mGatt = device.connectGatt(context, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
                }
            });
        }
        try {
            // The result of await is ignored; success is decided by whether the discovered GATT
            // has the target service.
            mConnectCountDownLatch.await(timeout, unit);
            return isConnectedTarget();
        } catch (InterruptedException ignored) {
            return false;
        } finally {
            mConnectCountDownLatch = null;
        }
    }

    private boolean isConnectedTarget(){
        return mGatt != null && mGatt.getService(TARGET_SERVICE_UUID) != null;
    }

    private boolean openConnection() {
        if (mDevice == null) {
            mDevice = getBluetoothDevice();
            if (mDevice == null) {
                return false;
            }
        } else {
            // A device whose GATT already shows the target service is reused without reconnecting.
            if (isConnectedTarget()) {
                return true;
            }
        }
        // Waits for the larger of 5000 ms and the configured connection timeout.
        long timeout = Math.max(MIN_CONNECTION_WAIT_MILLISECONDS, mTimeout.connectionTimeOutMilliSec);
        return connect(getContext(), mDevice, timeout, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs discoverServices on the main looper thread, as connect does with connectGatt.
     */
    private void discoverServices(BluetoothGatt gatt){
        Context context = getContext();
        if(isMainThread(context)){
            gatt.discoverServices();
        } else{
            runOnMainThread(context, new Runnable() {
                @Override
                public void run() {
                    gatt.discoverServices();
                }
            });
        }
    }

    /**
     * Asks for 512; onMtuChanged stores whatever the stack grants.
     */
    private void requestMtu(BluetoothGatt gatt){
        Context context = getContext();
        if(isMainThread(context)){
            gatt.requestMtu(MAX_MTU);
        } else{
            runOnMainThread(context, new Runnable() {
                @Override
                public void run() {
                    gatt.requestMtu(MAX_MTU);
                }
            });
        }
    }

    private void gattDisconnect(){
        if (mGatt == null) {
            return;
        }
        mGatt.disconnect();
    }

    private void gattClose(){
        // Leaves an open GATT alone; the disconnect callback clears mIsOpen and then calls this.
        if(mGatt != null && !mStatus.mIsOpen){
            mGatt.close();
            mGatt = null;
        }
    }

    private boolean writeAtOnce(BluetoothGattCharacteristic characteristic, byte[] data, long timeout, TimeUnit unit){
        // The latch is created before the write request so an early onCharacteristicWrite is not
        // missed.
        mWriteCountDownLatch = new CountDownLatch(1);
        characteristic.setValue(data);
        // The length is reported before the write request, so it is counted even if the request is
        // refused.
        sentDataNotify(data.length);
        boolean writeRequest = mGatt.writeCharacteristic(characteristic);
        if (!writeRequest) {
            mWriteCountDownLatch = null;
            return false;
        }
        try {
            boolean countReadOk = mWriteCountDownLatch.await(timeout, unit);
            // Fails on timeout or on a non-success status from onCharacteristicWrite.
            if (!countReadOk || mStatus.mWriteStatus != BluetoothGatt.GATT_SUCCESS) {
                return false;
            }
        }catch (InterruptedException ignored){
            return false;
        } finally {
            mWriteCountDownLatch = null;
        }
        return true;
    }

    /**
     * Writes data in size-byte slices in order and stops at the first failure, so slices sent
     * before it stay sent.
     */
    private boolean writePerSize(BluetoothGattCharacteristic characteristic, byte[] data, int size, long timeout, TimeUnit unit){
        int rest = data.length;
        int offset = 0;
        while (rest > 0) {
            int byteCount;
            if(rest < size){
                byteCount = rest;
            }else{
                byteCount = size;
            }
            int to = offset + byteCount;
            boolean result = writeAtOnce(characteristic, Arrays.copyOfRange(data, offset, to), timeout, unit);
            if (!result) {
                return false;
            }
            rest -= byteCount;
            offset = to;
        }
        return true;
    }

    private BluetoothDevice getBluetoothDevice(){
        return settings.bluetoothAdapter.getRemoteDevice(settings.macAddress);
    }

    private Context getContext(){
        return settings.context;
    }

    private BluetoothGattCharacteristic getWriteCharacteristic(){
        // Fills the characteristic only while it is null. connect clears it so each new GATT looks
        // it up again.
        initWriteCharacteristic();
        return mWriteCharacteristic;
    }

    private BluetoothGattCharacteristic getReadCharacteristic(){
        initReadCharacteristic();
        return mReadCharacteristic;
    }

    /**
     * Returns null when there is no GATT, no target service or no such characteristic.
     */
    private BluetoothGattCharacteristic getCharacteristic(UUID uuid){
        if(mGatt == null){
            return null;
        }
        BluetoothGattService service = mGatt.getService(TARGET_SERVICE_UUID);
        if (service == null) {
            return null;
        }
        return service.getCharacteristic(uuid);
    }

    private boolean isMainThread(Context context) {
        return Thread.currentThread().equals(context.getMainLooper().getThread());
    }

    private void runOnMainThread(Context context, Runnable runnbale){
        Handler handler = new Handler(context.getMainLooper());
        handler.post(runnbale);
    }

    private void initWriteCharacteristic(){
        // Prefers the write-without-response characteristic and turns on its notifications.
        // Otherwise it uses WRITE_CHARACTERISTIC_UUID with its default write type.
        if (mWriteCharacteristic == null) {
            mWriteCharacteristic = getCharacteristic(WRITE_WOR_NOTIFY1_CHARACTERISTIC_UUID);
            if (mWriteCharacteristic != null){
                mWriteCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                setNotifyForCharacteristic(mWriteCharacteristic);
            } else {
                mWriteCharacteristic = getCharacteristic(WRITE_CHARACTERISTIC_UUID);
            }
        }
    }

    private void initReadCharacteristic(){
        if (mReadCharacteristic == null) {
            // Prefers the notify characteristic and turns on its notifications. Otherwise it uses
            // the characteristic polled by readAtOnce.
            mReadCharacteristic = getCharacteristic(NOTIFY2_CHARACTERISTIC_UUID);
            if (mReadCharacteristic != null){
                setNotifyForCharacteristic(mReadCharacteristic);
            } else {
                mReadCharacteristic = getCharacteristic(READ_CHARACTERISTIC_UUID);
            }
        }
    }

    private void setNotifyForCharacteristic(BluetoothGattCharacteristic characteristic){
        // Turns on notifications locally, then writes the descriptor and waits up to 5 s for
        // onDescriptorWrite. A timeout is not reported and the caller goes on.
        if (!mGatt.setCharacteristicNotification(characteristic, true)) {
            return;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_NOTIFY);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mGatt.writeDescriptor(descriptor);
        mChangeDescriptorCountDownLatch = new CountDownLatch(1);
        mChangingDescriptor = descriptor;
        try {
            mChangeDescriptorCountDownLatch.await(5000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return;
        } finally {
            mChangeDescriptorCountDownLatch = null;
        }
    }

    private boolean forcePairing(int timeout){
        // Writes one zero byte to WRITE_CHARACTERISTIC_UUID and waits up to timeout ms. It
        // succeeds if a write completes before any disconnect.
        BluetoothGattCharacteristic characteristic = getCharacteristic(WRITE_CHARACTERISTIC_UUID);
        byte[] data = {0};
        mStatus.mPairingStatus = BluetoothGatt.GATT_SUCCESS;
        mPairingCountDownLatch = new CountDownLatch(1);
        characteristic.setValue(data);
        boolean writeRequest = mGatt.writeCharacteristic(characteristic);
        if (!writeRequest) {
            mPairingCountDownLatch = null;
            return false;
        }
        try {
            boolean isCompleted = mPairingCountDownLatch.await(timeout, TimeUnit.MILLISECONDS);
            if (!isCompleted || mStatus.mPairingStatus != BluetoothGatt.GATT_SUCCESS){
                mPairingCountDownLatch = null;
                return false;
            }
        }catch (InterruptedException ignored){
            mPairingCountDownLatch = null;
            return false;
        } finally {
            // Cleared in every case so a later onCharacteristicWrite or disconnect does not touch
            // this latch.
            mPairingCountDownLatch = null;
        }
        return true;
    }
}
