/*
 * Declares a cloneable call whose execute method returns a Retrofit Response or throws
 * IOException.
 */
package network;

import java.io.IOException;

import retrofit2.Response;

public interface ApiCall<T> extends Cloneable {

    Response<T> execute() throws IOException;

    ApiCall<T> clone();
}
