/*
 * Drives a remote office-to-image conversion service through Office2ImageService. It gets a file
 * id, uploads the office file, starts a conversion with an XML parameter built from param, then
 * downloads rendered pages into the cache directory. fileId and convertId are shared state: upload
 * fills fileId, convert sends it and stores convertId, and getConvertedData, analyze and
 * cancelProcess send convertId, so upload must come before convert and convert before the others.
 * Every request passes through executeGetJson or executeGetStream, which record the call in
 * currentCall and turn HTTP, content-type, errorCode and I/O failures into Office2ImageException
 * types. Assigning param resets both ids from its inheritInfo.
 */
package com.galbeza.bloomsdk.rasterizerextensionpack.office

import android.system.ErrnoException
import android.system.OsConstants
import android.webkit.MimeTypeMap
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okio.Okio
import retrofit2.Call
import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * Client class for office2image.
 * Parameter class is [Office2ImageParameter] and response class is [OfficeDocumentInfo].
 * All members are not thread safe.
 */
class Office2ImageClient(param: Office2ImageParameter) {

    companion object {
        private const val tag = "Office2ImageClient"
        /**
         * Wait in seconds reported by checkErrorCode when a not-yet response carries no leftTime.
         */
        private const val waitSecMin = 1
        /**
         * Compared as an exact string with the response content type, so a JSON body labelled with
         * different spacing or letter case is rejected as unexpected.
         */
        private const val contentTypeJson = "application/json;charset=UTF-8"
        /**
         * Used as the upload MIME type when the file extension is unknown, and recognised by
         * executeGetStream as the content type of page image data.
         */
        private const val mimeStreaming = "application/octet-stream"

        // accepted MIME type
        const val mimeDoc = "application/msword"
        /**
         * These and mimeDoc are matched by getFileKind to choose the fileKind form value sent with
         * an upload.
         */
        const val mimeDocx = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
        const val mimePpt = "application/vnd.ms-powerpoint"
        const val mimePptx = "application/vnd.openxmlformats-officedocument.presentationml.presentation"
        const val mimeXls = "application/vnd.ms-excel"
        const val mimeXlsx = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"

        /**
         * checkErrorCode joins the server's errorCode and errorDetail strings and compares the
         * result with the five-character constants, for example errorCode "01" with errorDetail
         * "000" gives rcNotYesGeneric.
         */
        private const val rcNormal = "00"
        private const val rcNormalGeneric = "00000"
        private const val rcNotYet = "01"
        const val rcNotYesGeneric = "01000"
        private const val rcWrongParam = "02"
        const val rcWrongParamGeneric = "02000"
        const val rcWrongParamArgs = "02001"
        const val rcWrongParamService = "02002"
        const val rcWrongParamFileType = "02003"
        const val rcWrongParamOutOfSize = "02004"
        const val rcWrongParamFileId = "02005"
        const val rcWrongParamConvertId = "02006"
        const val rcWrongParamOfficeOutOfSize = "02011"
        const val rcWrongParamOfficeOutOfPage = "02012"
        private const val rcConvertError = "03"
        const val rcConvertErrorGeneric = "03000"
        const val rcConvertErrorBrokenFile = "03001"
        const val rcConvertErrorEncrypted = "03002"
        const val rcConvertErrorEditDenied = "03003"
        const val rcConvertErrorIRM = "03004" // Information Rights Manegement
        const val rcConvertErrorUnPrintable = "03005"
        private const val rcWarning = "04"
        const val rcWarningGeneric = "04000"
        private const val rcAppException = "05"
        const val rcAppExceptionEngineStartFailed = "05001"
        const val rcAppExceptionInvalidPageSettings = "05002"
        const val rcAppExceptionNoHistory = "05003"
        const val rcAppExceptionExpired = "05004"
        const val rcAppExceptionFileConflict = "05005"
        const val rcAppExceptionOutOfData = "05006"
        private const val rcInternalError = "40"
        const val rcInternalErrorGeneric = "40000"
        private const val rcSorryServer = "99"
        const val rcSorryServerGeneric = "99000"

        /**
         * Names of the multipart form parts; partKeyFileId is sent by both upload and convert,
         * partKeyConvertId by the calls that follow a conversion.
         */
        private const val partKeyFileId = "fileId"
        private const val partKeyFileKind = "fileKind"
        private const val partKeyFile = "file"
        private const val partKeyTransferType = "transferType"
        private const val partKeyConvertId = "convertId"
        private const val partKeyConvertBasicParam = "convertBasicParam"
        private const val partKeyFromPage = "from"
        private const val partKeyDownloadType = "downloadType"
        private const val partKeyOutputFormat = "outputFormat"
        private const val partValFileKindWord = "word"
        private const val partValFileKindExcel = "excel"
        private const val partValFileKindPowerPoint = "powerpoint"
        private const val partValFileKindAuto = "auto"
        /**
         * Fixed values sent as-is: the first two by getConvertedData and partValOutputFormatJpeg
         * by convert, regardless of param.outputFormat.
         */
        private const val partValTransferTypeNoChunked = "0"
        private const val partValDownloadTypeSinglePart = "0"
        private const val partValOutputFormatJpeg = "0"
        private const val jsonKeyFileId = "fileId"
        private const val jsonKeyConvertId = "convertId"
        private const val jsonKeyErrorCode = "errorCode"
        private const val jsonKeyErrorDetail = "errorDetail"
        /**
         * Read as an integer count of seconds in checkErrorCode.
         */
        private const val jsonKeyLeftTime = "leftTime"

        /**
         * Placeholders in order: engine name as the SeqName id, fileId, numeric format, first and
         * last page, X and Y resolution, the sheet preview flag inside quotes, then printer
         * setting elements appended unchanged; the trailing %n adds a line separator.
         */
        private const val xmlFormatBase = """<?xml version  ="1.0" encoding ="UTF-8"?><Parameter><SeqName id  ="%s"><FileIdList><fileId>%s</fileId></FileIdList><PropertySetting Name ="DocumentConvertFormat">%d</PropertySetting><PropertySetting Name ="DocumentPageRanges">%d-%d</PropertySetting><PropertySetting Name ="ConvertResolutionResolutionX">%d</PropertySetting><PropertySetting Name ="ConvertResolutionResolutionY">%d</PropertySetting><PropertySetting Name ="ExcelPrintMode">"%s"</PropertySetting>%s</SeqName></Parameter>%n"""
        /**
         * Same template without the DocumentPageRanges element and without the trailing line
         * separator, used when convert receives no usable page range.
         */
        private const val xmlFormatBaseNoRange
                = """<?xml version  ="1.0" encoding ="UTF-8"?><Parameter><SeqName id  ="%s"><FileIdList><fileId>%s</fileId></FileIdList><PropertySetting Name ="DocumentConvertFormat">%d</PropertySetting><PropertySetting Name ="ConvertResolutionResolutionX">%d</PropertySetting><PropertySetting Name ="ConvertResolutionResolutionY">%d</PropertySetting><PropertySetting Name ="ExcelPrintMode">"%s"</PropertySetting>%s</SeqName></Parameter>"""
    }

    /**
     * Replacing the parameters drops any ids held for the previous file, so the next upload and
     * convert start from whatever inheritInfo supplies.
     */
    internal var param : Office2ImageParameter = param
        set(value) {
            field = value

            // A null inheritInfo or null id becomes an empty string, which makes upload and
            // convert contact the server again.
            fileId = value.inheritInfo?.fileId ?: ""
            convertId = value.inheritInfo?.convertId ?: ""
        }

    private val gson : Gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * First argument is the zero-based page index, second the extension; page 0 in PNG becomes
     * download_0.png, so downloading the same page again overwrites the earlier file.
     */
    private val downloadFileName = "download_%d.%s"
    /**
     * Call most recently started by executeGetJson or executeGetStream; it stays set after
     * completion until cancelProcess clears it.
     */
    private var currentCall : Call<ResponseBody>? = null
    /**
     * Filled by the first successful getCapability and returned on later calls.
     */
    private var capability : Office2ImageCapability? = null
    private var fileId : String = ""
    private var convertId : String = ""
    /**
     * The constructor argument bypasses the property setter, so the ids are derived here the same
     * way the setter does.
     */
    init {
        fileId = param.inheritInfo?.fileId ?: ""
        convertId = param.inheritInfo?.convertId ?: ""
    }

    /**
     * Convert specified file with [param] and return convert id.
     */
    fun convert(fromPage : Int = -1, toPage : Int = -1) : String {
        // An existing convertId is returned without contacting the server, so a later call with a
        // different page range still gets the earlier conversion until param is reassigned.
        if (convertId.isBlank() == false) {
            return convertId
        }

        val cmd = Office2ImageCmd.CONVERT
        val svc = Office2ImageService.instance

        // query parameters
        val reqBodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart(partKeyFileId, fileId)
            .addFormDataPart(partKeyOutputFormat, partValOutputFormatJpeg)
        // sheet preview mode activator
        val isSheetPreview = param.excel2ImageParameter?.isSheetPreviewMode?.let {
            // A null parameter or flag falls back to "false".
            if (it) "true" else "false"
        } ?: "false"
        // printer settings as additional xml elements
        val excelPrinterSpec = param.excel2ImageParameter?.excelPrinterSettings?.let {
            // Printer settings become extra PropertySetting elements appended inside SeqName; none
            // gives an empty string.
            ExcelPrinterSettingUtil.toXmlPropertySettings(it)
        } ?: ""
        // outputFormat is named as entire engine naming (= param.outputFormat.engineName)
        val message = param.run {
            // Defaults of -1 or an inverted range select the template without a range: convert()
            // and convert(3, 1) omit it, while convert(0, 4) sends "0-4" with the numbers passed
            // unchanged.
            if (fromPage < 0 || toPage < 0 || toPage < fromPage) {
                xmlFormatBaseNoRange.format(outputFormat.engineName, fileId, outputFormat.format, dpiX, dpiY, isSheetPreview, excelPrinterSpec)
            }
            else {
                xmlFormatBase.format(outputFormat.engineName, fileId, outputFormat.format, fromPage, toPage, dpiX, dpiY, isSheetPreview, excelPrinterSpec)
            }
        }

        val params = reqBodyBuilder.addFormDataPart(partKeyConvertBasicParam, message)
            .build()
        // executeGetJson checks errorCode before the id is read, and getJsonElement throws on a
        // missing or empty convertId, leaving the field blank so a retry reconverts.
        val ret = executeGetJson(svc.convert(params), cmd)
        convertId = getJsonElement(cmd, ret, jsonKeyConvertId)
        return convertId
    }

    /**
     * existence fileId check and upload file data.
     * This member function is main method of this class.
     *
     * @return File ID on success, otherwise throw exception.
     */
    fun upload() : String {
        // Known id short-circuits both the id request and the upload.
        if (fileId.isBlank() == false) {
            return fileId
        }

        // A fresh id is requested and stored first so the upload form can carry it.
        getFileId()
        // determine a mime type of uploading file
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(param.officeFile.extension) ?: mimeStreaming
        val svc = Office2ImageService.instance
        // execute upload operation
        val reqBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart(partKeyFileId, fileId)
            .addFormDataPart(partKeyFileKind, getFileKind(mimeType))
            .addFormDataPart(partKeyFile, param.officeFile.name
                , RequestBody.create(MediaType.get(mimeType), param.officeFile))
        val reqBody = reqBuilder.build()
        try {
            // Only the errorCode of the upload response is checked; its body is discarded and the
            // id from getFileId is returned.
            executeGetJson(svc.upload(reqBody), Office2ImageCmd.UPLOAD)
        } catch (e : Exception) {
            // Clearing the id makes a retry request a new one instead of returning an id whose
            // file never arrived.
            fileId = ""
            throw e
        }
        return fileId
    }

    // file kind from mime type
    private fun getFileKind(mimeType : String) : String {
        // For example "application/vnd.ms-excel" gives "excel", while octet-stream or any unlisted
        // type gives "auto".
        return when (mimeType) {
            mimeDocx, mimeDoc -> "word"
            mimePptx, mimePpt -> "powerpoint"
            mimeXlsx, mimeXls -> "excel"
            else -> "auto"
        }
    }

    /**
     * Getting file id.
     *
     * @return File ID from server.
     */
    private fun getFileId() : String {
        val cmd = Office2ImageCmd.GET_FILE_ID
        // If the response lacks a fileId, getJsonElement throws before the assignment, so the
        // field keeps its old value.
        fileId = getJsonElement(cmd, executeGetJson(Office2ImageService.instance.getFileId(), cmd), jsonKeyFileId)
        return fileId
    }

    /**
     * Cancel process current requested to server.
     */
    fun cancelProcess() {
        // stop current request.
        try {
            // Cancelling a call blocked in execute on another thread makes it fail, which surfaces
            // there as an Office2ImageException.
            currentCall?.cancel()
            currentCall = null
        } catch (e : Exception) { } // continue

        // cancel petition to service
        if (convertId.isBlank()) {
            // Without a conversion id the server has nothing to cancel, so only the local call is
            // stopped.
            return
        }
        val cmd = Office2ImageCmd.CANCEL_PROCESS
        val svc = Office2ImageService.instance
        // This request replaces currentCall, and its failures propagate to the caller, unlike the
        // local cancel above.
        executeGetJson(svc.cancelProcess(MultipartBody.Part.createFormData(partKeyConvertId, convertId)), cmd)
    }

    /**
     * Get capability of [param]'s service endpoint on server.
     */
    @Throws(Office2ImageException::class)
    fun getCapability() : Office2ImageCapability {
        if (capability != null) {
            return capability!!
        }

        val cmd = Office2ImageCmd.GET_CAPABILITY
        val svcCap = Office2ImageService.instance
        // A parse failure throws before assignment, leaving the cache empty so the next call asks
        // the server again.
        capability = parseJson(cmd, executeGetJson(svcCap.getCapability(), cmd), Office2ImageCapability::class.java)
        return capability!!
    }

    /*
     * Get image file of specified page.
     */
    fun getConvertedData(atPage : Int) : String {
        val svc = Office2ImageService.instance
        // atPage is zero-based here but sent one-based, so atPage 0 is sent as from "1".
        val params = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart(partKeyConvertId, convertId)
            .addFormDataPart(partKeyDownloadType, partValDownloadTypeSinglePart)
            .addFormDataPart(partKeyTransferType, partValTransferTypeNoChunked)
            .addFormDataPart(partKeyFromPage, (atPage + 1).toString())
            .build()
        // The result is the file path written by downloadImage, not image bytes.
        return executeGetStream(svc.getConvertedData(params), Office2ImageCmd.GET_CONVERTED_DATA, atPage)
    }

    /**
     * Analyze office file information.
     */
    @Throws(Office2ImageException::class)
    fun analyze() : OfficeDocumentInfo {
        val cmd = Office2ImageCmd.ANALYZE
        val svc = Office2ImageService.instance
        // The analysis refers to the conversion by convertId, so convert must have succeeded
        // first.
        val convertIdPart = MultipartBody.Part.createFormData(partKeyConvertId, convertId)
        return parseJson(cmd, executeGetJson(svc.analyze(convertIdPart), cmd), OfficeDocumentInfo::class.java)
    }

    /**
     * Debug output hook, currently does nothing.
     */
    private fun debugPrint(cmd : Office2ImageCmd, str : String, check : Boolean = true) {
    }

    @Throws(Office2ImageException::class)
    private fun <T> parseJson(cmd : Office2ImageCmd, json : String, clazz : Class<T>) : T {
        try {
            // Gson's syntax errors extend JsonParseException and are wrapped with the raw JSON in
            // the message.
            return gson.fromJson(json, clazz)
        }
        catch (e : JsonParseException) {
            throw Office2ImageException(cmd, "Unexpected json string: $json", e)
        }
    }

    private fun getJsonElement(cmd : Office2ImageCmd, json : String, jsonKey : String) : String {
        try {
            val jsonObj = JsonParser.parseString(json).asJsonObject
            if (jsonObj.has(jsonKey) == false) {
                throw Office2ImageException(cmd, "Has no $jsonKey value, something wrong?")
            }
            val ret = jsonObj[jsonKey].asString
            // A missing key and an empty value raise the same error, so callers only ever receive
            // a non-empty id.
            if (ret.isEmpty()) {
                throw Office2ImageException(cmd, "Has no $jsonKey value, something wrong?")
            }
            return ret
        }
        catch (e : JsonParseException) {
            throw Office2ImageException(cmd, "Unexpected json string: $json")
        }
    }

    /**
     * Download bytes data from [stream], and create file on [param].cacheDir with [downloadFileName]'s format.
     */
    private fun downloadImage(stream : InputStream, atPage : Int) : String {
        // For atPage 2 with JPEG output the file is cacheDir/download_2.jpg; every format other
        // than PNG gets the jpg extension.
        val outFile = File(param.cacheDir, String.format(downloadFileName, atPage,
            when (param.outputFormat) {
                OfficeOutputFormat.PNG -> "png"
                else -> "jpg"
            })
        )
        try {
            // use closes both the file sink and the response stream, and writeAll copies until the
            // source is exhausted.
            Okio.buffer(Okio.sink(outFile)).use {
                sink -> Okio.buffer(Okio.source(stream)).use { source -> sink.writeAll(source) }
            }
        }
        catch (e : IOException) {
            // A full disk is reported as Office2ImageIOException so callers can tell it apart; any
            // other I/O failure becomes a general Office2ImageException.
            throw when ((e.cause as? ErrnoException)?.errno) {
                OsConstants.ENOSPC -> Office2ImageIOException(Office2ImageCmd.GET_CONVERTED_DATA, "no space left on device", e)
                else -> Office2ImageException(Office2ImageCmd.GET_CONVERTED_DATA, "Download data failed, check cause", e)
            }
        }
        // debugPrint has an empty body, so this only builds the message.
        debugPrint(Office2ImageCmd.GET_CONVERTED_DATA, "downloaded page No.${atPage + 1}, path: ${outFile.path}", false)
        return outFile.path
    }

    /**
     * [currentCall] == null または isCanceled == true の場合は呼び出し前に判定して破棄すること。
     * このメンバ内では含まれる重複する判定は行わない。
     */
    private fun executeGetJson(currentCall : Call<ResponseBody>, cmd : Office2ImageCmd) : String {
        try {
            // Stored before execute so cancelProcess can reach a call that is still blocking.
            this.currentCall = currentCall
            // Synchronous request; it blocks the calling thread until the response or a failure.
            val res = currentCall.execute()
            if (res.isSuccessful.not()) {
                throw Office2ImageHttpException(cmd, res.code(), res.message())
            }

            // The return inside use leaves executeGetJson directly after the body is closed; the
            // content type is checked before reading, and errorCode after.
            return res.body()?.use { body ->
                val contentType = body.contentType()?.toString() ?: ""
                if (contentType != contentTypeJson) {
                    throw Office2ImageException(cmd, "Unexpected content-type: $contentType")
                }
                val json = body.string()
                debugPrint(cmd, json)
                checkErrorCode(json, cmd)
                return json
            } ?: throw Office2ImageNoResponseException(cmd, "Empty response body")
        } catch (e : Office2ImageException) {
            // Own exceptions are caught first so they pass through unwrapped; the later handlers
            // wrap network and cancellation failures, runtime failures while reading the response,
            // and anything else.
            throw e
        } catch (e : IOException) {
            throw Office2ImageException(cmd, "IOException occurred during request, check cause", e)
        } catch (e : RuntimeException) {
            throw Office2ImageException(cmd, "RuntimeException occurred during parse response, check cause", e)
        } catch (e : Exception) {
            throw Office2ImageException(cmd, "Unexpected exception occurred, check cause", e)
        }
        // nothing to do at finally for current process specification.
    }

    /**
     * @param pageNo Page number like 0 based value.
     */
    private fun executeGetStream(currentCall : Call<ResponseBody>, cmd : Office2ImageCmd, pageNo : Int) : String {
        try {
            this.currentCall = currentCall
            val res = currentCall.execute()
            if (res.isSuccessful.not()) {
                throw Office2ImageHttpException(cmd, res.code(), res.message())
            }

            // A JSON body means the server sent a status instead of image data.
            return res.body()?.use { body ->
                when (val contentType = body.contentType()?.toString() ?: "") {
                    contentTypeJson -> {
                        val json = body.string()
                        debugPrint(cmd, json)
                        // checkErrorCode throws for every code except the normal one; a normal
                        // code reaches the explicit throw, so a JSON body never yields a path.
                        checkErrorCode(json, cmd)
                        // no return execution, the error code check logic ensures throwing exception.
                        throw Office2ImageException(cmd, "Unexpected response: $json")
                    }
                    mimeStreaming -> {
                        // success to download, go to next processing.
                        debugPrint(cmd, "download page No.${pageNo + 1}", false)
                        // Only an octet-stream body is written to disk and its path returned.
                        return downloadImage(body.byteStream(), pageNo)
                    }
                    else -> throw Office2ImageException(cmd, "Unexpected content-type: $contentType")
                }
            } ?: throw Office2ImageNoResponseException(cmd, "Empty response body")
        } catch (e : Office2ImageException) {
            // Same wrapping order as in executeGetJson.
            throw e
        } catch (e : IOException) {
            throw Office2ImageException(cmd, "IOException occurred during request, check cause", e)
        } catch (e : RuntimeException) {
            throw Office2ImageException(cmd, "RuntimeException occurred during parse response, check cause", e)
        } catch (e : Exception) {
            throw Office2ImageException(cmd, "Unexpected exception occurred, check cause", e)
        }
        // nothing to do at finally for current process specification.
    }

    /**
     * Check errorCode element in [json] string.
     */
    private fun checkErrorCode(json : String, cmd : Office2ImageCmd) {
        try {
            val obj = JsonParser.parseString(json).asJsonObject
            if (obj.has(jsonKeyErrorCode) == false) {
                throw Office2ImageSvrException(cmd, rcInternalErrorGeneric, "Has no error code element in the response from server")
            }
            // If errorDetail is absent the lookup is null and reading it throws a runtime
            // exception, which the request wrappers report as a response parse failure.
            val full = obj[jsonKeyErrorCode].asString + obj[jsonKeyErrorDetail].asString
            when (full) {
                // nothing to do
                rcNormalGeneric -> return
                // wait chance
                rcNotYesGeneric -> {
                    (if (obj.has(jsonKeyLeftTime)) obj[jsonKeyLeftTime].asInt else waitSecMin).run {
                        // The wait comes from leftTime when present, otherwise waitSecMin:
                        // leftTime 5 gives 5 seconds, no leftTime gives 1, carried in the
                        // exception.
                        throw Office2ImageSvrNotYetException(cmd, full, this, "Server process is not completed yet, try again after $this second(s)")
                    }
                }
                // error
                else -> throw Office2ImageSvrException(cmd, full, "Cannot proceed the ${cmd.name} command normally, errorCode is $full")
            }
        }
        catch (e : JsonParseException) {
            // Malformed JSON is wrapped with the original exception as cause and the raw text in
            // the message.
            throw Office2ImageException(cmd, "Unexpected response from server: $json", e)
        }
    }
}
