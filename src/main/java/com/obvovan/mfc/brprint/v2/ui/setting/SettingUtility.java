package com.obvovan.mfc.brprint.v2.ui.setting;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Pair;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.v2.conv.office.ExcelPrintSettingPageSize;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.EsDevice;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.brprint.v2.dev.func.FaxTxFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FuncBase;
import com.obvovan.mfc.brprint.v2.dev.func.FuncList;
import com.obvovan.mfc.brprint.v2.dev.func.PrintFunc;
import com.obvovan.mfc.brprint.v2.ui.copy.CopyMainActivity;
import com.obvovan.mfc.brprint.v2.ui.copy.CopyPreviewActivity;
import com.obvovan.mfc.brprint.v2.ui.scan.ScanMainActivity;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;
import com.obvovan.mfc.gcp.descriptor.TicketHelper;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.printer.PaperFeedingTray;
import com.obvovan.sdk.common.device.printer.PrinterModelType;

import R.DeviceTypeUtil;
import app.filer.FileExtensions;
import app.print.source.PageRenderer;
import validation.Checks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.Generated;

public class SettingUtility {

    private static final Map<Class<?>, Integer> typeIds = new HashMap<Class<?>, Integer>() {
        @Override
        public Integer get(Object key) {
            return containsKey(key) ? super.get(key) : -1;
        }
    };
    private static final Map<CDD.MediaSize.Name, ExcelPrintSettingPageSize> excelPageSizes;

    static {
        typeIds.put(CDD.MediaSize.class, 10);                                    // 用紙サイズ
        typeIds.put(CDD.Duplex.class, 11);                                       // 両面印刷
        typeIds.put(CDD.Copies.class, 22);                                       // 部数
        typeIds.put(CDD.Color.class, 23);                                        // 色
        typeIds.put(ScanColorSetting.class, 12);                                 // スキャンカラー
        typeIds.put(OutputQualitySetting.class, 24);                             // 出力画質
        typeIds.put(DpiSetting.class, 25);                                       // 出力解像度
        typeIds.put(CDD.Margins.class, 27);                                      // 余白
        typeIds.put(PageRenderer.PrintOptions.class, 28);                        // N-in-1
        typeIds.put(MediaTypeSetting.class, 26);                                 // 用紙種類
        typeIds.put(PageLayoutSetting.class, 29);                                // 複数ページ印刷
        typeIds.put(FeedModeSetting.class, 30);                                  // 用紙送り
        typeIds.put(CarbonCopySetting.class, 31);
        typeIds.put(DensitySetting.class, 32);                                   // 濃さ調節
        typeIds.put(CDD.PageOrientation.class, 33);                              // 印刷の向き
        typeIds.put(CDD.FitToPage.class, 34);                                    // 1枚以内に収める/原寸大
        typeIds.put(XlsFitToPageSetting.class, 35);                              // Excel印刷方法(拡大/縮小)
        typeIds.put(XlsPageOrientationSetting.class, 36);                        // Excel印刷方法(印刷の向き)
        typeIds.put(InputTraySetting.class, 37);                                 // 給紙元
        typeIds.put(OutputBinSetting.class, 38);                                 // 排紙先
        typeIds.put(StdTrayWhenFullSetting.class, 39);                           // 排紙先が満杯のときは標準トレイを使う
        typeIds.put(RollPrinterCaseSetting.class, 40);                           // ロールプリンターケース
        typeIds.put(PdfConvertModeSetting.class, 41);                            // PDFデータ処理
        typeIds.put(CdLabelCopySetting.class, 42);                               // CDレーベルコピー
        typeIds.put(CdLabelPrintQualitySetting.class, 43);                       // 印刷品質(CD-labelプリント)
        excelPageSizes = new HashMap<>();
        excelPageSizes.put(CDD.MediaSize.Name.NA_LETTER, ExcelPrintSettingPageSize.xlPaperLetter);
        excelPageSizes.put(CDD.MediaSize.Name.ISO_A4, ExcelPrintSettingPageSize.xlPaperA4);
        excelPageSizes.put(CDD.MediaSize.Name.NA_LEGAL, ExcelPrintSettingPageSize.xlPaperLegal);
        excelPageSizes.put(CDD.MediaSize.Name.ISO_A3, ExcelPrintSettingPageSize.xlPaperA3);
        excelPageSizes.put(CDD.MediaSize.Name.NA_LEDGER, ExcelPrintSettingPageSize.xlPaperTabloid);
        excelPageSizes.put(CDD.MediaSize.Name.ISO_B4, ExcelPrintSettingPageSize.xlPaperB4);
        excelPageSizes.put(CDD.MediaSize.Name.ISO_B5, ExcelPrintSettingPageSize.xlPaperB5);
    }

    //ページレイアウト
    public static String getPageLayoutLabel(final Context context, CDD.SelectCapability.Option option) {
        Map<String, String> map = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                return containsKey(key) ? super.get(key) : "Unknown Layout";
            }
        };
        map.put("1in1", context.getString(2131624723));
        map.put("2in1", context.getString(2131624724));
        map.put("4in1", context.getString(2131624725));

        return map.get(option.getValue());
    }

    //印刷設定-出力画質
    public static String getOutputQualityLabel(final Context context, CDD.SelectCapability.Option option) {
        Map<String, String> map = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                return containsKey(key) ? super.get(key) : "Unknown Quality";
            }
        };
        map.put("Normal", context.getString(2131624855));
        map.put("Photographic", context.getString(2131624854));
        map.put("Web_Photographic", context.getString(2131624854));
        map.put("Eco", context.getString(2131624853));

        return map.get(option.getValue());
    }

    //スキャン設定-カラー
    public static String getColorVendorLabel(final Context context, CDD.Color.Option option) {
        Map<String, String> map = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                return containsKey(key) ? super.get(key) : "Unknown Color";
            }
        };
        map.put("Monochrome", context.getString(2131624860));
        map.put("Color", context.getString(2131624861));
        map.put("FastColor", context.getString(2131624862));

        return map.get(option.getVendorId());
    }

    //印刷設定-用紙サイズ
    public static String getMediaSizeLabel(final Context context, CDD.MediaSize.Option option) {
        Map<CDD.MediaSize.Name, String> map = new EnumMap<CDD.MediaSize.Name, String>(CDD.MediaSize.Name.class) {
            @Override
            public String get(Object key) {
                return containsKey(key) ? super.get(key) : getUnknownSizeLabel();
            }
        };
        map.put(CDD.MediaSize.Name.NA_LETTER, context.getString(2131624880));
        map.put(CDD.MediaSize.Name.ISO_A4, context.getString(2131624867));
        map.put(CDD.MediaSize.Name.NA_LEGAL, context.getString(2131624879));
        map.put(CDD.MediaSize.Name.ISO_A3, context.getString(2131624866));
        map.put(CDD.MediaSize.Name.NA_LEDGER, context.getString(2131624878));
        map.put(CDD.MediaSize.Name.ISO_B4, context.getString(2131624871));
        map.put(CDD.MediaSize.Name.JIS_B4, context.getString(2131624871));
        map.put(CDD.MediaSize.Name.JPN_HAGAKI, context.getString(2131624876));
        map.put(CDD.MediaSize.Name.ISO_B5, context.getString(2131624872));
        map.put(CDD.MediaSize.Name.JIS_B5, context.getString(2131624872));
        map.put(CDD.MediaSize.Name.ISO_A5, context.getString(2131624868));
        map.put(CDD.MediaSize.Name.ISO_A6, context.getString(2131624869));

        if (isUsOrCanadaLocale(context)) {
            map.put(CDD.MediaSize.Name.NA_INDEX_4X6, context.getString(2131624865));    // 4x6
            map.put(CDD.MediaSize.Name.NA_INDEX_3X5, context.getString(2131624877));    // 3x5
            map.put(CDD.MediaSize.Name.NA_5X7, context.getString(2131624864));
        } else {
            map.put(CDD.MediaSize.Name.NA_INDEX_4X6, context.getString(2131625411));
            map.put(CDD.MediaSize.Name.NA_INDEX_3X5, context.getString(2131625415));
            map.put(CDD.MediaSize.Name.NA_5X7, context.getString(2131625414));
        }

        if (option.getName().equals(CDD.MediaSize.Name.CUSTOM)) {
            if (option.getWidthMicrons() == 120000 && option.getHeightMicrons() == 120000) {
                return context.getString(2131624875);
            }
            if (option.getWidthMicrons() == 240000 && option.getHeightMicrons() == 120000) {
                return context.getString(2131624874);
            }
            if (context instanceof ScanMainActivity) {
                if (option.getWidthMicrons() == 91000 && option.getHeightMicrons() == 55000) {
                    if (isUsOrCanadaLocale(context)) {
                        return context.getString(2131624808);
                    } else {
                        return context.getString(2131625471);
                    }
                } else {
                    return context.getString(2131624870);
                }
            } else {
                if (option.getWidthMicrons() == 91000 && option.getHeightMicrons() == 55000) {
                    if (isUsOrCanadaLocale(context)) {
                        return context.getString(2131624808);
                    } else {
                        return context.getString(2131625471);
                    }
                } else {
                    return context.getString(2131624870);
                }
            }
        } else {
            return map.get(option.getName());
        }
    }

    public static String getMediaSizeLabelForTicket(final Context context, CJT.MediaSizeTicketItem mediaSizeTicketItem, List<CDD.MediaSize.Option> mediaSizeOptionList) {
        Pair<Integer, Integer> mediaSize = new Pair<>(mediaSizeTicketItem.getWidthMicrons(), mediaSizeTicketItem.getHeightMicrons());

        for (CDD.MediaSize.Option option : mediaSizeOptionList) {
            if (mediaSize.first == option.getWidthMicrons() && mediaSize.second == option.getHeightMicrons()) {
                return getMediaSizeLabel(context, option);
            }
        }
        return getUnknownSizeLabel();
    }

    //印刷設定-用紙サイズ
    @Generated
    public static String getUnknownSizeLabel() {
        return "Unknown Size";
    }

    //1枚以内に収めるかどうか
    public static String getFitToPageLabel(final Context context, CDD.SelectCapability.Option option) {
        Map<String, String> map = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                return containsKey(key) ? super.get(key) : "Unknown fit page";
            }
        };
        map.put("USE_ORIGINAL_SETTING", context.getString(2131624730));
        map.put("NO_SCALING", context.getString(2131624731));
        map.put("FIT_TO_1_PAGE", context.getString(2131624732));
        map.put("FIT_TO_1_PAGE_WIDE", context.getString(2131624733));
        map.put("FIT_TO_1_PAGE_TALL", context.getString(2131624734));

        return map.get(option.getValue());
    }

    //Excel印刷の向き-印刷の向き
    public static String getXlsPageOrientationLabel(final Context context, CDD.SelectCapability.Option option){
        Map<String, String> map = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                return containsKey(key) ? super.get(key) : "Unknown PageOrientation";
            }
        };

        map.put("LANDSCAPE", context.getString(2131624729));
        map.put("PORTRAIT", context.getString(2131624728));

        return map.get(option.getValue());
    }
    /**
     * 給紙元・排紙先設定のVisibleを更新する。トレイ2/メールボックス1の選択肢がない場合は非表示にし、選択肢も空にする。
     * ID 39 の設定は排紙先設定の表示状態に合わせる。
     */

    public static void updateTrayVisibility(List<Capabilities> capabilitiesList, final Context context, boolean isCopyActivity) {
        Capabilities outputBinCapabilities = null;
        for (Capabilities capabilities : capabilitiesList) {
            if (capabilities.getId() == 37) {      // 給紙元
                List<Option> optionList = ((SelectCaps) capabilities).getOptions();
                Option listOption = new Option(context.getString(2131624836));  // トレイ2
                if (isCopyActivity) {
                    if (!containsOptionName(optionList, listOption)) {
                        capabilities.setIsVisible(false);
                        List<Option> newOptionList = new ArrayList<Option>();
                        ((SelectCaps) capabilities).setOptions(newOptionList);
                    }
                } else {
                    capabilities.setIsVisible(false);
                    List<Option> newOptionList = new ArrayList<Option>();
                    ((SelectCaps) capabilities).setOptions(newOptionList);
                }

            } else if (capabilities.getId() == 38) { // 排紙先
                List<Option> optionList = ((SelectCaps) capabilities).getOptions();
                Option listOption = new Option(context.getString(2131624845));  // メールボックス1
                if (isCopyActivity) {
                    if (!containsOptionName(optionList, listOption)) {
                        capabilities.setIsVisible(false);
                        List<Option> newOptionList = new ArrayList<Option>();
                        ((SelectCaps) capabilities).setOptions(newOptionList);
                    }
                } else {
                    capabilities.setIsVisible(false);
                    List<Option> newOptionList = new ArrayList<Option>();
                    ((SelectCaps) capabilities).setOptions(newOptionList);
                }
                outputBinCapabilities = capabilities;

            } else if (capabilities.getId() == 39) { // 排紙先の表示状態に合わせる
                if (outputBinCapabilities == null) {
                    capabilities.setIsVisible(false);
                } else {
                    capabilities.setIsVisible(outputBinCapabilities.isVisible());
                }
            }
        }
    }

    //カナダの地域かどうかを確認する
    public static boolean isCanadaLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        String country = config.getLocales().get(0).getCountry();
        if (country.equals("CA") || country.equals("124")) {
            return true;
        } else {
            return false;
        }
    }

    //地域がアメリカまたはカナダかを確認する
    public static boolean isUsOrCanadaLocale(Context context) {
        if (context.getResources().getConfiguration().locale.getCountry().equals("US") || context.getResources().getConfiguration().locale.getCountry().equals("CA")) {
            return true;
        } else {
            return false;
        }
    }

    public static void applyPdfConvertModeToPrintFuncs(List<Capabilities> capabilitiesList) {
        String selectedPdfMode = null;
        FuncList funcList = TheApp.getInstance().getFuncList();

        for (Capabilities capabilities : capabilitiesList) {
            if (capabilities.getId() == 41) {
                // PDF印刷モード
                selectedPdfMode = ((SelectCaps) capabilities).getCurrentOption().getName();
                break;
            }
        }


        if(selectedPdfMode == null) {
            return;
        }

        for (FuncBase funcBase : funcList) {
            if (funcBase instanceof PrintFunc) {
                PrintFunc printFunc = (PrintFunc) funcBase;
                int targetVendorItemId = 0;
                CJT.VendorTicketItem targetVendorItem = null;
                for (CJT.VendorTicketItem vendorTicketItem : printFunc.getDocumentCloudJobTicket().getPrint().getVendorTicketItemList()) {
                    if (vendorTicketItem.getId().equals("pdf_convert_mode")) {
                        targetVendorItem = vendorTicketItem.toBuilder().setValue(selectedPdfMode).build();
                        break;
                    }
                    targetVendorItemId++;
                }
                if(targetVendorItem != null) {
                    CJT.PrintTicketSection printTicketSection = Checks.requireNonNull(printFunc.getDocumentCloudJobTicket().getPrint().toBuilder().removeVendorTicketItem(targetVendorItemId).build())
                            .toBuilder().addVendorTicketItem(targetVendorItemId, targetVendorItem).build();
                    printFunc.setDocumentCloudJobTicket(Checks.requireNonNull(printFunc.getDocumentCloudJobTicket()).toBuilder().setPrint(Checks.requireNonNull(printTicketSection)).build());
                }
            } else if (funcBase instanceof FaxTxFunc) {
                FaxTxFunc faxFunc = (FaxTxFunc) funcBase;
                int targetVendorItemId = 0;
                CJT.VendorTicketItem targetVendorItem = null;
                for (CJT.VendorTicketItem vendorTicketItem : faxFunc.getCloudJobTicket().getPrint().getVendorTicketItemList()) {
                    if (vendorTicketItem.getId().equals("pdf_convert_mode")) {
                        targetVendorItem = vendorTicketItem.toBuilder().setValue(selectedPdfMode).build();
                        break;
                    }
                    targetVendorItemId++;
                }
                if(targetVendorItem != null) {
                    CJT.PrintTicketSection printTicketSection = Checks.requireNonNull(faxFunc.getCloudJobTicket().getPrint().toBuilder().removeVendorTicketItem(targetVendorItemId).build())
                            .toBuilder().addVendorTicketItem(targetVendorItemId, targetVendorItem).build();
                    faxFunc.setCloudJobTicket(Checks.requireNonNull(faxFunc.getCloudJobTicket()).toBuilder().setPrint(printTicketSection).build());
                }
            }
        }
    }

    /** 接続機器の種類に応じて、印刷機能の既定チケットを設定する*/
    public static void applyDefaultCloudTickets(TheApp app, DeviceBase selectedDevice) {
        if (selectedDevice instanceof EsDevice) {
            IConnector connector = Checks.requireNonNull(((EsDevice) selectedDevice).getConnector());
            FuncList funcList = app.getFuncList();
            for (int functionIndex = 0; functionIndex < funcList.size(); functionIndex++) {
                FuncBase funcBase = funcList.get(functionIndex);
                if (funcBase instanceof PrintFunc) {
                    PrintFunc printFunc = (PrintFunc) funcBase;
                    printFunc.setCloudJobTicket(TicketHelper.createDefaultESPrintTicket(CJT.CloudJobTicket.getDefaultInstance(), Locale.getDefault(), TicketHelper.SourceType.Photo));
                    printFunc.setDocumentCloudJobTicket(TicketHelper.createDefaultESPrintTicket(CJT.CloudJobTicket.getDefaultInstance(), Locale.getDefault(), TicketHelper.SourceType.PdfOffice));
                    printFunc.setWebCloudJobTicket(TicketHelper.createDefaultESPrintTicket(CJT.CloudJobTicket.getDefaultInstance(), Locale.getDefault(), TicketHelper.SourceType.Web));
                    printFunc.setEmailCloudJobTicket(TicketHelper.createDefaultESPrintTicket(CJT.CloudJobTicket.getDefaultInstance(), Locale.getDefault(), TicketHelper.SourceType.Txt));
                    printFunc.setMapCloudJobTicket(TicketHelper.createDefaultESPrintTicket(CJT.CloudJobTicket.getDefaultInstance(), Locale.getDefault(), TicketHelper.SourceType.Map));
                    printFunc.setPluginCloudJobTicket(TicketHelper.createDefaultESPrintTicket(CJT.CloudJobTicket.getDefaultInstance(), Locale.getDefault(), TicketHelper.SourceType.Plugin));
                }
            }
        } else if (selectedDevice instanceof NfcDevice) {
            FuncList funcList = app.getFuncList();
            for (int functionIndex = 0; functionIndex < funcList.size(); functionIndex++) {
                FuncBase funcBase = funcList.get(functionIndex);
                if (funcBase instanceof PrintFunc) {
                    PrintFunc printFunc = (PrintFunc) funcBase;
                    printFunc.setCloudJobTicket(TicketHelper.createDefaultLaserPrintTicket(CJT.CloudJobTicket.getDefaultInstance(), Locale.getDefault(), TicketHelper.SourceType.Photo));
                    printFunc.setDocumentCloudJobTicket(TicketHelper.createDefaultLaserPrintTicket(CJT.CloudJobTicket.getDefaultInstance(), Locale.getDefault(), TicketHelper.SourceType.PdfOffice));
                    printFunc.setWebCloudJobTicket(TicketHelper.createDefaultLaserPrintTicket(CJT.CloudJobTicket.getDefaultInstance(), Locale.getDefault(), TicketHelper.SourceType.Web));
                    printFunc.setEmailCloudJobTicket(TicketHelper.createDefaultLaserPrintTicket(CJT.CloudJobTicket.getDefaultInstance(), Locale.getDefault(), TicketHelper.SourceType.Txt));
                    printFunc.setMapCloudJobTicket(TicketHelper.createDefaultLaserPrintTicket(CJT.CloudJobTicket.getDefaultInstance(), Locale.getDefault(), TicketHelper.SourceType.Map));
                    printFunc.setPluginCloudJobTicket(TicketHelper.createDefaultLaserPrintTicket(CJT.CloudJobTicket.getDefaultInstance(), Locale.getDefault(), TicketHelper.SourceType.Plugin));
                }
            }
        } else if (selectedDevice instanceof WifiDevice) {
            IConnector connector = Checks.requireNonNull(((WifiDevice) selectedDevice).getConnector());
            if (connector.getDevice().printer != null && connector.getDevice().printer.modelType.equals(PrinterModelType.PRINT_INKJET)) {
                FuncList funcList = app.getFuncList();
                for (int functionIndex = 0; functionIndex < funcList.size(); functionIndex++) {
                    FuncBase funcBase = funcList.get(functionIndex);
                    if (funcBase instanceof PrintFunc) {
                        PrintFunc printFunc = (PrintFunc) funcBase;
                        printFunc.setCloudJobTicket(TicketHelper.createDefaultInkPrintTicket(CJT.CloudJobTicket.getDefaultInstance(), Locale.getDefault(), TicketHelper.SourceType.Photo));
                        printFunc.setDocumentCloudJobTicket(TicketHelper.createDefaultInkPrintTicket(CJT.CloudJobTicket.getDefaultInstance(), Locale.getDefault(), TicketHelper.SourceType.PdfOffice));
                        printFunc.setWebCloudJobTicket(TicketHelper.createDefaultInkPrintTicket(CJT.CloudJobTicket.getDefaultInstance(), Locale.getDefault(), TicketHelper.SourceType.Web));
                        printFunc.setEmailCloudJobTicket(TicketHelper.createDefaultInkPrintTicket(CJT.CloudJobTicket.getDefaultInstance(), Locale.getDefault(), TicketHelper.SourceType.Txt));
                        printFunc.setMapCloudJobTicket(TicketHelper.createDefaultInkPrintTicket(CJT.CloudJobTicket.getDefaultInstance(), Locale.getDefault(), TicketHelper.SourceType.Map));
                        printFunc.setPluginCloudJobTicket(TicketHelper.createDefaultInkPrintTicket(CJT.CloudJobTicket.getDefaultInstance(), Locale.getDefault(), TicketHelper.SourceType.Plugin));
                    }
                }
            } else {
                FuncList funcList = app.getFuncList();
                for (int functionIndex = 0; functionIndex < funcList.size(); functionIndex++) {
                    FuncBase funcBase = funcList.get(functionIndex);
                    if (funcBase instanceof PrintFunc) {
                        PrintFunc printFunc = (PrintFunc) funcBase;
                        printFunc.setCloudJobTicket(TicketHelper.createDefaultLaserPrintTicket(CJT.CloudJobTicket.getDefaultInstance(), Locale.getDefault(), TicketHelper.SourceType.Photo));
                        printFunc.setDocumentCloudJobTicket(TicketHelper.createDefaultLaserPrintTicket(CJT.CloudJobTicket.getDefaultInstance(), Locale.getDefault(), TicketHelper.SourceType.PdfOffice));
                        printFunc.setWebCloudJobTicket(TicketHelper.createDefaultLaserPrintTicket(CJT.CloudJobTicket.getDefaultInstance(), Locale.getDefault(), TicketHelper.SourceType.Web));
                        printFunc.setEmailCloudJobTicket(TicketHelper.createDefaultLaserPrintTicket(CJT.CloudJobTicket.getDefaultInstance(), Locale.getDefault(), TicketHelper.SourceType.Txt));
                        printFunc.setMapCloudJobTicket(TicketHelper.createDefaultLaserPrintTicket(CJT.CloudJobTicket.getDefaultInstance(), Locale.getDefault(), TicketHelper.SourceType.Map));
                        printFunc.setPluginCloudJobTicket(TicketHelper.createDefaultLaserPrintTicket(CJT.CloudJobTicket.getDefaultInstance(), Locale.getDefault(), TicketHelper.SourceType.Plugin));
                    }
                }
            }
        }

        // Set PDF file converter default value
        IConnector connector = selectedDevice.getConnector();
        if (connector != null) {
            try {
                PrintFunc selfPrintFunc = ((PrintFunc)app.getFuncList().get(PrintFunc.UUID_SELF));
                CJT.CloudJobTicket printTicket = TicketHelper.getCloudJobTicket(Checks.requireNonNull(selfPrintFunc), FileExtensions.MIME_PDF);
                printTicket = TicketHelper.fitPdfFileConverterDefault(selfPrintFunc.getPrinterDescriptionSection(), printTicket, connector);
                TicketHelper.setCloudJobTicket(selfPrintFunc, printTicket, FileExtensions.MIME_PDF);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void applyVisibleCapabilityIds(List<Capabilities> capabilitiesList, CapabilityProvider capabilitiesIds) {
        List<Integer> ids = capabilitiesIds.getCapabilities();
        for (Capabilities capabilities : capabilitiesList) {
            capabilities.setIsVisible(ids.contains(capabilities.getId()));
            //部数の最大値が1の場合は、部数設定を非表示にする
            if (capabilities.getId() == 22 && ((NumberCaps)capabilities).getMaxValue() == 1) {
                capabilities.setIsVisible(false);
            }
        }
    }

    /** 印刷設定(用紙サイズ・出力解像度・PDFデータ処理)の項目一覧を生成する*/
    public static ArrayList<Capabilities> buildPrinterCapabilities(final Context context, CDD.PrinterDescriptionSection printerDescriptionSection, CJT.CloudJobTicket cloudJobTicket){
        ArrayList<Capabilities> capabilitiesList = new ArrayList<>();

        // 用紙サイズ MediaSize
        SelectCaps mediaSizeSelectCaps = new SelectCaps();
        mediaSizeSelectCaps.setId(10);
        mediaSizeSelectCaps.setTitleName(context.getString(2131624895));//用紙サイズ
        mediaSizeSelectCaps.setDialogTitle(context.getString(2131624824));
        List<Option> mediaSizeOptions = new ArrayList<>();
        Option mediaSizeCurrentOption = null;
        // 1.Get Paper Size List
        for (CDD.MediaSize.Option mediaSizeOprion: printerDescriptionSection.getMediaSize().getOptionList()) {
            final Option menuOption = new Option(getMediaSizeLabel(context, mediaSizeOprion));
            mediaSizeOptions.add(menuOption);
            if (null != cloudJobTicket) {
                if (cloudJobTicket.getPrint().getMediaSize().getHeightMicrons() == mediaSizeOprion.getHeightMicrons()
                    && cloudJobTicket.getPrint().getMediaSize().getWidthMicrons() == mediaSizeOprion.getWidthMicrons()) {
                    mediaSizeCurrentOption = menuOption;
                    mediaSizeSelectCaps.setCurrentOption(menuOption);
                }
            }
        }

        // 2.Get Print Ticket and  Seting default
        if (cloudJobTicket == null || mediaSizeCurrentOption == null) {
            mediaSizeSelectCaps.setCurrentOption(mediaSizeOptions.get(0));
        }

        mediaSizeSelectCaps.setOptions(mediaSizeOptions);
        capabilitiesList.add(mediaSizeSelectCaps);

        // 出力解像度 Dpi
        SelectCaps dpiSelectCaps = new SelectCaps();
        dpiSelectCaps.setId(25);
        dpiSelectCaps.setTitleName(context.getString(2131624893));//出力解像度
        dpiSelectCaps.setDialogTitle(context.getString(2131624822));
        List<Option> dpiOptions = new ArrayList<>();
        Option dpiCurrentOption = null;
        Option dpiDefaultOption = null;
        // 1.Get Dpi List
        for(CDD.Dpi.Option dpiOption : printerDescriptionSection.getDpi().getOptionList() ){
            final Option menuOption = new Option(getDpiLabel(context, dpiOption));
            dpiOptions.add(menuOption);
            if (null != cloudJobTicket) {
                if (cloudJobTicket.getPrint().getDpi().getVendorId().equals(dpiOption.getVendorId())) {
                    dpiCurrentOption = menuOption;
                    dpiSelectCaps.setCurrentOption(menuOption);
                }
            }
            if (dpiOption.getIsDefault()) {
                dpiDefaultOption = menuOption;
            }
        }

        // 2.Get Print Ticket and  Seting default
        if (cloudJobTicket == null || dpiCurrentOption == null) {
            if (dpiDefaultOption != null) {
                dpiSelectCaps.setCurrentOption(dpiDefaultOption);
            } else {
                dpiSelectCaps.setCurrentOption(dpiOptions.get(0));
            }
        }

        dpiSelectCaps.setOptions(dpiOptions);
        capabilitiesList.add(dpiSelectCaps);

        return addPdfConvertCapability(context, printerDescriptionSection, cloudJobTicket, capabilitiesList);
    }

    /** 印刷/コピー設定の項目一覧を生成する*/
    public static ArrayList<Capabilities> buildPrinterCapabilityList(final Context context, CDD.PrinterDescriptionSection printerDescriptionSection, CJT.CloudJobTicket cloudJobTicket, boolean isCopyActivity) {
        ArrayList<Capabilities> capabilitiesList = new ArrayList<Capabilities>();

        // 用紙種類 PageMediaType
        SelectCaps selectedMedieaType = new SelectCaps();
        selectedMedieaType.setId(26);
        selectedMedieaType.setTitleName(context.getString(2131624891));
        selectedMedieaType.setDialogTitle(context.getString(2131624821));
        List<Option> mediaTypeOptions = new ArrayList<>();
        Option mediaTypeCurrentOption = null;
        Option mediaTypeDefaultOption = null;
        CDD.VendorCapability mediaTypeVender = GcpDescHelper.getVendorCapability(printerDescriptionSection.getVendorCapabilityList(), "PageMediaType");
        // 1.Get Media Type List
        if (mediaTypeVender != null) {
            for (CDD.SelectCapability.Option mediaTypeCap : Checks.requireNonNull(mediaTypeVender).getSelectCap().getOptionList()) {
                final Option menuOption = new Option(getMediaTypeLabel(context, mediaTypeCap));
                mediaTypeOptions.add(menuOption);
                if (null != cloudJobTicket) {
                    CJT.VendorTicketItem mediaTypeTicketItem = GcpDescHelper.getVendorTicketItem(cloudJobTicket.getPrint().getVendorTicketItemList(), "PageMediaType");
                    if (mediaTypeTicketItem != null) {
                        if (Checks.requireNonNull(mediaTypeTicketItem).getValue().equals(mediaTypeCap.getValue())) {
                            mediaTypeCurrentOption = menuOption;
                            selectedMedieaType.setCurrentOption(menuOption);
                        }
                    }
                }
                if (mediaTypeCap.getIsDefault()) {
                    mediaTypeDefaultOption = menuOption;
                }
            }
        }

        if (!mediaTypeOptions.isEmpty()) {
            // 2.Get Print Ticket and  Seting default
            if (cloudJobTicket == null || mediaTypeCurrentOption == null) {
                if (mediaTypeDefaultOption != null) {
                    selectedMedieaType.setCurrentOption(mediaTypeDefaultOption);
                } else {
                    selectedMedieaType.setCurrentOption(mediaTypeOptions.get(0));
                }
            }
            selectedMedieaType.setOptions(mediaTypeOptions);
            capabilitiesList.add(selectedMedieaType);
        }

        // 用紙サイズ MediaSize
        SelectCaps mediaSizeSelectCaps = new SelectCaps();
        mediaSizeSelectCaps.setId(10);
        mediaSizeSelectCaps.setTitleName(context.getString(2131624895));//用紙サイズ
        mediaSizeSelectCaps.setDialogTitle(context.getString(2131624824));
        List<Option> mediaSizeOptions = new ArrayList<>();
        Option mediaSizeCurrentOption = null;
        // 1.Get Paper Size List
        for (CDD.MediaSize.Option mediaSizeOprion: printerDescriptionSection.getMediaSize().getOptionList()) {
            final Option menuOption = new Option(getMediaSizeLabel(context, mediaSizeOprion));
            mediaSizeOptions.add(menuOption);

            if (null != cloudJobTicket) {
                if (cloudJobTicket.getPrint().getMediaSize().getHeightMicrons() == mediaSizeOprion.getHeightMicrons()
                        && cloudJobTicket.getPrint().getMediaSize().getWidthMicrons() == mediaSizeOprion.getWidthMicrons()) {
                    mediaSizeCurrentOption = menuOption;
                    mediaSizeSelectCaps.setCurrentOption(menuOption);
                }
            }
        }

        // 2.Get Print Ticket and  Seting default
        if (!mediaSizeOptions.isEmpty()) {
            if (cloudJobTicket == null || mediaSizeCurrentOption == null) {
                mediaSizeSelectCaps.setCurrentOption(mediaSizeOptions.get(0));
            }
            mediaSizeSelectCaps.setOptions(mediaSizeOptions);
            capabilitiesList.add(mediaSizeSelectCaps);
        }

        // 余白 Margins
        SelectCaps marginsCaps = new SelectCaps();
        marginsCaps.setId(27);
        marginsCaps.setTitleName(context.getString(2131624825)); // 余白
        marginsCaps.setDialogTitle(context.getString(2131624825));
        List<Option> marginsOptionList = new ArrayList<>();
        Option marginsCurrentOption = null;
        Option marginsDefaultOption = null;
        for (CDD.Margins.Option marginsOption : printerDescriptionSection.getMargins().getOptionList()) {
            final Option mainMenuObject = new Option(getMarginsLabel(context, marginsOption));
            marginsOptionList.add(mainMenuObject);
            if (null != cloudJobTicket) {
                if (cloudJobTicket.getPrint().getMargins().getTopMicrons() == marginsOption.getTopMicrons() &&
                        cloudJobTicket.getPrint().getMargins().getBottomMicrons() == marginsOption.getBottomMicrons() &&
                        cloudJobTicket.getPrint().getMargins().getLeftMicrons() == marginsOption.getLeftMicrons() &&
                        cloudJobTicket.getPrint().getMargins().getRightMicrons() == marginsOption.getRightMicrons()) {
                    marginsCurrentOption = mainMenuObject;
                    marginsCaps.setCurrentOption(mainMenuObject);
                }
            }
            if (marginsOption.getIsDefault()) {
                marginsDefaultOption = mainMenuObject;
            }
        }
        if (!marginsOptionList.isEmpty()) {
            if (cloudJobTicket == null || marginsCurrentOption == null) {
                if (marginsDefaultOption != null) {
                    marginsCurrentOption = marginsDefaultOption;
                    marginsCaps.setCurrentOption(marginsDefaultOption);
                } else {
                    if (marginsOptionList.size() > 0) {
                        marginsCurrentOption = marginsOptionList.get(0);
                        marginsCaps.setCurrentOption(marginsOptionList.get(0));
                    }
                }
            }
            marginsCaps.setOptions(marginsOptionList);
            capabilitiesList.add(marginsCaps);
        }
        // 印刷枚数 コピー部数 Copies
        NumberCaps copiesCaps = new NumberCaps();
        copiesCaps.setId(22);
        copiesCaps.setTitleName(context.getString(2131624887)); // 印刷枚数
        copiesCaps.setDialogTitle(context.getString(2131624818));
        CJT.PrintTicketSection printTicketSection = (null != cloudJobTicket) ? cloudJobTicket.getPrint() : null;
        CJT.CopiesTicketItem copiesTicketItem = (null != printTicketSection) ? printTicketSection.getCopies() : null;
        int currentCopiesPrint = (null != copiesTicketItem) ? copiesTicketItem.getCopies() : 0;
        int instanceCopiesPrintLimit = printerDescriptionSection.getCopies().getMax();
        if (currentCopiesPrint < 1 || currentCopiesPrint > instanceCopiesPrintLimit ) {
            copiesCaps.setCurrentValue(printerDescriptionSection.getCopies().getDefault());
        } else {
            copiesCaps.setCurrentValue(currentCopiesPrint);
        }
        copiesCaps.setMinValue(1);
        copiesCaps.setMaxValue(printerDescriptionSection.getCopies().getMax());
        capabilitiesList.add(copiesCaps);

        // 濃度調整 Density
        SlideItemCaps densityCaps = new SlideItemCaps();
        densityCaps.setId(32);
        densityCaps.setTitleName(context.getString(2131624709)); // 濃さ調節
        densityCaps.setDialogTitle(context.getString(2131624709));
        CDD.VendorCapability densityVendo = GcpDescHelper.getVendorCapability(printerDescriptionSection.getVendorCapabilityList(), "Density");
        CJT.VendorTicketItem densityVendoTicket = null;
        if(null != cloudJobTicket) {
            densityVendoTicket = GcpDescHelper.getVendorTicketItem(cloudJobTicket.getPrint().getVendorTicketItemList(), "Density");
            if (densityVendo != null) {
                if(densityVendoTicket != null) {
                    int densityTicket = (null != densityVendoTicket.getValue()) ? Integer.parseInt(densityVendoTicket.getValue()) : 5; //濃さ
                    int densityCap = (null != densityVendo.getRangeCap().getMax())?Integer.parseInt(densityVendo.getRangeCap().getMax()) : 10;
                    if (densityTicket < 0 || densityTicket > densityCap) {
                        densityCaps.setCurrentValue(Integer.parseInt(densityVendo.getRangeCap().getDefault()));
                    } else {
                        densityCaps.setCurrentValue(densityTicket);
                    }
                }
                if (null != densityVendo.getRangeCap().getDefault()) {
                    int densityCap = (null != densityVendo.getRangeCap().getMax())?Integer.parseInt(densityVendo.getRangeCap().getMax()) : 10;
                    if (densityCaps.getCurrentValue() < 0 || densityCaps.getCurrentValue() > densityCap) {
                        densityCaps.setCurrentValue(Integer.parseInt(densityVendo.getRangeCap().getDefault()));
                    }
                    densityCaps.setMaxValue(densityCap);
                    densityCaps.setMinValue(0);
                    capabilitiesList.add(densityCaps);
                }
            }
        }

        // ロールプリンターケース Roll_Printer_Case
        SelectCaps selectedRollPrinterCase = new SelectCaps();
        selectedRollPrinterCase.setId(40);
        selectedRollPrinterCase.setTitleName(context.getString(2131624882));
        selectedRollPrinterCase.setDialogTitle(context.getString(2131624882));
        List<Option> RollPrinterCaseOptions = new ArrayList<>();
        Option RollPrinterCaseDefaultOption = null;
        CDD.VendorCapability rollPrinterCaseVender = GcpDescHelper.getVendorCapability(printerDescriptionSection.getVendorCapabilityList(), "Roll_Printer_Case");
        if (rollPrinterCaseVender != null)   {
            for (CDD.SelectCapability.Option rollPrinterCaseCap : Checks.requireNonNull(rollPrinterCaseVender).getSelectCap().getOptionList()) {
                if (!isCopyActivity && rollPrinterCaseCap.getValue().equals("PA-RC-001_Short_Feed")) {
                    continue;
                }
                final Option menuOption = new Option(getRollPrinterCaseLabel(context, rollPrinterCaseCap));
                RollPrinterCaseOptions.add(menuOption);       //None PA-RC-001 PA-RC-001_Without_Anti PA-RC-001_Short_Feed
                if (null != cloudJobTicket) {
                    CJT.VendorTicketItem propertyPaperRollVendo = GcpDescHelper.getVendorTicketItem(cloudJobTicket.getPrint().getVendorTicketItemList(), "Roll_Printer_Case");
                    if (null != propertyPaperRollVendo) {
                        if (rollPrinterCaseCap.getValue().equals(propertyPaperRollVendo.getValue())) {
                            selectedRollPrinterCase.setCurrentOption(menuOption);
                        }
                    }
                    }
                if (rollPrinterCaseCap.getIsDefault()) {
                    RollPrinterCaseDefaultOption = menuOption;
                }
            }

            if (!RollPrinterCaseOptions.isEmpty()) {
                if (cloudJobTicket == null || selectedRollPrinterCase.getCurrentOption() == null) {
                    if (RollPrinterCaseDefaultOption != null) {
                        selectedRollPrinterCase.setCurrentOption(RollPrinterCaseDefaultOption);
                    } else {
                        selectedRollPrinterCase.setCurrentOption(RollPrinterCaseOptions.get(0));
                    }
                }
                selectedRollPrinterCase.setOptions(RollPrinterCaseOptions);
                selectedRollPrinterCase.setIsVisible(true);
                capabilitiesList.add(selectedRollPrinterCase);
            }

        }
        // 用紙送り FeedMode
        SelectCaps mediaFeedMode = new SelectCaps();
        mediaFeedMode.setId(30);
        mediaFeedMode.setTitleName(context.getString(2131624711));
        mediaFeedMode.setDialogTitle(context.getString(2131624711));
        List<Option> mediaFeedModes = new ArrayList<>();
        Option mediaFeedModeDefaultOption = null;
        CDD.VendorCapability mediaFeedModeVender = GcpDescHelper.getVendorCapability(printerDescriptionSection.getVendorCapabilityList(), "FeedMode");
        if (mediaFeedModeVender != null)   {
            for (CDD.SelectCapability.Option mediaFeedCap : Checks.requireNonNull(mediaFeedModeVender).getSelectCap().getOptionList()) {
                final Option menuOption = new Option(getFeedModeLabel(context, mediaFeedCap));
                mediaFeedModes.add(menuOption);
                if (null != cloudJobTicket) {
                    CJT.VendorTicketItem feedModeTicketItem = GcpDescHelper.getVendorTicketItem(cloudJobTicket.getPrint().getVendorTicketItemList(), "FeedMode");
                    if (feedModeTicketItem != null) {
                        if (mediaFeedCap.getValue().equals(feedModeTicketItem.getValue())) {
                            mediaFeedMode.setCurrentOption(menuOption);
                        }
                    }
                }
                if (mediaFeedCap.getIsDefault()) {
                    mediaFeedModeDefaultOption = menuOption;
                }
            }
            if (!mediaFeedModes.isEmpty()) {
                if (cloudJobTicket == null || mediaFeedMode.getCurrentOption() == null) {
                    if (mediaFeedModeDefaultOption != null) {
                        mediaFeedMode.setCurrentOption(mediaFeedModeDefaultOption);
                    } else {
                        mediaFeedMode.setCurrentOption(mediaFeedModes.get(0));
                    }
                }
                mediaFeedMode.setOptions(mediaFeedModes);
                mediaFeedMode.setIsVisible(true);
                capabilitiesList.add(mediaFeedMode);
            }
        }

        // ページレイアウト PageLayout
        SelectCaps selectLayoutMode = new SelectCaps();
        selectLayoutMode.setId(29);
        selectLayoutMode.setTitleName(context.getString(2131624890));
        selectLayoutMode.setDialogTitle(context.getString(2131624820));
        List<Option> selectLayoutModes = new ArrayList<>();
        Option selectLayoutModeDefaultOption = null;
        CDD.VendorCapability selectLayoutModeVender = GcpDescHelper.getVendorCapability(printerDescriptionSection.getVendorCapabilityList(), "PageLayout");
        if (selectLayoutModeVender != null)   {
            for (CDD.SelectCapability.Option selectLayoutModeCap : Checks.requireNonNull(selectLayoutModeVender).getSelectCap().getOptionList()) {
                final Option menuOption = new Option(getPageLayoutLabel(context, selectLayoutModeCap));
                selectLayoutModes.add(menuOption);
                if (null != cloudJobTicket) {
                    CJT.VendorTicketItem pageLayoutTicketItem = GcpDescHelper.getVendorTicketItem(cloudJobTicket.getPrint().getVendorTicketItemList(), "PageLayout");
                    if (pageLayoutTicketItem != null) {
                        if (selectLayoutModeCap.getValue().equals(pageLayoutTicketItem.getValue())) {
                            selectLayoutMode.setCurrentOption(menuOption);
                        }
                    }
                }
                if (selectLayoutModeCap.getIsDefault()) {
                    selectLayoutModeDefaultOption = menuOption;
                }
            }
            if (!selectLayoutModes.isEmpty()) {
                if (cloudJobTicket == null || selectLayoutMode.getCurrentOption() == null) {
                    if (selectLayoutModeDefaultOption != null) {
                        selectLayoutMode.setCurrentOption(selectLayoutModeDefaultOption);
                    } else {
                        selectLayoutMode.setCurrentOption(selectLayoutModes.get(0));
                    }
                }
                selectLayoutMode.setOptions(selectLayoutModes);
                selectLayoutMode.setIsVisible(true);
                capabilitiesList.add(selectLayoutMode);
            }
        }

        // 片面/両面 Duplex
        SelectCaps selectedDuplex = new SelectCaps();
        selectedDuplex.setId(11);
        if (context instanceof CopyPreviewActivity) {
            selectedDuplex.setTitleName(context.getString(2131624127));
        } else {
            selectedDuplex.setTitleName(context.getString(2131624888));
        }
        selectedDuplex.setDialogTitle(context.getString(2131624819));

        List<Option> duplexOptions = new ArrayList<>();
        Option duplexCurrentOption = null;
        Option duplexDefaultOption = null;
        for (CDD.Duplex.Option duplexOption : printerDescriptionSection.getDuplex().getOptionList()) {
            final Option mateMenu = new Option(getDuplexLabel(context, duplexOption));
            duplexOptions.add(mateMenu);
            if (null != cloudJobTicket) {
                if (cloudJobTicket.getPrint().getDuplex().getType().name().equals(duplexOption.getType().name())) {
                    duplexCurrentOption = mateMenu;
                    selectedDuplex.setCurrentOption(mateMenu);
                }
            }
            if (duplexOption.getIsDefault()) {
                duplexDefaultOption = mateMenu;
            }
        }
        if (!duplexOptions.isEmpty()) {
            if (cloudJobTicket == null || selectedDuplex.getCurrentOption() == null) {
                if (duplexDefaultOption != null) {
                    duplexCurrentOption = duplexDefaultOption;
                    selectedDuplex.setCurrentOption(duplexDefaultOption);
                } else {
                    duplexCurrentOption = duplexOptions.get(0);
                    selectedDuplex.setCurrentOption(duplexOptions.get(0));
                }
            }

            selectedDuplex.setOptions(duplexOptions);
            capabilitiesList.add(selectedDuplex);
        }

        // カラー/白黒 Color
        SelectCaps selectColorType = new SelectCaps();
        selectColorType.setId(23);
        selectColorType.setTitleName(context.getString(2131624886)); // 出力色
        selectColorType.setDialogTitle(context.getString(2131624817));
        List<Option> colorTypeOptions = new ArrayList<>();
        Option colorDefaultOption = null;
        Option colorCurrentOption = null;
        for (CDD.Color.Option colorTypeOption : printerDescriptionSection.getColor().getOptionList()) {
            final Option mainMenu = new Option(getColorTypeLabel(context, colorTypeOption));
            colorTypeOptions.add(mainMenu);
            if (null != cloudJobTicket) {
                if (cloudJobTicket.getPrint().getColor().getType().name().equals(colorTypeOption.getType().name())) {
                    colorCurrentOption = mainMenu;
                    selectColorType.setCurrentOption(mainMenu);
                }
            }
            if (colorTypeOption.getIsDefault()) {
                colorDefaultOption = mainMenu;
            }
        }

        if (!colorTypeOptions.isEmpty()) {
            if (cloudJobTicket == null || selectColorType.getCurrentOption() == null) {
                if (colorDefaultOption != null) {
                    colorCurrentOption = colorDefaultOption;
                    selectColorType.setCurrentOption(colorDefaultOption);
                } else {
                    colorCurrentOption = colorTypeOptions.get(0);
                    selectColorType.setCurrentOption(colorTypeOptions.get(0));
                }
            }
            selectColorType.setOptions(colorTypeOptions);
            capabilitiesList.add(selectColorType);
        }

        // 出力画質 PageOutputQuality
        SelectCaps selectOutputQuality = new SelectCaps();
        selectOutputQuality.setId(24);
        selectOutputQuality.setTitleName(context.getString(2131624893)); // 出力画質
        selectOutputQuality.setDialogTitle(context.getString(2131624822));
        List<Option> quality = new ArrayList<>();
        Option  DefaultOutputQuality = null;
        CDD.VendorCapability QualityVendor = GcpDescHelper.getVendorCapability(printerDescriptionSection.getVendorCapabilityList(), "PageOutputQuality");
        for (CDD.SelectCapability.Option outputQuality : Checks.requireNonNull(QualityVendor).getSelectCap().getOptionList()) {
            final Option outputQualityMenu = new Option(getOutputQualityLabel(context, outputQuality));
            quality.add(outputQualityMenu);

            if (null != cloudJobTicket) {
                CJT.VendorTicketItem QualityTicket = GcpDescHelper.getVendorTicketItem(cloudJobTicket.getPrint().getVendorTicketItemList(), "PageOutputQuality");
                if(QualityTicket != null) {
                    if (QualityTicket.getValue().equals(outputQuality.getValue())) {
                        selectOutputQuality.setCurrentOption(outputQualityMenu);
                    }
                }
            }
            if(outputQuality.getIsDefault()) {
                DefaultOutputQuality = outputQualityMenu;
            }
        }
        if (!quality.isEmpty()) {
            // 2.Get Print Ticket and  Seting default
            if (cloudJobTicket == null || selectOutputQuality.getCurrentOption() == null) {
                if (null != DefaultOutputQuality) {
                    selectOutputQuality.setCurrentOption(DefaultOutputQuality);
                } else {
                    selectOutputQuality.setCurrentOption(quality.get(0));
                }
            }
            selectOutputQuality.setOptions(quality);
            capabilitiesList.add(selectOutputQuality);
        }

        // FitToPage
        SelectCaps fitToPage = new SelectCaps();
        fitToPage.setId(34);
        fitToPage.setTitleName(context.getString(2131624705));
        fitToPage.setDialogTitle(context.getString(2131624705));

        List<Option> fitToPageOptions = new ArrayList<>();
        Option fitToPageCurrentOption = null;
        for (CDD.FitToPage.Option fitToPageOption : printerDescriptionSection.getFitToPage().getOptionList()) {
            final Option mateMenu = new Option(getFitToPageTypeLabel(context, fitToPageOption));
            fitToPageOptions.add(mateMenu);
            if (cloudJobTicket != null) {
                if (cloudJobTicket.getPrint().getFitToPage().getType().equals(fitToPageOption.getType())) {
                    fitToPageCurrentOption = mateMenu;
                    fitToPage.setCurrentOption(mateMenu);
                }
            }
        }
        if (!fitToPageOptions.isEmpty()) {
            if (cloudJobTicket == null || fitToPageCurrentOption == null) {
                if (!fitToPageOptions.isEmpty()) {
                    fitToPageCurrentOption = fitToPageOptions.get(0);
                    fitToPage.setCurrentOption(fitToPageOptions.get(0));
                }
            }

            fitToPage.setOptions(fitToPageOptions);
            capabilitiesList.add(fitToPage);
        }

        // Excel印刷方法(拡大/縮小) Xls_Fit_to_page
        SelectCaps xlsFitToPage = new SelectCaps();
        xlsFitToPage.setId(35);
        xlsFitToPage.setTitleName(context.getString(2131624722));//拡大/縮小
        xlsFitToPage.setDialogTitle(context.getString(2131624722));
        List<Option> xlsPageFitToPageOption = new ArrayList<Option>();
        Option xlsPageFitToPageDefaultOption = null;
        CDD.VendorCapability xlsPageFitToPageVendor = GcpDescHelper.getVendorCapability(printerDescriptionSection.getVendorCapabilityList(), "Xls_Fit_to_page");
        if (xlsPageFitToPageVendor != null) {
            for (CDD.SelectCapability.Option xlsPageFitToPage :  Checks.requireNonNull(xlsPageFitToPageVendor).getSelectCap().getOptionList()) {
                final Option menuOption = new Option(getFitToPageLabel(context, xlsPageFitToPage));
                xlsPageFitToPageOption.add(menuOption);

                if (cloudJobTicket != null) {
                    CJT.VendorTicketItem xlsPageFitToPageItem = GcpDescHelper.getVendorTicketItem(cloudJobTicket.getPrint().getVendorTicketItemList(), "Xls_Fit_to_page");
                    if(xlsPageFitToPageItem != null) {
                        if(xlsPageFitToPage.getValue().equals(xlsPageFitToPageItem.getValue())) {
                            xlsFitToPage.setCurrentOption(menuOption);
                        }
                    }
                }
                if (xlsPageFitToPage.getIsDefault()) {
                    xlsPageFitToPageDefaultOption = menuOption;
                }
            }

            if (!xlsPageFitToPageOption.isEmpty()) {
                if (cloudJobTicket == null|| xlsFitToPage.getCurrentOption() == null) {
                    if(xlsPageFitToPageDefaultOption != null) {
                        xlsFitToPage.setCurrentOption(xlsPageFitToPageDefaultOption);
                    } else {
                        xlsFitToPage.setCurrentOption(xlsPageFitToPageOption.get(0));
                    }
                }
                xlsFitToPage.setOptions(xlsPageFitToPageOption);
                xlsFitToPage.setIsVisible(true);
                capabilitiesList.add(xlsFitToPage);
            }
        }

        // Excel印刷方法(印刷の向き) Xls_Page_orientation
        SelectCaps xlsPageOrientation = new SelectCaps();
        xlsPageOrientation.setId(36);
        xlsPageOrientation.setTitleName(context.getString(2131624720));//印刷の向き
        xlsPageOrientation.setDialogTitle(context.getString(2131624720));
        List<Option> xlsPageOrientationOption = new ArrayList<Option>();
        Option xlsPageOrientationDefaultOption = null;
        CDD.VendorCapability xlsPageOrientationVendor = GcpDescHelper.getVendorCapability(printerDescriptionSection.getVendorCapabilityList(), "Xls_Page_orientation");
        if (xlsPageOrientationVendor != null) {
            for (CDD.SelectCapability.Option xlsPageOrientationDesc :  Checks.requireNonNull(xlsPageOrientationVendor).getSelectCap().getOptionList()) {
                final Option menuOption = new Option(getXlsPageOrientationLabel(context, xlsPageOrientationDesc));
                xlsPageOrientationOption.add(menuOption);

                if (cloudJobTicket != null) {
                    CJT.VendorTicketItem xlsPageOrientationTicket = GcpDescHelper.getVendorTicketItem(cloudJobTicket.getPrint().getVendorTicketItemList(), "Xls_Page_orientation");
                    if(xlsPageOrientationTicket != null) {
                        if(xlsPageOrientationDesc.getValue().equals(xlsPageOrientationTicket.getValue())) {
                            xlsPageOrientation.setCurrentOption(menuOption);
                        }
                    }
                }
                if (xlsPageOrientationDesc.getIsDefault()) {
                    xlsPageOrientationDefaultOption = menuOption;
                }
            }

            if (!xlsPageOrientationOption.isEmpty()) {
                if (cloudJobTicket == null|| xlsPageOrientation.getCurrentOption() == null) {
                    if(xlsPageOrientationDefaultOption != null) {
                        xlsPageOrientation.setCurrentOption(xlsPageOrientationDefaultOption);
                    } else {
                        xlsPageOrientation.setCurrentOption(xlsPageOrientationOption.get(0));
                    }
                }
                xlsPageOrientation.setOptions(xlsPageOrientationOption);
                xlsPageOrientation.setIsVisible(true);
                capabilitiesList.add(xlsPageOrientation);
            }
        }

        // 印刷の向き PageOrientation
        SelectCaps pageOrientation = new SelectCaps();
        pageOrientation.setId(33);
        pageOrientation.setTitleName(context.getString(2131624704));//印刷の向き
        pageOrientation.setDialogTitle(context.getString(2131624704));

        List<Option> pageOrientationOptions = new ArrayList<>();
        Option pageOrientationCurrentOption = null;
        for (CDD.PageOrientation.Option pageOrientationOption : printerDescriptionSection.getPageOrientation().getOptionList()) {
            final Option mateMenu = new Option(getPageOrientationLabel(context, pageOrientationOption));
            pageOrientationOptions.add(mateMenu);
            if (cloudJobTicket != null) {
                if (cloudJobTicket.getPrint().getPageOrientation().getType().equals(pageOrientationOption.getType())) {
                    pageOrientationCurrentOption = mateMenu;
                    pageOrientation.setCurrentOption(mateMenu);
                }
            }
        }
        if (!pageOrientationOptions.isEmpty()) {
            if (cloudJobTicket == null || pageOrientationCurrentOption == null) {
                pageOrientationCurrentOption = pageOrientationOptions.get(0);
                pageOrientation.setCurrentOption(pageOrientationOptions.get(0));
            }

            pageOrientation.setOptions(pageOrientationOptions);
            capabilitiesList.add(pageOrientation);
        }

        // 給紙元 Input_Tray_unit
        SelectCaps selectInputTray = new SelectCaps();
        selectInputTray.setId(37);
        selectInputTray.setTitleName(context.getString(2131624889)); // 給紙元
        selectInputTray.setDialogTitle(context.getString(2131624889));
        List<Option> selectInputTrays = new ArrayList<>();
        Option selectInputTrayDefaultOption = null;
        CDD.VendorCapability selectInputTrayVender = GcpDescHelper.getVendorCapability(printerDescriptionSection.getVendorCapabilityList(), "Input_Tray_unit");
        if (selectInputTrayVender != null) {
            for (CDD.SelectCapability.Option selectInputTrayCap : Checks.requireNonNull(selectInputTrayVender).getSelectCap().getOptionList()) {
                final Option menuOption = new Option(getInputTrayLabel(context, selectInputTrayCap));
                selectInputTrays.add(menuOption);

                if (null != cloudJobTicket) {
                    CJT.VendorTicketItem selectInputTrayItem = GcpDescHelper.getVendorTicketItem(cloudJobTicket.getPrint().getVendorTicketItemList(), "Input_Tray_unit");
                    if (selectInputTrayItem != null) {
                        if (selectInputTrayCap.getValue().equals(selectInputTrayItem.getValue())) {
                            selectInputTray.setCurrentOption(menuOption);
                        }
                    }
                }
                if (selectInputTrayCap.getIsDefault()) {
                    selectInputTrayDefaultOption = menuOption;
                }
            }

            if (!selectInputTrays.isEmpty()) {
                if(cloudJobTicket == null || selectInputTray.getCurrentOption() == null) {
                    if (selectInputTrayDefaultOption != null) {
                        selectInputTray.setCurrentOption(selectInputTrayDefaultOption);
                    } else {
                        selectInputTray.setCurrentOption(selectInputTrays.get(0));
                    }
                }
                selectInputTray.setOptions(selectInputTrays);
                selectInputTray.setIsVisible(true);
                capabilitiesList.add(selectInputTray);
            }
        }

        // PDFデータ処理 pdf_convert_mode
        capabilitiesList = addPdfConvertCapability(context, printerDescriptionSection, cloudJobTicket, capabilitiesList);

        // 排紙先 Output_Bin_unit
        SelectCaps selectOutputTray = new SelectCaps();
        selectOutputTray.setId(38);
        selectOutputTray.setTitleName(context.getString(2131624892)); // 排紙先
        selectOutputTray.setDialogTitle(context.getString(2131624892));
        List<Option> selectOutputTrays = new ArrayList<>();
        Option selectOutputTrayDefaultOption = null;
        CDD.VendorCapability selectOutputTrayVender = GcpDescHelper.getVendorCapability(printerDescriptionSection.getVendorCapabilityList(), "Output_Bin_unit");
        if (selectOutputTrayVender != null) {
            for (CDD.SelectCapability.Option selectOutputTrayCap : Checks.requireNonNull(selectOutputTrayVender).getSelectCap().getOptionList()) {
                final Option menuOption = new Option(getOutputBinLabel(context, selectOutputTrayCap));
                selectOutputTrays.add(menuOption);

                if (null != cloudJobTicket) {
                    CJT.VendorTicketItem selectOutputTrayItem = GcpDescHelper.getVendorTicketItem(cloudJobTicket.getPrint().getVendorTicketItemList(), "Output_Bin_unit");
                    if (selectOutputTrayItem != null) {
                        if (selectOutputTrayCap.getValue().equals(selectOutputTrayItem.getValue())) {
                            selectOutputTray.setCurrentOption(menuOption);
                        }
                    }
                }
                if (selectOutputTrayCap.getIsDefault()) {
                    selectOutputTrayDefaultOption = menuOption;
                }
            }

            if (!selectOutputTrays.isEmpty()) {
                if(cloudJobTicket == null || selectOutputTray.getCurrentOption() == null) {
                    if (selectOutputTrayDefaultOption != null) {
                        selectOutputTray.setCurrentOption(selectOutputTrayDefaultOption);
                    } else {
                        selectOutputTray.setCurrentOption(selectOutputTrays.get(0));
                    }
                }
                selectOutputTray.setOptions(selectOutputTrays);
                selectOutputTray.setIsVisible(true);
                capabilitiesList.add(selectOutputTray);
            }

        }

        // StdTrayWhenFull Boolean
        TypedValueCaps selectStdTrayWhenFull = new TypedValueCaps();
        selectStdTrayWhenFull.setId(39);
        selectStdTrayWhenFull.setTitleName(context.getString(2131624896));

        CDD.VendorCapability stdTrayWhenFullVender = GcpDescHelper.getVendorCapability(printerDescriptionSection.getVendorCapabilityList(), "Use_StdTray_When_Full");
        if (null != cloudJobTicket) {
            CJT.VendorTicketItem StdTrayWhenFullTicketItem = GcpDescHelper.getVendorTicketItem(cloudJobTicket.getPrint().getVendorTicketItemList(), "Use_StdTray_When_Full");
            if (stdTrayWhenFullVender != null) {
                if (StdTrayWhenFullTicketItem != null) {
                     selectStdTrayWhenFull.setMUseStdTrayWhenFull(Boolean.valueOf(StdTrayWhenFullTicketItem.getValue()));
                } else {
                    selectStdTrayWhenFull.setMUseStdTrayWhenFull(false);
                }
                capabilitiesList.add(selectStdTrayWhenFull);
            }
        }


        // CDLabelCopy Boolean
        TypedValueCaps selectCDLabelCopy = new TypedValueCaps();
        selectCDLabelCopy.setId(42);
        selectCDLabelCopy.setTitleName(context.getString(2131624884));

        CDD.VendorCapability cDLabelCopyVender = GcpDescHelper.getVendorCapability(printerDescriptionSection.getVendorCapabilityList(), "CDLabelCopy");
        if (null != cloudJobTicket) {
            CJT.VendorTicketItem cDLabelCopyTicketItem = GcpDescHelper.getVendorTicketItem(cloudJobTicket.getPrint().getVendorTicketItemList(), "CDLabelCopy");
            if (cDLabelCopyVender != null) {
                if (cDLabelCopyTicketItem != null) {
                    selectCDLabelCopy.setMUseStdTrayWhenFull(Boolean.valueOf(cDLabelCopyTicketItem.getValue()));
                } else {
                    selectCDLabelCopy.setMUseStdTrayWhenFull(false);
                }
                capabilitiesList.add(selectCDLabelCopy);
            }
        }

        // CDレーベル印刷品質 CDLabelPrintQuality
        SelectCaps paperThickness = new SelectCaps();
        paperThickness.setId(43);
        paperThickness.setTitleName(context.getString(2131624885));
        paperThickness.setDialogTitle(context.getString(2131624885));
        List<Option> paperThicknessOptions = new ArrayList<>();
        Option paperThicknessDefualtOption = null;
        CDD.VendorCapability paperThicknessVender = GcpDescHelper.getVendorCapability(printerDescriptionSection.getVendorCapabilityList(), "CDLabelPrintQuality");
        if (paperThicknessVender != null) {
            for (CDD.SelectCapability.Option paperThicknessCap : Checks.requireNonNull(paperThicknessVender).getSelectCap().getOptionList()) {
                final Option menuOption = new Option(getCdLabelQualityLabel(context, paperThicknessCap));
                paperThicknessOptions.add(menuOption);

                if (null != cloudJobTicket) {
                    CJT.VendorTicketItem paperThicknessTicketItem = GcpDescHelper.getVendorTicketItem(cloudJobTicket.getPrint().getVendorTicketItemList(), "CDLabelPrintQuality");

                    if (paperThicknessTicketItem != null) {
                        if (paperThicknessCap.getValue().equals(paperThicknessTicketItem.getValue())) {
                            paperThickness.setCurrentOption(menuOption);
                        }
                    }
                }
                if (paperThicknessCap.getIsDefault()) {
                    paperThicknessDefualtOption = menuOption;
                }
            }

            if (!paperThicknessOptions.isEmpty()) {
                if (cloudJobTicket == null || paperThickness.getCurrentOption() == null) {
                    if (paperThicknessDefualtOption != null) {
                        paperThickness.setCurrentOption(paperThicknessDefualtOption);
                    } else
                        paperThickness.setCurrentOption(paperThicknessOptions.get(0));
                }
                paperThickness.setOptions(paperThicknessOptions);
                paperThickness.setIsVisible(true);
                capabilitiesList.add(paperThickness);
            }
        }

        return capabilitiesList;
    }


    public static ArrayList<Capabilities> buildNin1Capabilities(final Context context, PageRenderer.PrintOptions printOptions) {
        ArrayList<Capabilities> capabilitiesList = new ArrayList<Capabilities>();

        SelectCaps numberOfPagesCaps = new SelectCaps();
        numberOfPagesCaps.setId(28);
        numberOfPagesCaps.setTitleName("Nin1");
        numberOfPagesCaps.setDialogTitle("Select Nin1");
        List<Option> numberOfPagesOptions = new ArrayList<>();
        Option copiesOption = null;
        List<Integer> nInNumbers = Arrays.asList(1, 2, 4);

        for (Integer nins: nInNumbers) {
            final Option menuOption = new Option(getNin1Label(context, nins));
            numberOfPagesOptions.add(menuOption);
            if (printOptions.getPagesPerSheet() == nins) {
                copiesOption = menuOption;
                numberOfPagesCaps.setCurrentOption(menuOption);
            }
        }

        if (null == copiesOption && numberOfPagesOptions.size() > 0) {
            numberOfPagesCaps.setCurrentOption(numberOfPagesOptions.get(0));
        }
        numberOfPagesCaps.setOptions(numberOfPagesOptions);
        capabilitiesList.add(numberOfPagesCaps);

        return capabilitiesList;
    }
    /** スキャン設定(用紙サイズ・カラー・両面・CDレーベルコピー)の項目一覧を生成する*/
    public static List<Capabilities> buildScannerCapabilities(final Context context, CDD.ScannerDescriptionSection scannerDescriptionSection, CJT.CloudJobTicket cloudJobTicket) {
        List<Capabilities> capabilitiesList = new ArrayList<Capabilities>();
        
        // 用紙サイズ スキャン用 ScanMediaSize
        SelectCaps scanMediaSizeSelectCaps = new SelectCaps();
        scanMediaSizeSelectCaps.setId(10);
        scanMediaSizeSelectCaps.setTitleName(context.getString(2131624807));//用紙サイズ
        scanMediaSizeSelectCaps.setDialogTitle(context.getString(2131624807));
        List<Option> mediaSizeOptions = new ArrayList<>();
        Option mediaSizeCurrentOption = null;
        // 1.Get Paper Size List
        for (CDD.MediaSize.Option mediaSizeOprion: scannerDescriptionSection.getSize().getOptionList()) {
            final Option menuOption = new Option(getMediaSizeLabel(context, mediaSizeOprion));
            mediaSizeOptions.add(menuOption);
            if (null != cloudJobTicket) {
                if (cloudJobTicket.getScan().getMediaSize().getHeightMicrons() == mediaSizeOprion.getHeightMicrons()
                    && cloudJobTicket.getScan().getMediaSize().getWidthMicrons() == mediaSizeOprion.getWidthMicrons()) {
                    mediaSizeCurrentOption = menuOption;
                    scanMediaSizeSelectCaps.setCurrentOption(menuOption);
                }
            }
        }

        // 2.Get Print Ticket and  Seting default
        if (!mediaSizeOptions.isEmpty()) {
            if (cloudJobTicket == null || mediaSizeCurrentOption == null) {
                scanMediaSizeSelectCaps.setCurrentOption(mediaSizeOptions.get(0));
            }
            scanMediaSizeSelectCaps.setOptions(mediaSizeOptions);
            capabilitiesList.add(scanMediaSizeSelectCaps);
        }

        // スキャンカラー ScanImageType
        SelectCaps colorType = new SelectCaps();
        colorType.setId(12);
        if (context instanceof CopyMainActivity) {
            colorType.setTitleName(context.getString(2131624126));
        } else {
            colorType.setTitleName(context.getString(2131624894));
        }
        colorType.setTitleName(context.getString(2131624894));
        colorType.setDialogTitle(context.getString(2131624823));
        List<Option> colorOptions = new ArrayList<>();
        Option scanDuplexTypeDefaultOption = null;
        Option mainMenuObjectType = null;
        Option colorCurrentOption = null;
        for (CDD.Color.Option imageOption: scannerDescriptionSection.getColor().getOptionList()) {
            final Option mainMenuType = new Option(getColorVendorLabel(context, imageOption));
            colorOptions.add(mainMenuType);
            if (null != cloudJobTicket) {
                if (cloudJobTicket.getScan().getColor().getVendorId().equals(imageOption.getVendorId())) {
                    colorCurrentOption = mainMenuType;
                    colorType.setCurrentOption(colorCurrentOption);
                }
            }
            if (imageOption.getIsDefault()) {
                mainMenuObjectType = mainMenuType;
            }
        }

        if (!colorOptions.isEmpty()) {
            // 2.Get Print Ticket and  Seting default
            if (cloudJobTicket == null || colorType.getCurrentOption() == null) {
                if (mainMenuObjectType != null) {
                    colorCurrentOption = mainMenuObjectType;
                    colorType.setCurrentOption(mainMenuObjectType);
                } else {
                    if(colorOptions.size() > 0) {
                        colorType.setCurrentOption(colorOptions.get(0));
                    }
                }
            }
            colorType.setOptions(colorOptions);
            capabilitiesList.add(colorType);
        }

        // 片面/両面 Duplex
        SelectCaps scanDuplexType = new SelectCaps();
        scanDuplexType.setId(11);
        if (context instanceof CopyMainActivity) {
            scanDuplexType.setTitleName(context.getString(2131624125));
        } else {
            scanDuplexType.setTitleName(context.getString(2131625442));
        }
        scanDuplexType.setTitleName(context.getString(2131625442));

        scanDuplexType.setDialogTitle(context.getString(2131625442));
        List<Option> scanDuplexTypeOptions = new ArrayList<>();
        Option scanDuplexTypeCurrentOption = null;

        for (CDD.Duplex.Option scanDuplexTypeOption : scannerDescriptionSection.getDuplex().getOptionList() ){
            final Option typeMenuOption = new Option(getDuplexLabel(context, scanDuplexTypeOption));
            scanDuplexTypeOptions.add(typeMenuOption);
            if (null != cloudJobTicket) {
                if (cloudJobTicket.getScan().getDuplex().getType().name().equals(scanDuplexTypeOption.getType().name())) {
                    scanDuplexTypeCurrentOption = typeMenuOption;
                    scanDuplexType.setCurrentOption(scanDuplexTypeCurrentOption);
                }
            }
            if (scanDuplexTypeOption.getIsDefault()) {
                scanDuplexTypeDefaultOption = typeMenuOption;
            }
        }

        if (!scanDuplexTypeOptions.isEmpty()) {
            // 2.Get Scan ticket and  Set default
            if (cloudJobTicket == null || scanDuplexType.getCurrentOption() == null) {
                if (scanDuplexTypeDefaultOption != null) {
                    scanDuplexTypeCurrentOption = scanDuplexTypeDefaultOption;
                    scanDuplexType.setCurrentOption(scanDuplexTypeDefaultOption);
                } else {
                    scanDuplexTypeCurrentOption = scanDuplexTypeOptions.get(0);
                    scanDuplexType.setCurrentOption(scanDuplexTypeOptions.get(0));
                }
            }

            scanDuplexType.setOptions(scanDuplexTypeOptions);
            capabilitiesList.add(scanDuplexType);
        }

        // CDLabelCopy Boolean
        TypedValueCaps scanCDLabelCopy = new TypedValueCaps();
        scanCDLabelCopy.setId(42);
        scanCDLabelCopy.setTitleName(context.getString(2131624884));

        if (null != cloudJobTicket) {
            CJT.VendorTicketItem scancDLabelCopyTicketItem = GcpDescHelper.getVendorTicketItem(cloudJobTicket.getScan().getVendorTicketItemList(), "CDLabelCopy");
            if (scancDLabelCopyTicketItem != null) {
                scanCDLabelCopy.setMUseStdTrayWhenFull(Boolean.valueOf(scancDLabelCopyTicketItem.getValue()));
            } else {
                scanCDLabelCopy.setMUseStdTrayWhenFull(false);
            }
            capabilitiesList.add(scanCDLabelCopy);
        }

        return capabilitiesList;
    }

    /**
     * PDFデータ処理 pdf_convert_mode
     */
    public static ArrayList<Capabilities> addPdfConvertCapability(final Context context, CDD.PrinterDescriptionSection printerDescriptionSection, CJT.CloudJobTicket cloudJobTicket, ArrayList<Capabilities> capabilitiesList) {

        SelectCaps pdfConvertMode = new SelectCaps();
        pdfConvertMode.setId(41);
        pdfConvertMode.setTitleName(context.getString(2131624708));  //"PDFデータ処理"
        pdfConvertMode.setDialogTitle(context.getString(2131624708));
        List<Option> optionList = new ArrayList<>();
        Option defaultOption = null;

        CDD.VendorCapability pdfModeVender = GcpDescHelper.getVendorCapability(printerDescriptionSection.getVendorCapabilityList(), "pdf_convert_mode");
        if (pdfModeVender != null) {
            for (CDD.SelectCapability.Option pdfModeCap : Checks.requireNonNull(pdfModeVender).getSelectCap().getOptionList()) {
                final Option menuOption = new Option(getPdfConvertModeLabel(context, pdfModeCap));
                optionList.add(menuOption);
                if (cloudJobTicket != null) {
                    CJT.VendorTicketItem vendorTicketItem = GcpDescHelper.getVendorTicketItem(cloudJobTicket.getPrint().getVendorTicketItemList(), "pdf_convert_mode");

                    if (vendorTicketItem != null) {
                        // チケットの値が表示名の場合は Cloud/Local に読み替える
                        String value = vendorTicketItem.getValue();
                        if (context.getString(2131625360).equals(vendorTicketItem.getValue())) {
                            value = "Cloud";
                        } else if (context.getString(2131625361).equals(vendorTicketItem.getValue())) {
                            value = "Local";
                        }
                        if (pdfModeCap.getValue().equals(value)) {
                            pdfConvertMode.setCurrentOption(menuOption);
                        }
                    }
                }
                if (pdfModeCap.getIsDefault()) {
                    defaultOption = menuOption;
                }
            }
            if (!optionList.isEmpty()) {
                if (cloudJobTicket == null || pdfConvertMode.getCurrentOption() == null) {
                    if (defaultOption != null) {
                        pdfConvertMode.setCurrentOption(defaultOption);
                    } else {
                        pdfConvertMode.setCurrentOption(optionList.get(0));
                    }
                }

                pdfConvertMode.setOptions(optionList);
                pdfConvertMode.setIsVisible(true);
                capabilitiesList.add(pdfConvertMode);
            }
        }

        return capabilitiesList;
    }

    public static void addInputTrayCapability(List<Capabilities> capabilitiesList, IConnector connector, Context context, CJT.CloudJobTicket cloudJobTicket) {
        if (connector == null || connector.getDevice() == null || connector.getDevice().printer == null) { return; }
        if (null == connector.getDevice().printer.capabilities) { return; }
        if (null == connector.getDevice().printer.capabilities.skipTrayConstraint) { return; }
        if (!DeviceTypeUtil.isSkipTray3Bin(connector)) { return; }
        final List<PaperFeedingTray> feedingTrays = connector.getDevice().printer.capabilities.skipTrayConstraint.getFeedingTrays();
        if (null == feedingTrays || feedingTrays.size() == 0) { return; }
        String feedingTrayName = "Auto";
        if (null == cloudJobTicket || null == cloudJobTicket.getPrint() || null == cloudJobTicket.getPrint().getVendorTicketItemList() || cloudJobTicket.getPrint().getVendorTicketItemList().size() == 0) {
            feedingTrayName = "Auto";
        } else {
            for (CJT.VendorTicketItem vitem : cloudJobTicket.getPrint().getVendorTicketItemList()) {
                if ("Input_Tray_unit".equals(vitem.getId())) {
                    feedingTrayName = vitem.getValue();
                    break;
                }
                feedingTrayName = "";
            }
        }
        if (TextUtils.isEmpty(feedingTrayName)) { feedingTrayName = "Auto"; }
        for (Capabilities capabilit : capabilitiesList) {
            if (37 != capabilit.getId()) { continue; }
            SelectCaps selectInputTray = (SelectCaps) capabilit;
            selectInputTray.setIsVisible(true);
            List<Option> selectInputTrays = new ArrayList<>();
            for (PaperFeedingTray feedingTray : feedingTrays) {
                String feedingTrayNo = getTrayName(feedingTray);
                if (TextUtils.isEmpty(feedingTrayNo)) { continue; }
                String feedingTrayLabel = getTrayLabel(context, feedingTrayNo);
                if (TextUtils.isEmpty(feedingTrayLabel) || "Unknown Input Tray".equals(feedingTrayLabel)) { continue; }
                String defaultTrayLabel = getTrayLabel(context, feedingTrayName);
                if (TextUtils.isEmpty(defaultTrayLabel) || "Unknown Input Tray".equals(defaultTrayLabel)) {
                    defaultTrayLabel = context.getString(2131624840);
                }
                final Option listOption = new Option(feedingTrayLabel);
                selectInputTrays.add(listOption);
                if (defaultTrayLabel.equals(feedingTrayLabel)) {
                    selectInputTray.setCurrentOption(listOption);
                }
            }
            selectInputTray.setOptions(selectInputTrays);
            break;
        }
    }

    public static void hidePageOutputQualityIfNeeded(List<Capabilities> capabilitiesList, IConnector connector) {
        if (DeviceTypeUtil.isSingleOutputLaser(connector)) {
            for (Capabilities capabilit : capabilitiesList) {
                if (24 != capabilit.getId()) { continue; }
                capabilit.setIsVisible(false);
                break;
            }
        }
    }

    private static boolean containsOptionName (List<Option> optionList, Option option) {
        for (Option listOption : optionList) {
            if (listOption.getName() != null && listOption.getName().equals(option.getName())) {
                return true;
            }
        }
        return false;
    }

    /** FAX印刷設定の項目一覧からチケットを生成する*/
    public static CJT.CloudJobTicket fromFaxPrintCapabilities(CDD.PrinterDescriptionSection printerDescriptionSection, List<Capabilities> capabilitiesList) {
        CJT.CloudJobTicket cloudJobTicket = CJT.CloudJobTicket.getDefaultInstance();
        for (Capabilities capabilities : capabilitiesList) {
            if (capabilities.getId() == 10) {
                SelectCaps selectCaps = (SelectCaps) capabilities;
                List<Option> optionList = selectCaps.getOptions();
                Option currentOption = selectCaps.getCurrentOption();
                // 現在の選択肢の位置を探す
                int optionIndex;
                for (optionIndex = 0; optionIndex < optionList.size() && optionList.get(optionIndex) != currentOption; optionIndex++) { }
                if (optionIndex == optionList.size()) {
                    for (optionIndex = 0; optionIndex < optionList.size() && !optionList.get(optionIndex).getName().equals(currentOption.getName()); optionIndex++) { }
                }
                CDD.MediaSize.Option mediaSizeOption = printerDescriptionSection.getMediaSize().getOption(optionIndex);
                CJT.CloudJobTicket.Builder builder = cloudJobTicket.toBuilder();
                builder.getPrintBuilder().getMediaSizeBuilder().setWidthMicrons(mediaSizeOption.getWidthMicrons())
                        .setHeightMicrons(mediaSizeOption.getHeightMicrons());
                cloudJobTicket = builder.build();
            } else if (capabilities.getId() == 25) {
                SelectCaps selectCaps = (SelectCaps) capabilities;
                List<Option> optionList = selectCaps.getOptions();
                Option currentOption = selectCaps.getCurrentOption();
                int optionIndex;
                for (optionIndex = 0; optionIndex < optionList.size() && !optionList.get(optionIndex).getName().equals(currentOption.getName()); optionIndex++) { }
                CDD.Dpi.Option dpiOption = printerDescriptionSection.getDpi().getOption(optionIndex);
                CJT.CloudJobTicket.Builder builder = cloudJobTicket.toBuilder();
                builder.getPrintBuilder().getDpiBuilder().setHorizontalDpi(dpiOption.getHorizontalDpi())
                        .setVerticalDpi(dpiOption.getVerticalDpi()).setVendorId(dpiOption.getVendorId());
                cloudJobTicket = builder.build();
            } else if (capabilities.getId() == 41) {
                SelectCaps selectCaps = (SelectCaps) capabilities;
                List<Option> optionList = selectCaps.getOptions();
                Option currentOption = selectCaps.getCurrentOption();
                int optionIndex;
                for (optionIndex = 0; optionIndex < optionList.size() && !optionList.get(optionIndex).getName().equals(currentOption.getName()); optionIndex++) { }
                try {
                    CDD.SelectCapability.Option pdfModeOption = Checks.requireNonNull(GcpDescHelper.getVendorCapability(printerDescriptionSection.getVendorCapabilityList(), "pdf_convert_mode")).getSelectCap().getOption(optionIndex);
                    CJT.CloudJobTicket.Builder builder = cloudJobTicket.toBuilder();
                    builder.getPrintBuilder().addVendorTicketItemBuilder().setId("pdf_convert_mode").setValue(pdfModeOption.getValue());
                    cloudJobTicket = builder.build();
                } catch (NullPointerException e) {
                    AppLog.logException("SettingUtility", String.format("fromPrintCapabilities() ticket build failed with %s !", "pdf_convert_mode"), e);
                }
            }
        }
        return Checks.checkNotNull(cloudJobTicket, "fromFaxPrintCapabilities build failed");
    }

    /** 印刷設定の項目一覧からチケットを生成する*/
    public static CJT.CloudJobTicket fromPrintCapabilities(CDD.PrinterDescriptionSection printerDescriptionSection, List<Capabilities> capabilitiesList) {
        CJT.CloudJobTicket cloudJobTicket = CJT.CloudJobTicket.getDefaultInstance();
        for (Capabilities capabilities : capabilitiesList) {
            if (capabilities.getId() == 10) {
                SelectCaps selectCaps = (SelectCaps) capabilities;
                List<Option> optionList = selectCaps.getOptions();
                Option currentOption = selectCaps.getCurrentOption();
                // 現在の選択肢の位置を探す
                int optionIndex;
                for (optionIndex = 0; optionIndex < optionList.size() && optionList.get(optionIndex) != currentOption; optionIndex++) { }
                if (optionIndex == optionList.size()) {
                    for (optionIndex = 0; optionIndex < optionList.size() && !optionList.get(optionIndex).getName().equals(currentOption.getName()); optionIndex++) { }
                }
                try {
                    CDD.MediaSize.Option mediaSizeOption = printerDescriptionSection.getMediaSize().getOption(optionIndex);
                    CJT.CloudJobTicket.Builder builder = cloudJobTicket.toBuilder();
                    builder.getPrintBuilder().getMediaSizeBuilder().setWidthMicrons(mediaSizeOption.getWidthMicrons())
                            .setHeightMicrons(mediaSizeOption.getHeightMicrons());
                    cloudJobTicket = builder.build();
                } catch (IndexOutOfBoundsException e) {
                    AppLog.logException("SettingUtility", "fromPrintCapabilities() ticket build failed with MediaSize!", e);
                }
            } else if (capabilities.getId() == 22) {
                NumberCaps numberCaps = (NumberCaps) capabilities;
                CJT.CloudJobTicket.Builder builder = cloudJobTicket.toBuilder();
                builder.getPrintBuilder().getCopiesBuilder().setCopies(numberCaps.getCurrentValue());
                cloudJobTicket = builder.build();
            } else if (capabilities.getId() == 11) {
                SelectCaps selectCaps = (SelectCaps) capabilities;
                List<Option> optionList = selectCaps.getOptions();
                Option currentOption = selectCaps.getCurrentOption();
                int optionIndex;
                for (optionIndex = 0; optionIndex < optionList.size() && !optionList.get(optionIndex).getName().equals(currentOption.getName()); optionIndex++) { }
                try {
                    CDD.Duplex.Option duplexOption = printerDescriptionSection.getDuplex().getOption(optionIndex);
                    CJT.CloudJobTicket.Builder builder = cloudJobTicket.toBuilder();
                    builder.getPrintBuilder().getDuplexBuilder().setType(duplexOption.getType());
                    cloudJobTicket = builder.build();
                } catch (IndexOutOfBoundsException e) {
                    AppLog.logException("SettingUtility", "fromPrintCapabilities() ticket build failed with Duplex!", e);
                }
            } else if (capabilities.getId() == 23) {
                SelectCaps selectCaps = (SelectCaps) capabilities;
                List<Option> optionList = selectCaps.getOptions();
                Option currentOption = selectCaps.getCurrentOption();
                int optionIndex;
                for (optionIndex = 0; optionIndex < optionList.size() && !optionList.get(optionIndex).getName().equals(currentOption.getName()); optionIndex++) { }
                try {
                    CDD.Color.Option colorOption = printerDescriptionSection.getColor().getOption(optionIndex);
                    CJT.CloudJobTicket.Builder builder = cloudJobTicket.toBuilder();
                    builder.getPrintBuilder().getColorBuilder().setType(colorOption.getType());
                    cloudJobTicket = builder.build();
                } catch (IndexOutOfBoundsException e) {
                    AppLog.logException("SettingUtility", "fromPrintCapabilities() ticket build failed with Color!", e);
                }
            } else if (capabilities.getId() == 24) {
                SelectCaps selectCaps = (SelectCaps) capabilities;
                List<Option> optionList = selectCaps.getOptions();
                Option currentOption = selectCaps.getCurrentOption();
                int optionIndex;
                for (optionIndex = 0; optionIndex < optionList.size() && !optionList.get(optionIndex).getName().equals(currentOption.getName()); optionIndex++) { }
                List<CDD.VendorCapability> vendorCapabilityList = printerDescriptionSection.getVendorCapabilityList();
                if (vendorCapabilityList == null) {
                    AppLog.logMessage("\u7530\u6751",
                            "\u7530\u6751\u6bbf\uff1c\uff1c\u98db\u3076\u306e\u3067\u4eee\u5bfe\u5fdc\u3001vendorCapabilityList\u306a\u3044\u3068\u304d\u306b\u3069\u3046\u3059\u308b\u304b\u691c\u8a0e\u5bfe\u5fdc\u9858\u3044\u307e\u3059\u3002\u305d\u3082\u305d\u3082\u901a\u5e38NULL\u306e\u53ef\u80fd\u6027\u304c\u3042\u308b\u3068\u3053\u308d\u3067\u3000checkNotNull\u3000\u3084\u3063\u3066\u826f\u3044\u8a33\u306a\u3044\u3067\u3059\u3002");
                    vendorCapabilityList = new ArrayList<>();
                }
                CDD.SelectCapability.Option qualityOption = Checks.requireNonNull(GcpDescHelper.getVendorCapability(vendorCapabilityList, Checks.requireNonNull("PageOutputQuality"))).getSelectCap().getOption(optionIndex);
                CJT.CloudJobTicket.Builder builder = cloudJobTicket.toBuilder();
                builder.getPrintBuilder().addVendorTicketItemBuilder().setId("PageOutputQuality").setValue(qualityOption.getValue());
                cloudJobTicket = builder.build();
            } else if (capabilities.getId() == 26) {
                SelectCaps selectCaps = (SelectCaps) capabilities;
                List<Option> optionList = selectCaps.getOptions();
                Option currentOption = selectCaps.getCurrentOption();
                int optionIndex;
                for (optionIndex = 0; optionIndex < optionList.size() && !optionList.get(optionIndex).getName().equals(currentOption.getName()); optionIndex++) { }
                try {
                    CDD.SelectCapability.Option mediaTypeOption = Checks.requireNonNull(GcpDescHelper.getVendorCapability(Checks.requireNonNull(printerDescriptionSection.getVendorCapabilityList()),
                            Checks.requireNonNull("PageMediaType"))).getSelectCap().getOption(optionIndex);
                    CJT.CloudJobTicket.Builder builder = cloudJobTicket.toBuilder();
                    builder.getPrintBuilder().addVendorTicketItemBuilder().setId("PageMediaType").setValue(mediaTypeOption.getValue());
                    cloudJobTicket = builder.build();
                } catch (NullPointerException e) {
                    AppLog.logMessage("\u7530\u6751",
                            "\u7530\u6751\u6bbf\uff1c\uff1c\u98db\u3076\u306e\u3067\u4eee\u5bfe\u5fdc(try\u3067\u4eee\u30ac\u30fc\u30c9)\u3001getVendorCapability\u306e\u623b\u308a\u5024\u306f Nullable \u306a\u306e\u306b\u3000checkNotNull\u3000\u3084\u3063\u3066\u826f\u3044\u8a33\u306a\u3044\u3067\u3059\u3002\u6b63\u3057\u3044\u5bfe\u5fdc\u3057\u305f\u3042\u3068\u3001try/catch\u9664\u53bb\u9858\u3044\u307e\u3059\u3002");
                    AppLog.logException("SettingUtility", String.format("fromPrintCapabilities() ticket build failed with %s !", "PageMediaType"), e);
                }
            } else if (capabilities.getId() == 29) {
                SelectCaps selectCaps = (SelectCaps) capabilities;
                List<Option> optionList = selectCaps.getOptions();
                Option currentOption = selectCaps.getCurrentOption();
                int optionIndex;
                for (optionIndex = 0; optionIndex < optionList.size() && !optionList.get(optionIndex).getName().equals(currentOption.getName()); optionIndex++) { }
                CDD.SelectCapability.Option pageLayoutOption = Checks.requireNonNull(GcpDescHelper.getVendorCapability(printerDescriptionSection.getVendorCapabilityList(), "PageLayout")).getSelectCap().getOption(optionIndex);
                CJT.CloudJobTicket.Builder builder = cloudJobTicket.toBuilder();
                builder.getPrintBuilder().addVendorTicketItemBuilder().setId("PageLayout").setValue(pageLayoutOption.getValue());
                cloudJobTicket = builder.build();
            } else if (capabilities.getId() == 36) {
                SelectCaps selectCaps = (SelectCaps) capabilities;
                List<Option> optionList = selectCaps.getOptions();
                Option currentOption = selectCaps.getCurrentOption();
                int optionIndex;
                for (optionIndex = 0; optionIndex < optionList.size() && !optionList.get(optionIndex).getName().equals(currentOption.getName()); optionIndex++) { }
                try {
                    CDD.SelectCapability.Option xlsOrientationOption = Checks.requireNonNull(GcpDescHelper.getVendorCapability(printerDescriptionSection.getVendorCapabilityList(), "Xls_Page_orientation")).getSelectCap().getOption(optionIndex);
                    CJT.CloudJobTicket.Builder builder = cloudJobTicket.toBuilder();
                    builder.getPrintBuilder().addVendorTicketItemBuilder().setId("Xls_Page_orientation").setValue(xlsOrientationOption.getValue());
                    cloudJobTicket = builder.build();
                } catch (NullPointerException e) {
                    AppLog.logException("SettingUtility", String.format("fromPrintCapabilities() ticket build failed with %s !", "Xls_Page_orientation"), e);
                }
            } else if (capabilities.getId() == 37) {
                SelectCaps selectCaps = (SelectCaps) capabilities;
                List<Option> optionList = selectCaps.getOptions();
                Option currentOption = selectCaps.getCurrentOption();
                if (optionList.size() != 0) {
                    int optionIndex;
                    for (optionIndex = 0; optionIndex < optionList.size() && !optionList.get(optionIndex).getName().equals(currentOption.getName()); optionIndex++) { }
                    try {
                        CDD.SelectCapability.Option inputTrayOption = Checks.requireNonNull(GcpDescHelper.getVendorCapability(printerDescriptionSection.getVendorCapabilityList(), "Input_Tray_unit")).getSelectCap().getOption(optionIndex);
                        CJT.CloudJobTicket.Builder builder = cloudJobTicket.toBuilder();
                        builder.getPrintBuilder().addVendorTicketItemBuilder().setId("Input_Tray_unit").setValue(inputTrayOption.getValue());
                        cloudJobTicket = builder.build();
                    } catch (NullPointerException e) {
                        AppLog.logException("SettingUtility", String.format("fromPrintCapabilities() ticket build failed with %s !", "Input_Tray_unit"), e);
                    }
                }
            } else if (capabilities.getId() == 38) {
                SelectCaps selectCaps = (SelectCaps) capabilities;
                List<Option> optionList = selectCaps.getOptions();
                Option currentOption = selectCaps.getCurrentOption();
                if (optionList.size() != 0) {
                    int optionIndex;
                    for (optionIndex = 0; optionIndex < optionList.size() && !optionList.get(optionIndex).getName().equals(currentOption.getName()); optionIndex++) { }
                    try {
                        CDD.SelectCapability.Option outputBinOption = Checks.requireNonNull(GcpDescHelper.getVendorCapability(printerDescriptionSection.getVendorCapabilityList(), "Output_Bin_unit")).getSelectCap().getOption(optionIndex);
                        CJT.CloudJobTicket.Builder builder = cloudJobTicket.toBuilder();
                        builder.getPrintBuilder().addVendorTicketItemBuilder().setId("Output_Bin_unit").setValue(outputBinOption.getValue());
                        cloudJobTicket = builder.build();
                    } catch (NullPointerException e) {
                        AppLog.logException("SettingUtility", String.format("fromPrintCapabilities() ticket build failed with %s !", "Output_Bin_unit"), e);
                    }
                }
            } else if (capabilities.getId() == 35) {
                SelectCaps selectCaps = (SelectCaps) capabilities;
                List<Option> optionList = selectCaps.getOptions();
                Option currentOption = selectCaps.getCurrentOption();
                int optionIndex;
                for (optionIndex = 0; optionIndex < optionList.size() && !optionList.get(optionIndex).getName().equals(currentOption.getName()); optionIndex++) { }
                try {
                    CDD.SelectCapability.Option xlsFitToPageOption = Checks.requireNonNull(GcpDescHelper.getVendorCapability(printerDescriptionSection.getVendorCapabilityList(), "Xls_Fit_to_page")).getSelectCap().getOption(optionIndex);
                    CJT.CloudJobTicket.Builder builder = cloudJobTicket.toBuilder();
                    builder.getPrintBuilder().addVendorTicketItemBuilder().setId("Xls_Fit_to_page").setValue(xlsFitToPageOption.getValue());
                    cloudJobTicket = builder.build();
                } catch (NullPointerException e) {
                    AppLog.logException("SettingUtility", String.format("fromPrintCapabilities() ticket build failed with %s !", "Xls_Fit_to_page"), e);
                }
            } else if (capabilities.getId() == 32) {
                SlideItemCaps slideItemCaps = (SlideItemCaps) capabilities;
                CJT.CloudJobTicket.Builder builder = cloudJobTicket.toBuilder();
                builder.getPrintBuilder().addVendorTicketItemBuilder().setId("Density").setValue(Integer.toString(slideItemCaps.getCurrentValue()));
                cloudJobTicket = builder.build();
            } else if (capabilities.getId() == 39) {
                TypedValueCaps typedValueCaps = (TypedValueCaps) capabilities;
                CJT.CloudJobTicket.Builder builder = cloudJobTicket.toBuilder();
                builder.getPrintBuilder().addVendorTicketItemBuilder().setId("Use_StdTray_When_Full").setValue(Boolean.toString(typedValueCaps.isMUseStdTrayWhenFull()));
                cloudJobTicket = builder.build();
            } else if (capabilities.getId() == 42) {
                TypedValueCaps typedValueCaps = (TypedValueCaps) capabilities;
                CJT.CloudJobTicket.Builder builder = cloudJobTicket.toBuilder();
                builder.getPrintBuilder().addVendorTicketItemBuilder().setId("CDLabelCopy").setValue(Boolean.toString(typedValueCaps.isMUseStdTrayWhenFull()));
                cloudJobTicket = builder.build();
            } else if (capabilities.getId() == 43) {
                SelectCaps selectCaps = (SelectCaps) capabilities;
                List<Option> optionList = selectCaps.getOptions();
                Option currentOption = selectCaps.getCurrentOption();
                int optionIndex;
                for (optionIndex = 0; optionIndex < optionList.size() && !optionList.get(optionIndex).getName().equals(currentOption.getName()); optionIndex++) { }
                try {
                    CDD.SelectCapability.Option cdLabelQualityOption = Checks.requireNonNull(GcpDescHelper.getVendorCapability(printerDescriptionSection.getVendorCapabilityList(), "CDLabelPrintQuality")).getSelectCap().getOption(optionIndex);
                    CJT.CloudJobTicket.Builder builder = cloudJobTicket.toBuilder();
                    builder.getPrintBuilder().addVendorTicketItemBuilder().setId("CDLabelPrintQuality").setValue(cdLabelQualityOption.getValue());
                    cloudJobTicket = builder.build();
                } catch (NullPointerException e) {
                    AppLog.logException("SettingUtility", String.format("fromPrintCapabilities() ticket build failed with %s !", "CDLabelPrintQuality"), e);
                }
            } else if (capabilities.getId() == 40) {
                SelectCaps selectCaps = (SelectCaps) capabilities;
                List<Option> optionList = selectCaps.getOptions();
                Option currentOption = selectCaps.getCurrentOption();
                int optionIndex;
                for (optionIndex = 0; optionIndex < optionList.size() && !optionList.get(optionIndex).getName().equals(currentOption.getName()); optionIndex++) { }
                try {
                    CDD.SelectCapability.Option rollPrinterCaseOption = Checks.requireNonNull(GcpDescHelper.getVendorCapability(printerDescriptionSection.getVendorCapabilityList(), "Roll_Printer_Case")).getSelectCap().getOption(optionIndex);
                    CJT.CloudJobTicket.Builder builder = cloudJobTicket.toBuilder();
                    builder.getPrintBuilder().addVendorTicketItemBuilder().setId("Roll_Printer_Case").setValue(rollPrinterCaseOption.getValue());
                    cloudJobTicket = builder.build();
                } catch (NullPointerException e) {
                    AppLog.logException("SettingUtility", String.format("fromPrintCapabilities() ticket build failed with %s !", "Roll_Printer_Case"), e);
                }
            } else if (capabilities.getId() == 30) {
                SelectCaps selectCaps = (SelectCaps) capabilities;
                List<Option> optionList = selectCaps.getOptions();
                Option currentOption = selectCaps.getCurrentOption();
                int optionIndex;
                for (optionIndex = 0; optionIndex < optionList.size() && !optionList.get(optionIndex).getName().equals(currentOption.getName()); optionIndex++) { }
                try {
                    CDD.SelectCapability.Option feedModeOption = Checks.requireNonNull(GcpDescHelper.getVendorCapability(printerDescriptionSection.getVendorCapabilityList(), "FeedMode")).getSelectCap().getOption(optionIndex);
                    CJT.CloudJobTicket.Builder builder = cloudJobTicket.toBuilder();
                    builder.getPrintBuilder().addVendorTicketItemBuilder().setId("FeedMode").setValue(feedModeOption.getValue());
                    cloudJobTicket = builder.build();
                } catch (NullPointerException e) {
                    AppLog.logException("SettingUtility", String.format("fromPrintCapabilities() ticket build failed with %s !", "FeedMode"), e);
                }
            } else if (capabilities.getId() == 33) {
                SelectCaps selectCaps = (SelectCaps) capabilities;
                List<Option> optionList = selectCaps.getOptions();
                Option currentOption = selectCaps.getCurrentOption();
                int optionIndex;
                for (optionIndex = 0; optionIndex < optionList.size() && !optionList.get(optionIndex).getName().equals(currentOption.getName()); optionIndex++) { }
                CJT.CloudJobTicket.Builder builder = cloudJobTicket.toBuilder();
                if (!printerDescriptionSection.getPageOrientation().getOptionList().isEmpty()) {
                    CDD.PageOrientation.Option pageOrientationOption = printerDescriptionSection.getPageOrientation().getOption(optionIndex);
                    builder.getPrintBuilder().getPageOrientationBuilder().setType(pageOrientationOption.getType());
                } else {
                    builder.getPrintBuilder().getPageOrientationBuilder().setType(CDD.PageOrientation.Type.PORTRAIT);
                }
                cloudJobTicket = builder.build();
            } else if (capabilities.getId() == 27) {
                SelectCaps selectCaps = (SelectCaps) capabilities;
                List<Option> optionList = selectCaps.getOptions();
                Option currentOption = selectCaps.getCurrentOption();
                int optionIndex;
                for (optionIndex = 0; optionIndex < optionList.size() && !optionList.get(optionIndex).getName().equals(currentOption.getName()); optionIndex++) { }
                try {
                    CDD.Margins.Option marginsOption = printerDescriptionSection.getMargins().getOption(optionIndex);
                    CJT.CloudJobTicket.Builder builder = cloudJobTicket.toBuilder();
                    builder.getPrintBuilder().getMarginsBuilder()
                            .setTopMicrons(marginsOption.getTopMicrons())
                            .setBottomMicrons(marginsOption.getBottomMicrons())
                            .setLeftMicrons(marginsOption.getLeftMicrons())
                            .setRightMicrons(marginsOption.getRightMicrons());
                    // 余白が全て0の場合は用紙全体に印刷する
                    if (marginsOption.getTopMicrons() == 0 && marginsOption.getBottomMicrons() == 0
                            && marginsOption.getLeftMicrons() == 0 && marginsOption.getRightMicrons() == 0) {
                        builder.getPrintBuilder().getFitToPageBuilder().setType(CDD.FitToPage.Type.FILL_PAGE);
                    } else {
                        builder.getPrintBuilder().getFitToPageBuilder().setType(CDD.FitToPage.Type.FIT_TO_PAGE);
                    }
                    cloudJobTicket = builder.build();
                } catch (IndexOutOfBoundsException e) {
                    AppLog.logException("SettingUtility", "fromPrintCapabilities() the ticked build failed with Margins !", e);
                }
            } else if (capabilities.getId() == 41) {
                SelectCaps selectCaps = (SelectCaps) capabilities;
                List<Option> optionList = selectCaps.getOptions();
                Option currentOption = selectCaps.getCurrentOption();
                int optionIndex;
                for (optionIndex = 0; optionIndex < optionList.size() && !optionList.get(optionIndex).getName().equals(currentOption.getName()); optionIndex++) { }
                try {
                    CDD.SelectCapability.Option pdfModeOption = Checks.requireNonNull(GcpDescHelper.getVendorCapability(printerDescriptionSection.getVendorCapabilityList(), "pdf_convert_mode")).getSelectCap().getOption(optionIndex);
                    CJT.CloudJobTicket.Builder builder = cloudJobTicket.toBuilder();
                    builder.getPrintBuilder().addVendorTicketItemBuilder().setId("pdf_convert_mode").setValue(pdfModeOption.getValue());
                    cloudJobTicket = builder.build();
                } catch (NullPointerException e) {
                    AppLog.logException("SettingUtility", String.format("fromPrintCapabilities() ticket build failed with %s !", "pdf_convert_mode"), e);
                }
            }
        }
        return Checks.checkNotNull(cloudJobTicket, "fromPrintCapabilities build failed");
    }

    /** N-in-1 設定を印刷オプションに反映する*/
    public static PageRenderer.PrintOptions fromPrintCapabilitiesForVP(List<Capabilities> capabilitiesList, PageRenderer.PrintOptions printOptions) {
        for (Capabilities capabilities : capabilitiesList) {
            if (capabilities.getId() == 28) {
                SelectCaps selectCaps = (SelectCaps) capabilities;
                List<Option> optionList = selectCaps.getOptions();
                Option currentOption = selectCaps.getCurrentOption();
                int optionIndex;
                for (optionIndex = 0; optionIndex < optionList.size() && !optionList.get(optionIndex).getName().equals(currentOption.getName()); optionIndex++) { }
                printOptions.setPagesPerSheet(Arrays.asList(1, 2, 4).get(optionIndex));
            }
        }
        return Checks.checkNotNull(printOptions, "fromPrintCapabilitiesForVP build failed");
    }

    /** スキャン設定の項目一覧からチケットを生成する*/
    public static CJT.CloudJobTicket fromScanCapabilities(final Context context, CDD.ScannerDescriptionSection scannerDescriptionSection, List<Capabilities> capabilitiesList) {
        CJT.CloudJobTicket cloudJobTicket = CJT.CloudJobTicket.getDefaultInstance();
        for (Capabilities capabilities : capabilitiesList) {
            if (capabilities.getId() == 10) {
                SelectCaps selectCaps = (SelectCaps) capabilities;
                List<Option> optionList = selectCaps.getOptions();
                Option currentOption = selectCaps.getCurrentOption();
                // 現在の選択肢の位置を探す
                int optionIndex;
                for (optionIndex = 0; optionIndex < optionList.size() && optionList.get(optionIndex) != currentOption; optionIndex++) { }
                if (optionIndex == optionList.size()) {
                    for (optionIndex = 0; optionIndex < optionList.size() && !optionList.get(optionIndex).getName().equals(currentOption.getName()); optionIndex++) { }
                }
                CDD.MediaSize.Option mediaSizeOption = scannerDescriptionSection.getSize().getOption(optionIndex);
                CJT.CloudJobTicket.Builder builder = cloudJobTicket.toBuilder();
                builder.getScanBuilder().getMediaSizeBuilder().setWidthMicrons(mediaSizeOption.getWidthMicrons())
                        .setHeightMicrons(mediaSizeOption.getHeightMicrons());
                cloudJobTicket = builder.build();
            } else if (capabilities.getId() == 11) {
                SelectCaps selectCaps = (SelectCaps) capabilities;
                List<Option> optionList = selectCaps.getOptions();
                Option currentOption = selectCaps.getCurrentOption();
                int optionIndex;
                for (optionIndex = 0; optionIndex < optionList.size() && !optionList.get(optionIndex).getName().equals(currentOption.getName()); optionIndex++) { }
                CDD.Duplex.Option duplexOption = scannerDescriptionSection.getDuplex().getOption(optionIndex);
                CJT.CloudJobTicket.Builder builder = cloudJobTicket.toBuilder();
                builder.getScanBuilder().getDuplexBuilder().setType(duplexOption.getType());
                cloudJobTicket = builder.build();
            } else if (capabilities.getId() == 12) {
                Option currentOption = ((SelectCaps) capabilities).getCurrentOption();
                if (currentOption.getName().equals(context.getString(2131624860))) {
                    // 白黒: 200dpi
                    CJT.CloudJobTicket.Builder builder = cloudJobTicket.toBuilder();
                    builder.getScanBuilder().getColorBuilder().setType(CDD.Color.Type.STANDARD_MONOCHROME).setVendorId("Monochrome");
                    builder.getScanBuilder().getDpiBuilder().setHorizontalDpi(200).setVerticalDpi(200);
                    cloudJobTicket = builder.build();
                } else if (currentOption.getName().equals(context.getString(2131624861))) {
                    // カラー: 片面は300dpi、両面は200dpi
                    CJT.CloudJobTicket.Builder builder = cloudJobTicket.toBuilder();
                    CJT.ColorTicketItem.Builder colorBuilder = builder.getScanBuilder().getColorBuilder();
                    CDD.Color.Type colorType = CDD.Color.Type.STANDARD_COLOR;
                    colorBuilder.setType(colorType).setVendorId("Color");
                    CJT.CloudJobTicket colorTicket = builder.build();
                    if (getSelectedScanDuplexType(scannerDescriptionSection, capabilitiesList, colorTicket.getScan().getDuplex().getType()).equals(CDD.Duplex.Type.NO_DUPLEX)) {
                        CJT.CloudJobTicket.Builder dpiBuilder = colorTicket.toBuilder();
                        dpiBuilder.getScanBuilder().getColorBuilder().setType(colorType);
                        dpiBuilder.getScanBuilder().getDpiBuilder().setHorizontalDpi(300).setVerticalDpi(300);
                        cloudJobTicket = dpiBuilder.build();
                    } else {
                        CJT.CloudJobTicket.Builder dpiBuilder = colorTicket.toBuilder();
                        dpiBuilder.getScanBuilder().getColorBuilder().setType(colorType);
                        dpiBuilder.getScanBuilder().getDpiBuilder().setHorizontalDpi(200).setVerticalDpi(200);
                        cloudJobTicket = dpiBuilder.build();
                    }
                } else if (currentOption.getName().equals(context.getString(2131624862))) {
                    // 高速カラー: 100dpi
                    CJT.CloudJobTicket.Builder builder = cloudJobTicket.toBuilder();
                    builder.getScanBuilder().getColorBuilder().setType(CDD.Color.Type.CUSTOM_COLOR).setVendorId("FastColor");
                    CJT.CloudJobTicket.Builder dpiBuilder = builder.build().toBuilder();
                    dpiBuilder.getScanBuilder().getColorBuilder().setType(CDD.Color.Type.STANDARD_COLOR);
                    dpiBuilder.getScanBuilder().getDpiBuilder().setHorizontalDpi(100).setVerticalDpi(100);
                    cloudJobTicket = dpiBuilder.build();
                }
            } else if (capabilities.getId() == 42) {
                TypedValueCaps typedValueCaps = (TypedValueCaps) capabilities;
                CJT.CloudJobTicket.Builder builder = cloudJobTicket.toBuilder();
                builder.getScanBuilder().addVendorTicketItemBuilder().setId("CDLabelCopy").setValue(Boolean.toString(typedValueCaps.isMUseStdTrayWhenFull()));
                cloudJobTicket = builder.build();
            }
        }
        return Checks.requireNonNull(cloudJobTicket);
    }

    private static CDD.Duplex.Type getSelectedScanDuplexType(CDD.ScannerDescriptionSection scannerDescriptionSection, List<Capabilities> capabilitiesList, CDD.Duplex.Type ticketType) {
        for (Capabilities capabilities : capabilitiesList) {
            if (capabilities.getId() == 11) {
                SelectCaps selectCaps = (SelectCaps) capabilities;
                List<Option> optionList = selectCaps.getOptions();
                Option currentOption = selectCaps.getCurrentOption();
                int optionIndex;
                for (optionIndex = 0; optionIndex < optionList.size() && !optionList.get(optionIndex).getName().equals(currentOption.getName()); optionIndex++) { }
                return scannerDescriptionSection.getDuplex().getOption(optionIndex).getType();
            }
        }
        return ticketType;
    }


    public static String getTrayName(PaperFeedingTray feedingTray) {
        Map<PaperFeedingTray, String> map = new HashMap<PaperFeedingTray, String>() {
            @Override
            public String get(Object key) {
                return containsKey(key) ? super.get(key) : "";
            }
        };

        map.put(PaperFeedingTray.AutoTray, "Auto");
        map.put(PaperFeedingTray.MPTray, "MPTray");
        map.put(PaperFeedingTray.Tray1, "Tray1");
        map.put(PaperFeedingTray.Tray2, "Tray2");
        map.put(PaperFeedingTray.Tray3, "Tray3");
        map.put(PaperFeedingTray.Tray4, "Tray4");
        map.put(PaperFeedingTray.Tray5, "Tray5");
        return map.get(feedingTray);
    }
    //印刷設定-CDレーベル印刷品質
    public static String getCdLabelQualityLabel(final Context context, CDD.SelectCapability.Option option) {
        Map<String, String> map = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                return containsKey(key) ? super.get(key) : "Unknown CDLabel Print Quality";
            }
        };
        map.put("CDLabelMediaNormal", context.getString(2131624828));
        map.put("CDLabelMediaSlowDrying", context.getString(2131624829));

        return map.get(option.getValue());
    }

    //印刷設定-カラー
    public static String getColorTypeLabel(final Context context, CDD.Color.Option option) {
        Map<CDD.Color.Type, String> map = new EnumMap<CDD.Color.Type, String>(CDD.Color.Type.class) {
            @Override
            public String get(Object key) {
                return containsKey(key) ? super.get(key) :"Unknown Color";
            }
        };
        map.put(CDD.Color.Type.STANDARD_MONOCHROME, context.getString(2131624831));    // 白黒
        map.put(CDD.Color.Type.STANDARD_COLOR, context.getString(2131624830));         // カラー

        return map.get(option.getType());
    }

    //印刷設定-用紙サイズ
    public static String getMediaSizeLabelForPair(final Context context, Pair<Integer, Integer> mediaSizePair, List<CDD.MediaSize.Option> mediaSizeOptionList) {
        for (CDD.MediaSize.Option option : mediaSizeOptionList) {
            if (mediaSizePair.first == option.getWidthMicrons() && mediaSizePair.second == option.getHeightMicrons()) {
                return getMediaSizeLabel(context, option);
            }
        }
        return getUnknownSizeLabel();
    }
    // 印刷設定-両面印刷
    public static String getDuplexLabel(final Context context, CDD.Duplex.Option option) {
        Map<CDD.Duplex.Type, String> map = new EnumMap<CDD.Duplex.Type, String>(CDD.Duplex.Type.class) {
            @Override
            public String get(Object key) {
                return containsKey(key) ? super.get(key) : "Unknown Duplex";
            }
        };
        map.put(CDD.Duplex.Type.NO_DUPLEX, context.getString(2131624834));     // 片面
        map.put(CDD.Duplex.Type.LONG_EDGE, context.getString(2131624832));
        map.put(CDD.Duplex.Type.SHORT_EDGE, context.getString(2131624833));

        return map.get(option.getType());
    }

    //用紙送り
    public static String getFeedModeLabel(final Context context, CDD.SelectCapability.Option option) {
        Map<String, String> map = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                return containsKey(key) ? super.get(key) : "Unknown Feed Mode";
            }
        };
        map.put("NoFeedRollPaper", context.getString(2131624712));
        map.put("FixedPageSizeFeed", context.getString(2131624713));
        map.put("PageFeedCutPaper", context.getString(2131624714));
        map.put("PageFeedRollPaperWithMark", context.getString(2131624715));

        return map.get(option.getValue());
    }

    //ロールプリンターケース
    public static String getRollPrinterCaseLabel(final Context context, CDD.SelectCapability.Option option) {
        Map<String, String> map = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                return containsKey(key) ? super.get(key) : "Unknown Roll Printer Case ";
            }
        };
        map.put("None", context.getString(2131624856));
        map.put("PA-RC-001", context.getString(2131624857));
        map.put("PA-RC-001_Without_Anti", context.getString(2131624859));
        map.put("PA-RC-001_Short_Feed", context.getString(2131624858));

        return map.get(option.getValue());
    }

    //印刷設定 出力解像度
    public static String getDpiLabel(final Context context, CDD.Dpi.Option option) {
        Map<String, String> map = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                return containsKey(key) ? super.get(key) : "Unknown Quality";
            }
        };
        map.put("STD", context.getString(2131624855));
        map.put("FINE", context.getString(2131624854));
        return map.get(option.getVendorId());
    }
    /** 原寸大に印刷、拡大/縮小印刷　の言語表示*/
    public static String getFitToPageTypeLabel(final Context context, CDD.FitToPage.Option option) {
        Map<CDD.FitToPage.Type, String> map = new EnumMap<CDD.FitToPage.Type, String>(CDD.FitToPage.Type.class) {
            @Override
            public String get(Object key) {
                return containsKey(key) ? super.get(key) : "Unknown fit page";
            }
        };
        map.put(CDD.FitToPage.Type.NO_FITTING, context.getString(2131624730));
        map.put(CDD.FitToPage.Type.FIT_TO_PAGE, context.getString(2131624731));
        map.put(CDD.FitToPage.Type.GROW_TO_PAGE, context.getString(2131624732));
        map.put(CDD.FitToPage.Type.SHRINK_TO_PAGE, context.getString(2131624733));
        map.put(CDD.FitToPage.Type.FILL_PAGE, context.getString(2131624734));
        return map.get(option.getType());
    }
    // 給紙元
    public static String getInputTrayLabel(final Context context, CDD.SelectCapability.Option option) {
        return getTrayLabel(context, option.getValue());
    }

    public static String getTrayLabel(final Context context, String mapValue) {
        Map<String, String> map = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                return containsKey(key) ? super.get(key) : "Unknown Input Tray";
            }
        };
        map.put("Auto", context.getString(2131624840)); // 自動選択
        map.put("MPTray", context.getString(2131624841)); // 手差しトレイ
        map.put("Tray1", context.getString(2131624835)); // トレイ1
        map.put("Tray2", context.getString(2131624836)); // トレイ2
        map.put("Tray3", context.getString(2131624837)); // トレイ3
        map.put("Tray4", context.getString(2131624838)); // トレイ4
        map.put("Tray5", context.getString(2131624839)); // トレイ5
        return map.get(mapValue);
    }

    public static int getTypeId(Class<?> settingClass) {
        return typeIds.get(settingClass).intValue();
    }

    //印刷設定-余白
    public static String getMarginsLabel(final Context context, CDD.Margins.Option option) {
        Map<CDD.Margins.Type, String> map = new EnumMap<CDD.Margins.Type, String>(CDD.Margins.Type.class) {
            @Override
            public String get(Object key) {
                return containsKey(key) ? super.get(key) : context.getString(2131624826);
            }
        };
        map.put(CDD.Margins.Type.BORDERLESS, context.getString(2131624827));
        map.put(CDD.Margins.Type.STANDARD, context.getString(2131624826));
        map.put(CDD.Margins.Type.CUSTOM, context.getString(2131624826));

        return map.get(option.getType());
    }

    //印刷設定 紙の種類
    public static String getMediaTypeLabel(final Context context, CDD.SelectCapability.Option option) {
        Map<String, String> map = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                return containsKey(key) ? super.get(key) : "Unknown Quality";
            }
        };
        map.put("Plain", context.getString(2131624844));
        map.put("Inkjet", context.getString(2131624843));
        map.put("PhotographicGlossy", context.getString(2131624842));
        return map.get(option.getValue());
    }

    public static String getNin1Label(final Context context, int option) {
        Map<Integer, String> map = new HashMap<Integer, String>() {
            @Override
            public String get(Object key) {
                return containsKey(key) ? super.get(key) : "Unknown Nin1";
            }
        };

        map.put(1, "1in1");
        map.put(2, "2in1");
        map.put(4, "4in1");
        return map.get(option);
    }

    // 排紙先
    public static String getOutputBinLabel(final Context context, CDD.SelectCapability.Option option) {
        Map<String, String> map = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                return containsKey(key) ? super.get(key) : "Unknown Output Bin";
            }
        };

        map.put("Auto", context.getString(2131624849));
        map.put("Tray1_Output", context.getString(2131624850));
        map.put("Output_Mailbox1", context.getString(2131624845));
        map.put("Output_Mailbox2", context.getString(2131624846));
        map.put("Output_Mailbox3", context.getString(2131624847));
        map.put("Output_Mailbox4", context.getString(2131624848));
        map.put("Output_Sorter", context.getString(2131624851));
        map.put("Output_Stacker", context.getString(2131624852));

        return map.get(option.getValue());
    }
    /**印刷の向き*/
    public static String getPageOrientationLabel(final Context context, CDD.PageOrientation.Option option){
        Map<CDD.PageOrientation.Type, String> map = new EnumMap<CDD.PageOrientation.Type, String>(CDD.PageOrientation.Type.class) {
            @Override
            public String get(Object key) {
                return containsKey(key) ? super.get(key) : "Unknown PageOrientation";
            }
        };

        map.put(CDD.PageOrientation.Type.LANDSCAPE, context.getString(2131624729));
        map.put(CDD.PageOrientation.Type.PORTRAIT, context.getString(2131624728));
        return map.get(option.getType());

    }

    /** PDFデータ処理　⇒　クラウド/ローカル*/
    public static String getPdfConvertModeLabel(final Context context, CDD.SelectCapability.Option option){
        Map<String, String> map = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                return containsKey(key) ? super.get(key) : "Unknown PageOrientation";
            }
        };
        map.put("Local",context.getString(2131624707));  // ローカル
        map.put("Cloud",context.getString(2131624706));  // クラウド

        return map.get(option.getValue());
    }
}
