/*
 * Carries the Excel-specific part of a cloud conversion job: the Excel print settings of a
 * workbook, plus the media size, orientation and fit-to-page option taken from a cloud job ticket.
 * setCloudJobTicket fills the ticket fields. getOptionXmlString later combines them with the
 * settings list to build the XML option string, mapping the ticket's media size to an Excel paper
 * size through a fixed table. The copy constructor deep-copies each field, so a copy can be
 * changed without touching its source.
 */
package com.obvovan.mfc.brprint.v2.conv.office;

import com.obvovan.mfc.brprint.v2.conv.CloudConvertJobTicket;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.SerializationUtils;

import validation.Checks;
import validation.ObjectUtils;

@EqualsAndHashCode(callSuper = true)
@ToString(doNotUseGetters = true)
public class OfficeJobTicket extends CloudConvertJobTicket {
    /**
     * Shared portrait item used whenever no orientation is given; the copy constructor tests for
     * it by identity.
     */
    private static final CJT.PageOrientationTicketItem DEFAULT_ORIENTATION = CJT.PageOrientationTicketItem.newBuilder()
            .setType(CDD.PageOrientation.Type.PORTRAIT).build();
    /** CDD to Excel mapping of page sizes */
    private static final Map<CDD.MediaSize.Name, ExcelPrintSettingPageSize> MEDIASIZE_CDD2EXCEL
            = new HashMap<>();

    static {
        MEDIASIZE_CDD2EXCEL.put(CDD.MediaSize.Name.NA_10X14, ExcelPrintSettingPageSize.xlPaper10x14);
        MEDIASIZE_CDD2EXCEL.put(CDD.MediaSize.Name.ISO_A3, ExcelPrintSettingPageSize.xlPaperA3);
        MEDIASIZE_CDD2EXCEL.put(CDD.MediaSize.Name.ISO_A4, ExcelPrintSettingPageSize.xlPaperA4);
        MEDIASIZE_CDD2EXCEL.put(CDD.MediaSize.Name.ISO_A5, ExcelPrintSettingPageSize.xlPaperA5);
        MEDIASIZE_CDD2EXCEL.put(CDD.MediaSize.Name.ISO_B4, ExcelPrintSettingPageSize.xlPaperB4);
        MEDIASIZE_CDD2EXCEL.put(CDD.MediaSize.Name.ISO_B5, ExcelPrintSettingPageSize.xlPaperB5);
        MEDIASIZE_CDD2EXCEL.put(CDD.MediaSize.Name.ISO_DL, ExcelPrintSettingPageSize.xlPaperDsheet);
        MEDIASIZE_CDD2EXCEL.put(CDD.MediaSize.Name.ISO_C3, ExcelPrintSettingPageSize.xlPaperEnvelopeC3);
        MEDIASIZE_CDD2EXCEL.put(CDD.MediaSize.Name.ISO_C4, ExcelPrintSettingPageSize.xlPaperEnvelopeC4);
        MEDIASIZE_CDD2EXCEL.put(CDD.MediaSize.Name.ISO_C5, ExcelPrintSettingPageSize.xlPaperEnvelopeC5);
        MEDIASIZE_CDD2EXCEL.put(CDD.MediaSize.Name.ISO_C6, ExcelPrintSettingPageSize.xlPaperEnvelopeC6);
        MEDIASIZE_CDD2EXCEL.put(CDD.MediaSize.Name.ISO_C6C5, ExcelPrintSettingPageSize.xlPaperEnvelopeC65);
        // ISO_DL is also put a few lines earlier. This later put replaces that entry, so ISO_DL
        // yields xlPaperEnvelopeDL, not xlPaperDsheet.
        MEDIASIZE_CDD2EXCEL.put(CDD.MediaSize.Name.ISO_DL, ExcelPrintSettingPageSize.xlPaperEnvelopeDL);
        MEDIASIZE_CDD2EXCEL.put(CDD.MediaSize.Name.OM_ITALIAN, ExcelPrintSettingPageSize.xlPaperEnvelopeItaly);
        MEDIASIZE_CDD2EXCEL.put(CDD.MediaSize.Name.NA_MONARCH, ExcelPrintSettingPageSize.xlPaperEnvelopeMonarch);
        MEDIASIZE_CDD2EXCEL.put(CDD.MediaSize.Name.NA_PERSONAL, ExcelPrintSettingPageSize.xlPaperEnvelopePersonal);
        MEDIASIZE_CDD2EXCEL.put(CDD.MediaSize.Name.NA_E, ExcelPrintSettingPageSize.xlPaperEsheet);
        MEDIASIZE_CDD2EXCEL.put(CDD.MediaSize.Name.NA_EXECUTIVE, ExcelPrintSettingPageSize.xlPaperExecutive);
        MEDIASIZE_CDD2EXCEL.put(CDD.MediaSize.Name.NA_GOVT_LEGAL, ExcelPrintSettingPageSize.xlPaperFanfoldLegalGerman);
        MEDIASIZE_CDD2EXCEL.put(CDD.MediaSize.Name.NA_FANFOLD_EUR, ExcelPrintSettingPageSize.xlPaperFanfoldStdGerman);
        MEDIASIZE_CDD2EXCEL.put(CDD.MediaSize.Name.NA_FANFOLD_US, ExcelPrintSettingPageSize.xlPaperFanfoldUS);
        MEDIASIZE_CDD2EXCEL.put(CDD.MediaSize.Name.OM_FOLIO, ExcelPrintSettingPageSize.xlPaperFolio);
        MEDIASIZE_CDD2EXCEL.put(CDD.MediaSize.Name.NA_LEDGER, ExcelPrintSettingPageSize.xlPaperTabloid);
        MEDIASIZE_CDD2EXCEL.put(CDD.MediaSize.Name.NA_LEGAL, ExcelPrintSettingPageSize.xlPaperLegal);
        MEDIASIZE_CDD2EXCEL.put(CDD.MediaSize.Name.NA_LETTER, ExcelPrintSettingPageSize.xlPaperLetter);
        MEDIASIZE_CDD2EXCEL.put(CDD.MediaSize.Name.NA_LETTER_EXTRA, ExcelPrintSettingPageSize.xlPaperLetterSmall);
        MEDIASIZE_CDD2EXCEL.put(CDD.MediaSize.Name.NA_QUARTO, ExcelPrintSettingPageSize.xlPaperQuarto);
        // NA_LEDGER and ISO_A4_TAB both yield xlPaperTabloid. Media sizes with no entry in this
        // table give null from get.
        MEDIASIZE_CDD2EXCEL.put(CDD.MediaSize.Name.ISO_A4_TAB, ExcelPrintSettingPageSize.xlPaperTabloid);
        MEDIASIZE_CDD2EXCEL.put(CDD.MediaSize.Name.CUSTOM, ExcelPrintSettingPageSize.xlPaperUser);
    }

    @Getter
    @Setter
    private ExcelPrinterSettingList excelPrinterSettingList;
    /**
     * Value of the Xls_Fit_to_page vendor item, or null when the ticket has none;
     * getOptionXmlString picks its fitting mode from it.
     */
    private String xlsFitToPage;
    /**
     * Left out of equals and hashCode, so two tickets that differ only in media size compare
     * equal.
     */
    @EqualsAndHashCode.Exclude
    private CJT.MediaSizeTicketItem cjtMediaSize;
    private CJT.PageOrientationTicketItem cjtOrientation;

    /**
     * cjtMediaSize stays null until setCloudJobTicket runs.
     */
    public OfficeJobTicket() {
        super();
        this.excelPrinterSettingList = null;
        this.xlsFitToPage = null;
        this.cjtOrientation = DEFAULT_ORIENTATION;
    }

    /**
     * Returns the value of the first vendor item whose id is Xls_Fit_to_page, skipping null items,
     * or null when no item matches.
     */
    private static String getXlsFitToPage(final CJT.PrintTicketSectionOrBuilder print) {
        int idx = -1;

        final List<CJT.VendorTicketItem> vitems = print.getVendorTicketItemList();
        for (final CJT.VendorTicketItem v : vitems) {
            if (v != null && "Xls_Fit_to_page".equals(v.getId())) {
                idx = vitems.indexOf(v);
                break;
            }
        }

        if (idx < 0) {
            return null;
        }

        // OK, something is there
        final CJT.VendorTicketItem v = vitems.get(idx);
        return v.getValue();
    }

    public OfficeJobTicket(final OfficeJobTicket copy) {
        super(copy);

        // Fields are reset to their defaults first, so if a protobuf parse below fails, that field
        // is left with a null media size or the default orientation.
        this.excelPrinterSettingList = null;
        this.xlsFitToPage = null;
        this.cjtOrientation = DEFAULT_ORIENTATION;

        // SerializationUtils.clone deep-copies the list by serializing and deserializing it, so
        // later changes to either ticket's list do not reach the other.
        this.excelPrinterSettingList = null != copy.excelPrinterSettingList
                ? SerializationUtils.clone(copy.excelPrinterSettingList) : null;

        this.xlsFitToPage = null != copy.xlsFitToPage ? String.valueOf(copy.xlsFitToPage) : null;

        try {
            // Round-tripping through bytes gives an independent message. On
            // InvalidProtocolBufferException the exception is swallowed and cjtMediaSize stays
            // null.
            this.cjtMediaSize = null != copy.cjtMediaSize
                    ? CJT.MediaSizeTicketItem.parseFrom(copy.cjtMediaSize.toByteArray()) : null;
        } catch (InvalidProtocolBufferException ex) {
        }

        try {
            // The shared default is kept as the same instance instead of being parsed, so the
            // identity check still holds when this copy is copied again.
            if (DEFAULT_ORIENTATION == copy.cjtOrientation || null == copy.cjtOrientation) {
                this.cjtOrientation = DEFAULT_ORIENTATION;
            } else {
                this.cjtOrientation
                        = CJT.PageOrientationTicketItem.parseFrom(copy.cjtOrientation.toByteArray());
            }
        } catch (InvalidProtocolBufferException ex) {
        }
    }

    /**
     * Excel print settings as XML, adjusted to the ticket's fit-to-page option.
     * @return the XML, or null if there are no Excel print settings
     */
    public String getOptionXmlString() {
        // Null or empty settings give null before the media size is read.
        if (null == this.excelPrinterSettingList || this.excelPrinterSettingList.isEmpty()) {
            return null;
        }

        final CDD.MediaSize.Name mediaName = GcpDescHelper.getMediaSize(cjtMediaSize);

        // pageSize is null for a media name with no table entry and is passed on unchanged.
        final ExcelPrintSettingPageSize pageSize = MEDIASIZE_CDD2EXCEL.get(mediaName);

        final CDD.PageOrientation.Type pageOrientation = this.cjtOrientation.getType();

        // Fitting options are applied to a copy, so the stored settings stay unchanged
        if ("FIT_TO_1_PAGE".equals(this.xlsFitToPage)) {
            // FIT_TO_1_PAGE asks for a fit of one page by one page; the branches below pick the
            // 1xN, Nx1 and no-fitting variants in the same way.
            return (SerializationUtils.clone(this.excelPrinterSettingList))
                    .setToFitTo1x1Page(pageSize, pageOrientation).toXmlPropertySetting();
        } else if ("FIT_TO_1_PAGE_WIDE".equals(this.xlsFitToPage)) {
            return (SerializationUtils.clone(this.excelPrinterSettingList))
                    .setToFitTo1xNPage(pageSize, pageOrientation).toXmlPropertySetting();
        } else if ("FIT_TO_1_PAGE_TALL".equals(this.xlsFitToPage)) {
            return (SerializationUtils.clone(this.excelPrinterSettingList))
                    .setToFitToNx1Page(pageSize, pageOrientation).toXmlPropertySetting();
        } else if ("NO_SCALING".equals(this.xlsFitToPage)) {
            return (SerializationUtils.clone(this.excelPrinterSettingList))
                    .setToNoFitting(pageSize, pageOrientation).toXmlPropertySetting();
        } else {
            // Any other value, null included, uses the stored settings as they are, without a
            // copy.
            return this.excelPrinterSettingList.toXmlPropertySetting();
        }
    }

    @Override
    public CloudConvertJobTicket setCloudJobTicket(
            final CJT.CloudJobTicket cloudJobTicket) {

        final CJT.PrintTicketSectionOrBuilder print = cloudJobTicket.getPrintOrBuilder();
        // A null media size fails here with the given message, before any field changes. The
        // orientation falls back to the shared default when it is null.
        this.cjtMediaSize = Checks.checkNotNull(print.getMediaSize(), "getMediaSize()=null");
        this.cjtOrientation = ObjectUtils.firstNonNull(
                print.getPageOrientation(), DEFAULT_ORIENTATION);

        this.xlsFitToPage = getXlsFitToPage(print);

        // The subclass fields are set before the superclass handles the ticket, and the
        // superclass's return value is passed through unchanged.
        return super.setCloudJobTicket(cloudJobTicket);

    }
}
