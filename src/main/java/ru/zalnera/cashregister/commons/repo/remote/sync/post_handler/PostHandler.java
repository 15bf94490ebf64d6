/*
 * Hook run after a sync step; takes no input, returns nothing.
 */
package ru.zalnera.cashregister.commons.repo.remote.sync.post_handler;

public interface PostHandler {

    void handle();
}
