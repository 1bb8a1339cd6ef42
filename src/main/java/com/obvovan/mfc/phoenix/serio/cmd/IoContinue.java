package com.obvovan.mfc.phoenix.serio.cmd;

import com.obvovan.mfc.phoenix.serio.types.UserOption;
import com.google.api.client.util.Key;

/**
 * Answer to a prompt the device shows during a command: the operation asked and the user's choice.
 */
public class IoContinue extends IoBase {

    /**
     * Stays 0 when never set, and being primitive it is still sent.
     */
    @Key("OperationId")
    private int operationId;

    @Key("UserChoice")
    private String userChoice;

    public void setOperationId(int operationId) {
        this.operationId = operationId;
    }

    public void setUserChoice(UserOption choice) {
        // A null choice stores null, so UserChoice is left out.
        this.userChoice = SerioValues.toSerio(choice);
    }
}
