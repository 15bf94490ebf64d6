/*
 * Turns a PaymentType into a display name and a CSS icon class by parsing its value string into
 * the PaymentType.Value enum. The enum has no constants and only holds static methods.
 */
package ru.zalnera.cashregister.ui.util;

import javafx.collections.ObservableList;
import javafx.scene.Node;

import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentType;

/**
 * This class represents PaymentType icons and names.
 */
public enum PaymentTypeUtils {
    ;

    public static String getPaymentTypeName(PaymentType paymentType) {
        // valueOf throws IllegalArgumentException if the string matches no constant, and
        // NullPointerException if it is null.
        PaymentType.Value value = PaymentType.Value.valueOf(paymentType.getValue());

        String name = null;

        // Values not listed, such as OTHER, leave name null, and the type's own stored name is
        // returned instead.
        switch (value) {
            case CASH:
                name = "Наличные";

                break;
            case BANK_CARD:
                name = "Карта";

                break;
            case BANK_TRANSFER:
                name = "На счет";

                break;
            case PREPAY:
                name = "Предоплата";

                break;
            case POSTPAY:
                name = "Постоплата";

                break;
            case CONSIDERATION:
                name = "Обмен";

                break;
        }

        return name != null ? name : paymentType.getName();
    }

    public static String getPaymentTypeIconClass(PaymentType paymentType) {
        PaymentType.Value value = PaymentType.Value.valueOf(paymentType.getValue());

        String icon = null;

        // OTHER shares the cash icon; any value not listed returns null.
        switch (value) {
            case CASH:
            case OTHER:
                icon = "icon-cash";

                break;
            case BANK_CARD:
                icon = "icon-card";

                break;
            case BANK_TRANSFER:
                icon = "icon-bank-transfer";

                break;
            case PREPAY:
                icon = "icon-prepay";

                break;
            case POSTPAY:
                icon = "icon-postpay";

                break;
            case CONSIDERATION:
                icon = "icon-counter-payment";

                break;
        }

        return icon;
    }

    /**
     * Вставляет в node css класс по типу оплаты.
     */
    public static void setPaymentIconClass(Node node, PaymentType paymentType) {
        ObservableList<String> iconStyleClass = node.getStyleClass();

        // Clearing first removes every style class on the node, not just an earlier icon class, so
        // the node ends up with only this one.
        iconStyleClass.clear();
        iconStyleClass.add(getPaymentTypeIconClass(paymentType));
    }
}
