/*
 * Builds the menus as lists of maps, each map keyed id, icon, name and desc. The icon is a
 * drawable resource id, and name and desc are strings looked up through the given Activity. Every
 * getter creates a fresh list on each call, fills it in a fixed order and returns it. It also
 * leaves that list in a static field: getPrimaryList, getAidList and getSharList share one field,
 * and getAboutList keeps its own. Only the id strings are fixed, while names and descriptions come
 * from the Activity's resources.
 */
package com.renrara.module.common;

import android.app.Activity;

import com.renrara.android.R;
import com.renrara.util.PubVariable;

import java.util.ArrayList;
import java.util.HashMap;

public class More {

    /**
     * Last list built by getPrimaryList, getAidList or getSharList. Each call replaces the
     * reference rather than clearing the old list, so lists already handed out stay unchanged.
     */
    private static ArrayList<HashMap<String, Object>> menulist = null;

    /**
     * Last list built by getAboutList, kept separate from menulist so building the other menus
     * does not replace it.
     */
    private static ArrayList<HashMap<String, Object>> aboutMenulist = null;

    /**
     * Returns three entries, scanbarcod, mallsearch and scantdcode, or four with prodsearch
     * inserted second when the language test passes.
     */
    public static ArrayList<HashMap<String, Object>> getPrimaryList(Activity act){
        menulist = new ArrayList<HashMap<String, Object>>();
        //add scanbarcode menu
        HashMap<String, Object> menuBarItem = new HashMap<String, Object>();
        menuBarItem.put("id", "scanbarcod");
        menuBarItem.put("icon", R.drawable.ic_barcode_product);
        menuBarItem.put("name", act.getString(R.string.menu_scanbarcod_name));
        menuBarItem.put("desc", act.getString(R.string.menu_scanbarcod_desc));
        //add prod search menu
        HashMap<String, Object> menuItem = new HashMap<String, Object>();
        // The test is a substring search, so any LANGUAGE containing zh, such as zh_CN, passes and
        // en does not; LANGUAGE must not be null. The same test is repeated when adding to the
        // list, so the empty map built when it fails is dropped.
        if(PubVariable.LANGUAGE.indexOf("zh")>=0){
            menuItem.put("id", "prodsearch");
            menuItem.put("icon", R.drawable.search_button);
            menuItem.put("name", act.getString(R.string.menu_prodsearch_name));
            menuItem.put("desc", act.getString(R.string.menu_prodsearch_desc));
        }
        //add tm buy menu
        HashMap<String, Object> menuTbuy = new HashMap<String, Object>();
        menuTbuy.put("id", "mallsearch");
        menuTbuy.put("icon", R.drawable.mall_menu);
        menuTbuy.put("name", act.getString(R.string.menu_mallsearch_name));
        menuTbuy.put("desc", act.getString(R.string.menu_mallsearch_desc));
        //add scan tdcode menu
        HashMap<String, Object> menuScanTdcode = new HashMap<String, Object>();
        menuScanTdcode.put("id", "scantdcode");
        menuScanTdcode.put("icon", R.drawable.menu_scantdcode);
        menuScanTdcode.put("name", act.getString(R.string.menu_scantdcode_name));
        menuScanTdcode.put("desc", act.getString(R.string.menu_scantdcode_desc));
        //add in menu list
        menulist.add(menuBarItem);
        //prod search menu only for Chinese language
        if(PubVariable.LANGUAGE.indexOf("zh")>=0)   menulist.add(menuItem);
        menulist.add(menuTbuy);
        menulist.add(menuScanTdcode);
        return  menulist;
    }

    /**
     * Returns two entries in order, scanwhat then favoured, with no language condition.
     */
    public static ArrayList<HashMap<String, Object>> getAidList(Activity act){
        menulist = new ArrayList<HashMap<String, Object>>();
        //add scanwhat menu
        HashMap<String, Object> scanWhatItem = new HashMap<String, Object>();
        scanWhatItem.put("id", "scanwhat");
        scanWhatItem.put("icon", R.drawable.menu_scanwhat);
        scanWhatItem.put("name", act.getString(R.string.menu_scanwhat_name));
        scanWhatItem.put("desc", act.getString(R.string.menu_scanwhat_desc));
        //add favoured menu
        HashMap<String, Object> menuYouhui = new HashMap<String, Object>();
        menuYouhui.put("id", "favoured");
        menuYouhui.put("icon", R.drawable.menu_youhui);
        menuYouhui.put("name", act.getString(R.string.menu_favoured_name));
        menuYouhui.put("desc", act.getString(R.string.menu_favoured_desc));

        //add in menu list
        menulist.add(scanWhatItem);
        menulist.add(menuYouhui);
        return  menulist;
    }

    /**
     * Returns a list holding the single share entry.
     */
    public static ArrayList<HashMap<String, Object>> getSharList(Activity act){
        menulist = new ArrayList<HashMap<String, Object>>();
        //add share menu
        HashMap<String, Object> menushare = new HashMap<String, Object>();
        menushare.put("id", "share");
        menushare.put("icon", R.drawable.bookmark);
        menushare.put("name", act.getString(R.string.menu_share_name));
        menushare.put("desc", act.getString(R.string.menu_share_desc));
        //add in menu list
        menulist.add(menushare);
        return  menulist;
    }

    public static ArrayList<HashMap<String, Object>> getAboutList(Activity act)
    {
        aboutMenulist = new ArrayList<HashMap<String, Object>>();
        //add menu
        HashMap<String, Object> menuCooperation = new HashMap<String, Object>();
        menuCooperation.put("id", "cooperate");
        menuCooperation.put("icon", R.drawable.menu_cooperate);
        menuCooperation.put("name", act.getString(R.string.menu_ooperation_name));
        menuCooperation.put("desc", act.getString(R.string.menu_ooperation_desc));
        //add menu
        HashMap<String, Object> menuHelp = new HashMap<String, Object>();
        menuHelp.put("id", "help");
        menuHelp.put("icon", R.drawable.menu_help);
        menuHelp.put("name", act.getString(R.string.menu_help));
        // Help and about get an empty desc rather than no desc key, so every map here still
        // carries all four keys.
        menuHelp.put("desc", "");
        //add menu
        HashMap<String, Object> menuAbout = new HashMap<String, Object>();
        menuAbout.put("id", "about");
        menuAbout.put("icon", R.drawable.menu_about);
        menuAbout.put("name", act.getString(R.string.menu_about));
        menuAbout.put("desc", "");

        // Fixed order of the three entries: cooperate, help, about.
        aboutMenulist.add(menuCooperation);
        aboutMenulist.add(menuHelp);
        aboutMenulist.add(menuAbout);

        return aboutMenulist;
    }

}
