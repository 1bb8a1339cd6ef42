/*
 * Searches the cloud print service for printers matching a query and connection status, and wraps
 * each result in a GcpPrintConnectorDescriptor. discover runs the search on the calling thread and
 * returns a list without duplicate ids. startDiscover runs the same search on a pooled thread and
 * reports each descriptor to a listener. One shared EvlaTraUtility carries the OAuth token for
 * both paths.
 */
package com.obvovan.sdk.gcpprint.discovery;

import com.obvovan.sdk.evlatra.EvlaTraUtility;
import com.obvovan.sdk.evlatra.CloudPrinter;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorManager;
import com.obvovan.mfc.brprint.generic.ThreadPools;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class GcpPrintConnectorDiscovery extends ConnectorManager{

	private String mOAuthCode = null;
	private String mUseCdd = null;
	private String mQ = null;
	private String mType = "";
	/**
	 * Extra fields requested with each search result.
	 */
	private String mExtraFields = "connectionStatus,uiState";
	private String mConnectionStatus = "ONLINE";
	private GcpPrintConnectorDiscoveryTask mDiscovery = null;
	
	EvlaTraUtility evlaTraUtility = null; 

	
	public GcpPrintConnectorDiscovery(final String oauthCode,final String useCdd,final String q,final String connectionStatus) throws InvalidParameterException{
		this.mOAuthCode = oauthCode;
		this.mUseCdd = useCdd;
		this.mQ = q;
		// Replaces the "ONLINE" default, so the constructor argument is always what the search
		// filters on.
		this.mConnectionStatus = connectionStatus;
		evlaTraUtility = new EvlaTraUtility(); 
	}
	
	@Override
	public void startDiscover(OnDiscoverConnectorListener listener) {
		// Only one background task runs at a time; further calls are ignored until stopDiscover
		// clears the field.
		if (null == mDiscovery) {
			mDiscovery = new GcpPrintConnectorDiscoveryTask(listener);
			ThreadPools.getExecutor().execute(mDiscovery);
		}
	}

	@Override
	public void stopDiscover() {
		if (null != mDiscovery) {
			mDiscovery.cancel();
			mDiscovery = null;
		}
	}
	
	/**
	 * Cancels and disconnects but keeps the task reference, so startDiscover does nothing until
	 * stopDiscover is called.
	 */
	public void clearDiscover(){
		if (null != mDiscovery) {
			mDiscovery.cancel();
			evlaTraUtility.disconnect();
		}
	}
	
	private class GcpPrintConnectorDiscoveryTask implements Runnable {
		private OnDiscoverConnectorListener mListener = null;
		private boolean mCancel = false;

		public GcpPrintConnectorDiscoveryTask(OnDiscoverConnectorListener listener) {
			this.mListener = listener;
		}

		@Override
		public void run() {
			List<CloudPrinter> printers;
			evlaTraUtility.setOauthToken(mOAuthCode);
			try {
				printers = evlaTraUtility.searchPrinters(mQ, mType, mConnectionStatus, mUseCdd, mExtraFields);
				// The flag is read once, only after the search call has returned.
				if(mCancel){
					evlaTraUtility.cancelCurrentRequest();
				}
				if(printers == null || printers.size() == 0){
					// A null callback tells the listener that nothing was found.
					mListener.onDiscover(null);
					return;
				}
				// Each descriptor is reported as soon as it is built, with no duplicate check,
				// unlike discover.
				for(int i = 0 ;i < printers.size() ;i++){
					CloudPrinter cloudPrinter = printers.get(i);
					GcpPrintConnectorDescriptor descriptor = createGcpPrintConnectorDescriptor(cloudPrinter,mOAuthCode,mUseCdd);
					if(descriptor != null){
						if(null != mListener){
							mListener.onDiscover(descriptor);
						}						
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		public void cancel() {
			this.mCancel = true;
		}
		
	}

	@Override
	public List<ConnectorDescriptor> discover() {
		List<ConnectorDescriptor> descriptors = new ArrayList<ConnectorDescriptor>();
		// Errors are printed and the descriptors gathered so far, possibly none, are returned.
		try {
			evlaTraUtility.setOauthToken(mOAuthCode);
			List<CloudPrinter> printers = evlaTraUtility.searchPrinters(mQ, mType, mConnectionStatus, mUseCdd, mExtraFields);
			for(int i = 0 ;i < printers.size() ;i++){
				CloudPrinter cloudPrinter = printers.get(i);
				GcpPrintConnectorDescriptor descriptor = createGcpPrintConnectorDescriptor(cloudPrinter,mOAuthCode,mUseCdd);
				if(descriptor != null){
					// contains relies on equals, so a later printer with an id already seen is
					// dropped.
					if(!descriptors.contains(descriptor)){
						descriptors.add(descriptor);
					}
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return descriptors;
	}
	
	/**
	 * Protected so subclasses can supply their own descriptor type; both discovery paths build
	 * descriptors through it.
	 */
	protected GcpPrintConnectorDescriptor createGcpPrintConnectorDescriptor(final CloudPrinter cloudPrinter,final String code,final String useCdd){
		return new GcpPrintConnectorDescriptor(cloudPrinter,code,useCdd);
	}

}
