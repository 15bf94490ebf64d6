/*
 * Static helpers for whole-file text input and output in UTF-8, built on java.nio.file.Files. Each
 * IOException is caught and logged instead of thrown. Callers therefore never see an exception and
 * must check the returned value or the file itself.
 */
package ru.zalnera.cashregister.commons.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Small text-file helpers; a failure is logged, and readFile then returns null.
 */
public final class FileUtils {
    private static final Logger LOG = LoggerFactory.getLogger(FileUtils.class);

    private FileUtils() {
    }

    /**
     * Creates the file and its folders when they do not exist yet.
     */
    public static void createFile(File file) {
        try {
            // The absolute form is taken first, because a bare relative name such as data.txt has
            // no parent and would otherwise skip folder creation.
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) {
                Files.createDirectories(parent.toPath());
            }
            // The existence check keeps an existing file's content; without it Files.createFile
            // would throw FileAlreadyExistsException, and that would be logged as an error.
            if (!file.exists()) {
                Files.createFile(file.toPath());
            }
        } catch (IOException e) {
            LOG.error("Can't create file {}", file, e);
        }
    }

    public static String readFile(File file) {
        try {
            // The whole file is read into memory at once; an empty file gives an empty string,
            // while null means the read failed.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOG.error("Can't read file {}", file, e);
            return null;
        }
    }

    public static void writeToFile(File file, String content) {
        try {
            // Files.write with no options creates the file or truncates it, so the old content is
            // replaced, not appended to.
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LOG.error("Can't write file {}", file, e);
        }
    }
}
