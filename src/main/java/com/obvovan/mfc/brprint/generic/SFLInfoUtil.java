/*
 * Reads a device's function-lock state through MIB queries and packs it into an SFLInfo. The
 * constructor fixes the target address and the adapter. getSFLInfo resets the SFLInfo first and
 * returns it unchanged when the address is null, when it resolves to the app's null address, or
 * when the adapter is the stub. Otherwise it reads the lock object and, only when that reads 2,
 * the five per-function enable values. Every call queries the device afresh.
 */
package com.obvovan.mfc.brprint.generic;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.stub.NullMibAdapter;
import com.obvovan.mfc.mfcpcontrol.mib.MibPortAdapter;

import java.io.IOException;
import java.net.InetAddress;

/**
 * SFL情報を取得する
 */
public class SFLInfoUtil {

    /**
     * A null value makes getSFLInfo return the reset SFLInfo before any lookup.
     */
    private String mIpAddress = null;

    /**
     * Only the DeviceBase constructor replaces this stub, so an instance built from a bare address
     * ends at the stub check in getSFLInfo.
     */
    private MibPortAdapter mibPortAdapter = NullMibAdapter.SELF;

    /**
     * OBJ_BR_FUNC_LOCK
     * 機能利用可否判定
     */
    private static final String OBJ_BR_FUNC_LOCK = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.63.3.0";

    /**
     * OBJ_BR_FUNC_LOCK_PUBLIC_FUNC_ENABLE
     * 機能利用可否

     * 1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.63.5.1.4
     * .メニュー番号(0=使用不可 1=使用可)
     *  3=FAX送信
     *  4=FAX受信
     *  5=スキャン
     *  10=コピー
     *  11=印刷
     */
    private static final String OBJ_BR_FUNC_LOCK_PUBLIC_FUNC_ENABLE = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.63.5.1.4";

    /**
     * Each of these suffixes is appended to OBJ_BR_FUNC_LOCK_PUBLIC_FUNC_ENABLE to form the full
     * OID of one function's row.
     */
    private static final String OBJ_BR_FUNC_LOCK_INDEX_PCPRINT = ".11";

    private static final String OBJ_BR_FUNC_LOCK_INDEX_SCAN = ".5";

    private static final String OBJ_BR_FUNC_LOCK_INDEX_COPY = ".10";

    private static final String OBJ_BR_FUNC_LOCK_INDEX_FAXTX = ".3";
    private static final String OBJ_BR_FUNC_LOCK_INDEX_FAXRX = ".4";

    public SFLInfoUtil(String ip) {
        mIpAddress = ip;
    }
    /**
     * If the device or its connector is null, both fields keep their defaults and getSFLInfo
     * returns at once. The connector identifier is cast to String to serve as the address.
     */
    public SFLInfoUtil(DeviceBase deviceBase) {
        if(deviceBase != null && deviceBase.getConnector() != null) {
            mibPortAdapter = deviceBase.getMibPortAdapter();
            mIpAddress = (String) Preconditions.checkNotNull(deviceBase.getConnector()).getConnectorIdentifier();
        }
    }

    public SFLInfo getSFLInfo() throws IOException {
        SFLInfo sflInfo = SFLInfo.getInstance();
        // Reset before any early return, so callers never see values left over from an earlier
        // call.
        sflInfo.init();

        if(mIpAddress == null) {
            return sflInfo;
        }

        // An unresolvable name throws UnknownHostException, an IOException, which propagates to
        // the caller.
        InetAddress ip =  InetAddress.getByName(mIpAddress);
        if(ip == null || ip.equals(TheApp.createNullInet())) {
            return sflInfo;
        }

        MibPortAdapter mibAdapter = mibPortAdapter;
        // Matches by simple class name only, so any adapter class named NullMibAdapter counts as
        // the stub.
        if (mibAdapter.getClass().getSimpleName().equals(NullMibAdapter.class.getSimpleName())) {
            // MibAdapterが　Nullの場合はMibデータの取得にスキップする
            return sflInfo;
        }

        Integer isSFL = (Integer)mibAdapter.getValue(ip, OBJ_BR_FUNC_LOCK, MibPortAdapter.MibType.Integer32, Integer.class);
        Log.d("SFL","isSFL="+isSFL);

        // Any value other than 2 leaves every field as init set it.
        if (isSFL.intValue() == 2)
        {
            Integer isPcprint = (Integer)mibAdapter.getValue(ip, OBJ_BR_FUNC_LOCK_PUBLIC_FUNC_ENABLE+OBJ_BR_FUNC_LOCK_INDEX_PCPRINT, MibPortAdapter.MibType.Integer32, Integer.class);
            Log.d("SFL","isPcprint="+isPcprint);
            Integer isScan = (Integer)mibAdapter.getValue(ip, OBJ_BR_FUNC_LOCK_PUBLIC_FUNC_ENABLE+OBJ_BR_FUNC_LOCK_INDEX_SCAN, MibPortAdapter.MibType.Integer32, Integer.class);
            Log.d("SFL","isScan="+isScan);
            Integer isCopy = (Integer)mibAdapter.getValue(ip, OBJ_BR_FUNC_LOCK_PUBLIC_FUNC_ENABLE+OBJ_BR_FUNC_LOCK_INDEX_COPY, MibPortAdapter.MibType.Integer32, Integer.class);
            Log.d("SFL","isCopy="+isCopy);
            Integer isFaxtx = (Integer)mibAdapter.getValue(ip, OBJ_BR_FUNC_LOCK_PUBLIC_FUNC_ENABLE+OBJ_BR_FUNC_LOCK_INDEX_FAXTX, MibPortAdapter.MibType.Integer32, Integer.class);
            Log.d("SFL","isFaxtx="+isFaxtx);
            Integer isFaxrx = (Integer)mibAdapter.getValue(ip, OBJ_BR_FUNC_LOCK_PUBLIC_FUNC_ENABLE+OBJ_BR_FUNC_LOCK_INDEX_FAXRX, MibPortAdapter.MibType.Integer32, Integer.class);
            Log.d("SFL","isFaxrx="+isFaxrx);

            sflInfo.setSfl(true);
            // Only exactly 1 counts as enabled; 0 or any other value gives false.
            sflInfo.setPrintable(isPcprint.intValue() == 1);// 1=使用可能を表す
            sflInfo.setScannable(isScan.intValue() == 1);
            sflInfo.setCopiable(isCopy.intValue() == 1);
            sflInfo.setFaxtxable(isFaxtx.intValue() == 1);
            sflInfo.setFaxrxable(isFaxrx.intValue() == 1);
        }

        return sflInfo;
    }
}
