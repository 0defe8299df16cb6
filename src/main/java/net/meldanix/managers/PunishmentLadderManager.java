/*
 * Reads named punishment ladders from the punishments.ladders config section once, when
 * constructed; each ladder is a list of step strings. A caller passes a zero-based offense index:
 * getNextDuration parses that step into milliseconds and getLadderReason prefixes the reason with
 * the offense position. Ladders keep config order, and a ladder whose list is empty is left out,
 * as is every ladder when the section is missing.
 */
package net.meldanix.managers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.meldanix.MeldaNix;

import org.bukkit.configuration.ConfigurationSection;

public class PunishmentLadderManager {

    private final MeldaNix plugin;
    private final Map<String, Ladder> ladders = new LinkedHashMap<>();

    public PunishmentLadderManager(MeldaNix plugin) {
        this.plugin = plugin;
        loadLadders();
    }

    private void loadLadders() {
        ladders.clear();
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("punishments.ladders");
        if (section == null) return;

        for (String key : section.getKeys(false)) {
            List<String> steps = section.getStringList(key);
            if (!steps.isEmpty()) {
                ladders.put(key, new Ladder(key, steps));
            }
        }
    }

    /**
     * Returns -1 for an unknown ladder, for an index outside its steps and for a step of "perm",
     * so these cases look the same to callers.
     */
    public long getNextDuration(String ladderName, int currentOffense) {
        Ladder ladder = ladders.get(ladderName);
        if (ladder == null) return -1L;

        return ladder.getDuration(currentOffense);
    }

    public String getLadderReason(String ladderName, int offense, String customReason) {
        Ladder ladder = ladders.get(ladderName);
        if (ladder == null) return customReason;

        return ladder.getReason(offense, customReason);
    }

    public Set<String> getLadderNames() {
        return ladders.keySet();
    }

    public static class Ladder {
        private final String name;
        private final List<String> steps;

        public Ladder(String name, List<String> steps) {
            this.name = name;
            // Copies the steps so later changes to the caller's list leave the ladder unchanged;
            // getSteps hands out a copy too.
            this.steps = new ArrayList<>(steps);
        }

        public long getDuration(int offenseIndex) {
            if (offenseIndex < 0 || offenseIndex >= steps.size()) {
                return -1L;
            }

            String step = steps.get(offenseIndex);
            return parseDuration(step);
        }

        public String getReason(int offenseIndex, String customReason) {
            // Past the last step, as for an unknown ladder, the custom reason is returned as is.
            if (offenseIndex < 0 || offenseIndex >= steps.size()) return customReason;
            // For index 0 of a three-step ladder and reason "Spam" this gives "Ladder offense
            // (1/3): Spam".
            return "Ladder offense (" + (offenseIndex + 1) + "/" + steps.size() + "): " + customReason;
        }

        /**
         * Takes the leading digit run and picks the unit from how the whole string ends, so "2h"
         * gives 2 × 3,600,000 = 7,200,000 ms. "2mo" ends in "o", so it passes the "m" test and
         * reaches the 30-day month. No leading digits gives 0, an unknown ending leaves the number
         * as milliseconds, and "1h30m" reads as 1 minute.
         */
        private long parseDuration(String str) {
            if (str.equalsIgnoreCase("perm")) return -1L;

            str = str.toLowerCase().trim();
            long value = 0;
            StringBuilder num = new StringBuilder();

            for (char c : str.toCharArray()) {
                if (!Character.isDigit(c)) break;
                num.append(c);
            }

            if (num.isEmpty()) {
                return 0;
            }

            // A digit run too long for a long makes Long.parseLong throw NumberFormatException.
            value = Long.parseLong(num.toString());

            if (str.endsWith("s")) return value * 1000L;
            if (str.endsWith("m")) return value * 60L * 1000L;
            if (str.endsWith("h")) return value * 60L * 60L * 1000L;
            if (str.endsWith("d")) return value * 24L * 60L * 60L * 1000L;
            if (str.endsWith("w")) return value * 7L * 24L * 60L * 60L * 1000L;
            if (str.endsWith("mo")) return value * 30L * 24L * 60L * 60L * 1000L;
            if (str.endsWith("y")) return value * 365L * 24L * 60L * 60L * 1000L;

            return value;
        }

        public String getName() {
            return name;
        }

        public List<String> getSteps() {
            return new ArrayList<>(steps);
        }
    }

}
