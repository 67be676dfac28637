package su.obvaza.sco.service.licence.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.experimental.UtilityClass;

/**
 * Утилитный класс для работы с лицензиями и версиями приложения.
 * <p>
 * Предоставляет методы для извлечения мажорной и минорной версии
 * из полной строки версии автоматизации.
 */
@UtilityClass
public class LicenceUtils {
    /**
     * Регулярное выражение для извлечения мажорной и минорной версии
     * из полной строки версии автоматизации.
     * Пример: из "11.6.45-hotfix" извлекается "11.6".
     */
    private static final Pattern MAJOR_MINOR_VERSION_PATTERN = Pattern.compile("^(\\d+\\.\\d+)");

    /**
     * Извлекает мажорную и минорную версию из полной строки версии автоматизации.
     * Например, из строки "11.6.45-hotfix" метод вернёт "11.6".
     * Если строка не соответствует формату версии, метод вернёт исходную строку без изменений.
     *
     * @param version полная строка версии автоматизации
     * @return строка с мажорной и минорной версией (например, "11.6"),
     *         или исходная строка, если формат не распознан
     */
    public static String extractMajorMinorVersion(final String version) {
        // A null version throws NullPointerException here; for non-null input the method never
        // returns null.
        Matcher matcher = MAJOR_MINOR_VERSION_PATTERN.matcher(version);
        // The pattern is anchored at the start and keeps only the first two dot-separated numbers:
        // "11.60.2" gives "11.60", while "v11.6" or "11" come back unchanged.
        if (matcher.find()) {
            return matcher.group(1);
        }
        return version;
    }
}
