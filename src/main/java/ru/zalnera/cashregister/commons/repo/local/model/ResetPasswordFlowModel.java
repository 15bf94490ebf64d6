/*
 * Immutable, serializable carrier of one flag telling a password reset flow whether a session must
 * be requested first.
 */
package ru.zalnera.cashregister.commons.repo.local.model;

import java.io.Serializable;

public class ResetPasswordFlowModel implements Serializable {


   private final boolean isNeedRequestSession;


    public ResetPasswordFlowModel(boolean isNeedRequestSession) {
        this.isNeedRequestSession = isNeedRequestSession;
    }

    /**
     * The default flow requests no session.
     */
    public ResetPasswordFlowModel() {
        isNeedRequestSession = false;
    }

    public boolean isNeedRequestSession() {
        return isNeedRequestSession;
    }

}
