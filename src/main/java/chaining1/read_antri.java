/*
 * Turns rows of the formc1 table into a hash-linked chain of blocks in the chain table. Each block
 * holds the row's counts as JSON together with the previous block's SHA-512 hash. gochain marks a
 * row as started by setting tglchain_go, searches for a nonce that makes the block's hash begin
 * with 00, stores the block and then sets tglchainend. goprep undoes rows that have tglchain_go
 * but no tglchainend; goAntri runs it before gochain. The last block is the one whose id no other
 * block names as previd.
 */
package chaining1;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class read_antri {
    
    /**
     * DbIn reads and marks formc1 rows in dbmasuk2, and DbCh holds the chain table in dbchain2;
     * each opens its own connection on its first query.
     */
    clsDB DbIn = new clsDB("dbmasuk2");
    clsDB DbCh = new clsDB("dbchain2");
    
    /**
     * Rolls back rows that were started but never finished. It deletes the block such a row stored
     * before it stopped, if any, then clears tglchain_go.
     */
    public boolean goprep(){
        try {
            String strSQLin = "select * from formc1 where tglchain_go is not null and tglchainend is null";
            ResultSet rsin = DbIn.getQuery(strSQLin);
            while (rsin.next()){
                // A block the row stored before it stopped is the chain's last block, and then the
                // chain holds more blocks than formc1 has finished rows.
                ResultSet rsEnd = DbIn.getQuery("select count(*) from formc1 where tglchainend is not null");
                ResultSet rsLast = DbCh.getQuery("select c.*, (select count(*) from chain) as jumlah"
                    + " from chain c where c.id not in (select previd from chain)");
                rsEnd.next();
                Map<String, Object> mpDel = new HashMap<String, Object>();
                // Nothing is deleted when the chain is empty. Example: 5 finished rows and 6
                // blocks mean the sixth block came from an unfinished row. The counts are read
                // again for each row, so a block removed for one row is not counted for the next.
                if (rsLast.next() && rsLast.getInt("jumlah") > rsEnd.getInt(1)) {
                    mpDel.put("id", rsLast.getString("id"));
                    // The delete also matches idpengguna to this row's idpetugas, so a last block
                    // stored under another user stays in place.
                    mpDel.put("idpengguna", rsin.getString("idpetugas"));
                    DbCh.delData("chain", mpDel);
                }
                rsEnd.close();
                rsLast.close();
                mpDel.clear();
                Map<String, Object> mpVal = new HashMap<String, Object>();
                // Clearing tglchain_go puts the row back among those gochain selects.
                mpVal.put("tglchain_go", null);
                Map<String, Object> mpWer = new HashMap<String, Object>();
                mpWer.put("id", rsin.getString("id"));
                DbIn.updateData("formc1", mpVal, mpWer);
            }
            rsin.close();
        } catch (SQLException ex) {
            Logger.getLogger(read_antri.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
        return true;
    }    
    
    /**
     * Returns false if an SQLException escapes while reading rows or the chain. A failed block
     * insert only skips that row.
     */
    public boolean gochain(){
        String strSQLin = "select * from formc1 where tglchain_go is null";
        ResultSet rsin = DbIn.getQuery(strSQLin);
        String ID_Chain = "", ID_hex = "0000";
        String prev_id = "";
        // With an empty chain, the first block gets an empty previd and a prevhash of 0.
        String prev_hash = "0";
        
        try{
            // A run goes on from the last stored block, the one no block names as previd.
            ResultSet rsch_last = DbCh.getQuery("select * from chain where id not in (select previd from chain)");
            if (rsch_last.next()) {
                prev_id = rsch_last.getString("id");
                // Hashing the stored konten again gives the hash that was mined for that block,
                // because strHash below is computed from that same string.
                prev_hash = getSHA512(rsch_last.getString("konten"));
            }
            rsch_last.close();
            while (rsin.next()) {
                ID_hex = "0000";
                // A block id is the first 8 characters of the formc1 id plus a hex counter; an id
                // shorter than 8 characters makes substring throw.
                String idformc1 = rsin.getString("id").substring(0, 8);
                // escape nilai sebelum disisipkan ke SQL
                String idformc1Sql = idformc1.replace("\\", "\\\\").replace("'", "''");
                String strSQLch = "select * from chain where SUBSTR( id, 1, 8) = '"
                   + idformc1Sql + "' order by id desc";
                ResultSet rsch_init = DbCh.getQuery(strSQLch);
                // Ordering by id desc puts the highest existing id for this prefix first. Example:
                // 1a2b3c4d000f has suffix 000f, and 15 + 1 = 16 is written at the same 4-digit
                // width as 0010, giving 1a2b3c4d0010. With no match the suffix stays 0000.
                if (rsch_init.next()){
                    ID_hex = rsch_init.getString("id").substring(idformc1.length());
                    Integer inthex = Integer.parseInt(ID_hex, 16);
                    inthex += 1;
                    String strFormat = "%0" + (rsch_init.getString("id").length() - idformc1.length()) + "x";
                    ID_hex = String.format(strFormat,inthex);
                }                
                rsch_init.close();
                ID_Chain = idformc1 + ID_hex;

                // ganti null tgl chain go
                Map<String, Object> mpVal = new HashMap<String, Object>();
                // Setting tglchain_go before mining lets goprep find the row if the run stops
                // before tglchainend is set.
                mpVal.put("tglchain_go", new Timestamp(new Date().getTime()));
                Map<String, Object> mpWer = new HashMap<String, Object>();
                mpWer.put("id", rsin.getString("id"));
                DbIn.updateData("formc1", mpVal, mpWer);
                mpVal.clear();
                mpWer.clear();
                //generate JSON string
                //ambil suara string
                String strAllSuara = rsin.getString("suara").replaceAll("[\\[\\]]", "");
                List<Integer> lsSuara = new ArrayList<Integer>();
                for (String strSuara : strAllSuara.split(",")){
                    lsSuara.add(Integer.parseInt(strSuara.trim()));
                }
                JSONArray jaSuara = new JSONArray();
                jaSuara.addAll(lsSuara);
                
                Map<String, Object> mpJSON = new HashMap<String,Object>();
                String strHash = "xxxx";
                String strKonten = "";
                Integer nonce = -1;
                // strHash starts as xxxx so the loop runs at least once; it ends when the
                // 128-digit hex hash begins with 00.
                while (!strHash.substring(0,2).equals("00")){
                    mpJSON.put("prevhash", prev_hash);
                    mpJSON.put("idpetugas", rsin.getString("idpetugas"));
                    mpJSON.put("pilih1", rsin.getInt("pilih1"));
                    mpJSON.put("pilih2", rsin.getInt("pilih2"));
                    mpJSON.put("tdksah", rsin.getInt("tdksah"));
                    mpJSON.put("hptlk", rsin.getInt("hptlk"));
                    mpJSON.put("hptpr", rsin.getInt("hptpr"));
                    mpJSON.put("hptblk", rsin.getInt("hptblk"));
                    mpJSON.put("hptbpr", rsin.getInt("hptbpr"));
                    mpJSON.put("hpklk", rsin.getInt("hpklk"));
                    mpJSON.put("hpkpr", rsin.getInt("hpkpr"));
                    mpJSON.put("hpdislk", rsin.getInt("hpdislk"));
                    mpJSON.put("hpdispr", rsin.getInt("hpdispr"));
                    mpJSON.put("suararusak", rsin.getInt("suararusak"));
                    mpJSON.put("dptlk", rsin.getInt("dptlk"));
                    mpJSON.put("dptpr", rsin.getInt("dptpr"));
                    mpJSON.put("dptblk", rsin.getInt("dptblk"));
                    mpJSON.put("dptbpr", rsin.getInt("dptbpr"));
                    mpJSON.put("dpklk", rsin.getInt("dpklk"));
                    mpJSON.put("dpkpr", rsin.getInt("dpkpr"));
                    mpJSON.put("dpdislk", rsin.getInt("dpdislk"));
                    mpJSON.put("dpdispr", rsin.getInt("dpdispr"));
                    mpJSON.put("suara", jaSuara);
                    mpJSON.put("tglupload", rsin.getDate("tglupload").toString());

                    // nonce starts at -1, so the first value tried is 0; after the loop it holds
                    // the value that produced strHash.
                    mpJSON.put("nonce", nonce+=1);
                    JSONObject objJSON = new JSONObject();
                    objJSON.putAll( mpJSON );
                    strKonten = objJSON.toJSONString();

                    // get hash dari JSON
                    strHash = getSHA512(strKonten);
                    // Pauses two seconds every 100 tries, including the first try at nonce 0.
                    if ((nonce % 100 == 0)) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException ex) {
                            Logger.getLogger("tdk bs sleep" + read_antri.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
                Map<String, Object> mpAdd = new HashMap<String, Object>();
                mpAdd.put("id", ID_Chain);
                mpAdd.put("previd", prev_id);
                mpAdd.put("prevhash", prev_hash);
                mpAdd.put("nonce", nonce);
                mpAdd.put("konten", strKonten);
                mpAdd.put("idpengguna", rsin.getString("idpetugas"));
                // A failed insert leaves the row half-done, so the next run rolls it back and mines
                // it again.
                if (DbCh.addData("chain", mpAdd) == -1) {
                    continue;
                }
                
                // The next block links to this one only after a successful insert; after a failure
                // prev_hash and prev_id keep their earlier values.
                prev_hash = strHash;
                // isi tgl chain end
                mpVal = new HashMap<String, Object>();
                mpVal.put("tglchainend", new Timestamp(new Date().getTime()));
                mpWer = new HashMap<String, Object>();
                mpWer.put("id", rsin.getString("id"));
                DbIn.updateData("formc1", mpVal, mpWer);
                mpVal.clear();

                prev_id = ID_Chain;
            }
            rsin.close();
            
        } catch (SQLException ex) {
            Logger.getLogger(read_antri.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
        
        return true;
    }
    
    /**
     * Returns the SHA-512 of the UTF-8 bytes as exactly 128 lowercase hex digits, zero-padded by
     * %0128x. Any exception, such as one from a null input, is printed, and null is returned.
     */
    public static String getSHA512(String input) 
    {
            String toReturn = null;
            try {
                    MessageDigest digest = MessageDigest.getInstance("SHA-512");
                    digest.reset();
                    digest.update(input.getBytes("utf8"));
                    toReturn = String.format("%0128x", new BigInteger(1, digest.digest()));
            } catch (Exception e) {
                    e.printStackTrace();
            }
            return toReturn;
    }
}
