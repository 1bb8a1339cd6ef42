/*
 * Holds a printer listing as nested data: printers, each with capability entries, and each entry
 * with named options. No code here assigns any field, so every list stays null until something
 * outside sets it. PpdPrinters, PpdCapabilities and PpdOption are inner classes, not static ones,
 * so each instance is tied to an instance of its enclosing class. Each toString prints only the
 * fields its own class declares.
 */
package com.obvovan.sdk.evlatra;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;

@SuppressFBWarnings(value = "UWF_UNWRITTEN_FIELD", justification = "json bean class")
public class PpdPrinterInfo extends BasePrinterInfo {
    public List<PpdPrinters> getPrinters() {
        return printers;
    }

    private List<PpdPrinters> printers;

    @Override
    public String toString() {
        return "PpdPrinterInfo(printers=" + this.getPrinters() + ")";
    }

    /**
     * Its toString leaves out the fields inherited from BasePrinters.
     */
    public class PpdPrinters extends BasePrinterInfo.BasePrinters {
        public List<PpdCapabilities> getCapabilities() {
            return capabilities;
        }

        private List<PpdCapabilities> capabilities;

        @Override
        public String toString() {
            return "PpdPrinterInfo.PpdPrinters(capabilities=" + this.getCapabilities() + ")";
        }
    }

    @SuppressFBWarnings(value = {"SIC_INNER_SHOULD_BE_STATIC", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"}, justification = "json bean class")
    public class PpdCapabilities {
        public String displayName;
        public String name;
        public String type;
        public List<PpdOption> options;

        @Override
        public String toString() {
            return "PpdPrinterInfo.PpdCapabilities(displayName=" + this.displayName + ", name=" + this.name + ", type=" + this.type + ", options=" + this.options + ")";
        }

        // Because it is inner to PpdCapabilities, creating one needs a PpdCapabilities instance.
        public class PpdOption {
            public String displayName;
            public String name;
            public String ppd_value;

            @Override
            public String toString() {
                return "PpdPrinterInfo.PpdCapabilities.PpdOption(displayName=" + this.displayName + ", name=" + this.name + ", ppd_value=" + this.ppd_value + ")";
            }
        }
    }
}
