/*
 * Runs a king-of-the-hill game on a Bukkit server: hills are blocks of a configured material
 * registered by id, and a repeating task calls checkHill for every hill once a second to crown the
 * first eligible player standing on it. Each capture starts a per-hill countdown. If the king
 * still holds the hill at zero, endRound adds the reward to the hill's total, puts the winner on a
 * cooldown that grows with each win, spawns a hologram and persists the data. Hills and cooldowns
 * are stored either in data.yml or in MySQL, chosen once in onEnable. All of this shares the hills
 * map and the config field and runs on the server thread. onEnable must load config, then pick
 * storage, then load hills, and only then start the loop.
 */
package me.BrameTro;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

/**
 * One object is both the plugin and its own event listener; onEnable registers it so onBlockBreak
 * receives BlockBreakEvent.
 */
public final class Main extends JavaPlugin implements Listener {

    /**
     * storage.type is upper-cased and matched against these constants, so "mysql" selects MYSQL
     * and any unknown value falls back to YAML.
     */
    private enum StorageType {YAML, MYSQL}

    /**
     * Keyed by the id typed in /koth set, compared case-sensitively. HashMap order is unspecified,
     * so hills are checked and listed in no fixed order. With MySQL, loadHillsData replaces this
     * map with the one returned by loadHills.
     */
    private Map<String, HillData> hills = new HashMap<>();
    /**
     * Every reader calls getX on this field at the moment of use, so replacing it on reload
     * changes gameplay values straight away.
     */
    private FileConfiguration config;
    private File configFile;
    private File dataFile;
    private FileConfiguration dataConfig;
    /**
     * Starts as the configured type but can drop from MYSQL to YAML in onEnable if the connection
     * fails; after that it is never changed, and reload keeps it.
     */
    private StorageType storageType;
    /**
     * Only created when MYSQL was requested. It stays set even when connect failed and YAML took
     * over, which is why onDisable only checks it for null.
     */
    private Database database;
    
    @Override
    public void onEnable() {
        configFile = new File(getDataFolder(), "config.yml");
        dataFile = new File(getDataFolder(), "data.yml");
        
        // The overridden saveDefaultConfig below builds the whole commented file in code; the file
        // is then read back from disk on the next line either way.
        if (!configFile.exists()) {
            saveDefaultConfig();
        }
        config = YamlConfiguration.loadConfiguration(configFile);
        
        // The "YAML" default applies only when the key is missing from the file.
        String storage = config.getString("storage.type", "YAML").toUpperCase();
        try {
            storageType = StorageType.valueOf(storage);
        } catch (IllegalArgumentException e) {
            storageType = StorageType.YAML;
            getLogger().warning("Неизвестный тип хранилища '" + storage + "'. Использую YAML.");
        }

        // Missing keys give null strings and port 0 here, which simply makes connect fail and
        // triggers the YAML fallback.
        if (storageType == StorageType.MYSQL) {
            database = new Database(
                config.getString("storage.mysql.host"),
                config.getInt("storage.mysql.port"),
                config.getString("storage.mysql.database"),
                config.getString("storage.mysql.username"),
                config.getString("storage.mysql.password")
            );
            
            // A failed connection switches storageType before the YAML block below, which is a
            // separate if rather than an else so that the fallback still gets a data file.
            if (!database.connect()) {
                getLogger().severe("Не удалось подключиться к MySQL. Использую YAML.");
                storageType = StorageType.YAML;
            } else {
                // Tables must exist before loadHillsData runs its SELECT queries; creation errors
                // are only logged.
                database.createTables();
            }
        }

        if (storageType == StorageType.YAML) {
            // A failure to create the file is logged and startup continues, so the game runs with
            // an empty data configuration that is written again on the next save.
            if (!dataFile.exists()) {
                try {
                    dataFile.createNewFile();
                } catch (IOException e) {
                    getLogger().severe("Не удалось создать data.yml: " + e.getMessage());
                }
            }
            dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        }
        // Runs after storage setup; it only rewrites config.yml and does not touch hill data.
        loadConfig();
        // Worlds must already be loaded, because hills whose world Bukkit cannot find are skipped,
        // not kept.
        loadHillsData();
        getServer().getPluginManager().registerEvents(this, this);
        getLogger().info("Плагин 'Царь горы' v" + getDescription().getVersion() + " успешно запущен!");
        getLogger().info("Используемое хранилище: " + storageType);
        // Started last so the first check, which runs with no delay, already sees the loaded
        // hills.
        startGameLoop();
    }
    /**
     * Removes a hill when its block is broken. The material test runs first, so ordinary blocks
     * cost almost nothing. Without koth.remove, any block of the hill material is protected, even
     * one that is not a hill. Unlike removeHill, this path sends no loss message and no knockback
     * to a current king.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Block brokenBlock = event.getBlock();
        
        // Same rule as checkHill and /koth set: an unreadable material name falls back to
        // DIAMOND_BLOCK, so the three places always agree on which block counts.
        Material hillMaterial = Material.matchMaterial(config.getString("game.hill-material", "DIAMOND_BLOCK"));
        if (hillMaterial == null) hillMaterial = Material.DIAMOND_BLOCK;
        
        if (brokenBlock.getType() != hillMaterial) return;

        if (!player.hasPermission("koth.remove")) {
            event.setCancelled(true);
            player.sendMessage(formatMessage("messages.no-permission"));
            return;
        }
        
        // The loop walks a copy because hills.remove is called inside it; the break means one
        // broken block removes at most one hill entry.
        for (Map.Entry<String, HillData> entry : new HashMap<>(hills).entrySet()) {
            HillData hill = entry.getValue();
            // Stored locations are block locations with whole coordinates and no yaw or pitch, so
            // they equal Block.getLocation of the same block in the same world.
            if (hill.location.equals(brokenBlock.getLocation())) {
                String hillId = entry.getKey();
                // The creative check only applies once the block is known to be a hill; with the
                // default true, creative players with koth.remove may break it.
                if (player.getGameMode() == GameMode.CREATIVE && !config.getBoolean("creative-settings.allow-block-break", true)) {
                    event.setCancelled(true);
                    player.sendMessage(formatMessage("messages.cant-break-hill"));
                    return;
                }

                if (hill.holograms != null) {
                    // Walks a copy and removes every valid stand in the list without checking its
                    // metadata, then empties the list.
                    for (ArmorStand holo : new ArrayList<>(hill.holograms)) {
                        if (holo != null && holo.isValid()) {
                            holo.remove();
                        }
                    }
                    hill.holograms.clear();
                }

                // Cancelling the countdown stops its task from later calling endRound on a hill
                // that is no longer in the map.
                if (hill.timerTask != null) {
                    hill.timerTask.cancel();
                    hill.timerTask = null;
                }
                hills.remove(hillId);
                // Removing the entry before saving makes both backends drop the hill, because each
                // save rewrites the full set.
                saveHillsData();
                player.sendMessage(formatMessage("messages.hill-removed", "%hill%", hillId));
                break;
            }
        }
    }
    /**
     * Used by /koth remove. The order is holograms, then timer, then the loss notice for the king,
     * then removal and save. Cancelling the timer first means no round can end while the hill is
     * being torn down.
     */
    private void removeHill(String hillId, HillData hill) {
        if (hill.holograms != null) {
            // clearHolograms only despawns stands tagged koth_hologram, but it empties the list in
            // every case.
            hill.clearHolograms();
        }

        if (hill.timerTask != null) {
            hill.timerTask.cancel();
            hill.timerTask = null;
        }

        // The king gets the usual loss broadcast, effects and knockback, but no reward or
        // cooldown.
        if (hill.currentKing != null) {
            notifyKingLost(hillId, hill, hill.currentKing);
            hill.currentKing = null;
        }

        hills.remove(hillId);
        saveHillsData();
    }
    /**
     * Per-hill state. Only the location, total score, last winner and cooldowns are stored. The
     * king, timer and holograms exist only while the server runs.
     */
    private class HillData {
        Location location;
        /**
         * Null when nobody holds the hill. It is set in checkHill and cleared by resetHill or
         * resetGame.
         */
        Player currentKing;
        /**
         * The hill's running total: each win adds game.win-reward here, whoever won. It is not a
         * per-player score.
         */
        int score;
        /**
         * Seconds left in the current countdown, set to game.max-time by startTimer and lowered
         * once per timer run.
         */
        int timeLeft;
        /**
         * The repeating countdown task, or null when no round is running; holding it lets every
         * reset path cancel it.
         */
        BukkitTask timerTask;
        /**
         * Stored by player name, not by UUID, so it reads back as whatever name the winner had at
         * the time.
         */
        String lastWinner;
        int lastWinnerScore;
        /**
         * Only the stands spawned for this hill since the last clear; they are tracked in memory
         * and never saved.
         */
        List<ArmorStand> holograms = new ArrayList<>();
        /**
         * Expired entries stay in memory while the server runs, which keeps their win count for
         * the next win; both loaders drop entries that have already expired.
         */
        Map<UUID, PlayerCooldownData> winnerCooldowns = new HashMap<>();
        
        HillData(Location location) {
            this.location = location;
        }
        /**
         * Searches the outer hills map by identity only to name the hill in the log. Stands
         * without the koth_hologram tag, or no longer valid, are dropped from the list but left in
         * the world.
         */
        void clearHolograms() {
            if (holograms == null || holograms.isEmpty()) return;
            
            // Находим ID для логирования
            String hillId = null;
            for (Map.Entry<String, HillData> entry : hills.entrySet()) {
                if (entry.getValue() == this) {
                    hillId = entry.getKey();
                    break;
                }
            }
            
            int removedCount = 0;
            Iterator<ArmorStand> iterator = holograms.iterator();
            while (iterator.hasNext()) {
                ArmorStand holo = iterator.next();
                if (holo != null && holo.isValid() && holo.hasMetadata("koth_hologram")) {
                    holo.remove();
                    removedCount++;
                }
                // Called for every element, so the list always ends up empty whatever each stand's
                // state was.
                iterator.remove();
            }
            
            if (removedCount > 0 && hillId != null) {
                getLogger().info("Удалено " + removedCount + " голограмм для горы " + hillId);
            }
        }
    }
    /**
     * cooldownEnd is an epoch time in milliseconds from System.currentTimeMillis. winCount counts
     * this player's wins on one hill for as long as the entry exists, and endRound uses it to
     * lengthen the next cooldown.
     */
    private class PlayerCooldownData {
        long cooldownEnd;
        int winCount;
        
        PlayerCooldownData(long end, int wins) {
            cooldownEnd = end;
            winCount = wins;
        }
    }
    /**
     * Holds one JDBC connection for the plugin's lifetime. Every query runs on the thread that
     * calls it, which is the server thread here.
     */
    private class Database {
        private Connection connection;
        private final String host, database, username, password;
        private final int port;

        public Database(String host, int port, String database, String username, String password) {
            this.host = host;
            this.port = port;
            this.database = database;
            this.username = username;
            this.password = password;
        }

        public boolean connect() {
            try {
                String url = "jdbc:mysql://" + host + ":" + port + "/" + database + "?useSSL=false&autoReconnect=true";
                connection = DriverManager.getConnection(url, username, password);
                return true;
            } catch (SQLException e) {
                getLogger().severe("Ошибка подключения к MySQL: " + e.getMessage());
                return false;
            }
        }

        /**
         * IF NOT EXISTS makes repeated enables harmless. The cooldowns table keys rows on hill and
         * player together and cascades deletes from koth_hills, so a player has at most one
         * cooldown row per hill.
         */
        public void createTables() {
            try (Statement statement = connection.createStatement()) {
                statement.executeUpdate(
                    "CREATE TABLE IF NOT EXISTS koth_hills (" +
                    "id VARCHAR(36) PRIMARY KEY, " +
                    "world VARCHAR(255) NOT NULL, " +
                    "x DOUBLE NOT NULL, " +
                    "y DOUBLE NOT NULL, " +
                    "z DOUBLE NOT NULL, " +
                    "last_winner VARCHAR(36), " +
                    "last_winner_score INT, " +
                    "total_score INT DEFAULT 0)"
                );
                
                statement.executeUpdate(
                    "CREATE TABLE IF NOT EXISTS koth_cooldowns (" +
                    "hill_id VARCHAR(36) NOT NULL, " +
                    "player_uuid VARCHAR(36) NOT NULL, " +
                    "cooldown_end BIGINT NOT NULL, " +
                    "win_count INT NOT NULL, " +
                    "PRIMARY KEY (hill_id, player_uuid), " +
                    "FOREIGN KEY (hill_id) REFERENCES koth_hills(id) ON DELETE CASCADE)"
                );
            } catch (SQLException e) {
                getLogger().severe("Ошибка создания таблиц: " + e.getMessage());
            }
        }

        /**
         * Saves by full replacement inside one transaction: all rows are deleted and every hill
         * and cooldown is inserted again. On any SQLException the rollback keeps the previous
         * rows, and the finally block restores auto-commit for any later use of the connection.
         */
        public void saveHills(Map<String, HillData> hills) {
            try {
                connection.setAutoCommit(false);
                
                try (PreparedStatement clearHills = connection.prepareStatement("DELETE FROM koth_hills");
                     PreparedStatement clearCooldowns = connection.prepareStatement("DELETE FROM koth_cooldowns")) {
                    // Both tables are emptied before any insert, so leftover rows cannot clash
                    // with the primary keys inserted below.
                    clearHills.execute();
                    clearCooldowns.execute();
                }

                try (PreparedStatement hillStmt = connection.prepareStatement(
                    "INSERT INTO koth_hills (id, world, x, y, z, last_winner, last_winner_score, total_score) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
                    PreparedStatement cooldownStmt = connection.prepareStatement(
                    "INSERT INTO koth_cooldowns (hill_id, player_uuid, cooldown_end, win_count) " +
                    "VALUES (?, ?, ?, ?)")) {
                    
                    for (Map.Entry<String, HillData> entry : hills.entrySet()) {
                        String hillId = entry.getKey();
                        HillData hill = entry.getValue();
                        hillStmt.setString(1, hillId);
                        hillStmt.setString(2, hill.location.getWorld().getName());
                        hillStmt.setDouble(3, hill.location.getX());
                        hillStmt.setDouble(4, hill.location.getY());
                        hillStmt.setDouble(5, hill.location.getZ());
                        // A hill with no winner yet writes SQL NULL here and 0 as
                        // last_winner_score.
                        hillStmt.setString(6, hill.lastWinner);
                        hillStmt.setInt(7, hill.lastWinnerScore);
                        hillStmt.setInt(8, hill.score);
                        hillStmt.addBatch();
                        
                        for (Map.Entry<UUID, PlayerCooldownData> cdEntry : hill.winnerCooldowns.entrySet()) {
                            cooldownStmt.setString(1, hillId);
                            cooldownStmt.setString(2, cdEntry.getKey().toString());
                            cooldownStmt.setLong(3, cdEntry.getValue().cooldownEnd);
                            cooldownStmt.setInt(4, cdEntry.getValue().winCount);
                            cooldownStmt.addBatch();
                        }
                    }
                    // Hill rows go in before cooldown rows because the foreign key needs the
                    // parent hill to exist first.
                    hillStmt.executeBatch();
                    cooldownStmt.executeBatch();
                }
                
                connection.commit();
            } catch (SQLException e) {
                try {
                    connection.rollback();
                } catch (SQLException ex) {
                    getLogger().severe("Ошибка при откате транзакции: " + ex.getMessage());
                }
                getLogger().severe("Ошибка сохранения данных в MySQL: " + e.getMessage());
            } finally {
                try {
                    connection.setAutoCommit(true);
                } catch (SQLException e) {
                    getLogger().severe("Ошибка при восстановлении авто-коммита: " + e.getMessage());
                }
            }
        }

        /**
         * Returns a new map that the caller puts in place of the old one. If an SQLException
         * occurs partway, the hills read so far are returned and the error is only logged.
         */
        public Map<String, HillData> loadHills() {
            Map<String, HillData> loadedHills = new HashMap<>();
            
            try {
                try (PreparedStatement hillStmt = connection.prepareStatement("SELECT * FROM koth_hills");
                     ResultSet hillRs = hillStmt.executeQuery()) {
                    
                    while (hillRs.next()) {
                        String id = hillRs.getString("id");
                        World world = Bukkit.getWorld(hillRs.getString("world"));
                        // Hills in worlds that are not loaded are skipped; their cooldown rows are
                        // then skipped too, through the null check further down.
                        if (world == null) continue;
                        
                        double x = hillRs.getDouble("x");
                        double y = hillRs.getDouble("y");
                        double z = hillRs.getDouble("z");
                        
                        Location loc = new Location(world, x, y, z);
                        HillData hill = new HillData(loc);
                        hill.lastWinner = hillRs.getString("last_winner");
                        hill.lastWinnerScore = hillRs.getInt("last_winner_score");
                        hill.score = hillRs.getInt("total_score");
                        
                        loadedHills.put(id, hill);
                    }
                }
                
                try (PreparedStatement cooldownStmt = connection.prepareStatement("SELECT * FROM koth_cooldowns");
                     ResultSet cooldownRs = cooldownStmt.executeQuery()) {
                    
                    while (cooldownRs.next()) {
                        String hillId = cooldownRs.getString("hill_id");
                        HillData hill = loadedHills.get(hillId);
                        // Cooldown rows for a hill that was skipped or is missing are ignored.
                        if (hill == null) continue;
                        
                        try {
                            UUID uuid = UUID.fromString(cooldownRs.getString("player_uuid"));
                            long end = cooldownRs.getLong("cooldown_end");
                            int wins = cooldownRs.getInt("win_count");
                            
                            // Expired cooldowns are not loaded, so a player's win count starts
                            // again from one after a restart once the cooldown has run out.
                            if (end > System.currentTimeMillis()) {
                                hill.winnerCooldowns.put(uuid, new PlayerCooldownData(end, wins));
                            }
                        } catch (IllegalArgumentException e) {
                            getLogger().warning("Неверный UUID в cooldowns: " + cooldownRs.getString("player_uuid"));
                        }
                    }
                }
            } catch (SQLException e) {
                getLogger().severe("Ошибка загрузки данных из MySQL: " + e.getMessage());
            }
            
            return loadedHills;
        }

        /**
         * Called from onDisable and before reconnecting on reload; close errors are logged and
         * otherwise ignored.
         */
        public void close() {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    getLogger().severe("Ошибка при закрытии соединения с MySQL: " + e.getMessage());
                }
            }
        }
    }
    /**
     * The configuration here comes from loadConfiguration, and this class attaches no defaults to
     * it, so in practice this writes the loaded file back to disk.
     */
    private void loadConfig() {
        config.options().copyDefaults(true);
        try {
            config.save(configFile);
        } catch (IOException e) {
            getLogger().severe("Ошибка при сохранении конфига: " + e.getMessage());
        }
    }
    /**
     * The YAML layout is hills.<id> holding world, x, y, z, totalScore, lastWinner.name,
     * lastWinner.score and cooldowns.<uuid>.end and .wins. The YAML branch adds to the existing
     * map, while MySQL replaces it. Hills in unloaded worlds are skipped in both branches.
     */
    private void loadHillsData() {
        if (storageType == StorageType.MYSQL) {
            hills = database.loadHills();
        } else {
            if (dataConfig.contains("hills")) {
                for (String hillId : dataConfig.getConfigurationSection("hills").getKeys(false)) {
                    String path = "hills." + hillId;
                    World world = Bukkit.getWorld(dataConfig.getString(path + ".world"));
                    if (world != null) {
                        double x = dataConfig.getDouble(path + ".x");
                        double y = dataConfig.getDouble(path + ".y");
                        double z = dataConfig.getDouble(path + ".z");
                        Location loc = new Location(world, x, y, z);
                        HillData hill = new HillData(loc);
                        hill.score = dataConfig.getInt(path + ".totalScore");
                        hill.lastWinner = dataConfig.getString(path + ".lastWinner.name");
                        hill.lastWinnerScore = dataConfig.getInt(path + ".lastWinner.score");
                        if (dataConfig.contains(path + ".cooldowns")) {
                            for (String uuidStr : dataConfig.getConfigurationSection(path + ".cooldowns").getKeys(false)) {
                                try {
                                    UUID uuid = UUID.fromString(uuidStr);
                                    long end = dataConfig.getLong(path + ".cooldowns." + uuidStr + ".end");
                                    // Entries written without a wins value count as one earlier
                                    // win.
                                    int wins = dataConfig.getInt(path + ".cooldowns." + uuidStr + ".wins", 1);
                                    // An entry whose end time has passed is not loaded at all, the
                                    // same rule the MySQL loader uses.
                                    if (end > System.currentTimeMillis()) {
                                        hill.winnerCooldowns.put(uuid, new PlayerCooldownData(end, wins));
                                    }
                                } catch (IllegalArgumentException e) {
                                    getLogger().warning("Неверный UUID в cooldowns: " + uuidStr);
                                }
                            }
                        }
                        hills.put(hillId, hill);
                    }
                }
            }
        }
    }
    /**
     * Called after every change to hills, scores or cooldowns. The YAML branch clears the whole
     * hills section and writes every hill again before saving the file, so deleted hills and
     * cleared cooldowns do not linger.
     */
    private void saveHillsData() {
        if (storageType == StorageType.MYSQL) {
            database.saveHills(hills);
        } else {
            dataConfig.set("hills", null);
            for (Map.Entry<String, HillData> entry : hills.entrySet()) {
                String path = "hills." + entry.getKey();
                HillData hill = entry.getValue();
                dataConfig.set(path + ".world", hill.location.getWorld().getName());
                dataConfig.set(path + ".x", hill.location.getX());
                dataConfig.set(path + ".y", hill.location.getY());
                dataConfig.set(path + ".z", hill.location.getZ());
                dataConfig.set(path + ".totalScore", hill.score);
                
                // With no winner the lastWinner keys are left out, and loading them back gives a
                // null name and score 0.
                if (hill.lastWinner != null) {
                    dataConfig.set(path + ".lastWinner.name", hill.lastWinner);
                    dataConfig.set(path + ".lastWinner.score", hill.lastWinnerScore);
                }
                
                dataConfig.set(path + ".cooldowns", null);
                for (Map.Entry<UUID, PlayerCooldownData> cdEntry : hill.winnerCooldowns.entrySet()) {
                    String uuidStr = cdEntry.getKey().toString();
                    dataConfig.set(path + ".cooldowns." + uuidStr + ".end", cdEntry.getValue().cooldownEnd);
                    dataConfig.set(path + ".cooldowns." + uuidStr + ".wins", cdEntry.getValue().winCount);
                }
            }
            
            try {
                dataConfig.save(dataFile);
            } catch (IOException e) {
                getLogger().severe("Не удалось сохранить данные: " + e.getMessage());
            }
        }
    }
    /**
     * Overrides the JavaPlugin version so the default file is built in code with a comment above
     * each key, not copied from a bundled resource. It creates the data folder first, replaces the
     * config field and writes config.yml.
     */
    @Override
    public void saveDefaultConfig() {
        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs();
        }
        
        try {
            config = new YamlConfiguration();
            
            // Countdown length in seconds; the timer shows max-time first and ends the round when
            // it reaches zero.
            config.set("game.max-time", 10);
            config.setComments("game.max-time", Arrays.asList(
                "# Максимальное время удержания горы (в секундах) для победы"
            ));
    
            config.set("game.win-reward", 50);
            config.setComments("game.win-reward", Arrays.asList(
                "# Количество очков, которые получает победитель"
            ));
    
            config.set("game.hill-material", "DIAMOND_BLOCK");
            config.setComments("game.hill-material", Arrays.asList(
                "# Материал блока, который считается 'горой'",
                "# Должен быть валидным Material enum значением"
            ));
    
            // The base cooldown in seconds; endRound adds cooldown-increase-per-win for each
            // earlier win that is still on record.
            config.set("game.winner-cooldown", 10);
            config.setComments("game.winner-cooldown", Arrays.asList(
                "# Базовый кулдаун для победителя (в секундах) перед повторным участием"
            ));
    
            config.set("game.cooldown-increase-per-win", 30);
            config.setComments("game.cooldown-increase-per-win", Arrays.asList(
                "# Увеличение кулдауна за каждую последующую победу (в секундах)"
            ));
    
            config.set("storage.type", "YAML");
            config.setComments("storage.type", Arrays.asList(
                "# Тип хранилища: YAML (локальный файл) или MYSQL (база данных)"
            ));
    
            config.set("storage.mysql.host", "localhost");
            config.setComments("storage.mysql.host", Arrays.asList(
                "# Хост MySQL сервера"
            ));
    
            config.set("storage.mysql.port", 3306);
            config.setComments("storage.mysql.port", Arrays.asList(
                "# Порт MySQL сервера"
            ));
    
            config.set("storage.mysql.database", "koth");
            config.setComments("storage.mysql.database", Arrays.asList(
                "# Название базы данных"
            ));
    
            config.set("storage.mysql.username", "user");
            config.setComments("storage.mysql.username", Arrays.asList(
                "# Имя пользователя MySQL"
            ));
    
            config.set("storage.mysql.password", "password");
            config.setComments("storage.mysql.password", Arrays.asList(
                "# Пароль пользователя MySQL"
            ));
    
            config.set("effects.particles", true);
            config.setComments("effects.particles", Arrays.asList(
                "# Включить/выключить частицы при удержании горы"
            ));
    
            config.set("effects.particle-type", "FLAME");
            config.setComments("effects.particle-type", Arrays.asList(
                "# Тип частиц (FLAME, HEART, etc.)"
            ));
    
            config.set("effects.particle-count", 5);
            config.setComments("effects.particle-count", Arrays.asList(
                "# Количество частиц"
            ));
    
            config.set("effects.sounds", true);
            config.setComments("effects.sounds", Arrays.asList(
                "# Включить/выключить звуки"
            ));
    
            config.set("effects.sound-type", "block.note_block.hat");
            config.setComments("effects.sound-type", Arrays.asList(
                "# Звук при удержании горы",
                "# Должен быть валидным звуком из Minecraft"
            ));
    
            config.set("effects.sound-volume", 1.0);
            config.setComments("effects.sound-volume", Arrays.asList(
                "# Громкость звука (0.0 - 1.0)"
            ));
    
            config.set("effects.win-sound", "entity.ender_dragon.flap");
            config.setComments("effects.win-sound", Arrays.asList(
                "# Звук при победе"
            ));
    
            config.set("effects.fail-sound", "entity.enderman.scream");
            config.setComments("effects.fail-sound", Arrays.asList(
                "# Звук при потере горы"
            ));
    
            config.set("creative-settings.allow-set-command", true);
            config.setComments("creative-settings.allow-set-command", Arrays.asList(
                "# Разрешить команду /koth set в креативе",
                "# true - разрешено, false - запрещено"
            ));
    
            config.set("creative-settings.allow-capture", false);
            config.setComments("creative-settings.allow-capture", Arrays.asList(
                "# Разрешить игрокам в креативе захватывать горы",
                "# true - разрешено, false - запрещено"
            ));
    
            config.set("creative-settings.allow-block-break", true);
            config.setComments("creative-settings.allow-block-break", Arrays.asList(
                "# Разрешить ломать блок горы в креативе",
                "# true - разрешено, false - запрещено"
            ));
    
            config.set("creative-settings.send-messages", true);
            config.setComments("creative-settings.send-messages", Arrays.asList(
                "# Отправлять ли сообщения игрокам в креативе",
                "# (например, 'Вы захватили гору')"
            ));
    
            config.set("creative-settings.deny-message", "&7В креативе нельзя захватывать горы");
            config.setComments("creative-settings.deny-message", Arrays.asList(
                "# Сообщение при попытке захвата в креативе",
                "# Поддерживает цветовые коды (&a, &b и т.д.)"
            ));
    
            config.set("effects.knockback.enabled", true);
            config.setComments("effects.knockback.enabled", Arrays.asList(
                "# Включить/выключить отбрасывание игроков с горы",
                "# Допустимые значения: true/false"
            ));
    
            // Used by endRound: the winner's look direction is multiplied by minus this value, so
            // larger values push them further backwards.
            config.set("effects.knockback.strength", 1);
            config.setComments("effects.knockback.strength", Arrays.asList(
                "# Сила горизонтального отбрасывания",
                "# Диапазон: 0.0 - 5.0 (0 - нет отбрасывания)"
            ));
    
            config.set("effects.knockback.vertical", 1);
            config.setComments("effects.knockback.vertical", Arrays.asList(
                "# Сила вертикального отбрасывания",
                "# Диапазон: 0.0 - 2.0 (0 - нет вертикального отбрасывания)"
            ));
    
            config.set("effects.knockback.on-lose", true);
            config.setComments("effects.knockback.on-lose", Arrays.asList(
                "# Отбрасывать ли проигравшего при потере горы",
                "# Допустимые значения: true/false"
            ));
    
            // With both lose values at 0, notifyKingLost sets the player's velocity to the zero
            // vector, which stops their motion instead of pushing them.
            config.set("effects.knockback.lose-strength", 0);
            config.setComments("effects.knockback.lose-strength", Arrays.asList(
                "# Сила отбрасывания при проигрыше (горизонтальная)",
                "# Диапазон: 0.0 - 5.0"
            ));
    
            config.set("effects.knockback.lose-vertical", 0);
            config.setComments("effects.knockback.lose-vertical", Arrays.asList(
                "# Сила отбрасывания при проигрыше (вертикальная)",
                "# Диапазон: 0.0 - 2.0"
            ));
    
            config.set("hologram.enabled", true);
            config.setComments("hologram.enabled", Arrays.asList(
                "# Включить/выключить голограммы с информацией"
            ));
    
            // 0 keeps holograms until they are cleared. createWinnerHologram falls back to 30 only
            // when this key is missing.
            config.set("hologram.duration", 0);
            config.setComments("hologram.duration", Arrays.asList(
                "# Длительность показа голограммы (в секундах) (0 - бесконечно)"
            ));
    
            // Each entry becomes one armor stand; createWinnerHologram stacks them upward, so the
            // first line here shows lowest.
            config.set("hologram.lines", Arrays.asList(
                "&6Последний победитель:",
                "&e%player%",
                "&7Очков: &a%score%"
            ));
            config.setComments("hologram.lines", Arrays.asList(
                "# Текст голограммы (поддерживает цветовые коды)",
                "# Доступные плейсхолдеры: %player%, %score%"
            ));
    
            config.set("messages.win", 
                "&6%player% &fпобедил на горе %hill%! +&a%reward% очков &7(Всего: &e%total%&7)");
            config.setComments("messages.win", Arrays.asList(
                "# Сообщение о победе",
                "# Доступные плейсхолдеры: %player%, %hill%, %reward%, %total%"
            ));
    
            config.set("messages.capture", 
                "&6%player% &fзахватил гору %hill%! Удерживайте &e%time% сек");
            config.setComments("messages.capture", Arrays.asList(
                "# Сообщение о захвате",
                "# Доступные плейсхолдеры: %player%, %hill%, %time%"
            ));
    
            config.set("messages.timer", "&6Время: &e%time% сек");
            config.setComments("messages.timer", Arrays.asList(
                "# Таймер удержания",
                "# Доступные плейсхолдеры: %time%"
            ));
    
            config.set("messages.block-destroyed", "&cБлок 'Царь горы' уничтожен!");
            config.setComments("messages.block-destroyed", Arrays.asList(
                "# Сообщение при разрушении блока горы"
            ));
    
            config.set("messages.location-set", "&aТочка KOTH %hill% установлена на блоке: &e%block%");
            config.setComments("messages.location-set", Arrays.asList(
                "# Сообщение при установке точки",
                "# Доступные плейсхолдеры: %hill%, %block%"
            ));
    
            config.set("messages.wrong-block", "&cВы должны стоять на блоке %block%!");
            config.setComments("messages.wrong-block", Arrays.asList(
                "# Сообщение при неправильном блоке",
                "# Доступные плейсхолдеры: %block%"
            ));
    
            config.set("messages.current-score", "&6Ваш счёт на горе %hill%: &e%score%");
            config.setComments("messages.current-score", Arrays.asList(
                "# Текущий счёт игрока",
                "# Доступные плейсхолдеры: %hill%, %score%"
            ));
    
            config.set("messages.config-reloaded", "&aКонфиг перезагружен!");
            config.setComments("messages.config-reloaded", Arrays.asList(
                "# Сообщение о перезагрузке конфига"
            ));
    
            config.set("messages.no-permission", "&cУ вас нет прав!");
            config.setComments("messages.no-permission", Arrays.asList(
                "# Сообщение при отсутствии прав"
            ));
    
            config.set("messages.only-players", "&cТолько игроки могут использовать эту команду!");
            config.setComments("messages.only-players", Arrays.asList(
                "# Сообщение при использовании команды консолью"
            ));
    
            config.set("messages.failed", "&c%player% потерял контроль над горой %hill%!");
            config.setComments("messages.failed", Arrays.asList(
                "# Сообщение о потере контроля",
                "# Доступные плейсхолдеры: %player%, %hill%"
            ));
    
            config.set("messages.last-winner", "&6Последний победитель на горе %hill%: &e%player% &7(Очков: &a%score%&7)");
            config.setComments("messages.last-winner", Arrays.asList(
                "# Информация о последнем победителе",
                "# Доступные плейсхолдеры: %hill%, %player%, %score%"
            ));
    
            config.set("messages.no-winner", "&cПобедителей еще не было!");
            config.setComments("messages.no-winner", Arrays.asList(
                "# Сообщение при отсутствии победителей"
            ));
    
            config.set("messages.on-cooldown", "&cВы не можете участвовать еще %time%!");
            config.setComments("messages.on-cooldown", Arrays.asList(
                "# Сообщение о кулдауне",
                "# Доступные плейсхолдеры: %time%"
            ));
    
            config.set("messages.cooldown-reset", "&aКулдауны всех игроков сброшены!");
            config.setComments("messages.cooldown-reset", Arrays.asList(
                "# Сообщение о сбросе всех кулдаунов"
            ));
    
            config.set("messages.player-cooldown-reset", "&aКулдаун игрока %player% сброшен!");
            config.setComments("messages.player-cooldown-reset", Arrays.asList(
                "# Сообщение о сбросе кулдауна игрока",
                "# Доступные плейсхолдеры: %player%"
            ));
    
            config.set("messages.no-player", "&cИгрок не найден!");
            config.setComments("messages.no-player", Arrays.asList(
                "# Сообщение при отсутствии игрока"
            ));
    
            config.set("messages.hill-exists", "&cГора с таким ID уже существует!");
            config.setComments("messages.hill-exists", Arrays.asList(
                "# Сообщение при существующем ID горы"
            ));
    
            config.set("messages.hill-not-found", "&cГора с таким ID не найдена!");
            config.setComments("messages.hill-not-found", Arrays.asList(
                "# Сообщение при отсутствии горы"
            ));
    
            config.set("messages.hill-removed", "&aГора %hill% удалена!");
            config.setComments("messages.hill-removed", Arrays.asList(
                "# Сообщение об удалении горы",
                "# Доступные плейсхолдеры: %hill%"
            ));

            config.set("messages.cant-break-hill", "&cВы не можете разрушать блоки горы!");
            config.setComments("messages.cant-break-hill", Arrays.asList(
                "# Сообщение о запрете удаления горы, если нет прав"
            ));
    
            config.set("messages.help", Arrays.asList(
                "&6===== Царь горы =====",
                "&f/koth set <id> &7- Установить точку",
                "&f/koth remove <id> &7- Удалить точку",
                "&f/koth score <id> &7- Проверить счёт",
                "&f/koth reload &7- Перезагрузить конфиг",
                "&f/koth lastwinner <id> &7- Показать последнего победителя",
                "&f/koth resetcooldown [игрок] <id> &7- Сбросить кулдауны",
                "&f/koth list &7- Список всех гор",
                "&f/koth clearholograms &7- Очистить все голограммы"
            ));
            config.setComments("messages.help", Arrays.asList(
                "# Сообщение помощи",
                "# Список доступных команд"
            ));
    
            // Written above the generated keys when the file is saved.
            config.options().header(
                "###################################################\n" +
                "#           Конфигурация KingOfTheHill            #\n" +
                "# Настройки плагина 'Царь горы' для Minecraft     #\n" +
                "#                                                 #\n" +
                "# Разработчик: HILLDEV                            #\n" +
                "# Сайт: https://dev.example                       #\n" +
                "#                                                 #\n" +
                "# Автоматически сгенерированный файл              #\n" +
                "# Не изменяйте комментарии, они важны для работы  #\n" +
                "####################################################"
            );

            // An IOException is only logged, and onEnable then loads whatever is on disk, possibly
            // nothing.
            config.save(configFile);
        } catch (IOException e) {
            getLogger().severe("Не удалось создать конфиг: " + e.getMessage());
        }
    }
    /**
     * Returns "" when the path is missing or empty, which callers treat as the message being
     * turned off. Colour codes are translated before replacement, so an & inside a player name
     * stays literal. Arguments are read as placeholder and value pairs; a trailing placeholder
     * without a value is ignored, so ("%hill%", "north", "%time%") replaces only %hill%.
     */
    private String formatMessage(String path, String... replacements) {
        String message = config.getString(path, "");
        if (message.isEmpty()) {
            return "";
        }
        
        message = ChatColor.translateAlternateColorCodes('&', message);
        
        for (int i = 0; i < replacements.length; i += 2) {
            if (i + 1 < replacements.length) {
                message = message.replace(replacements[i], replacements[i + 1]);
            }
        }
        return message;
    }
    /**
     * Under a minute shows seconds; otherwise it shows whole minutes rounded down, so 59 gives 59
     * sec and 119 gives 1 min.
     */
    private String formatTime(long seconds) {
        if (seconds < 60) {
            return seconds + " сек";
        } else {
            return TimeUnit.SECONDS.toMinutes(seconds) + " мин";
        }
    }
    /**
     * Runs checkKings on the server thread with no delay, then every 20 ticks, which is once a
     * second at the normal tick rate. Bukkit cancels the task when the plugin is disabled.
     */
    private void startGameLoop() {
        Bukkit.getScheduler().runTaskTimer(this, this::checkKings, 0, 20);
    }
    /**
     * Iterates the live map; nothing reachable from checkHill adds or removes hills, so the map
     * cannot change mid-loop.
     */
    private void checkKings() {
        for (Map.Entry<String, HillData> entry : hills.entrySet()) {
            checkHill(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Once-a-second decision for one hill. If the block is gone, any round ends. A king still on
     * the block keeps it. Otherwise the first eligible player standing there takes over. If nobody
     * is eligible, a king who stepped off or went offline loses without any reward.
     */
    private void checkHill(String hillId, HillData hill) {
        Block hillBlock = hill.location.getBlock();
        Material hillMaterial = Material.matchMaterial(config.getString("game.hill-material", "DIAMOND_BLOCK"));
        
        if (hillMaterial == null) hillMaterial = Material.DIAMOND_BLOCK;
        
        // Any other block type at the stored location counts as destroyed.
        if (hillBlock.getType() != hillMaterial) {
            if (hill.currentKing != null) {
                // endRound still pays the reward and applies the cooldown to the king holding the
                // hill when the block disappears.
                broadcastIfNotEmpty("messages.block-destroyed");
                endRound(hillId, hill);
            }
            return;
        }

        // The king is the online player whose feet are on the block directly above the hill block.
        // The block one below the feet is compared with the stored block location.
        boolean currentKingOnHill = hill.currentKing != null && hill.currentKing.isOnline() &&
            hill.currentKing.getLocation().subtract(0, 1, 0).getBlock().getLocation().equals(hill.location);

        // While the king stays on the block nobody else can capture it, and the running timer is
        // left alone.
        if (currentKingOnHill) {
            return;
        }

        Player newKing = null;
        // The first qualifying player in online-player order wins the hill. Creative players are
        // skipped unless allowed, and players on cooldown are skipped with a reminder every second
        // they stand there.
        for (Player player : Bukkit.getOnlinePlayers()) {
            Block playerBlock = player.getLocation().subtract(0, 1, 0).getBlock();
            if (playerBlock.getLocation().equals(hill.location)) {
                if (player.getGameMode() == GameMode.CREATIVE) {
                    if (!config.getBoolean("creative-settings.allow-capture", false)) {
                        // The fallback here is false, while the generated config sets true, so
                        // this only differs when the key has been deleted.
                        if (config.getBoolean("creative-settings.send-messages", false)) {
                            String message = ChatColor.translateAlternateColorCodes('&',
                                config.getString("creative-settings.deny-message", 
                                "&7Вы стоите на горе, но в креативе не можете её захватить"));
                            player.sendMessage(message);
                        }
                    }
                    continue;
                }

                PlayerCooldownData cooldownData = hill.winnerCooldowns.get(player.getUniqueId());
                // A cooldown counts as over once its end time is at or before now.
                if (cooldownData == null || cooldownData.cooldownEnd <= System.currentTimeMillis()) {
                    newKing = player;
                    break;
                } else {
                    // Truncates to whole seconds: an end 4500 ms away shows as 4 seconds.
                    long timeLeftSeconds = TimeUnit.MILLISECONDS.toSeconds(
                        cooldownData.cooldownEnd - System.currentTimeMillis()
                    );
                    player.sendMessage(formatMessage("messages.on-cooldown", 
                        "%time%", formatTime(timeLeftSeconds)));
                    continue;
                }
            }
        }
        
        // A new king replaces a predecessor who left the block: the old king gets the loss notice,
        // and startTimer restarts the countdown from game.max-time.
        if (newKing != null) {
            if (hill.currentKing != null) {
                notifyKingLost(hillId, hill, hill.currentKing);
            }
            hill.currentKing = newKing;
            startTimer(hillId, hill);
            broadcastIfNotEmpty("messages.capture",
                "%player%", newKing.getName(),
                "%time%", String.valueOf(config.getInt("game.max-time")),
                "%hill%", hillId);
        } else if (hill.currentKing != null) {
            notifyKingLost(hillId, hill, hill.currentKing);
            resetHill(hill);
        }
    }
    /**
     * Broadcasts to every online player, but only when the configured message is not empty.
     */
    private void broadcastIfNotEmpty(String path, String... replacements) {
        String message = formatMessage(path, replacements);
        if (!message.isEmpty()) {
            Bukkit.broadcastMessage(message);
        }
    }
    /**
     * Clears the king and stops the countdown; score, last winner and cooldowns are kept.
     */
    private void resetHill(HillData hill) {
        hill.currentKing = null;
        if (hill.timerTask != null) {
            hill.timerTask.cancel();
            hill.timerTask = null;
        }
    }
    /**
     * Cancels any running countdown so a hill never has two. The new task runs at once and then
     * every 20 ticks. With max-time 10 it shows 10 down to 0 and calls endRound on the run that
     * shows 0, eleven runs in all. Warning effects play on 3, 2 and 1.
     */
    private void startTimer(String hillId, HillData hill) {
        if (hill.timerTask != null) {
            hill.timerTask.cancel();
        }
        
        hill.timeLeft = config.getInt("game.max-time");
        hill.timerTask = Bukkit.getScheduler().runTaskTimer(this, () -> {
            String timerMsg = formatMessage("messages.timer", 
                "%time%", String.valueOf(hill.timeLeft));
            // The countdown goes to every online player. It is held back only when the king is in
            // creative and creative messages are turned off.
            if (!timerMsg.isEmpty() && (hill.currentKing == null || 
                hill.currentKing.getGameMode() != GameMode.CREATIVE ||
                config.getBoolean("creative-settings.send-messages", false))) {
                Bukkit.broadcastMessage(timerMsg);
            }
            
            if (hill.timeLeft <= 0) {
                // endRound reaches resetGame, which cancels this same task, so the return stops
                // the value from being lowered again on the way out.
                endRound(hillId, hill);
                return;
            }

            if (hill.timeLeft <= 3) {
                playWarningEffects(hill.location);
            }
            
            hill.timeLeft--;
        }, 0, 20);
    }
    /**
     * Plays the configured sound at the hill block and spawns particles over the centre of its top
     * face. The particle name must match a Particle constant exactly; any failure is logged and
     * the sound still plays.
     */
    private void playWarningEffects(Location location) {
        World world = location.getWorld();
        boolean soundsEnabled = config.getBoolean("effects.sounds", true);
        boolean particlesEnabled = config.getBoolean("effects.particles", true);
        
        if (soundsEnabled) {
            Sound sound = getSound("effects.sound-type", "block.note_block.hat");
            if (sound != null) {
                float volume = (float) config.getDouble("effects.sound-volume", 1.0);
                world.playSound(location, sound, volume, 1.0F);
            }
        }
        
        if (particlesEnabled) {
            try {
                Particle particle = Particle.valueOf(Objects.requireNonNull(config.getString("effects.particle-type", "FLAME")));
                int count = config.getInt("effects.particle-count", 5);
                world.spawnParticle(particle, location.clone().add(0.5, 1, 0.5), count);
            } catch (Exception e) {
                getLogger().warning("Не удалось создать частицы: " + e.getMessage());
            }
        }
    }
    /**
     * Effects for a king who lost the hill, played where they now stand. Both methods read the
     * same effects.particle-type and particle-count keys; the different fallbacks here only apply
     * when those keys are missing.
     */
    private void playFailEffects(Player player) {
        boolean soundsEnabled = config.getBoolean("effects.sounds", true);
        boolean particlesEnabled = config.getBoolean("effects.particles", true);
        
        if (soundsEnabled) {
            Sound sound = getSound("effects.fail-sound", "entity.enderman.scream");
            if (sound != null) {
                float volume = (float) config.getDouble("effects.sound-volume", 1.0);
                player.getWorld().playSound(player.getLocation(), sound, volume, 1.0F);
            }
        }
        
        if (particlesEnabled) {
            try {
                Particle particle = Particle.valueOf(Objects.requireNonNull(config.getString("effects.particle-type", "SMOKE_NORMAL")));
                int count = config.getInt("effects.particle-count", 10);
                player.getWorld().spawnParticle(particle, player.getLocation().add(0, 1, 0), count);
            } catch (Exception e) {
                getLogger().warning("Не удалось создать частицы: " + e.getMessage());
            }
        }
    }
    /**
     * Names are upper-cased, two prefixes are rewritten and dots become underscores before the
     * enum lookup, so block.note_block.hat is found as BLOCK_NOTE_BLOCK_HAT. A name with no
     * matching constant logs a warning and returns null, and callers then play no sound.
     */
    private Sound getSound(String path, String defaultValue) {
        try {
            String soundName = config.getString(path, defaultValue).toUpperCase();
            soundName = soundName.replace("ENTITY_ENDERMAN_", "ENTITY_ENDER_MAN_")
                                .replace("BLOCK_NOTE_BLOCK_", "BLOCK_NOTE_")
                                .replace('.', '_');
            return Sound.valueOf(soundName);
        } catch (IllegalArgumentException e) {
            getLogger().warning("Неверный звук в конфиге: " + e.getMessage());
            return null;
        }
    }
    /**
     * Pays out a round: the reward is added to the hill total, the win is broadcast, the cooldown
     * is set, the hologram is updated, then knockback and the win sound play. It always finishes
     * with resetGame. With no king it only resets.
     */
    private void endRound(String hillId, HillData hill) {
        if (hill.currentKing != null) {
            hill.score += config.getInt("game.win-reward");
            
            String winMessage = formatMessage("messages.win",
                "%player%", hill.currentKing.getName(),
                "%reward%", String.valueOf(config.getInt("game.win-reward")),
                "%total%", String.valueOf(hill.score),
                "%hill%", hillId);
            
            if (!winMessage.isEmpty() && (hill.currentKing.getGameMode() != GameMode.CREATIVE ||
                config.getBoolean("creative-settings.send-messages", false))) {
                Bukkit.broadcastMessage(winMessage);
            }
            
            UUID winnerId = hill.currentKing.getUniqueId();
            PlayerCooldownData cooldownData = hill.winnerCooldowns.get(winnerId);
            int winCount = 1;
            
            if (cooldownData != null) {
                // Builds on the existing entry even if its cooldown has expired, so wins
                // accumulate as long as the entry stays in memory.
                winCount = cooldownData.winCount + 1;
            }

            // With the generated values 10 and 30, the first win gives 10 s, the second 40 s and
            // the third 70 s, because each earlier win adds 30 s on top of the base.
            long cooldown = config.getInt("game.winner-cooldown") * 1000L;
            cooldown += (winCount - 1) * config.getInt("game.cooldown-increase-per-win") * 1000L;
            
            hill.winnerCooldowns.put(winnerId, new PlayerCooldownData(System.currentTimeMillis() + cooldown, winCount));
            // Stores the cooldown first; updateLastWinner then saves again together with the
            // winner data.
            saveHillsData();
            updateLastWinner(hillId, hill, hill.currentKing, hill.score);
            // The look vector times minus strength pushes the king away from where they face, and
            // setY replaces its vertical part. Looking straight along +x with strength 1 and
            // vertical 1 gives a velocity of (-1, 1, 0).
            if (config.getBoolean("effects.knockback.enabled", true)) {
                double strength = config.getDouble("effects.knockback.strength", 0.3);
                double vertical = config.getDouble("effects.knockback.vertical", 0.0);
                
                Vector direction = hill.currentKing.getLocation()
                    .getDirection()
                    .multiply(-strength)
                    .setY(vertical);
                hill.currentKing.setVelocity(direction);
            }
            if (config.getBoolean("effects.sounds", true)) {
                Sound sound = getSound("effects.win-sound", "entity.ender_dragon.flap");
                if (sound != null) {
                    // Only the winner hears this, at a fixed volume of 1 that ignores
                    // effects.sound-volume.
                    hill.currentKing.playSound(hill.currentKing.getLocation(), sound, 1.0F, 1.0F);
                }
            }
        }
        // Runs whether or not there was a king, so the countdown is always cancelled.
        resetGame(hill);
    }
    /**
     * Does the same work as resetHill: clears the king and cancels the timer.
     */
    private void resetGame(HillData hill) {
        hill.currentKing = null;
        if (hill.timerTask != null) {
            hill.timerTask.cancel();
            hill.timerTask = null;
        }
    }
    /**
     * Announces the loss, plays the fail effects and applies the on-lose knockback; it changes no
     * score or cooldown. Callers clear or replace the king themselves.
     */
    private void notifyKingLost(String hillId, HillData hill, Player player) {
        String failMessage = formatMessage("messages.failed",
                "%player%", player.getName(),
                "%hill%", hillId);
            
            if (!failMessage.isEmpty() && (player.getGameMode() != GameMode.CREATIVE ||
                config.getBoolean("creative-settings.send-messages", false))) {
                Bukkit.broadcastMessage(failMessage);
            }
            
            playFailEffects(player);
            if (config.getBoolean("effects.knockback.on-lose", true)) {
                double strength = config.getDouble("effects.knockback.lose-strength", 0.5);
                double vertical = config.getDouble("effects.knockback.lose-vertical", 0.2);
                
                Vector direction = player.getLocation()
                    .getDirection()
                    .multiply(-strength)
                    .setY(vertical);
                player.setVelocity(direction);
            }
    }
    /**
     * Spawns one invisible, gravity-free marker armor stand per configured line, starting 2.5
     * blocks above the centre of the hill block and rising 0.3 per line. The metadata tags are
     * what isOurHologram and clearHolograms look for. Bukkit metadata lives only in memory, so
     * stands left after a restart no longer carry these tags.
     */
    private void createWinnerHologram(String hillId, HillData hill, Player winner, int score) {
        if (!config.getBoolean("hologram.enabled", true)) return;
        
        // Clears the previous winner's stands first, so each hill shows only the latest winner.
        hill.clearHolograms();

        Location loc = hill.location.clone().add(0.5, 2.5, 0.5);
        List<String> hologramLines = config.getStringList("hologram.lines");
        
        for (String line : hologramLines) {
            line = ChatColor.translateAlternateColorCodes('&', line)
                    .replace("%player%", winner.getName())
                    .replace("%score%", String.valueOf(score))
                    .replace("%hill%", hillId);
            
            ArmorStand hologram = loc.getWorld().spawn(loc, ArmorStand.class);
            hologram.setVisible(false);
            hologram.setGravity(false);
            hologram.setCustomName(line);
            hologram.setCustomNameVisible(true);
            hologram.setMarker(true);
            
            hologram.setMetadata("koth_hologram", new FixedMetadataValue(this, true));
            hologram.setMetadata("koth_hill_id", new FixedMetadataValue(this, hillId));
            hologram.setMetadata("koth_plugin", new FixedMetadataValue(this, this.getName()));
            
            hill.holograms.add(hologram);
            
            // With a positive duration each line removes itself later; for example, 30 seconds
            // becomes a delay of 600 ticks.
            if (config.getInt("hologram.duration", 30) > 0) {
                Bukkit.getScheduler().runTaskLater(this, () -> {
                    if (hologram.isValid()) {
                        hologram.remove();
                        hill.holograms.remove(hologram);
                    }
                }, config.getInt("hologram.duration", 30) * 20L);
            }
            
            loc.add(0, 0.3, 0);
        }
    }
    /**
     * Returns how many stands were actually despawned across all hills, for the command reply and
     * the disable log.
     */
    private int clearAllHolograms() {
        int count = 0;
        for (HillData hill : hills.values()) {
            count += clearHillHolograms(hill);
        }
        return count;
    }
    /**
     * Unlike clearHolograms, this removes every valid stand in the list without checking metadata,
     * and it logs nothing.
     */
    private int clearHillHolograms(HillData hill) {
        if (hill.holograms == null || hill.holograms.isEmpty()) return 0;
        
        int count = 0;
        Iterator<ArmorStand> iterator = hill.holograms.iterator();
        while (iterator.hasNext()) {
            ArmorStand holo = iterator.next();
            if (holo != null && holo.isValid()) {
                holo.remove();
                count++;
            }
            iterator.remove();
        }
        return count;
    }
    /**
     * Matches only stands that still have every property createWinnerHologram gives them.
     * onDisable uses it to catch stands that are no longer in any hill's list.
     */
    private boolean isOurHologram(Entity entity) {
        if (!(entity instanceof ArmorStand)) return false;
        ArmorStand as = (ArmorStand) entity;
        
        if (as.hasMetadata("koth_hologram") && 
            as.getMetadata("koth_hologram").get(0).asBoolean() &&
            as.hasMetadata("koth_hill_id") &&
            !as.isVisible() && 
            as.isCustomNameVisible() &&
            !as.hasGravity() &&
            as.isMarker()) {
            return true;
        }
        return false;
    }
    /**
     * Requires koth.admin and reports the number of stands removed from the hill lists only.
     */
    private boolean handleClearHologramsCommand(CommandSender sender) {
        if (!sender.hasPermission("koth.admin")) {
            sender.sendMessage(formatMessage("messages.no-permission"));
            return true;
        }
        
        int removedCount = clearAllHolograms();
        sender.sendMessage(ChatColor.GREEN + "Удалено голограмм: " + removedCount);
        return true;
    }
    /**
     * The score passed in is the hill's new total, not the round reward: with win-reward 50 and a
     * previous total of 100, the last winner is shown with 150.
     */
    private void updateLastWinner(String hillId, HillData hill, Player winner, int score) {
        hill.lastWinner = winner.getName();
        hill.lastWinnerScore = score;
        createWinnerHologram(hillId, hill, winner, score);
        saveHillsData();
    }

    /**
     * Subcommands are matched case-insensitively, but hill ids in later arguments are not. Every
     * path returns true, so Bukkit never prints its own usage text; bare or unknown subcommands
     * show the help list.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!cmd.getName().equalsIgnoreCase("koth")) return false;
        
        if (args.length == 0) {
            showHelp(sender);
            return true;
        }
        
        switch (args[0].toLowerCase()) {
            case "set": return handleSetCommand(sender, args);
            case "remove": return handleRemoveCommand(sender, args);
            case "score": return handleScoreCommand(sender, args);
            case "reload": return handleReloadCommand(sender);
            case "lastwinner": return handleLastWinnerCommand(sender, args);
            case "resetcooldown": return handleResetCooldownCommand(sender, args);
            case "list": return handleListCommand(sender);
            case "clearholograms": return handleClearHologramsCommand(sender);
            default: 
                showHelp(sender);
                return true;
        }
    }
    /**
     * Checks run in this order: player only, creative gate, argument count, koth.set permission,
     * unused id, then the block under the player's feet. The hill is stored at that block's
     * location.
     */
    private boolean handleSetCommand(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(formatMessage("messages.only-players"));
            return true;
        }
        
        Player player = (Player) sender;

        if (player.getGameMode() == GameMode.CREATIVE && 
            !config.getBoolean("creative-settings.allow-set-command", true)) {
            if (config.getBoolean("creative-settings.send-messages", false)) {
                player.sendMessage(ChatColor.RED + "Создание гор в креативе отключено в настройках!");
            }
            return true;
        }
        
        if (args.length < 2) {
            showHelp(sender);
            return true;
        }
        
        if (!player.hasPermission("koth.set")) {
            player.sendMessage(formatMessage("messages.no-permission"));
            return true;
        }
        
        String hillId = args[1];
        if (hills.containsKey(hillId)) {
            player.sendMessage(formatMessage("messages.hill-exists"));
            return true;
        }
        
        Block targetBlock = player.getLocation().subtract(0, 1, 0).getBlock();
        Material hillMaterial = Material.matchMaterial(config.getString("game.hill-material", "DIAMOND_BLOCK"));
        if (hillMaterial == null) hillMaterial = Material.DIAMOND_BLOCK;
        
        if (targetBlock.getType() != hillMaterial) {
            player.sendMessage(formatMessage("messages.wrong-block", 
                "%block%", hillMaterial.toString()));
            return true;
        }
        
        HillData hill = new HillData(targetBlock.getLocation());
        hills.put(hillId, hill);
        saveHillsData();
        
        player.sendMessage(formatMessage("messages.location-set", 
            "%block%", targetBlock.getType().toString(),
            "%hill%", hillId));
        return true;
    }
    /**
     * Needs koth.remove but, unlike set, also works from the console.
     */
    private boolean handleRemoveCommand(CommandSender sender, String[] args) {
        if (args.length < 2) {
            showHelp(sender);
            return true;
        }

        if (!sender.hasPermission("koth.remove")) {
            sender.sendMessage(formatMessage("messages.no-permission"));
            return true;
        }

        String hillId = args[1];
        if (!hills.containsKey(hillId)) {
            sender.sendMessage(formatMessage("messages.hill-not-found"));
            return true;
        }

        HillData hill = hills.get(hillId);
        removeHill(hillId, hill);

        sender.sendMessage(formatMessage("messages.hill-removed", "%hill%", hillId));
        return true;
    }
    /**
     * No permission check: any sender can read a hill's total.
     */
    private boolean handleScoreCommand(CommandSender sender, String[] args) {
        if (args.length < 2) {
            showHelp(sender);
            return true;
        }
        
        String hillId = args[1];
        if (!hills.containsKey(hillId)) {
            sender.sendMessage(formatMessage("messages.hill-not-found"));
            return true;
        }
        
        HillData hill = hills.get(hillId);
        sender.sendMessage(formatMessage("messages.current-score", 
            "%score%", String.valueOf(hill.score),
            "%hill%", hillId));
        return true;
    }
    /**
     * Re-reads config.yml and, under MySQL, reconnects with the new credentials. storage.type is
     * not read again, hills are not reloaded and tables are not created, so a storage change takes
     * effect only at the next enable.
     */
    private boolean handleReloadCommand(CommandSender sender) {
        if (!sender.hasPermission("koth.reload")) {
            sender.sendMessage(formatMessage("messages.no-permission"));
            return true;
        }
        
        reloadConfig();
        config = YamlConfiguration.loadConfiguration(configFile);
        loadConfig();

        if (storageType == StorageType.MYSQL) {
            if (database != null) database.close();
            database = new Database(
                config.getString("storage.mysql.host"),
                config.getInt("storage.mysql.port"),
                config.getString("storage.mysql.database"),
                config.getString("storage.mysql.username"),
                config.getString("storage.mysql.password")
            );
            if (!database.connect()) {
                sender.sendMessage(ChatColor.RED + "Не удалось подключиться к MySQL после перезагрузки!");
            }
        }
        
        sender.sendMessage(formatMessage("messages.config-reloaded"));
        return true;
    }
    /**
     * Shows the stored name and the hill total recorded at that win.
     */
    private boolean handleLastWinnerCommand(CommandSender sender, String[] args) {
        if (args.length < 2) {
            showHelp(sender);
            return true;
        }
        
        String hillId = args[1];
        if (!hills.containsKey(hillId)) {
            sender.sendMessage(formatMessage("messages.hill-not-found"));
            return true;
        }
        
        HillData hill = hills.get(hillId);
        if (hill.lastWinner == null) {
            sender.sendMessage(formatMessage("messages.no-winner"));
            return true;
        }
        
        sender.sendMessage(formatMessage("messages.last-winner",
            "%player%", hill.lastWinner,
            "%score%", String.valueOf(hill.lastWinnerScore),
            "%hill%", hillId));
        return true;
    }
    /**
     * Two forms: "resetcooldown <id>" clears every cooldown on that hill, and "resetcooldown
     * <player> <id>" clears one online player's cooldown. The hill id is always the last argument
     * used.
     */
    private boolean handleResetCooldownCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("koth.resetcooldown")) {
            sender.sendMessage(formatMessage("messages.no-permission"));
            return true;
        }
        
        if (args.length < 2) {
            showHelp(sender);
            return true;
        }
        
        String hillId = args.length > 2 ? args[2] : (args.length > 1 ? args[1] : null);
        if (hillId == null || !hills.containsKey(hillId)) {
            sender.sendMessage(formatMessage("messages.hill-not-found"));
            return true;
        }
        
        HillData hill = hills.get(hillId);
        
        // With two arguments args[1] is the hill id and was already found above, so this is true
        // exactly when there are two arguments.
        if (args.length <= 2 && (args.length <= 1 || hills.containsKey(args[1]))) {
            hill.winnerCooldowns.clear();
            saveHillsData(); // Сохраняем сброс кулдаунов
            sender.sendMessage(formatMessage("messages.cooldown-reset"));
        } else {
            String playerName = args[1];
            // Bukkit.getPlayer only finds online players, so an offline player's cooldown cannot
            // be reset this way.
            Player target = Bukkit.getPlayer(playerName);
            if (target == null) {
                sender.sendMessage(formatMessage("messages.no-player"));
                return true;
            }
            
            hill.winnerCooldowns.remove(target.getUniqueId());
            saveHillsData(); // Сохраняем сброс кулдауна игрока
            sender.sendMessage(formatMessage("messages.player-cooldown-reset",
                "%player%", target.getName()));
        }
        return true;
    }
    /**
     * Prints each hill with its world and whole block coordinates.
     */
    private boolean handleListCommand(CommandSender sender) {
        if (hills.isEmpty()) {
            sender.sendMessage(ChatColor.RED + "Нет созданных гор");
            return true;
        }
        
        sender.sendMessage(ChatColor.GOLD + "===== Список гор =====");
        for (String hillId : hills.keySet()) {
            Location loc = hills.get(hillId).location;
            sender.sendMessage(ChatColor.YELLOW + "- " + hillId + 
                ChatColor.GRAY + " (" + loc.getWorld().getName() + 
                ", " + loc.getBlockX() + ", " + loc.getBlockY() + 
                ", " + loc.getBlockZ() + ")");
        }
        return true;
    }
    /**
     * Sends each line of messages.help with colour codes translated; an empty or missing list
     * sends nothing.
     */
    private void showHelp(CommandSender sender) {
        for (String line : config.getStringList("messages.help")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', line));
        }
    }
    /**
     * Stands tracked in hill lists are removed first. A sweep of every loaded world then removes
     * any leftover stand that still matches isOurHologram. Hill data is saved before the MySQL
     * connection is closed, because saving needs that connection.
     */
    @Override
    public void onDisable() {
        int removedFromHills = clearAllHolograms();

        int removedFromWorld = 0;
        for (World world : Bukkit.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (isOurHologram(entity)) {
                    entity.remove();
                    removedFromWorld++;
                }
            }
        }
        
        getLogger().info("Удалено голограмм: " + removedFromHills + " из гор, " + 
                        removedFromWorld + " из мира");
        
        saveHillsData();
        if (database != null) database.close();
    }
}
