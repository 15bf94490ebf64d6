/*
 * Logback filter that accepts only events whose logger name contains ApiHelper's package name and
 * denies all others, so an appender using it receives only that package's logs.
 */
package ru.zalnera.cashregister;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.filter.Filter;
import ch.qos.logback.core.spi.FilterReply;

import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.ApiHelper;

public class HonestSignLogsFilter extends Filter<ILoggingEvent> {


    @Override
    public FilterReply decide(ILoggingEvent event) {
        return event.getLoggerName().contains(
                ApiHelper.class.getPackage().getName()
        ) ? FilterReply.ACCEPT : FilterReply.DENY;
    }
}
