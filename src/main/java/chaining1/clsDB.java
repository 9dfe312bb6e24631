/*
 * Wraps one MySQL JDBC connection, opened on first use, and builds insert, update and delete
 * statements from maps of column name to value. Keys are pasted into the SQL text as column names.
 * Values are bound as ? parameters in the map's iteration order, chosen by type: null, String,
 * Integer and Timestamp. getQuery and delData open the connection through konek when conn is null;
 * addData and updateData use conn as it stands, so konek or one of those two must have run first.
 * SQLExceptions are logged and turned into null, false or -1, except in tutup, which throws them.
 */
package chaining1;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class clsDB {
    /**
     * Defaults used when a constructor leaves them unset; the host string carries the port, as in
     * localhost:3306.
     */
    String strHost = "localhost:3306";
    String strDB = "dbmasuk";
    String strUser = "dbuser";
    String strPass = "YOUR_DB_PASSWORD";
    /**
     * Null until konek succeeds, and still null if connecting fails, which getQuery and delData
     * check before going on.
     */
    Connection conn = null;
    clsDB(String pDb){
        strDB = pDb;
    }
    
    clsDB(String pDb, String pHost){
        strDB = pDb;
        strHost = pHost;
    }

    clsDB(String pDb, String pHost, String pUser, String pPass){
        strDB = pDb;
        strHost = pHost;
        strUser = pUser;
        strPass = pPass;
    }
    
    public void konek() {
        try {
            conn = DriverManager.getConnection( "jdbc:mysql://" +
                    strHost + "/" + strDB + "?user=" + strUser + "&password=" +
                    strPass );
        }
        catch (SQLException ex) {
            Logger.getLogger(clsDB.class.getName()).log(Level.SEVERE, null, ex);
        }
     
    }
    
    public void tutup() throws SQLException {
        conn.close();
    }
    
    /**
     * Runs any SQL text and returns its ResultSet. It returns null when no connection can be
     * opened, when the statement gives an update count instead of rows, or when it fails.
     */
    public ResultSet getQuery(String strSQL){
        if (conn == null)
            konek();
        if (conn == null)
            return null;
            
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            if (stmt.execute(strSQL)) {
                rs = stmt.getResultSet();
            }
            // The statement closes itself once the returned ResultSet is closed, so callers only
            // need to close the ResultSet.
            stmt.closeOnCompletion();
        }
        catch (SQLException ex) {
            Logger.getLogger(clsDB.class.getName()).log(Level.SEVERE, null, ex);
        }
        return rs;
    }
    
    /**
     * Example: table t with keys a and b builds insert into t(a, b) values(?, ?), and the values
     * bind at positions 1 and 2 in the same key order, because one loop fills both the text and
     * lsVal.
     */
    public Integer addData(String pNama, Map<String,Object> pData){
        String strSQL = "insert into " + pNama + "(";
        String strVal = "";
        List<Object> lsVal = new ArrayList<Object>();
        for (String strKey : pData.keySet()){
            strSQL += strKey + ", ";
            strVal += "?, ";
            lsVal.add(pData.get(strKey));
        }
        // Drops the trailing comma and space left by the loop; an empty map makes these substring
        // calls throw StringIndexOutOfBoundsException.
        strSQL = strSQL.substring(0, strSQL.length()-2) + ") values(";
        strVal = strVal.substring(0, strVal.length()-2);
        strSQL += strVal + ")";
        
        try {
            // Asks the driver for generated keys so that an auto-assigned id can be read back
            // after the insert.
            PreparedStatement PrSt = conn.prepareStatement(strSQL,
              Statement.RETURN_GENERATED_KEYS);
            for (int ij=0; ij < lsVal.size(); ij++){
                if (lsVal.get(ij) == null){
                    PrSt.setNull(ij+1, Types.NULL);
                }
                else if (lsVal.get(ij) instanceof String){
                    PrSt.setString(ij+1, (String) lsVal.get(ij));
                }
                else if (lsVal.get(ij) instanceof Integer){
                    PrSt.setInt(ij+1, (Integer) lsVal.get(ij));
                }
                else if (lsVal.get(ij) instanceof Timestamp){
                    PrSt.setTimestamp(ij+1, (Timestamp) lsVal.get(ij));
                }
            }
            // Returns the first generated key, 0 when no key comes back, or -1 on an SQL error.
            PrSt.executeUpdate();
            ResultSet rsKeys = PrSt.getGeneratedKeys();
            int intKey =0;
            if (rsKeys.next()) {
                intKey = rsKeys.getInt(1);
            }
            rsKeys.close();
            PrSt.close();
            return intKey;
        }
        catch (SQLException ex) {
            Logger.getLogger(clsDB.class.getName()).log(Level.SEVERE, null, ex);
        }
        return -1;
    }
        
    /**
     * Example: pValue {a} and pWhere {id} give update t set a = ? where id = ?, with a bound at 1
     * and id at 2. Returns true once the statement runs, and false after a logged SQLException.
     */
    public boolean updateData(String pNama, Map<String,Object> pValue,
            Map<String,Object> pWhere){
        // The keys are copied into lists so that the SQL text and the bindings below walk them in
        // the same order.
        List<String> lsVal = new ArrayList<String>();
        List<String> lsWhere = new ArrayList<String>();
        for (String strK: pValue.keySet()){
            lsVal.add(strK);
        }
        for (String strK: pWhere.keySet()){
            lsWhere.add(strK);
        }
        String strSQL = String.format("update %s set %s where %s ", 
            pNama, parsingttanya(lsVal, ", "),
            parsingttanya(lsWhere, " and "));
        
        try {
            PreparedStatement PrSt = conn.prepareStatement(strSQL);
            // ij is declared outside the loop so that afterwards it still holds the number of set
            // columns; the where values bind from position ij + 1 on.
            int ij = 0;
            for (ij=0; ij < lsVal.size(); ij++){
                if (pValue.get(lsVal.get(ij)) == null){
                    PrSt.setNull(ij+1, Types.NULL);
                }
                else if (pValue.get(lsVal.get(ij)) instanceof String){
                    PrSt.setString(ij+1, (String) pValue.get(lsVal.get(ij)));
                }
                else if (pValue.get(lsVal.get(ij)) instanceof Integer){
                    PrSt.setInt(ij+1, (Integer) pValue.get(lsVal.get(ij)));
                }
                else if (pValue.get(lsVal.get(ij)) instanceof Timestamp){
                    PrSt.setTimestamp(ij+1, (Timestamp) pValue.get(lsVal.get(ij)));
                }
            }
            for (int i =0; i < lsWhere.size(); i++){
                if (pWhere.get(lsWhere.get(i)) == null){
                    PrSt.setNull(ij +i +1, Types.NULL);
                }
                else if (pWhere.get(lsWhere.get(i)) instanceof String){
                    PrSt.setString(ij + i +1, (String) pWhere.get(lsWhere.get(i)));
                }
                else if (pWhere.get(lsWhere.get(i)) instanceof Integer){
                    PrSt.setInt(ij + i +1, (Integer) pWhere.get(lsWhere.get(i)));
                }
                else if (pWhere.get(lsWhere.get(i)) instanceof Timestamp){
                    PrSt.setTimestamp(ij + i +1, (Timestamp) pWhere.get(lsWhere.get(i)));
                }
            }
            PrSt.execute();
            PrSt.clearParameters();
            PrSt.close();
            return true;
        }
        catch (SQLException ex) {
            Logger.getLogger(clsDB.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }
    
    /**
     * Deletes the rows where every key in pWhere equals its value; only String and Integer values
     * are bound. Returns false when no connection opens or the delete throws, and true otherwise.
     */
    public boolean delData(String pNama, Map<String,Object> pWhere){
        if (conn == null)
            konek();
        if (conn == null)
            return false;
            
        String strDel = "delete from " + pNama;
        strDel += " where ";
        // A single key takes its own branch; two or more keys go to default, which joins them with
        // and.
        switch (pWhere.size()){
            case 1:
                Object val = null;
                for (String strKey : pWhere.keySet()){
                    strDel += strKey + " = ?";
                    val = pWhere.get(strKey);
                }
                try {
                    PreparedStatement PrSt = conn.prepareStatement(strDel);
                    if (val instanceof String){
                        PrSt.setString(1, (String)val);
                    }
                    else if (val instanceof Integer){
                        PrSt.setInt(1, (Integer)val);
                    }
                    PrSt.execute();
                    PrSt.clearParameters();
                    PrSt.close();
                    // break is reached only after a successful delete; an SQLException returns
                    // false instead, so this case never runs on into default.
                    break;
                }
                catch (SQLException ex) {
                    Logger.getLogger(clsDB.class.getName()).log(Level.SEVERE, null, ex);
                    return false;
                }
            default:
                List<Object> lsVal = new ArrayList<Object>();
                for (String strKey : pWhere.keySet()){
                    strDel += strKey + " = ? and ";
                    lsVal.add(pWhere.get(strKey));
                }
                // Cuts the final "and ", so a = ? and b = ? and ends as a = ? and b = ? .
                strDel = strDel.substring(0, strDel.length()-4);
                try {
                    PreparedStatement PrSt = conn.prepareStatement(strDel);
                    for (int i =0; i < lsVal.size(); i++){
                        if (lsVal.get(i) instanceof String){
                            PrSt.setString(i+1, (String)lsVal.get(i));
                        }
                        else if (lsVal.get(i) instanceof Integer){
                            PrSt.setInt(i+1, (Integer) lsVal.get(i));
                        }
                    }
                    PrSt.execute();
                    PrSt.clearParameters();
                    PrSt.close();
                    break;
                }
                catch (SQLException ex) {
                    Logger.getLogger(clsDB.class.getName()).log(Level.SEVERE, null, ex);
                    return false;
                }
        }
        return true;
    }
    
    /**
     * Joins the keys as key = ? with pHub between them; [a, b] with ", " gives a = ? , b = ? .
     */
    public String parsingttanya(List<String> pData, String pHub){
        return parsingttanya(pData, pHub, "?");
    }
    
    public String parsingttanya(List<String> pData, String pHub, String pOperan){
        String strData = "";
        for (String strKey : pData){
            strData += String.format("%s = %s %s ", strKey, pOperan, pHub);
        }
        // Each piece ends with the operand, a space, pHub and a space, so cutting pHub.length() +
        // 1 characters removes only the last separator; an empty list makes this throw.
        return strData.substring(0, strData.length() - pHub.length() -1);
    }
    
    /**
     * Like parsingttanya, but each value's text goes straight into the string, so {a=1} with " and
     * " gives a = 1 .
     */
    public String parsingmap(Map<String,Object> pData, String pHub){
        String strData = "";
        for (String strKey : pData.keySet()){
            strData += String.format("%s = %s %s ", strKey, pData.get(strKey), pHub);
        }
        return strData.substring(0, strData.length() - pHub.length() -1);
    }
}
