package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.exception;

import java.util.Locale;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;

/**
 * Ошибки проверки маркировки.
 */
public class MarkingSubscribeError extends CashRegisterException {
	//Не заполнен токен авторизации для разрешительного режима
	public static final int NOT_USE_PERMISSIVE_MODE = 10000;

	//Активная подписка не подключена
	public static final int NO_ACTIVE_SUBSCRIPTION = 10001;

	//Некорректный КиЗ
	public static final int INVALID_MARKING = 10002;

	//Проверка криптографической подписи завершена с ошибкой
	public static final int SIGNATURE_CHECK_ERROR = 10003;

	//КиЗ находится в статусе «НЕ ВВЕДЕНО В ОБОРОТ»
	public static final int MARKING_IS_NOT_PUT_INTO_CIRCULATION = 10004;

	//КиЗ находится в статусе «НЕ НАНЕСЕНО»
	public static final int MARKING_IS_NOT_SETTLED = 10005;

	//КиЗ находится в статусе «ВЫБЫЛО»
	public static final int MARKING_WAS_SOLD = 10006;

	//КиЗ находится в статусе «ЗАБЛОКИРОВАНО ГОС. АГ.»
	public static final int MARKING_WAS_BLOCKING_GOVERNMENT_AGENCIES = 10007;

	//Срок годности - просрочено
	public static final int PRODUCT_HAS_EXPIRED = 10008;

	//Не удалось проверить КиЗ
	public static final int MARKING_ERROR = 10009;

	//КиЗ не найден в ГИС МТ
	public static final int MARKING_NOT_FOUND = 100010;

	//Аварийный режим в ГИС МТ - с возможностью офлайн проверки КиЗ
	public static final int GIS_MT_ERROR = 100011;

	/**
	 * The code is stored in the inherited code field that getMessage switches on.
	 */
	public MarkingSubscribeError(int errorCode) {
		super(errorCode);
	}

	/**
	 * The status message passed here is shown only for codes outside the constants above, through
	 * the default branch of getMessage.
	 */
	public MarkingSubscribeError(int checkStatus, String checkStatusMessage) {
		super(checkStatus, checkStatusMessage);
	}

	/**
	 * Known codes get a fixed user-facing text and ignore any message given to the constructor;
	 * unknown codes combine the numeric code with the parent message.
	 */
	@Override
	public String getMessage() {
		// The last two constants use six digits while the rest use five; matching is on the exact
		// int value, so a code of 10010 or 10011 falls through to the default branch.
		switch (code) {
			case NOT_USE_PERMISSIVE_MODE:
				return "Для активации разрешительного режима заполните токен авторизации в настройках приложения";
			case NO_ACTIVE_SUBSCRIPTION:
				return "Нет активной подписки на услугу \"Маркировка\". Товар не будет добавлен в чек.";
			case INVALID_MARKING:
				return "Некорректная марка. Товар не будет добавлен в чек.";
			case SIGNATURE_CHECK_ERROR:
				return "Проверка криптографической подписи завершена с ошибкой.  Товар не будет добавлен в чек.";
			case MARKING_IS_NOT_PUT_INTO_CIRCULATION:
				return "КМ не введен в оборот. Продажа запрещена.";
			case MARKING_IS_NOT_SETTLED:
				return "КМ не насен. Продажа запрещена.";
			case MARKING_WAS_SOLD:
				return "КМ уже был продан. Продажа запрещена.";
			case MARKING_WAS_BLOCKING_GOVERNMENT_AGENCIES:
				return "КМ заблокирован государствеными органами. Продажа запрещена.";
			case PRODUCT_HAS_EXPIRED:
				return "Срок годности товара истек. Продажа запрещена.";
			case MARKING_ERROR:
				return "Не удалось проверить КМ ";
			case MARKING_NOT_FOUND:
				return "КМ не найден в ГИС МТ";
			case GIS_MT_ERROR:
				return "Аварийный режим в ГИС МТ! \nПродажа без онлайн проверки КМ разрешена.";
			default:
				// Locale.getDefault is used only for number formatting of the code.
				return String.format(Locale.getDefault(), "Код ошибки - %d. %s", code, super.getMessage());
		}
	}
}
