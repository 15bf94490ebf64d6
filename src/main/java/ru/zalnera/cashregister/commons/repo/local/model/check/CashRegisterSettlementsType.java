/*
 * Lists the settlement methods a check can use, and pairs each constant with a fixed Russian label
 * that getTypeName returns in place of the constant name.
 */
package ru.zalnera.cashregister.commons.repo.local.model.check;

public enum CashRegisterSettlementsType {
      PREPAY_100_PERC           ("Предоплата 100%")
    , PREPAY                    ("Предоплата")
    , ADVANCE                   ("Аванс")
    , FULL_SETTLEMENT           ("Полный расчет")
    , PARTIAL_SETTLEMENT_AND_LOAN ("Частичный расчет и кредит")
    , LOAN                      ("Передача в кредит")
    , LOAN_PAYMENT              ("Оплата кредита")
    ;

    private final String type;

    CashRegisterSettlementsType(String settlementsType) {
        this.type = settlementsType;
    }

    public String getTypeName() {
        return this.type;
    }
}
