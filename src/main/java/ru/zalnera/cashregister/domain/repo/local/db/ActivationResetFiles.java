/*
 * Builds and deletes the list of files that an activation reset removes. The list holds the SQLite
 * database named by the JDBC URL and the default data.db, each with its -wal, -shm and -journal
 * siblings, plus the configuration file and four device JSON files. The constructor validates
 * every path up front, so a bad configuration fails before anything is touched. delete() repeats
 * the checks for each file just before removing it.
 */
package ru.zalnera.cashregister.domain.repo.local.db;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class ActivationResetFiles {

    private final Path root;
    private final List<Path> files;

    /**
     * The root is resolved to its real path, so it must exist and symlinks are followed. The
     * LinkedHashSet drops duplicates, for example when the URL already names root/data.db, and
     * keeps insertion order for deletion.
     */
    ActivationResetFiles(Path root, Path configuration, String databaseUrl) throws IOException {
        this.root = root.toRealPath();
        String database = getDatabase(databaseUrl);
        Set<Path> selected = new LinkedHashSet<>();
        addDatabase(selected, Paths.get(database).toAbsolutePath().normalize());
        addDatabase(selected, this.root.resolve("data.db"));
        selected.add(configuration.toAbsolutePath().normalize());
        selected.add(this.root.resolve("network_config.json"));
        selected.add(this.root.resolve("kkt_config.json"));
        selected.add(this.root.resolve("pinpad_config.json"));
        selected.add(this.root.resolve("scales_config.json"));
        this.files = new ArrayList<>(selected);
        for (Path file : this.files) checkTarget(file);
    }

    @NotNull
    private String getDatabase(String databaseUrl) throws IOException {
        // A root without a parent, such as "/", is refused, so a wrong data path cannot make the
        // whole filesystem the target.
        if (root.getParent() == null)
            throw new IOException("Application data root must not be a filesystem root: " + root);
        // Only plain file URLs pass. For example, "jdbc:sqlite:/opt/app/data.db" yields
        // "/opt/app/data.db", while ":memory:", "file:" forms and names carrying "?" or "#" are
        // rejected.
        String prefix = "jdbc:sqlite:";
        if (!databaseUrl.startsWith(prefix))
            throw new IOException("Unsupported activation database URL");
        String database = databaseUrl.substring(prefix.length());
        if (database.isEmpty() || database.startsWith("file:") ||
                database.equals(":memory:") || database.contains("?") || database.contains("#"))
            throw new IOException("Activation reset requires a plain SQLite file path");
        return database;
    }

    /**
     * The canonical database path must not lie under root/logs or under the directory in the
     * ru.zalnera.cashier.log.dir property. Each accepted database adds three siblings, e.g.
     * data.db gives data.db-wal, data.db-shm and data.db-journal.
     */
    private void addDatabase(Set<Path> selected, Path database) throws IOException {
        Path logs = root.resolve("logs");
        String configuredLogs = System.getProperty("ru.zalnera.cashier.log.dir");
        Path canonical = database.toFile().getCanonicalFile().toPath();
        if (canonical.startsWith(logs) || configuredLogs != null && !configuredLogs.isEmpty() &&
                canonical.startsWith(new File(configuredLogs).getCanonicalFile().toPath()))
            throw new IOException("Database path overlaps runtime logs: " + database);
        selected.add(database);
        selected.add(database.resolveSibling(database.getFileName() + "-wal"));
        selected.add(database.resolveSibling(database.getFileName() + "-shm"));
        selected.add(database.resolveSibling(database.getFileName() + "-journal"));
    }

    /**
     * The canonical form resolves ".." and symlinks. The result must lie strictly inside the root,
     * and the root itself is rejected.
     */
    private void checkTarget(Path file) throws IOException {
        Path canonical = file.toFile().getCanonicalFile().toPath();
        if (!canonical.startsWith(root) || canonical.equals(root))
            throw new IOException("Activation reset path is outside application data root: " + file);
    }

    /**
     * A separator is appended, so "/opt/app" becomes "/opt/app/".
     */
    public String getProgramDataPath() {
        return root.toString() + File.separator;
    }

    /**
     * Files are handled in order. A missing file is skipped, and anything that is not a regular
     * file when read without following links, such as a directory or symlink, stops the loop. Any
     * IOException is wrapped with the file name and aborts, leaving later files in place.
     */
    public void delete() throws IOException {
        for (Path file : files) {
            try {
                // The root is re-resolved on every iteration, so a root replaced by a link during
                // deletion stops the loop.
                if (!root.toRealPath().equals(root))
                    throw new IOException("Application data root changed: " + root);
                checkTarget(file);
                BasicFileAttributes attributes;
                try {
                    attributes = Files.readAttributes(file, BasicFileAttributes.class,
                            LinkOption.NOFOLLOW_LINKS);
                } catch (NoSuchFileException absent) { continue; }
                if (!attributes.isRegularFile())
                    throw new FileSystemException(file.toString(), null,
                            "Expected a regular activation state file");
                Files.delete(file);
            } catch (IOException error) {
                throw new IOException("Failed to delete activation state file: " + file, error);
            }
        }
    }
}
