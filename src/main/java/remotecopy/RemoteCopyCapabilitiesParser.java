package remotecopy;

import com.obvovan.sdk.remotecopy.capability.CopyCapability;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import app.copy.parser.CopyCapabilityParser;

/**
 * Reads the device's remote-copy capability XML (as saved by the Phoenix adapter) into a
 * CopyCapability through CopyCapabilityParser.
 */
public class RemoteCopyCapabilitiesParser {

    /**
     * One handler for each parser object; getResult reads what the last parse left in it.
     */
    private final CopyCapabilityParser handler = new CopyCapabilityParser();

    /**
     * Malformed XML is reported as an IOException, like a failed read.
     */
    public void parse(InputStream input) throws IOException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(input, handler);
        } catch (SAXException | ParserConfigurationException e) {
            // The cause is kept, so callers handle read and parse failures in one catch.
            throw new IOException(e);
        }
    }

    public CopyCapability getResult() {
        return handler.capability;
    }
}
