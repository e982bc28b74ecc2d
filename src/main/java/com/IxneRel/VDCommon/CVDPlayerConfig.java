/*
 * A lazily created singleton that lists the named voice prompts the user may switch on or off and
 * decides whether a prompt plays. Building it initializes the sound pool and registers every name,
 * both in display order in PlayConfigList and in the sorted PlayNameList. IsPlayEnable reads the
 * per-name switch from Preferences under "VDPlayConfig." plus the name; the three level-ten names
 * default to off and all others default to on. Play plays a prompt only when its switch is on and
 * no enabled level-ten prompt replaces it.
 */
package com.IxneRel.VDCommon;

import com.IxneRel.Common.Preferences;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * 用户定义声音播放的范围
 */
public class CVDPlayerConfig {


    /**
     * 单例
     */
    private static CVDPlayerConfig instance = null;

    /**
     * 获取单例
     *
     * @return
     */
    public static CVDPlayerConfig Instance() {
        // The first call constructs the instance, which also initializes the sound pool.
        if (instance == null) instance = new CVDPlayerConfig();
        return instance;
    }


    /**
     * 初始化
     */
    public CVDPlayerConfig() {
        CVDPlayerSoundPool.Instance().Initialize();
        InitPlayConfig();
    }

    /**
     * 判断某个训练项是否存在十级 若存在将替换十级的判定
     * 这里只处理 这种替换关系
     */
    static Map<String, String> NameLevel10 = new TreeMap<String, String>() {
        {
            put("鄙视你", "十级急刹");
            put("你在开飞机", "十级急加速");
            put("人家晕车了", "十级急弯");
        }
    };


    /**
     * 所有可定义的播放声音组
     */
    JSONArray PlayConfigList = new JSONArray();

    /**
     * 所有可定义的播放声音名
     */
    Set<String> PlayNameList = new TreeSet<>();

    /**
     * 添加可定义的播放声音项目
     *
     * @param name 声音名称
     * @param desc 描述
     */
    void InitAddPlayConfigItem(String name, String desc) {
        // Only this overload stores a Desc, so items added through the other overload have no Desc
        // key.
        JSONObject item = new JSONObject();
        item.put("Name", name);
        item.put("Desc", desc);
        PlayConfigList.add(item);

        PlayNameList.add(name);
    }

    /**
     * 添加可定义的播放声音项目
     *
     * @param name 声音名称
     */
    void InitAddPlayConfigItem(String name) {
        JSONObject item = new JSONObject();
        item.put("Name", name);
        PlayConfigList.add(item);

        PlayNameList.add(name);
    }

    /**
     * 初始化所有可定义的播放声音
     */
    void InitPlayConfig() {
        // Call order here sets the row order of the settings list.
        InitAddPlayConfigItem("达成完美驾驶");

        //方向点赞
        InitAddPlayConfigItem("方向沉稳点赞");


        InitAddPlayConfigItem("完美弯道");

        InitAddPlayConfigItem("十级急刹");
        InitAddPlayConfigItem("十级急弯");
        InitAddPlayConfigItem("十级急加速");


        InitAddPlayConfigItem("鄙视你");
        InitAddPlayConfigItem("你在开飞机");
        InitAddPlayConfigItem("人家晕车了");
        InitAddPlayConfigItem("人家撞头啦");

        InitAddPlayConfigItem("慢打方向");

        InitAddPlayConfigItem("方向稳点");
        InitAddPlayConfigItem("稳点");
        InitAddPlayConfigItem("方向颤动");
        InitAddPlayConfigItem("方向耸动");

        InitAddPlayConfigItem("高速钟摆");

        InitAddPlayConfigItem("轻微钟摆");

        InitAddPlayConfigItem("刹车横摆");
        InitAddPlayConfigItem("加速横摆");
        InitAddPlayConfigItem("刹车侧倾");
        InitAddPlayConfigItem("刹不住");
        InitAddPlayConfigItem("刹车正常");

        InitAddPlayConfigItem("变速箱耸动");
        InitAddPlayConfigItem("变速箱顿挫");
        InitAddPlayConfigItem("动力卡滞");
        InitAddPlayConfigItem("刹车共振");

        InitAddPlayConfigItem("轮胎动平衡");

        InitAddPlayConfigItem("行驶共振");
        InitAddPlayConfigItem("拖档");


        InitAddPlayConfigItem("减震器衰减");
        InitAddPlayConfigItem("衬套变形");
        InitAddPlayConfigItem("底盘共振");
        InitAddPlayConfigItem("底盘松散");


        InitAddPlayConfigItem("拽动");
        InitAddPlayConfigItem("耸动");


        InitAddPlayConfigItem("减速带横摆");
        InitAddPlayConfigItem("减速带侧滑");
        InitAddPlayConfigItem("减速带侧倾");
        InitAddPlayConfigItem("减速带顿挫");
        InitAddPlayConfigItem("减速带正常");

        InitAddPlayConfigItem("飞坡横摆");
        InitAddPlayConfigItem("飞坡侧滑");
        InitAddPlayConfigItem("飞坡侧倾");
        InitAddPlayConfigItem("飞坡弹跳");
        InitAddPlayConfigItem("正常飞坡");

        InitAddPlayConfigItem("轮胎弹跳慢点");
        InitAddPlayConfigItem("车有点漂");
        InitAddPlayConfigItem("路有点漂");
        InitAddPlayConfigItem("路面晃动");

        InitAddPlayConfigItem("悬架侧倾");
        InitAddPlayConfigItem("弯道侧倾慢点");

        InitAddPlayConfigItem("路面附着力降低");

        InitAddPlayConfigItem("路面裂缝");
        InitAddPlayConfigItem("坑洼反弹");
        InitAddPlayConfigItem("路面不平");

    }

    /**
     * 判断是否允许播放；未登记的名称按关键字归入对应的十级项
     * @param Name
     * @return
     */
    public boolean IsPlayEnable(String Name) {
        // Unregistered names are folded by keyword. For example, a name containing 急刹 is checked
        // as 十级急刹, and a name that matches no keyword returns false.
        if (!PlayNameList.contains(Name)) {
            if (Name.contains("急刹")) {
                Name = "十级急刹";
            } else if (Name.contains("急弯")) {
                Name = "十级急弯";
            } else if (Name.contains("急加速")) {
                Name = "十级急加速";
            }

            if (!PlayNameList.contains(Name)) {
                return false;
            }
        }

        // A default applies only while no value has been saved for the name.
        int DefaultValue = 1;
        if (NameLevel10.containsValue(Name)) {
            DefaultValue = 0;
        }

        int Value = Preferences.getInt("VDPlayConfig." + Name, DefaultValue);

        // Only a stored 1 counts as enabled; any other number disables the prompt.
        return Value == 1;
    }

    /**
     * 重置所有配置
     */
    void ResetVDPlayConfig() {

        // Overwrites every user choice with the defaults: level-ten names become 0 and the rest
        // become 1.
        for (String Name : PlayNameList) {
            int Value = 1;
            if (NameLevel10.containsValue(Name)) {
                Value = 0;
            }
            Preferences.saveInt("VDPlayConfig." + Name, Value);
        }

    }

    /**
     * 播放提示
     *
     * @param Name
     * @return
     */
    public boolean Play(String Name) {
        //这里还是先判断是否可以播放
        if (!IsPlayEnable(Name)) {
            return false;
        }

        //判断是否存在十级 IsLv10 存在则不播放
        if (IsLv10Replace(Name)) {
            return false;
        }

        CVDPlayerSoundPool.Instance().Play(Name);
        return true;
    }


    /**
     * 判断某个训练项是否存在十级 若存在将替换十级的判定
     * 这里只处理 这种替换关系
     */
    boolean IsLv10Replace(String Name) {
        // Only the three map keys can be replaced; every other name plays whenever it is enabled.
        if (!NameLevel10.containsKey(Name)) {
            return false;
        }

        //判定是否启用
        if (!IsPlayEnable(NameLevel10.get(Name))) {
            return false;
        }

        return true;
    }
}
