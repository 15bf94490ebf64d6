/*
 * Sets up error reporting and logging. initializeLogger starts Sentry, then resets logback and
 * reloads it from logback_reloaded.xml, passing the log directory through a system property.
 * setUserForLogging later tags the shared Sentry context with the point of sale id, login and
 * domain. Both methods log a Sentry failure instead of throwing it; only a logback configuration
 * error reaches the caller.
 */
package ru.zalnera.cashregister;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;
import ch.qos.logback.core.util.StatusPrinter;

import io.sentry.DefaultSentryClientFactory;
import io.sentry.Sentry;
import io.sentry.context.Context;
import io.sentry.context.ContextManager;
import io.sentry.context.SingletonContextManager;
import io.sentry.dsn.Dsn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.repo.local.db.model.Domain;
import ru.zalnera.cashregister.commons.repo.local.db.model.User;

public class LoggingInitializer {
    private static final Logger LOG = LoggerFactory.getLogger(LoggingInitializer.class);

    public static void initializeLogger() throws JoranException {
        try {
            // SingletonContextManager keeps one context for all threads, so tags added in
            // setUserForLogging apply to events from any thread.
            Sentry.init(new DefaultSentryClientFactory() {
                @Override
                protected ContextManager getContextManager(Dsn dsn) {
                    return new SingletonContextManager();
                }
            });
        } catch(RuntimeException ex) {
            LOG.warn("Failed to initialize sentry. It's fine if it is a development version", ex);
        }

        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        JoranConfigurator configurator = new JoranConfigurator();
        configurator.setContext(context);
        // The reset drops the configuration loaded so far, leaving the file below as the only
        // source.
        context.reset();

        // Defaults to ./log, relative to the working directory, when the property is missing or
        // empty.
        String logFileDir = System.getProperty("ru.zalnera.cashier.log.dir");
        if (logFileDir == null || logFileDir.isEmpty()) {
            logFileDir = "./log";
        }

        // Set as a system property so that ${logFileLocation} in the configuration file resolves
        // to this directory.
        System.setProperty(
                "logFileLocation",
                logFileDir
        );
        configurator.doConfigure(LoggingInitializer.class.getClassLoader().getResourceAsStream("logback_reloaded.xml"));
        StatusPrinter.printInCaseOfErrorsOrWarnings(context);
    }

    public static void setUserForLogging(User user, Domain domain) {
        // A NullPointerException from a null user, pos or domain is also caught here and only
        // logged at debug level.
        try {
            Context sentryContext = Sentry.getContext();
            sentryContext.addTag("pos_id", user.getPos().getId());
            sentryContext.addTag("user_login", user.getLogin());
            sentryContext.addTag("user_domain", domain.getName());
        } catch(RuntimeException ex) {
            LOG.debug("Failed to initialize sentry user, probably because it is not release version");
        }
    }

}
