/*
 * Tests how QueryVo builds an SQL condition and its named parameters from the items added to it.
 * Each item kind becomes one clause bound to a parameter whose name is the column's; a name used
 * twice gets the suffix _0, _1 and so on. Values are bound as strings, and in-lists as lists of
 * strings. Bad column names, sort text and JSON-like values throw ApplicationRuntimeException.
 */
package com.dornemex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dornemex.infrastructure.ApplicationRuntimeException;

import java.util.Arrays;

import org.junit.Test;

public class QueryVoTest {

    @Test
    public void generatesClausesForEveryItemKindWithBoundValues() {
        QueryVo qv = new QueryVo();
        qv.addEqualItem("t.status", 1);
        qv.addLikeItem("name", " tom ");
        qv.addGreaterItem("age", 18);
        qv.addLessItem("score", 90);
        qv.addUnequalItem("role", "admin");
        qv.addIncludeItem("dept", "a,b");
        qv.getNotincludeItem().put("city", "x");
        qv.appendExtSql("deleted = 0");

        // Clauses come out in a fixed order by kind (equal, like, greater, less, unequal, include,
        // not include, extra SQL), and greater and less mean >= and <=. Passing true starts the
        // text with "where" rather than "and".
        assertEquals("  where t.status = :t.status and name like :name and age >= :age and score <= :score"
                + " and role != :role and dept in (:dept) and city not in (:city) and deleted = 0 ",
                qv.generateAndSql(true).toString());
        assertEquals("1", qv.getQueryMap().get("t.status"));
        // The like value is trimmed and wrapped in %, so " tom " binds as "%tom%"; the int 1 binds
        // as the string "1".
        assertEquals("%tom%", qv.getQueryMap().get("name"));
        assertEquals(Arrays.asList("a", "b"), qv.getQueryMap().get("dept"));
        assertEquals(Arrays.asList("x"), qv.getQueryMap().get("city"));
    }

    @Test
    public void initIncludeItemBindsEveryCommaSeparatedValue() {
        QueryVo qv = new QueryVo();
        qv.initIncludeItem("id", "7,8,19");

        // Without an argument the clause begins with "and", ready to follow an existing condition.
        assertEquals("  and id in (:id) ", qv.generateAndSql().toString());
        assertEquals(Arrays.asList("7", "8", "19"), qv.getQueryMap().get("id"));
    }

    @Test
    public void numbersRepeatedNamesAndLeavesOutExcludedKeys() {
        QueryVo qv = new QueryVo();
        qv.addGreaterItem("age", 18);
        qv.addLessItem("age", 60);
        qv.addUnequalItem("age", 30);
        qv.addEqualItem("secret", "x");
        qv.addExcludeQueryVO("secret", null);

        // The second and third "age" parameters are named age_0 and age_1, so none replaces
        // another in the map; the excluded key "secret" produces no clause.
        assertEquals("  and age >= :age and age <= :age_0 and age != :age_1 ", qv.generateAndSql().toString());
        assertEquals("60", qv.getQueryMap().get("age_0"));
        assertEquals("30", qv.getQueryMap().get("age_1"));
    }

    @Test
    public void ordersBySortNameBeforeAppendedOrderBy() {
        QueryVo qv = new QueryVo();
        qv.appendOrderBySql("order by id");
        assertEquals("  order by id ", qv.generateAndSql(true).toString());

        qv.setQvSortName("t.name");
        qv.setQvSortOrder("desc");
        // A sort name, once set, is used in place of the appended order by text.
        assertEquals("  order by t.name desc ", qv.generateAndSql(true).toString());
    }

    @Test
    public void refusesIllegalColumnsSortKeywordsAndJsonValues() {
        QueryVo qv = new QueryVo();
        assertRefused(() -> qv.addEqualItem("id;drop table t", 1));
        assertRefused(() -> qv.setQvSortName("name desc"));
        assertRefused(() -> qv.setQvSortOrder("desc;"));
        // The JSON-like value is accepted when added and refused only when the SQL is generated.
        qv.addIncludeItem("id", "[1]");
        assertRefused(qv::generateAndSql);
    }

    private static void assertRefused(Runnable call) {
        try {
            call.run();
            fail("expected ApplicationRuntimeException");
        } catch (ApplicationRuntimeException expected) {
        }
    }
}
