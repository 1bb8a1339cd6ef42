/*
 * Submit outcome; adapters set errorCode 0 with success, 1 with failure.
 */
package app.evlatra;

import lombok.ToString;

@ToString
public class ResponseFeed {

	public boolean success;
	
	public String message;
	
	public int errorCode;
}
