/*
 * Chooses the pinpad driver for a configuration. The Arcus model name gets a locally created
 * ArcusPinpad, which is kept and reused on later connects; any other model goes to the inherited
 * connection logic, whose IOException is logged and not rethrown.
 */
package ru.zalnera.cashregister.domain.pinpad;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.pinpad.PinpadConfig;

public class PinpadConnection extends ru.zalnera.cashregister.commons.pinpad.PinpadConnection {
    private static final Logger LOG = LoggerFactory.getLogger(PinpadConnection.class);

    private ArcusPinpad ingenicoIPP320Pinpad;

    @Override
    public void connect(final PinpadConfig config) {
        if (config.modelName.equals(ArcusPinpad.MODEL)) {
            if (ingenicoIPP320Pinpad == null) {
                ingenicoIPP320Pinpad = new ArcusPinpad();
            }
            pinpad = ingenicoIPP320Pinpad;
        } else {
                try {
                    super.connect(config);
                } catch (IOException e) {
                    LOG.error("Error connecting throw: ", e);
                }
        }
    }


}
