/*
 * A three-row yes/no dialog. The lime wool at slot 11 confirms and the red wool at slot 15
 * cancels. Each button closes the viewer's inventory first, then runs its callback. onConfirm is
 * always run, while onCancel is skipped when null, so a caller may pass null for cancel but not
 * for confirm.
 */
package net.meldanix.gui;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class ConfirmGUI extends BaseGUI {
    private final String title;
    private final Runnable onConfirm;
    private final Runnable onCancel;

    public ConfirmGUI(Player player, String title, Runnable onConfirm, Runnable onCancel) {
        super(player, title, 3);
        this.title = title;
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
    }

    @Override
    public void build() {
        setItem(11, createItem(Material.LIME_WOOL, "<green>Confirm",
                List.of("<gray>Click to confirm")), p -> {
            p.closeInventory();
            onConfirm.run();
        });

        setItem(15, createItem(Material.RED_WOOL, "<red>Cancel",
                List.of("<gray>Click to cancel")), p -> {
            p.closeInventory();
            if (onCancel != null) onCancel.run();
        });

        addBorder();
    }
}
