/*
 * Outcome of one easy-setup run: a connector on success, or an exception, plus a device type.
 */
package com.obvovan.mfc.brprint.v2.ui.base;

import com.obvovan.sdk.common.IConnector;

import lombok.ToString;

@ToString
public class EasySetupResult {
  public IConnector connector;
  public EasySetupException exception;
  public String deviceType = "UnknownDevice";
}
