/*
 * Data holder for one printer entry with identity, status, capability and usage fields; Lombok's
 * @Data generates accessors, equals, hashCode and toString.
 */
package app.evlatra;

import java.util.List;

import lombok.Data;

@Data
public class Printers {

	public Printers() {
		super();
	}

	public String id;
	public String name;
	public String displayName;
	
	public String proxy;
	public String description;

	public String type;
	public String status;
	public String capsHash;

	public long createTime;
	public long updateTime;
	public long accessTime;
	
	public int numberOfDocuments;
	public int numberOfPages;

	public String capsFormat;
	public List<String> tags;
	public Object capabilities;
	public List<Object> access;
	public String xsrf_token;
	// never set
	private final Request request = null;

}
