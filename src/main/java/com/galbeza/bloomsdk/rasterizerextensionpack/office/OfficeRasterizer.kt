/*
 * Rasterizes Word, Excel and PowerPoint files into page images through a conversion server reached
 * by Office2ImageClient. Construction validates the parameter, builds the client, fetches the
 * server's capability limits and rejects files that are too large. Callers then use
 * getDocumentInfo, which uploads, converts and analyzes the document, and rasterize, which fetches
 * single pages and only range-checks page numbers once that info is cached. Every failure passes
 * through exchangeToRasterizerException, which turns client, server, HTTP and network errors into
 * RasterizeException codes. close cancels work and drops the client, after which rasterize fails.
 */
package com.galbeza.bloomsdk.rasterizerextensionpack.office

import com.galbeza.bloomsdk.rasterizerextensionpack.DocumentInfo
import com.galbeza.bloomsdk.rasterizerextensionpack.RasterizeException
import com.galbeza.bloomsdk.rasterizerextensionpack.RasterizeFormat
import com.galbeza.bloomsdk.rasterizerextensionpack.RasterizeNotYetException
import com.galbeza.bloomsdk.rasterizerextensionpack.RasterizeParameter
import com.galbeza.bloomsdk.rasterizerextensionpack.Rasterizer
import com.galbeza.bloomsdk.rasterizerextensionpack.RasterizerType

import java.io.File
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale

import org.koin.ext.isInt

import retrofit2.HttpException

internal class OfficeRasterizer(param: OfficeRasterizeParameter) : Rasterizer {
    companion object {
    }
    // region Converter Property
    private var client: Office2ImageClient? = null
    /**
     * Server limits fetched once during construction; while this is null, getMaxPages and
     * getMaxSizeKb report 0.
     */
    private var capability: Office2ImageCapability? = null
    /**
     * Analysis result cached by the first successful getDocumentInfo; rasterize only bound-checks
     * page numbers once it is set.
     */
    private var documentInfo: DocumentInfo? = null
    // endregion

    // region File extensions
    private val extDoc = "doc"
    private val extDocx = "docx"
    private val extXls = "xls"
    private val extXlsx = "xlsx"
    private val extPpt = "ppt"
    private val extPptx = "pptx"
    // endregion

    // region Property
    override val type = RasterizerType.OFFICE

    /**
     * Replacing the parameter also rebuilds the client's Office2ImageParameter, so a live client
     * converts with the new values; capability and the size check are not rerun.
     */
    override var param: RasterizeParameter = param
        set(value) {
            field = if (value is OfficeRasterizeParameter) {
                value
            } else {
                // Any other RasterizeParameter subtype is rejected before the field changes.
                throw IllegalArgumentException("Not a OfficeRasterizeParameter")
            }

            // Reached only for an OfficeRasterizeParameter, since the else branch throws; nothing
            // happens when the client is null.
            client?.param = value.let { createOffice2ImageParameter(it) }
        }
    // endregion

    private val kb2Byte = 1024

    // region Method
    private fun assertFileSize() {
        // Length is in bytes while the limit is in KB, so the limit is scaled by kb2Byte: a .docx
        // of 3,000,000 bytes with wordMaxSize "2048" exceeds 2048 × 1024 = 2,097,152 and fails
        // with code 6, carrying "2048" as its message.
        val fileSizeKb = param.srcFile.length() // byte
        val maxSizeKb = getMaxSizeKb() // kb
        if (fileSizeKb > maxSizeKb * kb2Byte) {
            throw create(6, maxSizeKb.toString())
        }
    }

    /**
     * Wraps an error code in a RasterizeException tagged with this rasterizer's type id.
     */
    private fun create(errorCode: Int, message: String = "Error occurred during rasterize pdf", e: Exception? = null): RasterizeException {
        return RasterizeException(type.id, errorCode, message, e)
    }

    private fun createOffice2ImageParameter(parameter: OfficeRasterizeParameter): Office2ImageParameter {
        // Excel settings exist only when the parameter carries excelParameter; printer settings
        // are rebuilt from the sheets of an earlier DocumentInfo, converted to ExcelPrinterSetting
        // and adjusted by ExcelPrinterSettingUtil with the chosen paper size, orientation and
        // scaling, and stay null without that info.
        val excel2ImageParameter = parameter.excelParameter?.let { excelParameter ->
            Excel2ImageParameter(
                sheetPreviewMode = excelParameter.isSheetPreviewMode,
                excelPrinterSettingList = excelParameter.documentInfo?.excelSheetInfoList?.let { pages ->
                    ExcelPrinterSettingUtil.setExcelPrinterSetting(
                        pages.map { page -> TypeConverter.toExcelPrinterSetting(page) },
                        excelParameter.excelPaperSize,
                        excelParameter.excelOrientation,
                        excelParameter.excelScalingType
                    )
                }
            )
        }

        // File and convert ids from the excel parameter are passed on as inherit info, likewise
        // only for Excel parameters.
        val inheritData = parameter.excelParameter?.let {
            Office2ImageInheritInfo(
                fileId = it.fileId,
                convertId = it.convertId
            )
        }

        val format = when(parameter.outputFormat) {
            RasterizeFormat.JPEG -> OfficeOutputFormat.JPEG
            RasterizeFormat.PNG -> OfficeOutputFormat.PNG
        }

        return Office2ImageParameter(
            file = parameter.srcFile,
            cachePath = parameter.cacheDir,
            dpiX = parameter.dpiX,
            dpiY = parameter.dpiY,
            excel2ImageParam = excel2ImageParameter,
            inheritInfo = inheritData,
            outputFormat = format
        )
    }

    /**
     * Returns an existing RasterizeException unchanged and throws for every other type, so callers
     * write throw exchangeToRasterizerException(e) and get a mapped exception either way. Checks
     * run in order and the first match wins.
     */
    private fun exchangeToRasterizerException(e: Exception): RasterizeException {
        if(e is RasterizeException) {
            return e
        }

        if(e is Office2ImageSvrNotYetException) {
            // A conversion still in progress surfaces as RasterizeNotYetException carrying the
            // server's leftTime rather than as a failure code.
            throw RasterizeNotYetException(type.id,
                leftTime = e.leftTime,
                message = "Convert process not completed yet, wait..."
            )
        }

        if(e is Office2ImageSvrException) {
            // Codes not listed fall into the else branch and get code 11, the same as the last
            // listed group.
            val code = e.errorCode
            // Map the convert server's error codes to rasterize error codes
            throw when(code) {
                "02000",
                "02001",
                "02002",
                "02005",
                "02006",
                "99000",
                "05001" -> create(10, "errorCode: $code", e)

                "02003",
                "03000",
                "03001",
                "03003",
                "03004",
                "03005" -> create(8, "errorCode: $code", e)

                "02004",
                "02011" -> create(6, getMaxSizeKb().toString())

                "02012" -> create(7, getMaxPages().toString())

                "03002" -> create(1, "errorCode: $code", e)

                "04000",
                "40000",
                "05002",
                "05003",
                "05004",
                "05005",
                "05006" -> create(11, "errorCode: $code", e)

                else -> create(11, "errorCode: $code", e)
            }
        }

        if(e is Office2ImageHttpException) {
            // 5xx maps to 11, 4xx to 0, and any other status, such as 302, to 9.
            if(e.httpStatusCode in 500..599) {
                throw create(11,"http status code: ${e.httpStatusCode}", e)
            } else if(e.httpStatusCode in 400..499) {
                throw create(0,"http status code: ${e.httpStatusCode}", e)
            } else {
                throw create(9, "http status code: ${e.httpStatusCode}", e)
            }
        }

        if(e is Office2ImageNoResponseException) {
            throw create(9, "Cannot connect to convert server", e)
        }

        if(e is Office2ImageIOException) {
            throw create(16,"no space left on device", e)
        }

        // Catch-all for an Office2ImageException not matched by the checks above.
        if(e is Office2ImageException) {
            throw create(9, "Unexpected error occurred during rasterize office", e)
        }

        // Retrofit and java.net errors all become code 9; any other unknown exception becomes code
        // 0 with its toString as the message.
        if(e is HttpException) {
            val message = e.message()
            throw create(9, message, e)
        } else if(e is UnknownHostException) {
            throw create(9, e.toString(), e)
        } else if(e is ConnectException) {
            throw create(9, e.toString(), e)
        } else if(e is SocketException) {
            throw create(9, e.toString(), e)
        } else if(e is SocketTimeoutException) {
            throw create(9, e.toString(), e)
        } else {
            throw create(0,e.toString(), e)
        }
    }

    /**
     * Page limit for the file's type, read from capability as strings; returns 0 when capability
     * is missing, the extension is not one of the six, or the value is not an integer. The return
     * 0 inside run leaves the whole function, so a value like "abc" yields 0 directly.
     */
    private fun getMaxPages(): Int {
        if (capability == null) {
            return 0
        }

        // Lowercased with Locale.US so "DOCX" matches and the result does not depend on the device
        // locale.
        val fileExtension = param.srcFile.extension.lowercase(Locale.US)
        return when (fileExtension) {
            extDoc, extDocx -> {
                capability?.run {
                    if (wordMaxPage.isInt()) wordMaxPage.toInt() else return 0
                } ?: 0
            }

            extPpt, extPptx -> {
                capability?.run {
                    if (powerpointMaxPage.isInt()) powerpointMaxPage.toInt() else return 0
                } ?: 0
            }

            extXls, extXlsx -> {
                capability?.run {
                    if (excelMaxPage.isInt()) excelMaxPage.toInt() else return 0
                } ?: 0
            }

            else -> 0
        }
    }

    /**
     * Same lookup as getMaxPages but for size limits in KB; a 0 returned here for missing or
     * non-numeric values makes assertFileSize reject any non-empty file.
     */
    private fun getMaxSizeKb(): Int {
        if (capability == null) {
            return 0
        }

        val fileExtension = param.srcFile.extension.lowercase(Locale.US)
        return when (fileExtension) {
            extDoc, extDocx -> {
                capability?.run {
                    if (wordMaxSize.isInt()) wordMaxSize.toInt() else return 0
                } ?: 0
            }

            extPpt, extPptx -> {
                capability?.run {
                    if (powerpointMaxSize.isInt()) powerpointMaxSize.toInt() else return 0
                } ?: 0
            }

            extXls, extXlsx -> {
                capability?.run {
                    if (excelMaxSize.isInt()) excelMaxSize.toInt() else return 0
                } ?: 0
            }

            else -> 0
        }
    }

    /**
     * The client must exist before capability is fetched, and capability before assertFileSize,
     * since the size limit comes from it; any failure, including the size check, is mapped to a
     * RasterizeException.
     */
    private fun initRenderer() {
        val office2ImageParameter = createOffice2ImageParameter(param as OfficeRasterizeParameter)
        client = Office2ImageClient(office2ImageParameter)

        try {
            capability = client?.capability
            assertFileSize()
        } catch (e: Exception) {
            throw exchangeToRasterizerException(e)
        }
    }

    /**
     * Accepts only an OfficeRasterizeParameter whose source file exists and is readable, has one
     * of the six extensions in any case, whose cacheDir exists and is writable, and whose dpiX and
     * dpiY are both positive; every other case yields false.
     */
    private fun validateParameter(): Boolean {
        return when {
            param !is OfficeRasterizeParameter -> false

            !param.srcFile.exists() || !param.srcFile.canRead() -> false

            else -> {
                val extension = param.srcFile.extension
                if (extension.equals(extDoc, true)
                    || extension.equals(extDocx, true)
                    || extension.equals(extPpt, true)
                    || extension.equals(extPptx, true)
                    || extension.equals(extXls, true)
                    || extension.equals(extXlsx, true)
                ) {
                    if (param.cacheDir.exists() && param.cacheDir.canWrite()) {
                        val releaseParameter = (param as OfficeRasterizeParameter)

                        if (releaseParameter.dpiX > 0 && releaseParameter.dpiY > 0) {
                            true
                        } else {
                            false
                        }
                    } else {
                        false
                    }
                } else {
                    false
                }
            }
        }
    }

    /**
     * If cancelProcess throws, the exception is swallowed and client stays set.
     */
    override fun close() {
        try {
            client?.cancelProcess()
            client = null
        } catch (e: Exception) {
            // ignored
        }
    }

    /**
     * Upload and convert run on every call, while analysis runs once and is cached; the fresh file
     * and convert ids are written onto the cached DocumentInfo each time, so references returned
     * earlier see them change. A missing client or null id gives code 0, a missing analysis result
     * code 1.
     */
    override fun getDocumentInfo(): DocumentInfo {
        try {
            val fileId = client?.upload() ?: throw create(0)
            val pdfId = client?.convert() ?: throw create(0)

            if (documentInfo == null) {
                val info = client?.analyze()
                documentInfo = info?.let { TypeConverter.toDocumentInfo(it) }
            }

            val result = documentInfo ?: throw create(1)
            result.fileId = fileId
            result.convertId = pdfId

            return result
        } catch (e: Exception) {
            throw exchangeToRasterizerException(e)
        }
    }

    /**
     * Page numbers are zero-based: with totalPageCount 5, pages 0 to 4 pass and 5 fails with code
     * 13. Without a prior getDocumentInfo the range is not checked and the page number goes
     * straight to the client.
     */
    override fun rasterize(pageNum: Int): File {
        if(client == null) {
            throw create(0)
        }

        try {
            documentInfo?.let {
                if(pageNum < 0 || it.totalPageCount <= pageNum) {
                    throw create(13)
                }
            }

            // The client returns a path, wrapped here as a File.
            return File(client!!.getConvertedData(pageNum))
        } catch (e: Exception) {
            throw exchangeToRasterizerException(e)
        }
    }

    // endregion

    init {
        // The init block sits after the property declarations because Kotlin runs initializers in
        // order, so the extension constants used by validateParameter are already set. Invalid
        // parameters fail with code 1 before any client is built.
        if(!validateParameter()) {
            throw create(1)
        }

        initRenderer()
    }
}
