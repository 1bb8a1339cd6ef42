/*
 * Stores the app's configuration as JSON files in the settings directory given by TheDir.Settings:
 * the device list in device.json, the function list in func.json, firmware update info in
 * firmversion.json and feature flags in sfl.json. Each save builds a Gson with type adapters for
 * polymorphic, linked and platform types, and each load builds the matching deserializers. Devices
 * must be loaded before funcs, because func records refer to devices by link and are resolved
 * against the filled device list. Reads and writes of firmversion.json in loadFirmVersion and
 * saveFirmVersion share one static lock; the other files are not guarded. Every write truncates
 * the target file and uses tab indentation and the platform default charset, which the loads also
 * use.
 */
package com.obvovan.mfc.brprint.v2.saveload;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.generic.FirmVersionUpdateInfo;
import com.obvovan.mfc.brprint.generic.SFLUtility;
import com.obvovan.mfc.brprint.generic.SflFeatures;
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
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.FileUtils;

import validation.Checks;

/**
 * This class is to save and load configuration to local storage in JSON format.
 */
public class ConfigStore {

    /**
     * Tag passed to every AppLog call in this class.
     */
    private static final String logTag = "e";

    /**
     * Shared by loadFirmVersion and saveFirmVersion, so a read and a write of firmversion.json
     * from different threads run one after the other. Each lock() is paired with one unlock in
     * releaseFileLock.
     */
    private static Lock fileLock = new ReentrantLock();

    /**
     * Forces the pdf convert mode of the print func to local and saves the func list.
     * @param list func list instance to be referred the print func
     * @param context context instance
     */
    public static void setLocalPdfConvertMode(FuncList list, Context context) {
        // Only the IOException from saveFuncs is caught and printed. The in-memory ticket has
        // already been replaced by then, so the change stays in memory even when the save fails.
        try {
            PrintFunc printFunc = null;
            // The loop does not break, so if the list holds several PrintFunc entries, the last
            // one is used.
            for (FuncBase funcBase : list) {
                if (funcBase instanceof PrintFunc) {
                    printFunc = (PrintFunc) funcBase;
                }
            }
            if (printFunc != null) {
                // i ends as the index of the pdf_convert_mode item, because it is incremented only
                // for the items passed over before the break. For items [a, pdf_convert_mode, b],
                // i is 1.
                int i = 0;
                CJT.VendorTicketItem pdfConvert = null;
                for (CJT.VendorTicketItem item : printFunc.getDocumentCloudJobTicket().getPrint().getVendorTicketItemList()) {
                    if (item.getId().equals("pdf_convert_mode")) {
                        pdfConvert =item.toBuilder()
                                .setValue("Local")
                                .build();
                        break;
                    }
                    i++;
                }
                // If no item has that id, nothing is changed and nothing is saved.
                if (pdfConvert == null) {
                    return;
                }
                // The ticket objects are rebuilt through builders rather than edited in place. The
                // old item is removed at i and the new one is inserted at the same i, so the order
                // is kept: [a, mode=X, b] becomes [a, mode=Local, b].
                CJT.PrintTicketSection newPrintTicket = printFunc.getDocumentCloudJobTicket().getPrint()
                        .toBuilder()
                        .removeVendorTicketItem(i)
                        .build();
                newPrintTicket = Checks.requireNonNull(newPrintTicket)
                        .toBuilder()
                        .addVendorTicketItem(i,pdfConvert)
                        .build();

                // Swaps in a copy of the whole job ticket that carries the new print section, then
                // writes the full func list to func.json.
                printFunc.setDocumentCloudJobTicket(
                        Checks.requireNonNull(printFunc.getDocumentCloudJobTicket())
                                .toBuilder()
                                .setPrint(Checks.requireNonNull(newPrintTicket))
                                .build()
                );
                saveFuncs(context, list);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete the saved device and func settings files.
     */
    public static void deleteSavedFiles() {
        // A RuntimeException from either delete is swallowed. A failed delete, including one for a
        // file that does not exist, only logs a warning, and the second file is still attempted.
        try {
            File file = new File(TheDir.Settings.getDir(), "device.json");
            if (!file.delete()) {
                AppLog.warn(logTag, String.format("File(%s) delete failed", file.getPath()));
            }
            file = new File(TheDir.Settings.getDir(), "func.json");
            if (!file.delete()) {
                AppLog.warn(logTag, String.format("File(%s) delete failed", file.getPath()));
            }
        } catch (RuntimeException ignored) {
            // ignored
        }
    }

    /**
     * To load the json data
     * @param list device list instance
     * @param provider device func provider instance
     * @param deviceFile json source file instance
     * @return JSON data converted DeviceList object
     * @throws FileNotFoundException
     */
    public static DeviceList loadDevices(DeviceList list, DeviceFuncProvider provider, File deviceFile) throws FileNotFoundException {
        AppLog.debug(logTag, "loadDevice");

        DeviceList deviceList;

        // The same DeviceCreator, built on the provider, backs the polymorphic DeviceBase
        // deserializer. The builder itself is handed to ClassNamedDeserializer while it is still
        // being configured.
        GsonBuilder gBuilder = new GsonBuilder();
        DeviceCreator devCreator = new DeviceCreator(provider);

        // Only fields marked with @Expose are read, which matches the exclusion used in
        // saveDevices.
        gBuilder.excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(DeviceList.class, new DeviceListDeserializer(list, provider.getDeviceFactory()))
                .registerTypeAdapter(DeviceBase.class, new ClassNamedDeserializer<>(gBuilder, devCreator))
                .registerTypeAdapter(IConnector.class, ConnectorTypeAdapter.INSTANCE)
                .registerTypeAdapter(Uri.class, UriTypeAdapter.INSTANCE)
                .registerTypeAdapter(Drawable.class, new DrawableTypeAdapter(provider.getContext(), true))
                .registerTypeAdapter(CopyCapability.class, CopyCapabilityAdapter.INSTANCE);

        // The stream is opened outside any try block, so a missing file reaches the caller as
        // FileNotFoundException.
        FileInputStream inputStream = new FileInputStream(deviceFile);
        JsonReader reader = new JsonReader(new InputStreamReader(inputStream, Charset.defaultCharset()));

        // fromJson returns null for an empty file; onRestore is then skipped and null is returned.
        deviceList = gBuilder.create().fromJson(reader, DeviceList.class);
        if (deviceList != null) {
            deviceList.onRestore();
        }
        // A failure on close is ignored, because the list has already been built.
        try {
            reader.close();
        } catch (IOException e){
            // do nothing
        }
        // loadAll discards this return value and passes its own deviceList argument on to
        // loadFuncs.
        return deviceList;
    }

    /**
     * Returns a default FirmVersionUpdateInfo when the file cannot be read. A missing file raises
     * FileNotFoundException, which is an IOException, so it is caught below as well.
     */
    public static FirmVersionUpdateInfo loadFirmVersion() throws FileNotFoundException {
        FirmVersionUpdateInfo firmInfo = new FirmVersionUpdateInfo();
        try {
            // The lock is taken as the first step inside the try, so the finally block always
            // releases a lock this thread holds.
            fileLock.lock();

            File srcFile = new File(TheDir.Settings.getDir(), "firmversion.json");

            Gson gson = new GsonBuilder()
                    .enableComplexMapKeySerialization()
                    .setPrettyPrinting()
                    .create();
            FileInputStream inputStream = new FileInputStream(srcFile);
            JsonReader reader = new JsonReader(new InputStreamReader(inputStream, Charset.defaultCharset()));
            // For an empty file, Gson's fromJson returns null, so the caller gets null rather than
            // the defaults.
            firmInfo = gson.fromJson(reader, FirmVersionUpdateInfo.class);
            reader.close();
        } catch (JsonSyntaxException | IOException | JsonIOException e) {
            // keep the current value
        } finally {
            releaseFileLock();
        }
        return firmInfo;
    }
    
    /**
     * saveFuncs writes device fields through LinkedUuidSerializer, and here devList is given to
     * LinkedDeviceDeserializer. devList should therefore already be filled, as loadAll ensures by
     * loading devices first.
     */
    public static FuncList loadFuncs(FuncList list, DeviceList devList, DeviceFuncProvider provider, File funcFile) throws FileNotFoundException {
        AppLog.debug(logTag, "loadFunc");

        FuncList funcList;

        GsonBuilder gBuilder = new GsonBuilder();
        // One FuncCreator is shared by the class-named deserializer and the sub-func list
        // deserializer, so both build funcs through the same factory.
        FuncCreator fncCreator = new FuncCreator(provider.getFuncFactory());

        gBuilder.registerTypeAdapter(FuncList.class, new FuncListDeserializer(list))
                .registerTypeAdapter(DeviceBase.class, new LinkedDeviceDeserializer(devList))
                .registerTypeAdapter(ClassNamedDeserializer.class, new ClassNamedDeserializer<>(gBuilder, fncCreator))
                .registerTypeAdapter(SubFuncBase.SubFuncList.class, new SubFuncListDeserializer(fncCreator, provider, list))
                .registerTypeAdapter(CJT.CloudJobTicket.class, new CloudJobTicketAdapter())
                .registerTypeAdapter(Uri.class, UriTypeAdapter.INSTANCE)
                .registerTypeAdapter(Drawable.class, new DrawableTypeAdapter(provider.getContext(), true))
                .excludeFieldsWithoutExposeAnnotation();

        FileInputStream inputStream = new FileInputStream(funcFile);
        JsonReader reader = new JsonReader(new InputStreamReader(inputStream, Charset.defaultCharset()));

        // Unlike loadDevices, no onRestore step follows.
        funcList = gBuilder.create().fromJson(reader, FuncList.class);
        try {
            reader.close();
        } catch (IOException e){
            // do nothing
        }

        // Rebuilds the fax func's sub-func list to hold exactly the transmit func and then the
        // receive func, in that order. These are the same objects as in the top-level list, so a
        // change made through either path affects one instance. The cast needs the entry under
        // FaxFunc.UUID_SELF to be a FaxFunc.
        FaxFunc faxFunc = (FaxFunc) funcList.get(FaxFunc.UUID_SELF);
        SubFuncBase.SubFuncList subFuncList = faxFunc.getSubFuncList();
        subFuncList.clear();

        subFuncList.add(funcList.get(FaxTxFunc.UUID_SELF));
        subFuncList.add(funcList.get(FaxRxFunc.UUID_SELF));

        return funcList;
    }

    public static SflFeatures loadSfl() throws FileNotFoundException {
        File file = new File(TheDir.Settings.getDir(), "sfl.json");

        FileInputStream inputStream;

        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .enableComplexMapKeySerialization()
                .setPrettyPrinting()
                .create();
        // The file is opened before reset, so a missing file leaves the singleton untouched and
        // the FileNotFoundException propagates.
        inputStream = new FileInputStream(file);
        JsonReader reader = new JsonReader(new InputStreamReader(inputStream, Charset.defaultCharset()));

        // The shared singleton is changed in place and returned. Resetting first means an empty or
        // broken file leaves every flag at its reset value.
        SflFeatures features = SflFeatures.getInstance();
        features.reset();

        try {
            // fromJson returns null for an empty file, in which case only the reset applies.
            SFLUtility sfl =  gson.fromJson(reader, SFLUtility.class);
            if (sfl != null) {
                features.setSflEnabled(sfl.isSfl());
                features.setCopyAvailable(sfl.isCopiable());
                features.setFaxRxAvailable(sfl.isFaxrxable());
                features.setFaxTxAvailable(sfl.isFaxtxable());
                features.setPrintAvailable(sfl.isPrintable());
                features.setScanAvailable(sfl.isScannable());
            }
            // Parse and close errors are caught together, so the features keep whatever was set
            // before the failure.
            reader.close();
        } catch (JsonSyntaxException | IOException | JsonIOException e) {
            // keep the reset features
        }
        return features;
    }

    /**
     * Copies the saved device and func json files into the given directory.
     * @param dstDir destination dir to save configuration
     * @param deviceName prefix of the copied file names
     */
    public static void backupConfig(File dstDir, String deviceName) {
        // A source file that does not exist is skipped without a message. A failed copy logs a
        // warning, and the second file is still tried. With deviceName "A", the copies are
        // dstDir/A.device.json and dstDir/A.func.json; commons-io copyFile overwrites an existing
        // destination.
        File file = new File(TheDir.Settings.getDir(), "device.json");
        if (file.exists()) {
            File dstFile = new File(dstDir, deviceName + ".device.json");
            try {
                FileUtils.copyFile(file, dstFile);
            } catch (IOException e) {
                AppLog.warn(logTag, String.format("File(%s) rename failed", file.getPath()));
            }
        }
        file = new File(TheDir.Settings.getDir(), "func.json");
        if (file.exists()) {
            File dstFile = new File(dstDir, deviceName + ".func.json");
            try {
                FileUtils.copyFile(file, dstFile);
            } catch (IOException e) {
                AppLog.warn(logTag, String.format("File(%s) rename failed", file.getPath()));
            }
        }
    }

    /**
     * To load the saved device list and func list data from their files using Gson.
     * @param deviceList device list instance.
     * @param funcList func list instance.
     * @param provider device func provider instance.
     * @throws FileNotFoundException
     */
    public static void loadAll(DeviceList deviceList, FuncList funcList, DeviceFuncProvider provider)
            throws FileNotFoundException {
        AppLog.debug(logTag, "load");
        File deviceFile = new File(TheDir.Settings.getDir(), "device.json");
        File funcFile = new File(TheDir.Settings.getDir(), "func.json");
        // Both files must exist, or nothing is read and FileNotFoundException is thrown. This
        // avoids loading devices without their funcs.
        if (deviceFile.exists() && funcFile.exists()) {
            // Devices first: loadFuncs resolves device links against deviceList.
            loadDevices(deviceList, provider, deviceFile);
            loadFuncs(funcList, deviceList, provider, funcFile);
        } else {
            throw new FileNotFoundException("json file not found or broken");
        }
    }

    /**
     * To write the devices list data into one file
     * @param context    context instance
     * @param deviceList device list instance.
     * @throws IOException
     */
    public static void saveDevices(
            Context context,
            DeviceList deviceList
    ) throws IOException {
        AppLog.debug(logTag, "save(DeviceList)");
        // registerTypeAdapter in Gson matches the exact type only, so ClassNamedSerializer is
        // listed separately for DeviceBase and for the two generic adapter classes.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(IConnector.class, ConnectorTypeAdapter.INSTANCE)
                .registerTypeAdapter(DeviceList.class, DeviceListSerializer.INSTANCE)
                .registerTypeAdapter(DeviceBase.class, ClassNamedSerializer.INSTANCE)
                .registerTypeAdapter(GenericPrinterAdapter.class, ClassNamedSerializer.INSTANCE)
                .registerTypeAdapter(GenericScannerAdapter.class, ClassNamedSerializer.INSTANCE)
                .registerTypeAdapter(Uri.class, UriTypeAdapter.INSTANCE)
                .registerTypeAdapter(Drawable.class, new DrawableTypeAdapter(context, true))
                .registerTypeAdapter(CopyCapability.class, CopyCapabilityAdapter.INSTANCE)
                .create();
        // The list is serialized once into a string for the debug log, then serialized again
        // straight into the file.
        String json = gson.toJson(deviceList, DeviceList.class);
        AppLog.debug(logTag, json);
        File file = new File(TheDir.Settings.getDir(), "device.json");
        // FileOutputStream truncates any existing device.json. The default charset matches the one
        // loadDevices reads with.
        JsonWriter writer = new JsonWriter(new OutputStreamWriter(new FileOutputStream(file), Charset.defaultCharset()));
        try {
            writer.setIndent("\t");
            gson.toJson(deviceList, DeviceList.class, writer);
        } finally {
            // Closing in finally flushes and releases the file even when toJson throws.
            List<JsonWriter> list = Collections.singletonList(writer);
            if (list.get(0) != null) {
                writer.close();
            }
        }
    }

    /**
     * To write the func list data into one file.
     * @param context    context instance
     * @param funcList func instance.
     * @throws IOException
     */
    public static void saveFuncs(
            Context context,
            FuncList funcList
    ) throws IOException {
        AppLog.debug(logTag, "save(FuncList)");
        // registerTypeHierarchyAdapter makes every field typed as DeviceBase or any subclass go
        // through LinkedUuidSerializer, which pairs with LinkedDeviceDeserializer in loadFuncs.
        // FuncBase, by contrast, is registered for its exact type only.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(CJT.CloudJobTicket.class, new CloudJobTicketAdapter())
                .registerTypeAdapter(FuncList.class, new FuncListSerializer().create())
                .registerTypeAdapter(SubFuncBase.SubFuncList.class, SubFuncListSerializer.INSTANCE)
                .registerTypeAdapter(FuncBase.class, ClassNamedSerializer.INSTANCE)
                .registerTypeHierarchyAdapter(DeviceBase.class, LinkedUuidSerializer.INSTANCE)
                .registerTypeAdapter(Uri.class, UriTypeAdapter.INSTANCE)
                .registerTypeAdapter(Drawable.class, new DrawableTypeAdapter(context, true))
                .create();
        File file = new File(TheDir.Settings.getDir(), "func.json");
        // Truncates func.json before writing. If writing fails partway, the file holds partial
        // JSON.
        JsonWriter writer = new JsonWriter(new OutputStreamWriter(new FileOutputStream(file), Charset.defaultCharset()));
        try {
            writer.setIndent("\t");
            gson.toJson(funcList, FuncList.class, writer);
        } finally {
            List<JsonWriter> list = Collections.singletonList(writer);
            if (list.get(0) != null) {
                writer.close();
            }
        }
    }

    /**
     * On any JSON or IO failure, the file is deleted. A later loadFirmVersion then hits a missing
     * file and returns the defaults. Exceptions are printed, not thrown.
     */
    public static void saveFirmVersion(FirmVersionUpdateInfo firmInfo){
        try {
            File file = null;
            try {
                // The lock sits inside the outer try, so the outer finally releases it on every
                // path, including after a delete in the catch blocks.
                fileLock.lock();
                file = new File(TheDir.Settings.getDir(), "firmversion.json");
                Gson gson = new GsonBuilder()
                        .enableComplexMapKeySerialization()
                        .setPrettyPrinting()
                        .create();
                JsonWriter writer = new JsonWriter(new OutputStreamWriter(new FileOutputStream(file), Charset.defaultCharset()));
                try {
                    writer.setIndent("\t");
                    gson.toJson(firmInfo, FirmVersionUpdateInfo.class, writer);
                } finally {
                    List<JsonWriter> list = Collections.singletonList(writer);
                    if (list.get(0) != null) {
                        writer.close();
                    }
                }
            } catch (JsonIOException e) {
                // file is set before any call that can throw, so this check only guards the
                // declared initial null.
                if(file != null){
                    file.delete();
                }
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                if(file != null){
                    file.delete();
                }
                e.printStackTrace();
            } catch (IOException e) {
                if(file != null){
                    file.delete();
                }
                e.printStackTrace();
            }
        } finally {
            releaseFileLock();
        }
    }

    /**
     * On failure, the file is deleted and the method returns without a message. A stack trace is
     * printed only when that delete also fails. After a delete, the next loadSfl throws
     * FileNotFoundException.
     */
    public static void saveSfl(SflFeatures sfl) {
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .enableComplexMapKeySerialization()
                .setPrettyPrinting()
                .create();
        File file = new File(TheDir.Settings.getDir(), "sfl.json");
        try {
            JsonWriter writer = new JsonWriter(new OutputStreamWriter(new FileOutputStream(file), Charset.defaultCharset()));
            try {
                writer.setIndent("\t");
                // Wraps the features in SFLUtility, whose six flags loadSfl copies back into
                // SflFeatures.
                SFLUtility util = new SFLUtility(sfl);
                try {
                    gson.toJson(util, SFLUtility.class, writer);
                } catch (JsonIOException e) {
                    if (file.delete()) {
                        // Returning from inside the try still runs the finally block, so the
                        // writer is closed before the method exits.
                        return;
                    }
                    e.printStackTrace();
                }
            } finally {
                if (Collections.singletonList(writer).get(0) != null) {
                    // An IOException from close reaches the outer catch, which deletes the file.
                    writer.close();
                }
            }
        } catch (IOException e) {
            if(file.delete()){
                return;
            }
            e.printStackTrace();
        }
    }

    /**
     * Writes a freshly constructed FirmVersionUpdateInfo with the same Gson settings as
     * saveFirmVersion. Unlike saveFirmVersion, it does not hold fileLock. Failures are handled as
     * in saveSfl.
     */
    public static void writeDefaultFirmVersion() {
        Gson gson = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .setPrettyPrinting()
                .create();
        File file = new File(TheDir.Settings.getDir(), "firmversion.json");
        try {
            JsonWriter writer = new JsonWriter(new OutputStreamWriter(new FileOutputStream(file), Charset.defaultCharset()));
            try {
                writer.setIndent("\t");
                try {
                    gson.toJson(new FirmVersionUpdateInfo(), FirmVersionUpdateInfo.class, writer);
                } catch (JsonIOException e) {
                    if (file.delete()) {
                        return;
                    }
                    e.printStackTrace();
                }
            } finally {
                if (Collections.singletonList(writer).get(0) != null) {
                    writer.close();
                }
            }
        } catch (IOException e) {
            if(file.delete()){
                return;
            }
            e.printStackTrace();
        }
    }

    /**
     * Resets the shared SflFeatures singleton before writing. This clears the flags in memory and
     * stores those reset values in sfl.json. A JsonIOException is ignored, while IOException from
     * opening or closing reaches the caller.
     */
    public static void saveCurrentSfl() throws IOException {
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .enableComplexMapKeySerialization()
                .setPrettyPrinting()
                .create();
        File file = new File(TheDir.Settings.getDir(), "sfl.json");
        JsonWriter writer = new JsonWriter(new OutputStreamWriter(new FileOutputStream(file), Charset.defaultCharset()));

        try {
            writer.setIndent("\t");
            SflFeatures features = SflFeatures.getInstance();
            features.reset();
            SFLUtility util = new SFLUtility(features);
            try {
                gson.toJson(util, SFLUtility.class, writer);
            } catch (JsonIOException ignore) {
            }
        } finally {
            List<JsonWriter> list = Collections.singletonList(writer);
            if (list.get(0) != null) {
                writer.close();
            }
        }
    }

    /**
     * ReentrantLock.unlock throws IllegalMonitorStateException when the calling thread does not
     * hold the lock. Any such exception is printed here rather than thrown to the caller.
     */
    private static void releaseFileLock(){
        try {
            fileLock.unlock();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
