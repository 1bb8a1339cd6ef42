/*
 * Describes one bonded Bluetooth device as a possible QL printer, identified by its address. The
 * model name is taken from the device name at construction. That name is the only input to the
 * model lookup in createConnector, and no adapter is kept.
 */
package bluetooth;

import android.bluetooth.BluetoothDevice;

import com.obvovan.sdk.bluetooth.QLSeriesConnector;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.esprint.QLModel;
import com.obvovan.sdk.esprint.QLPrinter;
import settings.Setting;
import settings.StringSetting;

public class QLDescriptor extends ConnectorDescriptor
{
    private BluetoothDevice device;

    public QLDescriptor(BluetoothDevice device)
    {
        this.device = device;
        // The name is captured once, so later renames of the device are not seen.
        setValue(Keys.MODEL_NAME, new StringSetting(device.getName()));
    }

    @Override
    public IConnector createConnector(CountrySpec countrySpec) {
        String modelName = getModelName();
        // Classification uses the name alone; an unrecognised name gives Undefined and the method
        // returns null.
        QLModel model = QLModel.from(modelName);
        if (model != QLModel.Undefined) {
            String connectionSetting = device.getAddress();
            QLPrinter printer = new QLPrinter(modelName, model);
            return new QLSeriesConnector(connectionSetting, printer);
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
        // Null when the setting is missing or of another type, and createConnector then passes
        // that null to the model lookup.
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
        // The exact-class check keeps a QL descriptor from equaling a PocketJet or RJ descriptor
        // for the same address.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        QLDescriptor other = (QLDescriptor) obj;
        if (device == null) {
            return other.device == null;
        }
        return device.getAddress().equals(other.device.getAddress());
    }

    @Override
    public int hashCode() {
        // Hashes the address, in line with equals, and falls back to 0 when device or address is
        // absent.
        if (device != null && device.getAddress() != null) {
            return device.getAddress().hashCode();
        }
        return 0;
    }

    @Override
    public boolean support(Function function) {
        return function == Function.Print;
    }
}
