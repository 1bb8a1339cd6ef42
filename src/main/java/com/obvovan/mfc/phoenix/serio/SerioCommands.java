/*
 * Holds the commands of a Serio command registration, one field per command type, each mapped by
 * its @Key to an XML element of the same name. Callers set the one command they send through its
 * setter; fields left null are not written, so the body carries only that command.
 */
package com.obvovan.mfc.phoenix.serio;

import com.obvovan.mfc.phoenix.XmlBase;
import com.obvovan.mfc.phoenix.serio.cmd.IoContinue;
import com.obvovan.mfc.phoenix.serio.cmd.IoCopy;
import com.obvovan.mfc.phoenix.serio.cmd.IoScanAndSend;
import com.obvovan.mfc.phoenix.serio.cmd.NotifyDevStatus;
import com.google.api.client.util.Key;
import com.google.api.client.xml.XmlNamespaceDictionary;

/**
 * Body of a command registration: the one command that is set.
 */
public class SerioCommands extends XmlBase {
    public static final XmlNamespaceDictionary NAMESPACE_DICTIONARY = new XmlNamespaceDictionary();
    static {
        // Binds the default prefix to an empty URI so the command elements carry no namespace.
        NAMESPACE_DICTIONARY.set("", "");
    }

    @Key("IoCopy")
    private IoCopy ioCopy;

    @Key("IoContinue")
    private IoContinue ioContinue;

    @Key("IoScanAndSend")
    private IoScanAndSend ioScanAndSend;

    @Key("NotifyDevStatus")
    private NotifyDevStatus notifyDevStatus;

    public void setIoCopy(IoCopy value) {
        ioCopy = value;
    }

    public void setIoContinue(IoContinue value) {
        ioContinue = value;
    }

    public void setIoScanAndSend(IoScanAndSend value) {
        ioScanAndSend = value;
    }

    public void setNotifyDevStatus(NotifyDevStatus value) {
        notifyDevStatus = value;
    }
}
