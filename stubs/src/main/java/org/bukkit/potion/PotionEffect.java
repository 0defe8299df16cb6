// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit.potion;

public class PotionEffect {
    private final PotionEffectType type;
    private final int duration, amplifier;

    /**
     * The duration is kept but has no getter, unlike Bukkit's getDuration.
     */
    public PotionEffect(PotionEffectType type, int duration, int amplifier) { this.type = type; this.duration = duration; this.amplifier = amplifier; }
    public PotionEffectType getType() { return type; }
    public int getAmplifier() { return amplifier; }
}
