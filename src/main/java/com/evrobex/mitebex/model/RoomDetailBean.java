/*
 * Holds a room's full detail: anchor, announcements, stream status and play sources. The play
 * methods choose the address a player uses. A system room with a playUrl uses that URL directly;
 * otherwise playAddr is searched in protocol order flv, flvs, hls, hlss, and playUrl is the
 * fallback. isPlayUrl and suitablePlayUrl follow the same steps, so isPlayUrl is true exactly when
 * suitablePlayUrl returns playUrl.
 */
package com.evrobex.mitebex.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class RoomDetailBean implements Serializable {
    public long uid;
    public long room_id;
    public String title;
    public String playUrl;

    public int tagCategory;//标签分类：1：热门，2：热点，3：推荐
    public long heat;
    public String screenshot_url;
    public String room_img;
    public int system_room;
    public int status;
    public int stream_status;//开播标识：0/未开播，1/开播，
    public String link_address;
    public String link_address_img;
    public String link_address_desc;
    public String announcement;//公告
    public String marquee;//滚动公告
    public long live_type_id;
    public String live_type_name;
    public Boolean externalLinks;//外部链接标识
    public Long match_id;
    public Anchor anchor;
    public int matchPredictStatus;//分析预测提示语
    public int system_room_heibai;//是否是黑白直播，服务器返回1表示要开启
    public List<SourceType> source_type;
    public List<PlayAddr> playAddr;

    public static class Anchor implements Serializable {
        public String nickname;
        public long room_id;
        public long uid;
        public String user_img;
        public long fans;  //粉丝
        public long aid;
        public int level;
        public Boolean writeDiaryRight;
        public String signature;
    }

    //后台返回的播放地址枚举
    public static class SourceType implements Serializable {
        public String name;
        public String code;
        public String streamId;
        public Boolean isSelected;  //当前是否选中状态
    }

    //播放地址
    public static class PlayAddr implements Serializable {
        public String playUrl;
        public String protocolType; //协议类型，如hls,hlss,flv,flvs
    }

    @JSONField(serialize = false)
    public int getMatchType() {
        // Maps live_type_id 1 to 1 and 3 to 2, the same types hasMatch accepts; any other type
        // gives 0.
        if (live_type_id == 1) {
            return 1;
        } else if (live_type_id == 3) {
            return 2;
        }else{
            return 0;
        }
    }

    @JSONField(serialize = false)
    public boolean hasMatch() {
        return !(match_id == null || match_id == 0 || !(live_type_id == 1 || live_type_id == 3));
    }

    //是否直接使用playUrl（系统房间有playUrl，或者playAddr里没有flv/hls类的流）
    @JSONField(serialize = false)
    public Boolean isPlayUrl() {
        if (system_room == 1 && !TextUtils.isEmpty(playUrl)) {
            return true;
        }
        if(playAddr==null||playAddr.isEmpty()){
            return true;
        }
        // The order of types does not affect the result here, since any match returns false.
        String[] types = {"flv", "flvs", "hls", "hlss"};
        for (String type : types) {
            for (RoomDetailBean.PlayAddr playAddr : playAddr) {
                if (type.equals(playAddr.protocolType)) {
                    return false;
                }
            }
        }
        return true;
    }

    //优先使用系统房间的playUrl，再按协议优先级从playAddr中选取
    @JSONField(serialize = false)
    public String suitablePlayUrl() {
        if (system_room == 1 && !TextUtils.isEmpty(playUrl)) {
            return playUrl;
        }
        if (playAddr != null && !playAddr.isEmpty()) {
            // Each type is tried against the whole list before the next type, so flv wins over an
            // hls entry that comes earlier; e.g. [hls:A, flv:B] gives B.
            String[] types = {"flv", "flvs", "hls", "hlss"};
            for (String type : types) {
                for (PlayAddr playAddrBean : playAddr) {
                    if (type.equals(playAddrBean.protocolType)) {
                        return playAddrBean.playUrl;
                    }
                }
            }
        }
        // Reached when playAddr is null or empty or has no listed protocol; the result can then be
        // null.
        return playUrl;
    }
}
