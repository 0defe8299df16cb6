// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface LivingEntity extends Damageable {
    Player getKiller();
    boolean addPotionEffect(PotionEffect effect);
    void removePotionEffect(PotionEffectType type);
    Collection<PotionEffect> getActivePotionEffects();
}
