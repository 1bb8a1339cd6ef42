/*
 * HttpException that also carries an HTTP status code. Lombok supplies the getter, a setter that
 * returns this for chaining, and a toString that includes the superclass.
 */
package com.obvovan.mfc.brprint.v2.conv;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

import org.apache.http.HttpException;

@ToString(callSuper = true)
@Accessors(chain = true)
public class HttpStatusException extends HttpException {
    @Getter@Setter
    private int statusCode;
    public HttpStatusException(String message, Throwable cause) {
        super(message, cause);
    }

    public HttpStatusException(String message) {
        super(message);
    }

    public HttpStatusException(){}


}
