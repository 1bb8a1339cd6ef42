/*
 * Adapts Retrofit service methods declared to return ApiCall<T>: get declines any other return
 * type with null so Retrofit asks its other factories, and the adapter reports T as the body type
 * and wraps each Call in a RetrofitApiCall.
 */
package network;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Lets a Retrofit API method return {@link ApiCall}: each call is Retrofit's own {@link Call}, run
 * synchronously by {@link ApiCall#execute()}.
 */
public final class ApiCallAdapterFactory extends CallAdapter.Factory {

    public static ApiCallAdapterFactory create() {
        return new ApiCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != ApiCall.class) {
            return null;
        }
        // A raw ApiCall return type fails this cast; for ApiCall<? extends Foo> the upper bound
        // gives Foo.
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
        return new CallAdapter<Object, ApiCall<Object>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public ApiCall<Object> adapt(Call<Object> call) {
                return new RetrofitApiCall<>(call);
            }
        };
    }

    private static final class RetrofitApiCall<T> implements ApiCall<T> {
        private final Call<T> call;

        RetrofitApiCall(Call<T> call) {
            this.call = call;
        }

        @Override
        public Response<T> execute() throws IOException {
            // Blocks the calling thread until the response is read; network failures come as
            // IOException.
            return call.execute();
        }

        @Override
        public ApiCall<T> clone() {
            // Clones the Call too, since a Retrofit Call runs only once.
            return new RetrofitApiCall<>(call.clone());
        }
    }
}
