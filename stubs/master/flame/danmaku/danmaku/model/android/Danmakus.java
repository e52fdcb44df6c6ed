// Stand-in for DanmakuFlameMaster 0.9 (master.flame.danmaku): see DanmakuView.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

import java.util.ArrayList;
import java.util.List;

public class Danmakus implements IDanmakus {
    /**
     * Insertion order here; the library's Danmakus sorts items by time.
     */
    private final List<BaseDanmaku> items = new ArrayList<>();

    @Override
    public void addItem(BaseDanmaku item) { items.add(item); }

    @Override
    public int size() { return items.size(); }

    @Override
    public void forEach(Consumer<? super BaseDanmaku, ?> consumer) {
        for (BaseDanmaku item : new ArrayList<>(items)) {
            if (consumer.accept(item) == Consumer.ACTION_BREAK) break;
        }
    }
}
