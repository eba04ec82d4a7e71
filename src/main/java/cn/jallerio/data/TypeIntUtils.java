/*
 * Holds fixed option lists encoded as "id#name" entries joined by "|", turns them into TypeIntBean
 * lists and writes them to the type tables. typeData parses every list with a leading placeholder
 * entry, insertTypeInt writes those beans to TableTypeInt, and getTypeIntTable seeds that way only
 * when the table has no rows. modifyJobsDB reads a stored "type_version" value and, below 3,
 * rebuilds the "jobs" rows through DBTypeManager.
 */
package cn.jallerio.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TypeIntUtils {
    /**
     * Type values written into each row's type column; the lunar and blood lists use literal type
     * strings in typeData instead.
     */
    public final static String KEY_Sex = "sex";
    public final static String KEY_marrystatus = "marrystatus";
    public final static String KEY_education = "education";
    public final static String KEY_salary = "salary";
    public final static String KEY_jobs = "jobs";
    public final static String KEY_astro = "astro";
    public final static String KEY_ServiesCat = "ServiesCat";

    /**
     * 解析自定义数据
     * */
    public static List<TypeIntBean> typeIntParser(String type, String str) {
        List<TypeIntBean> data = new ArrayList<TypeIntBean>();
        // split takes a regular expression, so the pipe is escaped; an empty input gives one empty
        // entry, which the loop skips, leaving only the placeholder.
        String[] strs = str.split("\\|");
        // 增加一个首选值 请选择
        TypeIntBean tb = new TypeIntBean();
        tb.setType(type);
        // The placeholder always comes first and has id "-1".
        tb.setId("-1");
        tb.setName("+++请选择+++");
        data.add(tb);

        for (int i = 0; i < strs.length; i++) {
            String[] s = strs[i].split("#");
            // Entries that do not split into exactly two parts on "#" are dropped; "2#B型" gives id
            // "2", while "1#a#b" is skipped.
            if (s.length == 2) {
                tb = new TypeIntBean();
                tb.setType(type);
                // Id and name are kept untrimmed, so the astro entry " 7#天秤座" yields the id " 7".
                tb.setId(s[0]);
                tb.setName(s[1]);
                data.add(tb);
            }
        }
        return data;
    }
    /**
     * 解析自定义数据
     * */
    public static List<TypeIntBean> typeIntParserNoOne(String type, String str) {
        // Same parsing as typeIntParser but with no placeholder entry.
        List<TypeIntBean> data = new ArrayList<TypeIntBean>();
        String[] strs = str.split("\\|");

        for (int i = 0; i < strs.length; i++) {
            String[] s = strs[i].split("#");
            if (s.length == 2) {
                TypeIntBean tb = new TypeIntBean();
                tb.setType(type);
                tb.setId(s[0]);
                tb.setName(s[1]);
                data.add(tb);
            }
        }
        return data;
    }




    public static final String astro = "1#白羊座|" + "2#金牛座|" + "3#双子座|"
            + "4#巨蟹座|" + "5#狮子座|" + "6#处女座|" + " 7#天秤座|" + "8#天蝎座|"
            + "9#射手座|" + "10#摩羯座|" + "11#水瓶座|" + "12#双鱼座";
    public static final String lunar = "1#鼠|" + "2#牛|" + "3#虎|" + "4#兔|"
            + "5#龙|" + "6#蛇|" + "7#马|" + "8#羊|" + "9#猴|" + "10#鸡|"
            + "11#狗|" + "12#猪";
    public static final String blood = "1#A型|" + "2#B型|" + "3#O型|" + "4#AB型|"
            + "5#其他";
    public static final String education = "1#中专以下|" + "2#中专|" + "3#大专|"
            + "4#本科|" + "5#硕士|" + "6#博士|" + "7#博士后";
    public static final String jobs = "1#美女|" + "2#帅哥|" + "3#医生|" + "4#护士|"
            + "5#律师|" + "6#美容师|" + "7#教师|" + "8#讲师 |" + "9#理发师|"
            + "10#设计师|" + "11#工程师|" + "12#摄影师|" + "13#厨师|"
            + "14#清洁|" + "15#保镖|" + "16#保姆|" + "17#保安|" + "18#家政|"
            + "19#运动员|" + "20#体育教练|" + "21#汽车教练|" + "22#导游|"
            + "23#模特|" + "24#司机|" + "25#记者|" + "26#电工|" + "27#学生|"
            + "28#白领|" + "29#打工一族|" + "30#销售|" + "31#财务|"
            + "32#兼职|" + "33#投资顾问|" + "34#理财顾问|" + "35#创业咨询|"
            + "36#心理咨询|" + "37#活动策划|" + "38#企业家|" + "39#自由职业人";
    public static final String salary = "1#2000以下|" + "2#2000-5000|"
            + "3#5000-1万|" + "4#1万-2万|" + "5#2万以上";
    public static final String marrystatus = "1#未婚|" + "2#已婚|" + "3#离异|"
            + "4#丧偶";
    public static final String sex = "1#男|" + "2#女";

    /**
     * Entries appear out of numeric order with id 6 last, and the parsed list keeps that order.
     */
    public static final String ServiesCat = "1#吃喝玩乐|" + "2#技能提升|"
            + "3#运动健身|" + "4#音像影视|" + "5#时尚休闲|" + "7#商品信息|"
            + "8#娱乐|" + "6#其它";
    /**
     * Each list adds its own "-1" placeholder, so the result holds nine placeholders, one per
     * type, each ahead of its options.
     */
    public static List<TypeIntBean> typeData() {
        List<TypeIntBean> data = new ArrayList<TypeIntBean>();
        // 星座
        data.addAll(typeIntParser(KEY_astro, astro));
        // 属相
        data.addAll(typeIntParser("lunar", lunar));
        // 血型
        data.addAll(typeIntParser("blood", blood));
        // 学历
        data.addAll(typeIntParser(KEY_education, education));
        // 职业
        data.addAll(typeIntParser(KEY_jobs, jobs));
        // 薪水
        data.addAll(typeIntParser(KEY_salary, salary));
        // 婚姻状态
        data.addAll(typeIntParser(KEY_marrystatus, marrystatus));
        // 性别
        data.addAll(typeIntParser(KEY_Sex, sex));
        // ServiesCat
        data.addAll(typeIntParser(
                KEY_ServiesCat,
                ServiesCat));
        return data;
    }

    /**
     * 插入 非网络类型数据
     */
    public static void insertTypeInt(Context cxt) {
        List<TypeIntBean> data = typeData();
        TableTypeInt.initializeInstance(cxt);
        TableTypeInt typeIntTable = TableTypeInt.getInstance();
        typeIntTable.openDatabase();
        for (TypeIntBean tb : data) {
            ContentValues value = new ContentValues();
            // trim is needed for ids such as " 7"; the placeholder parses to -1 and is written
            // like any other entry, while item_id keeps the untrimmed string.
            int id = Integer.parseInt(tb.getId().trim());
            value.put("type", tb.getType());
            value.put("item_id", tb.getId());
            value.put("name", tb.getName());

            // Each row is passed with its parsed id and type to TableTypeInt's insert.
            typeIntTable.insert(id, tb.getType(), value);
        }
    }
    /**
     * 初始化类型 数据
     */
    public static TableTypeInt getTypeIntTable(Context cxt) {
        TableTypeInt.initializeInstance(cxt);
        TableTypeInt typeIntTable = TableTypeInt.getInstance();
        typeIntTable.openDatabase();
        // The check counts rows in the whole table, so any existing row, of any type, skips
        // seeding; the cursor is closed once counted.
        Cursor c = typeIntTable.qurey(null);
        if (c.getCount() < 1) {
            insertTypeInt(cxt);
        }
        c.close();
        return typeIntTable;
    }

    /**
     * 类型数据版本低于 3 时重建 jobs 数据
     */
    public static void modifyJobsDB(Context mContext) {
        // An unset value reads as 1, so the rebuild runs on the first call.
        int types_version = SharePreferenceUtil.getInt(mContext, "type_version", 1);
        if (3 > types_version) {
            // The new version is stored before the rows are rebuilt, so later calls read 3 and
            // skip this block.
            SharePreferenceUtil.putInt(mContext, "type_version", 3);
            DBTypeManager.initializeInstance(mContext);
            DBTypeManager dbtype = DBTypeManager.getInstance();
            dbtype.openDatabase();
            // All existing jobs rows are removed first, so the inserts below do not add to old
            // ones.
            dbtype.deleteType("jobs");
            // This list includes the "-1" placeholder, so it is inserted too.
            List<TypeIntBean> typelist = typeIntParser("jobs", jobs);
            for (TypeIntBean tb : typelist) {
                ContentValues values = new ContentValues();

                values.put("item_id", tb.getId());
                values.put("name", tb.getName());
                values.put("type", tb.getType());
                // The rows go into DBTypeManager's table with no key argument, one insert per
                // bean.
                dbtype.insert(values);
            }
            // Logs the list size, 40 for the current jobs string: 39 options plus the placeholder.
            Log.i("jobs修改完成", typelist.size() + "");
        }
    }
}
