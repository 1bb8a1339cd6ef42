/*
 * Describes one device found by network discovery, identified only by its address, which is its
 * identifier and the sole basis of equals and hashCode. createConnector builds a Device for this
 * descriptor through DeviceCapabilityFactory and pairs it with the address in a NetworkConnector.
 * queryDevice opens an SNMP client to the address and runs the sub-queries of a given query object
 * in order, stopping once one reports that it is done.
 */
package brother.discovery;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.common.presets.DeviceCapabilityFactory;
import com.obvovan.sdk.common.socket.devicemanagement.mib.DeviceMIBQueryObject;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpClient;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpResult;
import com.obvovan.sdk.network.BrDatagramSocket;
import com.obvovan.sdk.network.NetworkConnector;

import java.io.IOException;
import java.net.InetAddress;

import com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpRequest;

public class NetworkConnectorDescriptor extends ConnectorDescriptor {

	private String address;

	public NetworkConnectorDescriptor(final String address) {
		super();
		this.address = address;
	}

	@Override
	public IConnector createConnector(final CountrySpec countrySpec) {
		DeviceCapabilityFactory factory = new DeviceCapabilityFactory();
		Device device = factory.createDevice(this, countrySpec);
		return new NetworkConnector(this.address, device);

	}

	@Override
	public boolean support(final Function function) {
		// Reports every function as unsupported.
		return false;
	}

	@Override
	public String getDescriptorIdentifier() {
		return address;
	}

	/** The model name the device reported, or "Default Device" while none was read. */
	@Override
	public String getModelName() {
		String modelName = getString(Keys.MODEL_NAME);
		return modelName != null ? modelName : "Default Device";
	}

	@Override
	public boolean equals(final Object obj) {
		// Equal only for the same concrete class and equal addresses, with two null addresses
		// counting as equal; discover() relies on this when it checks List.contains.
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		NetworkConnectorDescriptor other = (NetworkConnectorDescriptor) obj;
		if (address == null) {
			if (other.address != null) {
				return false;
			}
		} else if (!address.equals(other.address)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Consistent with equals: a null address hashes to 0.
		return (address == null) ? 0 : address.hashCode();
	}

	public void queryDevice(final String modelName, final com.obvovan.sdk.common.socket.devicemanagement.mib.DeviceMIBQueryObject queryObject){
		SnmpClient snmpClient = null;

		try {
			// A null query object returns before any socket is opened.
			if (queryObject == null) {
				return;
			}

			snmpClient = new SnmpClient();
			snmpClient.bind(new BrDatagramSocket(InetAddress.getByName(address),
					161));

			queryObject.prepare();
			for (DeviceMIBQueryObject o : queryObject
					.getSubQueries()) {
				// Sub-queries that decline through shouldSubmit are skipped; each submitted one
				// uses its own block timeout and retry count.
				if (o.shouldSubmit(this)) {// Check if this query submit.
					DeviceMIBQueryObject.BlockInfo blockInfo = o.getBlockInfo();

					SnmpRequest request = new SnmpRequest();
					request.addOids(o.getOids());
					SnmpResult result = snmpClient.requestGet(
							request, blockInfo.timeoutMs, blockInfo.retries);
					// A failed request moves on to the next sub-query; on success only the first
					// result binding's value reaches onResult, and a true return ends the loop.
					if (result.state != SnmpResult.SnmpState.SuccessRequest) {
						continue;
					}
					if(o.onResult(this, modelName, result.results.get(0).getValue())) {
						break;
					}
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception ex) {

		}
		finally {
			if (snmpClient != null) {
				try {
					snmpClient.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
