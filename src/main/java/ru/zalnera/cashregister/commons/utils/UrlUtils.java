/*
 * Validates URLs and rewrites shared-file links on Google Drive and Dropbox into direct download
 * links. Any other URL passes through unchanged. Detection looks at the host after an http or
 * https prefix, while the rewriting works on the original string.
 */
package ru.zalnera.cashregister.commons.utils;

import org.apache.commons.validator.routines.UrlValidator;
import org.jetbrains.annotations.NotNull;

/**
 * Утилита для работы со ссылками.
 */
public final class UrlUtils {

    private static final UrlValidator URL_VALIDATOR = new UrlValidator();

    private static final String DROPBOX_DOMAIN = "www.dropbox.com";
    private static final String GOOGLE_DOMAIN = "drive.google.com";
    private static final String HTTPS_PREFIX = "https://";
    private static final String HTTP_PREFIX = "http://";

    private UrlUtils() {
    }

    /**
     * Метод для валидации ссылки
     */
    public static boolean validateUrl(@NotNull String url) {
        // Uses commons-validator's default UrlValidator, which accepts only the http, https and
        // ftp schemes.
        return URL_VALIDATOR.isValid(url);
    }

    /**
     * Возвращает ссылку для скачивания на различных облачных сервисах
     * Пока что корректно работает только с Google Drive и Dropbox
     */
    public static String prepareDownloadUrl(String url) {

        String tempUrl = url;
        // The prefix is stripped only for the domain check; the helpers below receive the original
        // url.
        if (tempUrl.startsWith(HTTPS_PREFIX))
            tempUrl = tempUrl.replace(HTTPS_PREFIX, "");

        if (tempUrl.startsWith(HTTP_PREFIX))
            tempUrl = tempUrl.replace(HTTP_PREFIX, "");

        if (tempUrl.startsWith(GOOGLE_DOMAIN))
            return prepareGoogleDriveLink(url);

        if (tempUrl.startsWith(DROPBOX_DOMAIN))
            return prepareDropboxLink(url);

        return url;
    }

    private static String prepareGoogleDriveLink(String url) {
        int indexFirst, indexLast;
        indexFirst = url.indexOf("id=");
        // Если нашли id то берем все после него до первого символа &
        if (indexFirst > 0) {
            // Skips the three characters of "id=", so "open?id=XYZ&usp=sharing" yields XYZ, ending
            // at the next & or at the end of the string.
            indexFirst = indexFirst + 3;
            indexLast = url.indexOf('&', indexFirst);
            if (indexLast < 0)
                indexLast = url.length();
        } else {
            // Ищем строку file/d/
            // Первый символ после данной последовательности до первого (/, ?)
            indexFirst = url.indexOf("file/d/");
            // A link with neither "id=" nor "file/d/" yields an empty string, not the input.
            if (indexFirst < 0)
                return "";
            // Skips the seven characters of "file/d/". Example: "file/d/ABC/view" gives ABC,
            // ending at the next '/', else at '?', else at the end.
            indexFirst = indexFirst + 7;
            int tmpIndex = url.indexOf('/', indexFirst);
            if (tmpIndex < 0) {
                indexLast = url.indexOf('?', indexFirst);
                if (indexLast < 0)
                    indexLast = url.length();
            } else {
                indexLast = tmpIndex;
            }
        }

        // The extracted id is placed after GOOGLE_DOMAIN + "/uc?id=" and followed by
        // "&export=download".
        return HTTPS_PREFIX
                + GOOGLE_DOMAIN
                + "/uc?id="
                + url.substring(indexFirst, indexLast)
                + "&export=download";
    }

    private static String prepareDropboxLink(String url) {
        // Only a URL ending in "=0" changes: its last character becomes 1, so "?dl=0" turns into
        // "?dl=1".
        if (url.endsWith("=0")) {
	        return url.substring(0, url.length() - 1) + "1";
        } else {
        	return url;
        }
    }
}
