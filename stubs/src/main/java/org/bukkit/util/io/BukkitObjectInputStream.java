// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class BukkitObjectInputStream extends ObjectInputStream {
    public BukkitObjectInputStream(InputStream in) throws IOException {
        super(in);
        enableResolveObject(true);
    }

    @Override protected Object resolveObject(Object obj) throws IOException {
        if (!(obj instanceof Wrapper w)) return super.resolveObject(obj);
        // Unlike Bukkit, only a static deserialize(Map) on that class is tried.
        try { return w.unwrap(getClass().getClassLoader()); }
        catch (Exception e) { throw new IOException("Failed to deserialize " + w.type, e); }
    }
}
