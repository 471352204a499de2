/*
 * Grades a numeric score from 3 down to 0 against a threshold table, and maps those grades to a
 * drawable and a label. The table is parsed once with Gson and cached. Its source is the text held
 * by LevelSettings, or defaultScoreJson when that text is blank or not JSON. evaluateScore picks
 * the item by id, the boy or girl list by gender "1" or "2", a triple by 1-based level, and the
 * comparison direction by the item's type. Every failed lookup along that path yields -1.
 */
package cc.dranevan.tools.score;

import android.text.TextUtils;

import anet.channel.util.StringUtils;

import cc.dranevan.lpty.R;
import cc.dranevan.modle.score.ScoreToType;
import cc.dranevan.tools.prefs.LevelSettings;
import cc.dranevan.tools.text.NumberUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class ScoreEvaluator {

    public static final int RESULT_FAIL=0;
    public static final int RESULT_PASS=1;

    /**
     * Guards the one-time parse; the volatile field lets the unlocked first check see a fully
     * assigned table.
     */
    private static Object configLock = new Object();
    private static volatile ScoreToType cachedScoreTable;
    /**
     * The null check repeats inside the lock so threads racing on first use parse only once. If
     * Gson throws, the field stays null and the caller gets null, and the next call tries again.
     * Once the field is set, the table is returned without rereading LevelSettings.
     */
    private static ScoreToType loadScoreTable() {
        if (cachedScoreTable == null) {
            synchronized (configLock) {
                if (cachedScoreTable == null) {
                    Gson gson=new Gson();
                    //读取本地
                    String localScoreTable= LevelSettings.getInstance().getLevel();

                    //检查解析
                    if(!isValidJson(localScoreTable)){
                        localScoreTable=defaultScoreJson;
                    }
                    try {
                        // Text that is valid JSON but has the wrong shape can still throw here;
                        // the exception is swallowed.
                        cachedScoreTable=gson.fromJson(localScoreTable,ScoreToType.class);
                    } catch (Exception e) {
                    }
                }
            }
        }
        return cachedScoreTable;
    }

    /**
     * Matching is on text, so the item's id is turned into a string and compared exactly, and the
     * first match wins. Null comes back when the table did not load, has no items or has no match.
     */
    public static ScoreToType.ItemsEntity findItemById(String id){
        ScoreToType scoreTable=loadScoreTable();
        if (scoreTable==null) {
            return null;
        }
        List<ScoreToType.ItemsEntity> itemsEntities=scoreTable.getItems();
        if(itemsEntities==null || itemsEntities.isEmpty()){
            return null;
        }
        for(ScoreToType.ItemsEntity itemsEntity:itemsEntities){
            if(itemsEntity!=null && TextUtils.equals(id,itemsEntity.getId()+"")){
                return itemsEntity;
            }
        }
        return null;
    }

    /**
     * Example with the default table: id "6", gender "1" and level "1" select boy triple
     * [1500,1300,700] with type 2, so a score of 1400 gives 2.
     */
    public static int evaluateScore(float score,String id,String gender,String level) {
        ScoreToType scoreTable=loadScoreTable();
        if (scoreTable==null) {
            return -1;
        }
        List<ScoreToType.ItemsEntity> itemsEntities=scoreTable.getItems();
        if(itemsEntities==null || itemsEntities.isEmpty()){
            return -1;
        }
        for(ScoreToType.ItemsEntity itemsEntity:itemsEntities){
            if(itemsEntity!=null && TextUtils.equals(id,itemsEntity.getId()+"")){
                // A gender other than "1" or "2" keeps this empty list, so the result is -1.
                ArrayList<ArrayList<Float>> rules=new ArrayList<>();
                if(TextUtils.equals(gender,"1")){
                    rules=itemsEntity.getBoy();
                } else if(TextUtils.equals(gender,"2")){
                    rules=itemsEntity.getGirl();
                }
                int ruleType=itemsEntity.getType();
                // Only the first item with a matching id is graded; the loop returns here even
                // when its list is empty.
                return rules==null || rules.isEmpty() ? -1 : evaluateByRule(rules,score,ruleType,level);
            }
        }
        return -1;
    }

    /**
     * level is a 1-based index into the per-level triples, so "1" selects the first triple; a
     * level below 1 gives -1. A triple must hold exactly three numbers. Empty placeholders give -1.
     */
    private static int evaluateByRule(ArrayList<ArrayList<Float>> rules,float score,int ruleType,String level){
        //level是否在rules内
        int levelInt =NumberUtils.parseIntOrDefault(level,-1);
        if(levelInt<1 || rules.size()<levelInt){
            return -1;
        }
        ArrayList<Float> thresholds=rules.get(levelInt-1);
        if(thresholds==null || thresholds.isEmpty() || thresholds.size()!=3){
            return -1;
        }
        // Type 2 uses descending cut-offs where larger scores earn more; type 1 uses ascending
        // ones where smaller scores earn more.
        return ruleType==2 ? evaluateHigherBetter(thresholds, score) : (ruleType==1 ? evaluateLowerBetter(thresholds, score) : -1);
    }

    /**
     * With [1500,1300,700], 1600 gives 3, 1400 gives 2, 800 gives 1 and 600 gives 0. A NaN score
     * fails every comparison and falls through to -1.
     */
    private static int evaluateHigherBetter(ArrayList<Float> thresholds,float score){
        if(score>=thresholds.get(0)){
            return 3;
        } else if(score>=thresholds.get(1) && score<thresholds.get(0)){
            return 2;
        } else if(score>=thresholds.get(2) && score<thresholds.get(1)){
            return 1;
        } else if(score<thresholds.get(2)){
            return 0;
        }
        return -1;
    }

    /**
     * A cut-off itself counts toward the better grade. With id 21's boy level-1 triple
     * [10.4,10.6,12.6], 10.4 gives 3, 10.5 gives 2, 12.6 gives 1 and 13 gives 0.
     */
    private static int evaluateLowerBetter(ArrayList<Float> thresholds,float score){
        if(score<=thresholds.get(0)){
            return 3;
        } else if(score<=thresholds.get(1) && score>thresholds.get(0)){
            return 2;
        } else if(score<=thresholds.get(2) && score>thresholds.get(1)){
            return 1;
        } else if(score>thresholds.get(2)){
            return 0;
        }
        return -1;
    }

    /**
     * Takes the 0-3 grade as text; any other text, including "-1" or null, falls back to the
     * grade-3 drawable.
     */
    public static int getLevelDrawable(String stars){
        int levelDrawable=R.drawable.lp10_angle30_circle_level_6bde99;
        if(TextUtils.equals(stars,"3")){
            levelDrawable=R.drawable.lp10_angle30_circle_level_6bde99;
        } else if(TextUtils.equals(stars,"2")){
            levelDrawable=R.drawable.lp10_angle30_circle_level_80c0ff;
        } else if(TextUtils.equals(stars,"1")){
            levelDrawable=R.drawable.lp10_angle30_circle_level_ffb856;
        } else if(TextUtils.equals(stars,"0")){
            levelDrawable=R.drawable.lp10_angle30_circle_level_f68a79;
        }
        return levelDrawable;
    }

    /**
     * Labels grades 3 to 0 as excellent, good, pass and fail; any other text gives an empty
     * string.
     */
    public static String getLevelText(String stars){
        String levelText="";
        if(TextUtils.equals(stars,"3")){
            levelText="优秀";
        } else if(TextUtils.equals(stars,"2")){
            levelText="良好";
        } else if(TextUtils.equals(stars,"1")){
            levelText="及格";
        } else if(TextUtils.equals(stars,"0")){
            levelText="不及格";
        }
        return levelText;
    }


    /**
     * JsonParser.parse reads leniently, so this only checks that the text parses, not that it fits
     * ScoreToType.
     */
    public static boolean isValidJson(String json){
        if(StringUtils.isBlank(json)) {
            return false;
        }
        try {
            new JsonParser().parse(json);
            return true;
        } catch (JsonParseException e) {
            return false;
        }
    }

    /**
     * Each item has an id, a type and boy and girl lists of per-level triples. An empty [] at a
     * level, or an empty list, makes that level grade -1. No method here reads isminus, decimal,
     * min or max.
     */
    private static String defaultScoreJson="{\"items\":[{\"id\":6,\"type\":2,\"girl\":[[1200,1000,600],[1400,1200,700],[1600,1400,800],[1800,1600,900],[2050,1850,1050],[2300,2100,1200],[2550,2350,1350],[2800,2500,1500],[2950,2650,1650]],\"boy\":[[1500,1300,700],[1800,1500,800],[2100,1700,900],[2400,1900,1100],[2700,2200,1300],[3000,2500,1500],[3400,2900,1700],[3700,3200,2000],[4000,3500,2300]],\"isminus\":0,\"decimal\":0,\"min\":500,\"max\":9999},{\"id\":21,\"type\":1,\"boy\":[[10.4,10.6,12.6],[9.8,10,12],[9.3,9.5,11.5],[8.9,9.1,11.1],[8.6,8.8,10.8],[8.4,8.6,10.6],[8,8.2,10.2],[7.7,7.9,9.9],[7.5,7.7,9.7]],\"girl\":[[11.2,11.8,13.8],[10.2,10.8,12.8],[9.4,10,12],[8.9,9.5,11.5],[8.5,9.1,11.1],[8.4,9,11],[8.3,8.9,10.9],[8.2,8.8,10.8],[8.1,8.7,10.7]],\"isminus\":0,\"decimal\":2,\"min\":5,\"max\":30},{\"id\":4,\"type\":2,\"boy\":[[13,11,0],[13.2,10.6,-0.4],[13.4,10.2,-0.8],[13.6,9.8,-2.2],[13.8,9.4,-2.6],[14,9,-4],[14.2,10.4,-2.6],[15.8,11.6,-1.4],[17.8,13.8,-0.2]],\"girl\":[[16,13.4,2.4],[16.3,13.3,2.3],[16.6,13.2,2.2],[16.9,13.1,2.1],[17.2,13,2],[17.5,12.9,1.9],[18.4,15,2],[19.3,15.9,2.9],[20.1,16.7,3.7]],\"isminus\":1,\"decimal\":1,\"min\":-30,\"max\":40},{\"id\":8,\"type\":2,\"boy\":[[99,87,17],[107,95,25],[116,104,34],[127,115,45],[138,126,56],[147,135,65],[],[],[]],\"girl\":[[103,87,17],[113,97,27],[125,109,39],[135,119,49],[144,128,58],[152,136,66],[],[],[]],\"isminus\":0,\"decimal\":0,\"min\":0,\"max\":300},{\"id\":10,\"type\":2,\"boy\":[[],[],[],[],[],[],[211,195,155],[226,210,170],[240,225,185]],\"girl\":[[],[],[],[],[],[],[184,170,140],[188,174,144],[190,176,146]],\"isminus\":0,\"decimal\":0,\"min\":50,\"max\":400},{\"id\":5,\"type\":2,\"boy\":[[],[],[42,36,16],[43,37,17],[44,38,18],[45,39,19],[],[],[]],\"girl\":[[],[],[42,36,16],[43,37,17],[44,38,18],[45,39,19],[46,40,20],[47,41,21],[48,42,22]],\"isminus\":0,\"decimal\":0,\"min\":0,\"max\":99},{\"id\":11,\"type\":2,\"boy\":[[],[],[],[],[],[],[11,9,4],[12,10,5],[13,11,6]],\"girl\":[[],[],[],[],[],[],[],[],[]],\"isminus\":0,\"decimal\":0,\"min\":0,\"max\":99},{\"id\":9,\"type\":1,\"boy\":[[],[],[],[],[102,108,138],[96,102,132],[],[],[]],\"girl\":[[],[],[],[],[107,113,143],[103,109,139],[],[],[]],\"isminus\":0,\"decimal\":0,\"min\":60,\"max\":300},{\"id\":12,\"type\":1,\"boy\":[[],[],[],[],[],[],[],[],[]],\"girl\":[[],[],[],[],[],[],[229,245,295],[224,240,290],[219,235,285]],\"isminus\":0,\"decimal\":0,\"min\":120,\"max\":600},{\"id\":13,\"type\":1,\"boy\":[[],[],[],[],[],[],[255,270,320],[240,255,305],[230,245,295]],\"girl\":[[],[],[],[],[],[],[],[],[]],\"isminus\":0,\"decimal\":0,\"min\":120,\"max\":600},{\"id\":2,\"type\":1,\"boy\":[],\"girl\":[],\"isminus\":0,\"decimal\":1,\"min\":60,\"max\":250},{\"id\":7,\"type\":1,\"boy\":[],\"girl\":[],\"isminus\":0,\"decimal\":1,\"min\":14,\"max\":200},{\"id\":14,\"type\":1,\"boy\":[],\"girl\":[],\"isminus\":0,\"decimal\":1,\"min\":4,\"max\":5.3}]}";

}
