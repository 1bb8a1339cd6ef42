/*
 * Holds the model name, MAC, IP address, node name, serial number and location reported for one
 * printer found by PrinterSearcher, and serves them through getString. createConnector maps model
 * name, IP and MAC to a PJModel and, when that is not Undefined, builds a PJPrinter and returns a
 * PJSeriesNetConnector for the IP address. The IP address is the identifier, and printing is the
 * only function reported as supported.
 */
package brother.discovery;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.device.printer.Printer;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.esprint.PJModel;
import com.obvovan.sdk.esprint.PJPrinter;
import com.obvovan.sdk.network.PJSeriesNetConnector;

public class PjSeriesConnectorDescriptor extends ConnectorDescriptor {

	private String modelName;
	private String macAddress;
	private String ipAddress;
	private String nodeName;
	private String serialNumber;
	private String location;

	public PjSeriesConnectorDescriptor(String modelName, String macAddress,
			String ipAddress, String nodeName, String serialNumber,
			String location) {
		super();
		this.modelName = modelName;
		this.macAddress = macAddress;
		this.ipAddress = ipAddress;
		this.nodeName = nodeName;
		this.serialNumber = serialNumber;
		this.location = location;
	}

	@Override
	public IConnector createConnector(final CountrySpec countrySpec) {
        // Stays null when PJModel.from yields Undefined, so callers must handle a null connector.
        PJPrinter pJprinter = null;
        IConnector iPrinterConnector = null;
        String printerModelName = modelName;
        String ipaddress = ipAddress;
        String macaddress = macAddress;

        PJModel newModel = PJModel.from(printerModelName, ipaddress, macaddress);

        // The printer gets the MAC and location from this descriptor and a fresh Printer whose
        // model type is fixed to PRINT_MOBILE_PJ.
        if (newModel != PJModel.Undefined) {
            pJprinter = new PJPrinter(printerModelName, newModel);
            pJprinter.macaddress = macaddress;
            pJprinter.printer = new Printer();
            pJprinter.printer.modelType = PrinterModelType.PRINT_MOBILE_PJ;
    		pJprinter.location = location;
            iPrinterConnector = new PJSeriesNetConnector(ipaddress,
                    macaddress, pJprinter);
        }
		return iPrinterConnector;
	}

	@Override
	public boolean support(final Function function) {
        boolean result = false;
        // Function.Print is the only function that returns true; a null function throws
        // NullPointerException.
        if (function.equals(Function.Print)) {
            result = true;
        }
        return result;
	}

	@Override
	public String getDescriptorIdentifier() {
		return ipAddress;
	}

	@Override
	public String getModelName() {
		return modelName;
	}

	/** A value added for display under the key, or null; unlike getString, never "UNKNOWN". */
	public String getParam(String key) {
		// Calls the base getString directly, skipping this class's override, so the six fields
		// held here are not returned.
		return super.getString(key);
	}

	/** An attribute of the device's state under the key, or null; unlike getString, never "UNKNOWN". */
	public String getPjAttribute(String key) {
		// Reads the same base store as getParam.
		return super.getString(key);
	}

	  @Override
      public String getString(String key) {
          // Any key not listed falls through to "UNKNOWN" rather than null, while a listed key may
          // still return null if its field was null; LAN_MAC and MAC_ADDRESS both give macAddress,
          // and a null key throws at key.equals.
          String ret = "UNKNOWN";
          if(key.equals(Keys.MODEL_NAME))
          {
              return modelName;
          }
          else if(key.equals(Keys.IP_ADDRESS))
          {
              return ipAddress;
          }
          else if(key.equals(Keys.MAC_ADDRESS))
          {
              return macAddress;
          }
          else if(key.equals(Keys.NODE_NAME))
          {
              return nodeName;
          }
          else if(key.equals(Keys.SERIAL_NUMBER))
          {
              return serialNumber;
          }
          else if(key.equals(Keys.LOCATION))
          {
              return location;
          }
          else if(key.equals(Keys.LAN_MAC))
          {
              return macAddress;
          }

          return ret;
      }

}
