/*
 * Turns dashboard JSON into view models: two Dashlet lists (module tiles and today/overdue
 * summaries), an ordered map of titled ScoreCard groups, and a UserWise list. Each setter rebuilds
 * its own collection from scratch. The matching getter returns a fresh empty collection when that
 * setter has not run. Module tile colors come from GetColorFromStaticMethod, which saves one
 * palette color per module key in MySharedPreference, so later calls reuse it. TotalCountForLabel
 * records each group total computed by setScoreCardArrayListPrimary and is only appended to. A
 * JSONException is printed and ends the current parse, leaving whatever was already built.
 */
package com.valneza.telecaller.models;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.valneza.telecaller.R;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard implements Serializable {

    /**
     * dashletArrayList holds one tile per module; dashletArrayListToday holds the overdue and
     * today summary tiles, overdue first. Both stay null until one of the two dashlet setters
     * runs.
     */
    private ArrayList<Dashlet> dashletArrayList,dashletArrayListToday;
    /**
     * Keys are group labels with the group total appended, such as "Pending (5)". LinkedHashMap
     * keeps them in insertion order: primary groups, then secondary groups, then the module-wise
     * group.
     */
    private LinkedHashMap<String,ArrayList<ScoreCard>> scoreCardArrayListPrimary;
    private ArrayList<UserWise> userWiseArrayList;
    /**
     * One total per group, in the order the groups were put into the map. The list is final and no
     * method here clears it, so each call to setScoreCardArrayListPrimary adds more entries after
     * the earlier ones.
     */
    private final ArrayList<Integer> TotalCountForLabel=new ArrayList<>();
    private MySharedPreference myPreference;
    /**
     * Index of the next palette color for a module that has no saved color. It starts at 0 for
     * each Dashboard and is shared by both dashlet setters.
     */
    private int checkCounter=0;

    /**
     * Fills both dashlet lists. The today object and the overdue object each yield one summary
     * tile, and only when total_count is above 0. jsonArray yields one tile per module. The two
     * objects may be null, but jsonArray must not be.
     */
    public void setDashletArrayList(Context mContext, JSONObject Jsonobject_today, JSONArray jsonArray, JSONObject json_overdue_activities){

        // Both lists are replaced before parsing, so a failed parse cannot leave tiles from an
        // earlier call mixed with new ones.
        dashletArrayList =new ArrayList<>();
        dashletArrayListToday =new ArrayList<>();
        myPreference= MySharedPreference.getInstance(mContext);

        try{
            if(Jsonobject_today!=null){

                // Defaults apply when the server leaves a key out. only_one_module defaults to
                // "0", so it matches only a module whose module_name is literally "0".
                String key_today_str="";
                String label_today_str="Today's Activities";
                int todayCount = 0;
                String color_today = "";
                String total_amount_str="0";
                String total_amount_api_str = "0";
                ScoreCard samvadScoreCard = null;
                String only_one_module = "0";

                if(Jsonobject_today.has("key"))
                    key_today_str = Jsonobject_today.getString("key");
                if(Jsonobject_today.has("label"))
                    label_today_str = Jsonobject_today.getString("label");
                if(Jsonobject_today.has("total_count"))
                    todayCount = Jsonobject_today.getInt("total_count");
                // getLong truncates a fractional amount, so 1500.9 becomes "1500". The separate
                // total_amount_api value is kept as the server's string.
                if(Jsonobject_today.has("total_amount"))
                    total_amount_str = String.valueOf(Jsonobject_today.getLong("total_amount"));
                if(Jsonobject_today.has("total_amount_api"))
                    total_amount_api_str = Jsonobject_today.getString("total_amount_api");
                if(Jsonobject_today.has("only_one_module"))
                    only_one_module = Jsonobject_today.getString("only_one_module");

                JSONArray jsonArrayModule = new JSONArray();
                if(Jsonobject_today.has("module_list"))
                    jsonArrayModule = Jsonobject_today.getJSONArray("module_list");

                // Maps each module_name to its query. The whole object is serialized into the
                // tile's query string. A repeated module_name overwrites the earlier query.
                JSONObject jsonObjectModule = new JSONObject();

                for( int add=0;add<jsonArrayModule.length();add++){

                    JSONObject Jsonobject = jsonArrayModule.getJSONObject(add);
                    String module_name_str="";
                    if(Jsonobject.has("module_name"))
                        module_name_str = Jsonobject.getString("module_name");
                    String query_today_str = "";
                    if(Jsonobject.has("query"))
                        query_today_str = Jsonobject.getString("query");
                    String count = "";
                    if(Jsonobject.has("count"))
                        count = Jsonobject.getString("count");

                    // The module named by only_one_module becomes the tile's ScoreCard. If several
                    // entries match, the last one wins. If none match, the ScoreCard stays null.
                    if(only_one_module.equals(module_name_str))
                        samvadScoreCard = new ScoreCard(module_name_str,label_today_str,count,query_today_str);

                    jsonObjectModule.put(module_name_str,query_today_str);
                }

                // A missing or zero total_count produces no summary tile, though its module list
                // was still parsed.
                if(todayCount>0){

                    // ContextCompat.getColor returns an ARGB int, stored here as a decimal string,
                    // while the fallback is a hex string. Readers of the color must accept both
                    // forms.
                    if(mContext!=null)
                        color_today = String.valueOf(ContextCompat.getColor(mContext, R.color.green_dark));
                    else
                        color_today = "#008000";

                    Dashlet dashlet = new Dashlet(samvadScoreCard,key_today_str, label_today_str, jsonObjectModule.toString(), todayCount, total_amount_str, color_today,total_amount_api_str);
                    dashletArrayListToday.add(dashlet);
                }
            }

            if(json_overdue_activities!=null){

                String key_str="";
                // Same parsing as the today block, with its own label default and a different
                // color.
                String label_str="OverDue Activities";
                int todayCount = 0;
                String color_today = "";
                String total_amount_str="0";
                String total_amount_api_str = "0";
                ScoreCard samvadScoreCard = null;
                String only_one_module = "0";

                if(json_overdue_activities.has("key"))
                    key_str = json_overdue_activities.getString("key");
                if(json_overdue_activities.has("label"))
                    label_str = json_overdue_activities.getString("label");
                if(json_overdue_activities.has("total_count"))
                    todayCount = json_overdue_activities.getInt("total_count");
                if(json_overdue_activities.has("total_amount"))
                    total_amount_str = String.valueOf(json_overdue_activities.getLong("total_amount"));
                if(json_overdue_activities.has("total_amount_api"))
                    total_amount_api_str = json_overdue_activities.getString("total_amount_api");
                if(json_overdue_activities.has("only_one_module"))
                    only_one_module = json_overdue_activities.getString("only_one_module");

                JSONArray jsonArrayModule = new JSONArray();
                if(json_overdue_activities.has("module_list"))
                    jsonArrayModule = json_overdue_activities.getJSONArray("module_list");

                JSONObject jsonObjectModule = new JSONObject();

                for( int add=0;add<jsonArrayModule.length();add++){

                    JSONObject Jsonobject = jsonArrayModule.getJSONObject(add);
                    String module_name_str="";
                    if(Jsonobject.has("module_name"))
                        module_name_str = Jsonobject.getString("module_name");
                    String query_over_due_str = "";
                    if(Jsonobject.has("query"))
                        query_over_due_str = Jsonobject.getString("query");
                    String count = "";
                    if(Jsonobject.has("count"))
                        count = Jsonobject.getString("count");

                    if(only_one_module.equals(module_name_str))
                        samvadScoreCard = new ScoreCard(module_name_str,label_str,count,query_over_due_str);
                    jsonObjectModule.put(module_name_str,query_over_due_str);
                }

                if(todayCount>0){

                    if(mContext!=null)
                        color_today = String.valueOf(ContextCompat.getColor(mContext, R.color.red_dark));
                    else
                        color_today = "#ed0404";

                    Dashlet dashlet = new Dashlet(samvadScoreCard,key_str, label_str, jsonObjectModule.toString(), todayCount, total_amount_str, color_today,total_amount_api_str);
                    // Inserted at index 0 so it comes before the today tile, which was added
                    // first. With both present the list reads [overdue, today].
                    dashletArrayListToday.add(0,dashlet);
                }
            }

            // Every module entry becomes a tile, including those with count 0. A
            // NullPointerException is thrown here if jsonArray is null.
            for(int i=0; i<jsonArray.length();i++){

                JSONObject Jsonobject = jsonArray.getJSONObject(i);

                String module_name_str="";
                if(Jsonobject.has("module_name"))
                    module_name_str = Jsonobject.getString("module_name");
                String label = "";
                if(Jsonobject.has("module_label"))
                    label = Jsonobject.getString("module_label");
                String query = "";
                if(Jsonobject.has("query"))
                    query = Jsonobject.getString("query");
                int count = 0;
                if(Jsonobject.has("count"))
                    count = Jsonobject.getInt("count");
                String total_amount_str = "0";
                if(Jsonobject.has("total_amount"))
                    total_amount_str = String.valueOf(Jsonobject.getLong("total_amount"));
                // Unlike the summary tiles, a missing total_amount_api defaults to "" rather than
                // "0".
                String total_amount_api_str = "";
                if(Jsonobject.has("total_amount_api"))
                    total_amount_api_str = Jsonobject.getString("total_amount_api");

                Dashlet dashlet = new Dashlet(module_name_str,  label, query, count,total_amount_str, GetColorFromStaticMethod(mContext,module_name_str),total_amount_api_str);
                dashletArrayList.add(dashlet);
            }

        }catch(JSONException e){
            // Tiles parsed before the failing entry stay in the lists, and the rest of the input
            // is skipped.
            e.printStackTrace();
        }
    }

    /**
     * Builds outcome tiles. Each module's data entries are split into positive and negative maps,
     * and a tile is added only when data is non-empty. dashletArrayListToday is cleared and left
     * empty by this path.
     */
    public void setDashletArrayListResult(Context mContext, JSONArray jsonArray){

        dashletArrayList =new ArrayList<>();
        dashletArrayListToday =new ArrayList<>();
        myPreference= MySharedPreference.getInstance(mContext);

        try{
            // The array returned by Utils.sortJsonArray, keyed on module_label, replaces the input
            // and is the one iterated below.
            jsonArray = Utils.sortJsonArray(jsonArray,"module_label");

            for(int i=0; i<jsonArray.length();i++){

                JSONObject Jsonobject = jsonArray.getJSONObject(i);

                String module_name_str="";
                if(Jsonobject.has("module_name"))
                    module_name_str = Jsonobject.getString("module_name");
                String label = "";
                if(Jsonobject.has("module_label"))
                    label = Jsonobject.getString("module_label");
                int count = 0;
                if(Jsonobject.has("count"))
                    count = Jsonobject.getInt("count");
                String query = "";
                if(Jsonobject.has("query"))
                    query = Jsonobject.getString("query");
                JSONArray jsonArrayPositive = new JSONArray();
                if(Jsonobject.has("data")){
                    jsonArrayPositive = Jsonobject.getJSONArray("data");
                }

                // Three entry shapes are recognised: positive_-prefixed keys, negative_-prefixed
                // keys, or an explicit positive_negative_value. Entries matching none of these are
                // dropped.
                ArrayList<HashMap<String, String>> positive_array = new ArrayList<HashMap<String, String>>();
                ArrayList<HashMap<String, String>> negative_array = new ArrayList<HashMap<String, String>>();

                for(int j=0;j<jsonArrayPositive.length();j++){

                    JSONObject Jsonobject_positive = jsonArrayPositive.getJSONObject(j);

                    // An entry having both positive_key and negative_key is treated as positive
                    // only, because this branch is tested first.
                    if(Jsonobject_positive.has("positive_key")){

                        Iterator<String> keys = Jsonobject_positive.keys();
                        HashMap<String, String> map = new HashMap<>();
                        while( keys.hasNext() ){
                            String key = keys.next();
                            // getString turns numeric JSON values into strings, so every map value
                            // is a String.
                            String value = Jsonobject_positive.getString(key);

                            // String.replace strips every occurrence, not just the prefix. For
                            // example, {"positive_key":"Interested","positive_count":"4"} becomes
                            // {"key":"Interested","count":"4"}.
                            key = key.replace("positive_","");
                            map.put(key,value);
                        }

                        // The added color and positive_negative_value entries overwrite any
                        // same-named keys copied from the entry.
                        map.put("color","#25a904");
                        map.put("positive_negative_value","positive");
                        positive_array.add(map);

                    }else if(Jsonobject_positive.has("negative_key")){

                        // Mirror of the positive branch: the negative_ prefix is stripped and the
                        // entry is tagged as negative.
                        Iterator<String> keys = Jsonobject_positive.keys();
                        HashMap<String, String> map = new HashMap<>();
                        while( keys.hasNext() ){
                            String key = keys.next();
                            String value = Jsonobject_positive.getString(key);
                            key = key.replace("negative_","");
                            map.put(key,value);
                        }

                        map.put("color","#ed0404");
                        map.put("positive_negative_value","negative");
                        negative_array.add(map);

                    }else if(Jsonobject_positive.has("positive_negative_value")){

                        // Keys are copied unchanged here. Any value other than exactly "positive"
                        // goes to the negative list.
                        String result = Jsonobject_positive.getString("positive_negative_value");

                        if(result.equals("positive")){

                            Iterator<String> keys = Jsonobject_positive.keys();
                            HashMap<String, String> map = new HashMap<>();
                            while( keys.hasNext() ){
                                String key = keys.next();
                                String value = Jsonobject_positive.getString(key);
                                map.put(key,value);
                            }

                            map.put("color","#25a904");
                            positive_array.add(map);

                        }else{
                            Iterator<String> keys = Jsonobject_positive.keys();
                            HashMap<String, String> map = new HashMap<>();
                            while( keys.hasNext() ){
                                String key = keys.next();
                                String value = Jsonobject_positive.getString(key);
                                map.put(key,value);
                            }

                            map.put("color","#ed0404");
                            negative_array.add(map);
                        }
                    }
                }

                // A module with a count but an empty or missing data array gets no tile.
                // expand_flag starts false and total_amount_api is empty.
                if(jsonArrayPositive!=null && jsonArrayPositive.length()>0){
                    Dashlet dashlet = new Dashlet(module_name_str,  label, count, query, GetColorFromStaticMethod(mContext,module_name_str),positive_array,negative_array,false,"");
                    dashletArrayList.add(dashlet);
                }
            }

        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list, so changes made by a caller change this Dashboard. The empty list
     * returned before any setter runs is not stored.
     */
    public ArrayList<Dashlet> getDashletArrayList(){
        if(dashletArrayList==null){
            return new ArrayList<>();
        }else{
            return dashletArrayList;
        }
    }

    /**
     * Same contract as getDashletArrayList. After setDashletArrayListResult this list is empty.
     */
    public ArrayList<Dashlet> getDashletArrayListToday(){
        if(dashletArrayListToday==null){
            return new ArrayList<>();
        }else{
            return dashletArrayListToday;
        }
    }

    /**
     * Same live-or-empty contract as the list getters.
     */
    public LinkedHashMap<String,ArrayList<ScoreCard>> getScoreCardArrayListPrimary(){
        if(scoreCardArrayListPrimary==null){
            return new LinkedHashMap<>();
        }else{
            return scoreCardArrayListPrimary;
        }
    }

    /**
     * Builds the map from up to three sections, in this order: primary-group, secondary-group and
     * module_list. Each group's label gets its summed count appended. The sum includes zero-count
     * items, which are not added as cards. A missing required key such as label, data, key, count
     * or query throws and ends parsing, so earlier groups stay in the map. count must be an
     * integer string for Integer.parseInt.
     */
    public void setScoreCardArrayListPrimary(Context mContext, JSONObject Jsonobject, String moduleKey,String dash_color){

        // The map is rebuilt on each call, but TotalCountForLabel is not.
        scoreCardArrayListPrimary=new LinkedHashMap<>();

        String label;

        try {

            if(Jsonobject.has("primary-group")){

                JSONArray primaryGroup=Jsonobject.getJSONArray("primary-group");

                for(int j = 0;j<primaryGroup.length();j++){

                    label=primaryGroup.getJSONObject(j).getString("label");
                    JSONArray scoreArray = primaryGroup.getJSONObject(j).getJSONArray("data");
                    ArrayList<ScoreCard> scoreCards=new ArrayList<>();
                    int primaryCount=0;

                    JSONObject jsonObjectArray;

                    for (int i = 0; i < scoreArray.length(); i++) {

                        jsonObjectArray = scoreArray.getJSONObject(i);

                        String key = jsonObjectArray.getString("key");
                        String base_label = jsonObjectArray.getString("label");
                        String count = jsonObjectArray.getString("count");
                        String query = jsonObjectArray.getString("query");
                        String total_amount_str = "0";

                        if(jsonObjectArray.has("total_amount")){
                            // get plus String.valueOf keeps the JSON number as written, so 1500.5
                            // stays "1500.5". The secondary section uses getLong, which would give
                            // "1500".
                            total_amount_str = String.valueOf(jsonObjectArray.get("total_amount"));
                        }

                        String total_amount_api = "";
                        if(jsonObjectArray.has("total_amount_api"))
                            total_amount_api = jsonObjectArray.getString("total_amount_api");

                        String itemcolor = "";

                        // Fixed colors keyed by the item's key. Any other key leaves itemcolor
                        // empty.
                        if(key.equals("over_due"))
                            itemcolor = "#ff4c4c";
                        if(key.equals("today"))
                            itemcolor = "#4ca64c";
                        if(key.equals("tomorrow"))
                            itemcolor = "#ffc107";
                        if(key.equals("upcoming"))
                            itemcolor = "#607d8d";
                        if(key.equals("blank"))
                            itemcolor = "#536dfe";

                        primaryCount = primaryCount + Integer.parseInt(count);

                        // Zero-count items still add 0 to primaryCount but produce no card.
                        if(!count.equals("0")){
                            ScoreCard scoreCard = new ScoreCard(key, base_label,count,query,itemcolor,total_amount_str,"primary",total_amount_api);
                            scoreCards.add(scoreCard);
                        }
                    }

                    // For data counts "3", "0" and "2", primaryCount is 5, two cards are stored,
                    // and a group labelled "Pending" becomes "Pending (5)".
                    label=label+" ("+primaryCount+")";
                    scoreCardArrayListPrimary.put(label,scoreCards);
                    TotalCountForLabel.add(primaryCount);
                }
            }

            if(Jsonobject.has("secondary-group")){

                JSONArray secondaryGroup=Jsonobject.getJSONArray("secondary-group");

                for(int i=0;i<secondaryGroup.length();i++){

                    // This group-level key, not the item key, decides whether a Call or Message
                    // group's items count toward its total.
                    String key=secondaryGroup.getJSONObject(i).getString("key");
                    label=secondaryGroup.getJSONObject(i).getString("label");
                    JSONArray scoreArray=secondaryGroup.getJSONObject(i).getJSONArray("data");
                    ArrayList<ScoreCard> scoreCards=new ArrayList<>();
                    int secondaryCount=0;

                    for(int j=0;j<scoreArray.length();j++){

                        JSONObject jsonObjectArray=scoreArray.getJSONObject(j);

                        String key_item = jsonObjectArray.getString("key");
                        String base_label = jsonObjectArray.getString("label");
                        String count= jsonObjectArray.getString("count");
                        String query= jsonObjectArray.getString("query");
                        String total_amount_str = "0";
                        if(jsonObjectArray.has("total_amount")){
                            total_amount_str = String.valueOf(jsonObjectArray.getLong("total_amount"));
                        }
                        String total_amount_api = "";
                        if(jsonObjectArray.has("total_amount_api")){
                            total_amount_api = jsonObjectArray.getString("total_amount_api");
                        }

                        // For Call and Message modules, each item is colored by its status key and
                        // kept even when its count is 0. Other modules use dash_color and drop
                        // zero-count items.
                        if(moduleKey.equals("Call") || moduleKey.equals("Message")){

                            String color = "";

                            // Colors are decimal ARGB strings. Any key not listed falls to
                            // default, which shares the Held value.
                            switch (key_item) {
                                case "Held":
                                default:
                                    color = "-16744448";
                                    break;
                                case "Not Held":
                                    color = "-1244156";
                                    break;
                                case "Missed":
                                    color = "-14058336";
                                    break;
                                case "Planned":
                                    color = "-13484323";
                                    break;
                                case "Rejected":
                                    color = "-2348322";
                                    break;
                                case "Send":
                                    color = "-9002466";
                                    break;
                                case "Sent":
                                    color = "-36075";
                                    break;
                                case "Delivered":
                                    color = "-16734004";
                                    break;
                                case "Failed":
                                    color = "-9206376";
                                    break;
                            }

                            // Only groups keyed Inbound or Outbound add up their items. Any other
                            // group keeps secondaryCount at 0, so a "Status" group with items 4
                            // and 1 is labelled "Status (0)".
                            if(key.equals("Inbound")){
                                secondaryCount = secondaryCount  + Integer.parseInt(count);
                            }
                            if(key.equals("Outbound")){
                                secondaryCount = secondaryCount  + Integer.parseInt(count);
                            }

                            ScoreCard scoreCard = new ScoreCard(key_item, base_label, count, query, color,total_amount_str,"secondary",total_amount_api);
                            scoreCards.add(scoreCard);

                        }else{
                            // Every item counts toward the total, whether or not it gets a card.
                            secondaryCount = secondaryCount + Integer.parseInt(count);
                            if(!count.equals("0")){
                                ScoreCard scoreCard = new ScoreCard(key_item, base_label, count, query, dash_color,total_amount_str,"secondary",total_amount_api);
                                scoreCards.add(scoreCard);
                            }
                        }
                    }

                    // Both branches record the total, suffix the label and store the group in the
                    // same way. If a label repeats an earlier one, it replaces that map entry in
                    // place while TotalCountForLabel still gains an entry.
                    if(moduleKey.equals("Call") || moduleKey.equals("Message")){
                        TotalCountForLabel.add(secondaryCount);
                        label=label+" ("+secondaryCount+")";
                        scoreCardArrayListPrimary.put(label,scoreCards);
                    }else{
                        TotalCountForLabel.add(secondaryCount);
                        label=label+" ("+secondaryCount+")";
                        scoreCardArrayListPrimary.put(label,scoreCards);
                    }
                }

            }

            // module_list becomes a single group. Each entry has its own try, so a malformed entry
            // skips only itself. mContext must be non-null for the label lookup below.
            if(Jsonobject.has("module_list")){

                JSONArray jsonArrayObject = Jsonobject.getJSONArray("module_list");
                ArrayList<ScoreCard> scoreCards=new ArrayList<>();
                int moduleListCount = 0;

                for(int i=0;i<jsonArrayObject.length();i++){
                    try {
                        JSONObject jsonObjectArray=jsonArrayObject.getJSONObject(i);

                        String key = jsonObjectArray.getString("module_name");
                        String base_label = jsonObjectArray.getString("module_label");
                        String count= jsonObjectArray.getString("count");
                        String query= jsonObjectArray.getString("query");
                        String total_amount_api = "";
                        if(jsonObjectArray.has("total_amount_api")){
                            total_amount_api = jsonObjectArray.getString("total_amount_api");
                        }
                        String total_amount_str = "0";
                        if(jsonObjectArray.has("total_amount")){
                            total_amount_str = String.valueOf(jsonObjectArray.get("total_amount"));
                        }

                        // The card is added before the count is summed, and zero-count modules are
                        // left out.
                        if(!count.equals("0")){
                            ScoreCard scoreCard= new ScoreCard(key, base_label, count, query, dash_color,total_amount_str,"module_list",total_amount_api);
                            scoreCards.add(scoreCard);
                        }

                        moduleListCount = moduleListCount + Integer.parseInt(count);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // This label comes from a string resource and, unlike the other groups, gets no
                // count suffix, though its total still goes into TotalCountForLabel.
                label = mContext.getResources().getString(R.string.module_wise);
                scoreCardArrayListPrimary.put(label,scoreCards);
                TotalCountForLabel.add(moduleListCount);
            }

        } catch (JSONException e) {
            // Reached for errors outside the module_list loop. Groups already put into the map
            // remain.
            e.printStackTrace();
        }
    }

    /**
     * Live-or-empty contract, as with the other getters.
     */
    public ArrayList<UserWise> getUserWiseArrayList(){
        if(userWiseArrayList==null){
            return new ArrayList<>();
        }else{
            return userWiseArrayList;
        }
    }

    /**
     * Builds one UserWise per entry whose count is not exactly the string "0". Each entry has its
     * own try, so a malformed one is skipped. Both arguments must be non-null.
     */
    public void setUserWiseArrayList(JSONArray jsonArray, String activityQuery){
        userWiseArrayList =new ArrayList<>();
        for(int i=0; i<jsonArray.length();i++){
            try{
                JSONObject Jsonobject = jsonArray.getJSONObject(i);
                String key = Jsonobject.getString("key");
                String label = Jsonobject.getString("label");
                String count = Jsonobject.getString("count");
                String query = Jsonobject.getString("query");
                String total_amount_api = "";
                if(Jsonobject.has("total_amount_api")){
                    total_amount_api = Jsonobject.getString("total_amount_api");
                }
                String total_amount_str = "0";
                if(Jsonobject.has("total_amount")){
                    total_amount_str = String.valueOf(Jsonobject.get("total_amount"));
                }
                if(!count.equals("0")){

                    String query_activity = query;

                    // A non-empty activityQuery replaces every row's own query. An empty one keeps
                    // each row's query.
                    if(!activityQuery.isEmpty()){
                        query_activity = activityQuery;
                    }

                    UserWise userWise = new UserWise(key,label,count,query_activity,total_amount_str,total_amount_api);
                    userWiseArrayList.add(userWise);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns the live list. Its order follows the order in which groups were added across every
     * call so far.
     */
    public ArrayList<Integer> getTotalCountForLabel()
    {
        return TotalCountForLabel;
    }

    // Returns the module's saved dashboard color, or assigns and saves the next one from the palette
    private String GetColorFromStaticMethod(Context context,String module_key )
    {
        myPreference= MySharedPreference.getInstance(context);

        // A null context yields "", which Dashlet.getColor turns into "#000000".
        if(context==null)
            return "";

        // The palette comes from the integer array resource mdcolor_500.
        int[] androidColors = context.getResources().getIntArray(R.array.mdcolor_500);

        // Preferences are keyed as "DashBoardModuleColor" plus the module key. A saved non-empty
        // value is reused, so a module keeps its first assigned color.
        if (myPreference.getData("DashBoardModuleColor" + module_key) != null && !myPreference.getData("DashBoardModuleColor" + module_key).equals(""))
            return myPreference.getData("DashBoardModuleColor" + module_key);
        else {
            // The counter advances only when a module gets a new color. The value saved is the
            // decimal string of the palette int.
            int randomColor = androidColors[checkCounter];
            checkCounter = checkCounter + 1;
            myPreference.saveData("DashBoardModuleColor" + module_key, String.valueOf(randomColor));
            return String.valueOf(randomColor);
        }
    }

}
