/*
 * Describes one bonded Bluetooth device as a possible RJ printer, identified by its address. The
 * device name captured at construction becomes the model-name setting. createConnector hands
 * adapter, device and name to the RJ model lookup and builds an RJ series connector only when that
 * lookup recognises a model.
 */
package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.obvovan.sdk.bluetooth.RJSeriesConnector;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.esprint.RJModel;
import com.obvovan.sdk.esprint.RJPrinter;
import settings.Setting;
import settings.StringSetting;

public class RJDescriptor extends ConnectorDescriptor
{
    private BluetoothDevice device;
    private BluetoothAdapter adapter;

    public RJDescriptor(BluetoothAdapter adapter, BluetoothDevice device)
    {
        this.adapter = adapter;
        this.device = device;
        // The name is read once here, so later renames of the device do not change the stored
        // model name.
        setValue(Keys.MODEL_NAME, new StringSetting(device.getName()));
    }

    @Override
    public IConnector createConnector(CountrySpec countrySpec) {
        String modelName = getModelName();
        RJModel model =  RJModel.from(adapter, device, modelName);
        // For an Undefined model no connector is built and null is returned.
        if (model != RJModel.Undefined) {
            // The device address is the connection setting for the connector.
            String connectionSetting = device.getAddress();
            RJPrinter printer = new RJPrinter(modelName, model);
            return new RJSeriesConnector(connectionSetting, printer);
        }
        return null;
    }

    @Override
    public String getDescriptorIdentifier() {
        return device.getAddress();
    }

    @Override
    public String getModelName() {
        Object setting = getValue(Keys.MODEL_NAME);
        if (setting instanceof StringSetting) {
            StringSetting stringSetting = (StringSetting) setting;
            return stringSetting.getValue();
        }
        // Null when the setting is absent or not a StringSetting; there is no default name.
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The exact-class check keeps an RJ descriptor from equaling a QL or PocketJet descriptor
        // with the same address.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        RJDescriptor other = (RJDescriptor) obj;
        if (device == null) {
            return other.device == null;
        }
        // Compares addresses only, in line with hashCode.
        return device.getAddress().equals(other.device.getAddress());
    }

    @Override
    public int hashCode() {
        // Returns 0 when device or address is missing, which matches the null-device case of
        // equals.
        if (device != null && device.getAddress() != null) {
            return device.getAddress().hashCode();
        }
        return 0;
    }

    @Override
    public boolean support(Function function) {
        // Printing is the only supported function.
        return function == Function.Print;
    }
}
