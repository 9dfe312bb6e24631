/*
 * An unreachable database name must make getQuery return null and delData return false; the test
 * fails if either call throws.
 */
package chaining1;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ClsDBTest {

    @Test
    void anUnreachableDatabaseGivesNullAndFalse() {
        clsDB db = new clsDB("dbtidakada");
        assertNull(db.getQuery("select 1"));
        Map<String, Object> mpDel = new HashMap<String, Object>();
        mpDel.put("id", "x");
        assertFalse(db.delData("chain", mpDel));
    }
}
