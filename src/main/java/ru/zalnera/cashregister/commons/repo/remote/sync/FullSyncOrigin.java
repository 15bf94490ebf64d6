package ru.zalnera.cashregister.commons.repo.remote.sync;

/**
 * Records what started a full sync.
 */
public enum FullSyncOrigin { STARTUP, PERIODIC, MANUAL, LEGACY_EXPLICIT }
