package com.obvovan.mfc.phoenix.serio.cmd;

/**
 * Command that asks the device to report its status changes as session events.
 */
public class NotifyDevStatus extends IoBase {
}
