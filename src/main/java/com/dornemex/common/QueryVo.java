/*
 * Collects query conditions in one map per SQL operator, keyed by column name, and turns them into
 * a where/and SQL fragment with named ":param" placeholders. The values to bind go into queryMap
 * under the same names. Callers add conditions, optional raw extSql and ordering, then call
 * generateAndSql and read getQueryMap. Column keys are checked against a character pattern when
 * put into the operator maps, and so is the sort name; sort direction is limited to asc/desc.
 * keyList and countMap persist across generation calls so that repeated columns get numbered
 * parameter names; clearExcludeQueryVO resets them.
 */
package com.dornemex.common;

import com.dornemex.infrastructure.ApplicationRuntimeException;
import com.dornemex.infrastructure.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QueryVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String PERCENT = "%";

    /**
     * Operator texts carry surrounding spaces so they concatenate directly between column and
     * placeholder; GREATER and LESS are inclusive.
     */
    private static final String LIKE = " like ";
    private static final String AND = " and ";
    private static final String OR = " or ";
    private static final String EQUAL = " = ";

    private static final String UNEQUAL = " != ";

    private static final String IN = " in ";
    private static final String NOTIN = " not in ";
    private static final String GREATER = " >= ";
    private static final String LESS = " <= ";
    private static final String WHERE = " where ";
    private static final String ORDER_BY = " order by ";


    /**
     * genSql visits these maps in a fixed order: equal, like, greater, less, unequal, in, not in.
     * That order fixes the clause order in the output.
     */
    private Map<String, Object> equalItem = null;
    private Map<String, Object> likeItem = null;
    private Map<String, Object> greaterItem = null;
    private Map<String, Object> lessItem = null;
    private Map<String, Object> unequalItem = null;
    private Map<String, Object> includeItem = null;
    private Map<String, Object> notincludeItem = null;

    /**
     * Suffix appended to a scalar value, keyed by the generated parameter name, so a renamed
     * "age_0" needs its own entry; like and in items never get it.
     */
    private Map<String, Object> defalutSuffixItem = null;

    /**
     * Read through getSfzsgd, which turns null into 0.
     */
    private Integer sfzsgd;
    /**
     * keyList records each column name already given a parameter, and countMap the last numeric
     * suffix used for it; both outlive generateAndSql.
     */
    private Map<String, Object> countMap = null;
    private List keyList = null;

    /**
     * Raw fragments: extSql is joined after the generated conditions, and orderBySql is used only
     * when qvSortName is empty.
     */
    private StringBuilder extSql = null;
    private StringBuilder orderBySql = null;

    private String qvSortName;

    private String qvSortOrder;


    /**
     * toggleColumnValue, serializeQuery and labelCount are only stored; the SQL builder never
     * reads them.
     */
    private String toggleColumnValue = "";

    /**
     * 保存生成sql中的实际值
     */
    private Map<String, Object> queryMap = null;

    private String serializeQuery = "";

    /**
     * Columns with a key here are skipped in every operator map, and any entry at all suppresses
     * ordering.
     */
    private Map<String, Object> excludeQueryVO = null;

    private List<Map<String, Object>> labelCount = null;

    public QueryVo() {
        // Operator maps are SaveIdentityHashMaps, so keys are column-checked on put and compared
        // by reference; the remaining maps are ordinary.
        equalItem = new SaveIdentityHashMap<String, Object>();
        likeItem = new SaveIdentityHashMap<String, Object>();
        greaterItem = new SaveIdentityHashMap<String, Object>();
        lessItem = new SaveIdentityHashMap<String, Object>();
        countMap = new HashMap<String, Object>();
        unequalItem = new SaveIdentityHashMap<String, Object>();
        includeItem = new SaveIdentityHashMap<String, Object>();
        notincludeItem = new SaveIdentityHashMap<String, Object>();
        defalutSuffixItem = new HashMap<String, Object>();
        excludeQueryVO = new HashMap<String, Object>();
        keyList = new ArrayList();
        labelCount = new ArrayList<Map<String, Object>>();
        queryMap = new HashMap<String, Object>();

        extSql = new StringBuilder();
        orderBySql = new StringBuilder();

        qvSortName = null;
        qvSortOrder = null;
    }

    /**
     * 生成符合条件的sql，语句前的where和and由本方法生成
     */
    public StringBuffer generateAndSql() {
        // Uses " and " even for the first clause, so the result can follow a where clause the
        // caller already wrote.
        return generateAndSql(false);
    }

    /**
     * 生成符合条件的sql，语句前的where和and由本方法生成
     */
    public StringBuffer generateAndSql(boolean generateWhere) {
        StringBuffer whereQuery = new StringBuffer(" ");
        boolean paramEmpty = true;
        // paramEmpty flows through each call, so only the first emitted condition can get where;
        // e.g. name=bob and age>=18 with generateWhere true gives " where name = :name and age >=
        // :age ".
        paramEmpty = genSql(equalItem, whereQuery, paramEmpty, EQUAL, false, generateWhere, keyList, countMap);
        paramEmpty = genSql(likeItem, whereQuery, paramEmpty, LIKE, true, generateWhere, keyList, countMap);
        paramEmpty = genSql(greaterItem, whereQuery, paramEmpty, GREATER, false, generateWhere, keyList, countMap);
        paramEmpty = genSql(lessItem, whereQuery, paramEmpty, LESS, false, generateWhere, keyList, countMap);
        paramEmpty = genSql(unequalItem, whereQuery, paramEmpty, UNEQUAL, false, generateWhere, keyList, countMap);

        paramEmpty = genSql(includeItem, whereQuery, paramEmpty, IN, false, generateWhere, keyList, countMap);
        paramEmpty = genSql(notincludeItem, whereQuery, paramEmpty, NOTIN, false, generateWhere, keyList, countMap);

        // extSql gets where only if where was requested and no condition was emitted, otherwise
        // and, so the fragment itself must not begin with a connective.
        if (!extSql.toString().equals("")) {
            if (generateWhere && paramEmpty)
                whereQuery.append(WHERE).append(extSql);
            else
                whereQuery.append(AND).append(extSql);
        }


        //添加排序
        if (excludeQueryVO.size() == 0) {

            // A sort name without a direction adds nothing and still blocks orderBySql; orderBySql
            // gets only a leading space, so it must contain its own order by keyword.
            if (StringUtils.isNotEmpty(qvSortName)) {
                if (StringUtils.isNotEmpty(qvSortOrder))
                    whereQuery.append(ORDER_BY + qvSortName + " " + qvSortOrder);
            } else if (StringUtils.isNotEmpty(orderBySql.toString())) {
                whereQuery.append(" ").append(orderBySql);
            }
        }


        // Each call also adds to queryMap, keyList and countMap, so a second call without
        // clearExcludeQueryVO binds suffixed names such as :name_0.
        return whereQuery.append(" ");

    }

    /**
     * Appends one clause per entry that is not excluded and has a usable value, and binds that
     * value in queryMap under the generated name; returns the updated paramEmpty. generateWhere is
     * a local copy, so clearing it affects only this call.
     */
    private boolean genSql(Map<String, Object> item, StringBuffer whereQuery, boolean paramEmpty, String operator, boolean like, boolean generateWhere, List keyList, Map<String, Object> countMap) {
        String value;
        // in and not in bind a list and wrap the placeholder in parentheses.
        boolean flag_in = (operator.equals(IN) || operator.equals(NOTIN));
        for (Map.Entry<String, Object> entry : item.entrySet()) {
            // Excluded columns are skipped before naming, so they use up no suffix number.
            if (excludeQueryVO.containsKey(entry.getKey()))
                continue;
            String key = "";

            // 同名参数重复出现时加序号后缀，避免参数名冲突
            if (keyList.contains(entry.getKey())) {
                // Trace for greater age=18 then less age=60: the first entry adds age to keyList
                // and binds :age; the second finds it, stores count 0 and binds :age_0; a third
                // would get :age_1.
                if (!countMap.containsKey(entry.getKey()))
                    countMap.put(entry.getKey(), 0);
                else
                    countMap.put(entry.getKey(), (Integer) countMap.get(entry.getKey()) + 1);
                key = entry.getKey() + "_" + countMap.get(entry.getKey());
            } else {
                keyList.add(entry.getKey());
                key = entry.getKey();
            }

            // The value becomes text by concatenation, so null turns into "null"; a value skipped
            // here has still registered its column name above.
            if (StringUtils.isNotEmpty(entry.getValue() + "") && !(entry.getValue() + "").equalsIgnoreCase("[]")) {

                if (flag_in) {
                    // In the in branch paramEmpty is cleared only in the where case; without where
                    // every later clause uses and anyway.
                    if (generateWhere && paramEmpty) {
                        whereQuery.append(WHERE + entry.getKey() + operator + "(:" + key + ")");
                        paramEmpty = false;
                        generateWhere = false;
                    } else
                        whereQuery.append(AND + entry.getKey() + operator + "(:" + key + ")");
                    List<Object> value_temp = new ArrayList<Object>();
                    // 如果传入的值是json格式的字符串，则直接抛出异常，比如[true],["true"]等，目前还不支持json格式查询条件
                    String itemValue = entry.getValue().toString();
                    // A List value is rejected too, because its toString is bracketed, so in
                    // values must arrive as comma-separated text.
                    if (itemValue.startsWith("[") && itemValue.endsWith("]")) {
                        throw new ApplicationRuntimeException("暂未实现json格式查询条件：" + itemValue);
                    }

                    // Values wrapped by initIncludeItem lose the wrapping semicolons before the split,
                    // so ";7,8;" binds "7" and "8".
                    if (entry.getValue().toString().startsWith(";") && entry.getValue().toString().endsWith(";")) {
                        value_temp.addAll(Arrays.asList(itemValue.substring(1, itemValue.length() - 1).split(",")));
                    } else {
                        // Only the whole text is trimmed: " 7, 8 " splits into "7" and " 8", and
                        // the inner space is kept.
                        value_temp = new ArrayList<Object>(Arrays.asList((((entry.getValue() + "").trim()).split(","))));
                    }

                    // remove(Object) drops only the first empty piece: "7,,8" gives 7 and 8, but
                    // "7,,,8" keeps one empty string; split already drops trailing empties.
                    value_temp.remove("");
                    // Items are bound as strings, not numbers.
                    queryMap.put(key, value_temp);
                    continue;
                }

                if (generateWhere && paramEmpty)
                    whereQuery.append(WHERE + entry.getKey() + operator + ":" + key);
                else
                    whereQuery.append(AND + entry.getKey() + operator + ":" + key);
                // like wraps the trimmed text, e.g. " bob " binds "%bob%"; otherwise a suffix
                // stored under the generated name is appended, e.g. "abc" with suffix "X" binds
                // "abcX".
                if (like)
                    value = PERCENT + ((entry.getValue() + "").trim()) + PERCENT;
                else if (defalutSuffixItem.containsKey(key)) {
                    value = ((entry.getValue() + "").trim()) + defalutSuffixItem.get(key);
                } else
                    value = ((entry.getValue() + "").trim());
                // Scalar conditions clear paramEmpty whichever connective was written.
                paramEmpty = false;
                queryMap.put(key, value);
            }
        }
        return paramEmpty;
    }

    /**
     * Keys are compared by reference, so equal but distinct String objects keep separate entries
     * and each yields a clause, while one interned literal used twice overwrites. Every put runs
     * columnCheck and throws ApplicationRuntimeException on a rejected key.
     */
    class SaveIdentityHashMap<K, V> extends IdentityHashMap<K, V> {
        @Override
        public V put(K key, V value) {
            if (!columnCheck(key.toString()))
                throw new ApplicationRuntimeException(key + "疑似为非法的属性值");

            return super.put(key, value);
        }
    }

    public Map<String, Object> getQueryMap() {
        // Live map that generateAndSql fills; parameter names are assigned only then, so read it
        // after generating.
        return queryMap;
    }

    public void appendOrderBySql(String orderBySqlOnce) {
        // Pieces are concatenated with no separator, so each call must bring its own spacing.
        this.orderBySql.append(orderBySqlOnce);
    }

    public void appendExtSql(String extSqlonce) {
        // Appended verbatim, without columnCheck or a separator between calls.
        this.extSql.append(extSqlonce);
    }

    @SuppressWarnings("unchecked")
    public void addEqualItem(String key, Object value) {
        equalItem.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public void addLikeItem(String key, Object value) {
        likeItem.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public void addIncludeItem(String key, Object value) {
        includeItem.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public void initIncludeItem(String key, Object value) {
        // "7,8" becomes ";7,8;", which genSql strips before splitting; a semicolon-wrapped value
        // passed to addIncludeItem is treated the same way.
        includeItem.put(key, ";" + value + ";");
    }

    @SuppressWarnings("unchecked")
    public void addLessItem(String key, Object value) {
        lessItem.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public void addGreaterItem(String key, Object value) {
        greaterItem.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public void addUnequalItem(String key, Object value) {
        unequalItem.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public void addQueryMap(String key, Object value) {
        // Writes into the same map genSql fills, so a key equal to a generated parameter name is
        // overwritten at the next generateAndSql.
        queryMap.put(key, value);
    }

    public void addQueryMap(Map map) {
        queryMap.putAll(map);
    }

    public Object getEqualItemValue(String key) {
        return getObject(equalItem, key);
    }

    public Object getIncludeItemValue(String key) {
        return getObject(includeItem, key);
    }

    public Object getLikeItemValue(String key) {
        return getObject(likeItem, key);
    }

    private Object getObject(Map<String, Object> item, String key) {
        // Scans with equals because an identity lookup would miss an equal but distinct key; with
        // several equal keys, IdentityHashMap iteration order picks the value, and no match gives
        // null.
        Object value = null;
        for (Map.Entry<String, Object> entry : item.entrySet()) {
            if (entry.getKey().equals(key)) {
                value = entry.getValue();
                break;
            }
        }
        return value;
    }

    public Map<String, Object> getEqualItem() {
        return equalItem;
    }

    public void setEqualItem(Map<String, Object> equalItem) {
        // The given map replaces the current one and everything added before.
        this.equalItem = equalItem;
    }

    public Map<String, Object> getLikeItem() {
        return likeItem;
    }

    public void setLikeItem(Map<String, Object> likeItem) {
        this.likeItem = likeItem;
    }

    public String getToggleColumnValue() {
        return toggleColumnValue;
    }

    public void setToggleColumnValue(String toggleColumnValue) {
        this.toggleColumnValue = toggleColumnValue;
    }

    public String getSerializeQuery() {
        return serializeQuery;
    }

    public void setSerializeQuery(String serializeQuery) {
        this.serializeQuery = serializeQuery;
    }

    public Map<String, Object> getLessItem() {
        return lessItem;
    }

    public void setLessItem(Map<String, Object> lessItem) {
        this.lessItem = lessItem;
    }

    public Map<String, Object> getGreaterItem() {
        return greaterItem;
    }

    public void setGreaterItem(Map<String, Object> greaterItem) {
        this.greaterItem = greaterItem;
    }

    public Map<String, Object> getUnequalItem() {
        return unequalItem;
    }

    public void setUnequalItem(Map<String, Object> unequalItem) {
        this.unequalItem = unequalItem;
    }

    public Map<String, Object> getIncludeItem() {
        return includeItem;
    }

    public void setIncludeItem(Map<String, Object> includeItem) {
        this.includeItem = includeItem;
    }

    public Map<String, Object> getNotincludeItem() {
        return notincludeItem;
    }

    public void setNotincludeItem(Map<String, Object> notincludeItem) {
        this.notincludeItem = notincludeItem;
    }

    public Map<String, Object> getDefalutSuffixItem() {
        return defalutSuffixItem;
    }

    public void setDefalutSuffixItem(Map<String, Object> defalutSuffixItem) {
        this.defalutSuffixItem = defalutSuffixItem;
    }

    public void addExcludeQueryVO(String key, Object value) {
        // Only the key is consulted; the value is stored but never read here.
        excludeQueryVO.put(key, value);
    }

    public Map<String, Object> getExcludeQueryVO() {
        return excludeQueryVO;
    }

    public void clearExcludeQueryVO() {
        // Resetting keyList and countMap restarts parameter numbering, so the next generation uses
        // bare column names; queryMap keeps its old entries.
        this.excludeQueryVO.clear();
        keyList.clear();
        countMap.clear();
    }

    public List<Map<String, Object>> getLabelCount() {
        return labelCount;
    }

    public void setLabelCount(List<Map<String, Object>> labelCount) {
        this.labelCount = labelCount;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }


    public String getQvSortName() {
        return qvSortName;
    }

    public void setQvSortName(String qvSortName) {
        // Null or empty passes the check and leaves ordering to orderBySql.
        if (!columnCheck(qvSortName))
            throw new ApplicationRuntimeException(qvSortName + "疑似为非法的属性值");
        this.qvSortName = qvSortName;
    }

    public String getQvSortOrder() {
        return qvSortOrder;
    }

    public void setQvSortOrder(String qvSortOrder) {
        // Accepts null, empty, or ASC/DESC in any case; anything else throws.
        if (StringUtils.isNotEmpty(qvSortOrder) && !qvSortOrder.equalsIgnoreCase("DESC") && !qvSortOrder.equalsIgnoreCase("ASC"))
            throw new ApplicationRuntimeException(qvSortOrder + "疑似为非法的关键字");

        this.qvSortOrder = qvSortOrder;
    }

    public Integer getSfzsgd() {
        // Stores 0 on the first read of null, so this getter also changes the field.
        if (sfzsgd == null)
            sfzsgd = 0;
        return sfzsgd;
    }

    public void setSfzsgd(Integer sfzsgd) {
        this.sfzsgd = sfzsgd;
    }

    /**
     * Whole-string match on letters, digits, underscore and dot: "t.age" passes, while "age desc"
     * fails on the space.
     */
    private static Pattern columnPattern = Pattern.compile("^[A-Za-z0-9_\\.]+$");

    private boolean columnCheck(String column) {
        // Null or empty counts as valid, which lets an unset sort name through.
        if (column == null || column.isEmpty())
            return true;
        Matcher m = columnPattern.matcher(column);
        return m.matches();
    }

}
