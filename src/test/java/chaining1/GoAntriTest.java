/*
 * Each test empties formc1 and chain, queues formc1 rows, runs goAntri.main and reads the rows
 * back as strings. It then checks the block ids, their links to earlier blocks, the leading zeros
 * of each hash and that no queued row is left unfinished.
 */
package chaining1;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs goAntri against the real dbmasuk2 and dbchain2 of db/schema.sql.
 */
class GoAntriTest {
    /**
     * Both handles are static and shared by every test: dbIn holds the queue in formc1, dbCh holds
     * the blocks in chain.
     */
    static clsDB dbIn = new clsDB("dbmasuk2");
    static clsDB dbCh = new clsDB("dbchain2");

    @BeforeEach
    void empty() {
        // A delete gives no result set, so getQuery is expected to return null here. Emptying both
        // tables first means each test sees only its own rows.
        assertNull(dbIn.getQuery("delete from formc1"));
        assertNull(dbCh.getQuery("delete from chain"));
    }

    /**
     * A null tglchainGo queues a fresh row. A timestamp marks a row whose chaining had begun
     * before the run.
     */
    static void queue(String id, String idpetugas, String suara, Timestamp tglchainGo) {
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("id", id);
        row.put("idpetugas", idpetugas);
        row.put("pilih1", 3);
        row.put("suara", suara);
        row.put("tglupload", "2026-12-01");
        row.put("tglchain_go", tglchainGo);
        dbIn.addData("formc1", row);
    }

    /**
     * Every column is read by its label with getString, so SQL nulls come back as null. A null
     * from getQuery would throw here.
     */
    static List<Map<String, String>> rows(clsDB db, String strSQL) throws SQLException {
        List<Map<String, String>> lsRows = new ArrayList<Map<String, String>>();
        ResultSet rs = db.getQuery(strSQL);
        while (rs.next()) {
            Map<String, String> row = new HashMap<String, String>();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                row.put(rs.getMetaData().getColumnLabel(i), rs.getString(i));
            }
            lsRows.add(row);
        }
        rs.close();
        return lsRows;
    }

    @Test
    void chainsEachQueuedRowIntoALinkedBlock() throws SQLException {
        queue("TPS00001-a", "p1", "[10, 20]", null);
        queue("TPS00001-b", "p2", "[30, 40]", null);
        queue("TPS00002-a", "p3", "[50, 60]", null);

        goAntri.main(new String[0]);

        // Ordering by id puts the blocks in chain order, since ids pair the 8-character prefix
        // with a 4-digit sequence, e.g. TPS00001-b to TPS000010001.
        List<Map<String, String>> chain = rows(dbCh, "select * from chain order by id");
        assertEquals(3, chain.size());
        String[] ids = {"TPS000010000", "TPS000010001", "TPS000020000"};
        // Only the first block has an empty previd and prevhash "0". TPS000020000 links to
        // TPS000010001 across prefixes.
        String[] previds = {"", "TPS000010000", "TPS000010001"};
        String prevhash = "0";
        for (int i = 0; i < 3; i++) {
            Map<String, String> block = chain.get(i);
            assertEquals(ids[i], block.get("id"));
            assertEquals(previds[i], block.get("previd"));
            assertEquals(prevhash, block.get("prevhash"));
            assertEquals("p" + (i + 1), block.get("idpengguna"));
            String konten = block.get("konten");
            assertTrue(konten.contains("\"idpetugas\":\"p" + (i + 1) + "\""), konten);
            // Suara is stored without spaces, e.g. at i = 2, "[50, 60]" must appear as [50,60].
            assertTrue(konten.contains("\"suara\":[" + (20 * i + 10) + "," + (20 * i + 20) + "]"), konten);
            assertTrue(konten.contains("\"nonce\":" + block.get("nonce")), konten);
            // Each konten's SHA-512 hex must start with "00", and it becomes the next block's
            // expected prevhash.
            prevhash = read_antri.getSHA512(konten);
            assertTrue(prevhash.startsWith("00"), prevhash);
        }
        assertEquals(0, rows(dbIn, "select id from formc1 where tglchainend is null").size());
    }

    @Test
    void rollsBackAHalfDoneRowBeforeChaining() throws SQLException {
        // A started row plus a block already stored under its id, with konten "old", stands for a
        // run that stopped midway. Afterwards only one block may remain, rebuilt from suara [1,2].
        queue("TPS00009-a", "p9", "[1, 2]", new Timestamp(System.currentTimeMillis()));
        Map<String, Object> old = new HashMap<String, Object>();
        old.put("id", "TPS000090000");
        old.put("previd", "");
        old.put("prevhash", "0");
        old.put("nonce", 0);
        old.put("konten", "old");
        old.put("idpengguna", "p9");
        dbCh.addData("chain", old);

        goAntri.main(new String[0]);

        List<Map<String, String>> chain = rows(dbCh, "select * from chain");
        assertEquals(1, chain.size());
        assertEquals("TPS000090000", chain.get(0).get("id"));
        assertTrue(chain.get(0).get("konten").contains("\"suara\":[1,2]"));
        assertEquals(0, rows(dbIn, "select id from formc1 where tglchainend is null").size());

        // The officer's next row stops before its block is stored: the finished block stays and
        // the next run links to it.
        queue("TPS00009-b", "p9", "[3, 4]", new Timestamp(System.currentTimeMillis()));
        // The finished block's konten is kept, to show the second run leaves it unchanged.
        String konten = chain.get(0).get("konten");

        goAntri.main(new String[0]);

        chain = rows(dbCh, "select * from chain order by id");
        assertEquals(2, chain.size());
        assertEquals(konten, chain.get(0).get("konten"));
        assertEquals("TPS000090001", chain.get(1).get("id"));
        assertEquals("TPS000090000", chain.get(1).get("previd"));
        // The new block links to the stored block by the hash of its exact konten.
        assertEquals(read_antri.getSHA512(konten), chain.get(1).get("prevhash"));
    }
}
