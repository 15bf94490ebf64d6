package ru.zalnera.cashregister.commons.kkt.shtrih.connector;

import java.math.BigInteger;
import java.util.Date;

/**
 * Методы драйвера ККТ Штрих.
 */
public interface ShtrihClassicApi {
    /**
     * Включение или выключение режима логического подключения к ФР.
     * @param value Признак работы с ФР в режиме логического подключения.
     */
    void Set_LogOn(boolean value);
    /**
     * Прекращение сеанса взаимодействия ПК с ФР.
     */
    int Disconnect();
    /**
     * Режим ФР.
     */
    int Get_ECRMode();
    /**
     * Пароль кассира.
     * @param value Пароль кассира.
     */
    void Set_Password(long value);
    /**
     * Начать открытие смены.
     */
    int FNBeginOpenSession();
    /**
     * Открыть смену
     */
    int OpenSession();
    /**
     * Начать закрытие смены.
     */
    int FNBeginCloseSession();
    /**
     * Отчет с гашением.
     */
    int PrintReportWithCleaning();
    /**
     * Отчет без гашения.
     */
    int PrintReportWithoutCleaning();
    /**
     * Тип документа - значение из перечисления CheckTypes.
     * @param value Тип документа - значение из перечисления CheckTypes.
     */
    void Set_CheckType(int value);
    /**
     * Открыть чек.
     */
    int OpenCheck();
    /**
     * Номер добавляемого тега. Допустимые значения зависят от типа документа.
     * @param value Номер добавляемого тега. Допустимые значения зависят от типа документа.
     */
    void Set_TagNumber(int value);
    /**
     * Тип значения добавляемого тега - значение из перечисления FSTagTypes.
     * @param value Тип значения добавляемого тега - значение из перечисления FSTagTypes.
     */
    void Set_TagType(ShtrihTagType value);
    /**
     * Тип значения добавляемого тега - значение из перечисления FSTagTypes.
     * @param value Тип значения добавляемого тега - значение из перечисления FSTagTypes.
     */
    void Set_TagType(int value);
    /**
     * Значение добавляемого тега строкового типа.
     * @param value Значение добавляемого тега строкового типа.
     */
    void Set_TagValueStr(String value);
    /**
     * Добавление одного тега формата TLV.
     */
    int FNSendTag();
    /**
     * Номер таблицы
     * @param value Номер таблицы
     */
    void Set_TableNumber(int value);
    /**
     * Номер ряда.
     * @param value Номер ряда.
     */
    void Set_RowNumber(int value);
    /**
     * Номер поля.
     * @param value Номер поля.
     */
    void Set_FieldNumber(int value);
    /**
     * Значение поля.
     * @param value Значение поля.
     */
    void Set_ValueOfFieldString(String value);
    /**
     * Запись таблицы.
     */
    int WriteTable();
    /**
     * Преобразование данных бинарного типа в строковый вид.
     * @param value Преобразование данных бинарного типа в строковый вид.
     */
    void Set_BinaryConversion(ShtrihBinaryConversion value);
    /**
     * Значение добавляемого тега бинарного типа.
     * @param value Значение добавляемого тега бинарного типа.
     */
    void Set_TagValueBin(String value);
    /**
     * Данные штрихкода.
     * @param value Данные штрихкода.
     */
    void Set_BarCode(String value);
    /**
     * Передача штрихкода товара.
     */
    int FNSendItemBarcode();
    /**
     * Данные суммы в копейках.
     * @param value Данные суммы в копейках.
     */
    void Set_Summ1(long value);
    /**
     * Данные суммы в копейках.
     * @param value Данные суммы в копейках.
     */
    void Set_Summ2(long value);
    /**
     * Данные суммы в копейках.
     * @param value Данные суммы в копейках.
     */
    void Set_Summ3(long value);
    /**
     * Данные суммы в копейках.
     * @param value Данные суммы в копейках.
     */
    void Set_Summ4(long value);
    /**
     * Данные суммы в копейках.
     * @param value Данные суммы в копейках.
     */
    void Set_Summ5(long value);
    /**
     * Данные суммы в копейках.
     * @param value Данные суммы в копейках.
     */
    void Set_Summ6(long value);
    /**
     * Данные суммы в копейках.
     * @param value Данные суммы в копейках.
     */
    void Set_Summ7(long value);
    /**
     * Данные суммы в копейках.
     * @param value Данные суммы в копейках.
     */
    void Set_Summ8(long value);
    /**
     * Данные суммы в копейках.
     * @param value Данные суммы в копейках.
     */
    void Set_Summ9(long value);
    /**
     * Данные суммы в копейках.
     * @param value Данные суммы в копейках.
     */
    void Set_Summ10(long value);
    /**
     * Данные суммы в копейках.
     * @param value Данные суммы в копейках.
     */
    void Set_Summ11(long value);
    /**
     * Данные суммы в копейках.
     * @param value Данные суммы в копейках.
     */
    void Set_Summ12(long value);
    /**
     * Данные суммы в копейках.
     * @param value Данные суммы в копейках.
     */
    void Set_Summ13(long value);
    /**
     * Данные суммы в копейках.
     * @param value Данные суммы в копейках.
     */
    void Set_Summ14(long value);
    /**
     * Данные суммы в копейках.
     * @param value Данные суммы в копейках.
     */
    void Set_Summ15(long value);
    /**
     * Данные суммы в копейках.
     * @param value Данные суммы в копейках.
     */
    void Set_Summ16(long value);
    /**
     * Данные суммы налога в копейках.
     * @param value Данные суммы налога в копейках.
     */
    void Set_TaxValue1(long value);
    /**
     * Данные суммы налога в копейках.
     * @param value Данные суммы налога в копейках.
     */
    void Set_TaxValue2(long value);
    /**
     * Данные суммы налога в копейках.
     * @param value Данные суммы налога в копейках.
     */
    void Set_TaxValue3(long value);
    /**
     * Данные суммы налога в копейках.
     * @param value Данные суммы налога в копейках.
     */
    void Set_TaxValue4(long value);
    /**
     * Данные суммы налога в копейках.
     * @param value Данные суммы налога в копейках.
     */
    void Set_TaxValue5(long value);
    /**
     * Данные суммы налога в копейках.
     * @param value Данные суммы налога в копейках.
     */
    void Set_TaxValue6(long value);
    /**
     * Строка для печати.
     * @param value Строка для печати.
     */
    void Set_StringForPrinting(String value);
    /**
     * Код системы налогообложения кассы
     * @param value Код системы налогообложения кассы
     */
    void Set_TaxType(int value);
    /**
     * Закрытие чека.
     */
    int FNCloseCheckEx();
    /**
     * Аннулировать чек
     */
    int CancelCheck();
    /**
     * Данные тега в шестнадцатеричном виде.
     * @param value Данные тега в шестнадцатеричном виде.
     */
    void Set_TLVDataHex(String value);
    /**
     * Данные тега в бинарном виде.
     * @param value Данные тега в бинарном виде.
     */
    void Set_TLVData(byte[] value);
    /**
     * Статус товара.
     * @param value Статус товара.
     */
    void Set_ItemStatus(int value);
    /**
     * Режим проверки товара, подлежащего кодовой проверке.
     * @param value Режим проверки товара, подлежащего кодовой проверке.
     */
    void Set_CheckItemMode(int value);
    /**
     * Запросить локальную проверку КМ
     */
    int FNCheckItemBarcode();
    /**
     * Результат локальной проверки КМ
     */
    int Get_CheckItemLocalResult();
    /**
     * Код ошибки при проверке КМ
     */
    int Get_CheckItemLocalError();
    /**
     * Расширенный статус товара, подлежащего проверке по коду маркировки.
     */
    int Get_MarkingType2();
    /**
     * Код ошибки при проверке КМ
     */
    int Get_KMServerErrorCode();
    /**
     * Статус ответа от онлайн проверки КМ.
     */
    int Get_KMServerCheckingStatus();
    /**
     * Подтверждение результата проверки КМ.
     */
    void FNAcceptMakringCode();
    /**
     * Целочисленное значение тега
     * @param value Целочисленное значение тега
     */
    void Set_TagValueInt(BigInteger value);
    /**
     * Прочитать тег формата TLV.
     */
    int GetTagAsTLV();
    /**
     * Данные тега, прочитанного из ФН.
     */
    byte[] Get_TLVData();
    /**
     * Значение тега формата ФВЛН.
     * @param value Значение тега формата ФВЛН.
     */
    void Set_TagValueFVLN(double value);
    /**
     * Значение тега в виде даты и времени.
     * @param value Значение тега в виде даты и времени.
     */
    void Set_TagValueDateTime(Date value);
    /**
     * Количество/вес товара
     * @param value Количество/вес товара
     */
    void Set_Quantity(double value);
    /**
     * Цена товара
     * @param value Цена товара
     */
    void Set_Price(long value);
    /**
     * Признак использования суммы Summ1.
     * @param value Признак использования суммы Summ1.
     */
    void Set_Summ1Enabled(boolean value);
    /**
     * Признак использования суммы налога TaxValue1.
     * @param value Признак использования суммы налога TaxValue1.
     */
    void Set_TaxValue1Enabled(boolean value);
    /**
     * Налог 1.
     * @param value Налог 1.
     */
    void Set_Tax1(int value);
    /**
     * Тип оплаты
     * @param value Тип оплаты
     */
    void Set_PaymentTypeSign(int value);
    /**
     * Тип позиции
     * @param value Тип позиции
     */
    void Set_PaymentItemSign(int value);
    /**
     * Номер отдела.
     * @param value Номер отдела.
     */
    void Set_Department(int value);
    /**
     * Признак разрешения продажи или покупки нецелой части товара.
     * @param value Признак разрешения продажи или покупки нецелой части товара.
     */
    void Set_DivisionalQuantity(boolean value);
    /**
     * Код единицы измерения количества цены товара.
     * @param value Код единицы измерения количества цены товара.
     */
    void Set_MeasureUnit(int value);
    /**
     * Выполнить операцию.
     */
    int FNOperation();
    /**
     * Перенос строк.
     * @param value Перенос строк.
     */
    void Set_CarryStrings(boolean value);
    /**
     * e-mail покупателя
     * @param value e-mail покупателя
     */
    void Set_CustomerEmail(String value);
    /**
     * Передача e-mail покупателя.
     */
    int FNSendCustomerEmail();
    /**
     * Внесение денег.
     */
    int CashIncome();
    /**
     * Выплата денег.
     */
    int CashOutcome();
    /**
     * Печать нефискальной строки.
     */
    int PrintString();
    /**
     * Номер дополнительного параметра модели.
     * @param value Номер дополнительного параметра модели.
     */
    void Set_ModelParamNumber(ShtrihDeviceProperties value);
    /**
     * Номер дополнительного параметра модели.
     * @param value Номер дополнительного параметра модели.
     */
    void Set_ModelParamNumber(int value);
    /**
     * Чтение значения дополнительного параметра модели (значение находится в свойстве ModelParamValue).
     */
    int ReadModelParamValue();
    /**
     * Начало документа.
     */
    void BeginDocument();
    /**
     * Конец документа.
     */
    void EndDocument();
    /**
     * Чтение таблицы.
     */
    int ReadTable();
    /**
     * Тип штрихкода.
     * @param value Тип штрихкода.
     */
    void Set_BarcodeType(int value);
    /**
     * Номер начального блока штрихкода.
     * @param value Номер начального блока штрихкода.
     */
    void Set_BarcodeStartBlockNumber(int value);
    /**
     * Параметр штрихкода 1.
     * @param value Параметр штрихкода 1.
     */
    void Set_BarcodeParameter1(int value);
    /**
     * Параметр штрихкода 2.
     * @param value Параметр штрихкода 2.
     */
    void Set_BarcodeParameter2(int value);
    /**
     * Параметр штрихкода 3.
     * @param value Параметр штрихкода 3.
     */
    void Set_BarcodeParameter3(int value);
    /**
     * Параметр штрихкода 4.
     * @param value Параметр штрихкода 4.
     */
    void Set_BarcodeParameter4(int value);
    /**
     * Параметр штрихкода 5.
     * @param value Параметр штрихкода 5.
     */
    void Set_BarcodeParameter5(int value);
    /**
     * Способ выравнивания штрихкода.
     * @param value Способ выравнивания штрихкода.
     */
    void Set_BarcodeAlignment(ShtrihBarcodeAlignment value);
    /**
     * Загрузка и печать 2д штрихкода.
     */
    int LoadAndPrint2DBarcode();
    /**
     * Количество строк протяжки.
     * @param value Количество строк протяжки.
     */
    void Set_StringQuantity(int value);
    /**
     * Протяжка бумаги документа.
     * @param value Протяжка бумаги документа.
     */
    void Set_UseSlipDocument(boolean value);
    /**
     * Протяжка бумаги чековой ленты.
     * @param value Протяжка бумаги чековой ленты.
     */
    void Set_UseReceiptRibbon(boolean value);
    /**
     * Протяжка бумаги контрольной ленты.
     * @param value Протяжка бумаги контрольной ленты.
     */
    void Set_UseJournalRibbon(boolean value);
    /**
     * Протяжка бумаги, используя свойства UseReceiptRibbon, UseSlipDocument или UseJournalRibbon.
     */
    int FeedDocument();
    /**
     * Подрежим ФР
     */
    int Get_ECRAdvancedMode();
    /**
     * Тип отрезки бумаги.
     * @param value Тип отрезки бумаги.
     */
    void Set_CutType(boolean value);
    /**
     * Протяжка бумаги после отрезки.
     * @param value Протяжка бумаги после отрезки.
     */
    void Set_FeedAfterCut(boolean value);
    /**
     * Отрезка чека
     */
    int CutCheck();
    /**
     * Целочисленное значение поля таблицы.
     */
    int Get_ValueOfFieldInteger();
    /**
     * Строковое значение поля таблицы.
     */
    String Get_ValueOfFieldString();
    /**
     * Статус режима ККТ
     */
    int Get_ECRModeStatus();
    /**
     * Сборка ПО ККТ
     */
    int Get_ECRBuild();
    /**
     * Запрос статуса обмена с ОФД
     */
    int FNGetInfoExchangeStatus();
    /**
     * Количество сообщений в очереди на передачу в ОФД
     */
    int Get_MessageCount();
    /**
     * Номер денежного регистра.
     * @param value Номер денежного регистра.
     */
    void Set_RegisterNumber(int value);
    /**
     * Чтение содержимого денежного регистра.
     */
    int GetCashReg();
    /**
     * Содержимое денежного регистра.
     */
    long Get_ContentsOfCashRegister();
    /**
     * Запрос состояния ККТ
     */
    int GetECRStatus();
    /**
     * Номер смены.
     */
    int Get_SessionNumber();
    /**
     * Время ККТ.
     */
    Date Get_Time();
    /**
     * Продолжение печати
     */
    int ContinuePrint();
    /**
     * Описание кода ошибки.
     */
    String Get_ResultCodeDescription();
    /**
     * ИНН, установленный в ККТ
     */
    String Get_INN();
    /**
     * Значение дополнительного параметра модели после выполнения ReadModelParamValue.
     */
    int Get_ModelParamValue();
    /**
     * Получение серийного номера ФН.
     */
    int FNGetSerial();
    /**
     * Запрос срока действия ФН.
     */
    int FNGetExpirationTime();
    /**
     * Дата ККТ.
     */
    Date Get_Date();
    /**
     * Открыть чек коррекции
     */
    int FNBeginCorrectionReceipt();
    /**
     * Тип коррекции
     * @param value Тип коррекции
     */
    void Set_CorrectionType(int value);
    /**
     * Установка признака расчета
     * @param value Установка признака расчета
     */
    void Set_CalculationSign(int value);
    /**
     * Сформировать чек коррекции
     */
    int FNBuildCorrectionReceipt2();
    /**
     * Целочисленное значение поля таблицы.
     * @param value Целочисленное значение поля таблицы.
     */
    void Set_ValueOfFieldInteger(int value);
    /**
     * Номер документа
     */
    long Get_DocumentNumber();
    /**
     * Добавление тега формата TLV.
     */
    int FNAddTag();
    /**
     * Тип подключения.
     * @param value Тип подключения.
     */
    void Set_ConnectionType(ShtrihConnectionType value);
    /**
     * Поиск подключенного устройства
     */
    int FindDevice();
    /**
     * Тип протокола –  значение из перечисления ProtocolTypes.
     * @param value Тип протокола –  значение из перечисления ProtocolTypes.
     */
    void Set_ProtocolType(int value);
    /**
     * Таймаут запроса к устройству
     * @param value Таймаут запроса к устройству
     */
    void Set_Timeout(int value);
    /**
     * Соединение с устройством с заданными параметрами
     */
    int Connect();
    /**
     * Номер COM-порта
     */
    int Get_ComNumber();
    /**
     * Номер COM-порта
     * @param value Номер COM-порта
     */
    void Set_ComNumber(int value);
    /**
     * Код модели ККТ.
     */
    int Get_UModel();
    /**
     * Описание модели ККТ.
     */
    String Get_UDescription();
    /**
     * Скорость обмена.
     */
    int Get_BaudRate();
    /**
     * Скорость обмена.
     * @param value Скорость обмена.
     */
    void Set_BaudRate(int value);
    /**
     * Звуковой сигнал
     */
    void Beep();
    /**
     * Добавление TLV тега к операции.
     */
    int FNSendTagOperation();
    /**
     * Серийный номер ККТ
     */
    String Get_SerialNumber();
    /**
     * Начать формирование нового вложенного тега
     */
    void FNBeginSTLVTag();
    /**
     * Добавить тег во вложенный тег
     */
    void FNSendSTLVTag();
    /**
     * Отправить собранный вложенный тег к операции
     */
    int FNSendSTLVTagOperation();
    /**
     * Числитель перевода количества единицы измерения
     * @param value Числитель перевода количества единицы измерения
     */
    void Set_Numerator(BigInteger value);
    /**
     * Знаменатель перевода количества единицы измерения
     * @param value Знаменатель перевода количества единицы измерения
     */
    void Set_Denominator(BigInteger value);
    /**
     * Режим автоматического закрытия смены.
     * @param value Режим автоматического закрытия смены.
     */
    void Set_AutoEoD(boolean value);
    /**
     * URI подключения.
     * @param value URI подключения.
     */
    void Set_ConnectionURI(String value);

}
