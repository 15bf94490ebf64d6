/*
 * After an items sync, rebuilds the alcohol-items cache held by AlcoItemsManager from the new
 * data.
 */
package ru.zalnera.cashregister.commons.repo.remote.sync.post_handler;

import ru.zalnera.cashregister.commons.repo.local.cache.alco.AlcoItemsManager;

public class ItemsPostHandler implements PostHandler{

    @Override
    public void handle() {
        AlcoItemsManager.INSTANCE.refresh();
    }
}
