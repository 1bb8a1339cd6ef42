/*
 * Saves the app's device list, function list, SFL flags and firmware-update info as JSON files in
 * the settings directory, and reads them back. Each save or load builds its own Gson instance;
 * most are limited to fields marked with @Expose and use custom adapters for connectors, URIs,
 * drawables and other types. The device and function files depend on each other: functions refer
 * to devices, so replaceLoad reads devices before functions. The firmware-update file is the only
 * one guarded by the shared static lock.
 */
package com.obvovan.mfc.brprint.v2.saveload;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.generic.FirmVersionUpdateInfo;
import com.obvovan.mfc.brprint.generic.Log;
import com.obvovan.mfc.brprint.generic.SFLInfo;
import com.obvovan.mfc.brprint.generic.SFLUtility;
import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.DeviceList;
import com.obvovan.mfc.brprint.v2.dev.GenericPrinterAdapter;
import com.obvovan.mfc.brprint.v2.dev.GenericScannerAdapter;
import com.obvovan.mfc.brprint.v2.dev.func.FaxFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FaxRxFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FaxTxFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FuncBase;
import com.obvovan.mfc.brprint.v2.dev.func.FuncList;
import com.obvovan.mfc.brprint.v2.dev.func.PrintFunc;
import com.obvovan.mfc.brprint.v2.dev.func.SubFuncBase;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.remotecopy.capability.CopyCapability;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SaveLoadUtility {
    private static final String TAG = SaveLoadUtility.class.getSimpleName();
    /**
     * All four names resolve against TheDir.Settings.getDir(). deleteSettings and
     * moveSettingsForBugReport touch only the device and function files, never the SFL or firmware
     * files.
     */
    private static final String FNAME_DEVICELIST_JSON = "device.json";
    private static final String FNAME_FUNCLIST_JSON = "func.json";
    private static final String FNAME_SFL_JSON = "sfl.json";
    private static final String FNAME_FIRM_VERSION_UPDATE = "firmversion.json";

    /**
     * Only save(FirmVersionUpdateInfo) and loadFirmVerUpdateInfo take this lock.
     * setDefaultFirVerInfo and the writers for the other three files run without it.
     */
    private static Lock readWriteLock = new ReentrantLock();

    public static final String JSONKEY_PARENT = "PARENT";
    static final String JSONKEY_CHILD = "CHILD";
    static final String JSONKEY_TYPE = "TYPE";
    static final String JSONKEY_DEFAULT = "DEFAULT";
    static final String JSONKEY_INSTANCE = "INSTANCE";
    static final String JSONKEY_CLASSNAME = "CLASSNAME";

    public static void save(Context context, DeviceList list) throws IOException {
        Log.d(TAG, "save(DeviceList)");
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .registerTypeAdapter(IConnector.class, ConnectorTypeAdapter.SELF)
                    .registerTypeAdapter(DeviceList.class, DeviceListSerializer.SELF)
                    .registerTypeAdapter(DeviceBase.class, ClassNamedSerializer.SELF)
                    .registerTypeAdapter(GenericPrinterAdapter.class, ClassNamedSerializer.SELF)
                    .registerTypeAdapter(GenericScannerAdapter.class, ClassNamedSerializer.SELF)
                    .registerTypeAdapter(Uri.class, UriTypeAdapter.SELF)
                    .registerTypeAdapter(Drawable.class, new DrawableTypeAdapter(context, true))
                    .registerTypeAdapter(CopyCapability.class, CopyCapabilityAdapter.SELF)
                    .create();

            // Builds the complete JSON string for the debug log, so the list is serialized twice
            // per save.
            Log.d(TAG, gson.toJson(list, DeviceList.class));

            File file = new File(TheDir.Settings.getDir(), FNAME_DEVICELIST_JSON);
            // Opening a FileOutputStream truncates the existing device.json. If toJson then fails,
            // the file is left empty or partly written, and the finally block still closes the
            // writer.
            JsonWriter writer = new JsonWriter(new OutputStreamWriter(new FileOutputStream(file), Charset.defaultCharset()));
            try {
                writer.setIndent("\t");
                gson.toJson(list, DeviceList.class, writer);
            } finally {
                writer.close();
            }
    }

    /**
     * A failed delete, including one for a file that does not exist, is only logged. Runtime
     * exceptions such as SecurityException from File.delete are swallowed, so callers get no
     * exception from either step.
     */
    public static void deleteSettings() {
            try {
                File file = new File(TheDir.Settings.getDir(), FNAME_DEVICELIST_JSON);
                if (!file.delete()) {
                    Log.w(TAG, String.format("File(%s) delete failed", file.getPath()));
                }
                // Runs even when the first delete failed, because a failed delete logs instead of
                // throwing.
                file = new File(TheDir.Settings.getDir(), FNAME_FUNCLIST_JSON);
                if (!file.delete()) {
                    Log.w(TAG, String.format("File(%s) delete failed", file.getPath()));
                }
            } catch (RuntimeException e) {
                //ignore
            }
    }

    /**
     * Copies rather than moves, so the settings files stay in place. For example, prefix "report"
     * produces report.device.json and report.func.json in path.
     */
    public static void moveSettingsForBugReport(File path, String prefix) {
            File src = new File(TheDir.Settings.getDir(), FNAME_DEVICELIST_JSON);
            // A missing source file is skipped without a log entry. A failed copy logs a warning
            // and does not stop the second copy.
            if (src.exists()) {
                File dst = new File(path, prefix + "." + FNAME_DEVICELIST_JSON);
                try {
                    org.apache.commons.io.FileUtils.copyFile(src, dst);
                } catch (IOException e) {
                    Log.w(TAG, String.format("File(%s) rename failed", src.getPath()));
                }
            }
            src = new File(TheDir.Settings.getDir(), FNAME_FUNCLIST_JSON);
            if (src.exists()) {
                File dst = new File(path, prefix + "." + FNAME_FUNCLIST_JSON);
                try {
                    org.apache.commons.io.FileUtils.copyFile(src, dst);
                } catch (IOException e) {
                    Log.w(TAG, String.format("File(%s) rename failed", src.getPath()));
                }
            }
    }

    /**
     * DeviceListDeserializer receives the caller's deviceList and the adapter's device factory.
     * Each DeviceBase entry is rebuilt by ClassNamedDeserializer through a DeviceBaseCreator,
     * which receives the builder itself before create() is called.
     */
    public static DeviceList loadDevice(
            DeviceList deviceList,
            DeserializeFacrotyAdapter deserializeFacrotyAdapter,
            File deviceFile) throws FileNotFoundException {
        Log.d(TAG, "loadDevice");
        DeviceBaseCreator creator = new DeviceBaseCreator(deserializeFacrotyAdapter);
        GsonBuilder gb = new GsonBuilder();
        gb.excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(DeviceList.class, new DeviceListDeserializer(deviceList, deserializeFacrotyAdapter.getDeviceFactory()))
                .registerTypeAdapter(DeviceBase.class, new ClassNamedDeserializer<DeviceBase>(gb, creator))
                .registerTypeAdapter(IConnector.class, ConnectorTypeAdapter.SELF)
                .registerTypeAdapter(Uri.class, UriTypeAdapter.SELF)
                .registerTypeAdapter(Drawable.class, new DrawableTypeAdapter(deserializeFacrotyAdapter.getContext(), true))
                .registerTypeAdapter(CopyCapability.class, CopyCapabilityAdapter.SELF);
        Gson gson = gb.create();
        // A missing deviceFile makes FileInputStream throw FileNotFoundException before any
        // parsing starts.
        JsonReader reader = new JsonReader(new InputStreamReader(new FileInputStream(deviceFile), Charset.defaultCharset()));
        // If the file is empty, fromJson returns null and FileNotFoundException is thrown.
        // The reader is never closed here.
        DeviceList deviceListNew = gson.fromJson(reader, DeviceList.class);
        if (deviceListNew == null) {
            throw new FileNotFoundException("json file not found or broken");
        }
        // Calls the restored list's post-load hook before it is returned, so callers only see a
        // list that has been through onRestore.
        deviceListNew.onRestore();
        return deviceListNew;
    }

    /**
     * Registers a type-hierarchy adapter for DeviceBase, so any device subclass reached from a
     * function is written by LinkedUuidSerializer instead of in full. In loadFunc it is read back
     * by LinkedDeviceDeserializer, which is given a DeviceList, so the device list must already be
     * loaded when functions are read. Unlike the device save, nothing is logged.
     */
    public static void save(Context context, FuncList list) throws IOException {
        Log.d(TAG, "save(FuncList)");
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .registerTypeAdapter(CJT.CloudJobTicket.class, new CloudJobTicketAdapter())
                    .registerTypeAdapter(FuncList.class, new FuncListSerializer().excludeFieldsWithoutExposeAnnotation())
                    .registerTypeAdapter(SubFuncBase.SubFuncList.class, SubFuncListSerializer.SELF)
                    .registerTypeAdapter(FuncBase.class, ClassNamedSerializer.SELF)
                    .registerTypeHierarchyAdapter(DeviceBase.class, LinkedUuidSerializer.SELF)
                    .registerTypeAdapter(Uri.class, UriTypeAdapter.SELF)
                    .registerTypeAdapter(Drawable.class, new DrawableTypeAdapter(context, true))
                    .create();

            // Truncates func.json on open, with the same partial-file outcome on failure as the
            // device save.
            File file = new File(TheDir.Settings.getDir(), FNAME_FUNCLIST_JSON);
            JsonWriter writer = new JsonWriter(new OutputStreamWriter(new FileOutputStream(file), Charset.defaultCharset()));
            try {
                writer.setIndent("\t");
                gson.toJson(list, FuncList.class, writer);
            } finally {
                writer.close();
            }
    }

    /**
     * Functions are read with the device list passed in, used to resolve device references, and
     * with a FuncBaseCreator built from the adapter's function factory. The same FuncBaseCreator
     * is used for top-level functions and sub-function lists.
     */
    public static FuncList loadFunc(
            FuncList funcList,
            DeviceList devList,
            DeserializeFacrotyAdapter deserializeFacrotyAdapter,
            File funcFile) throws FileNotFoundException {
        Log.d(TAG, "loadFunc");
        FuncBaseCreator creator = new FuncBaseCreator(deserializeFacrotyAdapter.getFuncFactory());
        GsonBuilder gb = new GsonBuilder();
        // The ClassNamedDeserializer is registered under its own class rather than FuncBase, and
        // the builder is passed to it before create().
        gb.registerTypeAdapter(FuncList.class, new FuncListDeserializer(funcList))
                .registerTypeAdapter(DeviceBase.class, new LinkedDeviceDeserializer(devList))
                .registerTypeAdapter(ClassNamedDeserializer.class, new ClassNamedDeserializer<FuncBase>(gb, creator))
                .registerTypeAdapter(SubFuncBase.SubFuncList.class, new SubFuncListDeserializer(creator, deserializeFacrotyAdapter, funcList))
                .registerTypeAdapter(CJT.CloudJobTicket.class, new CloudJobTicketAdapter())
                .registerTypeAdapter(Uri.class, UriTypeAdapter.SELF)
                .registerTypeAdapter(Drawable.class, new DrawableTypeAdapter(deserializeFacrotyAdapter.getContext(), true))
                .excludeFieldsWithoutExposeAnnotation();
        Gson gson = gb.create();
        JsonReader reader = new JsonReader(new InputStreamReader(new FileInputStream(funcFile), Charset.defaultCharset()));
        FuncList funcListNew = gson.fromJson(reader, FuncList.class);

        // Assumes the loaded list contains a FaxFunc under FaxFunc.UUID_SELF. Unlike loadDevice
        // there is no null check, so an empty file or a missing fax entry ends in a
        // NullPointerException here.
        SubFuncBase.SubFuncList subFuncList = ((FaxFunc) funcListNew.get(FaxFunc.UUID_SELF)).getSubFuncList();
        // Whatever sub-functions were deserialized are discarded. The list is refilled with
        // exactly the transmit and then the receive fax functions taken from the loaded top-level
        // list.
        subFuncList.clear();
        subFuncList.add(funcListNew.get(FaxTxFunc.UUID_SELF));
        subFuncList.add(funcListNew.get(FaxRxFunc.UUID_SELF));
        return funcListNew;
    }

    /**
     *  pdf_convert_mode をローカルに変換
     */
    public static void changePdfLocalConvertToLocal(FuncList mFuncList, Context context) {
        // Ends as the index of the pdf_convert_mode item. It is only incremented past items that
        // come before the match.
        int targetPos = 0;
        PrintFunc printFunc = null;
        CJT.VendorTicketItem vendorTicketItem = null;
        // PrintFuncの取得
        for (FuncBase fb : mFuncList) {
            // The loop does not break, so if several PrintFunc entries exist the last one is used.
            if (fb instanceof PrintFunc) {
                printFunc = (PrintFunc) fb;
            }
        }
        if (null != printFunc) {
            // pdf_convert_mode 設定取得
            List<CJT.VendorTicketItem> vtiList =printFunc.getDocumentCloudJobTicket().getPrint().getVendorTicketItemList();
            // If no item matches, vendorTicketItem stays null and nothing is changed or saved.
            for (CJT.VendorTicketItem vti : vtiList) {
                // The value is rewritten to "Local" even when it already is "Local", and a save
                // still follows.
                if (vti.getId().equals("pdf_convert_mode")) {
                    vendorTicketItem = vti.toBuilder()
                            .setValue("Local")
                            .build();
                    break;
                }
                targetPos++;
            }
            // Local に変換
            if (null != vendorTicketItem) {
                // Replaces the item in place to keep the order. For example, items [a,
                // pdf_convert_mode, b] give targetPos 1; removing index 1 leaves [a, b], and
                // inserting at 1 gives [a, pdf_convert_mode=Local, b].
                CJT.PrintTicketSection printTicketSection = Preconditions.checkNotNull(
                        printFunc.getDocumentCloudJobTicket()
                                .getPrint()
                                .toBuilder()
                                .removeVendorTicketItem(targetPos)
                                .build()).toBuilder()
                        .addVendorTicketItem(targetPos, vendorTicketItem)
                        .build();

                // The ticket objects are changed through builders, so the new print section has to
                // be placed into a rebuilt document ticket and set back on the PrintFunc.
                printFunc.setDocumentCloudJobTicket(
                        Preconditions.checkNotNull(
                                printFunc.getDocumentCloudJobTicket())
                                .toBuilder()
                                .setPrint(Preconditions.checkNotNull(printTicketSection))
                                .build());

                // Writes the whole function list, not only this ticket. An IOException is only
                // printed, so the in-memory change stays even when the file write fails.
                try {
                    SaveLoadUtility.save(context, mFuncList);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks both files before reading either, so a missing file causes neither to be loaded.
     */
    public static void replaceLoad(DeviceList list, FuncList funcList, DeserializeFacrotyAdapter adapter) throws FileNotFoundException {
        Log.d(TAG, "load");
        File fileDevice = new File(TheDir.Settings.getDir(), FNAME_DEVICELIST_JSON);
        File fileFunc = new File(TheDir.Settings.getDir(), FNAME_FUNCLIST_JSON);
        if (!fileDevice.exists() || !fileFunc.exists()) {
            throw new FileNotFoundException("json file not found or broken");
        }

        // Devices are read first because loadFunc resolves device references against a DeviceList.
        // Both returned lists are dropped here, and loadFunc receives the DeviceList passed in,
        // not the one loadDevice returns.
        loadDevice(list, adapter, fileDevice);
        loadFunc(funcList, list, adapter, fileFunc);
    }

    /**
     * Wraps the flags in an SFLUtility and writes them. Failures are not thrown to the caller.
     */
    public static void save(SFLInfo sflInfo) {
        final Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .enableComplexMapKeySerialization()
                .setPrettyPrinting()
                .create();

        final File file = new File(TheDir.Settings.getDir(), FNAME_SFL_JSON);
        try {
            final JsonWriter writer = new JsonWriter(new OutputStreamWriter(new FileOutputStream(file), Charset.defaultCharset()));
            try {
                writer.setIndent("\t");
                final SFLUtility sflUtility = new SFLUtility(sflInfo);
                try {
                    gson.toJson(sflUtility, SFLUtility.class, writer);
                } catch (final JsonIOException e) {
                    // A serialization failure deletes the half-written file and returns quietly;
                    // the stack trace is printed only when that delete fails. The finally block
                    // still closes the writer.
                    if (file.delete()) {
                        return;
                    }
                    e.printStackTrace();
                }
            } finally {
                writer.close();
            }
        } catch (final IOException e) {
            // Covers errors from opening or closing the stream, handled the same way: delete, and
            // print only when the delete fails.
            if (file.delete()) {
                return;
            }
            e.printStackTrace();
        }
    }

    /**
     * Resets the shared SFLInfo singleton through init, so the in-memory flags are changed as well
     * as the file. A JsonIOException is swallowed and leaves whatever was written; IOException
     * reaches the caller.
     */
    public static void setDefaultSflInfo() throws IOException {
        final Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .enableComplexMapKeySerialization()
                .setPrettyPrinting()
                .create();

        final File file = new File(TheDir.Settings.getDir(), FNAME_SFL_JSON);
            final JsonWriter writer = new JsonWriter(new OutputStreamWriter(new FileOutputStream(file), Charset.defaultCharset()));
            try {
                writer.setIndent("\t");
                final SFLInfo sflInfo = SFLInfo.getInstance();
                sflInfo.init();
                final SFLUtility sflUtility = new SFLUtility(sflInfo);
                try {
                    gson.toJson(sflUtility, SFLUtility.class, writer);
                } catch (final JsonIOException e) {
                }
            } finally {
                writer.close();
            }
    }

    /**
     * If the file is missing, FileInputStream throws before init, so the singleton is left
     * untouched.
     */
    public static SFLInfo loadSFLInfo() throws FileNotFoundException {

        final File file = new File(TheDir.Settings.getDir(), FNAME_SFL_JSON);
        final Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .enableComplexMapKeySerialization()
                .setPrettyPrinting()
                .create();
        final JsonReader reader = new JsonReader(new InputStreamReader(new FileInputStream(file), Charset.defaultCharset()));
        final SFLInfo sflInfo = SFLInfo.getInstance();
        // Reset happens before parsing. As a result, malformed JSON, which is swallowed below, or
        // an empty file, where fromJson gives null, leaves the singleton at its init defaults.
        sflInfo.init();

        try {
            final SFLUtility sflUtility = gson.fromJson(reader, SFLUtility.class);
            if (sflUtility != null) {
                // Copies the six flags one by one into the singleton. The singleton itself is
                // returned, not the parsed object.
                sflInfo.setSfl(sflUtility.isSfl());
                sflInfo.setCopiable(sflUtility.isCopiable());
                sflInfo.setFaxrxable(sflUtility.isFaxrxable());
                sflInfo.setFaxtxable(sflUtility.isFaxtxable());
                sflInfo.setPrintable(sflUtility.isPrintable());
                sflInfo.setScannable(sflUtility.isScannable());
            }
        } catch (JsonSyntaxException | JsonIOException e) {
        }

        return sflInfo;
    }

    public static void save(FirmVersionUpdateInfo firmVersionUpdateInfo) {
        try {
            File file = null;
            try {
                // The lock is taken inside the try, so the finally block always calls
                // unReadWriteLock. If lock() itself threw, the resulting unlock error is swallowed
                // there.
                readWriteLock.lock();

                file = new File(TheDir.Settings.getDir(),
                        FNAME_FIRM_VERSION_UPDATE);
                final Gson gson = new GsonBuilder()
                        .enableComplexMapKeySerialization()
                        .setPrettyPrinting()
                        .create();

                final JsonWriter writer = new JsonWriter(new OutputStreamWriter(
                        new FileOutputStream(file), Charset.defaultCharset()));
                try {
                    writer.setIndent("\t");
                    gson.toJson(firmVersionUpdateInfo, FirmVersionUpdateInfo.class, writer);
                } finally {
                    writer.close();
                }
            } catch (final JsonIOException e) {
                // After any failure the partly written file is removed, so a later load finds
                // either a complete file or none.
                if (file != null) {
                    file.delete();
                }
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                if (file != null) {
                    file.delete();
                }
                e.printStackTrace();
            } catch (IOException e) {
                if (file != null) {
                    file.delete();
                }
                e.printStackTrace();
            }
        } finally {
            unReadWriteLock();
        }
    }

    /**
     * Writes a freshly constructed default object without taking the lock. Its failure handling
     * matches save(SFLInfo).
     */
    public static void setDefaultFirVerInfo() {
        final Gson gson = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .setPrettyPrinting()
                .create();

        final File file = new File(TheDir.Settings.getDir(), FNAME_FIRM_VERSION_UPDATE);
        try {
            final JsonWriter writer = new JsonWriter(new OutputStreamWriter(new FileOutputStream(file), Charset.defaultCharset()));
            try {
                writer.setIndent("\t");
                try {
                    gson.toJson(new FirmVersionUpdateInfo(), FirmVersionUpdateInfo.class, writer);
                } catch (final JsonIOException e) {
                    if (file.delete()) {
                        return;
                    }
                    e.printStackTrace();
                }
            } finally {
                writer.close();
            }
        } catch (final IOException e) {
            if (file.delete()) {
                return;
            }
            e.printStackTrace();
        }
    }

    /**
     * Starts from a default instance, which is returned when the JSON is malformed. fromJson can
     * return null for an empty file, and that null is returned as is.
     */
    public static FirmVersionUpdateInfo loadFirmVerUpdateInfo() throws FileNotFoundException {
        FirmVersionUpdateInfo firmVersionUpdateInfo = new FirmVersionUpdateInfo();
        try {
            readWriteLock.lock();

            final File file = new File(TheDir.Settings.getDir(),
                    FNAME_FIRM_VERSION_UPDATE);
            final Gson gson = new GsonBuilder()
                    .enableComplexMapKeySerialization()
                    .setPrettyPrinting()
                    .create();
            // A missing file makes FileInputStream throw FileNotFoundException to the caller; the
            // finally block still releases the lock first.
            final JsonReader reader = new JsonReader(new InputStreamReader(
                    new FileInputStream(file), Charset.defaultCharset()));

            firmVersionUpdateInfo = gson.fromJson(reader,
                    FirmVersionUpdateInfo.class);
        } catch (JsonSyntaxException | JsonIOException e) {
        }finally {
            unReadWriteLock();
        }
        return firmVersionUpdateInfo;
    }

    /**
     * ReentrantLock.unlock throws IllegalMonitorStateException when the current thread does not
     * hold the lock; that exception is printed and not rethrown.
     */
    private static void unReadWriteLock() {
        try {
            readWriteLock.unlock();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
