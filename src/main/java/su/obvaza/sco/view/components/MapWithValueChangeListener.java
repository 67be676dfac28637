package su.obvaza.sco.view.components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

/** A map that tells its listeners when a key's value changes. */
public class MapWithValueChangeListener<K, V> extends HashMap<K, V> {
    private final transient List<Consumer<Map.Entry<K, V>>> listeners = new ArrayList<>();

    public void addMapListener(Consumer<Map.Entry<K, V>> listener) {
        listeners.add(listener);
    }

    @Override
    public V put(K key, V value) {
        V previous = super.put(key, value);
        if (!Objects.equals(previous, value)) {
            listeners.forEach(listener -> listener.accept(Map.entry(key, value)));
        }
        return previous;
    }
}
