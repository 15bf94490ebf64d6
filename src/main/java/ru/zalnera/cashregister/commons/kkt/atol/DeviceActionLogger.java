/*
 * Wraps an IFptr in a JDK dynamic proxy whose handler forwards every call to the wrapped object
 * and logs it: the method name at trace before the call, name, arguments and result at debug after
 * it, and the exception at trace on failure.
 */
package ru.zalnera.cashregister.commons.kkt.atol;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceActionLogger implements InvocationHandler {

    private final IFptr fptr;

    private static final Logger LOG = LoggerFactory.getLogger(DeviceActionLogger.class);

    public DeviceActionLogger(IFptr fptr) {
        this.fptr = fptr;
    }

    /**
     * clazz only supplies the class loader; the proxy implements IFptr alone, so casting the
     * result back to IFptr works.
     */
    public static IFptr build(IFptr fptr, Class clazz) {
        return (IFptr) Proxy.newProxyInstance(clazz.getClassLoader(), new Class[]{IFptr.class}, new DeviceActionLogger(fptr));
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        LOG.trace("Calling {}", method.getName());
        Object result = null;
        try {
            result = method.invoke(fptr, args);
        } catch (Throwable ex) {
            if (LOG.isTraceEnabled())
                LOG.trace("Exception occurred while calling method {} : {}", method.getName(), buildParamtersString(args), ex);
            throw ex;
        } finally {
            if  (LOG.isDebugEnabled())
                LOG.debug("Method {}: {}: result: {}", method.getName(), buildParamtersString(args), result);
        }

        return result;
    }

    private Object buildParamtersString(Object[] args) {
        // Stream.of on a null array would fail, which happens for methods without parameters, so
        // such calls are logged with an empty parameter list.
        if (args == null)
            return "";
        return Stream.of(args).map(String::valueOf).collect(Collectors.joining(","));
    }
}
