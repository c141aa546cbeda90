/*
 * Checks the common TOML file for any of six legacy key names and, if one appears, renames the
 * file to a backup name that is not yet taken. A missing file leaves everything as is. A read or
 * move failure is logged as a warning, and the file stays where it is.
 */
package com.fentario;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Moves a common config that still uses the legacy list-shaped keys aside as
 * a backup file, so that Forge does not correct the obsolete file in place.
 */
public final class ConfigMigration {
  private static final String CONFIG_NAME = "astral_storage-common.toml";

  private ConfigMigration() {}

  public static void prepareForScalarConfig() {
    Path config = FMLPaths.CONFIGDIR.get().resolve(CONFIG_NAME);
    if (!Files.isRegularFile(config)) return;

    try {
      String text = Files.readString(config, StandardCharsets.UTF_8);
      // This is a plain substring match, so a key name appearing anywhere in the text, even inside
      // a comment or a value, counts.
      if (!looksLikeLegacyListConfig(text)) return;

      Path backup = uniqueBackup(config);
      Files.move(config, backup, StandardCopyOption.REPLACE_EXISTING);
      FentaRio.LOGGER.info("Migrated legacy Astral Storage config. Backup saved as {}", backup);
    } catch (IOException e) {
      FentaRio.LOGGER.warn(
          "Could not back up the legacy Astral Storage config before migration. "
              + "Forge will attempt to correct it in place.",
          e);
    }
  }

  private static boolean looksLikeLegacyListConfig(String text) {
    return text.contains("compressionCapacity")
        || text.contains("expansionSlots")
        || text.contains("requiredFamilies")
        || text.contains("minFamilyItemValue")
        || text.contains("itemValueOverrides")
        || text.contains("itemFamilyOverrides");
  }

  /**
   * Numbering starts at 2: if the base backup and its "-2" variant both exist, the "-3" name is
   * returned.
   */
  private static Path uniqueBackup(Path config) {
    Path directory = config.getParent();
    String base = "astral_storage-common-0.1.0-backup";
    Path candidate = directory.resolve(base + ".toml");
    int suffix = 2;
    while (Files.exists(candidate)) {
      candidate = directory.resolve(base + "-" + suffix + ".toml");
      suffix++;
    }
    return candidate;
  }
}
