/*
 * Lists the kinds of item a cash register check line can hold, and gives each constant a fixed
 * Russian label that is set when the enum is initialised and returned by getTypeName.
 */
package ru.zalnera.cashregister.commons.repo.local.model.check;

public enum CashRegisterItemType {
      GOODS                     ("Товар")
    , EXCISE_GOODS              ("Подакцизный товар")
    , WORK                      ("Работа")
    , SERVICE                   ("Услуга")
    , GAME_BET                  ("Ставка азартной игры")
    , GAME_WINNING              ("Выигрыш азартной игры")
    , LOTTERY_TICKET            ("Лотерейный билет")
    , LOTTERY_WINNING           ("Выигрыш лотереи")
    , COPYRIGHT_PRODUCT         ("Предоставление рид")
    , PAYMENT                   ("Платеж")
    , AGENTS_COMMISSION         ("Агентское вознаграждение")
    , COMPOSITE                 ("Составной предмет расчета")
    , OTHER                     ("Иной предмет расчета")
    , PROPERTY                  ("Имущественное право")
    , NON_SALES_INCOME          ("Внереализационный доход")
    , INSURANCE_CONTRIBUTION    ("Страховые взносы")
    , TRADE_FEE                 ("Торговый сбор")
    , TOURIST_FEE               ("Курортный сбор")
    , DEPOSIT                   ("Залог")
    , ATNM                      ("Подакцизный маркированный товар без КМ")
    , ATM                       ("Подакцизный маркированный товар")
    , TNM                       ("Маркированный товар без КМ")
    , TM                        ("Маркированный товар")
    ;

    /**
     * The label given to each constant in its declaration; it is final, so it stays the same for
     * the whole run.
     */
    private final String itemType;

    CashRegisterItemType(String itemType) {
        this.itemType = itemType;
    }

    /**
     * Returns the Russian label, not the constant identifier: GOODS gives its label text, while
     * name() would give "GOODS".
     */
    public String getTypeName() {
        return itemType;
    }
}
