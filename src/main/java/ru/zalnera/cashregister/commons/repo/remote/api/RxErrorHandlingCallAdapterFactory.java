/*
 * Plugs into Retrofit as a call adapter factory. get asks the stock RxJava 2 factory for an
 * adapter and, when there is one, wraps it so that adapt hooks the returned stream's error path.
 * Each error then goes through asRetrofitException, which keeps a RetrofitException as it is and
 * otherwise sorts the error by its type into HTTP, NETWORK or UNEXPECTED.
 */
package ru.zalnera.cashregister.commons.repo.remote.api;

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * The RxJava 2 call adapter whose streams fail with a RetrofitException instead of the raw error,
 * so the screens can tell a refused request (HTTP) from a lost connection (NETWORK). Return types
 * that are not RxJava streams (Call) are left to Retrofit's default adapter.
 */
public class RxErrorHandlingCallAdapterFactory extends CallAdapter.Factory {

    /**
     * Created once per factory; the wrapper delegates all adapting to the adapter it returns.
     */
    private final CallAdapter.Factory original = RxJava2CallAdapterFactory.create();

    private RxErrorHandlingCallAdapterFactory() {
    }

    public static CallAdapter.Factory create() {
        return new RxErrorHandlingCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        CallAdapter<?, ?> wrapped = original.get(returnType, annotations, retrofit);
        // A null result tells Retrofit that this factory does not handle the return type, so
        // Retrofit moves on to the next factory.
        return wrapped == null ? null : new RxCallAdapterWrapper<>(retrofit, wrapped);
    }

    private static final class RxCallAdapterWrapper<R> implements CallAdapter<R, Object> {
        private final Retrofit retrofit;
        private final CallAdapter<R, ?> wrapped;

        RxCallAdapterWrapper(Retrofit retrofit, CallAdapter<R, ?> wrapped) {
            this.retrofit = retrofit;
            this.wrapped = wrapped;
        }

        @Override
        public Type responseType() {
            // Reports the wrapped adapter's body type, so the converters decode the same type as
            // they would without the wrapper.
            return wrapped.responseType();
        }

        @Override
        public Object adapt(Call<R> call) {
            Object result = wrapped.adapt(call);
            if (result instanceof Observable) {
                // onErrorResumeNext replaces only the terminal error; items that were already
                // emitted pass through unchanged.
                return ((Observable<?>) result).onErrorResumeNext((Throwable t) -> Observable.error(asRetrofitException(t)));
            }
            if (result instanceof Single) {
                return ((Single<?>) result).onErrorResumeNext(t -> Single.error(asRetrofitException(t)));
            }
            if (result instanceof Completable) {
                return ((Completable) result).onErrorResumeNext(t -> Completable.error(asRetrofitException(t)));
            }
            if (result instanceof Maybe) {
                return ((Maybe<?>) result).onErrorResumeNext((Throwable t) -> Maybe.error(asRetrofitException(t)));
            }
            if (result instanceof Flowable) {
                return ((Flowable<?>) result).onErrorResumeNext((Throwable t) -> Flowable.error(asRetrofitException(t)));
            }
            // Any other adapted type is returned as is, so its errors stay as the stock adapter
            // raised them.
            return result;
        }

        private RetrofitException asRetrofitException(Throwable throwable) {
            // Stops an error that has already been sorted from being wrapped a second time.
            if (throwable instanceof RetrofitException) {
                return (RetrofitException) throwable;
            }
            // The stock adapter raises HttpException for a non-2xx reply, and the URL is read from
            // the raw request. For example, a 404 reply with the reason "Not Found" gives the
            // message "404 Not Found".
            if (throwable instanceof HttpException) {
                retrofit2.Response<?> response = ((HttpException) throwable).response();
                return RetrofitException.httpError(response.raw().request().url().toString(), response, retrofit);
            }
            // Timeouts and refused connections are IOExceptions, so they count as NETWORK.
            if (throwable instanceof IOException) {
                return RetrofitException.networkError((IOException) throwable);
            }
            return RetrofitException.unexpectedError(throwable);
        }
    }
}
