// Stand-in for DanmakuFlameMaster 0.9 (master.flame.danmaku): see DanmakuView.
package master.flame.danmaku.danmaku.model;

public interface IDanmakus {
    abstract class Consumer<Progress, Result> {
        public static final int ACTION_CONTINUE = 0;
        public static final int ACTION_BREAK = 1;

        /** Returns ACTION_CONTINUE or ACTION_BREAK. */
        public abstract int accept(Progress t);

        public Result result() {
            return null;
        }
    }

    void addItem(BaseDanmaku item);

    int size();

    void forEach(Consumer<? super BaseDanmaku, ?> consumer);
}
