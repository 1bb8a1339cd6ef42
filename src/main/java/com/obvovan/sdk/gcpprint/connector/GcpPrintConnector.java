/*
 * Wraps one cloud printer, identified by its printer id and OAuth token, as a connector that jobs
 * bind to and commit through. The constructor hands the token to an EvlaTraUtility, which validate
 * uses to ask the service for the printer's connection status. submit copies a one-shot continue
 * flag onto GCP jobs, binds the job to this connector and commits it. It then clears the flag
 * whether or not binding worked, so setIsContinue must be called again before each submit that
 * needs it.
 */
package com.obvovan.sdk.gcpprint.connector;

import com.obvovan.sdk.evlatra.BasePrinterInfo;
import com.obvovan.sdk.evlatra.EvlaTraUtility;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.gcpprint.GcpPrinter;
import com.obvovan.sdk.gcpprint.GcpPrinterJob;
import com.obvovan.sdk.gcpprint.IGcpPrinter;

import java.io.IOException;
import java.io.ObjectInputStream;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class GcpPrintConnector implements IConnector, IGcpPrinter{
	private static final long serialVersionUID = -4301574717214057988L;
	
	private String mPrinterid = null;
	private GcpPrinter mDevice = null;
	private String mOAuthCode = null;
	/**
	 * Transient, so it is not serialized; readObject builds a new one after deserialization.
	 */
	private transient EvlaTraUtility mEvlaTraUtility = new EvlaTraUtility();
	private boolean mIsContinue = false;
	private static final String USE_CDD = "false";
	
	public GcpPrintConnector(final String printerid,final GcpPrinter device,final String oauthcode){
		this.mPrinterid = printerid;
		this.mDevice = device;
		this.mOAuthCode = oauthcode;
		mEvlaTraUtility.setOauthToken(mOAuthCode);
	}
	
	private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
		inputStream.defaultReadObject();
		this.mEvlaTraUtility = new EvlaTraUtility();
	}
	
	@Override
	public IUnknown queryInterface(final String interface_string) {
		
		// A null name yields null rather than throwing.
		if( null == interface_string ){
			return null;
		}
		
		// Matching is exact and case-sensitive; only these three names return this connector, and
		// anything else returns null.
		if( "IUnknown".equals( interface_string ) ||
				("IConnector".equals( interface_string )) ||
				("GcpPrinter".equals( interface_string )) ){
			return this;
		}else{
			return null;
		}
	}

	@Override
	public GcpPrinter getGcpPrinter() {
		return this.mDevice;
	}

	@Override
	public Device getDevice() {
		return this.mDevice;
	}

	@Override
	public boolean validate() {
		BasePrinterInfo.BasePrinters printer;
		try {
			if(mEvlaTraUtility == null){
				mEvlaTraUtility = new EvlaTraUtility();
				mEvlaTraUtility.setOauthToken(mOAuthCode);					
			}
			// Only the connectionStatus extra field is requested, which is all this check reads.
			printer = mEvlaTraUtility.getPrinter(mPrinterid, "", mDevice.modelName, "connectionStatus");
			// A missing printer, a missing status or any status other than exactly "ONLINE" leaves
			// the result false; network and JSON errors are printed and also give false.
			if(printer != null && printer.connectionStatus != null && printer.connectionStatus.equals("ONLINE")){
				return true;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public Job.JobState submit(Job job) {
		// Copied onto the job before binding so the commit sees the value set by setIsContinue.
		if(job instanceof GcpPrinterJob){
			((GcpPrinterJob) job).setIsContinue(mIsContinue);
		}
		if(job.bind(this)){
			Job.JobState jobstate = job.commit();
			if(mIsContinue){
				mIsContinue = false;
			}
			return jobstate;
		}else{
			if(mIsContinue){
				mIsContinue = false;
			}
			// A job that refuses to bind is reported as a connection failure and is never
			// committed.
			return Job.JobState.ErrorJobConnectionFailure;
		}
	}

	@Override
	public Object getConnectorIdentifier() {
		return mPrinterid;
	}
	
	public void setIsContinue(boolean mIsContinue) {
		this.mIsContinue = mIsContinue;
	}
}
