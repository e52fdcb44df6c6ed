// Stand-in for DanmakuFlameMaster 0.9 (master.flame.danmaku): see DanmakuView.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;

/** Gives a DanmakuView the danmakus it starts with. */
public abstract class BaseDanmakuParser {
    private IDanmakus danmakus;
    private IDisplayer displayer;

    protected abstract IDanmakus parse();

    public IDisplayer getDisplayer() {
        return displayer;
    }

    public BaseDanmakuParser setDisplayer(IDisplayer displayer) {
        this.displayer = displayer;
        return this;
    }

    public IDanmakus getDanmakus() {
        if (danmakus == null) danmakus = parse();
        return danmakus;
    }
}
