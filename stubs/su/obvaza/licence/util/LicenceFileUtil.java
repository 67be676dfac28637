/*
 * Stand-in for the maker's licence library su.obvaza.licence, which is not available
 * from any reachable registry. Written from the callers in this project only. It holds
 * no key and accepts no licence: every verification ends with an error code.
 */
package su.obvaza.licence.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

import lombok.experimental.UtilityClass;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@UtilityClass
public class LicenceFileUtil {

    /**
     * Чтение файла лицензии
     *
     * @param path путь к файлу лицензии
     * @return содержимое файла; пустая строка, если файла нет или его не удалось прочитать
     */
    public static String getLicenceFromFile(String path) {
        Path file = Path.of(path);
        if (!Files.isRegularFile(file)) {
            log.warn("Файл лицензии не найден: {}", path);
            return "";
        }
        try {
            return Files.readString(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            log.error("Не удалось прочитать файл лицензии {}: {}", path, e.getMessage());
            return "";
        }
    }

    /**
     * Сохранение файла лицензии (каталог создаётся при необходимости)
     *
     * @param data содержимое файла лицензии
     * @param path путь к файлу лицензии
     * @throws UncheckedIOException если файл не удалось записать
     */
    public static void saveLicenceFile(String data, String path) {
        Objects.requireNonNull(data, "Нет данных лицензии для сохранения");
        Path file = Path.of(path);
        try {
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            Files.writeString(file, data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Не удалось сохранить файл лицензии " + path, e);
        }
    }
}
