/*
 * Provides a shared MibPortAdapter whose getValue never returns a value.
 */
package app.stub;

import com.obvovan.mfc.mfcpcontrol.exception.MibControlException;
import com.obvovan.mfc.mfcpcontrol.mib.MibPortAdapter;

import java.net.InetAddress;

/**
* 何も制御しない MibPortAdapter のスタブ。
 */
public class NoOpMibPort implements MibPortAdapter {

	public static final NoOpMibPort INSTANCE = new NoOpMibPort();
	
	/**
	 * Always throws MibControlException naming the requested method.
	 */
	@Override
	public <T> T getValue(InetAddress host, String method, MibType type,
			Class<T> returnType) throws MibControlException {
		// デバイス制御機能は提供しない
		throw new MibControlException("no such method " + method);
	}
}
