package chaining1;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Chaining1 {
    
    /**
     * Tries counters 1, 2, 3… until the hex of the combined digests starts with 0, pausing longer
     * as the search goes on.
     */
    public static void main(String[] args) {
        String data = "halo";
        Integer tes = 0;
        
        try {
            
            String hslhash = "";
            int tidur = 2000;
            
            while (!hslhash.matches("^0.*$")){
                tes++;
                MessageDigest md = MessageDigest.getInstance("SHA-512");
                // digest() resets md, so the next call hashes only the counter; this digest of data
                // is the same on every pass.
                byte[] byteData = md.digest(data.getBytes());
                // ByteBuffer is big-endian, so tes = 1 is hashed as bytes 00 00 00 01.
                byte[] messageDigest = md.digest(ByteBuffer.allocate(4).putInt(tes).array());                   
                byte[] combined = new byte[messageDigest.length+byteData.length];
                System.arraycopy(messageDigest, 0, combined, 0, messageDigest.length);
                System.arraycopy(byteData, 0, combined, messageDigest.length, byteData.length);
                hslhash = toHex(combined);
                
                System.out.println(hslhash);
                // Pauses every 3000 tries for 2000 ms, then 2250, 2500 and so on.
                if (tes % 3000 == 0){
                    Thread.sleep(tidur);
                    tidur += 250;
                }
            }
            System.out.println("selesai");
        }
        
        catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(Chaining1.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InterruptedException ex) {
            Logger.getLogger(Chaining1.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Reads the bytes as an unsigned number and left-pads the hex to two digits per byte; bytes 00
     * 0f give 000f.
     */
    public static String toHex(byte[] messageDigest)
    {
        BigInteger no = new BigInteger(1, messageDigest);
        String hashtext = no.toString(16);
        while (hashtext.length() < messageDigest.length * 2) {
            hashtext = "0" + hashtext;
        }
        return hashtext;
    }
    
}
