/*
 * Describes a USB printer found during discovery, taking its identifier, model name and serial
 * number from the BrUsbDevice. It builds a USB connector only when the product name matches a
 * PJModel, and it reports printing as the only supported function.
 */
package printer.discovery;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.esprint.PJModel;
import com.obvovan.sdk.esprint.PJPrinter;
import com.obvovan.sdk.usb.BrUsbDevice;
import com.obvovan.sdk.usb.UsbConnector;

public class UsbConnectorDescriptor extends ConnectorDescriptor {

    private BrUsbDevice usbDevice;

    public UsbConnectorDescriptor(BrUsbDevice usbDevice) {
        this.usbDevice = usbDevice;
    }

    @Override
    public IConnector createConnector(CountrySpec countrySpec) {

        try {

            // Hyphens become underscores to fit enum names, and the first PJModel whose name
            // contains the result wins. For example, a product name "AB-1" matches any constant
            // containing "AB_1".
            String modelName = getModelName().replace("-", "_");

            PJModel model = null;
            for (PJModel m : PJModel.values()) {
                if (m.name().contains(modelName)) {
                    model = m;
                    break;
                }
            }

            if (model == null)
                return null;

            PJPrinter printer = new PJPrinter(getModelName(), model);
            return new UsbConnector(usbDevice, printer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public String getDescriptorIdentifier() {
        return usbDevice.mSerialNumber;
    }

    @Override
    public String getModelName() {
        return usbDevice.mProductName;
    }

    @Override
    public String getSerialNumber() {
        return usbDevice.mSerialNumber;
    }

    @Override
    public boolean support(Function function) {
        return function == Function.Print;
    }
}
