/*
 * Factory methods that each return a new command object built with its no-argument constructor.
 */
package garlarex;

import com.obvovan.mfc.mfcpcontrol.pjl.PjlCmdPurge;

public class PjlCommandFactory {

	public static PjlCmdPurge newPurgeCommand() {
		return new PjlCmdPurge();
	}

	public static PjlCommand newDefaultCommand() {
		return new PjlCommand();
	}
}
