/*
 * Builds the client query that asks for an organization's details by its id. The id goes both into
 * the owner block and into a single query parameter labelled with the text synonym, and both parts
 * are wrapped into one ClientQueries object.
 */
package ru.zalnera.cashregister.commons.egais.utils;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.egais.model.ClientQueries;

/**
 * Класс, ответственный за создание документов.
 */
public class DocumentsBuilder {
    private static final Logger LOG = LoggerFactory.getLogger(DocumentsBuilder.class);
    /** Текстовый синоним идентификатора организации */
    private static final String FSRAR_PARAM = "СИО";

    @NotNull
    public static ClientQueries buildAboutOrganizationRequest(@NotNull String fsrarId) {
        LOG.debug("Method: buildAboutOrganizationRequest");
        final ClientQueries.Owner owner = new ClientQueries.Owner(fsrarId);
        final ClientQueries.Parameter param = new ClientQueries.Parameter(FSRAR_PARAM, fsrarId);
        // A singleton set means the query carries exactly this one parameter.
        final ClientQueries.Document doc = new ClientQueries.Document(new ClientQueries.QueryClients(Collections.singleton(param)));
        return new ClientQueries(owner, doc);
    }


}
