/*
 * Holds app-wide constants and shared mutable state. These are page names for the ring list,
 * ranking, search, category, topic and recommendation requests, tag strings that identify the
 * adapters, and static fields for screen size, the menu delay switch and the notification manager.
 */
package solrano.ring.util;

import android.app.NotificationManager;

/**
 * 静态数据
 */
public class StaticData {
    /**
     * Not final, unlike the page names below, so it can be reassigned at runtime.
     */
    public static String         DOMAIN_PATH                              = "http://tones.example/cring/";   
    public static final String RING_LIST_URL     = "list1.aspx";
    public static final String RANK_RING_LIST_URL     = "ranklist1.aspx";
    public static final String SEARCH_KEY_LIST_URL = "keyword.aspx";
    public static final String SEARCH_DETAIL_LIST_URL = "search1.aspx";
    public static final String CLASSIFI_DETAIL_LIST_URL = "typeringlist1.aspx";
    public static final String PHONE_CLASSIFI_LIST_RUL = "typelist.aspx";
    public static final String PHONE_TYPE_LIST_URL = "datlist.aspx"; 
    public static final String TOPIC_DETAIL_LIST_URL = "tlist1.aspx"; 
    public static final String RECOMMEND_RING_LIST_URL = "reclist1.aspx"; 
    public static final String RECOMMEND_TOPIC_URL = "UnitList.aspx";
    public static final String TOPIC_LIST_URL = "topiclist.aspx";
    /**
     * Plain identifier strings that identify adapters; they are not URLs.
     */
    public static final String PHONE_RING_DOWNLOAD_BY_SEARCH_ADAPTER = "phone_ring_download_by_search_adapter";
    public static final String PHONE_RING_DOWNLOAD_BY_TYPE_ADAPTER = "phone_ring_download_by_type_adapter";
    public static final String PHONE_TYPE_LIST_ADAPTER = "phone_type_list_adapter";
    public static final String PHONE_RING_DOWNLOAD_BY_TOPIC_ADAPTER = "phone_ring_download_by_topic_adapter";
    public static final String PHONE_RING_DOWNLOAD_ADAPTER = "phone_ring_download_adapter";
    public static final String PHONE_RING_DOWNLOAD_MANAGER_ADAPTER = "phone_ring_download_manager_adapter";
    public static final String ARRAY_ADAPTER = "array_adapter"; 
    
    
    
    public static boolean menuShowDelay                                   = true;            // 菜单显示延时开关 
    /**
     * width and height start at 0 and keep that value until some code assigns them.
     */
    public static int width                                    = 0;
    public static int height                                   = 0;
    
    /**
     * Null until assigned, so any reader must check for null before use.
     */
    public static NotificationManager mNotificationManager = null;       // 通知管理器
   
}
