/*
 * Describes one bonded Bluetooth device as a possible PocketJet printer, identified by its
 * address. The device name is stored as the model-name setting at construction. createConnector
 * reads that name back, passes adapter, device and name to the model lookup, and builds a PJ
 * series connector only for a recognised model.
 */
package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.obvovan.sdk.bluetooth.PJSeriesConnector;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.esprint.PJModel;
import com.obvovan.sdk.esprint.PJPrinter;
import settings.Setting;
import settings.StringSetting;

public class PocketJetDescriptor extends ConnectorDescriptor
{
    private BluetoothDevice device;
    private BluetoothAdapter adapter;

    public PocketJetDescriptor(BluetoothAdapter adapter, BluetoothDevice device)
    {
        this.adapter = adapter;
        this.device = device;
        // The name is read once here, so a later rename of the device does not change the stored
        // model name.
        setValue(Keys.MODEL_NAME, new StringSetting(device.getName()));
    }

    @Override
    public IConnector createConnector(CountrySpec countrySpec) {
        String modelName = getModelName();
        PJModel model = PJModel.from(adapter, device, modelName);
        // An Undefined model yields null instead of a connector, so callers must handle a null
        // result.
        if (model != PJModel.Undefined) {
            // it is PocketJet
            String connectionSetting = device.getAddress();
            PJPrinter printer = new PJPrinter(modelName, model);
            return new PJSeriesConnector(connectionSetting, printer);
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
        // Fallback name used when getValue(Keys.MODEL_NAME) is not a StringSetting. The QL and RJ descriptors
        // return null here instead.
        return "PocketJet";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        PocketJetDescriptor other = (PocketJetDescriptor) obj;
        if (device == null) {
            return other.device == null;
        }
        return device.getAddress().equals(other.device.getAddress());
    }

    @Override
    public int hashCode() {
        // Returns 0 when the device or its address is missing, which keeps the null-device case of
        // equals consistent.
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
