/*
 * Describes one printer found by cloud search and builds a connector for it on demand.
 * createConnector fetches the printer's full record and converts its CDD capabilities to SDK
 * capabilities. It decides from the paper sizes whether the printer is a laser or inkjet model,
 * then adjusts paper sizes, media types, colors and margins to fit that model. Last it builds a
 * GcpPrinter and its GcpPrintConnector. Any failure along the way yields null rather than an
 * exception. Descriptors compare equal by device id.
 */
package com.obvovan.sdk.gcpprint.discovery;

import com.obvovan.sdk.evlatra.BasePrinterInfo;
import com.obvovan.sdk.evlatra.EvlaTraUtility;
import com.obvovan.sdk.evlatra.CloudPrinter;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.gcpprint.GcpCapabilitiesConverter;
import com.obvovan.sdk.gcpprint.GcpPrintCapabilities;
import com.obvovan.sdk.gcpprint.GcpPrinter;
import com.obvovan.sdk.gcpprint.connector.GcpPrintConnector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GcpPrintConnectorDescriptor  extends ConnectorDescriptor{
	private CloudPrinter mDevice = null;
	private String mOAuthCode = null;
	
	/**
	 * Created per descriptor with the token from the constructor and reused by every
	 * createConnector call.
	 */
	private EvlaTraUtility evlaTraUtility = null;
	private String mUseCdd = null;
	private String mModelName = null;
	/**
	 * The empty extra-fields and client strings are sent as they stand with each printer lookup.
	 */
	private String mExtraFields = "";
	private String mClient = "";
	
	private static final String CDD_CAPS_FORMAT = "cdd";
	private static final String XPS_CAPS_FORMAT = "xps";
	private static final String PPD_CAPS_FORMAT = "ppd";

	public GcpPrintConnectorDescriptor(final CloudPrinter device,final String oauthcode,final String useCdd){
		this.mDevice = device;
		this.mOAuthCode = oauthcode;
		this.mUseCdd = useCdd;
		this.evlaTraUtility = new EvlaTraUtility();
		this.evlaTraUtility.setOauthToken(this.mOAuthCode); 
		// This display name is the model name passed to the printer lookup, while getModelName
		// returns the device's name field instead.
		this.mModelName = this.mDevice.displayName;
	}
	
	@Override
	public IConnector createConnector(CountrySpec spec) {
		boolean isBLFB = false;
		final String deviceId = mDevice.id;
		// Without a device id no lookup is made and null is returned.
		if( null != deviceId ){
			try {
				BasePrinterInfo.BasePrinters printer = evlaTraUtility.getPrinter(deviceId, mClient, mModelName, mExtraFields);
				if(printer == null){
					return null;
				}	
				// CapsFormat only supports CDD
				GcpPrintCapabilities caps = null;
				// A missing or empty capsFormat is treated as CDD; XPS, PPD and any other format
				// give no connector.
				if(printer.capsFormat == null ||printer.capsFormat.equals("") ||CDD_CAPS_FORMAT.equals(printer.capsFormat)) {
					caps = GcpCapabilitiesConverter.getSdkCapsFromCdd(printer, spec);
				}else if(XPS_CAPS_FORMAT.equals(printer.capsFormat) || PPD_CAPS_FORMAT.equals(printer.capsFormat)){
					return null;
				}else{
					return null;
				}
				boolean isFormalSupported = printer.isFormalSupportedModel();
				// Decided from the sizes as reported, before B5 removal or the A4 and Letter
				// fallback changes the list.
				boolean isLM = isGCPLaserModel(isFormalSupported, caps.paperSizes);
				
				// for laser, remove B5 and JISB5
				if(isLM){
					if(caps.paperSizes != null){
						if(caps.paperSizes.contains(MediaSize.B5)){
							caps.paperSizes.remove(MediaSize.B5);
						}
					}
					if(caps.paperSizes != null){
						if(caps.paperSizes.contains(MediaSize.JISB5)){
							caps.paperSizes.remove(MediaSize.JISB5);
						}
					}
				}

				// no paper sizes reported: fall back to A4 and letter
				if(caps.paperSizes == null || caps.paperSizes.size() == 0){
					// Stored on the GcpPrinter below so it records that these sizes were filled in
					// rather than reported.
					isBLFB = true;
					if(caps.paperSizes == null){
						caps.paperSizes = new ArrayList<>();
					}
					caps.paperSizes.add(MediaSize.A4);
					caps.paperSizes.add(MediaSize.Letter);
				}
				
				// mediaType
				if(isLM){
					caps.mediaTypes.clear();
					caps.mediaTypes.add(PrintMediaType.Plain);	
				}else{
					caps.mediaTypes.clear();
					caps.mediaTypes.add(PrintMediaType.Photographic);	
					if( spec.equals(CountrySpec.Japan) ){
						caps.mediaTypes.add(PrintMediaType.InkjetPaper);	
					}
					caps.mediaTypes.add(PrintMediaType.Plain);	
				}
				// colorProcessing
				if(caps.colorTypes == null || caps.colorTypes.size() == 0){
					caps.colorTypes = new ArrayList<>();
					if(isLM){
						caps.colorTypes.add(ColorProcessing.BlackAndWhite);
					}else{
						caps.colorTypes.add(ColorProcessing.FullColor);
					}
				}
				// margin
				if(caps.margins == null || caps.margins.size() == 0){
					if(caps.margins == null){
						caps.margins = new ArrayList<>();
					}
					caps.margins.add(PrintMargin.Normal);
				}
				
				// Starts empty so the printer gets a list even when the record has no printer
				// capabilities section.
				List vendor_capability = new ArrayList<>();
				if(printer.capabilities != null && printer.capabilities.printer != null){
					vendor_capability = printer.capabilities.printer.vendor_capability;
				}
				GcpPrinter gcpprinter = new GcpPrinter(mDevice.id,caps,mOAuthCode,isFormalSupported,vendor_capability);
				gcpprinter.mIsBLFB = isBLFB;
				gcpprinter.modelName = mDevice.displayName;
				if(isLM){
					gcpprinter.mModelType = PrinterModelType.PRINT_LASER;
				}else{
					gcpprinter.mModelType = PrinterModelType.PRINT_INKJET;
				}
				return new GcpPrintConnector(mDevice.id,gcpprinter,mOAuthCode);
			} catch (IOException e) {
				return null;
			} catch (JSONException e) {
				return null;
			}catch(NullPointerException e){
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Formally supported models are laser unless their sizes are missing or include PhotoL. For
	 * other models a missing or empty list counts as laser; otherwise the loop looks for any size
	 * outside A4, Letter, A3 and Ledger. Example: [A4, Letter] keeps flag true, so isLM is false;
	 * [A4, B5] sets flag false at B5 and the method returns true.
	 */
	private boolean isGCPLaserModel(boolean isFormalSupported, List<MediaSize> paperSizes) {
		boolean isLM = false;
		if(isFormalSupported){
			if(paperSizes == null || paperSizes.contains(MediaSize.PhotoL)){
				isLM = false;
			}else{
				isLM = true;
			}
		}else{
			// for other models, those that only support A4, Letter, A3 and Ledger are not laser models
			isLM = true;
			if(paperSizes != null && paperSizes.size() > 0){
				boolean flag = true;
				for (MediaSize mediaSize : paperSizes) {
					if(mediaSize.equals(MediaSize.A4)
							|| mediaSize.equals(MediaSize.Letter)
							|| mediaSize.equals(MediaSize.A3)
							|| mediaSize.equals(MediaSize.Ledger)){
					}else{
						flag = false;
						break;
					}
				}
				isLM = !flag;
			}
		}
		return isLM;
	}

	@Override
	public String getModelName() {
		return mDevice.name;
	}

	@Override
	public String getDescriptorIdentifier() {
		return mDevice.id;
	}

	@Override
	public boolean support(Function function) {
		// Printing is the only function this descriptor reports as supported.
		if(function == Function.Print){
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	public boolean equals(Object obj) {

		if (obj == null) {
			return false;
		}

		if (!(obj instanceof GcpPrintConnectorDescriptor)) {
			return false;
		}

		// Stricter than the instanceof check: a subclass instance never equals a plain descriptor.
		if (getClass() != obj.getClass()) {
			return false;
		}

		GcpPrintConnectorDescriptor o = (GcpPrintConnectorDescriptor) obj;

		if (this.mDevice == null) {

			if (o.mDevice != null) {
				return false;
			}

		} else {
			// Two descriptors with devices match when their device ids are equal; nothing else is
			// compared.
			if (!this.mDevice.id.equals(o.mDevice.id)) {
				return false;
			}
		}

		return true;
	}
	
	@Override
	public int hashCode() {
		// Every instance returns 42, which keeps descriptors that are equal by id hashing alike
		// whatever their ids.
		int hash = 42;

		return hash;
	}
}
