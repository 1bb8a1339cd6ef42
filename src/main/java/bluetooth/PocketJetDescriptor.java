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

/**
 * Descriptor for a bonded device that may be a PocketJet printer. Equality and hash depend only on
 * the device's Bluetooth address.
 */
public class PocketJetDescriptor extends ConnectorDescriptor
{
    private BluetoothDevice device;
    private BluetoothAdapter adapter;

    public PocketJetDescriptor(BluetoothAdapter adapter, BluetoothDevice device)
    {
        this.adapter = adapter;
        this.device = device;
        i(a_2.f, new StringSetting(device.getName()));
    }

    @Override
    public IConnector a(CountrySpec countrySpec) {
        String modelName = e();
        PJModel model = PJModel.from(adapter, device, modelName);
        if (model != PJModel.Undefined) {
            // it is PocketJet
            String connectionSetting = device.getAddress();
            PJPrinter printer = new PJPrinter(modelName, model);
            return new PJSeriesConnector(connectionSetting, printer);
        }
        return null;
    }

    @Override
    public String c() {
        return device.getAddress();
    }

    @Override
    public String e() {
        Setting setting = b(a_2.f);
        if (setting instanceof StringSetting) {
            StringSetting stringSetting = (StringSetting) setting;
            return stringSetting.getValue();
        }
        // Fallback name used when b(a_2.f) is not a StringSetting. The QL and RJ descriptors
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
        if (device != null && device.getAddress() != null) {
            return device.getAddress().hashCode();
        }
        return 0;
    }

    @Override
    public boolean j(Function function) {
        return function == Function.Print;
    }
}
